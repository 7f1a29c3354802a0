package unnamed;

/**
 * Holder pairing a text with a count. It has no behaviour.
 */
public class TextCount {
   public String text;
   public int count;
}
