/*
 * MIDlet entry point: the constructor registers itself with BaseScreen, and startApp shows a
 * MainScene only while the state is 0. The lifecycle callbacks set the state to 1 (started), 2
 * (paused) or 0 (destroyed).
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class Joymaster extends MIDlet {
   public void startApp() {
      if(BaseScreen.getState() == 0) {
         try {
            BaseScreen.setScreen(new MainScene());
         } catch (Exception e) {
            ;
         }
      }

      BaseScreen.setState(1);
   }

   public void pauseApp() {
      BaseScreen.setState(2);
   }

   public void destroyApp(boolean unconditional) {
      BaseScreen.setState(0);
   }

   public Joymaster() {
      BaseScreen.setMidlet(this);
   }
}
