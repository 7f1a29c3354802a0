/*
 * One image piece of a Clip: its file, a source rectangle and a destination, plus alpha, rotation,
 * offsets, transform and scale. readFrom fills these in stream order and loads the image through
 * ImageManager. drawPart cuts the source rectangle at x, y, with size values[2] by values[3], and
 * draws it at values[0], values[1] plus the caller's offset.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpritePart extends Bounds {
    public Image image;
    public String fileName;
    public int x;
    public int y;
    public float rotation;
    public int offsetX;
    public int offsetY;
    public int blendMode = 256;
    public float scale = 1.0F;
    public Clip group;
    private String[] names;

    /**
     * Bounds releases its own state first; then the names, file name, image and clip link are
     * cleared.
     */
    public void release() {
        super.release();
        if (this.names != null) {
            for (int i = 0; i < this.names.length; ++i) {
                this.names[i] = null;
            }

            this.names = null;
        }

        this.fileName = null;
        this.image = null;
        this.group = null;
    }

    public void setGroup(Clip _group) {
        this.group = _group;
    }

    /**
     * Fields are gated on the format version that AnimationSet.load stores in GameUtil.animVersion.
     * Reads must follow the file order exactly, and a gated field is absent from older files.
     * Coordinates are scaled by 1.125.
     */
    public void readFrom(DataInputStream in, int imageIndex, ProgressBar loader) throws IOException {
        if (GameUtil.animVersion >= 0.02005F) {
            super.kind = in.readInt();
        }

        // In a flipped set each part lists one file name per image variant, and imageIndex chooses
        // one, so index 1 of a, b picks b. Otherwise a single name is stored.
        if (this.group.owner.flipped) {
            this.names = new String[in.readInt()];

            for (int i = 0; i < this.names.length; ++i) {
                this.names[i] = in.readUTF();
            }

            this.fileName = this.names[imageIndex];
        } else {
            this.fileName = in.readUTF();
        }

        this.image = ImageManager.getImage(this.fileName);
        // The loader ticks once per part, after its image is fetched.
        if (loader != null) {
            loader.onTick(null);
        }

        if (GameUtil.animVersion >= 0.02001F) {
            this.alpha = in.readInt();
        } else {
            this.alpha = 255;
        }

        this.x = (int) (in.readInt() * 1.125F);
        this.y = (int) (in.readInt() * 1.125F);
        super.values[2] = (int) (in.readInt() * 1.125F);
        super.values[3] = (int) (in.readInt() * 1.125F);
        if (this.group.owner.looping) {
            super.values[0] = (int) (in.readInt() * 1.125F);
            super.values[1] = (int) (in.readInt() * 1.125F);
        } else {
            super.values[0] = (int) (in.readInt() * 1.125F);
            super.values[1] = (int) (in.readInt() * 1.125F);
        }

        // When the image loaded, the source rectangle is replaced by GameUtil.clipRectToBounds
        // applied with the image's size. For bg_01 the height is set to the full image height
        // first.
        if (this.image != null) {
            if (this.fileName.equalsIgnoreCase("bg_01") || this.fileName.equalsIgnoreCase("bg_01.png")) {
                super.values[3] = this.image.getHeight();
            }

            int[] frameBounds = GameUtil.clipRectToBounds(this.x, this.y, super.values[2], super.values[3], this.image.getWidth(), this.image.getHeight());
            this.x = frameBounds[0];
            this.y = frameBounds[1];
            super.values[2] = frameBounds[2];
            super.values[3] = frameBounds[3];
        }

        if (GameUtil.animVersion > 0.01F) {
            this.rotation = in.readFloat();
            this.offsetX = in.readInt();
            this.offsetY = in.readInt();
        } else {
            this.rotation = 0.0F;
            this.offsetX = 0;
            this.offsetY = 0;
        }

        // blendMode becomes the drawRegion transform. A stored 256 becomes 0 (none) and 1024
        // becomes 2, which MIDP defines as a horizontal mirror. Other values stay as read, and
        // older files get 0.
        if (GameUtil.animVersion >= 0.02002F) {
            this.blendMode = in.readInt();
            switch (this.blendMode) {
                case 256:
                    this.blendMode = 0;
                    break;
                case 1024:
                    this.blendMode = 2;
            }
        } else {
            this.blendMode = 0;
        }

        if (GameUtil.animVersion >= 0.02003F) {
            // A stored percentage: 150 gives scale 1.5.
            this.scale = (float) in.readInt() / 100;
        }

    }

    /**
     * Draws through drawPart at the destination shifted by x, y; paint passes 0, 0.
     */
    public void paintAt(Graphics g, int x, int y) {
        if (this.alpha < 255) {
        }

        if (this.rotation != 0.0F) {
            if (this.scale != 1.0F) {
            }

            this.drawPart(g, x, y);
        } else {
            if (this.scale != 1.0F) {
            }

            this.drawPart(g, x, y);
            if (this.scale != 1.0F) {
            }
        }

        if (this.alpha < 255) {
        }

    }

    private void drawPart(Graphics g, int xOffset, int yOffset) {
        if (this.image != null) {
            if (this.blendMode != 0) {
            }

            // Anchor 20 is TOP | LEFT, so the destination plus offset is the top-left corner.
            g.drawRegion(this.image, this.x, this.y, super.values[2], super.values[3], this.blendMode, super.values[0] + xOffset, super.values[1] + yOffset, 20);
            if (this.blendMode != 0) {
            }
        }

    }

    public void paint(Graphics g) {
        this.paintAt(g, 0, 0);
    }
}
