/*
 * Tracks loading progress on a scale of 81. Each onTick advances one of maxSteps steps, then
 * raises the displayed value one tick at a time until it reaches that step's share, sleeping 10 ms
 * per tick. This blocks the calling thread while the bar catches up. loadSheet loads a sprite
 * sheet and then restarts progress over the steps still left.
 */
package unnamed;

public class LoadingBar {
	public int offsetX;
	public int offsetY;
	private static final short[][] colorTable = new short[][]{
			{14, 114, 211},
			{18, 49, 87},
			{18, 49, 87},
			{32, 86, 153},
			{32, 86, 153},
			{45, 121, 215}
	};
	private static final short[] tableA = new short[]{78, 84, 68, 80, 76, 72};
	private static final short[] tableB = new short[]{66, 72, 66, 70, 68, 66};
	public int displayed = 0;
	public int maxProgress;
	public int maxSteps;
	public int targetDisplay;
	public int stepIndex;
	public int tickIndex;
	public int frameInterval;
	public int frameCounter;
	public boolean frameReady;
	public volatile String pendingName;
	public volatile SpriteSheet loadedSheet;
	public BaseScreen canvas;
	public boolean visible = true;
	public static boolean skipLoading;
	public static final short[][] sourceRects = new short[][]{{168, 36, 0, 0}, {168, 24, 0, 36}, {6, 12, 168, 0}};

	// Progress is measured on a scale of 81.
	private void advance() {
		++this.stepIndex;
		if (this.stepIndex > this.maxSteps) {
			this.stepIndex = this.maxSteps;
		}

		// For example, maxSteps 9 with stepIndex 3 gives a target of 27.
		this.targetDisplay = this.stepIndex * 81 / this.maxSteps;
		while (this.displayed < this.targetDisplay) {
			++this.tickIndex;
			if (this.tickIndex > this.maxProgress) {
				this.tickIndex = this.maxProgress;
			}

			// displayed rises by one only while tick progress, on the maxProgress scale, keeps
			// pace. Once tickIndex reaches maxProgress, displayed jumps to 81, which ends the loop
			// for any target.
			if (this.tickIndex * 81 / this.maxProgress >= this.displayed) {
				this.displayed = this.tickIndex == this.maxProgress ? 81 : this.displayed + 1;
			}

			// Every fourth tick counts a frame. With frameInterval 25, frameReady is set after 100
			// ticks.
			if (this.tickIndex % 4 == 0) {
				++this.frameCounter;
				if (this.frameCounter == this.frameInterval) {
					this.frameCounter = 0;
					if (!this.frameReady) {
						this.frameReady = true;
					}
				}
			}

			BaseScreen.sleep(10L);
		}
	}

	public void onTick(Object item) {
		this.advance();
	}

	public void loadSheet(String path, String name) {
		if (path != null) {
			this.pendingName = name;
			BaseScreen.sleep(100L);

			try {
				this.loadedSheet = SpriteSheet.load(path, LoadingBar.sourceRects, null);
			} catch (Exception e) {
			}

			this.pendingName = null;
			// Progress restarts from zero for the remaining work.
			this.targetDisplay = 0;
			this.displayed = 0;
			// For example, maxSteps 10 with 4 steps done leaves 6. If the steps done are not fewer
			// than maxSteps, maxSteps is kept as it was.
			this.maxSteps = this.maxSteps > this.stepIndex ? this.maxSteps - this.stepIndex : this.maxSteps;
			this.stepIndex = 0;
			this.tickIndex = 0;
		}

		BaseScreen.sleep(100L);
	}

	public static void setSkipLoading(boolean skip) {
		LoadingBar.skipLoading = skip;
	}

	public LoadingBar(BaseScreen canvas, int maxSteps) {
		this.canvas = canvas;
		this.maxSteps = maxSteps;
		this.canvas.setBackColor(-1);
		// Centres a 240-by-240 area on the screen. For example, a width of 360 gives offsetX 60.
		this.offsetX = (BaseScreen.screenWidth - 240) / 2;
		this.offsetY = (BaseScreen.screenHeight - 240) / 2;
		this.maxProgress = 250;
		this.frameInterval = 25;
	}
}
