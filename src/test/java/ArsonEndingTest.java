/*
 * Drives one running game through the arson job and the ending by reading and writing game fields
 * through GameRunner and ScriptTest. All the tests share one session that starts at the title, and
 * each depends on the state the previous test leaves behind, so they must run in name order. The
 * helpers set script variables, warp or place the hero, and then poll until the map script or a
 * CharacterPanel method is seen. timerActive and fireTimer read the arson clock. Test b burns all
 * six haystacks, c lets the clock run out, d quits to the title and starts a new game, and e plays
 * the ending and then continues the autosave it wrote.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 13 in one game session (the tests run in name order): chapter card 1 at the new game (op 41), the timed arson
 * in the granary (op 88, GameMap.drawTimer) in time and out of time, the timer not outliving a quit to the title,
 * and the ending (op 50): autosave, credits, back to the title, and the autosave continued from the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArsonEndingTest {
	/**
	 * Haystack positions in the granary, in the same order as the lit flags vars[50] to vars[55]
	 * (flag 50 + k belongs to entry k). The tests stand 10 pixels below each position before
	 * pressing fire.
	 */
	static final int[][] HAY = { { 60, 90 }, { 160, 70 }, { 260, 90 }, { 60, 200 }, { 160, 180 }, { 260, 200 } };

	@BeforeClass
	public static void toTitle() throws Exception {
		// This only boots to the title; test a starts the new game itself so that it can catch the
		// chapter card.
		GameRunner.startToTitle(GameRunner.RIGHT_SOFT);
	}

	static boolean timerActive() throws Exception {
		return (Boolean) GameRunner.get("CharacterPanel", "timerActive");
	}

	static int fireTimer() throws Exception {
		return (Integer) GameRunner.get("GameState", "fireTimer");
	}

	/** Puts the hero at (x, y) and waits until the map script has seen it (vars 20/21). */
	static void standAt(int x, int y) throws Exception {
		// Moving the sprite is not enough on its own. Waiting until vars[20] and vars[21] match
		// the new spot, with the map loop running, makes sure the script has seen the position
		// before the caller presses fire.
		Object hero = GameRunner.get(ScriptTest.map(), "playerSprite");
		GameRunner.set(hero, "x", x);
		GameRunner.set(hero, "y", y);
		GameRunner.waitFor("the hero at " + x + "," + y, () -> ScriptTest.vars()[20] == x && ScriptTest.vars()[21] == y && GameRunner.onMap(), 10000);
	}

	/** Presses fire until the message box (which takes a key only after a few frames) has closed. */
	static void closeMessageBox() throws Exception {
		// Each call gets a fresh ten-second deadline. A press made before the box accepts keys is
		// simply lost, so the loop keeps pressing until drawMessageBox is no longer running.
		long end = System.currentTimeMillis() + 10000;
		while (GameRunner.inside("CharacterPanel", "drawMessageBox")) {
			assertTrue("the message box stays", System.currentTimeMillis() < end);
			GameRunner.press(GameRunner.FIRE);
		}
	}

	/** The quest taken, the bandit beaten: into the granary, past its toast; the timer runs. */
	static void enterGranaryForArson() throws Exception {
		// The flags are written before the warp so that the granary's entry script reads them.
		// vars[35] is cleared so that the burn from test b does not carry over into c and d.
		int[] vars = ScriptTest.vars();
		vars[82] = 1;
		vars[33] = 1;
		vars[34] = 1;
		vars[35] = 0;
		// The old map object is kept so that the wait can tell a newly loaded map from the one
		// that is still showing.
		Object before = ScriptTest.map();
		// Warps to stage 12 at (93, 310). Test c expects the hero back at this same spot after a
		// failed try.
		GameRunner.call(null, "GameState", "warp", 12, 93, 310, 0);
		GameRunner.waitFor("the granary's toast", () -> ScriptTest.map() != before && ScriptTest.map() != null && ScriptTest.stage() == 12
				&& GameRunner.inside("CharacterPanel", "drawMessageBox"), 30000);
		closeMessageBox();
		GameRunner.waitFor("the granary", GameRunner::onMap, 10000);
		assertTrue("op 88 starts the timer", timerActive());
	}

	@Test
	public void a_newGameOpensWithChapterCardOneOnlyOnce() throws Exception {
		// Test a must run first: it catches the card that comes from the village's first-frame
		// script, while vars[30] is still 0.
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("chapter card 1", () -> GameRunner.inside("CharacterPanel", "playChapterCard"), 30000);
		assertTrue("from the village's first-frame script, op 41", GameRunner.inside("GameMap", "func41"));
		assertEquals(0, ScriptTest.vars()[30]);
		GameRunner.newGameToMap();
		assertEquals(1, ScriptTest.vars()[30]);

		Object before = ScriptTest.map();
		// Warping back into the village must reach the map loop with no card shown, because
		// vars[30] is now 1.
		GameRunner.call(null, "GameState", "warp", 0, 160, 280, 0);
		GameRunner.waitFor("the village again, no card holding it", () -> ScriptTest.map() != before && ScriptTest.map() != null
				&& GameRunner.onMap(), 30000);
		assertFalse(timerActive());
	}

	@Test
	public void b_sixHaystacksInTimeBurnTheGranaryAndStopTheClock() throws Exception {
		enterGranaryForArson();
		// After all six entries are lit, vars[7] holds 6. That count is what brings up the notice.
		for (int k = 0; k < 6; k++) {
			final int lit = 50 + k;
			standAt(HAY[k][0], HAY[k][1] + 10);
			GameRunner.press(GameRunner.FIRE);
			GameRunner.waitFor("haystack " + k + " lit", () -> ScriptTest.vars()[lit] == 1, 10000);
		}
		assertEquals(6, ScriptTest.vars()[7]);
		GameRunner.waitFor("the notice", () -> GameRunner.inside("CharacterPanel", "showPagedMessage"), 10000);
		GameRunner.press(GameRunner.RIGHT_SOFT);
		GameRunner.waitFor("the return question", () -> GameRunner.inside("CharacterPanel", "showPromptAndWait"), 10000);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the village", () -> ScriptTest.stage() == 0 && GameRunner.onMap(), 30000);
		assertEquals(160, ScriptTest.player("x"));
		assertEquals(190, ScriptTest.player("y"));
		assertEquals("granary burnt", 1, ScriptTest.vars()[35]);
		assertEquals("quest done", 2, ScriptTest.vars()[82]);
		// The clock stops but keeps its count. fireTimer counts up, so the stopped value must be
		// under 30, and it must still be the same after 2.5 seconds with no further ticks.
		GameRunner.waitFor("the clock to stop", () -> !timerActive(), 5000);
		int left = fireTimer();
		assertTrue(left < 30);
		Thread.sleep(2500);
		assertEquals("no more ticks", left, fireTimer());
	}

	@Test
	public void c_outOfTimeFailsAndSendsTheHeroBackToTheEntrance() throws Exception {
		enterGranaryForArson();
		standAt(HAY[0][0], HAY[0][1] + 10);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("haystack 0 lit", () -> ScriptTest.vars()[50] == 1, 10000);
		// the exit pushes the hero back while the clock runs
		Object hero = GameRunner.get(ScriptTest.map(), "playerSprite");
		GameRunner.set(hero, "x", 10);
		GameRunner.set(hero, "y", 290);
		GameRunner.waitFor("the exit's toast", () -> GameRunner.inside("CharacterPanel", "drawMessageBox"), 10000);
		closeMessageBox();
		assertEquals(12, ScriptTest.stage());
		assertEquals(40, ScriptTest.player("x"));
		// Stands away from the exit so that only the clock can end the try.
		standAt(200, 250);
		Object before = ScriptTest.map();
		// fireTimer counts up. Setting it to 27 leaves only a few ticks, and when the failure
		// shows, vars[14] reads 30.
		GameRunner.set("GameState", "fireTimer", 27);
		GameRunner.waitFor("放火失败", () -> GameRunner.inside("GameMap", "drawTimer")
				&& GameRunner.inside("CharacterPanel", "drawMessageBox"), 10000);
		assertEquals("the bar ran out", 30, ScriptTest.vars()[14]);
		assertFalse(timerActive());
		// Fire is pressed while the failure message is up, until the drawTimer call that shows it
		// returns.
		while (GameRunner.inside("GameMap", "drawTimer"))
			GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the granary again", () -> ScriptTest.map() != before && ScriptTest.map() != null && ScriptTest.stage() == 12
				&& GameRunner.inside("CharacterPanel", "drawMessageBox"), 30000);
		closeMessageBox();
		GameRunner.waitFor("the granary", GameRunner::onMap, 10000);
		assertEquals(93, ScriptTest.player("x"));
		assertEquals(310, ScriptTest.player("y"));
		assertEquals("the haystacks are back", 0, ScriptTest.vars()[50]);
		assertEquals(0, ScriptTest.vars()[7]);
		assertEquals("not burnt", 0, ScriptTest.vars()[35]);
		assertTrue("a new try: the clock runs again", timerActive());
		assertTrue(fireTimer() < 5);
	}

	@Test
	public void d_quittingMidArsonLeavesNoClockInTheNextGame() throws Exception {
		// Starts the arson while a game is running, so that the quit below leaves behind a clock
		// that is still going.
		enterGranaryForArson();
		GameRunner.press(GameRunner.RIGHT_SOFT);
		GameRunner.waitFor("the character menu", () -> GameRunner.inside("CharacterPanel", "runScreen"), 10000);
		// Six presses to the right reach the system tab. Three presses down reach the quit entry.
		for (int i = 0; i < 6; i++)
			GameRunner.press(GameRunner.RIGHT);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the system tab", () -> GameRunner.inside("CharacterPanel", "runPauseMenu"), 10000);
		for (int i = 0; i < 3; i++)
			GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the quit question", () -> GameRunner.inside("CharacterPanel", "showMessageDialog"), 10000);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the title menu", () -> GameRunner.inside("CharacterPanel", "runTitleLoop"), 30000);
		GameRunner.newGameToMap();
		assertFalse("the arson clock stayed with the old game", timerActive());
		// Waits 2.5 seconds so that any tick left over from the old game would show up in
		// fireTimer.
		Thread.sleep(2500);
		assertEquals(0, fireTimer());
		assertEquals(0, ScriptTest.stage());
	}

	@Test
	public void e_endingSavesPlaysTheCreditsAndReturnsToTheTitle() throws Exception {
		// Sets the flags that bring the ending into the village's talk. The hero was placed in
		// stage 0 by the new game in test d.
		int[] vars = ScriptTest.vars();
		vars[82] = 2;
		vars[35] = 1;
		vars[33] = 1;
		standAt(160, 170);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.fireUntil("showSelectMenu");
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.fireUntil("showPromptAndWait");
		assertEquals("the reward came first", 1, ScriptTest.vars()[37]);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the credits", () -> GameRunner.inside("CharacterPanel", "playEnding"), 10000);
		assertTrue(GameRunner.inside("GameMap", "func50"));
		assertTrue((Boolean) GameRunner.get("GameState", "gameCleared"));
		GameRunner.waitFor("the title menu", () -> GameRunner.inside("CharacterPanel", "runTitleLoop"), 60000);
		// Both values are cleared after the autosave was made. When they read 1 and true again
		// after continuing, this proves they came from the save and not from the game left in
		// memory.
		GameRunner.set("GameState", "gameCleared", false);
		ScriptTest.vars()[38] = 0;

		// Two presses down on the title reach the load entry. In the slot list, two presses down
		// reach the autosave slot.
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the slot list", () -> GameRunner.inside("CharacterPanel", "runTwoColumnChoice"), 10000);
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the autosave, continued", () -> ScriptTest.map() != null && GameRunner.onMap(), 30000);
		assertEquals(0, ScriptTest.stage());
		assertEquals(160, ScriptTest.player("x"));
		assertEquals(170, ScriptTest.player("y"));
		assertEquals(2, ScriptTest.vars()[82]);
		assertEquals("the answer to the end question", 1, ScriptTest.vars()[38]);
		assertTrue("the autosave is the cleared game", (Boolean) GameRunner.get("GameState", "gameCleared"));
	}
}
