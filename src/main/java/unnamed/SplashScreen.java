/*
 * Plays a splash sequence over 50 timed frames and then returns null. runLoop advances step after
 * each sleep and changes phase at steps 29 and 44. paint, synchronised on the same object, draws
 * the layers the current phase calls for. Phase 0 draws a frame placed by stepTable, phase 1 adds
 * frame 0 sliding into place, and phase 2 adds a run of further frames. When flag bit 1 is set,
 * phase 2 also draws frames from a second sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SplashScreen extends BaseScreen {
	private SpriteSheet loadingSheet;
	private int originX;
	private int originY;
	private boolean drawing;
	/**
	 * Each row is a frame index of the loading sheet followed by x and y offsets from the origin.
	 * paint picks the row by step.
	 */
	private static final int[][] stepTable = new int[][]{
			{1, -60, -12}, {1, -42, -6}, {1, -24, 6}, {2, -6, 18},
			{1, 0, 12}, {3, 6, 6}, {1, 12, 12}, {2, 18, 18},
			{1, 24, 12}, {3, 30, 6}, {1, 36, 12}, {2, 42, 18},
			{1, 48, 12}, {3, 54, 6}, {1, 60, 12}, {2, 66, 18},
			{1, 66, 12}, {3, 66, 6}, {1, 66, 12}, {2, 66, 18},
			{4, 60, 12}, {5, 54, 6}, {6, 48, -6}, {6, 54, 0},
			{6, 48, -6}, {6, 54, 0}, {6, 48, -6}, {5, 54, 6},
			{4, 60, 12}, {2, 66, 18}, {1, 48, 12}, {3, 36, 6},
			{1, 24, 12}, {2, 12, 18}, {1, 6, 12}, {2, -12, 18},
			{1, -12, 12}, {3, -12, 6}, {1, -12, 12}, {2, -12, 18},
			{1, -12, 0}, {1, -6, -18}, {3, 0, -30}, {1, 19, -12},
			{1, 19, 3}
	};
	/**
	 * Offsets for frame 0 in phase 1. They move it left step by step until it rests at the origin.
	 */
	private static final int[][] slideOffsets = new int[][]{{162, 0}, {126, 0}, {84, 0}, {42, 0}, {18, 0}, {6, 0}, {0, 0}};
	private int phase;
	private int step;
	private byte flags;
	private SpriteSheet extraSheet;

	public SplashScreen() {
		this((byte)0);
	}

	public SplashScreen(byte flags) {
		this.flags = flags;
	}

	public BaseScreen runLoop() throws Exception {
		super.setBackColor(16777215);
		this.loadingSheet = SpriteSheet.load("j_loading.png", new short[][]{{186, 36, 0, 0}, {6, 6, 192, 1}, {8, 6, 199, 2}, {6, 8, 208, 0}, {9, 12, 191, 8}, {10, 16, 191, 24}, {16, 30, 207, 8}, {18, 8, 0, 48}, {18, 8, 24, 48}, {18, 8, 47, 48}, {18, 8, 71, 48}, {18, 8, 95, 48}}, null);
		this.originX = (BaseScreen.screenWidth - this.loadingSheet.getFrameWidth(0)) / 2;
		this.originY = (BaseScreen.screenHeight - this.loadingSheet.getFrameHeight(0)) / 2;
		if ((this.flags & 1) > 0) {
			this.extraSheet = SpriteSheet.load("j_loading_sc.png", new short[][]{{78, 18, 0, 0}, {78, 18, 0, 18}, {78, 18, 0, 36}, {78, 18, 0, 54}, {78, 18, 0, 72}}, null);
		}

		this.drawing = true;
		// Frames wait 100 ms, then 250 ms from step 44, and 2000 ms on the last frame. Without a
		// key press this takes 4.4 + 1.25 + 2 = 7.65 seconds.
		int delay = 100;

		for(int frame = 0; frame < 50; ++frame) {
			// A pending key skips straight to the last frame.
			if (BaseScreen.pendingKey != 0) {
				this.clearKeys();
				// Setting frame to 49 makes this the last pass. Phase 2 at step 49 lets paint draw
				// every layer in its final position.
				frame = this.step = 49;
				this.phase = 2;
			}

			switch (this.step) {
			case 29:
				this.phase = 1;
				break;
			case 44:
				this.phase = 2;
				delay = 250;
			}

			if (frame == 49) {
				delay = 2000;
			}

			BaseScreen.sleep(delay);
			++this.step;
		}

		// `drawing` is cleared before the sheet is dropped, both while holding the lock that
		// `paint` holds, so `paint` never reaches the null sheet.
		synchronized (this) {
			this.drawing = false;
			this.loadingSheet = null;
		}
		System.gc();
		return null;
	}

	public synchronized void paint(Graphics g) {
		g.setColor(16777215);
		g.fillRect(0, 0, BaseScreen.getScreenWidth(), BaseScreen.getScreenHeight());
		if (this.drawing) {
			// Cases fall through, so phase 2 also draws the phase 1 and phase 0 layers. Later
			// draws paint over earlier ones.
			switch (this.phase) {
			case 2:
				// Capped at 4. For example, step 46 draws sheet frame 9, and from step 48 on frame
				// 11 stays.
				int index = this.step - 44 > 4 ? 4 : this.step - 44;
				this.loadingSheet.draw(g, 7 + index, this.originX + 144, this.originY + 18);
				if ((this.flags & 1) > 0) {
					this.extraSheet.draw(g, index, this.originX + 66, this.originY + 30);
				}
			case 1:
				// Capped at the last offset. For example, step 31 uses x offset 84, and from step
				// 35 on it uses 0.
				index = this.step - 29 > SplashScreen.slideOffsets.length - 1 ? SplashScreen.slideOffsets.length - 1 : this.step - 29;
				this.loadingSheet.draw(g, 0, this.originX + SplashScreen.slideOffsets[index][0], this.originY + SplashScreen.slideOffsets[index][1]);
			case 0:
				// stepTable has 45 rows, so step is capped at index 44.
				index = this.step > 44 ? 44 : this.step;
				this.loadingSheet.draw(g, SplashScreen.stepTable[index][0], this.originX + SplashScreen.stepTable[index][1], this.originY + SplashScreen.stepTable[index][2]);
			default:
			}
		}
	}
}
