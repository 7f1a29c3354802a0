/*
 * Boots to the language menu once and tests readers against the running MIDlet. It checks
 * ProgressBar's value as animations load, and the animation format read from bytes built here and
 * swapped into AnimArchive's statics. It also checks AnimationPlayer's stepping by clip durations
 * and Authorize's parameters read from the fi resource, which one test rewrites and then restores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import au.Authorize;

/**
 * The loading screen's progress, the animation format and its player, and the launch parameters
 * read from fi. The MIDlet waits at its language menu meanwhile.
 */
public class ReadersTest {
    @BeforeClass
    public static void start() throws Exception {
        bootToLanguageMenu();
    }

    @Test
    public void theLoadingProgressRisesAsAnimationsLoad() throws Exception {
        LoadingScreen screen = new LoadingScreen();
        // The bar runs a worker thread between start and stop, and that thread must have ended
        // once stop returns.
        ProgressBar bar = new SubScreen(BaseScreen.current, 266, screen);
        bar.start();
        GameUtil.loadAnimWithListener("mainmenu_help_j2me.anim", bar);
        int first = bar.value;
        GameUtil.loadAnimWithListener("game_pause_j2me.anim", bar);
        assertTrue(first > 0);
        assertTrue(bar.value > first);
        bar.paint(javax.microedition.lcdui.Image.createImage(360, 640).getGraphics());
        bar.stop();
        assertFalse(bar.worker.isAlive());
    }

    /**
     * One clip of version 0.02005 with per-language names: a part with its source starting left
     * of the image and wider than it, and a tap region.
     */
    @Test
    public void anAnimationIsReadScaledByNineEighthsInTheChosenLanguageAndClampedToItsImage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeFloat(0.02005f);
        out.writeInt(1);
        out.writeBoolean(false);
        // The second flag, true, makes each part carry a count of names followed by one name per
        // language.
        out.writeBoolean(true);
        out.writeByte(0);
        // The clip header is 1, 255, a 150 ms duration and its name, followed by one part with id
        // 3 and its three names.
        out.writeInt(1);
        out.writeInt(255);
        out.writeLong(150L);
        out.writeUTF("clip");
        out.writeInt(1);
        out.writeInt(3);
        out.writeInt(3);
        out.writeUTF("englishWord0");
        out.writeUTF("simpleChinese0");
        out.writeUTF("traditionalChinese0");
        // The fields after the names are 255, a source x of -16, source y 0, a source width of
        // 400, height 40 and position (80, 16), with a float written in place of the eighth value.
        int[] values = {255, -16, 0, 400, 40, 80, 16, 0, 0, 0, 1024, 100};
        for (int i = 0; i < values.length; i++) {
            if (i == 7) {
                out.writeFloat(0f);
            } else {
                out.writeInt(values[i]);
            }
        }
        out.writeInt(1);
        // One region: id 7 at (8, 16), 32 wide and 40 high, in stored units.
        int[] region = {7, 8, 16, 32, 40};
        for (int i = 0; i < region.length; i++) {
            out.writeInt(region[i]);
        }
        String[] names = AnimArchive.animNames;
        int[] sizes = AnimArchive.animSizes;
        Object data = get(AnimArchive.class, "data");
        // AnimArchive's table and data are replaced by this single entry for the load and restored
        // straight after.
        AnimArchive.animNames = new String[]{"test.anim"};
        AnimArchive.animSizes = new int[]{bytes.size()};
        set(AnimArchive.class, "data", bytes.toByteArray());
        // Language 1 selects the second of the part's names.
        AnimationSet anim = GameUtil.loadAnimAt("test.anim", 1);
        AnimArchive.animNames = names;
        AnimArchive.animSizes = sizes;
        set(AnimArchive.class, "data", data);

        Clip clip = anim.getClip(0);
        assertEquals(150L, clip.getDuration());
        SpritePart part = clip.findPartById(3);
        assertEquals("simpleChinese0", part.fileName);
        // Stored values are scaled by 9/8, so x 80 becomes 90, y 16 becomes 18 and height 40
        // becomes 45. The source x of -16 is clamped to 0, and the 400 width to the image's 200.
        assertEquals(90, part.getX());
        assertEquals(18, part.getY());
        assertEquals(0, part.x);
        assertEquals(200, part.getWidth());
        assertEquals(45, part.getHeight());
        assertEquals(2, part.blendMode);
        HitRegion hit = clip.findRegionById(7);
        assertEquals(9, hit.getX());
        assertEquals(45, hit.getHeight());
        // The region scales to x 9 and width 36, so x 45 is still inside its right edge and 46 is
        // not.
        assertEquals(7, GameUtil.findZoneIndex(clip, 9 + 36, 18 + 50));
        assertEquals(-1, GameUtil.findZoneIndex(clip, 9 + 37, 18 + 50));
    }

    @Test
    public void aPlayerStepsThroughTheClipsByTheirDurationsAndReportsTheEnd() throws Exception {
        AnimationSet anim = GameUtil.loadAnim("mainMenu_tap2start_p1_j2me.anim");
        final int[] ends = new int[1];
        AnimationPlayer player = new AnimationPlayer(new LoadListener() {
            public void onLoaded(AnimationPlayer sender) {
                ends[0]++;
            }
        });
        player.setAnimation(anim);
        // setAnimation alone leaves the player stopped; setClip(0) is what starts it.
        player.update(1000L);
        assertFalse(player.isPlaying());
        player.setClip(0);
        // This animation has three 250 ms clips. After 249 ms it is still in clip 0, and one more
        // ms moves it to clip 1. A further 499 ms brings the total to 749, still playing; the
        // 750th ms ends the last clip and reports the end once.
        player.update(249L);
        assertEquals(0, get(player, "clip"));
        player.update(1L);
        assertEquals(1, get(player, "clip"));
        player.update(499L);
        assertTrue(player.isPlaying());
        assertEquals(0, ends[0]);
        player.update(1L);
        assertFalse(player.isPlaying());
        assertEquals(2, get(player, "clip"));
        assertEquals(1, ends[0]);
    }

    @Test
    public void theLaunchParametersAreTheLinesOfFiLessTheirLineEndsAndAShortFileGivesNone() throws Exception {
        // Clearing authParams makes getParam read fi again, whose lines are sid, auth-mode,
        // auth-value, opid and surl in that order.
        Authorize.authParams = null;
        assertEquals("local", Authorize.getParam(0));
        assertEquals("none", Authorize.getParam(1));
        assertEquals("http://localhost/joymaster", Authorize.getParam(4));

        File fi = new File(ReadersTest.class.getResource("/fi").toURI());
        byte[] original = Files.readAllBytes(fi.toPath());
        try {
            FileOutputStream out = new FileOutputStream(fi);
            // Two lines are too few, so the load fails and leaves no parameters at all, not even
            // the two it read.
            out.write("sid=a\r\nauth-mode=b\r\n".getBytes("US-ASCII"));
            out.close();
            Authorize.authParams = null;
            assertFalse(Authorize.loadParams());
            assertNull(Authorize.authParams);
            assertNull(Authorize.getParam(0));
        } finally {
            // The original bytes are written back even if an assertion fails, so later suites read
            // the real parameters.
            Files.write(fi.toPath(), original);
        }
    }
}
