package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen changes inside a screen, and the frame-time debug display.
 */
public class Engine {
   /**
    * Off; nothing in the game turns it on.
    */
   public static boolean debugEnabled = false;
   private static final long SCREEN_DELAY = 200L;
   private static final long STEP = 20L;
   private static volatile boolean locked = false;
   private static long lastFrameMs;

   /**
    * Locks input, and once SCREEN_DELAY has passed calls onExit then onEnter on its own thread
    * and unlocks. The caller may still set what onExit reads right after this call.
    */
   public static void openScreen(final Lifecycle screen) {
      locked = true;
      new Thread() {
         public void run() {
            ElapsedTimer timer = new ElapsedTimer();
            timer.setTarget(SCREEN_DELAY);

            while(!timer.isExpired()) {
               BaseScreen.sleep(STEP);
               timer.addElapsed(STEP);
            }

            screen.onExit();
            screen.onEnter();
            locked = false;
         }
      }.start();
   }

   public static boolean isLocked() {
      return locked;
   }

   public static void refreshScreen(BaseScreen screen) {
      screen.repaint();
   }

   public static void updateDebug(long frameMs) {
      lastFrameMs = frameMs;
   }

   public static void drawDebug(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 80, 20);
   }

   public static void drawDebugOverlay(Graphics g) {
      g.setColor(16777215);
      g.drawString(new StringBuffer().append(lastFrameMs).append(" ms").toString(), 2, 2, 20);
   }
}
