/*
 * Walks one emulator session through the title menu, a new game on the village map, walking to the
 * map edges and into a wall, and quitting. The tests run in name order and each leaves the cursor
 * or hero where the next expects it, so reordering or skipping one breaks the rest; the quit test
 * ends the MIDlet and must come last. The helpers reread the current map and player sprite on
 * every call, and walkToStop and assertCameraFollows poll those fields until the hero settles.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One game session: the title menu, then a new game on the village map, then quit (the tests run in name order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMapTest {
	@BeforeClass
	public static void toTitle() throws Exception {
		GameRunner.startToTitle(GameRunner.RIGHT_SOFT);
	}

	static boolean onTitle() {
		// The title counts as shown only when its loop runs and none of the three screens it
		// opens, paged text, the message dialog or the save/load screen, is active.
		return GameRunner.inside("CharacterPanel", "runTitleLoop") && !GameRunner.inside("CharacterPanel", "showPagedMessage")
				&& !GameRunner.inside("CharacterPanel", "showMessageDialog") && !GameRunner.inside("GameState", "saveOrLoad");
	}

	/** Confirms the title entry under the cursor and waits for the screen it opens. */
	static void confirmOpens(String method) throws Exception {
		GameRunner.press(GameRunner.FIRE);
		// The wait fails after 10 seconds, naming the method it was waiting for.
		GameRunner.waitFor(method, () -> GameRunner.inside("CharacterPanel", method), 10000);
	}

	static void backToTitle(int key) throws Exception {
		GameRunner.press(key);
		GameRunner.waitFor("the title menu", TitleMapTest::onTitle, 10000);
	}

	static Object map() throws Exception {
		return GameRunner.get("GameState", "currentMap");
	}

	static int player(String field) throws Exception {
		return (Integer) GameRunner.get(GameRunner.get(map(), "playerSprite"), field);
	}

	static int mapInt(String field) throws Exception {
		return (Integer) GameRunner.get(map(), field);
	}

	/** Holds a key until the hero stands still (a wall or the edge), then releases it. */
	static void walkToStop(int key) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		int lastX = -1, lastY = -1;
		long end = System.currentTimeMillis() + 30000;
		// Each pass samples the position 800 ms apart and stops when two samples match; starting
		// from -1 forces a second sample, and the 30 second deadline fails a hero who never stops.
		while (player("x") != lastX || player("y") != lastY) {
			assertTrue("the hero stops", System.currentTimeMillis() < end);
			lastX = player("x");
			lastY = player("y");
			Thread.sleep(800);
		}
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		// The short pause lets the release settle before callers read the position.
		Thread.sleep(300);
	}

	/** The camera centres the hero, kept inside the map. */
	static void assertCameraFollows() throws Exception {
		int viewW = mapInt("viewWidth"), viewH = mapInt("viewHeight");
		int maxX = mapInt("pixelWidth") - viewW, maxY = mapInt("pixelHeight") - viewH;
		// Expected camera is the hero's position minus half the view, clamped to 0..pixel size
		// minus view; near the west edge the raw value goes negative and clamps to 0, which is why
		// cameraX is 0 after walking to x 0.
		GameRunner.waitFor("the camera on the hero", () -> mapInt("cameraX") == Math.max(0, Math.min(maxX, player("x") - viewW / 2))
				&& mapInt("cameraY") == Math.max(0, Math.min(maxY, player("y") - viewH / 2)), 3000);
	}

	@Test
	public void a_titleMenuOpensContinueHelpAboutAndQuitQuestionAndComesBack() throws Exception {
		// entries: 0 new game, 1 more games, 2 continue, 3 music, 4 help, 5 about, 6 quit
		GameRunner.press(GameRunner.DOWN);
		// Two DOWN presses from entry 0 reach entry 2, continue, which opens the save slots.
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the load slots", () -> GameRunner.inside("CharacterPanel", "chooseRecord"), 10000);
		backToTitle(GameRunner.RIGHT_SOFT);
		GameRunner.press(GameRunner.DOWN);
		// From continue, two more reach help at 4, then about at 5 and quit at 6, each returning
		// to the title with the right soft key.
		GameRunner.press(GameRunner.DOWN);
		confirmOpens("showPagedMessage");
		backToTitle(GameRunner.RIGHT_SOFT);
		GameRunner.press(GameRunner.DOWN);
		confirmOpens("showPagedMessage");
		backToTitle(GameRunner.RIGHT_SOFT);
		GameRunner.press(GameRunner.DOWN);
		confirmOpens("showMessageDialog");
		assertFalse("the quit question, not the music one", GameRunner.inside("GameState", "askMusic"));
		backToTitle(GameRunner.RIGHT_SOFT);
		// The game thread is still running after the quit question was declined.
		assertTrue(GameRunner.inside("GameState", "run"));
		// One DOWN past quit wraps to entry 0, the start the next test counts from.
		GameRunner.press(GameRunner.DOWN);
	}

	@Test
	public void b_titleCursorTakesOneStepPerPressAndDigitKeys() throws Exception {
		// a held key is pressed once: one step down, to "more games"
		GameRunner.hold(GameRunner.DOWN, 1500);
		// Three '8' presses move from more games, entry 1, to help at 4, and '5' confirms it.
		GameRunner.press('8');
		GameRunner.press('8');
		GameRunner.press('8');
		GameRunner.press('5');
		GameRunner.waitFor("the help text", () -> GameRunner.inside("CharacterPanel", "showPagedMessage"), 10000);
		backToTitle(GameRunner.RIGHT_SOFT);
		// Four '2' presses move back from help to new game for the next test.
		for (int i = 0; i < 4; i++)
			GameRunner.press('2');
	}

	@Test
	public void c_newGameWalksTheVillage() throws Exception {
		GameRunner.newGameToMap();
		assertTrue("the map-name banner shows", (Boolean) GameRunner.get(map(), "titleVisible"));
		assertEquals("青石村", GameRunner.get("GameMap", "title"));
		// Element 30 of vars is 1 once the scene has run.
		assertEquals("first-frame scene ran", 1, ((int[]) GameRunner.get("GameState", "vars"))[30]);
		assertEquals("小离 joined", 2, GameRunner.get(GameRunner.get("GameState", "party"), "memberCount"));
		// The hero starts at 160, 280 on the village map.
		assertEquals(160, player("x"));
		assertEquals(280, player("y"));
		assertCameraFollows();
		GameRunner.waitFor("the map-name banner goes", () -> !(Boolean) GameRunner.get(map(), "titleVisible"), 15000);

		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(GameRunner.LEFT);
		// LEFT is held until he has moved at least 24 px; x above 88 shows he did not run far past
		// that.
		GameRunner.waitFor("walking left", () -> player("x") <= 136, 5000);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(GameRunner.LEFT);
		assertTrue(player("x") > 88);
		assertEquals(280, player("y"));
		assertCameraFollows();
		Object follower = ((Object[]) GameRunner.get(map(), "partySprites"))[1];
		// The second party sprite must come within 16 px of the hero, counting x and y distance
		// together.
		GameRunner.waitFor("小离 follows", () -> Math.abs((Integer) GameRunner.get(follower, "x") - player("x"))
				+ Math.abs((Integer) GameRunner.get(follower, "y") - player("y")) <= 16, 5000);

		walkToStop(GameRunner.LEFT);
		assertEquals("the west edge stops him", 0, player("x"));
		walkToStop(GameRunner.DOWN);
		// The south edge stops him 4 px short of the map's pixel height, while the west edge stops
		// him at x 0.
		assertEquals("the south edge stops him", mapInt("pixelHeight") - 4, player("y"));
		assertEquals(0, mapInt("cameraX"));
		assertCameraFollows();
	}

	@Test
	public void d_wallCellStopsTheHero() throws Exception {
		Object tiles = GameRunner.get(map(), "tileMap");
		byte[] cells = (byte[]) GameRunner.get(GameRunner.get(tiles, "tileSheet"), "cells");
		int tile = (Integer) GameRunner.get(tiles, "tileWidth");
		// The wall goes three tiles right of the hero in his own row, indexed as row times columns
		// plus column.
		int wallColumn = player("x") / tile + 3;
		int wall = (player("y") / tile) * (Integer) GameRunner.get(tiles, "columns") + wallColumn;
		// Writing 1 into the cell makes it block; the finally block puts back 0 even when the
		// assertion fails, so the map is left as it was.
		cells[wall] = 1;
		try {
			walkToStop(GameRunner.RIGHT);
			// He stops 4 px before the wall tile's left edge: with 16 px tiles and wallColumn 5, x
			// would be 76.
			assertEquals("stops before the wall", wallColumn * tile - 4, player("x"));
		} finally {
			cells[wall] = 0;
		}
	}

	@Test
	public void e_quitAsksThenEndsTheMidlet() throws Exception {
		// The warp with these arguments is expected to end on the title screen, as the wait below
		// checks.
		GameRunner.call(null, "GameState", "warp", 0, -1, -1, 0);
		GameRunner.waitFor("the title menu", TitleMapTest::onTitle, 30000);
		// One UP press must land on quit, since the confirm must open the quit question.
		GameRunner.press(GameRunner.UP);
		confirmOpens("showMessageDialog");
		// The left soft key answers the quit question and brings a second confirmation, which the
		// right soft key accepts.
		GameRunner.press(GameRunner.LEFT_SOFT);
		GameRunner.waitFor("the last question", () -> GameRunner.inside("CharacterPanel", "showConfirmDialog"), 10000);
		GameRunner.press(GameRunner.RIGHT_SOFT);
		GameRunner.waitFor("the game thread ends", () -> !GameRunner.inside("GameState", "run"), 10000);
		// The MIDlet is taken as destroyed once the current MIDlet's class is no longer
		// GameMIDlet.
		GameRunner.waitFor("the MIDlet is destroyed", () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDlet"), 10000);
	}
}
