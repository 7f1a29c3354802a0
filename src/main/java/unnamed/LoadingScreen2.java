/*
 * Shows a static message in black, centred at 180, 320. runLoop makes twenty sleep(100) calls,
 * then clears the text and returns null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LoadingScreen2 extends BaseScreen {
    public static String text;

    public LoadingScreen2(String _text) {
        text = _text;
    }

    public BaseScreen runLoop() throws Exception {
        this.setBackColor(16777215);

        for (int i = 0; i < 20; ++i) {
            sleep(100L);
        }

        text = null;
        System.gc();
        return null;
    }

    public void paint(Graphics g) {
        if (text != null) {
            g.setColor(0);
            g.drawString(text, 180, 320, 17);
        }

    }
}
