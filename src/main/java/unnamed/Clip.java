/*
 * One frame of an AnimationSet: its loop count, alpha and duration, an ordered list of SpritePart
 * images and a list of HitRegion rectangles. readFrom fills both lists in stream order. Each part
 * is linked to this clip before it reads because SpritePart.readFrom reads the owning set's flags
 * through it. Parts are painted in list order, so later parts cover earlier ones.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Clip {
    public AnimationSet owner;
    public int loopCount;
    public int alpha = 255;
    public long duration = 100L;
    public String name = " ";
    public Vector parts = new Vector();
    public Vector regions = new Vector();

    /**
     * Both lists and the owner end up null, so the clip must not be read or painted afterwards.
     */
    public void clear() {
        for (int i = 0; i < this.parts.size(); ++i) {
            ((SpritePart) this.parts.elementAt(i)).release();
        }

        this.parts.removeAllElements();
        this.parts = null;

        for (int i = 0; i < this.regions.size(); ++i) {
            HitRegion region = (HitRegion) this.regions.elementAt(i);
            region.release();
        }

        this.regions.removeAllElements();
        this.regions = null;
        this.owner = null;
    }

    /**
     * Returns the first part whose kind equals id, or null. A part's kind is only read from files
     * of version 0.02005 or later.
     */
    public SpritePart findPartById(int id) {
        for (int i = 0; i < this.parts.size(); ++i) {
            SpritePart part = (SpritePart) this.parts.elementAt(i);
            if (part.getKind() == id) {
                return part;
            }
        }

        return null;
    }

    /**
     * Stream order: loop count, alpha, duration, name, part count and parts, then region count and
     * regions. Only parts is emptied first, so reading twice into one clip appends to regions.
     */
    public void readFrom(DataInputStream in, int imageIndex, ProgressBar loader) throws IOException {
        this.loopCount = in.readInt();
        this.alpha = in.readInt();
        this.duration = in.readLong();
        this.name = in.readUTF();
        int partCount = in.readInt();
        this.parts.removeAllElements();

        for (int i = 0; i < partCount; ++i) {
            SpritePart part = new SpritePart();
            part.setGroup(this);
            part.readFrom(in, imageIndex, loader);
            this.addPart(part);
        }

        int regionCount = in.readInt();

        for (int i = 0; i < regionCount; ++i) {
            HitRegion region = new HitRegion();
            region.readFrom(in);
            this.regions.addElement(region);
        }

    }

    public long getDuration() {
        return this.duration;
    }

    public Vector getRegions() {
        return this.regions;
    }

    /**
     * Returns the first region whose kind equals id, or null.
     */
    public HitRegion findRegionById(int id) {
        for (int i = 0; i < this.regions.size(); ++i) {
            HitRegion region = (HitRegion) this.regions.elementAt(i);
            if (region.getKind() == id) {
                return region;
            }
        }

        return null;
    }

    public void setOwner(AnimationSet _owner) {
        this.owner = _owner;
    }

    public void addPart(SpritePart part) {
        part.setGroup(this);
        this.parts.addElement(part);
    }

    /**
     * Shifts every part by x, y; paint draws the parts at their stored positions.
     */
    public void paintAt(Graphics g, int x, int y) {
        if (this.parts.size() > 0) {
            for (int i = 0; i < this.parts.size(); ++i) {
                ((SpritePart) this.parts.elementAt(i)).paintAt(g, x, y);
            }
        }

    }

    public void paint(Graphics g) {
        if (this.parts.size() > 0) {
            for (int i = 0; i < this.parts.size(); ++i) {
                ((SpritePart) this.parts.elementAt(i)).paint(g);
            }
        }

    }
}
