/*
 * Static helpers shared by the game's screens: random integers, rectangle and point tests, grid
 * index checks, screen fills, frame timing, and loading or releasing image and animation arrays.
 * Loaders build one element per name in order, so the result lines up index by index with the name
 * array. normalizedCoords and clipRectToBounds return the same static array on every call, so each
 * call overwrites the result of the previous one and callers must read or copy it first. The
 * Random instance and lastRandom are shared by all callers.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared static helpers.
 */
public class GameUtil {

    public static String label1 = " ";
    public static String label2 = " ";
    public static String label3 = " ";
    public static String label4 = " ";

    /**
     * Scale for the float from random.nextFloat before the modulo in randomInt.
     */
    private static int randomRange = 10000;
    private static int lastRandom = 0;
    private static float[] resultFloats = new float[2];
    public static int timeUnit = 1000;
    private static int[] clipRect = new int[4];
    public static float animVersion = 0;
    private static long lastTimeMillis = 0;
    private static float lastFps = 0;
    public static Random random = new Random();

    private static int spareCounter1 = 0;
    private static int spareCounter2 = 0;

    public static boolean isOutsideRange(float value) {
        // True below 0.01 or above 0.02005, so both limits themselves count as inside.
        if (value < 0.0100f) {
            return true;
        } else if (value > 0.02005f) {
            return true;
        }
        return false;
    }

    public static void fillBackground(Graphics graphics) {
        fillScreen(graphics, 0, 150);
    }

    public static void fillScreen(Graphics graphics, int color, int unused) {
        graphics.setColor(color);
        // Fills a 360 by 540 area from the top-left corner; drawBackground fills 360 by 640.
        graphics.fillRect(0, 0, 360, 540);
    }

    public static void startTimer() {
        lastTimeMillis = System.currentTimeMillis();
    }

    /**
     * Needs startTimer or an earlier call to set the base time; with no elapsed milliseconds the
     * float division gives infinity instead of throwing.
     */
    public static void updateFps() {
        long now = System.currentTimeMillis();
        lastFps = 1000.0f / (now - lastTimeMillis);
        lastTimeMillis = now;
    }

    public static void logEvent(String message) {
    }

    public static int findZoneIndex(Clip clip, int x, int y) {
        // Regions are tested in vector order and the first containing one wins, so overlapping
        // regions are resolved by their order; -1 means no region contains the point.
        Vector vector = clip.getRegions();
        for (int idx = 0; idx < vector.size(); idx++) {
            HitRegion region = (HitRegion) vector.elementAt(idx);
            if (region.contains(x, y)) {
                return region.getKind();
            }
        }
        return -1;
    }

    public static void clearArray2D(int[][] array) {
        if (array == null) {
            return;
        }
        if (array != null) {
            // Only the row references are cleared; the outer array keeps its length.
            for (int i = 0; i < array.length; i++) {
                array[i] = null;
            }
        }
    }

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value >= max) {
            // The upper bound is exclusive: clamp(10, 0, 10) returns 9.
            return max - 1;
        }
        return value;
    }

    // Returns a value in [min, max).
    public static int randomInt(int min, int max) {
        if (max == min) {
            return min;
        }
        // Example: randomInt(-2, 3) takes a value in 0..9999, keeps its remainder mod 5 and adds
        // -2, so the result is in -2..2.
        lastRandom = (int) (random.nextFloat() * randomRange) % (max - min) + min;
        return lastRandom;
    }

    public static void waitForGc() {
        // Asks for a collection, then sleeps 100 ms; an interruption is printed and the method
        // still returns normally.
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public static void drawBackground(Graphics graphics, int red, int green, int blue) {
        BaseScreen.setColor(graphics, red, green, blue);
        graphics.fillRect(0, 0, 360, 640);
    }

    public static String substringBefore(String text, String marker) {
        // Cuts at the first occurrence: "a.b.c" with "." gives "a"; without the marker the text
        // comes back unchanged.
        if (text.indexOf(marker) != -1) {
            return text.substring(0, text.indexOf(marker));
        }
        return text;
    }

    public static void releaseImages(Image[] images) {
        if (images == null) {
            return;
        }
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
        }
    }

    public static float[] normalizedCoords(int x, int y, int originX, int originY, int width, int height) {
        // Example: x 180 with origin 0 and width 360 gives 0.5.
        resultFloats[0] = ((float) (x - originX)) / ((float) width);
        resultFloats[1] = ((float) (y - originY)) / ((float) height);
        return resultFloats;
    }

    /**
     * The row is checked before grid[row] is read, so any index pair is safe to pass, and ragged
     * rows use their own lengths; isValidIndex returns the opposite answer.
     */
    public static boolean isOutOfBounds(int row, int col, Object[][] grid) {
        if (row < 0) {
            return true;
        }
        if (row > grid.length - 1) {
            return true;
        }
        if (col < 0) {
            return true;
        }
        if (col > grid[row].length - 1) {
            return true;
        }
        return false;
    }

    public static boolean isValidIndex(Object[][] grid, int row, int col) {
        if (row < 0 || col < 0) {
            return false;
        }
        if (row >= grid.length) {
            return false;
        }
        if (col >= grid[row].length) {
            return false;
        }
        return true;
    }

    // Negative sizes are turned into positive ones by moving the origin first.
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (w1 < 0) {
            x1 += w1;
            w1 = -w1;
        }
        if (h1 < 0) {
            y1 += h1;
            h1 = -h1;
        }
        if (w2 < 0) {
            x2 += w2;
            w2 = -w2;
        }
        if (h2 < 0) {
            y2 += h2;
            h2 = -h2;
        }
        // Comparisons are strict, so rectangles that only touch at an edge count as overlapping:
        // x1 0 and w1 10 overlap x2 10.
        if (x1 + w1 < x2) {
            return false;
        }
        if (x1 > x2 + w2) {
            return false;
        }
        if (y1 + h1 < y2) {
            return false;
        }
        if (y1 > y2 + h2) {
            return false;
        }
        return true;
    }

    public static boolean isPointInRectArray(int x, int y, int[] rect) {
        return isPointInRect(x, y, rect[0], rect[1], rect[2], rect[3]);
    }

    public static boolean isPointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        // Right and bottom edges are excluded here; the inclusive variants below accept points on
        // them.
        if (px >= rx && py >= ry && px < rx + rw && py < ry + rh) {
            return true;
        }
        return false;
    }

    public static boolean isPointInRectInclusive(int px, int py, int rx, int ry, int rw, int rh) {
        if (px >= rx && py >= ry && px <= rx + rw && py <= ry + rh) {
            return true;
        }
        return false;
    }

    public static boolean isPointInRectInclusiveArray(int x, int y, int[] rect) {
        return isPointInRectInclusive(x, y, rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * Example: x -10, w 50 and boundW 30 first become x 0 and w 40, then w is cut to 30. A
     * rectangle lying fully outside can come out with a width or height of zero or below.
     */
    public static int[] clipRectToBounds(int x, int y, int w, int h, int boundW, int boundH) {
        clipRect[0] = x;
        clipRect[1] = y;
        clipRect[2] = w;
        clipRect[3] = h;
        if (x < 0) {
            clipRect[0] = 0;
            clipRect[2] = w + x;
        }
        if (y < 0) {
            clipRect[1] = 0;
            clipRect[3] = h + y;
        }
        if (clipRect[0] + clipRect[2] > boundW) {
            clipRect[2] = boundW - clipRect[0];
        }
        if (clipRect[1] + clipRect[3] > boundH) {
            clipRect[3] = boundH - clipRect[1];
        }
        return clipRect;
    }

    public static Image[] loadImages(String[] names) {
        Image[] images = new Image[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                // A name that fails to load leaves a null entry and a printed message, and loading
                // continues with the next name.
                images[i] = ImageManager.getImage(names[i]);
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("e at getImage:").append(names[i]).toString());
            }
        }
        return images;
    }

    public static Image[][] loadImageGrid(String[][] names) {
        Image[][] images = new Image[names.length][];
        for (int i = 0; i < images.length; i++) {
            // Each row is loaded separately, so rows may differ in length like the name rows.
            images[i] = loadImages(names[i]);
        }
        return images;
    }

    public static boolean containsObject(Object target, Object[] items) {
        for (int i = 0; i < items.length; i++) {
            // target must not be null, while entries in items may be.
            if (target.equals(items[i])) {
                return true;
            }
        }
        return false;
    }

    public static void disposeAnims(AnimationSet[] anims) {
        if (anims == null) {
            return;
        }
        for (int i = 0; i < anims.length; i++) {
            // Every entry must be non-null; the array keeps its references after clearing, so
            // callers null it themselves as ElementCell.dispose does.
            anims[i].clear();
        }
    }

    public static AnimationSet loadAnim(String name) {
        AnimationSet anim = new AnimationSet();
        anim.load(name);
        return anim;
    }

    public static AnimationSet loadAnimAt(String name, int index) {
        AnimationSet anim = new AnimationSet();
        anim.load(name, index);
        return anim;
    }

    public static AnimationSet loadAnimWithListenerAt(String name, int index, ProgressBar listener) {
        AnimationSet anim = new AnimationSet();
        anim.load(name, index, listener);
        return anim;
    }

    public static AnimationSet loadAnimWithListener(String name, ProgressBar listener) {
        AnimationSet anim = new AnimationSet();
        anim.load(name, listener);
        return anim;
    }

    public static AnimationSet[] loadAnims(String[] names) {
        AnimationSet[] anims = new AnimationSet[names.length];
        for (int i = 0; i < names.length; i++) {
            // Loads synchronously in name order; the variants below pass an index or a ProgressBar
            // on to AnimationSet.load.
            anims[i] = new AnimationSet();
            anims[i].load(names[i]);
        }
        return anims;
    }

    public static AnimationSet[] loadAnimsWithListener(String[] names, ProgressBar listener) {
        AnimationSet[] anims = new AnimationSet[names.length];
        for (int i = 0; i < names.length; i++) {
            anims[i] = new AnimationSet();
            anims[i].load(names[i], listener);
        }
        return anims;
    }
}
