/*
 * Drives the career hub and name entry through the key helpers, as a user would. Each test checks
 * the state codes the screen reaches and, where a save is written, reads it back after a restart.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.Test;

public class CareerTest {
	@Test
	public void firstStartMakesABoxerThatTheSaveKeeps() throws Exception {
		Game game = start(true);
		DraftScreen draft = (DraftScreen)game.screen;
		// Name entry: Clear empties the default name, and an empty name offers no OK.
		press(game, DOWN, 3);
		press(game, FIRE, 1);
		assertEquals(-1, game.leftSoftKey);
		press(game, UP, 1);
		press(game, FIRE, 1);
		press(game, SOFT_LEFT);
		assertEquals(0, draft.state);
		// Looks: the gloves row takes the next look.
		press(game, UP, 1);
		press(game, RIGHT, 1);
		press(game, SOFT_LEFT);
		assertEquals(1, draft.state);
		// Points: holding right steps up to 50 a stat; the budget runs out after three.
		for (int stat = 0; stat < 4; stat++) {
			hold(game, key(game, RIGHT), 40);
			press(game, DOWN, 1);
		}
		assertEquals(0, draft.budget);
		press(game, SOFT_LEFT);
		assertEquals(13, draft.state);
		press(game, SOFT_LEFT);
		settle(game);
		assertEquals(2, draft.state);

		SaveData save = start(false).saveData;
		assertEquals("S", new String(save.nameChars, 0, save.nameLength));
		assertEquals(50, save.stat0);
		assertEquals(50, save.stat2);
		assertEquals(0, save.stat3);
		assertEquals(1, save.savedIndex3);
		// A new boxer gets rank 999, which lies past the ladder.
		assertEquals(999, save.rank);
		assertEquals(2, Game.instance().screen.state);
	}

	@Test
	public void choosingAnOpponentSetsTheCareerAndContinueOpensTheBout() throws Exception {
		Game game = startWithBoxer();
		// FIRE opens the opponent list (state 23), and RIGHT moves to the second offer, index 8.
		// FIRE picks it and returns to the hub in career mode, and the next FIRE opens the bout.
		press(game, FIRE, 1);
		settle(game);
		assertEquals(23, game.screen.state);
		press(game, RIGHT, 1);
		press(game, FIRE, 1);
		assertEquals(2, game.screen.state);
		assertTrue(game.saveData.inCareer);
		assertEquals(8, game.saveData.selectedIndex);
		assertEquals("Cole", game.currentEntry.record.name());
		press(game, FIRE, 1);
		settle(game);
		assertTrue(game.screen instanceof BoutScreen);
	}

	@Test
	public void recordsAndRankingOpenAndGoBack() throws Exception {
		Game game = startWithBoxer();
		// DOWN 1 reaches records (state 4), and after going back, DOWN 2 more reaches ranking
		// (state 14). screenPixels paints each screen, so a paint that throws fails the test.
		press(game, DOWN, 1);
		press(game, FIRE, 1);
		settle(game);
		assertEquals(4, game.screen.state);
		screenPixels(game);
		press(game, SOFT_LEFT);
		settle(game);
		assertEquals(2, game.screen.state);
		press(game, DOWN, 2);
		press(game, FIRE, 1);
		settle(game);
		assertEquals(14, game.screen.state);
		screenPixels(game);
		press(game, SOFT_LEFT);
		settle(game);
		assertEquals(2, game.screen.state);
	}

	@Test
	public void newCareerAsksThenReturnsToNameEntry() throws Exception {
		Game game = startWithBoxer();
		// UP from the first row reaches new career, which asks first (state 27). SOFT_RIGHT
		// declines back to the hub, while SOFT_LEFT accepts and opens name entry (state 15).
		press(game, UP, 1);
		press(game, FIRE, 1);
		assertEquals(27, game.screen.state);
		press(game, SOFT_RIGHT);
		assertEquals(2, game.screen.state);
		press(game, UP, 1);
		press(game, FIRE, 1);
		press(game, SOFT_LEFT);
		assertEquals(15, game.screen.state);
	}
}
