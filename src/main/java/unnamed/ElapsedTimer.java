/*
 * Counts time only through addElapsed, which adds amounts supplied by the caller, and reports
 * expiry once their sum reaches the target. Both setTarget and restart reset the sum to zero.
 */
package unnamed;

public class ElapsedTimer {
	private long startTime;
	private long accumulated;
	private long lastTime;
	private long target;

	public ElapsedTimer() {
		this.reset();
	}

	public void stop() {
	}

	public void restart() {
		this.reset();
	}

	public void setTarget(long target) {
		this.target = target;
		this.reset();
	}

	public void reset() {
		this.startTime = System.currentTimeMillis();
		this.lastTime = System.currentTimeMillis();
		this.accumulated = 0L;
	}

	public void addElapsed(long elapsed) {
		this.lastTime = System.currentTimeMillis();
		this.accumulated += elapsed;
	}

	/**
	 * With the default target of 0 this is true at once. With a target of 500, adds of 200 and 300
	 * make it true.
	 */
	public boolean isExpired() {
		return this.accumulated >= this.target;
	}
}
