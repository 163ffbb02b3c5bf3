/*
 * Brings up the emulator once per JVM, so every test class shares its static state. The record
 * stores, app properties, requested link and destroyed flag all stay from one test to the next.
 * Play.start(true) clears the stores, and each test resets the other fields it relies on.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Sets up the MicroEmulator device as its Headless start does, so the MIDlet runs in the test,
 * with a host that keeps record stores in memory (they outlive a restart of the MIDlet) and
 * notes what the MIDlet asks of it.
 */
final class Emulator {
	/**
	 * Set only at the end of start, so a setup that throws leaves it false and the next call tries
	 * again.
	 */
	private static boolean ready;
	/**
	 * Read back by getAppProperty. Tests add keys such as Game-Link here before the MIDlet asks
	 * for them.
	 */
	static final Hashtable properties = new Hashtable();
	/**
	 * Kept across MIDlet restarts; this is what lets a second Play.start read what the first one
	 * saved.
	 */
	static final RecordStoreManager stores = new MemoryRecordStoreManager();
	/**
	 * The last link the MIDlet passed to platformRequest.
	 */
	static String requestedUrl;
	/**
	 * Set by notifyDestroyed. The quit test clears it first, because the flag outlives earlier
	 * tests.
	 */
	static boolean destroyed;

	static synchronized void start() throws Exception {
		if (ready)
			return;
		// The NoUi display component lets the device run without a window.
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				return Emulator.class.getResourceAsStream(name);
			}

			// This request is neither recorded nor served; only the bridge's platformRequest below
			// records its link.
			public boolean platformRequest(String url) {
				return false;
			}
		};
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() {
				return stores;
			}

			public Launcher getLauncher() {
				return null;
			}

			public String getAppProperty(String key) {
				return (String)properties.get(key);
			}

			public InputStream getResourceAsStream(String name) {
				return Emulator.class.getResourceAsStream(name);
			}

			public void notifyDestroyed(MIDletContext context) {
				destroyed = true;
			}

			public void destroyMIDletContext(MIDletContext context) {
			}

			// 1 is MIDP's allowed value, so every permission check passes.
			public int checkPermission(String permission) {
				return 1;
			}

			public boolean platformRequest(String url) {
				requestedUrl = url;
				return false;
			}
		});
		// Some app property lookups need a version, so one is set before the device is made.
		properties.put("MIDlet-Version", "1.0.0");
		// Builds the J2SE device from its default location, with the test class loader, so its
		// resources come from the test classpath.
		DeviceFactory.setDevice(DeviceImpl.create(context, Emulator.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		ready = true;
	}
}
