package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import au.Authorize;

/** Jobs: the main menu's buttons, score board, settings, help and "more". Each ends on the menu. */
public class MenuTest {
    private static MainMenu menu;

    @BeforeClass
    public static void start() throws Exception {
        menu = bootToMenu();
    }

    private static void paintMenu() {
        menu.paint(Image.createImage(360, 640).getGraphics());
    }

    @Test
    public void eachButtonOpensItsScreenAndBackReturns() throws Exception {
        int[][] buttonScreenBack = {{260, 55, 270, 515}, {325, 54, 180, 495}, {390, 56, 180, 515}};
        for (int i = 0; i < buttonScreenBack.length; i++) {
            tap(180, buttonScreenBack[i][0]);
            waitField(menu, "state", buttonScreenBack[i][1]);
            paintMenu();
            tap(buttonScreenBack[i][2], buttonScreenBack[i][3]);
            waitField(menu, "state", 4);
        }
        tap(335, 615);
        waitField(menu, "state", 65);
        tap(180, 533);
        waitField(menu, "state", 4);
    }

    @Test
    public void scoreBoardShowsSavedEntriesInOrderAndClearEmptiesThem() throws Exception {
        ScoreManager.instance.insertScore("Ann", 300);
        ScoreManager.instance.insertScore("Bob", 500);
        tap(180, 260);
        waitField(menu, "state", 55);
        assertEquals("Bob", ScoreManager.instance.entries[0].text);
        assertEquals(300, ScoreManager.instance.entries[1].count);
        paintMenu();
        tap(100, 515);
        assertNull(ScoreManager.instance.entries[0].text);
        ScoreManager stored = new ScoreManager();
        stored.loadData();
        assertNull(stored.entries[0].text);
        tap(270, 515);
        waitField(menu, "state", 4);
    }

    @Test
    public void settingsToggleTheSoundSetTheVolumeAndReloadImagesForANewLanguage() throws Exception {
        tap(180, 325);
        waitField(menu, "state", 54);
        boolean music = ScoreManager.bgmOn;
        tap(315, 135);
        assertEquals(!music, ScoreManager.bgmOn);
        tap(315, 135);
        tap(230, 190);
        assertEquals(75, ScoreManager.bgmVolume);
        paintMenu();

        tap(180, 415);
        waitScreen(LanguageMenu.class);
        waitField(BaseScreen.current, "state", 4);
        tap(180, 440);
        waitScreen(MainMenu.class);
        assertEquals(2, ScoreManager.instance.getState());
        waitFor("the images of language 2", new Check() {
            public boolean ok() throws Exception {
                return get(menu, "optionDownImage") == ImageManager.getImage("option_down_2");
            }
        });
        waitField(menu, "state", 54);
        tap(180, 495);
        waitField(menu, "state", 4);
    }

    @Test
    public void helpOpensAPageFromTheIndexAndGoesBack() throws Exception {
        tap(180, 390);
        waitField(menu, "state", 56);
        tap(180, 125);
        waitField(menu, "state", 58);
        paintMenu();
        tap(180, 515);
        waitField(menu, "state", 56);
        tap(180, 515);
        waitField(menu, "state", 4);
    }

    @Test
    public void moreOpensTheSurlOfTheLaunchParameters() throws Exception {
        tap(180, 520);
        waitFor("a platform request", new Check() {
            public boolean ok() {
                return requests.size() > 0;
            }
        });
        assertEquals("http://localhost/joymaster", requests.elementAt(0));
        assertEquals("local", Authorize.getParam(0));
        assertTrue(Authorize.getParam(3) != null);
        assertFalse(Authorize.getParam(5) != null);
        assertEquals(4, ((Number) get(menu, "state")).intValue());
    }
}
