package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Receives a ProgressBar's start, stop and ticks, and paints the loading screen for it.
 */
public interface ProgressListener {
   void load();

   void unload();

   void tick();

   void paint(Graphics g, int total, int complete);
}
