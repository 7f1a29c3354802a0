/*
 * A rectangle read from an animation clip and kept in Bounds.values as x, y, width and height.
 * readFrom reads a kind, then one int per value, each scaled by 1.125, so 80 becomes 90.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class HitRegion extends Bounds {
    public HitRegion() {
        this(0, 0, 0, 0);
    }

    public HitRegion(int x, int y, int width, int height) {
        this.setBounds(x, y, width, height);
    }

    public void release() {
        super.release();
    }

    public void readFrom(DataInputStream in) throws IOException {
        super.kind = in.readInt();

        for (int i = 0; i < super.values.length; ++i) {
            super.values[i] = (int) (in.readInt() * 1.125F);
        }

    }

    public int centerY() {
        return super.values[1] + super.values[3] / 2;
    }

    public int centerX() {
        return super.values[0] + super.values[2] / 2;
    }

    /**
     * Tests the point with y moved up by 50.
     */
    public boolean contains(int x, int y) {
        return GameUtil.isPointInRectInclusiveArray(x, y - 50, this.values);
    }
}
