/*
 * Runs whole bouts through the key helpers and checks what the save records afterwards, and how
 * the training that follows spends its points. The fight helper walks from the career hub to the
 * bout and back. It leaves the game on the training step, which the tests then drive. The second
 * test opens that training step directly with a prepared save, to reach the stat cap and the
 * no-budget case.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.Test;

public class BoutTest {
	/**
	 * Picks the opponent that lies page steps right of the first offer and plays the bout, where
	 * result is the soft key that decides it. The asserts show that SOFT_LEFT gives a win and
	 * SOFT_RIGHT a loss. It then checks that the career screen is back in state 7, the training
	 * step, with a 10-point budget.
	 */
	private static void fight(Game game, int page, int result) throws Exception {
		press(game, FIRE, 1);
		settle(game);
		press(game, RIGHT, page);
		press(game, FIRE, 2);
		settle(game);
		assertTrue(game.screen instanceof BoutScreen);
		press(game, result);
		settle(game);
		assertEquals(7, game.screen.state);
		assertEquals(10, ((DraftScreen)game.screen).budget);
	}

	@Test
	public void boutsAreRecordedAndFollowedByTraining() throws Exception {
		Game game = startWithBoxer();
		fight(game, 1, SOFT_LEFT);
		SaveData save = game.saveData;
		assertEquals(1, save.games);
		assertEquals(1, save.winCount);
		assertEquals(1000, save.cash);
		// A win takes the beaten opponent's slot, so rank drops from the pulled-back 11 to 9, and
		// bit 8 marks that opponent as taken.
		assertEquals(9, save.rank);
		assertTrue(save.isTaken(8));
		assertTrue(save.hasBudget);
		// DOWN 3 reaches the fourth stat. Holding RIGHT spends all 10 points there, taking stat3
		// from 0 to 10, and FIRE confirms back to the hub (state 2).
		press(game, DOWN, 3);
		hold(game, key(game, RIGHT), 40);
		press(game, FIRE, 1);
		settle(game);
		assertEquals(2, game.screen.state);
		assertEquals(10, save.stat3);
		// The ended career step is stored: a restart offers a new opponent.
		game = start(false);
		save = game.saveData;
		assertFalse(save.inCareer || save.hasBudget);

		// A loss on the first offer changes only games and lossCount; rank and cash stay as the
		// first win left them.
		fight(game, 0, SOFT_RIGHT);
		assertEquals(2, save.games);
		assertEquals(1, save.lossCount);
		assertEquals(9, save.rank);
		assertEquals(1000, save.cash);
		game = start(false);
		assertEquals(2, game.saveData.games);
	}

	@Test
	public void trainingCapsStatsAtAHundredAndConfirmsOnlyWhenSpent() throws Exception {
		Game game = startWithBoxer();
		SaveData save = game.saveData;
		// stat0 at 95 can take only 5 of the 10 points, so 5 stay in the budget.
		save.stat0 = 95;
		save.hasBudget = true;
		game.openScreen(0, 7);
		waitLoaded(game);
		DraftScreen draft = (DraftScreen)game.screen;
		hold(game, key(game, RIGHT), 40);
		assertEquals(5, draft.budget);
		press(game, FIRE, 1);
		settle(game);
		// FIRE is refused while points remain, so the screen stays in state 7.
		assertEquals(7, draft.state);
		press(game, DOWN, 1);
		hold(game, key(game, RIGHT), 40);
		press(game, FIRE, 1);
		settle(game);
		assertEquals(2, draft.state);
		assertEquals(100, save.stat0);
		// The 5 points left go to stat1, taking it from 50 to 55.
		assertEquals(55, save.stat1);

		// With every stat full, points left over do not block the confirm.
		save.stat0 = save.stat1 = save.stat2 = save.stat3 = save.stat4 = 100;
		save.hasBudget = true;
		game.openScreen(0, 7);
		waitLoaded(game);
		press(game, FIRE, 1);
		settle(game);
		assertEquals(2, game.screen.state);

		// Without a budget there is nothing to train: the career step ends.
		save.inCareer = true;
		game.openScreen(0, 7);
		waitLoaded(game);
		assertEquals(2, game.screen.state);
		assertFalse(save.inCareer);
	}
}
