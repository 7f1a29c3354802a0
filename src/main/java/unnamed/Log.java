/*
 * Four of the log methods end in log, which prints one line per message, and two helpers build
 * strings for those messages, one from an int array and one from a width and a height.
 */
package unnamed;

/**
 * Console logging. Every level writes to System.out.
 */
public class Log {
   public static void log(String message) {
      System.out.println(message);
   }

   public static void print(String message) {
      log(message);
   }

   public static void debug(String message) {
      log(message);
   }

   public static void logEvent(String message) {
      log(message);
   }

   /**
    * For example {1, 2, 3} gives "[1,2,3]".
    */
   public static String arrayToString(int[] values) {
      StringBuffer buffer = new StringBuffer("[");
      for(int i = 0; i < values.length; ++i) {
         // No comma before the first value, so an empty array gives "[]".
         if(i > 0) {
            buffer.append(',');
         }
         buffer.append(values[i]);
      }
      return buffer.append(']').toString();
   }

   /**
    * For example 360 and 640 give "360x640".
    */
   public static String formatSize(int width, int height) {
      return new StringBuffer().append(width).append('x').append(height).toString();
   }
}
