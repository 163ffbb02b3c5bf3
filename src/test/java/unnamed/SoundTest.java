/*
 * Checks how SoundPlayer handles slots and threads. Tests plant a RecordingPlayer in its private
 * fields as a player that has already played, then call the public methods. await polls until the
 * sound threads finish, time out, or throw. Any uncaught exception on any thread is collected in
 * failures, and each test expects that list to stay empty.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The sound player's slot rules. A recording player stands for one that played before; sound 5
 * has no resource, so a player made for it has nothing to play and needs no audio device.
 */
public class SoundTest {
	/**
	 * Filled by the default uncaught-exception handler from any thread; a Vector is synchronized,
	 * so threads can add to it safely.
	 */
	private final Vector failures = new Vector();
	private SoundPlayer sound;

	/**
	 * Starts prefetched at media time 1234. It counts its starts, can be made to throw on start,
	 * and records when it is closed.
	 */
	static final class RecordingPlayer implements Player {
		int state = PREFETCHED;
		int starts;
		boolean closed;
		boolean failStart;
		long mediaTime = 1234;

		public void start() throws MediaException {
			if (failStart)
				throw new MediaException("busy");
			starts++;
			state = STARTED;
		}

		public void stop() {
			state = PREFETCHED;
		}

		public void close() {
			closed = true;
			state = CLOSED;
		}

		public long setMediaTime(long time) {
			return mediaTime = time;
		}

		public long getMediaTime() {
			return mediaTime;
		}

		public int getState() {
			return state;
		}

		public void realize() {
		}

		public void prefetch() {
		}

		public void deallocate() {
		}

		public long getDuration() {
			return TIME_UNKNOWN;
		}

		public String getContentType() {
			return "audio/x-wav";
		}

		public void setLoopCount(int count) {
		}

		public void addPlayerListener(PlayerListener listener) {
		}

		public void removePlayerListener(PlayerListener listener) {
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public Control getControl(String type) {
			return null;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Starts the emulator first, so SoundPlayer can be made; the handler is installed after
		// it.
		start(true);
		sound = new SoundPlayer();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable failure) {
				failures.addElement(failure);
			}
		});
	}

	@After
	public void tearDown() {
		// Removes the handler, so later test classes are not affected.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/**
	 * Writes the fields as they would stand after slot had played and stopped: the player stays
	 * loaded and is not marked playing.
	 */
	private RecordingPlayer played(int slot) throws Exception {
		RecordingPlayer player = new RecordingPlayer();
		set("player", player);
		set("loadedSlot", new Integer(slot));
		set("playingIndex", new Integer(slot));
		set("playing", Boolean.FALSE);
		return player;
	}

	private void set(String name, Object value) throws Exception {
		Field field = SoundPlayer.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(sound, value);
	}

	private boolean playing() throws Exception {
		return ((Boolean)field(sound, "playing")).booleanValue();
	}

	/**
	 * Waits for the sound threads until done or a failure.
	 */
	private void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 3000;
		while (failures.isEmpty() && !done.call().booleanValue() && System.currentTimeMillis() < end)
			Thread.sleep(5);
		Thread.sleep(50);
	}

	@Test
	public void pausedSoundResumesWhereItStopped() throws Exception {
		sound.load(5, null, 2, 0, 100);
		RecordingPlayer player = played(0);
		player.start();
		// The pause stops the player. The media time is then zeroed, so the resume must put back
		// 1234 before it starts the player again.
		sound.pauseAll();
		assertEquals(Player.PREFETCHED, player.state);
		player.mediaTime = 0;
		sound.resumeAll();
		assertEquals(Player.STARTED, player.state);
		assertEquals(1234, player.mediaTime);
		// An ended sound is not started again by a later pause and resume.
		player.stop();
		sound.pauseAll();
		sound.resumeAll();
		assertEquals(Player.PREFETCHED, player.state);
	}

	@Test
	public void aSoundAfterAFailedStartOrAClearGetsANewPlayer() throws Exception {
		sound.load(5, null, 2, 0, 100);
		RecordingPlayer failing = played(0);
		failing.failStart = true;
		sound.playSound(5);
		// The failed start closes the player, and the next request for the same sound must make a
		// new one and reach playing.
		await(() -> failing.closed);
		assertTrue(failing.closed);
		sound.playSound(5);
		await(this::playing);
		assertEquals(new Vector(), failures);

		sound.clearAll();
		sound.load(4, null, 2, 0, 100);
		RecordingPlayer old = played(0);
		// After a clear, sound 5 gets its own player; the one planted for slot 0 is closed and
		// never started.
		sound.clearAll();
		sound.load(5, null, 2, 0, 100);
		sound.playSound(5);
		await(this::playing);
		assertEquals(0, old.starts);
		assertTrue(old.closed);
	}

	@Test
	public void quickRequestsDoNotCrashTheSoundThread() throws Exception {
		sound.load(5, null, 2, 0, 100);
		// Two requests with nothing in between; sound 6 was never loaded, and the thread must
		// survive it.
		sound.playSound(5);
		sound.playSound(6);
		await(this::playing);
		assertEquals(new Vector(), failures);
		assertTrue(playing());

		sound = new SoundPlayer();
		sound.load(5, null, 2, 0, 100);
		sound.load(7, null, 2, 0, 100);
		sound.playSound(5);
		sound.playSound(7);
		await(this::playing);
		assertEquals(new Vector(), failures);
	}
}
