/*
 * Boots the MIDlet once to its main menu and drives the shared MainMenu by taps, waiting on its
 * state field after each one. Every test returns the menu to state 4 so the next one starts from
 * there. Besides the screens behind the buttons, it checks that scores are saved, that images
 * follow the language, how the loading screen paints, pause and resume through MIDletBridge, and
 * the surl request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import au.Authorize;

/**
 * The main menu's buttons, score board, settings, help and "more", and the MIDlet paused
 * and resumed. Each test ends on the menu.
 */
public class MenuTest {
    private static MainMenu menu;

    @BeforeClass
    public static void start() throws Exception {
        menu = bootToMenu();
    }

    /**
     * Paints the menu into an offscreen 360 by 640 image so that its drawing code runs for the
     * state just reached.
     */
    private static void paintMenu() {
        menu.paint(Image.createImage(360, 640).getGraphics());
    }

    @Test
    public void eachButtonOpensItsScreenAndBackReturns() throws Exception {
        // Each row holds a button's y, the state its screen sets, and the x and y of that screen's
        // back button. For example {260, 55, 270, 515} taps (180, 260), waits for state 55, then
        // taps (270, 515) and waits for state 4.
        int[][] buttonScreenBack = {{260, 55, 270, 515}, {325, 54, 180, 495}, {390, 56, 180, 515}};
        for (int i = 0; i < buttonScreenBack.length; i++) {
            tapTo(180, buttonScreenBack[i][0], menu, "state", buttonScreenBack[i][1]);
            paintMenu();
            tapTo(buttonScreenBack[i][2], buttonScreenBack[i][3], menu, "state", 4);
        }
        // The tap near the bottom-right corner leads to state 65, whose back button sits at (180,
        // 533).
        tapTo(335, 615, menu, "state", 65);
        tapTo(180, 533, menu, "state", 4);
    }

    @Test
    public void scoreBoardShowsSavedEntriesInOrderAndClearEmptiesThem() throws Exception {
        // They are inserted lowest first, yet Bob's 500 is listed before Ann's 300, so the order
        // comes from the score and not from insertion.
        ScoreManager.instance.insertScore("Ann", 300);
        ScoreManager.instance.insertScore("Bob", 500);
        tapTo(180, 260, menu, "state", 55);
        assertEquals("Bob", ScoreManager.instance.entries[0].text);
        assertEquals(300, ScoreManager.instance.entries[1].count);
        paintMenu();
        // The clear button is tapped until the first entry is gone. A ScoreManager loaded afresh
        // afterwards shows that the emptied table was also stored.
        tapUntil(100, 515, "the scores cleared", new Check() {
            public boolean ok() {
                return ScoreManager.instance.entries[0].text == null;
            }
        });
        ScoreManager stored = new ScoreManager();
        stored.loadData();
        assertNull(stored.entries[0].text);
        tapTo(270, 515, menu, "state", 4);
    }

    @Test
    public void settingsToggleTheSoundSetTheVolumeAndReloadImagesForANewLanguage() throws Exception {
        tapTo(180, 325, menu, "state", 54);
        boolean music = ScoreManager.bgmOn;
        // Two taps on the same toggle put bgmOn back as it was.
        tapTo(315, 135, ScoreManager.class, "bgmOn", Boolean.valueOf(!music));
        tapTo(315, 135, ScoreManager.class, "bgmOn", Boolean.valueOf(music));
        // Tapping x 230 sets the volume to 75, three quarters of the way along the 200-wide slider
        // region that MakeResources places from x 80.
        tap(230, 190);
        assertEquals(75, ScoreManager.bgmVolume);
        paintMenu();

        tapToScreen(180, 415, LanguageMenu.class);
        waitField(BaseScreen.current, "state", 4);
        // The third language entry selects language 2. The test then polls until option_down_2 is
        // the menu's image and the menu is back in state 54, since the reload can finish after the
        // screen returns.
        tapToScreen(180, 440, MainMenu.class);
        assertEquals(2, ScoreManager.instance.getLanguage());
        waitFor("the images of language 2", new Check() {
            public boolean ok() throws Exception {
                return get(menu, "optionDownImage") == ImageManager.getImage("option_down_2");
            }
        });
        waitField(menu, "state", 54);
        tapTo(180, 495, menu, "state", 4);
    }

    @Test
    public void aLoadingOfFewStepsEndsAt100LikeALongOneAndKeepsTheDrawingOrigin() throws Exception {
        LoadingScreen loading = new LoadingScreen();
        loading.load();
        int[][] pixels = new int[2][360 * 640];
        // Each row is a total and a done count for paint; the two paintings must produce identical
        // pixels.
        int[][] totalDone = {{3, 3}, {266, 226}};
        for (int i = 0; i < 2; i++) {
            Image image = Image.createImage(360, 640);
            loading.paint(image.getGraphics(), totalDone[i][0], totalDone[i][1]);
            image.getRGB(pixels[i], 0, 360, 0, 0, 360, 640);
        }
        assertTrue(java.util.Arrays.equals(pixels[0], pixels[1]));
        Graphics g = Image.createImage(360, 640).getGraphics();
        // Painting must leave the graphics origin where it found it.
        loading.paint(g, 40, 1);
        assertEquals(0, g.getTranslateY());
        loading.unload();
    }

    @Test
    public void helpOpensAPageFromTheIndexAndGoesBack() throws Exception {
        tapTo(180, 390, menu, "state", 56);
        tapTo(180, 125, menu, "state", 58);
        paintMenu();
        tapTo(180, 515, menu, "state", 56);
        tapTo(180, 515, menu, "state", 4);
    }

    @Test
    public void pausingTheMidletSuspendsTheMusicAndResumingPlaysItAgain() throws Exception {
        // Music is switched on and track 1 started so that pausing has a player to suspend.
        // resetCount is read first so the single reset caused by pauseApp can be measured.
        ScoreManager.bgmOn = true;
        ScoreManager.playSound(1, 0);
        MidiPlayer music = ScoreManager.players[1];
        int suspended = MidiPlayer.resetCount;
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        midlet.pauseApp();
        assertEquals(2, BaseScreen.getState());
        assertEquals(suspended + 1, MidiPlayer.resetCount);
        assertNull(music.player);
        // Setting -1 here means the 0 read after startApp can only come from resuming.
        music.loopCount = -1;
        midlet.startApp();
        assertEquals(1, BaseScreen.getState());
        assertEquals(0, music.loopCount);
        assertSame(music, MidiPlayer.current);
        assertSame(menu, BaseScreen.current);
    }

    @Test
    public void moreOpensTheSurlOfTheLaunchParameters() throws Exception {
        tapUntil(180, 520, "a platform request", new Check() {
            public boolean ok() {
                return requests.size() > 0;
            }
        });
        assertEquals("http://localhost/joymaster", requests.elementAt(0));
        // These are the values MakeResources writes to fi; index 5 lies past its five lines and
        // reads as null.
        assertEquals("local", Authorize.getParam(0));
        assertTrue(Authorize.getParam(3) != null);
        assertFalse(Authorize.getParam(5) != null);
        assertEquals(4, ((Number) get(menu, "state")).intValue());
    }
}
