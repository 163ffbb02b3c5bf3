package unnamed;

import java.util.TimerTask;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * One timer tick: shuts the app down once the game stops running, skips updates while paused or
 * over, else updates with elapsed ms and repaints.
 */
public final class GameTimerTask extends TimerTask {
	private final Game game;
	public long lastTime;

	public GameTimerTask(final Game game) {
		this.game = game;
		lastTime = System.currentTimeMillis();
	}

	@Override
	public final void run() {
		if (!Game.isRunning(game)) {
			try {
				Game.getMidlet(game).destroyApp(true);
			} catch (final MIDletStateChangeException ex) { }
			
			return;
		}
		
		if (Game.isPaused(game) || Game.isGameOver(game)) {
			lastTime = System.currentTimeMillis();
			return;
		}
		
		Game.setRepaintQueued(game, true);
		
		final long now = System.currentTimeMillis();
		game.update(now - lastTime);
		// lastTime also follows the clock while paused, so the paused span is never passed as delta.
		lastTime = now;
		game.repaint();
	}
}
