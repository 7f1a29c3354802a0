/*
 * Draws text from a glyph grid image. The glyph for a character is the character's position n in
 * chars, found at column n mod columns and row n div columns. The constructor works out the grid
 * size from the image size. drawString moves the start point to suit the anchor, then draws glyph
 * by glyph.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    public String chars;
    public int charWidth;
    public int charHeight;
    public Image image;
    private int rows;
    private int columns;
    private int[][] regions;

    public BitmapFont(String path, String chars, int charWidth, int charHeight) {
        try {
            this.image = ImageManager.getImage(path);
            this.chars = chars;
            this.charWidth = charWidth;
            this.charHeight = charHeight;
            this.columns = this.image.getWidth() / charWidth;
            this.rows = this.image.getHeight() / charHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dispose() {
        this.image = null;
        this.chars = null;
    }

    /**
     * The anchor flags shift the start point. With 10 characters 8 pixels wide, RIGHT moves x left
     * by 80 and HCENTER by 40. BOTTOM lifts y by one glyph height and VCENTER by half of one. Each
     * flag is checked on its own, so the shifts add up.
     */
    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= text.length() * this.charWidth;
        }

        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.charHeight;
        }

        if ((anchor & Graphics.HCENTER) != 0) {
            x -= this.charWidth * text.length() / 2;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.charHeight / 2;
        }

        int sx = 0;
        int sy = 0;
        int orgSX = x;

        for (int i = 0; i < text.length(); ++i) {
            String ch = text.substring(i, i + 1);
            // A character missing from chars draws nothing but still takes its cell, because
            // placement uses i.
            int frame = this.chars.indexOf(ch);
            if (frame >= 0) {
                try {
                    if (this.regions != null) {
                        g.drawRegion(this.image, this.charWidth * frame + this.regions[frame][0], sy + this.regions[frame][1], this.regions[frame][2], this.regions[frame][3], 0, orgSX, y, 20);
                        orgSX += this.regions[frame][2];
                    } else {
                        // With 10 columns, frame 13 is cut from column 3, row 1, and drawn i cell
                        // widths right of x with a top-left anchor.
                        g.drawRegion(this.image, this.charWidth * (frame % this.columns), this.charHeight * (frame / this.columns), this.charWidth, this.charHeight, 0, x + i * this.charWidth, y, 20);
                    }
                } catch (Exception e) {
                    System.out.println("Dictionary异常处1===");
                    e.printStackTrace();
                }
            }
        }

    }
}
