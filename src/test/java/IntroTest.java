/*
 * Boots the game headless, waits three seconds into the intro, answers the sound question with the
 * left soft key, and expects music on, the title menu and the sound flag set.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroTest {
	@Test
	public void soundQuestionThenTitle() throws Exception {
		GameRunner.start();
		GameRunner.waitFor("the intro", () -> GameRunner.inside("IntroScreen", "runIntro"), 20000);
		Thread.sleep(3000);
		GameRunner.press(GameRunner.LEFT_SOFT);
		GameRunner.waitFor("sound on", () -> Boolean.TRUE.equals(GameRunner.get("TextUtil", "musicOn")), 5000);
		GameRunner.waitFor("the title menu", () -> GameRunner.inside("CharacterPanel", "runTitleLoop"), 60000);
		assertTrue((Boolean) GameRunner.get("IntroScreen", "soundOn"));
	}
}
