package unnamed;

/**
 * Receives touch press, hold and release events at screen coordinates.
 */
public interface TouchTarget {
	/**
	 * Each returns true when the touch was handled by this target.
	 */
	boolean handlePress(int x, int y);

	boolean handleHold(int x, int y);

	boolean handleRelease(int x, int y);
}
