/*
 * Exercises the character menu opened from the map, one tab at a time and entirely through key
 * presses: equipping, replacing and removing gear with its set bonus, using and selling items,
 * casting skills outside battle, the quest and achievement tabs, and forging. One game serves the
 * whole class. toMap starts it and waits out the opening scenes, and knownParty then backs out to
 * the map before every test and resets the bag, the gold and both heroes to a fixed state, so no
 * test depends on another. Each test drives the menu with keys, waits on which CharacterPanel
 * method is running, checks the game's fields, and returns to the map.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: the character menu opened from the map (right soft key; '0' for the quest tab). */
public class CharacterMenuTest {
	/**
	 * BACK is the right soft key: on the map it opens the menu, and inside the menu it backs out.
	 */
	static final int UP = GameRunner.UP, DOWN = GameRunner.DOWN, LEFT = GameRunner.LEFT, RIGHT = GameRunner.RIGHT,
			FIRE = GameRunner.FIRE, BACK = GameRunner.RIGHT_SOFT;

	@BeforeClass
	public static void toMap() throws Exception {
		GameRunner.startToTitle(GameRunner.LEFT_SOFT);
		GameRunner.newGameToMap();
		long end = System.currentTimeMillis() + 60000;
		// The game counts as settled only after ten polls in a row, 100 ms apart, that find it on
		// the map. Any scene sets the count back to zero. Paged messages are closed with BACK, and
		// everything else with FIRE.
		for (int quiet = 0; quiet < 10; Thread.sleep(100)) {
			assertTrue("the first visit's scenes end", System.currentTimeMillis() < end);
			if (GameRunner.onMap()) {
				quiet++;
			} else {
				quiet = 0;
				GameRunner.press(in("showPagedMessage") ? BACK : FIRE);
			}
		}
	}

	/** A known party: bag 金创药 x3, 白铁剑 x2, 布衣 x1, nothing worn, everyone alive and well. */
	@Before
	public void knownParty() throws Exception {
		// Backs out first so that the reset never happens in the middle of a menu.
		backToMap();
		Object party = party();
		GameRunner.set(party, "itemIds", new short[] { 0 });
		GameRunner.set(party, "itemCounts", new short[] { 3 });
		GameRunner.set(party, "equipIds", new short[] { 0, 2 });
		GameRunner.set(party, "equipCounts", new short[] { 2, 1 });
		GameRunner.set(party, "gold", 400);
		for (int i = 0; i < 2; i++) {
			Object hero = hero(i);
			short[] worn = (short[]) GameRunner.get(hero, "equipIds");
			// Clears every worn slot to -1 and zeroes the set count before calling refreshStats,
			// so the derived stats are recomputed without any gear. HP and MP are then filled from
			// the maxima that the refresh produced.
			java.util.Arrays.fill(worn, (short) -1);
			GameRunner.set(hero, "setCountE", (byte) 0);
			GameRunner.call(hero, null, "refreshStats");
			GameRunner.set(hero, "alive", true);
			GameRunner.set(hero, "hp", GameRunner.get(hero, "maxHp"));
			GameRunner.set(hero, "mp", GameRunner.get(hero, "maxMp"));
		}
	}

	// ---- helpers

	static Object party() throws Exception {
		return GameRunner.get("GameState", "party");
	}

	static Object hero(int i) throws Exception {
		return ((Object[]) GameRunner.get(party(), "members"))[i];
	}

	static int stat(int hero, String field) throws Exception {
		return ((Number) GameRunner.get(hero(hero), field)).intValue();
	}

	static int worn(int hero, int slot) throws Exception {
		return ((short[]) GameRunner.get(hero(hero), "equipIds"))[slot];
	}

	/** Count in the bag: kind 0 equipment, 1 items. */
	static int bag(int kind, int id) throws Exception {
		// Kind 0 looks in the equipment counts and kind 1 in the item counts, so bag(0, 0) is the
		// sword and bag(1, 0) is the potion.
		return (Integer) GameRunner.call(party(), null, "getCount", kind, id);
	}

	static int gold() throws Exception {
		return (Integer) GameRunner.get(party(), "gold");
	}

	static boolean in(String method) {
		return GameRunner.inside("CharacterPanel", method);
	}

	static void until(String what, GameRunner.Check check) throws Exception {
		GameRunner.waitFor(what, check, 20000);
	}

	static void keys(int... keys) throws Exception {
		for (int k : keys)
			GameRunner.press(k);
	}

	/** Right soft key on the map, then the tab (0..6) moved to with the right key, then fire: waits in the tab's method. */
	static void openTab(int tab, String method) throws Exception {
		// Waits for the map first, because the right soft key opens the menu only from there.
		until("the map", GameRunner::onMap);
		GameRunner.press(BACK);
		until("the character menu", () -> in("runScreen"));
		for (int i = 0; i < tab; i++)
			GameRunner.press(RIGHT);
		GameRunner.press(FIRE);
		until(method, () -> in(method));
	}

	/** Confirms every message box that comes up until none has come for a second. */
	static void confirmMessages() throws Exception {
		// The one-second quiet window starts again after every press, so a chain of boxes is
		// confirmed in full. The call always takes at least one second.
		long quiet = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < quiet) {
			if (in("drawMessageBox")) {
				GameRunner.press(FIRE);
				quiet = System.currentTimeMillis() + 1000;
			} else {
				Thread.sleep(50);
			}
		}
	}

	/** Back out of the menu; the map loop goes on. */
	static void backToMap() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Requires GameState.run to be running, so that a game which has ended fails at once
		// instead of taking key presses for 20 seconds.
		assertTrue("the game runs", GameRunner.inside("GameState", "run"));
		while (!GameRunner.onMap()) {
			assertTrue("back on the map", System.currentTimeMillis() < end);
			GameRunner.press(in("drawMessageBox") ? FIRE : BACK);
		}
	}

	// ---- 属性: stats and equipment slots

	@Test
	public void equipFromTheBagRaisesTheStats() throws Exception {
		int minAttack = stat(0, "minAttack");
		openTab(0, "runSlotSelect");
		// hero 白宸, slot 1 (weapon), 装备, the first piece in the list
		keys(FIRE, DOWN, FIRE);
		until("the equip choice", () -> in("chooseEquipAction"));
		keys(FIRE);
		until("the bag's weapons", () -> !in("chooseEquipAction"));
		keys(FIRE);
		confirmMessages();
		assertEquals("白铁剑 worn in the weapon slot", 0, worn(0, 1));
		assertEquals("one 白铁剑 left in the bag", 1, bag(0, 0));
		// The sword adds 4 to minAttack. Test replaceCountsTheSetAndRemoveTakesItOff relies on
		// that piece being first in the weapon list.
		assertEquals("the sword's attack", minAttack + 4, stat(0, "minAttack"));
		backToMap();
	}

	@Test
	public void replaceCountsTheSetAndRemoveTakesItOff() throws Exception {
		// Adds one of equipment 1 and one of equipment 3 to the bag, the pieces that make up set E
		// together.
		GameRunner.call(party(), null, "addEquip", 1, 1);
		GameRunner.call(party(), null, "addEquip", 3, 1);
		int maxMp = stat(0, "maxMp");
		openTab(0, "runSlotSelect");
		// weapon slot: 白铁剑 on, then 替换 with 皓灵 (second in the list)
		keys(FIRE, DOWN, FIRE);
		until("the equip choice", () -> in("chooseEquipAction"));
		keys(FIRE);
		until("the bag's weapons", () -> !in("chooseEquipAction"));
		keys(FIRE);
		confirmMessages();
		keys(FIRE);
		until("the replace choice", () -> in("chooseEquipAction"));
		keys(FIRE);
		until("the bag's weapons", () -> !in("chooseEquipAction"));
		keys(RIGHT, FIRE);
		confirmMessages();
		assertEquals("皓灵 replaced 白铁剑", 1, worn(0, 1));
		assertEquals("白铁剑 back in the bag", 2, bag(0, 0));
		// clothes slot (right of the hat): 皓灵霆炀 completes set E
		keys(UP, RIGHT, FIRE);
		until("the equip choice", () -> in("chooseEquipAction"));
		keys(FIRE);
		until("the bag's clothes", () -> !in("chooseEquipAction"));
		keys(LEFT, RIGHT, FIRE);
		confirmMessages();
		assertEquals("皓灵霆炀 worn", 3, worn(0, 2));
		// With the set weapon and the set robe worn, setCountE is 2. maxMp rises by 400 from the
		// set plus 20 from the robe, so 420 in all.
		assertEquals("set E counted", 2, stat(0, "setCountE"));
		assertEquals("the set's 精气+400 and the robe's +20", maxMp + 420, stat(0, "maxMp"));
		// 卸下
		keys(FIRE);
		until("the replace choice", () -> in("chooseEquipAction"));
		keys(DOWN, FIRE);
		until("the slot again", () -> !in("chooseEquipAction"));
		// Waits for the slot screen to settle before looking for the message boxes that removal
		// brings up.
		Thread.sleep(500);
		confirmMessages();
		assertEquals("clothes slot empty", -1, worn(0, 2));
		assertEquals("皓灵霆炀 back in the bag", 1, bag(0, 3));
		assertEquals("set E broken", 1, stat(0, "setCountE"));
		assertEquals(maxMp, stat(0, "maxMp"));
		backToMap();
	}

	@Test
	public void equipBelowItsLevelIsRefused() throws Exception {
		int maxMp = stat(0, "maxMp");
		byte[][] equipBytes = (byte[][]) GameRunner.get("CharacterData", "bytesSet0");
		// Raises this entry of the first equipment's bytes to 5 so that the equip is refused as
		// below its level. The finally block puts back 1 so that later tests find the table as
		// before.
		equipBytes[0][1] = 5;
		try {
			openTab(0, "runSlotSelect");
			keys(FIRE, DOWN, FIRE);
			until("the equip choice", () -> in("chooseEquipAction"));
			keys(FIRE);
			until("the bag's weapons", () -> !in("chooseEquipAction"));
			keys(FIRE);
			confirmMessages();
			assertEquals("nothing worn", -1, worn(0, 1));
			assertEquals("both swords still in the bag", 2, bag(0, 0));
			assertEquals("使用级别不够", GameRunner.get(hero(0), "lastMessage"));

			// a refused replacement takes the worn set piece off, and the set with it
			short[] wornIds = (short[]) GameRunner.get(hero(0), "equipIds");
			// Puts the two set pieces straight into the worn slots and recounts the sets, so that
			// setCountE is 2 before the replacement is refused.
			wornIds[1] = 1;
			wornIds[2] = 3;
			GameRunner.call(hero(0), null, "countSets", false);
			keys(FIRE);
			until("the replace choice", () -> in("chooseEquipAction"));
			keys(FIRE);
			until("the bag's weapons", () -> !in("chooseEquipAction"));
			keys(FIRE);
			confirmMessages();
		} finally {
			equipBytes[0][1] = 1;
		}
		assertEquals(-1, worn(0, 1));
		assertEquals("皓灵 back in the bag", 1, bag(0, 1));
		assertEquals("set E broken", 1, stat(0, "setCountE"));
		assertEquals("the robe's +20 alone", maxMp + 20, stat(0, "maxMp"));
		backToMap();
	}

	// ---- 物品: use and sell

	@Test
	public void useAPotionOnAMemberThenSellOne() throws Exception {
		// With HP at 10, the potion heals 80 for 90 in all. Selling brings in 15 per potion and 40
		// for the cloth armour, so the gold goes 400, then 415, then 455.
		GameRunner.set(hero(1), "hp", 10);
		openTab(1, "runInventory");
		// 药品 tab, first cell (金创药), 使用, on 小离
		keys(FIRE, FIRE);
		until("the use menu", () -> in("runListMenu"));
		keys(FIRE);
		until("the member choice", () -> in("chooseHero"));
		keys(DOWN, FIRE);
		confirmMessages();
		assertEquals("healed by 80", 90, stat(1, "hp"));
		assertEquals("one potion used", 2, bag(1, 0));
		// 出售 one: 15 gold
		keys(FIRE);
		until("the use menu", () -> in("runListMenu"));
		keys(DOWN, FIRE);
		until("the sell dialog", () -> in("showTradeDialog"));
		keys(FIRE);
		until("sold", () -> !in("showTradeDialog"));
		assertEquals("one potion sold", 1, bag(1, 0));
		assertEquals(400 + 15, gold());
		// equipment tab: sell 布衣 (second piece) for 40
		keys(BACK, RIGHT, FIRE, RIGHT, FIRE);
		until("the equipment menu", () -> in("runListMenu"));
		keys(DOWN, FIRE);
		until("the sell dialog", () -> in("showTradeDialog"));
		keys(FIRE);
		until("sold", () -> !in("showTradeDialog"));
		assertEquals("布衣 sold", 0, bag(0, 2));
		assertEquals(400 + 15 + 40, gold());
		backToMap();
	}

	@Test
	public void aDeadMemberOrNoMemberTakesNoPotion() throws Exception {
		// The hero must be both at zero HP and marked not alive for the potion to be refused and
		// kept.
		GameRunner.set(hero(1), "hp", 0);
		GameRunner.set(hero(1), "alive", false);
		openTab(1, "runInventory");
		keys(FIRE, FIRE);
		until("the use menu", () -> in("runListMenu"));
		keys(FIRE);
		until("the member choice", () -> in("chooseHero"));
		keys(DOWN, FIRE);
		confirmMessages();
		assertEquals("still dead", 0, stat(1, "hp"));
		assertEquals("角色已经死亡", GameRunner.get(hero(1), "lastMessage"));
		assertEquals("potion kept", 3, bag(1, 0));
		// the member choice backed out of
		keys(FIRE);
		until("the use menu", () -> in("runListMenu"));
		keys(FIRE);
		until("the member choice", () -> in("chooseHero"));
		// Backing out of the member choice must also leave the count at 3.
		keys(BACK);
		until("the item grid", () -> !in("chooseHero"));
		assertEquals("potion kept", 3, bag(1, 0));
		backToMap();
	}

	// ---- 技能

	@Test
	public void aSupportSkillIsUsedAndPaidFor() throws Exception {
		int mp = stat(1, "mp"), leaderMp = stat(0, "mp");
		openTab(2, "runSkillMenu");
		// 小离, her second skill 金刚护体
		keys(RIGHT, FIRE, DOWN, FIRE);
		confirmMessages();
		assertEquals("15 MP paid by the caster", mp - 15, stat(1, "mp"));
		assertEquals("the leader pays nothing", leaderMp, stat(0, "mp"));
		// The bonus is 30 percent of the hero's own minAttack, in whole numbers; for example, a
		// minAttack of 25 gives a bonus of 7.
		assertEquals("金刚护体: attack +30 %", stat(1, "minAttack") * 30 / 100, stat(1, "minAttackBonus"));
		assertTrue("the buff lasts", stat(1, "buffTurns") > 0);
		backToMap();
	}

	@Test
	public void anAttackSkillIsRefusedAfterAnotherMembersList() throws Exception {
		int mp = stat(0, "mp");
		openTab(2, "runSkillMenu");
		// 小离's list down to her second skill, back, then 白宸's one skill 破军斩
		keys(RIGHT, FIRE, DOWN, BACK, LEFT, FIRE, FIRE);
		until("the refusal", () -> in("drawMessageBox"));
		confirmMessages();
		assertEquals("no MP paid", mp, stat(0, "mp"));
		assertFalse("the skill tab closed", in("runSkillMenu"));
		backToMap();
	}

	// ---- 任务 and 成就

	@Test
	public void theZeroKeyShowsTheQuestStateAndTheMenuClosesWhereItWas() throws Exception {
		Object map = GameRunner.get("GameState", "currentMap");
		Object player = GameRunner.get(map, "playerSprite");
		int x = field(player, "x"), y = field(player, "y");
		int[] vars = (int[]) GameRunner.get("GameState", "vars");
		// vars[82] is set so that the quest tab shows the quest as taken. The wait ends once that
		// image's key appears in GameState.images. The finally block sets the flag back to 0 for
		// the other tests.
		vars[82] = 1;
		try {
			until("the map", GameRunner::onMap);
			GameRunner.press('0');
			until("the quest tab", () -> in("runQuestMenu"));
			java.util.Hashtable images = (java.util.Hashtable) GameRunner.get("GameState", "images");
			until("救人放火 marked as taken", () -> images.containsKey("/ui/t41.png"));
			keys(DOWN, DOWN, DOWN, DOWN, BACK);
			until("the map", GameRunner::onMap);
		} finally {
			vars[82] = 0;
		}
		// The menu must close onto the same map object with the hero where he stood, not reload
		// the map.
		assertSame("the same map", map, GameRunner.get("GameState", "currentMap"));
		assertEquals("where it was", x, field(player, "x"));
		assertEquals("where it was", y, field(player, "y"));
	}

	static int field(Object o, String field) throws Exception {
		return ((Number) GameRunner.get(o, field)).intValue();
	}

	@Test
	public void theTenAchievementsScrollWithTheUnlockedOnesShown() throws Exception {
		boolean[] unlocked = (boolean[]) GameRunner.get("GameState", "achievements");
		// Unlocks entries 1 and 9 so that scrolling passes over unlocked ones. Nine presses down
		// and two up go to the end of the list and back, and the tab must still be open
		// afterwards.
		unlocked[1] = unlocked[9] = true;
		try {
			openTab(4, "showAchievements");
			for (int i = 0; i < 9; i++)
				keys(DOWN);
			keys(UP, UP);
			Thread.sleep(300);
			assertTrue("still in the achievements", in("showAchievements"));
		} finally {
			unlocked[1] = unlocked[9] = false;
		}
		backToMap();
	}

	// ---- 锻造

	/** In the forging tab: the tree, a slot, the recipe screen; the first base piece (白铁剑), a material by its row, forge. */
	static void forge(int materialRow) throws Exception {
		openTab(5, "runForgeMenu");
		// Tree, slot, recipe screen, then the base piece, which is the first row and so the sword.
		// Then down to the material row chosen by the caller, and right to forge.
		keys(FIRE, FIRE);
		until("the recipe screen", () -> in("runCraftMenu"));
		keys(FIRE);
		until("the base pieces", () -> in("runSelectMenu"));
		keys(FIRE);
		until("the recipe screen", () -> !in("runSelectMenu"));
		keys(DOWN, FIRE);
		until("the materials", () -> in("runSelectMenu"));
		for (int i = 0; i < materialRow; i++)
			keys(DOWN);
		keys(FIRE);
		until("the recipe screen", () -> !in("runSelectMenu"));
		keys(RIGHT, FIRE);
		until("the forging's message", () -> in("drawMessageBox"));
		confirmMessages();
	}

	@Test
	public void forgingTurnsTheSwordAndTheCrystalIntoHaoling() throws Exception {
		// Adds one item 1 so that row 1 of the material list is the crystal; row 0 stays the
		// potion.
		GameRunner.call(party(), null, "addItem", 1, 1);
		forge(1);
		assertEquals("one 白铁剑 used", 1, bag(0, 0));
		assertEquals("仙晶石 used", 0, bag(1, 1));
		assertEquals("皓灵 made", 1, bag(0, 1));
		assertEquals("potions untouched", 3, bag(1, 0));
		backToMap();
	}

	@Test
	public void forgingIsRefusedBelowTheLevelOrWithTheWrongMaterial() throws Exception {
		GameRunner.call(party(), null, "addItem", 1, 1);
		int[][] recipes = (int[][]) GameRunner.get("GameState", "recipes");
		// Setting this recipe value to 5 makes the forging refuse, and the finally block restores
		// 1. Afterwards the bag must still hold both swords and the crystal, with no new piece
		// made.
		recipes[0][2] = 5;
		try {
			forge(1);
		} finally {
			recipes[0][2] = 1;
		}
		assertEquals("白铁剑 kept", 2, bag(0, 0));
		assertEquals("仙晶石 kept", 1, bag(1, 1));
		assertEquals("no 皓灵", 0, bag(0, 1));
		backToMap();
		// 金创药 is no forging material
		forge(0);
		assertEquals("白铁剑 kept", 2, bag(0, 0));
		assertEquals("金创药 kept", 3, bag(1, 0));
		assertEquals("no 皓灵", 0, bag(0, 1));
		backToMap();
	}
}
