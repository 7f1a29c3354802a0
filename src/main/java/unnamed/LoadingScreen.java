/*
 * Loading display. load lazily creates the animation, player, timer, background images and digit
 * font, skipping any that already exist. tick advances the player by the timer's elapsed time, and
 * paint draws the backgrounds, the animation and a percentage. Until every resource exists, paint
 * draws only the plain background, so it can run before load or after unload. unload releases
 * everything and requests garbage collection, so load must run again before reuse; onLoaded sets
 * the player back to clip 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen implements ProgressListener, LoadListener {
   private AnimationPlayer animPlayer;
   private AnimationSet animation;
   public String animFile = "loading_j2me.anim";
   public FrameTimer timer;
   private Image bgTop;
   private Image bgBottom;
   private BitmapFont progressLabel;
   /**
    * The x, y, width and height of region 0 in clip 0, used to centre the percentage.
    */
   private int[] bounds = new int[4];

   public void load() {
      try {
         if(this.animation == null) {
            this.animation = GameUtil.loadAnim(this.animFile);
            Bounds frameBounds = this.animation.getClip(0).findRegionById(0);
            this.bounds[0] = frameBounds.getX();
            this.bounds[1] = frameBounds.getY();
            this.bounds[2] = frameBounds.getWidth();
            this.bounds[3] = frameBounds.getHeight();
         }

         if(this.animPlayer == null) {
            // The player receives this screen, which implements LoadListener.
            this.animPlayer = new AnimationPlayer(this);
         }

         if(this.timer == null) {
            this.timer = new FrameTimer();
         }

         if(this.bgTop == null) {
            this.bgTop = ImageManager.getImage("bg_common");
         }

         if(this.bgBottom == null) {
            this.bgBottom = ImageManager.getImage("background_di1");
         }

         if(this.progressLabel == null) {
            this.progressLabel = new BitmapFont("loadingNum", Palette.defaultPalette, 12, 15);
         }

         this.timer.mark();
         this.animPlayer.setAnimation(this.animation);
         this.animPlayer.setClip(0);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void unload() {
      // Requires an earlier successful load, since every field is dereferenced without a null
      // check.
      this.animPlayer.dispose();
      this.animPlayer = null;
      this.animation.clear();
      this.animation = null;
      this.timer.reset();
      this.timer = null;
      this.bgTop = null;
      this.bgBottom = null;
      this.progressLabel.dispose();
      this.progressLabel = null;
      System.gc();
   }

   public void tick() {
      if(this.animPlayer != null) {
         this.animPlayer.update(this.timer.elapsed());
      }

   }

   public void paint(Graphics g, int total, int complete) {
      // The clip is fixed at 360x640 whatever the display size.
      g.setClip(0, 0, 360, 640);
      GameUtil.drawBackground(g, 0, 0, 0);

      try {
         if(this.animPlayer == null) {
            return;
         }

         if(this.animation == null) {
            return;
         }

         if(this.timer == null) {
            return;
         }

         if(this.bgTop == null) {
            return;
         }

         if(this.bgBottom == null) {
            return;
         }

         if(this.progressLabel == null) {
            return;
         }

         g.drawImage(this.bgBottom, 0, 0, Graphics.LEFT | Graphics.TOP);
         g.drawImage(this.bgBottom, 0, 590, Graphics.LEFT | Graphics.TOP);
         g.translate(0, 50);
         g.drawImage(this.bgTop, 0, 0, 20);
         GameUtil.fillScreen(g, 0, 100);
         this.animPlayer.paint(g);
         // A zero total logs an error and skips the number, avoiding a division by zero.
         if(total == 0) {
            Log.log("Error.LGProgress.total = 0");
         } else {
            // percentage is capped at 100 and drawn centred in the first frame's bounds; a total
            // over 40 reaches 100 forty steps early, a smaller one at its last step
            int percent = complete * 100 / (total > 40 ? total - 40 : total);
            // For total 100 and complete 30 the divisor is 60, giving 50; complete 60 already
            // gives 100. Total 40 is not over 40, so it divides by 40.
            if(percent > 100) {
               percent = 100;
            }

            // Anchor 3 centres the digits on the centre of the bounds.
            this.progressLabel.drawString(g, new StringBuffer().append("").append(percent).toString(), this.bounds[0] + this.bounds[2] / 2, this.bounds[1] + this.bounds[3] / 2, 3);
         }

         g.translate(0, -50);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void onLoaded(AnimationPlayer sender) {
      this.animPlayer.setClip(0);
   }
}
