/*
 * Boots a fresh MIDlet and walks through the first run: the splash, a key press, the second
 * loading screen, the language menu and the sound settings, then the main menu's intro in state
 * 51. A ScoreManager loaded afresh shows the saved choices, and quit is tapped until MIDletBridge
 * no longer holds a Joymaster.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start with its first-run setup, and quitting. */
public class StartTest {
    @Test
    public void firstStartAsksLanguageAndSoundThenPlaysTheMenuIntroAndQuitEndsTheMidlet() throws Exception {
        boot();
        waitScreen(SplashScreen.class);
        key(-5);
        waitScreen(LoadingScreen2.class);
        waitScreen(LanguageMenu.class);
        waitField(BaseScreen.current, "state", 4);
        // The tap at y 310 selects language 1 and opens the sound settings.
        tapToScreen(180, 310, SoundSettingScreen.class);
        assertEquals(1, ScoreManager.instance.getLanguage());
        waitField(BaseScreen.current, "state", 4);
        // As in the menu's settings, x 230 on the volume slider sets 75.
        tap(230, 200);
        tapToScreen(180, 490, MainMenu.class);
        MainMenu menu = (MainMenu) BaseScreen.current;
        assertEquals(75, ScoreManager.bgmVolume);
        waitField(menu, "state", 51);

        // What was saved makes the next start skip the setup, with the choices kept.
        ScoreManager saved = new ScoreManager();
        saved.loadData();
        assertFalse(saved.isSoundOn());
        assertEquals(1, saved.getLanguage());
        assertEquals(75, ScoreManager.bgmVolume);

        tapTo(180, 300, menu, "state", 4);
        // The quit tap is repeated until the current MIDlet is no longer a Joymaster.
        tapUntil(180, 455, "the MIDlet destroyed", new Check() {
            public boolean ok() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof Joymaster);
            }
        });
    }
}
