/*
 * Runs a sound settings screen: runLoop loads images and an animation whose clip 0 regions place
 * the widgets, then polls until a tap on a sprite ends the wait. Press, drag and release each pick
 * the sprite under the touch. On a slider's hit box they also set that channel's volume on
 * ScoreManager from the touch's horizontal fraction. A confirmed tap toggles music or effects, or,
 * on the confirm sprite, saves data, frees resources and returns null. paint reads the same
 * ScoreManager flags and volumes, so sliders and switches show whatever the touch handlers last
 * stored.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SoundSettingScreen extends BaseScreen {
	private AnimationSet animation;
	private String animPath = "soundSet_j2me.anim";
	/**
	 * -1 means no sprite under the last touch; otherwise it holds pickSprite's result, which
	 * applyToggle reads as 0 music, 1 effects and 2 confirm.
	 */
	private int selectedIndex = -1;
	/**
	 * 1 while loading, 4 once begin runs and the screen takes input, 6 after confirm; only 4 draws
	 * widgets or reacts to touches.
	 */
	private byte state = 0;
	private ProgressBar overlay;
	/**
	 * Set by onReleased, then polled and cleared by runLoop.
	 */
	private boolean tapped = false;
	public boolean exitRequested = false;
	private byte variant;
	private Image bgCommon;
	private Image background1;
	private Image background2;
	/**
	 * Two rows of {x, y, width, height}: row 0 is the effects slider, row 1 the music slider, both
	 * filled in loadResources.
	 */
	private int[][] hitBoxes;
	/**
	 * Extra width and height added to each slider hit box around its centre, so a touch up to 25
	 * px above or below the bar still counts.
	 */
	private int[] hitPadding = new int[] { 0, 50 };
	private Image slide0Image;
	private String slide0Name = "slide0";
	private Image slide1Image;
	private String slide1Name = "slide1";
	private Image[] effectWordImages;
	private String[] effectWordNames = { "effectWord3", "effectWord2", "effectWord" };
	private Image[] soundWordImages;
	private String[] soundWordNames = { "soundWord3", "soundWord2", "soundWord" };
	private Image[] musicWordImages;
	private String[] musicWordNames = { "musicWord2", "musicWord1", "musicWord" };
	private Image[][] sureImages;
	/**
	 * Row 0 holds the plain confirm images and row 1 the highlighted ones; columns follow variant.
	 */
	private String[][] sureNames = new String[][] { { "sure02", "sure01", "sure0" }, { "sure12", "sure11", "sure1" } };
	private Image[] soundImages;
	/**
	 * Index 0 is drawn while a channel is on, index 1 while it is off.
	 */
	private String[] soundNames = { "sound0", "sound1" };
	private Image bearHeadImage;
	private String bearHeadName = "bearHead";

	public void loadResources(ProgressBar pb) {
		this.bgCommon = ImageManager.getImage("bg_common");
		this.background1 = ImageManager.getImage("background1_ding");
		this.background2 = ImageManager.getImage("background_di1");
		// When a progress overlay is set, each tick marks one finished load stage.
		if (this.overlay != null)
			this.overlay.onTick(null);
		this.animation = GameUtil.loadAnim(this.animPath);
		this.slide0Image = ImageManager.instance.getImage(this.slide0Name);
		this.slide1Image = ImageManager.instance.getImage(this.slide1Name);
		this.bearHeadImage = ImageManager.instance.getImage(this.bearHeadName);
		if (this.overlay != null)
			this.overlay.onTick(null);
		this.effectWordImages = GameUtil.loadImages(this.effectWordNames);
		this.soundWordImages = GameUtil.loadImages(this.soundWordNames);
		this.musicWordImages = GameUtil.loadImages(this.musicWordNames);
		this.sureImages = GameUtil.loadImageGrid(this.sureNames);
		this.soundImages = GameUtil.loadImages(this.soundNames);
		if (this.overlay != null)
			this.overlay.onTick(null);
		// Each box takes its slider region's centre and slide1Image's size, then grows by
		// hitPadding; e.g. centre (180, 200) with a 200x20 image gives x 80, y 190, then y 165 and
		// height 70, width unchanged.
		this.hitBoxes = new int[2][4];
		Vector regions = this.animation.getClip(0).getRegions();
		for (int j = 0; j < regions.size(); ++j) {
			HitRegion r = (HitRegion) regions.elementAt(j);
			switch (r.getKind()) {
				// Kind -4 is the music slider, since paint draws it with bgmVolume.
				case -4:
					this.hitBoxes[1][0] = r.centerX() - this.slide1Image.getWidth() / 2;
					this.hitBoxes[1][1] = r.centerY() - this.slide1Image.getHeight() / 2;
					this.hitBoxes[1][2] = this.slide1Image.getWidth();
					this.hitBoxes[1][3] = this.slide1Image.getHeight();
					this.hitBoxes[1][0] = this.hitBoxes[1][0] - this.hitPadding[0] / 2;
					this.hitBoxes[1][1] = this.hitBoxes[1][1] - this.hitPadding[1] / 2;
					this.hitBoxes[1][2] = this.hitBoxes[1][2] + this.hitPadding[0];
					this.hitBoxes[1][3] = this.hitBoxes[1][3] + this.hitPadding[1];
					break;
				// Kind -5 is the effects slider, drawn with seVolume.
				case -5:
					this.hitBoxes[0][0] = r.centerX() - this.slide1Image.getWidth() / 2;
					this.hitBoxes[0][1] = r.centerY() - this.slide1Image.getHeight() / 2;
					this.hitBoxes[0][2] = this.slide1Image.getWidth();
					this.hitBoxes[0][3] = this.slide1Image.getHeight();
					this.hitBoxes[0][0] = this.hitBoxes[0][0] - this.hitPadding[0] / 2;
					this.hitBoxes[0][1] = this.hitBoxes[0][1] - this.hitPadding[1] / 2;
					this.hitBoxes[0][2] = this.hitBoxes[0][2] + this.hitPadding[0];
					this.hitBoxes[0][3] = this.hitBoxes[0][3] + this.hitPadding[1];
					break;
			}
		}
		if (this.overlay != null)
			this.overlay.onTick(null);
	}

	private void handleTouch(int x, int y) {
		switch (this.state) {
			case 0:
				break;
			case 1:
				break;
			case 4:
				// Every box containing the point sets its channel's volume, but only while that
				// channel is on; f[0] times 100 is truncated by the cast, so an f[0] of 0.257
				// gives 25.
				for (int i = 0; i < this.hitBoxes.length; ++i) {
					if (!GameUtil.isPointInRect(x, y, this.hitBoxes[i][0], this.hitBoxes[i][1], this.hitBoxes[i][2],
							this.hitBoxes[i][3]))
						continue;
					float[] f = GameUtil.normalizedCoords(x, y, this.hitBoxes[i][0], this.hitBoxes[i][1],
							this.hitBoxes[i][2], this.hitBoxes[i][3]);
					if (i == 0 && ScoreManager.instance.seOn)
						ScoreManager.instance.seVolume = (int) (f[0] * 100.0f);
					if (i == 1 && ScoreManager.instance.bgmOn)
						ScoreManager.instance.setBgmVolume((int) (f[0] * 100.0f));
				}
		}
	}

	public void begin(ProgressBar pb) {
		// variant indexes the three-entry word and confirm image arrays, so getLanguage must
		// return 0 to 2.
		this.variant = ScoreManager.instance.getLanguage();
		this.state = 4;
	}

	/**
	 * Runs after each confirmed tap; only state 4 acts on the selection, and the repaint shows the
	 * result.
	 */
	private void updateState() {
		switch (this.state) {
			case 4:
				this.applyToggle();
				break;
		}
		this.repaint();
	}

	private void resetSelection() {
		this.selectedIndex = -1;
	}

	/**
	 * Toggles flip the flag rather than set it, so each tap inverts the channel; selection 2 ends
	 * runLoop through exitRequested.
	 */
	private void applyToggle() {
		if (this.selectedIndex != -1) {
			switch (this.selectedIndex) {
				case 0:
					ScoreManager.instance.bgmOn = !ScoreManager.instance.bgmOn;
					break;
				case 1:
					ScoreManager.instance.seOn = !ScoreManager.instance.seOn;
					break;
				case 2:
					this.state = 6;
					this.exitRequested = true;
			}
		}
	}

	public void paint(Graphics g) {
		try {
			if (this.overlay != null) {
				this.overlay.paint(g);
				return;
			}
			// Anchor 20 is LEFT|TOP, and anchor 3 used below is HCENTER|VCENTER.
			g.drawImage(this.background1, 0, 0, Graphics.LEFT | Graphics.TOP);
			// The widget layer is shifted down 50 px, and the matching translate at the end undoes
			// it.
			g.drawImage(this.background2, 0, 590, Graphics.LEFT | Graphics.TOP);
			g.translate(0, 50);
			switch (this.state) {
				case 0:
					break;
				case 1:
					break;
				case 4:
					g.drawImage(this.bgCommon, 0, 0, 20);
					Vector regions = this.animation.getClip(0).getRegions();
					for (int i = 0; i < regions.size(); ++i) {
						HitRegion r = (HitRegion) regions.elementAt(i);
						switch (r.getKind()) {
							case -4:
								// The track is drawn whole, then slide1Image is clipped to volume
								// percent of its width from its left edge; e.g. centre x 180,
								// width 200, volume 50 clips from 80 to 180. The clip is reset and
								// the bear head drawn at the fill's right end, vertically centred.
								g.drawImage(this.slide0Image, r.centerX(), r.centerY(), 3);
								if (ScoreManager.instance.bgmOn) {
									g.setClip(r.centerX() - this.slide1Image.getWidth() / 2,
											r.centerY() - this.slide1Image.getHeight() / 2,
											this.slide1Image.getWidth() * ScoreManager.instance.bgmVolume / 100,
											this.slide1Image.getHeight());
									g.drawImage(this.slide1Image, r.centerX(), r.centerY(), 3);
									g.setClip(0, 0, 360, 540);
									g.drawImage(this.bearHeadImage,
											r.centerX() - this.slide1Image.getWidth() / 2 + this.slide1Image
													.getWidth() * ScoreManager.instance.bgmVolume / 100,
											r.centerY() - this.slide1Image.getHeight() / 2
													+ this.slide1Image.getHeight() / 2,
											3);
									// This break leaves the case, so the head is drawn only once.
									break;
								}
								// With music off no fill is drawn and the head sits at the
								// slider's left edge.
								g.drawImage(this.bearHeadImage, r.centerX() - this.slide1Image.getWidth() / 2,
										r.centerY() - this.slide1Image.getHeight() / 2
												+ this.slide1Image.getHeight() / 2,
										3);
								break;
							// Same drawing as the music slider, but driven by seOn and seVolume.
							case -5:
								g.drawImage(this.slide0Image, r.centerX(), r.centerY(), 3);
								if (ScoreManager.instance.seOn) {
									g.setClip(r.centerX() - this.slide1Image.getWidth() / 2,
											r.centerY() - this.slide1Image.getHeight() / 2,
											this.slide1Image.getWidth() * ScoreManager.instance.seVolume / 100,
											this.slide1Image.getHeight());
									g.drawImage(this.slide1Image, r.centerX(), r.centerY(), 3);
									g.setClip(0, 0, 360, 540);
									g.drawImage(this.bearHeadImage,
											r.centerX() - this.slide1Image.getWidth() / 2 + this.slide1Image
													.getWidth() * ScoreManager.instance.seVolume / 100,
											r.centerY() - this.slide1Image.getHeight() / 2
													+ this.slide1Image.getHeight() / 2,
											3);
									break;
								}
								g.drawImage(this.bearHeadImage, r.centerX() - this.slide1Image.getWidth() / 2,
										r.centerY() - this.slide1Image.getHeight() / 2
												+ this.slide1Image.getHeight() / 2,
										3);
								break;
							case -3:
								g.drawImage(this.effectWordImages[this.variant], r.centerX(), r.centerY(), 3);
								break;
							case -2:
								g.drawImage(this.soundWordImages[this.variant], r.centerX(), r.centerY(), 3);
								break;
							case -1:
								g.drawImage(this.musicWordImages[this.variant], r.centerX(), r.centerY(), 3);
								break;
							// Switch icons for kind 0 show music and for kind 1 show effects, the
							// same indices applyToggle toggles.
							case 0:
								if (ScoreManager.instance.bgmOn) {
									g.drawImage(this.soundImages[0], r.centerX(), r.centerY(), 3);
									break;
								}
								g.drawImage(this.soundImages[1], r.centerX(), r.centerY(), 3);
								break;
							case 1:
								if (ScoreManager.instance.seOn) {
									g.drawImage(this.soundImages[0], r.centerX(), r.centerY(), 3);
									break;
								}
								g.drawImage(this.soundImages[1], r.centerX(), r.centerY(), 3);
								break;
							case 2:
								// Highlighted while the current selection is the confirm sprite.
								if (r.getKind() == this.selectedIndex) {
									g.drawImage(this.sureImages[1][this.variant], r.centerX(), r.centerY(), 3);
									break;
								}
								g.drawImage(this.sureImages[0][this.variant], r.centerX(), r.centerY(), 3);
						}
					}
					break;
				case 5:
					break;
				case 6:
					break;
			}
			g.translate(0, -50);
		} catch (Exception localException) {}
	}

	public BaseScreen runLoop() throws Exception {
		// State 1 during loading makes touches arriving meanwhile pick nothing and change nothing.
		this.state = 1;
		try {
			this.loadResources(this.overlay);
			this.begin(this.overlay);
			while (true) {
				// Waits until onReleased reports a tap on a sprite.
				this.tapped = false;
				while (!this.tapped) {
					this.tick();
					// tick runs about every 50 ms while waiting; only the input callbacks set
					// tapped.
					BaseScreen.sleep(50L);
				}
				this.updateState();
				// Exit saves ScoreManager data before freeing resources and returns null; any
				// exception also ends the screen with null.
				if (this.exitRequested) {
					ScoreManager.instance.saveData();
					this.releaseResources();
					GameUtil.waitForGc();
					return null;
				}
				// Clearing the selection stops the confirm highlight from persisting and makes the
				// next tap start from -1.
				this.resetSelection();
			}
		} catch (Exception localException) {
			return null;
		}
	}

	/**
	 * Clears the animation, drops every image and name reference and asks for garbage collection;
	 * with the names nulled, loadResources would have nothing left to load.
	 */
	private void releaseResources() {
		this.animation.clear();
		this.animation = null;
		this.animPath = null;
		this.overlay = null;
		this.bgCommon = null;
		this.hitBoxes = null;
		this.hitPadding = null;
		this.slide0Image = null;
		this.slide0Name = null;
		this.slide1Image = null;
		this.slide1Name = null;
		for (int j = 0; j < this.effectWordImages.length; ++j) {
			this.effectWordImages[j] = null;
		}
		this.effectWordImages = null;
		this.effectWordNames = null;
		for (int j = 0; j < this.soundWordImages.length; ++j) {
			this.soundWordImages[j] = null;
		}
		this.soundWordImages = null;
		for (int j = 0; j < this.musicWordImages.length; ++j) {
			this.musicWordImages[j] = null;
		}
		this.musicWordImages = null;
		// Nulling the two row references of sureImages drops all their images.
		for (int j = 0; j < this.sureImages.length; ++j) {
			this.sureImages[j] = null;
		}
		this.sureImages = null;
		for (int j = 0; j < this.soundImages.length; ++j) {
			this.soundImages[j] = null;
		}
		this.soundImages = null;
		this.bearHeadImage = null;
		this.bearHeadName = null;
		GameUtil.waitForGc();
	}

	public void onPressed(int x, int y) {
		// Touch y moves up 20 before picking and hit-testing; onDragged and onReleased apply the
		// same shift.
		y -= 20;
		this.selectedIndex = this.pickSprite(x, y);
		this.handleTouch(x, y);
	}

	public void onDragged(int x, int y) {
		y -= 20;
		try {
			// Each drag event blocks its calling thread for 80 ms before updating, which limits
			// how often the volume changes.
			Thread.sleep(80);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.selectedIndex = this.pickSprite(x, y);
		this.handleTouch(x, y);
	}

	public void onReleased(int x, int y) {
		y -= 20;
		switch (this.state) {
			case 0:
				break;
			case 1:
				break;
			case 4:
				// Press and drag also update the selection, but only a release on a sprite ends
				// the wait in runLoop.
				this.selectedIndex = this.pickSprite(x, y);
				this.handleTouch(x, y);
				if (this.selectedIndex < 0)
					break;
				this.tapped = true;
		}
	}

	public void tick() {
		// Only the frame counter updates; no state has per-tick work.
		GameUtil.updateFps();
		switch (this.state) {
			case 0:
				break;
			case 1:
				break;
			case 5:
				break;
			case 6:
				break;
		}
	}

	public int pickSprite(int x, int y) {
		int idx = -1;
		switch (this.state) {
			case 0:
				break;
			case 1:
				break;
			case 4:
				// Only state 4 hit-tests, against clip 0; every other state returns -1.
				idx = GameUtil.findZoneIndex(this.animation.getClip(0), x, y);
				break;
			case 5:
				break;
			case 6:
				break;
		}
		return idx;
	}
}
