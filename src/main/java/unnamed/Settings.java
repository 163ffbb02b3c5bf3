package unnamed;

/**
 * Sound and vibration, kept in the record store "settings" as one byte each.
 */
public final class Settings {
	private static final String STORE = "settings";
	public boolean soundEnabled = true;
	public boolean vibrationEnabled = true;
	// This game has no demo.
	public final boolean demoAvailable = false;

	public Settings() {
		byte[] data = Game.loadRecord(STORE);
		// Without a record both stay on.
		if (data != null) {
			soundEnabled = data[0] != 0;
			vibrationEnabled = data[1] != 0;
		}
	}

	public final void save() {
		// Two bytes, sound then vibration, as the constructor reads them.
		Game.storeRecord(STORE, new byte[] { (byte)(soundEnabled ? 1 : 0), (byte)(vibrationEnabled ? 1 : 0) });
	}
}
