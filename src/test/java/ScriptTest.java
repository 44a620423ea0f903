/*
 * Plays one headless session whose tests build on each other in name order. Tests a and b walk the
 * village and hill with real key presses, each starting where the last left the player, and read
 * vars, sprites and flags by reflection. Tests c to f encode scripts as raw words with small
 * builders and splice them into the running map's trigger tables, so the game's own thread runs
 * them before the test reads vars back. They use vars from 199 upward as scratch.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Map scripts and talking to people, in one game session (the tests run in name order): the elder's conversation
 * with a choice, the warp to the hill and its cut-scene, the smith's insight line that earns the first title;
 * then the script engine's rules (conditions, blocks, branches, variables, items and gold) on a map of their own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
	@BeforeClass
	public static void toTitle() throws Exception {
		GameRunner.startToTitle(GameRunner.RIGHT_SOFT);
	}

	static int[] vars() throws Exception {
		return (int[]) GameRunner.get("GameState", "vars");
	}

	static Object map() throws Exception {
		return GameRunner.get("GameState", "currentMap");
	}

	static Object party() throws Exception {
		return GameRunner.get("GameState", "party");
	}

	static int stage() throws Exception {
		return (Integer) GameRunner.get("GameState", "currentStage");
	}

	/**
	 * Casts to Integer, so it only serves int fields such as x and y.
	 */
	static int player(String field) throws Exception {
		return (Integer) GameRunner.get(GameRunner.get(map(), "playerSprite"), field);
	}

	static int count(int kind, int id) throws Exception {
		return (Integer) GameRunner.call(party(), null, "getCount", kind, id);
	}

	static void walkUntil(int key, String what, GameRunner.Check check) throws Exception {
		// The key stays down until the check holds; finally releases it even on a timeout, so no
		// key is left pressed for the next test.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		try {
			GameRunner.waitFor(what, check, 20000);
		} finally {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		}
	}

	@Test
	public void a_elderTalksOffersAChoiceAndTheNorthGateWarps() throws Exception {
		GameRunner.newGameToMap();
		int potions = count(1, 0);
		// Walking up stops at y <= 170, where the next FIRE reaches the elder.
		walkUntil(GameRunner.UP, "the elder", () -> player("y") <= 170);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the elder's line", () -> GameRunner.inside("CharacterPanel", "openDialog"), 10000);
		GameRunner.fireUntil("showSelectMenu");
		// DOWN picks the menu's second entry, which lands as 1 in vars[31].
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the quest dialogue", () -> GameRunner.inside("CharacterPanel", "openDialog"), 10000);
		GameRunner.fireUntil("drawMessageBox");
		// While the toast is open, the potions have not been given yet.
		assertEquals("the toast waits before the items", potions, count(1, 0));
		GameRunner.fireUntil(null);
		int[] vars = vars();
		assertEquals("the choice landed in vars[31]: 任务", 1, vars[31]);
		assertEquals("the quest is taken", 1, vars[82]);
		assertEquals("the insight line is counted once", 1, vars[40]);
		assertEquals("two 金创药 given", potions + 2, count(1, 0));

		walkUntil(GameRunner.UP, "the hill", () -> stage() == 1);
		GameRunner.waitFor("the hill's cut-scene", () -> GameRunner.inside("GameMap", "runScript"), 20000);
		assertEquals("后山", GameRunner.get("GameMap", "title"));
		assertEquals(160, player("x"));
		assertEquals(276, player("y"));
		Object villager = ((Object[]) GameRunner.get(map(), "sprites"))[3];
		GameRunner.waitFor("the villager runs in and talks", () -> (Integer) GameRunner.get(villager, "x") == 140
				&& GameRunner.inside("CharacterPanel", "openDialog"), 20000);
		// The letterbox border is a sixth of the view height, e.g. 30 for a view height of 180.
		assertEquals("letterbox", (Integer) GameRunner.get(map(), "viewHeight") / 6, GameRunner.get(map(), "borderHeight"));
		GameRunner.fireUntil(null);
		assertEquals("the villager ran off", 300, GameRunner.get(villager, "x"));
		assertEquals(false, GameRunner.get(villager, "active"));
		assertEquals(0, GameRunner.get(map(), "borderHeight"));
		assertEquals(1, vars()[34]);
		assertSame("the camera is back on the hero", GameRunner.get(map(), "playerSprite"), GameRunner.get(map(), "focusSprite"));
	}

	@Test
	public void b_thirdInsightLineEarnsTheFirstTitleAndBackLeavesTheMenu() throws Exception {
		walkUntil(GameRunner.DOWN, "the village", () -> stage() == 0);
		GameRunner.waitFor("the village", GameRunner::onMap, 20000);
		assertEquals("at the village's north gate", 160, player("x"));
		assertTrue(player("y") < 80);
		walkUntil(GameRunner.LEFT, "the smith's column", () -> player("x") <= 70);
		walkUntil(GameRunner.DOWN, "the smith", () -> player("y") >= 180);
		// vars[12] counts the insight lines heard so far, so the smith's line is the third.
		assertEquals("the gold toast and the elder's line", 2, vars()[12]);
		GameRunner.press(GameRunner.FIRE);
		// That third line raises insightLevel to 1 and unlocks achievements[0], shown in its own
		// notice box.
		GameRunner.waitFor("the title's notice", () -> GameRunner.inside("CharacterPanel", "drawAchievementBox"), 10000);
		assertEquals(1, GameRunner.get("GameState", "insightLevel"));
		assertTrue(((boolean[]) GameRunner.get("GameState", "achievements"))[0]);
		GameRunner.fireUntil("showSelectMenu");
		// RIGHT_SOFT leaves the select menu with no choice, which leaves -1 in vars[31].
		GameRunner.press(GameRunner.RIGHT_SOFT);
		GameRunner.waitFor("the map", GameRunner::onMap, 10000);
		assertEquals("no choice", -1, vars()[31]);
		assertEquals(3, vars()[12]);
		assertEquals(1, vars()[41]);
	}

	// ---- the script engine's rules: scripts added to the running map as every-frame triggers

	static int[] L(int n) {
		// An operand is two words, a tag and a value: tag 0 is the literal n (L), tag 2 is vars[n]
		// (V), and tag 1 is what R builds; test c compares R(24) with the screen width.
		return new int[] { 0, n };
	}

	static int[] V(int n) {
		return new int[] { 2, n };
	}

	static int[] R(int n) {
		return new int[] { 1, n };
	}

	static int[] words(Object... parts) {
		// Works in two passes, counting the words and then copying them; an int[] adds all its
		// words and anything else adds one Integer, e.g. words(1, {2, 3}) is {1, 2, 3}.
		int n = 0;
		for (Object p : parts)
			n += p instanceof int[] ? ((int[]) p).length : 1;
		int[] w = new int[n];
		n = 0;
		for (Object p : parts)
			if (p instanceof int[])
				for (int x : (int[]) p)
					w[n++] = x;
			else
				w[n++] = (Integer) p;
		return w;
	}

	static int[] op(int code, Object... args) {
		int[] a = words(args);
		// A statement is a header, the op code and the argument words, with the header equal to
		// twice (1 + argument words); e.g. set(199, L(0)) has four argument words, so its header
		// is 10 and it is six words long.
		return words(2 * (1 + a.length), code, a);
	}

	static int[] cmp(int[] a, int c, int[] b) {
		// A comparison is tag 0, an operand, an operator code and another operand; test c expects
		// code 0 to mean ==, 1 !=, 2 <, 3 >, 4 <= and 5 >=, and code 9 to give false.
		return words(0, a, c, b);
	}

	static int[] and(int[]... cs) {
		// Tag 1, the number of parts, then the parts; TRUE is an and with no parts, and it holds.
		return words(1, cs.length, words((Object[]) cs));
	}

	static int[] or(int[]... cs) {
		// Tag 2 for or; with no parts, as in FALSE, it fails.
		return words(2, cs.length, words((Object[]) cs));
	}

	static int[] set(int var, int[] value) {
		return op(1, V(var), value);
	}

	static int[] ifElse(int[] cond, int[][] then, int[][] els) {
		// Op 4 carries the condition, then each side as a statement count followed by its
		// statements, so a skipped side is stepped over whole.
		return op(4, 0, cond, 0, then.length, words((Object[]) then), 0, els.length, words((Object[]) els));
	}

	static final int[] TRUE = { 1, 0 }, FALSE = { 2, 0 }, GO = cmp(V(199), 0, L(1));

	/**
	 * Adds each block as an every-frame trigger under the condition vars[199] == 1, then one that clears vars[199];
	 * sets vars[199] and waits until the game's thread has run them all (the last one runs only if every word of the
	 * ones before was read in step), then takes them away again.
	 */
	static int[] runOnMap(int[]... blocks) throws Exception {
		GameRunner.waitFor("the map", GameRunner::onMap, 20000);
		Object m = map();
		byte[][] types = (byte[][]) GameRunner.get(m, "triggers");
		short[][] scripts = (short[][]) GameRunner.get(m, "triggerScripts");
		// The new tables have one extra entry beyond the blocks, for the trigger that clears
		// vars[199].
		int n = types.length;
		byte[][] moreTypes = new byte[n + blocks.length + 1][];
		short[][] moreScripts = new short[n + blocks.length + 1][];
		System.arraycopy(types, 0, moreTypes, 0, n);
		System.arraycopy(scripts, 0, moreScripts, 0, n);
		for (int b = 0; b <= blocks.length; b++) {
			int[] stmts = b < blocks.length ? blocks[b] : set(199, L(0));
			int count = b < blocks.length ? 0 : 1;
			// Counts a block's statements by hopping from header to header, with i growing by
			// header / 2 + 1, e.g. by 6 for a set statement whose header is 10.
			for (int i = 0; b < blocks.length && i < stmts.length; i += stmts[i] / 2 + 1)
				count++;
			// Each spliced script is GO, the statement count and the statements, narrowed to
			// shorts, with the type byte 3.
			int[] code = words(GO, count, stmts);
			moreScripts[n + b] = new short[code.length];
			for (int i = 0; i < code.length; i++)
				moreScripts[n + b][i] = (short) code[i];
			moreTypes[n + b] = new byte[] { 3 };
		}
		// triggerScripts is swapped in before triggers and restored after it, so the triggers
		// table is never longer than the scripts table.
		GameRunner.set(m, "triggerScripts", moreScripts);
		GameRunner.set(m, "triggers", moreTypes);
		// v is the game's own array, so the wait sees the 0 written by the last trigger.
		int[] v = vars();
		v[199] = 1;
		try {
			GameRunner.waitFor("the scripts", () -> v[199] == 0, 10000);
		} finally {
			// The old tables come back even after a timeout, so a failed test leaves the map's
			// triggers as they were.
			GameRunner.set(m, "triggers", types);
			GameRunner.set(m, "triggerScripts", scripts);
		}
		return v;
	}

	/** One statement per condition: vars[first + k] becomes 1 if condition k holds, else 2. */
	static int[] outcomes(int first, int[]... conds) {
		Object[] stmts = new Object[conds.length];
		for (int k = 0; k < conds.length; k++)
			stmts[k] = ifElse(conds[k], new int[][] { set(first + k, L(1)) }, new int[][] { set(first + k, L(2)) });
		return words(stmts);
	}

	@Test
	public void c_conditionsCompareValuesAndCombineThem() throws Exception {
		int[] eq5 = cmp(V(200), 0, L(5)), ne5 = cmp(V(200), 1, L(5));
		int[] v = runOnMap(words(set(200, L(5)), outcomes(201,
				eq5, ne5, cmp(V(200), 2, L(5)), cmp(L(4), 2, V(200)), cmp(V(200), 3, L(4)), cmp(V(200), 3, L(5)),
				cmp(V(200), 4, L(5)), cmp(V(200), 5, L(6)), cmp(R(24), 0, L((Integer) GameRunner.get("Screen", "width"))),
				cmp(V(200), 9, L(5)),
				and(FALSE, TRUE, eq5), and(TRUE, eq5), or(TRUE, FALSE, ne5), or(FALSE, ne5),
				or(and(TRUE, FALSE), and(TRUE, or(FALSE, eq5))), TRUE, FALSE)));
		// With vars[200] = 5, each entry is 1 where its condition holds and 2 where it does not,
		// in the order the conditions are listed.
		int[] expected = { 1, 2, 2, 1, 1, 2, 1, 2, 1, 2, 2, 1, 1, 2, 1, 1, 2 };
		for (int k = 0; k < expected.length; k++)
			assertEquals("condition " + k, expected[k], v[201 + k]);
	}

	@Test
	public void d_blocksRunWhenTheirConditionHoldsAndBranchesSkipTheOtherSide() throws Exception {
		// nested would set vars[229] to 9, but it sits only in branches that are skipped.
		int[] nested = ifElse(TRUE, new int[][] { set(229, L(9)) }, new int[][] {});
		// Op 3 stores a op b in its target, with 2 to multiply and 3 to divide as integers; op 84
		// then adds one to vars[227], so 15 / 4 = 3 becomes 4. The second block is its own
		// trigger, so op 36 ending it still lets the clearing trigger run.
		int[] v = runOnMap(
				words(set(220, L(5)), set(229, L(0)),
						ifElse(cmp(V(220), 2, L(5)), new int[][] { nested, set(222, L(1)) }, new int[][] { set(223, L(1)) }),
						ifElse(cmp(V(220), 0, L(5)), new int[][] { set(224, L(1)) }, new int[][] { nested, set(225, L(1)) }),
						op(3, V(226), V(220), L(2), L(3)), op(3, V(227), V(226), L(3), L(4)), op(84, L(227)),
						op(2, V(228), L(7), L(7))),
				words(set(230, L(1)), op(36, L(0)), set(231, L(1))));
		assertEquals("the skipped then-side", 0, v[222]);
		assertEquals("the else-side", 1, v[223]);
		assertEquals("the then-side", 1, v[224]);
		assertEquals("the skipped else-side", 0, v[225]);
		assertEquals("nested branches were skipped whole", 0, v[229]);
		assertEquals("5 * 3", 15, v[226]);
		assertEquals("15 / 4 + 1", 4, v[227]);
		assertEquals("a random number from 7 to 7", 7, v[228]);
		assertEquals(1, v[230]);
		assertEquals("op 36 ends the block", 0, v[231]);
	}

	@Test
	public void e_scriptsGiveAndTakeItemsEquipmentAndGold() throws Exception {
		// Script kind 0 counts what getCount calls kind 1, and script kind 1 counts getCount kind
		// 0, as the checks below show.
		int gems = count(1, 1), robes = count(0, 3);
		int gold = (Integer) GameRunner.get(party(), "gold");
		// Op 60 gives kind, id and count, with a negative count taking items away; op 59 reads a
		// count into a var, op 56 adds gold and op 55 reads the gold.
		int[] v = runOnMap(words(op(60, L(0), L(1), L(2)), op(60, L(1), L(3), L(1)),
				op(59, V(240), L(0), L(1)), op(59, V(241), L(1), L(3)), op(56, L(50)), op(55, V(242)),
				op(60, L(0), L(1), L(-99)), op(59, V(243), L(0), L(1))));
		assertEquals("script kind 0 counts items", gems + 2, v[240]);
		assertEquals("script kind 1 counts equipment", robes + 1, v[241]);
		assertEquals(robes + 1, count(0, 3));
		assertEquals(gold + 50, v[242]);
		assertEquals(gold + 50, GameRunner.get(party(), "gold"));
		// Taking 99 when fewer are held stops at zero rather than going negative.
		assertEquals("taking more than there is takes them all", 0, v[243]);
		assertEquals(0, count(1, 1));
	}

	@Test
	public void f_scriptsSetAHerosBonusAndBringMorePeopleThanTheMapHadRoomFor() throws Exception {
		Object hero = ((Object[]) GameRunner.get("GameState", "heroes"))[0];
		int maxHp = (Integer) GameRunner.get(hero, "baseMaxHp"), growth = (Short) GameRunner.get(hero, "growthHp");
		int room = ((Object[]) GameRunner.get(map(), "sprites")).length;
		Object[] spawns = new Object[12];
		// Twelve op 19 spawns along y 250 at x 40 to 260, set against room, the sprite table's
		// length before the spawns.
		for (int i = 0; i < spawns.length; i++)
			spawns[i] = op(19, L(2), L(0), L(40 + 20 * i), L(250));
		// Op 57 sets hero 0's bonus to 2 and then to 1; the 1 replaces the 2, so baseMaxHp ends
		// one growthHp above where it began.
		runOnMap(words(op(57, L(2), L(0), L(8)), op(57, L(1), L(0), L(8)), words(spawns)));
		assertEquals("a bonus of 2 replaced by 1", maxHp + growth, GameRunner.get(hero, "baseMaxHp"));
		Object m = map();
		assertTrue((Integer) GameRunner.get(m, "spriteCount") > room);
		// The new people must also be drawn, and the game must stay on the map.
		GameRunner.waitFor("the new people drawn", () -> (Integer) GameRunner.get(m, "drawCount") >= spawns.length, 5000);
		assertTrue("the map goes on", GameRunner.onMap());
	}
}
