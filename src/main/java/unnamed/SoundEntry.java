package unnamed;

/**
 * The type of SoundPlayer.load's second parameter, which load does not read.
 */
public final class SoundEntry {
}
