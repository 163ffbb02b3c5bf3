package unnamed;

import java.io.InputStream;

/**
 * Every resource is a file /res/id in the jar: images, sounds, the roster and the strings.
 */
public final class Resources {
	public final InputStream getResource(int id) {
		// Id 1000 reads "/res/1000"; a missing file gives null.
		return getClass().getResourceAsStream("/res/" + id);
	}
}
