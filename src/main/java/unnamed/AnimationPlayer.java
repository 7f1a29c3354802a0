package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays an AnimationSet clip by clip, each for its own duration. After the last clip it stops on
 * that clip and tells its listener, which may start it again.
 */
public class AnimationPlayer {
   private LoadListener listener;
   private AnimationSet animation;
   private int clip;
   private long clipElapsed;
   private boolean playing;

   public AnimationPlayer(LoadListener listener) {
      this.listener = listener;
   }

   /**
    * Shows clip 0 without playing; setClip starts it.
    */
   public void setAnimation(AnimationSet animation) {
      this.animation = animation;
      this.clip = 0;
      this.clipElapsed = 0L;
      this.playing = false;
   }

   public AnimationSet getAnimation() {
      return this.animation;
   }

   public void setClip(int index) {
      this.clip = index;
      this.clipElapsed = 0L;
      this.playing = true;
   }

   /**
    * Steps to the next clip each time the current clip's duration has passed. For example, clips
    * of 100 and 200 ms end after 300 ms.
    */
   public void update(long ms) {
      if(!this.playing || this.animation == null) {
         return;
      }

      this.clipElapsed += ms;

      while(this.clipElapsed >= this.animation.getClip(this.clip).getDuration()) {
         this.clipElapsed -= this.animation.getClip(this.clip).getDuration();
         if(this.clip + 1 >= this.animation.getClipCount()) {
            this.playing = false;
            this.listener.onLoaded(this);
            return;
         }

         ++this.clip;
      }
   }

   public boolean isPlaying() {
      return this.playing;
   }

   public void stop() {
      this.playing = false;
   }

   public void paint(Graphics g) {
      if(this.animation != null) {
         this.animation.paintClip(g, this.clip);
      }
   }

   public void paint(Graphics g, int x, int y) {
      if(this.animation != null) {
         this.animation.paintClipAt(g, this.clip, x, y);
      }
   }

   public void dispose() {
      this.playing = false;
      this.animation = null;
      this.listener = null;
   }
}
