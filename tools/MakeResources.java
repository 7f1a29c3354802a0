/*
 * Generates the game's resources in a fixed order. images() draws and saves every PNG through
 * save, which records each size in sizes; the pressed variants and anims() read those sizes back,
 * so images must run first. anims() buffers parts and regions for the current clip, clip() closes
 * the clip, anim() packs the clips so far under a name, and all the entries are written together
 * as animFile. levels() and sounds() then write the board data and the sound files, and main
 * finishes with fi.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes every resource the game reads into src/main/resources: placeholder art (flat boxes in
 * the named colours, labelled with their own name), plain bitmap fonts, the animation archive
 * animFile, the level data Levels and Bullets, the sound list mid with one-note MIDI files, and the
 * launch parameters fi. The layouts follow shared/RESOURCES.md. Run as
 * `java tools/MakeResources.java` from the project's root.
 */
public class MakeResources {
    static final File OUT = new File("src/main/resources");
    /**
     * COLOURS and RGB are parallel: index c names and colours the same cells and animations.
     */
    static final String[] COLOURS = {"blue", "green", "red", "yellow"};
    static final int[] RGB = {0x3060e0, 0x30b040, 0xe03030, 0xe0c020};
    /**
     * Width and height of every saved image by name, filled by save. A name looked up before it is
     * saved gives null, and reading its size then throws a NullPointerException.
     */
    static final Map<String, int[]> sizes = new HashMap<>();

    public static void main(String[] args) throws Exception {
        OUT.mkdirs();
        images();
        fonts();
        anims();
        levels();
        sounds();
        // Five lines ending in CRLF, in the order sid, auth-mode, auth-value, opid, surl; the
        // tests read them as parameters 0 to 4.
        write("fi", ("sid=local\r\nauth-mode=none\r\nauth-value=none\r\nopid=local\r\n"
                + "surl=http://localhost/joymaster\r\n").getBytes("US-ASCII"));
    }

    // ---------------------------------------------------------------- images

    static void images() throws IOException {
        // Backgrounds: one flat colour each.
        box("bg_common", 360, 540, 0xd8ecf8, null);
        box("background1_ding", 360, 640, 0x5080c0, null);
        box("background_di1", 360, 50, 0x5080c0, null);
        box("background3_ding", 360, 50, 0x406090, null);
        box("background_di", 360, 50, 0x406090, null);
        box("beijing1", 360, 540, 0xc8e8c0, null);
        box("caodi1", 360, 165, 0x90c870, null);
        box("di", 360, 50, 0x5080c0, null);
        for (int l = 0; l < 3; l++) {
            box("0" + l, 360, 540, 0xf0e0c0, "logo " + l);
        }
        // Buttons and labels: a flat box carrying its own name.
        String[] buttons = {
            "btn_start 200 50", "btn_board 200 50", "btn_option 200 50", "btn_help 200 50",
            "btn_quit 200 50", "btn_more 200 50", "btn_language 160 50", "btn_back 160 50",
            "btn_clear 140 50", "btn_continue 200 50", "btn_setting 200 50", "btn_menu 140 50",
            "btn_restart 140 50", "title 300 80", "tapToStart 200 30", "settings_title 300 40",
            "rank_title 300 60", "fail_title 240 60", "ready 120 40", "go 120 40", "pause 36 20",
            "englishWord0 200 60", "simpleChinese0 200 60", "traditionalChinese0 200 60",
            "effectWord3 120 40", "effectWord2 120 40", "effectWord 120 40",
            "soundWord3 120 40", "soundWord2 120 40", "soundWord 120 40",
            "musicWord2 120 40", "musicWord1 120 40", "musicWord 120 40",
            "sure02 140 50", "sure01 140 50", "sure0 140 50", "LV1 140 40", "LV2 140 40",
            "LV3 140 40", "combo 80 30", "anniu 45 45", "fx_ice 200 200", "fx_earth 200 200",
            "fx_fire 200 200", "fx_thunder 200 200", "bear 40 50", "bear_r 40 50",
            "bear_shoot 40 50", "bear_shoot_r 40 50", "bear_angry 40 50", "drag 30 30"};
        // Each entry is a name, a width and a height separated by spaces, and the box is labelled
        // with its name.
        for (int i = 0; i < buttons.length; i++) {
            String[] b = buttons[i].split(" ");
            box(b[0], Integer.parseInt(b[1]), Integer.parseInt(b[2]), 0xfff4d0, b[0]);
        }
        // Pressed and selected variants: the same size, a shade darker.
        String[][] pressed = {
            {"btn_back", "btn_back_down"}, {"btn_clear", "btn_clear_down"},
            {"btn_continue", "btn_continue_down"}, {"btn_setting", "btn_setting_down"},
            {"btn_menu", "btn_menu_down"}, {"btn_restart", "btn_restart_down"},
            {"englishWord0", "englishWord1"}, {"simpleChinese0", "simpleChinese1"},
            {"traditionalChinese0", "traditionalChinese1"}, {"sure02", "sure12"},
            {"sure01", "sure11"}, {"sure0", "sure1"}};
        // Each pressed image copies the size recorded for its base image, so the base must already
        // be saved above.
        for (int i = 0; i < pressed.length; i++) {
            int[] s = sizes.get(pressed[i][0]);
            box(pressed[i][1], s[0], s[1], 0xe0b060, pressed[i][1]);
        }
        // Per-language pressed menu buttons, each the size of the part it covers.
        String[][] perLanguage = {
            {"start_down_", "btn_start"}, {"board_down_", "btn_board"}, {"option_down_", "btn_option"},
            {"help_down_", "btn_help"}, {"quit_down_", "btn_quit"}, {"more_down_", "btn_more"},
            {"language_down_", "btn_language"}, {"back_down_", "btn_back"}};
        // For each l, images such as start_down_0 take the size of the matching button, while
        // back_up_l is a fixed 108 by 40.
        for (int l = 0; l < 3; l++) {
            for (int i = 0; i < perLanguage.length; i++) {
                int[] s = sizes.get(perLanguage[i][1]);
                box(perLanguage[i][0] + l, s[0], s[1], 0xe0b060, perLanguage[i][0] + l);
            }
            box("back_up_" + l, 108, 40, 0xfff4d0, "back_up_" + l);
        }
        // Items 2 to 10 match the nine index buttons laid out in the help animation.
        for (int k = 2; k <= 10; k++) {
            box("help_item_" + k, 100, 70, 0xfff4d0, "help " + k);
        }
        // Pages 2 to 16, even numbers only, one for each pair of help clips.
        for (int c = 2; c <= 16; c += 2) {
            box("help_page_" + c, 300, 380, 0xfffff0, "help_page_" + c);
        }
        // Small parts.
        box("dot", 8, 8, 0x303030, null);
        box("loadingDot", 20, 20, 0x3060e0, null);
        box("fire", 30, 40, 0xff7020, null);
        box("heart", 30, 30, 0xe03060, null);
        box("slide0", 200, 20, 0x909090, null);
        box("slide1", 200, 20, 0x30b040, null);
        box("bearHead", 24, 24, 0x805030, null);
        box("sound0", 40, 40, 0x30b040, "on");
        box("sound1", 40, 40, 0x909090, "off");
        box("bar", 120, 22, 0x404040, null);
        box("score_fx_plus", 20, 30, 0xffffff, "+");
        // A grey 26 by 10 strip whose right half is red.
        BufferedImage se = image(26, 10, 0x808080);
        fill(se, 13, 0, 13, 10, 0xe03030);
        save("se", se);
        // Cells: cubes square, balls round, calls framed; the "A1" and "_x" variants darker.
        for (int c = 0; c < 4; c++) {
            // Each colour gets single cells in a normal and a darker form, plus shapes of 78 by
            // 78, 117 by 78 and 117 by 117, which are two or three 39-pixel cells per side.
            cell(COLOURS[c] + "CubeA", RGB[c], 0, 39, 39);
            cell(COLOURS[c] + "CubeA1", darker(RGB[c]), 0, 39, 39);
            cell(COLOURS[c] + "BallA", RGB[c], 1, 39, 39);
            cell(COLOURS[c] + "BallA1", darker(RGB[c]), 1, 39, 39);
            cell(COLOURS[c] + "Spi", RGB[c], 2, 39, 39);
            cell(COLOURS[c] + "Spi_x", darker(RGB[c]), 2, 39, 39);
            cell(COLOURS[c] + "Cube22", RGB[c], 0, 78, 78);
            cell(COLOURS[c] + "Cube23", RGB[c], 0, 117, 78);
            cell(COLOURS[c] + "Cube33", RGB[c], 0, 117, 117);
        }
        // The splash sheet: frame 0 is the logo, the others small marks.
        BufferedImage splash = image(223, 56, 0xffffff);
        // On a 223 by 56 sheet, the logo fills 186 by 36 at the top left, with a red 37 by 48
        // block to its right and a green 113 by 8 strip along the bottom.
        fill(splash, 0, 0, 186, 36, 0x3060e0);
        label(splash, "j_loading", 0, 0, 186, 36);
        fill(splash, 186, 0, 37, 48, 0xe03030);
        fill(splash, 0, 48, 113, 8, 0x30b040);
        save("j_loading", splash);
    }

    /**
     * Shape 1 is a filled oval and any other shape a filled rectangle, both inset by one pixel so
     * a transparent border remains. Shape 2 adds a white 3-pixel frame 6 pixels in.
     */
    static void cell(String name, int rgb, int shape, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(rgb));
        if (shape == 1) {
            g.fillOval(1, 1, w - 2, h - 2);
        } else {
            g.fillRect(1, 1, w - 2, h - 2);
        }
        if (shape == 2) {
            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(3));
            g.drawRect(6, 6, w - 13, h - 13);
        }
        g.dispose();
        save(name, img);
    }

    /**
     * Color.darker scales each channel by 0.7 and truncates, so 0x3060e0 becomes 0x21439c. The
     * mask drops the alpha so the result matches the RGB constants.
     */
    static int darker(int rgb) {
        return new Color(rgb).darker().getRGB() & 0xffffff;
    }

    /**
     * A flat box with a one-pixel dark outline on its outer edge, labelled only when text is
     * given.
     */
    static void box(String name, int w, int h, int rgb, String text) throws IOException {
        BufferedImage img = image(w, h, rgb);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x303030));
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        if (text != null) {
            label(img, text, 0, 0, w, h);
        }
        save(name, img);
    }

    /**
     * Color(int) gives alpha 255, so the filled image is fully opaque.
     */
    static BufferedImage image(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        fill(img, 0, 0, w, h, rgb);
        return img;
    }

    static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(x, y, w, h);
        g.dispose();
    }

    /** Writes text centred in the rectangle, shrinking the font until it fits. */
    static void label(BufferedImage img, String text, int x, int y, int w, int h) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x202020));
        // The font starts at 18 or at two below the height, whichever is smaller, and drops one
        // point while the text is wider than w minus 2. The pre-decrement leaves the loop once
        // size reaches 6, so the smallest font ever set is 7.
        int size = Math.min(h - 2, 18);
        FontMetrics m;
        do {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
            m = g.getFontMetrics();
        } while (m.stringWidth(text) > w - 2 && --size > 6);
        // x is offset by half the spare width, and the baseline is placed so that the font's full
        // height sits centred vertically.
        g.drawString(text, x + (w - m.stringWidth(text)) / 2, y + (h - m.getHeight()) / 2 + m.getAscent());
        g.dispose();
    }

    static void save(String name, BufferedImage img) throws IOException {
        // The size is recorded before the file is written, so later lookups see the image just
        // made.
        sizes.put(name, new int[]{img.getWidth(), img.getHeight()});
        ImageIO.write(img, "png", new File(OUT, name + ".png"));
    }

    // ---------------------------------------------------------------- fonts

    static void fonts() throws IOException {
        String digits = "0123456789";
        // The output_word row holds the same 63 characters, in the same order, as PlayTest's KEYS.
        font("output_word", "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm1234567890 ", 16, 16, 0x202020);
        font("scoreword_number", digits, 24, 28, 0x202020);
        font("scoreword_numberSmall", digits, 20, 25, 0x202020);
        font("combo_number", digits, 30, 36, 0xe03030);
        font("loadingNum", digits, 12, 15, 0xffffff);
    }

    /** One row of cells, one character each, on a transparent ground. */
    static void font(String name, String chars, int cw, int ch, int rgb) throws IOException {
        // Cells of cw by ch sit side by side, so character i occupies x from i * cw; nothing fills
        // the ground, which therefore stays transparent.
        BufferedImage img = new BufferedImage(cw * chars.length(), ch, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(rgb));
        // Monospaced bold at two points under the cell height, with each glyph centred in its cell
        // in the same way label centres text.
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, ch - 2));
        FontMetrics m = g.getFontMetrics();
        for (int i = 0; i < chars.length(); i++) {
            String c = chars.substring(i, i + 1);
            g.drawString(c, i * cw + (cw - m.stringWidth(c)) / 2, (ch - m.getHeight()) / 2 + m.getAscent());
        }
        g.dispose();
        save(name, img);
    }

    // ---------------------------------------------------------------- animations

    static final Map<String, byte[]> archive = new LinkedHashMap<>();
    /**
     * clips holds the finished clips of the entry being built, and parts, partCount and regions
     * hold the clip being built. Calls to p, r and btn must therefore be closed by clip() before
     * anim(), or they spill into the next entry.
     */
    static final List<byte[]> clips = new ArrayList<>();
    static final List<int[]> regions = new ArrayList<>();
    static ByteArrayOutputStream parts = new ByteArrayOutputStream();
    static int partCount;

    /**
     * The stored value v that the readers scale to t: (int) (v * 1.125f) == t, or the nearest
     * when none does.
     */
    static int v(int t) {
        // Starts from t times 8/9, rounded, and tries two values either side; only a strictly
        // closer result replaces it, so ties keep the rounded guess. For t = 200 the guess 178
        // reads back as 200 since 178 * 1.125 = 200.25. For t = -19 the guess -17 reads back as
        // -19, because the cast truncates toward zero.
        int best = Math.round(t * 8 / 9f);
        for (int c = best - 2; c <= best + 2; c++) {
            if (Math.abs((int) (c * 1.125f) - t) < Math.abs((int) (best * 1.125f) - t)) {
                best = c;
            }
        }
        return best;
    }

    /** A part drawing the whole image with its top-left corner at (x, y). */
    static void p(int kind, String image, int x, int y) throws IOException {
        // The image must already be saved so that its size is known.
        int[] s = sizes.get(image);
        DataOutputStream d = new DataOutputStream(parts);
        // The fields are kind, image name, 255, source x and y at 0, the image's full width and
        // height, the position, a float, then 0, 0, 256 and 100. Sizes and positions pass through
        // v so that they read back at their given values after the 9/8 scaling.
        d.writeInt(kind);
        d.writeUTF(image);
        d.writeInt(255);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(v(s[0]));
        d.writeInt(v(s[1]));
        d.writeInt(v(x));
        d.writeInt(v(y));
        d.writeFloat(0f);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(256);
        d.writeInt(100);
        partCount++;
    }

    /**
     * Regions keep raw screen values here; clip() converts them through v when it writes them.
     */
    static void r(int kind, int x, int y, int w, int h) {
        regions.add(new int[]{kind, x, y, w, h});
    }

    /** A part and a region of the same kind over it. */
    static void btn(int kind, String image, int x, int y) throws IOException {
        p(kind, image, x, y);
        // The region covers exactly the image's recorded size at the same position.
        r(kind, x, y, sizes.get(image)[0], sizes.get(image)[1]);
    }

    static void clip(long ms) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The clip header is 1, 255, the duration in ms and a name numbered by the clip's index
        // within the current entry, followed by the part count and the part bytes already written.
        d.writeInt(1);
        d.writeInt(255);
        d.writeLong(ms);
        d.writeUTF("clip" + clips.size());
        d.writeInt(partCount);
        d.write(parts.toByteArray());
        // Then comes the region count, and each region as its kind plus x, y, w and h passed
        // through v.
        d.writeInt(regions.size());
        for (int[] r : regions) {
            d.writeInt(r[0]);
            for (int i = 1; i < 5; i++) {
                d.writeInt(v(r[i]));
            }
        }
        clips.add(b.toByteArray());
        // Resets the buffers so the next clip starts empty.
        parts = new ByteArrayOutputStream();
        partCount = 0;
        regions.clear();
    }

    /** Packs the clips written since the last entry as entry name, version 0.02005. */
    static void anim(String name) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The entry header is the version, the clip count, two false flags and a zero byte. With
        // the second flag false each part has a single image name, unlike the per-language form
        // that ReadersTest builds.
        d.writeFloat(0.02005f);
        d.writeInt(clips.size());
        d.writeBoolean(false);
        d.writeBoolean(false);
        d.writeByte(0);
        for (byte[] c : clips) {
            d.write(c);
        }
        // The LinkedHashMap keeps insertion order, on which animFile's table and bodies both rely;
        // reusing a name replaces the earlier body.
        archive.put(name, b.toByteArray());
        clips.clear();
    }

    /** A short run of one image shrinking about its anchor: the animations whose end counts. */
    static void pop(String name, String image, int half, int frames) throws IOException {
        // Frame i is placed at -half + 6i on both axes, so half 19 gives (-19,-19), (-13,-13) and
        // (-7,-7) for a 39-pixel cell, each clip lasting 100 ms.
        for (int i = 0; i < frames; i++) {
            p(0, image, -half + 6 * i, -half + 6 * i);
            clip(100);
        }
        anim(name);
    }

    static void anims() throws IOException {
        // Cells and shapes, drawn about the cell's or shape's centre.
        String[] kinds = {"cube", "ball", "call"};
        String[] kindImages = {"CubeA", "BallA", "Spi"};
        String[] shapes = {"2x2", "2x3", "3x3"};
        // For each colour, the cube, ball and call cells use half 19 and the shapes half 39 or 58;
        // for example blue_cube_j2me.anim draws blueCubeA.
        for (int c = 0; c < 4; c++) {
            for (int k = 0; k < 3; k++) {
                pop(COLOURS[c] + "_" + kinds[k] + "_j2me.anim", COLOURS[c] + kindImages[k], 19, 3);
            }
            pop(COLOURS[c] + "_2x2_j2me.anim", COLOURS[c] + "Cube22", 39, 3);
            pop(COLOURS[c] + "_2x3_j2me.anim", COLOURS[c] + "Cube23", 39, 3);
            pop(COLOURS[c] + "_3x3_j2me.anim", COLOURS[c] + "Cube33", 58, 3);
        }
        pop("explosion_XxX_hide_j2me.anim", "dot", 4, 2);

        // The launcher's bear, anchored at its feet.
        String[][] bear = {{"idle_j2me.anim", "bear"}, {"idle_right_j2me.anim", "bear_r"},
            {"shoot_left_j2me.anim", "bear_shoot"}, {"shoot_right_j2me.anim", "bear_shoot_r"},
            {"angry_j2me.anim", "bear_angry"}};
        // Each bear animation is two 300 ms clips, the second 4 pixels higher; (-20, -50) puts the
        // 40 by 50 image's bottom centre on the anchor.
        for (int i = 0; i < bear.length; i++) {
            p(0, bear[i][1], -20, -50);
            clip(300);
            p(0, bear[i][1], -20, -54);
            clip(300);
            anim(bear[i][0]);
        }
        // Five 120 ms clips, each 10 pixels higher than the one before.
        for (int i = 0; i < 5; i++) {
            p(0, "drag", -15, -90 - 10 * i);
            clip(120);
        }
        anim("game_drag_j2me.anim");

        // Element effects, each a short run.
        String[] effects = {"ice", "earth", "fire", "thunder"};
        for (int e = 0; e < 4; e++) {
            for (int i = 0; i < 3; i++) {
                // Three 250 ms clips, moving 20 pixels further down each time.
                p(0, "fx_" + effects[e], 80, 100 + 20 * i);
                clip(250);
            }
            anim(effects[e] + "_sprite_j2me.anim");
        }

        // In-game screens.
        p(0, "ready", 120, 200);
        clip(400);
        p(0, "go", 120, 200);
        clip(400);
        anim("game_start_j2me.anim");
        // Region 1 covers the pause image at (318, 0).
        btn(1, "pause", 318, 0);
        clip(1000);
        anim("game_start_static_j2me.anim");
        String[] pause = {"btn_continue", "btn_setting", "btn_menu"};
        int[][] pauseAt = {{80, 150}, {80, 230}, {110, 310}};
        // Clip 0 carries regions 1 to 3 through btn. Clips 1 to 3 repeat the parts with no
        // regions, and clip c shows button c pressed, so clip 2 shows btn_setting_down.
        for (int c = 0; c < 4; c++) {
            for (int k = 0; k < 3; k++) {
                String image = pause[k] + (c == k + 1 ? "_down" : "");
                if (c == 0) {
                    btn(k + 1, image, pauseAt[k][0], pauseAt[k][1]);
                } else {
                    p(k + 1, image, pauseAt[k][0], pauseAt[k][1]);
                }
            }
            clip(1000);
        }
        anim("game_pause_j2me.anim");
        // Two settings clips for play, the second with back pressed.
        for (int c = 0; c < 2; c++) {
            settingsClip(5, c == 1);
        }
        anim("game_setting_j2me.anim");
        for (int c = 0; c < 2; c++) {
            // Continue is region 1, over its image; region 2 has no part of its own.
            p(0, "fail_title", 60, 60);
            btn(1, c == 1 ? "btn_continue_down" : "btn_continue", 80, 380);
            r(2, 100, 230, 160, 40);
            clip(1000);
        }
        anim("game_fail_j2me.anim");
        rankClips("btn_restart");
        anim("game_rank_j2me.anim");

        // The start screens.
        for (int i = 0; i < 3; i++) {
            // Three 150 ms clips with the dot stepping 30 pixels to the right; each clip repeats
            // region 0.
            p(0, "loadingDot", 140 + 30 * i, 320);
            r(0, 130, 230, 100, 40);
            clip(150);
        }
        anim("loading_j2me.anim");
        String[] languages = {"englishWord0", "simpleChinese0", "traditionalChinese0"};
        // Regions 0 to 2 for the three languages, 130 pixels apart from y 100.
        for (int i = 0; i < 3; i++) {
            r(i, 80, 100 + 130 * i, 200, 60);
        }
        clip(1000);
        anim("language_j2me.anim");
        // The sound setting screen's regions; the negative kinds come with no parts.
        r(0, 270, 50, 60, 60);
        r(1, 270, 210, 60, 60);
        r(2, 110, 400, 140, 60);
        r(-2, 120, 0, 120, 40);
        r(-1, 30, 60, 120, 40);
        r(-4, 80, 140, 200, 20);
        r(-3, 30, 220, 120, 40);
        r(-5, 80, 300, 200, 20);
        clip(1000);
        anim("soundSet_j2me.anim");

        // The main menu: intro, flames, menu, settings, score board and help.
        for (int i = 0; i < 3; i++) {
            // Three 250 ms clips with the title dropping 40 pixels each time; ReadersTest depends
            // on these durations.
            p(0, "title", 30, -60 + 40 * i);
            clip(250);
        }
        anim("mainMenu_tap2start_p1_j2me.anim");
        for (int i = 0; i < 2; i++) {
            p(0, "title", 30, 20);
            // Only the first of the two clips shows tapToStart, so it alternates with the title
            // alone.
            if (i == 0) {
                p(0, "tapToStart", 80, 420);
            }
            r(1, 40, 300, 40, 60);
            r(2, 280, 300, 40, 60);
            r(3, 160, 240, 40, 40);
            clip(400);
        }
        anim("mainMenu_tap2start_p2_j2me.anim");
        for (int i = 0; i < 2; i++) {
            p(0, "fire", -15, -40 - 6 * i);
            clip(200);
        }
        anim("fire1_j2me.anim");
        for (int i = 0; i < 2; i++) {
            p(0, "heart", -15, -30 - 6 * i);
            clip(250);
        }
        anim("heart_j2me.anim");
        p(0, "title", 30, 20);
        clip(300);
        p(0, "title", 30, 20);
        String[] menu = {"btn_start", "btn_board", "btn_option", "btn_help", "btn_quit", "btn_more"};
        // Buttons 1 to 6 are 65 pixels apart from y 120, and each has a region of its image's 200
        // by 50 size.
        for (int k = 0; k < 6; k++) {
            btn(k + 1, menu[k], 80, 120 + 65 * k);
        }
        clip(1000);
        anim("mainMenu_tap2start_p3_2menu_j2me.anim");
        settingsClip(-1, false);
        anim("mainmenu_setting_j2me.anim");
        rankClips("btn_clear");
        anim("mainMenu_rank_j2me.anim");
        // Clips 0 and 1 are the index: items 2 to 10, three to a row, 110 pixels apart across and
        // 90 down. From clip 2 on, each pair shows page c & ~1, so clips 4 and 5 show help_page_4.
        // Every odd clip has back pressed.
        for (int c = 0; c < 18; c++) {
            if (c < 2) {
                for (int k = 2; k <= 10; k++) {
                    btn(k, "help_item_" + k, 20 + 110 * ((k - 2) % 3), 40 + 90 * ((k - 2) / 3));
                }
            } else {
                p(0, "help_page_" + (c & ~1), 30, 40);
            }
            btn(1, c % 2 == 1 ? "btn_back_down" : "btn_back", 100, 440);
            clip(1000);
        }
        anim("mainmenu_help_j2me.anim");

        // animFile holds the entry count, then a table of each entry's name and body length, then
        // the bodies in the same order, so an entry's offset is the sum of the lengths before it.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(archive.size());
        for (Map.Entry<String, byte[]> e : archive.entrySet()) {
            d.writeUTF(e.getKey());
            d.writeInt(e.getValue().length);
        }
        for (byte[] body : archive.values()) {
            d.write(body);
        }
        write("animFile", b.toByteArray());
    }

    /**
     * Sliders (regions 0 and 1), sound toggles (2 and 3), and for the menu's settings
     * (back == -1) the language button (part and region 4 on part kind 1) and back (region 5 on
     * part kind 2); in play back is region 5 alone.
     */
    static void settingsClip(int back, boolean pressed) throws IOException {
        p(0, "settings_title", 30, 0);
        p(0, "musicWord2", 30, 60);
        p(0, "effectWord3", 30, 190);
        r(0, 80, 130, 200, 20);
        r(1, 80, 260, 200, 20);
        r(2, 290, 60, 50, 50);
        r(3, 290, 190, 50, 50);
        if (back == -1) {
            p(1, "btn_language", 100, 340);
            r(4, 100, 340, 160, 50);
            p(2, "btn_back", 100, 420);
        } else {
            p(0, pressed ? "btn_back_down" : "btn_back", 100, 420);
        }
        // Region 5 is written in both forms of the clip, so back can be tapped whether or not a
        // part is tied to it.
        r(5, 100, 420, 160, 50);
        clip(1000);
    }

    /** The score board: clip 0, then button 1 and button 2 pressed. */
    static void rankClips(String first) throws IOException {
        for (int c = 0; c < 3; c++) {
            p(0, "rank_title", 30, 20);
            // Clip 1 presses the first button and clip 2 presses back; btn adds both regions to
            // every clip.
            btn(1, first + (c == 1 ? "_down" : ""), 30, 440);
            btn(2, c == 2 ? "btn_back_down" : "btn_back", 190, 440);
            clip(1000);
        }
    }

    // ---------------------------------------------------------------- data

    /** Store bytes by variant: MainGame.toVariant maps each byte to its variant. */
    static final int[] STORE = {1, 3, 0, 2, 5, 7, 4, 6};

    static void levels() throws IOException {
        // Board rows: cubes of all four colours, with 2x2 blocks over consecutive rows.
        int[][] rows = {
            {0, 0, 1, 1, 2, 2, 3}, {0, 0, 1, 1, 2, 2, 3}, {3, 2, 2, 1, 0, 0, 3},
            {3, 2, 2, 1, 0, 0, 1}, {1, 3, 0, 2, 1, 3, 0}, {2, 0, 3, 1, 2, 0, 1}};
        // Launcher runs: mostly balls, with a cube now and then.
        int[][] shots = {{4, 5, 6, 7, 4, 6, 0, 5, 7, 6}, {5, 4, 7, 6, 5, 7, 2, 4, 6, 4}};
        ByteArrayOutputStream levels = new ByteArrayOutputStream();
        ByteArrayOutputStream bullets = new ByteArrayOutputStream();
        DataOutputStream l = new DataOutputStream(levels);
        DataOutputStream b = new DataOutputStream(bullets);
        // Levels holds a short level count, then for each level its row count, 7 columns and one
        // stored byte per cell. Bullets holds the same count, then for each level a short 1, the
        // run length and its bytes.
        l.writeShort(16);
        b.writeShort(16);
        for (int n = 0; n < 16; n++) {
            l.writeShort(rows.length);
            l.writeShort(7);
            for (int y = 0; y < rows.length; y++) {
                for (int x = 0; x < 7; x++) {
                    // Level n starts at row n mod 6, so level 1 begins with rows[1] and ends with
                    // rows[0]. Each variant is mapped through STORE, so variant 0 is stored as 1.
                    l.writeByte(STORE[rows[(y + n) % rows.length][x]]);
                }
            }
            // Even levels use the first run and odd levels the second, each rotated by n.
            int[] run = shots[n % 2];
            b.writeShort(1);
            b.writeShort(run.length);
            for (int i = 0; i < run.length; i++) {
                b.writeByte(STORE[run[(i + n) % run.length]]);
            }
        }
        write("Levels", levels.toByteArray());
        write("Bullets", bullets.toByteArray());
    }

    static void sounds() throws IOException {
        // The order here is the order in mid, and note 60 + i gives each file its own pitch.
        String[] names = {"BGM_Lose.midi", "BGM_Title.midi", "SE_Boom.midi", "SE_Combine.midi",
            "SE_Element.midi", "SE_Shoot.midi", "SE_Touch.midi"};
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(list);
        // mid holds a short count, then each name in modified UTF-8.
        d.writeShort(names.length);
        for (int i = 0; i < names.length; i++) {
            // Each file is a standard MIDI header of length 6: format 0, one track, 96 ticks per
            // quarter note. A 12-byte track follows, with a note on at delta 0 and velocity 64, a
            // note off 96 ticks later, and the end-of-track event.
            d.writeUTF(names[i]);
            // One note: header, then a track of note on, note off and end of track.
            write(names[i], new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, 12, 0, (byte) 0x90, (byte) (60 + i), 64,
                96, (byte) 0x80, (byte) (60 + i), 64, 0, (byte) 0xff, 0x2f, 0});
        }
        write("mid", list.toByteArray());
    }

    static void write(String name, byte[] data) throws IOException {
        // Any existing file of the same name is overwritten.
        FileOutputStream out = new FileOutputStream(new File(OUT, name));
        out.write(data);
        out.close();
    }
}
