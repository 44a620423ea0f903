import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One game session (the tests run in name order): the bandit on the hill (refused commands, flee, a win), then the
 *  sparring master in the village (a frozen, confused enemy, a defeat back to the title). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	@Rule
	public Timeout limit = Timeout.seconds(200);

	@BeforeClass
	public static void newGame() throws Exception {
		GameRunner.startToTitle(GameRunner.RIGHT_SOFT);
		GameRunner.newGameToMap();
	}

	static boolean in(String method) {
		return GameRunner.inside("CharacterPanel", method);
	}

	static Object party() throws Exception {
		return GameRunner.get("GameState", "party");
	}

	static Object hero(int kind) throws Exception {
		return ((Object[]) GameRunner.get("GameState", "heroes"))[kind];
	}

	static int num(Object target, String field) throws Exception {
		return ((Number) GameRunner.get(target, field)).intValue();
	}

	static int var(int i) throws Exception {
		return ((int[]) GameRunner.get("GameState", "vars"))[i];
	}

	static int itemCount(int id) throws Exception {
		return (Integer) GameRunner.call(party(), null, "getCount", 1, id);
	}

	static Object[] units(String army) throws Exception {
		return (Object[]) GameRunner.get(GameRunner.get(GameRunner.get("Battle", "instance"), army), "units");
	}

	static int stage() throws Exception {
		return (Integer) GameRunner.get("GameState", "currentStage");
	}

	static int playerY() throws Exception {
		return (Integer) GameRunner.get(GameRunner.get(GameRunner.get("GameState", "currentMap"), "playerSprite"), "y");
	}

	static void walkUntil(int key, String what, GameRunner.Check check) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		try {
			GameRunner.waitFor(what, check, 30000);
		} finally {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		}
		Thread.sleep(300);
	}

	static void waitIn(String method) throws Exception {
		GameRunner.waitFor(method, () -> in(method), 20000);
	}

	static void keys(int... keys) throws Exception {
		for (int key : keys)
			GameRunner.press(key);
	}

	/** Closes the message box on screen (it takes the key after a few frames). */
	static void dismissBox() throws Exception {
		waitIn("drawMessageBox");
		while (in("drawMessageBox")) {
			Thread.sleep(500);
			GameRunner.press(GameRunner.FIRE);
		}
	}

	/** Fire on the person in front, through the talk, and yes to the fight question. */
	static void acceptFight() throws Exception {
		while (!in("showPromptAndWait"))
			GameRunner.press(GameRunner.FIRE);
		GameRunner.press(GameRunner.LEFT_SOFT);
		GameRunner.waitFor("the fight", () -> GameRunner.inside("Battle", "battleLoop"), 30000);
	}

	/** Picks the acting hero and waits for the command ring. */
	static void toRing() throws Exception {
		GameRunner.waitFor("the command ring", () -> {
			if (in("chooseOption"))
				return true;
			if (GameRunner.inside("BattleParty", "findUnit"))
				GameRunner.press(GameRunner.FIRE);
			return false;
		}, 30000);
	}

	@Test
	public void a_refusedSkillAndFleeThenFleeBackToTheMap() throws Exception {
		walkUntil(GameRunner.UP, "the hill", () -> stage() == 1);
		while (!GameRunner.onMap())
			GameRunner.press(GameRunner.FIRE);
		walkUntil(GameRunner.UP, "the bandit", () -> playerY() <= 110);
		acceptFight();
		toRing();

		// a skill without the MP for it is refused and nothing is spent
		for (Object unit : units("playerArmy"))
			GameRunner.set(unit, "mp", 0);
		keys(GameRunner.LEFT, GameRunner.FIRE);
		waitIn("selectEntry");
		GameRunner.press(GameRunner.FIRE);
		waitIn("drawMessageBox");
		assertEquals("魔法不足", GameRunner.get(hero(0), "lastMessage"));
		dismissBox();
		GameRunner.press(GameRunner.RIGHT_SOFT);
		waitIn("chooseOption");
		for (Object unit : units("enemyArmy"))
			assertEquals(num(unit, "maxHp"), num(unit, "hp"));
		assertEquals(0, num(hero(0), "mp"));

		// the ring's bottom choice sells the escape talisman
		int gold = num(party(), "gold");
		keys(GameRunner.DOWN, GameRunner.FIRE);
		GameRunner.waitFor("the talisman offer", () -> GameRunner.inside("BattleUnit", "flee"), 10000);
		GameRunner.press(GameRunner.FIRE);
		waitIn("showTradeDialog");
		GameRunner.press(GameRunner.FIRE);
		dismissBox();
		GameRunner.press(GameRunner.RIGHT_SOFT);
		waitIn("chooseOption");
		assertEquals(1, itemCount(2));
		assertEquals(gold - 50, num(party(), "gold"));

		// a fight that forbids fleeing refuses the talisman and keeps it
		int flags = (Integer) GameRunner.get("Battle", "battleFlags");
		GameRunner.set("Battle", "battleFlags", flags | 4);
		keys(GameRunner.RIGHT, GameRunner.FIRE);
		waitIn("selectEntry");
		keys(GameRunner.DOWN, GameRunner.FIRE);
		dismissBox();
		waitIn("chooseOption");
		assertEquals(1, itemCount(2));
		assertTrue(GameRunner.inside("Battle", "battleLoop"));

		// with no usable item the item list opens empty, and back returns to the ring
		Object ids = GameRunner.get(party(), "itemIds"), counts = GameRunner.get(party(), "itemCounts");
		GameRunner.set(party(), "itemIds", new short[0]);
		GameRunner.set(party(), "itemCounts", new short[0]);
		keys(GameRunner.RIGHT, GameRunner.FIRE);
		waitIn("selectEntry");
		GameRunner.press(GameRunner.RIGHT_SOFT);
		waitIn("chooseOption");
		GameRunner.set(party(), "itemIds", ids);
		GameRunner.set(party(), "itemCounts", counts);

		// else it ends the fight: back on the map, the bandit stays
		GameRunner.set("Battle", "battleFlags", flags);
		keys(GameRunner.RIGHT, GameRunner.FIRE);
		waitIn("selectEntry");
		keys(GameRunner.DOWN, GameRunner.FIRE);
		GameRunner.waitFor("the fight's end", () -> !GameRunner.inside("Battle", "battleLoop"), 20000);
		assertEquals(3, GameRunner.get("Battle", "battleResult"));
		while (!GameRunner.onMap())
			GameRunner.press(GameRunner.FIRE);
		assertEquals(0, itemCount(2));
		assertEquals(0, var(33));
		assertEquals(1, stage());
	}

	@Test
	public void b_winPaysExpGoldAndDropsAndLevelsUpWithANewSkill() throws Exception {
		int gold = num(party(), "gold");
		int crystals = itemCount(1);
		int level = num(hero(0), "level"), maxAnger = num(hero(0), "baseMaxAnger");
		GameRunner.set(hero(0), "setCountA", (byte) 4);
		acceptFight();
		toRing();

		// set A worn at the start takes a tenth off the enemy's min and max attack
		Object bandit = units("enemyArmy")[0];
		GameRunner.set(hero(0), "setCountA", (byte) 0);
		int minAttack = num(bandit, "minAttack"), maxAttack = num(bandit, "maxAttack");
		assertEquals(minAttack - minAttack / 10, num(bandit, "effectiveMinAttack"));
		assertEquals(maxAttack - maxAttack / 10, num(bandit, "effectiveMaxAttack"));

		// a burning bandit loses HP each turn while the heroes miss
		int hp = num(bandit, "hp");
		Object[] heroes = units("playerArmy");
		short[] hit = new short[heroes.length];
		for (int i = 0; i < heroes.length; i++) {
			hit[i] = (Short) GameRunner.get(heroes[i], "hitRate");
			GameRunner.set(heroes[i], "hitRate", (short) 0);
		}
		GameRunner.set(bandit, "burnTurns", (short) 3);
		long burn = System.currentTimeMillis() + 60000;
		while (num(bandit, "hp") == hp) {
			assertTrue("a burn tick", System.currentTimeMillis() < burn);
			GameRunner.press(GameRunner.FIRE);
		}
		assertEquals(hp - 4, num(bandit, "hp"));
		for (int i = 0; i < heroes.length; i++)
			GameRunner.set(heroes[i], "hitRate", hit[i]);

		boolean growthShown = false, rewardsShown = false;
		long end = System.currentTimeMillis() + 240000;
		while (GameRunner.inside("Battle", "runBattle") || !GameRunner.onMap()) {
			assertTrue("the fight ends", System.currentTimeMillis() < end);
			growthShown |= in("showGrowth");
			rewardsShown |= GameRunner.inside("BattleParty", "showRewards");
			GameRunner.press(GameRunner.FIRE);
		}
		assertEquals(1, GameRunner.get("Battle", "battleResult"));
		assertTrue(rewardsShown);
		assertTrue(growthShown);
		assertEquals(gold + 160, num(party(), "gold"));
		assertEquals(crystals + 2, itemCount(1));
		assertTrue(num(hero(0), "level") > level);
		assertTrue("max anger grows with the level", num(hero(0), "baseMaxAnger") > maxAnger);
		boolean learnt = false;
		for (short id : (short[]) GameRunner.get(hero(0), "skillCodes"))
			learnt |= id == 1;
		assertTrue("白宸 learns 金刚护体", learnt);
		assertEquals(1, var(33));
		assertEquals(1, stage());
	}

	@Test
	public void c_frozenConfusedEnemyRecoversThenADefeatEndsAtTheTitle() throws Exception {
		walkUntil(GameRunner.DOWN, "the village", () -> stage() == 0);
		while (!GameRunner.onMap())
			GameRunner.press(GameRunner.FIRE);
		walkUntil(GameRunner.DOWN, "the elder", () -> playerY() >= 106);
		while (!GameRunner.inside("GameMap", "func37"))
			GameRunner.press(GameRunner.FIRE);
		keys(GameRunner.DOWN, GameRunner.DOWN, GameRunner.FIRE);
		acceptFight();
		toRing();

		// a frozen enemy does not act; its freeze and confusion wear off turn by turn
		Object master = units("enemyArmy")[0];
		GameRunner.set(master, "frozenTurns", (short) 2);
		GameRunner.set(master, "confusedTurns", (short) 2);
		Object[] heroes = units("playerArmy");
		int[] hp = new int[heroes.length];
		for (int i = 0; i < heroes.length; i++)
			hp[i] = num(heroes[i], "hp");
		long end = System.currentTimeMillis() + 120000;
		while (num(master, "frozenTurns") > 0 || num(master, "confusedTurns") > 0) {
			assertTrue("the freeze wears off", System.currentTimeMillis() < end);
			GameRunner.press(GameRunner.FIRE);
		}
		for (int i = 0; i < heroes.length; i++)
			assertEquals(hp[i], num(heroes[i], "hp"));

		// then it fights: the party falls, the game ends and the title comes back
		while (!GameRunner.inside("CharacterPanel", "runTitleLoop")) {
			assertTrue("back to the title", System.currentTimeMillis() < end + 120000);
			GameRunner.press(GameRunner.FIRE);
		}
		assertEquals(2, GameRunner.get("Battle", "battleResult"));
	}
}
