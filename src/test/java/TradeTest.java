/*
 * Exercises selling from the bag, the smith's gamble, buying in the battle shop and a level-cap
 * purchase that ends unpaid, in name order a, b, c, d on one session. Each test reads gold and bag
 * counts from the shared party object, steers menus by pressing keys and waiting until the game
 * thread is inside a named method, and ends with backToMap so the next starts from free walking.
 * To reach each case quickly the tests write game data directly: gold, a gamble prize entry, a bag
 * count, enemy hp and the hero's position. Wait failures report the game thread's own stack
 * frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 9-12 in one game session (name order): selling and buying, gambling, a paid feature the stand-in leaves unpaid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeTest {
	private static final int FIRE = GameRunner.FIRE, DOWN = GameRunner.DOWN, RIGHT = GameRunner.RIGHT,
			RIGHT_SOFT = GameRunner.RIGHT_SOFT;

	private static Object party;

	@BeforeClass
	public static void toMap() throws Exception {
		GameRunner.startToTitle(RIGHT_SOFT);
		GameRunner.newGameToMap();
		backToMap();
		party = GameRunner.get("GameState", "party");
	}

	/** Answers whatever comes up until the player has walked the map freely for a second. */
	static void backToMap() throws Exception {
		long end = System.currentTimeMillis() + 90000;
		// quiet counts samples 100 ms apart in a row on the map; ten of them, about a second, end
		// the loop, and any sample off the map resets it to 0 after pressing a key.
		for (int quiet = 0; quiet < 10; Thread.sleep(100)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the map");
			if (GameRunner.onMap()) {
				quiet++;
			} else {
				quiet = 0;
				// Paged text and the runScreen menu are left with the right soft key; every other
				// screen is answered with FIRE.
				GameRunner.press(GameRunner.inside("CharacterPanel", "showPagedMessage") || GameRunner.inside("CharacterPanel", "runScreen")
						? RIGHT_SOFT : FIRE);
			}
		}
	}

	private static int getInt(Object target, String field) throws Exception {
		return ((Number) GameRunner.get(target, field)).intValue();
	}

	private int gold() throws Exception {
		return getInt(party, "gold");
	}

	/** Count of item (kind 1) or equipment (kind 0) {@code id} in the bag. */
	private int count(int kind, int id) throws Exception {
		// kind and id go straight to getCount, so kind 1 counts items and kind 0 equipment.
		return ((Number) GameRunner.call(party, null, "getCount", kind, id)).intValue();
	}

	private static Object entry(int set, int id) throws Exception {
		// Set 1 holds the item records whose prices the tests read.
		return GameRunner.call(null, "CharacterData", "loadRecord", set, id);
	}

	/** Presses {@code key} until the game's thread is inside the method. */
	private static void pressUntilInside(int key, String cls, String method) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!GameRunner.inside(cls, method)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + cls + "." + method + " in " + gameStack());
			GameRunner.press(key);
		}
	}

	private static String gameStack() {
		// Collects frames of threads named MIDlet..., skipping java and org. classes, as
		// "Class.method:line " for failure messages.
		StringBuffer b = new StringBuffer();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (e.getKey().getName().startsWith("MIDlet"))
				for (StackTraceElement s : e.getValue())
					if (!s.getClassName().startsWith("java") && !s.getClassName().startsWith("org."))
						b.append(s.getClassName()).append('.').append(s.getMethodName()).append(':').append(s.getLineNumber()).append(' ');
		return b.toString();
	}

	private static void waitInside(String cls, String method) throws Exception {
		try {
			// Waits up to 30 seconds and, on timeout, rethrows with the game stack appended.
			GameRunner.waitFor(cls + "." + method, () -> GameRunner.inside(cls, method), 30000);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " in " + gameStack());
		}
	}

	private static void waitLeft(String cls, String method) throws Exception {
		try {
			GameRunner.waitFor("leaving " + cls + "." + method, () -> !GameRunner.inside(cls, method), 30000);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " in " + gameStack());
		}
	}

	@Test
	public void a_sellFromItemTabAndCancel() throws Exception {
		// Expects at least three potions, item 0, before two are sold at the record's sellPrice
		// each.
		int price = getInt(entry(1, 0), "sellPrice");
		int gold = gold();
		int potions = count(1, 0);
		assertTrue(potions >= 3);

		GameRunner.press(RIGHT_SOFT);
		waitInside("CharacterPanel", "runScreen");
		// RIGHT then FIRE moves to the bag tab and opens the inventory; two FIREs reach the item's
		// action list, where DOWN picks the trade action.
		GameRunner.press(RIGHT);
		GameRunner.press(FIRE);
		waitInside("CharacterPanel", "runInventory");
		GameRunner.press(FIRE);
		GameRunner.press(FIRE);
		waitInside("CharacterPanel", "showUseActions");
		GameRunner.press(DOWN);
		GameRunner.press(FIRE);
		waitInside("CharacterPanel", "showTradeDialog");
		// RIGHT raises the count to two before FIRE confirms, hence 2 * price below.
		GameRunner.press(RIGHT);
		GameRunner.press(FIRE);
		waitLeft("CharacterPanel", "showTradeDialog");
		assertEquals(gold + 2 * price, gold());
		assertEquals(potions - 2, count(1, 0));

		GameRunner.press(FIRE);
		waitInside("CharacterPanel", "showUseActions");
		GameRunner.press(DOWN);
		GameRunner.press(FIRE);
		waitInside("CharacterPanel", "showTradeDialog");
		// The second trade is cancelled with the right soft key, so gold and potions stay as after
		// the first sale.
		GameRunner.press(RIGHT_SOFT);
		waitLeft("CharacterPanel", "showTradeDialog");
		assertEquals(gold + 2 * price, gold());
		assertEquals(potions - 2, count(1, 0));
		backToMap();
	}

	/** The battle command ring's flee choice opens the shop list; there a purchase, then one short of gold, then one past the maximum count. */
	@Test
	public void c_buyInTheBattleShop() throws Exception {
		int id = ((short[][]) GameRunner.get("GameState", "fleeItems"))[0][1];
		// The price is buyPrice divided by priceDivisor: buyPrice 60 with divisor 2 would cost 30.
		int price = getInt(entry(1, id), "buyPrice") / ((Number) GameRunner.get("GameState", "priceDivisor")).intValue();
		// Fixed gold makes each expected balance exact.
		GameRunner.set(party, "gold", 1000);
		int owned = count(1, id);

		// Talking at 160, 170 and choosing 2 starts the fight that holds the shop.
		GameRunner.talkAndChoose(160, 170, 2);
		waitInside("GameMap", "func38");
		GameRunner.press(FIRE);
		GameRunner.waitFor("the command ring or the hero choice", () -> GameRunner.inside("CharacterPanel", "chooseOption")
				|| GameRunner.inside("CharacterPanel", "selectUnits"), 60000);
		// When the hero choice shows first, one FIRE passes it to the command ring.
		if (!GameRunner.inside("CharacterPanel", "chooseOption")) {
			GameRunner.press(FIRE);
			waitInside("CharacterPanel", "chooseOption");
		}
		// DOWN then FIRE takes the flee choice, which opens the shop list.
		GameRunner.press(DOWN);
		GameRunner.press(FIRE);
		waitInside("BattleUnit", "flee");

		GameRunner.press(FIRE);
		waitInside("CharacterPanel", "showTradeDialog");
		GameRunner.press(FIRE);
		confirmMessage();
		assertEquals(1000 - price, gold());
		assertEquals(owned + 1, count(1, id));

		// One gold short of the price: the purchase is refused and both gold and the count stay
		// put.
		GameRunner.set(party, "gold", price - 1);
		GameRunner.press(FIRE);
		waitInside("CharacterPanel", "showTradeDialog");
		GameRunner.press(FIRE);
		confirmMessage();
		assertEquals(price - 1, gold());
		assertEquals(owned + 1, count(1, id));

		GameRunner.set(party, "gold", 1000);
		short[] ids = (short[]) GameRunner.get(party, "itemIds");
		short[] counts = (short[]) GameRunner.get(party, "itemCounts");
		// Setting the bag count to 99 directly, then buying again, must leave gold at 1000 and the
		// count at 99, the most the shop will give.
		for (int i = 0; i < ids.length; i++)
			if (ids[i] == id)
				counts[i] = 99;
		GameRunner.press(FIRE);
		confirmMessage();
		assertEquals(1000, gold());
		assertEquals(99, count(1, id));

		GameRunner.press(RIGHT_SOFT);
		waitLeft("BattleUnit", "flee");
		assertTrue(GameRunner.inside("Battle", "runBattle"));
		// Each pass cuts every enemy to 1 hp and presses FIRE until the battle loop ends.
		while (GameRunner.inside("Battle", "runBattle")) {
			weakenEnemies();
			GameRunner.press(FIRE);
		}
		backToMap();
	}

	/** Waits for the trade dialog's message and confirms it; the dialog closes. */
	private static void confirmMessage() throws Exception {
		waitInside("CharacterPanel", "drawMessageBox");
		// The pause lets the message settle before the first FIRE; presses repeat every 300 ms
		// until the box is gone.
		Thread.sleep(600);
		while (GameRunner.inside("CharacterPanel", "drawMessageBox")) {
			GameRunner.press(FIRE);
			Thread.sleep(300);
		}
		waitLeft("CharacterPanel", "showTradeDialog");
	}

	private static void weakenEnemies() throws Exception {
		Object battle = GameRunner.get("Battle", "instance");
		// Battle.instance may be null between fights, and null units are skipped; only hp above 1
		// is lowered.
		Object enemies = battle == null ? null : GameRunner.get(battle, "enemyArmy");
		if (enemies != null)
			for (Object unit : (Object[]) GameRunner.get(enemies, "units"))
				if (unit != null && getInt(unit, "hp") > 1)
					GameRunner.set(unit, "hp", 1);
	}

	/** The smith's gamble: the stake is taken and the prize given; again with too little gold is refused. */
	@Test
	public void b_gambleWonThenRefused() throws Exception {
		// The prize entry's first value is set to 100; its second picks the bag kind (0 means
		// items, kind 1, else equipment, kind 0), the third is the id and the fourth the amount
		// added.
		short[] prize = ((short[][][]) GameRunner.get("GameState", "gambleTable"))[0][1];
		prize[0] = 100;
		int kind = prize[1] == 0 ? 1 : 0;
		int owned = count(kind, prize[2]);
		GameRunner.set(party, "gold", 500);

		GameRunner.talkAndChoose(64, 220, 1);
		waitInside("GameMap", "func72");
		GameRunner.press(FIRE);
		// From 500 gold the stake leaves 100, which is too little for a second round.
		GameRunner.waitFor("the stake", () -> gold() == 100, 10000);
		pressUntilInside(FIRE, "CharacterPanel", "showSelectMenu");
		// After the prize the game is still inside func72, at its select menu.
		assertTrue(GameRunner.inside("GameMap", "func72"));
		assertEquals(owned + prize[3], count(kind, prize[2]));

		GameRunner.press(FIRE);
		waitInside("GameMap", "gamble");
		GameRunner.press(FIRE);
		// The repeat is refused and the game goes straight back to the map with gold unchanged at
		// 100.
		GameRunner.waitFor("the map", () -> GameRunner.onMap(), 10000);
		assertEquals(100, gold());
		assertEquals(owned + prize[3], count(kind, prize[2]));
		backToMap();
	}

	/** Winning the hill's fight at the level cap asks to buy its lifting; the stand-in answers unpaid and the cap stays. */
	@Test
	public void d_levelCapPurchaseRefused() throws Exception {
		Object player = GameRunner.get(GameRunner.get("GameState", "currentMap"), "playerSprite");
		// Placing the hero at 160, 10 and pressing FIRE is expected to lead to stage 1; the loop
		// waits for that stage and free walking.
		GameRunner.set(player, "x", 160);
		GameRunner.set(player, "y", 10);
		long end = System.currentTimeMillis() + 60000;
		while (((Number) GameRunner.get("GameState", "currentStage")).intValue() != 1 || !GameRunner.onMap()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the hill");
			GameRunner.press(FIRE);
		}
		int cap = ((Number) GameRunner.get("GameState", "levelCap")).intValue();
		Object hero = ((Object[]) GameRunner.get("GameState", "heroes"))[0];
		int level = getInt(hero, "level");
		assertTrue(level <= cap);

		Object hill = GameRunner.get("GameState", "currentMap");
		player = GameRunner.get(hill, "playerSprite");
		GameRunner.set(player, "x", 160);
		GameRunner.set(player, "y", 110);
		// On the hill the hero is placed at 160, 110, and FIRE is pressed until func38 starts the
		// fight.
		pressUntilInside(FIRE, "GameMap", "func38");
		GameRunner.press(FIRE);
		while (!GameRunner.inside("CharacterPanel", "selectItem")) {
			// This loop allows 120 seconds beyond the first deadline, and weakens enemies on every
			// pass while the battle runs.
			if (System.currentTimeMillis() > end + 120000)
				throw new AssertionError("timed out waiting for the level-cap prompt");
			if (GameRunner.inside("Battle", "runBattle"))
				weakenEnemies();
			GameRunner.press(FIRE);
		}
		waitInside("CharacterPanel", "showMessageDialog");
		GameRunner.press(FIRE);
		waitLeft("CharacterPanel", "showMessageDialog");
		backToMap();
		// After the refusal the cap is neither lifted nor changed, and the hero's level stays
		// within it.
		assertFalse((Boolean) GameRunner.get("GameState", "levelCapLifted"));
		assertEquals(cap, ((Number) GameRunner.get("GameState", "levelCap")).intValue());
		assertTrue(getInt(hero, "level") <= cap);
	}
}
