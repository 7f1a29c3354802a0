/*
 * A full-screen canvas that paints the current BaseScreen and forwards key, pointer, visibility
 * and size events to BaseScreen.current. Painting first fills the screen with the current screen's
 * background colour unless it is -1. It then draws the overlay chain, deepest first, and the
 * current screen last, so the current screen ends on top. Key events also OR bits indexed by game
 * action into pressedKeys and releasedKeys; nothing in this class clears them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameView extends GameCanvas {
   public static String lastMessage = "";
   public static String lastDetail = "";
   public int pressedKeys;
   public int releasedKeys;

   public void paint(Graphics g) {
      try {
         if(BaseScreen.current.bgColor != -1) {
            // The clip and the fill extend two pixels past every edge of the display.
            g.setClip(-2, -2, BaseScreen.display.getWidth() + 4, BaseScreen.display.getHeight() + 4);
            g.setColor(BaseScreen.current.bgColor);
            g.fillRect(-2, -2, BaseScreen.display.getWidth() + 4, BaseScreen.display.getHeight() + 4);
         }

         g.setFont(BaseScreen.font);
         if(BaseScreen.current.overlay != null) {
            this.drawCurrent(g, BaseScreen.current.overlay);
         }

         BaseScreen.current.paint(g);
      } catch (Exception e) {
         ;
      }
   }

   // paints nested overlays first, then the screen itself
   private void drawCurrent(Graphics g, BaseScreen cur) {
      if(cur.overlay != null) {
         this.drawCurrent(g, cur.overlay);
      }

      cur.paint(g);
   }

   public void keyPressed(int key) {
      int action = 0;

      try {
         action = this.getGameAction(key);
      } catch (Exception e) {
         ;
      }

      // If getGameAction throws, action stays 0 and bit 0 is set; for Canvas.FIRE (8) the bit is
      // 1<<8 = 256.
      this.pressedKeys |= 1 << action;
      BaseScreen.current.onKeyPressed(key, action);
   }

   public void keyReleased(int key) {
      int action = 0;

      try {
         action = this.getGameAction(key);
      } catch (Exception e) {
         ;
      }

      this.releasedKeys |= 1 << action;
      BaseScreen.current.onKeyReleased(key, action);
   }

   public void pointerDragged(int x, int y) {
      BaseScreen.current.onDragged(x, y);
      // Each pointer event calls both overloads, the plain one first, then the one that takes a
      // Coordinate built from the same x and y.
      BaseScreen.current.onDragged(x, y, new Coordinate(x, y));
   }

   public void pointerPressed(int x, int y) {
      BaseScreen.current.onPressed(x, y);
      BaseScreen.current.onPressed(x, y, new Coordinate(x, y));
   }

   public void pointerReleased(int x, int y) {
      BaseScreen.current.onReleased(x, y);
      BaseScreen.current.onReleased(x, y, new Coordinate(x, y));
   }

   public void hideNotify() {
      // Sets state 2, the value Joymaster.pauseApp uses, and only when this canvas belongs to the
      // current screen.
      if(BaseScreen.current.getCanvas() == this) {
         BaseScreen.setState(2);
      }

   }

   public void showNotify() {
      BaseScreen.setState(1);
   }

   public void sizeChanged(int w, int h) {
      BaseScreen.current.onSizeChanged(w, h);
   }

   public GameView() {
      // Passing false keeps key events flowing to keyPressed and keyReleased.
      super(false);
      this.setFullScreenMode(true);
   }
}
