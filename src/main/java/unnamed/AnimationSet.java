/*
 * Holds the ordered clips of one animation entry, plus the looping and flipped flags that the
 * clips and their parts check while reading. load opens the entry through AnimArchive and settles
 * the format version in the shared GameUtil.animVersion. readFrom then builds each Clip and links
 * it to this set before its data is read. The paint methods pick one clip by index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class AnimationSet {
    public Vector clips;
    public boolean looping = false;
    public boolean flipped = false;

    public AnimationSet() {
        this.clips = new Vector();
    }

    /**
     * clips is null afterwards, so the set must not be loaded or painted again.
     */
    public void clear() {
        for (int i = 0; i < this.clips.size(); ++i) {
            ((Clip) this.clips.elementAt(i)).clear();
        }

        this.clips.removeAllElements();
        this.clips = null;
    }

    public void load(String path, int imageIndex) {
        this.load(path, imageIndex, null);
    }

    /**
     * The stream starts with a float version, kept globally in GameUtil.animVersion for the part
     * readers. If that value is out of range, version 0.01 is assumed and reading starts again
     * from byte 0.
     */
    public void load(String path, int imageIndex, ProgressBar loader) {
        DataInputStream is = null;

        try {
            is = AnimArchive.instance.openAnim(path);
            GameUtil.animVersion = is.readFloat();
            // No valid version header: reopen the stream from the start and read it as the oldest format
            if (GameUtil.isOutsideRange(GameUtil.animVersion)) {
                is.close();
                is = AnimArchive.instance.openAnim(path);
                throw new IOException();
            }
        } catch (IOException e) {
            GameUtil.animVersion = 0.01F;
        }

        // When the range check fails, reading starts from byte 0 of the reopened stream; otherwise
        // it starts right after the version float.
        try {
            this.readFrom(is, imageIndex, loader);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void load(String path) {
        this.load(path, 0, null);
    }

    public void load(String path, ProgressBar loader) {
        this.load(path, 0, loader);
    }

    /**
     * The header is clip count and looping flag, then, from version 0.02004, the flipped flag and
     * one skipped byte. Each clip gets its owner before it reads because its parts read these
     * flags through it.
     */
    private void readFrom(DataInputStream in, int imageIndex, ProgressBar loader) throws IOException {
        int clipCount = in.readInt();
        this.looping = in.readBoolean();
        if (GameUtil.animVersion >= 0.02004F) {
            this.flipped = in.readBoolean();
            in.readByte();
        } else {
            this.flipped = false;
        }

        this.clips.removeAllElements();

        for (int i = 0; i < clipCount; ++i) {
            Clip clip = new Clip();
            clip.setOwner(this);
            clip.readFrom(in, imageIndex, loader);
            this.clips.addElement(clip);
        }
    }

    public int getClipCount() {
        return this.clips.size();
    }

    public Clip getClip(int idx) {
        return (Clip) this.clips.elementAt(idx);
    }

    public void paintClip(Graphics g, int clipIdx) {
        if (!this.isOutOfRange(clipIdx)) {
            this.getClip(clipIdx).paint(g);
        }
    }

    public void paintClipAt(Graphics g, int clipIdx, int x, int y) {
        if (!this.isOutOfRange(clipIdx)) {
            this.getClip(clipIdx).paintAt(g, x, y);
        }
    }

    /**
     * A negative index, or one equal to or past the clip count, makes the paint methods draw
     * nothing.
     */
    public boolean isOutOfRange(int idx) {
        return idx < 0 || idx >= this.clips.size();
    }
}
