package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void midletCreatesGameAndCareerScreenLoads() throws Exception {
		Emulator.start();
		GameMidlet midlet = new GameMidlet();
		midlet.startApp();
		Game game = Game.instance();
		assertSame(game, midlet.game);
		long end = System.currentTimeMillis() + 5000;
		while (!game.screen.done && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue(game.screen instanceof DraftScreen);
		assertTrue(game.screen.done);
		assertEquals(100, game.screen.progress);
	}
}
