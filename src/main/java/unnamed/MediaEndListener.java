package unnamed;

/**
 * Told by a MidiPlayer when its sound has played to the end.
 */
public interface MediaEndListener {
   void onMediaEnd(String locator);
}
