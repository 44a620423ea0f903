/*
 * Checks the smith's steal choice with GameState.skillUnlocked first false and then true, on one
 * session started from a new game. The unlocked test sets the flag and nothing clears it, so name
 * order must keep the locked case first. Each test compares crystal counts from the party bag
 * before and after, and returns to free walking through TradeTest.backToMap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 11: the smith's 偷窃 choice asks GameMap.canStartGame (script register 26) whether 妙手空空 is unlocked. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StealTest {
	private static final int FIRE = GameRunner.FIRE, RIGHT_SOFT = GameRunner.RIGHT_SOFT;
	/**
	 * STEAL is the choice index given to talkAndChoose, and CRYSTAL is the item id counted with
	 * kind 1.
	 */
	private static final int STEAL = 3, CRYSTAL = 1;

	private static Object party;

	@BeforeClass
	public static void toMap() throws Exception {
		GameRunner.startToTitle(RIGHT_SOFT);
		GameRunner.newGameToMap();
		// Clears the opening dialogs so the first test starts from free walking.
		TradeTest.backToMap();
		party = GameRunner.get("GameState", "party");
	}

	private int crystals() throws Exception {
		return ((Number) GameRunner.call(party, null, "getCount", 1, CRYSTAL)).intValue();
	}

	private static boolean unlocked() throws Exception {
		return (Boolean) GameRunner.get("GameState", "skillUnlocked");
	}

	/** Locked: the steal asks the 妙手空空 purchase; the stand-in answers unpaid, "有些东西错过就不再", nothing stolen. */
	@Test
	public void a_lockedStealAsksPurchaseAndStaysLocked() throws Exception {
		int owned = crystals();
		// Talks at map position 64, 220 and picks choice 3, the steal.
		GameRunner.talkAndChoose(64, 220, STEAL);
		GameRunner.waitFor("the purchase prompt", () -> GameRunner.inside("CharacterPanel", "selectItem")
				&& GameRunner.inside("CharacterPanel", "showMessageDialog"), 30000);
		assertTrue(GameRunner.inside("GameMap", "canStartGame"));
		GameRunner.press(FIRE);
		GameRunner.waitFor("the refusal", () -> GameRunner.inside("GameMap", "canStartGame")
				&& !GameRunner.inside("CharacterPanel", "selectItem") && GameRunner.inside("CharacterPanel", "drawMessageBox"), 30000);
		TradeTest.backToMap();
		assertFalse(unlocked());
		// Bit 8 of paidFeatures must still be clear after the refusal.
		assertEquals(0, ((Number) GameRunner.get("GameState", "paidFeatures")).intValue() & 1 << 8);
		assertEquals(owned, crystals());
	}

	/** Unlocked: no prompt, the steal gives a 仙晶石. */
	@Test
	public void b_unlockedStealGivesItem() throws Exception {
		GameRunner.set("GameState", "skillUnlocked", true);
		int owned = crystals();
		GameRunner.talkAndChoose(64, 220, STEAL);
		// Success is seen only as the crystal count rising by one, within 30 seconds.
		GameRunner.waitFor("the stolen crystal", () -> crystals() == owned + 1, 30000);
		assertFalse(GameRunner.inside("CharacterPanel", "selectItem"));
		TradeTest.backToMap();
		assertEquals(owned + 1, crystals());
	}
}
