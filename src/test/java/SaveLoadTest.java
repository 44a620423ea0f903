/*
 * Plays one headless session for all tests, so tests share the game and its first save slot. The
 * class setup reaches the walking map once, and each test waits for the map again before it
 * starts. A test marks state by reflection, saves through the system tab, spoils that state, then
 * loads and compares. System tab entries are reached by key counts: save at the top, load one
 * DOWN, music two, exit three.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8 and 14: the system tab's save, load, music on/off and exit to the title; "continue" on the title. */
public class SaveLoadTest {
	/**
	 * LEFT_SOFT answers the sound question the way IntroTest shows turns music on.
	 */
	@BeforeClass
	public static void toMap() throws Exception {
		GameRunner.startToTitle(GameRunner.LEFT_SOFT);
		GameRunner.newGameToMap();
	}

	/**
	 * A test may end right after a load, a menu close or a warp, so each one waits up to 30
	 * seconds for the player to walk freely again.
	 */
	@Before
	public void onMap() throws Exception {
		GameRunner.waitFor("the map", GameRunner::onMap, 30000);
	}

	private static Object party() throws Exception {
		return GameRunner.get("GameState", "party");
	}

	private static Object player() throws Exception {
		return GameRunner.get(GameRunner.get("GameState", "currentMap"), "playerSprite");
	}

	/**
	 * Reads through Number so byte, short and int fields all compare as int; setCountE, stored as
	 * the byte 2, reads back as 2.
	 */
	private static int intOf(Object target, String field) throws Exception {
		return ((Number) GameRunner.get(target, field)).intValue();
	}

	private static int staticInt(String cls, String field) throws Exception {
		return ((Number) GameRunner.get(cls, field)).intValue();
	}

	private static int stage() throws Exception {
		return staticInt("GameState", "currentStage");
	}

	private static int[] vars() throws Exception {
		return (int[]) GameRunner.get("GameState", "vars");
	}

	/** Right soft key on the map, then the last tab (system). */
	private static void openSystemTab() throws Exception {
		// Six RIGHT presses are expected to land on the system tab, so the count is tied to the
		// number of tabs before it.
		GameRunner.press(GameRunner.RIGHT_SOFT);
		GameRunner.waitFor("the character menu", () -> GameRunner.inside("CharacterPanel", "runScreen"), 10000);
		for (int i = 0; i < 6; i++)
			GameRunner.press(GameRunner.RIGHT);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the system tab", () -> GameRunner.inside("CharacterPanel", "runPauseMenu"), 10000);
	}

	private static void waitForChooser() throws Exception {
		GameRunner.waitFor("the slot list", () -> GameRunner.inside("CharacterPanel", "runTwoColumnChoice"), 10000);
	}

	/** Lets a message box close (a timed one closes itself; one waiting for a key gets fire). */
	private static void closeMessage() throws Exception {
		// A timed box gets up to three seconds to close by itself; FIRE is pressed only if it is
		// still open, so no spare key reaches the menu under it.
		long end = System.currentTimeMillis() + 3000;
		while (GameRunner.inside("CharacterPanel", "drawMessageBox") && System.currentTimeMillis() < end)
			Thread.sleep(50);
		if (GameRunner.inside("CharacterPanel", "drawMessageBox"))
			GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the message to close", () -> !GameRunner.inside("CharacterPanel", "drawMessageBox"), 5000);
	}

	/** In the system tab: save to the first slot, answering yes if it asks to overwrite. */
	private static void saveToFirstSlot() throws Exception {
		// The first FIRE opens save, the top entry; the second picks the first slot in the
		// chooser.
		GameRunner.press(GameRunner.FIRE);
		waitForChooser();
		GameRunner.press(GameRunner.FIRE);
		// An empty slot saves at once and saveOrLoad returns, while a used slot first asks to
		// overwrite; either ends this wait, and FIRE on the question answers yes.
		GameRunner.waitFor("the save or the overwrite question", () -> GameRunner.inside("CharacterPanel", "showMessageDialog")
				|| !GameRunner.inside("GameState", "saveOrLoad"), 10000);
		if (GameRunner.inside("CharacterPanel", "showMessageDialog"))
			GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the save", () -> !GameRunner.inside("GameState", "saveOrLoad"), 10000);
		closeMessage();
		GameRunner.waitFor("the system tab", () -> GameRunner.inside("CharacterPanel", "runPauseMenu"), 10000);
	}

	private static void leaveMenu() throws Exception {
		GameRunner.press(GameRunner.RIGHT_SOFT);
		GameRunner.waitFor("the map", GameRunner::onMap, 10000);
	}

	private static void walk(int key, long millis) throws Exception {
		// Holding a key may walk into a trigger, so the walk ends only once the map is free again.
		GameRunner.hold(key, millis);
		GameRunner.waitFor("the map", GameRunner::onMap, 10000);
	}

	@Test
	public void savedGameComesBackOnLoadFromTheSystemTab() throws Exception {
		walk(GameRunner.UP, 500);
		walk(GameRunner.LEFT, 400);
		Object party = party();
		// Gold, an added item, vars[60] and the hour get marks that the spoiling step below undoes
		// and the load must bring back.
		GameRunner.set(party, "gold", 1234);
		GameRunner.call(party, null, "addItem", 1, 2);
		vars()[60] = 7;
		GameRunner.set("GameState", "hour", 9);
		int x = intOf(player(), "x"), y = intOf(player(), "y");
		// The arrays are cloned so removeItem below cannot change the snapshot the load is
		// compared with.
		short[] itemIds = ((short[]) GameRunner.get(party, "itemIds")).clone();
		short[] itemCounts = ((short[]) GameRunner.get(party, "itemCounts")).clone();
		short[] equipCounts = ((short[]) GameRunner.get(party, "equipCounts")).clone();
		int members = intOf(party, "memberCount");
		Object leader = ((Object[]) GameRunner.get(party, "members"))[0];
		// 皓灵 and 皓灵霆炀 worn: set E (+400 max MP)
		short[] worn = (short[]) GameRunner.get(leader, "equipIds");
		// Two equipment slots are filled by hand and setCountE is set to match; refreshStats then
		// recomputes, so the maxMp captured below includes the set bonus.
		worn[1] = 1;
		worn[2] = 3;
		GameRunner.set(leader, "setCountE", (byte) 2);
		GameRunner.call(leader, null, "refreshStats");
		int level = intOf(leader, "level"), exp = intOf(leader, "exp"), hp = intOf(leader, "hp");
		int maxMp = intOf(leader, "maxMp");
		// The features bought at save time; the load must leave them as they are.
		int paid = staticInt("GameState", "paidFeatures");
		openSystemTab();
		saveToFirstSlot();
		leaveMenu();

		// Each saved value is changed and the player is warped to stage 1 at (160, 276), so a load
		// that restored nothing would fail every check below.
		GameRunner.set(party, "gold", 5);
		GameRunner.call(party, null, "removeItem", 1, 2);
		vars()[60] = 0;
		GameRunner.set("GameState", "hour", 1);
		GameRunner.set(leader, "hp", 1);
		// vars[34] = 1 is the value ScriptTest finds once the hill's cut-scene has run.
		vars()[34] = 1;
		GameRunner.call(null, "GameState", "warp", 1, 160, 276, 0);
		GameRunner.waitFor("the hill", () -> stage() == 1 && GameRunner.onMap(), 30000);

		openSystemTab();
		// One DOWN moves from save to load; FIRE in the chooser takes the first slot, the one just
		// written.
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		waitForChooser();
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the saved map", () -> stage() == 0 && GameRunner.onMap(), 30000);

		// Party and leader are read again so the checks see the objects the game holds after the
		// load, not the ones captured before it.
		party = party();
		leader = ((Object[]) GameRunner.get(party, "members"))[0];
		assertEquals(1234, intOf(party, "gold"));
		assertArrayEquals(itemIds, (short[]) GameRunner.get(party, "itemIds"));
		assertArrayEquals(itemCounts, (short[]) GameRunner.get(party, "itemCounts"));
		assertArrayEquals(equipCounts, (short[]) GameRunner.get(party, "equipCounts"));
		assertEquals(members, intOf(party, "memberCount"));
		assertEquals(level, intOf(leader, "level"));
		assertEquals(exp, intOf(leader, "exp"));
		assertEquals(hp, intOf(leader, "hp"));
		assertEquals("the set bonus holds", 2, intOf(leader, "setCountE"));
		assertEquals(maxMp, intOf(leader, "maxMp"));
		assertEquals(7, vars()[60]);
		assertEquals(9, staticInt("GameState", "hour"));
		assertEquals(x, intOf(player(), "x"));
		assertEquals(y, intOf(player(), "y"));
		assertEquals("nothing unbought after a load", paid, staticInt("GameState", "paidFeatures"));
	}

	@Test
	public void exitToTitleThenContinueSaysEmptySlotAndLoadsTheSave() throws Exception {
		walk(GameRunner.UP, 500);
		int x = intOf(player(), "x"), y = intOf(player(), "y");
		GameRunner.set(party(), "gold", 777);
		openSystemTab();
		saveToFirstSlot();
		// Three DOWNs from save reach exit; FIRE there asks a question, and FIRE answers yes.
		for (int i = 0; i < 3; i++)
			GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the exit question", () -> GameRunner.inside("CharacterPanel", "showMessageDialog"), 10000);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the title menu", () -> GameRunner.inside("CharacterPanel", "runTitleLoop"), 30000);
		assertNull(GameRunner.get("GameState", "currentMap"));

		// Two DOWNs on the title reach continue; in its chooser DOWN takes the second slot, which
		// no test here saves to, so the empty-slot message shows.
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		waitForChooser();
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the empty-slot message", () -> GameRunner.inside("CharacterPanel", "drawMessageBox")
				&& GameRunner.inside("CharacterPanel", "chooseRecord"), 5000);
		closeMessage();
		// After the message the chooser is back inside the title loop, and FIRE then loads the
		// save made above, as the gold of 777 shows.
		waitForChooser();
		assertTrue(GameRunner.inside("CharacterPanel", "runTitleLoop"));
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the saved map", () -> stage() == 0 && GameRunner.onMap(), 30000);
		assertEquals(777, intOf(party(), "gold"));
		assertEquals(x, intOf(player(), "x"));
		assertEquals(y, intOf(player(), "y"));
		assertEquals(2, intOf(party(), "memberCount"));
	}

	@Test
	public void overwriteIsAskedAndDecliningKeepsTheOldSave() throws Exception {
		GameRunner.set(party(), "gold", 100);
		openSystemTab();
		saveToFirstSlot();
		GameRunner.set(party(), "gold", 999);
		// Saving again to the slot just used must now ask to overwrite.
		GameRunner.press(GameRunner.FIRE);
		waitForChooser();
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the overwrite question", () -> GameRunner.inside("CharacterPanel", "showMessageDialog")
				&& GameRunner.inside("CharacterPanel", "chooseRecord"), 10000);
		// The first RIGHT_SOFT declines the overwrite and the second leaves the chooser, so
		// saveOrLoad ends without writing.
		GameRunner.press(GameRunner.RIGHT_SOFT);
		waitForChooser();
		GameRunner.press(GameRunner.RIGHT_SOFT);
		GameRunner.waitFor("the save to be dropped", () -> !GameRunner.inside("GameState", "saveOrLoad"), 10000);
		closeMessage();
		// Loading slot one brings back gold 100, not the 999 in memory, so the declined save left
		// the slot as it was.
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		waitForChooser();
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the load", () -> !GameRunner.inside("CharacterPanel", "runPauseMenu") && GameRunner.onMap(), 30000);
		assertEquals(100, intOf(party(), "gold"));
	}

	@Test
	public void loadRestoresBoughtFeaturesWithoutGrantingThemAgain() throws Exception {
		// as if bought: +10000 gold and triple anger
		GameRunner.call(null, "GameState", "selectItemIndex", 1);
		GameRunner.call(null, "GameState", "selectItemIndex", 2);
		// Gold is read after both purchases, so the load must not add the 10000 a second time.
		int gold = intOf(party(), "gold");
		openSystemTab();
		saveToFirstSlot();
		// a session that has not bought triple anger
		GameRunner.set("GameState", "paidFeatures", 0);
		GameRunner.set("GameState", "tripleAngerEnabled", false);
		// With hitAngerGain at 5, the 15 checked after the load can only come from the purchase
		// stored in the save.
		GameRunner.set("GameState", "hitAngerGain", 5);
		// 妙手空空 bought after that save stays bought
		GameRunner.call(null, "GameState", "selectItemIndex", 8);
		// DOWN then FIRE loads slot one, the save holding both purchases.
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		waitForChooser();
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the load", () -> !GameRunner.inside("CharacterPanel", "runPauseMenu") && GameRunner.onMap(), 30000);
		assertEquals(gold, intOf(party(), "gold"));
		assertTrue((Boolean) GameRunner.get("GameState", "tripleAngerEnabled"));
		assertEquals(15, staticInt("GameState", "hitAngerGain"));
		// levelCapLifted false and expRate 1 show the load grants nothing that was never bought,
		// while skillUnlocked stays true from the purchase made after the save.
		assertFalse((Boolean) GameRunner.get("GameState", "levelCapLifted"));
		assertEquals(1, staticInt("GameState", "expRate"));
		assertTrue((Boolean) GameRunner.get("GameState", "skillUnlocked"));
	}

	@Test
	public void musicOffAndOnFromTheSystemTab() throws Exception {
		openSystemTab();
		// Two DOWNs from save reach the music entry; RIGHT_SOFT answers no, which turns music off
		// and leaves the player null.
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.DOWN);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the music question", () -> GameRunner.inside("CharacterPanel", "showMessageDialog"), 10000);
		GameRunner.press(GameRunner.RIGHT_SOFT);
		GameRunner.waitFor("music off", () -> Boolean.FALSE.equals(GameRunner.get("TextUtil", "musicOn")), 5000);
		assertNull(GameRunner.get("TextUtil", "player"));
		// FIRE on the same entry asks again and FIRE answers yes, which restarts the map's track 0
		// looping.
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("the music question", () -> GameRunner.inside("CharacterPanel", "showMessageDialog"), 10000);
		GameRunner.press(GameRunner.FIRE);
		GameRunner.waitFor("music on", () -> Boolean.TRUE.equals(GameRunner.get("TextUtil", "musicOn")), 5000);
		assertEquals("the map's track again", 0, staticInt("TextUtil", "musicTrack"));
		assertTrue((Boolean) GameRunner.get("TextUtil", "musicLoop"));
		leaveMenu();
	}
}
