/*
 * Drives the game to a new game on the village map once, then reads sprite fields through
 * GameRunner to check movement. Both tests share that session and run in name order, so the hero's
 * four taps happen before the scripted elder move.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Sprite movement on the village map (walls, edges and track cut-scenes are in TitleMapTest and ScriptTest). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpriteTest {
	@BeforeClass
	public static void toMap() throws Exception {
		GameRunner.startToTitle(GameRunner.RIGHT_SOFT);
		GameRunner.newGameToMap();
	}

	/**
	 * Reads entry i of the current map's sprites array; entry 2 is the sprite the second test
	 * moves.
	 */
	static Object sprite(int i) throws Exception {
		return ((Object[]) GameRunner.get(ScriptTest.map(), "sprites"))[i];
	}

	static int get(Object sprite, String field) throws Exception {
		return (Integer) GameRunner.get(sprite, field);
	}

	@Test
	public void a_aTapStepsOnceInEachDirectionAndTurnsTheHero() throws Exception {
		Object hero = GameRunner.get(ScriptTest.map(), "playerSprite");
		int[] keys = { GameRunner.UP, GameRunner.RIGHT, GameRunner.DOWN, GameRunner.LEFT };
		// Expected change per tap, in the same order as keys: one tap moves 4 px, so UP gives y -
		// 4, RIGHT x + 4, DOWN y + 4 and LEFT x - 4.
		int[][] steps = { { 0, -4 }, { 4, 0 }, { 0, 4 }, { -4, 0 } };
		for (int dir = 0; dir < 4; dir++) {
			int x = get(hero, "x"), y = get(hero, "y");
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keys[dir]);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keys[dir]);
			// A full second lets the step finish before the position is read again.
			Thread.sleep(1000);
			assertEquals("x after direction " + dir, x + steps[dir][0], get(hero, "x"));
			assertEquals("y after direction " + dir, y + steps[dir][1], get(hero, "y"));
			// The low three bits of action hold the facing, so dir doubles as the expected code,
			// from 0 for up to 3 for left.
			assertEquals("faces direction " + dir + ", standing", dir, get(hero, "action") & 7);
		}
	}

	@Test
	public void b_scriptedMoveEndsExactlyOnItsTargetAndStands() throws Exception {
		Object elder = sprite(2);
		int x = get(elder, "x"), y = get(elder, "y");
		// 59 px left at 6 a frame (not a whole number of steps), 30 px down (reached first)
		ScriptTest.runOnMap(ScriptTest.op(16, ScriptTest.L(2), ScriptTest.L(x - 59), ScriptTest.L(y + 30), ScriptTest.L(6)));
		// The test treats bit 1024 of flags going clear as the end of the move, and fails after 10
		// seconds.
		GameRunner.waitFor("the elder arrives", () -> ((Integer) GameRunner.get(elder, "flags") & 1024) == 0, 10000);
		assertEquals(x - 59, get(elder, "x"));
		assertEquals(y + 30, get(elder, "y"));
		assertEquals("stands facing left, the last way he went", 3, get(elder, "action") & 7);
		// A second read half a second later catches a sprite that reached the target but kept
		// walking.
		Thread.sleep(500);
		assertEquals("and stays", x - 59, get(elder, "x"));
	}
}
