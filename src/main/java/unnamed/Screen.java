package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that Game.openScreen shows: loadGame runs on its own thread and raises progress to 100
 * before setting done; tick, paint and handleKey run once it is done.
 */
public abstract class Screen {
	/**
	 * 0..100; Game's loading bar divides it by 100.
	 */
	public int progress;
	/**
	 * Set on the loading thread and read on the tick and paint threads.
	 */
	public boolean done;
	public boolean active;
	public boolean suspended;
	public int state;
	public long elapsed;

	public abstract void loadGame();

	public abstract void resume();

	public abstract void release();

	public abstract void tick(long elapsed);

	public abstract void paint(Graphics g);

	public abstract void handleKey(int down, int key);

	public abstract void setState(int newState);
}
