package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Keeps up to 16 sounds in parallel slot arrays, all indexed by slot; a slot is free while its
 * slotIds entry is -1. Only one Player exists at a time.
 */
public final class SoundPlayer implements PlayerListener, Runnable {
	private Player player;
	private int[] slotIds = new int[16];
	private int playingIndex = -1, pendingSlot;
	private long[] mediaTimes = new long[16];
	private int loadedSlot;
	private boolean playing;
	private int[] resourceIds = new int[16];
	private String[] mimeTypes = new String[16];
	private int[] volumes = new int[16];
	private boolean enabled = true;
	private boolean paused = false;
	
	public SoundPlayer() {
		for(int i = 0; i < 16; i++) {
			slotIds[i] = -1;
			mediaTimes[i] = -1;
			volumes[i] = -1;
		}
		
		pendingSlot = -1;
		loadedSlot = -1;
		playing = false;
	}
	
	/**
	 * Returns true only when the id is already loaded; a fresh load and a full table both return
	 * false. Unknown encoding types leave the mime type null.
	 */
	public final boolean load(int soundId, SoundEntry entry, int encodingType, int reserved, int volume) {
		if (containsSound(soundId))
			return true;
		
		int slot;
		if ((slot = findFreeSlot()) < 0)
			return false;
		
		String mimeType = null;
		switch (encodingType) {
			case 1:
				mimeType = "audio/amr";
				break;
			case 2:
				mimeType = "audio/x-wav";
				break;
			case 3:
				mimeType = "audio/mpeg";
				break;
		}
		
		try {
			resourceIds[slot] = soundId;
			mimeTypes[slot] = mimeType;
			slotIds[slot] = soundId;
			mediaTimes[slot] = -1;
			volumes[slot] = volume;
		} catch (final Exception e) {
			resourceIds[slot] = -1;
			mimeTypes[slot] = null;
			slotIds[slot] = -1;
		}
		
		return false;
	}
	
	public final void playSound(int index) {
		if (!enabled || paused)
			return;
		
		int slot;
		if ((slot = findSlot(index)) < 0)
			return;
		
		int playingVolume;
		if (player == null) {
			playingVolume = Integer.MIN_VALUE;
		} else if (playingIndex < 0 || player.getState() != Player.STARTED) {
			playingVolume = Integer.MIN_VALUE;
		} else {
			playingVolume = volumes[playingIndex];
		}
		
		// A new sound starts only if its volume is above the one now playing; a player that is not
		// STARTED counts as lowest (Integer.MIN_VALUE). Otherwise the sound is dropped rather than
		// queued, and a request still pending keeps its slot.
		if (playingVolume < volumes[slot]) {
			pendingSlot = slot;
			new Thread(this).start();
		}
	}
	
	/**
	 * Runs on its own thread per request; pendingSlot is read and cleared at once so a later
	 * playSound can set it again. When two requests came before either thread ran, the first
	 * thread plays the later one and the second finds no slot.
	 */
	public final void run() {
		final int slot = pendingSlot;
		pendingSlot = -1;
		if (slot < 0)
			return;
		
		// Reuses the player when the same slot replays; any other slot tears the old player down
		// first.
		if (player != null && loadedSlot != slot) {
			try {
				player.stop();
				playing = false;
				player.deallocate();
				player.close();
				player = null;
			} catch (final Exception e) {
			}
		}
		
		try {
			Thread.sleep(5L);
		} catch (final InterruptedException ex) { }
		
		try {
			// If a sound is still playing, the request does nothing; playing is cleared by
			// playerUpdate on stop or end of media.
			if (!playing) {
				if (loadedSlot != slot) {
					final InputStream resource = Game.resources.getResource(resourceIds[slot]);
					try {
						Thread.sleep(5L);
					} catch (final InterruptedException ex2) { }
					
					player = Manager.createPlayer(resource, mimeTypes[slot]);
					
					try {
						Thread.sleep(5L);
					} catch (final InterruptedException ex3) { }
					
					player.realize();
					
					try {
						Thread.sleep(5L);
					} catch (final InterruptedException ex4) { }
					
					player.addPlayerListener(this);
					
					final VolumeControl volumeControl;
					if ((volumeControl = (VolumeControl)player.getControl("VolumeControl")) != null)
						volumeControl.setLevel(50);
					
					// Set last, so a failed create or realize does not mark the slot as loaded.
					loadedSlot = slot;
				}
				
				player.start();
				playingIndex = slot;
				playing = true;
			}
		} catch (final OutOfMemoryError outOfMemoryError) {
		} catch (final MediaException ex) {
			if (player != null)
				player.close();
			player = null;
			loadedSlot = -1;
			playingIndex = -1;
		} catch (final IOException ex5) {
			if (player != null)
				player.close();
			player = null;
			loadedSlot = -1;
			playingIndex = -1;
		}
	}
	
	public final void resumeSound(int index) {
		int slot;
		if ((slot = findSlot(index)) != playingIndex)
			return;
		
		try {
			// Restarts only a player that is not already started and has a positive saved media
			// time; the saved time is cleared either way, so it is used once.
			if (player != null && player.getState() != Player.STARTED && mediaTimes[slot] > 0L) {
				player.setMediaTime(mediaTimes[slot]);
				player.start();
			}
			mediaTimes[slot] = -1;
		} catch (final MediaException e) {
			mediaTimes[slot] = -1;
		}
	}
	
	public final void stopSound(int index) {
		int slot;
		if ((slot = findSlot(index)) < 0)
			return;
		
		if (player != null && player.getState() == Player.STARTED) {
			try {
				// A pause keeps the playing slot and saves where it stopped, so resumeSound can
				// start it there again.
				if (paused)
					mediaTimes[playingIndex] = player.getMediaTime();
				player.stop();
				if (!paused)
					playingIndex = -1;
			} catch (final MediaException e) {
			}
		}
	}
	
	/**
	 * Sets paused first so playSound ignores new requests while sounds are stopped.
	 */
	public final void pauseAll() {
		paused = true;
		for(int i = 0; i < 16; i++)
			if (slotIds[i] != -1)
				stopSound(slotIds[i]);
	}
	
	public final void resumeAll() {
		paused = false;
		for (int i = 0; i < 16; i++)
			if (slotIds[i] != -1)
				resumeSound(slotIds[i]);
	}
	
	public final void stopPlayback() {
		if(player != null && player.getState() == Player.STARTED) {
			try {
				player.stop();
			} catch(MediaException ex) { }
		}
		playingIndex = -1;
	}
	
	public final void clearAll() {
		for(int i = 0; i < 16; i++) {
			resourceIds[i] = -1;
			mimeTypes[i] = null;
			mediaTimes[i] = -1;
			slotIds[i] = -1;
		}
		// The player is not reused for whatever is loaded into the freed slots.
		loadedSlot = -1;
	}
	
	public final void setEnabled(boolean flag) {
		if (!flag)
			stopPlayback();

		enabled = flag;
	}
	
	private boolean containsSound(int index) {
		for(int i = 0; i < slotIds.length; i++)
			if(slotIds[i] == index)
				return true;
		return false;
	}

	private int findFreeSlot() {
		for(int i = 0; i < slotIds.length; i++)
			if(slotIds[i] == -1)
				return i;
		return -1;
	}

	private int findSlot(int index) {
		for(int i = 0; i < slotIds.length; i++)
			if(slotIds[i] == index)
				return i;
		return -1;
	}

	/**
	 * Clears playing on END_OF_MEDIA or STOPPED so run can start the next sound.
	 */
	public final void playerUpdate(final Player player, final String s, final Object o) {
		if(s.equals(CLOSED))
			return;
		if(s.equals(END_OF_MEDIA) || s.equals(STOPPED)) {
			playing = false;
			return;
		}
	}
}
