package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void midletCreatesGameAndCareerScreenLoads() throws Exception {
		Game game = Play.start(true);
		assertSame(game, Play.midlet.game);
		assertTrue(game.screen instanceof DraftScreen);
		assertTrue(game.screen.done);
		assertEquals(100, game.screen.progress);
		// A first start opens name entry, with the Menu soft key.
		assertEquals(15, game.screen.state);
		assertEquals(Game.ACTION_MENU, game.rightSoftKey);
	}

	@Test
	public void pauseDoesNotPassThePausedSpanAsDelta() throws Exception {
		Game game = Play.start(true);
		GameTimerTask task = new GameTimerTask(game);
		game.beginTransition(0, 8, 66);
		Play.midlet.pauseApp();
		// The timer goes on firing while the game is paused.
		for (int i = 0; i < 20; i++) {
			// 20 × 35 ms = 700 ms passes, more than the 528 ms fade.
			task.run();
			Thread.sleep(35);
		}
		Play.midlet.startApp();
		task.run();
		// The fade takes 8 * 66 ms; only a delta holding the pause would end it.
		assertFalse(game.hasPendingAction());
	}
}
