package unnamed;

public class FrameTimer {
    public long timestamp;

    public void reset() {
    }

    public void mark() {
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Returns milliseconds since the last mark or elapsed call, then restarts the interval from
     * now.
     */
    public long elapsed() {
        GameUtil.currentTime = System.currentTimeMillis();
        GameUtil.tempLong2 = GameUtil.currentTime - this.timestamp;
        this.timestamp = GameUtil.currentTime;
        return GameUtil.tempLong2;
    }
}
