package unnamed;

/**
 * Character sets of the bitmap fonts.
 */
public class Palette {
   /**
    * The characters of the loadingNum font, one cell each in this order.
    */
   public static String defaultPalette = "0123456789";
}
