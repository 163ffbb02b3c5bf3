package unnamed;

/**
 * While locked, the career screen's sliders stand still.
 */
public final class LockState {
	/**
	 * Starts false, so sliders move until something locks them.
	 */
	public boolean locked;
}
