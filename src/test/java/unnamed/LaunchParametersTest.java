/*
 * Writes a temporary JAD with sid, auth-mode, auth-value, opid and surl attributes, boots the
 * emulated MIDlet with it through --propertiesjad and waits for the splash. The parameters must
 * then come from the JAD and not from fi: index 0 is its sid, index 3 its opid, and
 * MainScene.onAction issues a platform request for its surl.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import au.Authorize;

/** The launch parameters come from the JAD when it has a sid, and "more" opens its surl. */
public class LaunchParametersTest {
    @Test
    public void aJadWithASidGivesTheParametersAndMoreOpensItsSurl() throws Exception {
        File jad = File.createTempFile("joymaster", ".jad");
        jad.deleteOnExit();
        FileOutputStream out = new FileOutputStream(jad);
        out.write(("MIDlet-Name: Joymaster\nMIDlet-1: Joymaster, , unnamed.Joymaster\nsid: jad-sid\n"
                + "auth-mode: jad-mode\nauth-value: jad-value\nopid: jad-opid\n"
                + "surl: http://localhost/from-jad\n").getBytes("US-ASCII"));
        out.close();
        boot("--propertiesjad", jad.getPath());
        waitScreen(SplashScreen.class);

        assertEquals("jad-sid", Authorize.getParam(0));
        assertEquals("jad-opid", Authorize.getParam(3));
        MainScene.onAction();
        waitFor("a platform request", new Check() {
            public boolean ok() {
                return requests.size() > 0;
            }
        });
        assertEquals("http://localhost/from-jad", requests.elementAt(0));
    }
}
