/*
 * elapsed returns the milliseconds since the last mark or elapsed call, then restarts the count
 * from now.
 */
package unnamed;

public class FrameTimer {
    public long timestamp;

    public void reset() {
    }

    public void mark() {
        this.timestamp = System.currentTimeMillis();
    }

    public long elapsed() {
        long now = System.currentTimeMillis();
        long elapsed = now - this.timestamp;
        this.timestamp = now;
        return elapsed;
    }
}
