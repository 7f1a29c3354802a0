/*
 * Language-selection screen with three buttons. runLoop loads images and an animation behind a
 * SubScreen loading display, then polls every 50 ms until a pointer release over a button sets
 * running. finishFrame then stores the chosen language through ScoreManager and sets finished,
 * which frees the assets and ends the loop. Field state goes from 1 to 4 on the first update;
 * painting buttons, hit testing and applying a choice act only in state 4, and unloadAssets sets
 * it to 6. reloadLanguage is a separate static helper that reloads MainMenu's images.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LanguageMenu extends BaseScreen {
   /**
    * -1 means no button; otherwise it holds the kind of the hit region under the pointer.
    */
   private int selected = -1;
   private byte state = 0;
   private ProgressBar loader;
   /**
    * Set by onReleased on the input thread and polled by runLoop.
    */
   private boolean running = false;
   public boolean finished = false;
   private Image bgCommon;
   public Image bgTop;
   public Image bgBottom;
   /**
    * Indexed [button][0 normal, 1 highlighted], as paint uses them.
    */
   private Image[][] buttonImages;
   private String[][] labelKeys;
   private AnimationSet anim;
   private String animFile;

   public static void reloadLanguage(ProgressBar progress) {
      Log.log("LGLanguage.reloadLanGUI");
      // MainMenu's images are dropped and the image cache emptied before the reload, which reports
      // to the given progress bar.
      MainMenu.instance.unloadImages();
      ImageManager.instance.clearCache();
      MainMenu.instance.loadImages(progress);
   }

   /**
    * During loading, paint delegates to the SubScreen. Clearing loader afterwards switches paint to
    * the menu itself.
    */
   public BaseScreen runLoop() throws Exception {
      this.state = 1;
      this.loader = new SubScreen(this, 3, new LoadingScreen());
      this.loader.loadSheet("Game.Logo", "Game.Text");
      this.loader.start();
      this.loadAssets(this.loader);
      this.onEnter(this.loader);
      this.loader.stop();
      this.loader = null;

      while(true) {
         this.running = false;

         while(!this.running) {
            this.updateState();
            sleep(50L);
         }

         // A region kind outside 0 to 2 leaves finished false, so the selection is cleared and
         // polling restarts.
         this.finishFrame();
         if(this.finished) {
            this.unloadAssets();
            return null;
         }

         this.clearSelection();
      }
   }

   private void finishFrame() {
      switch(this.state) {
      // Case 4 falls through, so a repaint follows the applied choice in every state.
      case 4:
         this.applyChoice();
      default:
         this.repaint();
      }
   }

   /**
    * Progress is advanced through this.loader, not the parameter. labelKeys and animFile must be
    * set first, which the constructor does.
    */
   public void loadAssets(ProgressBar progress) {
      this.loader.onTick(null);
      this.bgCommon = ImageManager.getImage("bg_common");
      this.bgTop = ImageManager.getImage("background1_ding");
      this.bgBottom = ImageManager.getImage("background_di1");
      this.loader.onTick(null);
      this.buttonImages = GameUtil.loadImageGrid(this.labelKeys);
      this.loader.onTick(null);
      this.anim = GameUtil.loadAnim(this.animFile);
   }

   public void onEnter(ProgressBar progress) {
      this.selected = -1;
   }

   private void clearSelection() {
      this.selected = -1;
   }

   public void unloadAssets() {
      this.state = 6;
      this.loader = null;
      this.bgCommon = null;
      this.bgTop = null;
      this.bgBottom = null;

      int i;
      int j;
      for(i = 0; i < this.buttonImages.length; ++i) {
         for(j = 0; j < this.buttonImages[i].length; ++j) {
            this.buttonImages[i][j] = null;
         }

         this.buttonImages[i] = null;
      }

      this.buttonImages = null;

      for(i = 0; i < this.labelKeys.length; ++i) {
         for(j = 0; j < this.labelKeys[i].length; ++j) {
            this.labelKeys[i][j] = null;
         }

         this.labelKeys[i] = null;
      }

      this.labelKeys = null;
      this.anim.clear();
      this.anim = null;
      this.animFile = null;
   }

   private void applyChoice() {
      if(this.selected != -1) {
         ;
      }

      // Each of kinds 0, 1 and 2 stores the same number as the language byte; for example, a
      // region of kind 1 saves language 1 and then persists it.
      switch(this.selected) {
      case 0:
         ScoreManager.instance.setLanguage((byte)0);
         this.finished = true;
         ScoreManager.instance.saveData();
         return;
      case 1:
         ScoreManager.instance.setLanguage((byte)1);
         this.finished = true;
         ScoreManager.instance.saveData();
         return;
      case 2:
         ScoreManager.instance.setLanguage((byte)2);
         this.finished = true;
         ScoreManager.instance.saveData();
      default:
      }
   }

   public void paint(Graphics g) {
      if(this.loader != null) {
         this.loader.paint(g);
      } else {
         g.drawImage(this.bgTop, 0, 0, Graphics.LEFT | Graphics.TOP);
         // Both backgrounds are drawn before the 50-pixel downward shift, which applies only to
         // the button layer.
         g.drawImage(this.bgBottom, 0, 590, Graphics.LEFT | Graphics.TOP);
         g.translate(0, 50);
         switch(this.state) {
         case 4:
            g.drawImage(this.bgCommon, 0, 0, 20);
            // Button i pairs with region i of clip 0, and it is highlighted when that region's
            // kind equals selected.
            Vector zones = this.anim.getClip(0).getRegions();

            // the hovered button uses its highlighted image
            for(int i = 0; i < zones.size(); ++i) {
               HitRegion zone = (HitRegion)zones.elementAt(i);
               if(zone.getKind() == this.selected) {
                  // Anchor 3 is HCENTER|VCENTER, so each image is centred on its region.
                  g.drawImage(this.buttonImages[i][1], zone.centerX(), zone.centerY(), 3);
               } else {
                  g.drawImage(this.buttonImages[i][0], zone.centerX(), zone.centerY(), 3);
               }
            }
         }

         g.translate(0, -50);
      }
   }

   public void onPressed(int x, int y) {
      this.selected = this.hitTest(x, y);
   }

   public void onDragged(int x, int y) {
      this.selected = this.hitTest(x, y);

      try {
         // Each drag event sleeps 80 ms on the calling thread, which limits how often hit tests
         // run.
         Thread.sleep(80L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

   }

   public void onReleased(int x, int y) {
      this.selected = this.hitTest(x, y);
      // Releasing away from every button leaves running false, so runLoop keeps polling.
      if(this.selected >= 0) {
         this.running = true;
      }
   }

   public void updateState() {
      switch(this.state) {
      case 1:
         this.state = 4;
         return;
      case 2:
      case 3:
      default:
      case 4:
      }
   }

   public int hitTest(int x, int y) {
      switch(this.state) {
      case 4:
         // hitTest stores the result in selected itself; outside state 4 it returns the previous
         // selection unchanged.
         this.selected = GameUtil.findZoneIndex(this.anim.getClip(0), x, y);
      default:
         return this.selected;
      }
   }

   public LanguageMenu() {
      // One row per language, in the same order as the language bytes that applyChoice stores.
      this.labelKeys = new String[][]{{"englishWord0", "englishWord1"}, {"simpleChinese0", "simpleChinese1"}, {"traditionalChinese0", "traditionalChinese1"}};
      this.animFile = "language_j2me.anim";
   }
}
