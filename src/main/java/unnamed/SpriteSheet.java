/*
 * A sheet image cut into frames. Each frame is a source rectangle kept in four parallel arrays
 * indexed by frame number. load reads the image through SaveStore, and fillFrames copies each
 * rectangle from a short table. Drawing passes a frame's rectangle and a MIDP transform to
 * drawRegion with a top-left anchor.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    public Image image;
    public int[] srcX;
    public int[] srcY;
    public int[] width;
    public int[] height;
    public int flip = 0;

    public int getFrameWidth(int idx) {
        return this.getFrameWidth(idx, 0);
    }

    /**
     * Transforms 4 to 7 turn the image by 90 or 270 degrees, so the drawn width is the stored
     * height. getFrameHeight swaps the same way.
     */
    public int getFrameWidth(int idx, int flip) {
        int w = 0;
        switch (flip) {
            case 4:
            case 5:
            case 6:
            case 7:
                w = this.height[idx];
                break;
            default:
                w = this.width[idx];
        }

        return w;
    }

    public int getFrameHeight(int idx) {
        return this.getFrameHeight(idx, 0);
    }

    public int getFrameHeight(int idx, int flip) {
        int h = 0;
        switch (flip) {
            case 4:
            case 5:
            case 6:
            case 7:
                h = this.width[idx];
                break;
            default:
                h = this.height[idx];
        }

        return h;
    }

    /**
     * When the sheet-wide flip is non-zero, every draw uses it as the transform.
     */
    public void draw(Graphics g, int idx, int x, int y) {
        if (this.flip != 0) {
            this.drawWithFlip(g, idx, x, y, this.flip);
        } else {
            g.drawRegion(this.image, this.srcX[idx], this.srcY[idx], this.width[idx], this.height[idx], 0, x, y, 20);
        }

    }

    public void drawWithFlip(Graphics g, int idx, int x, int y, int flip) {
        g.drawRegion(this.image, this.srcX[idx], this.srcY[idx], this.width[idx], this.height[idx], flip, x, y, 20);
    }

    public static SpriteSheet load(String resName, short[][] data, LoadingBar loader) throws IOException {
        SpriteSheet sheet = new SpriteSheet();
        sheet.image = SaveStore.loadImage(resName);
        return fillFrames(sheet, data, resName, loader);
    }

    /**
     * Each row of data is width, height, source x and source y, so row 16, 24, 32, 0 becomes a 16
     * by 24 frame cut at 32, 0. The loader ticks once per sheet, after all frames are filled.
     */
    public static SpriteSheet fillFrames(SpriteSheet sheet, short[][] data, String resName, LoadingBar loader) throws IOException {
        sheet.srcX = new int[data.length];
        sheet.srcY = new int[data.length];
        sheet.width = new int[data.length];
        sheet.height = new int[data.length];

        for (int i = 0; i < data.length; ++i) {
            sheet.srcX[i] = data[i][2];
            sheet.srcY[i] = data[i][3];
            sheet.width[i] = data[i][0];
            sheet.height[i] = data[i][1];
        }

        if (loader != null) {
            loader.onTick(sheet);
        }

        return sheet;
    }
}
