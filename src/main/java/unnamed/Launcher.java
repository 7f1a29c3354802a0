/*
 * Drives a launcher that sits under one of seven board columns. Touch moves a cursor cell onto a
 * column, and release fires that cell upward into the board's pending cells. init builds the slot
 * positions, hit boxes and animations, and must run before reset, which places the cursor and
 * starts animations from them. animPlayer plays shoot and idle sets and, through onLoaded, hands
 * over to nextAnim. dragPlayer plays a drag clip while phase is PHASE_DRAG. Comparing previous
 * with selected chooses between the left-facing and right-facing animations.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Launcher — slot selector and fire control.
 *
 * Places the cursor cube over the slot picked by touch, launches it,
 * bounces cubes back and plays the launcher animations.
 */
public class Launcher implements TouchTarget, LoadListener {
	private byte state;
	/**
	 * Index of the column the cursor is on, used to index slotPositions and the board's cell
	 * columns.
	 */
	private int selected;
	/**
	 * Field initialisers run in order, so this copies selected's default and starts at 0.
	 */
	private int previous = selected;
	private final int slotCount = 3;
	/**
	 * Each entry is an x,y pair. There is room for nine, but init fills only the first seven.
	 */
	private int[][] slotPositions = new int[9][2];
	/**
	 * Press and release targets, one per column: x, y, width 39, height 156.
	 */
	private int[][] hitBoxes = new int[9][4];
	/**
	 * Hold targets: each is inset 3 pixels from its column and is 33 wide and 117 tall.
	 */
	private int[][] hitBoxesAlt = new int[9][4];
	public ElementCell cursor;
	/**
	 * Point where both players paint, equal to the slot position plus anchorOffset.
	 */
	private int[] anchor = new int[2];
	private AnimationPlayer animPlayer;
	/**
	 * Velocities are x,y pairs. The launch speed is twice the bounce speed, and both move only
	 * vertically.
	 */
	private static final float[] launchVelocity = new float[]{ 0.0F, -800.0F };
	private static final float[] bounceVelocity = new float[]{ 0.0F, -400.0F };
	private static final int[] anchorOffset = new int[]{ 19, 110 };
	/**
	 * Animation sets are static, so every instance shares them. init loads each set only when it
	 * is null, and dispose clears them and sets them to null.
	 */
	private static AnimationSet idleAnim;
	private static AnimationSet idleRightAnim;
	private static AnimationSet angryAnim;
	private static AnimationSet shootRightAnim;
	private static AnimationSet shootLeftAnim;
	private static AnimationSet dragAnim;
	private AnimationPlayer dragPlayer;
	private AnimationSet currentAnim;
	private AnimationSet nextAnim;
	/**
	 * Screen positions of the two extra cube copies drawn in game state 4. paint shifts them by
	 * the world offset.
	 */
	private final int[] leftCorner = new int[] { 7, 469 };
	private final int[] rightCorner = new int[] { 312, 469 };
	private final int startSlot = 3;
	/**
	 * Chooses which drag layer paint adds: the live drag clip in PHASE_DRAG, or frame 4 of the
	 * drag set in PHASE_IMPACT.
	 */
	private byte phase;
	private static final byte STATE_ACTIVE = 0x1;
	private static final byte STATE_RESET = 0x6;
	private static final byte PHASE_ANGRY = 0x1;
	private static final byte PHASE_DRAG = 0x4;
	private static final byte PHASE_DRAG_END = 0x6;
	private static final byte PHASE_IMPACT = 0xb;
	private static final byte STATE_RENDER = 0x4;

	public Launcher() {
		this.state = STATE_ACTIVE;
	}

	/**
	 * Releases every player and array and all static animation sets. Because those sets are shared
	 * and now null, any instance needs init again before it is used.
	 */
	public void dispose() {
		this.state = STATE_RESET;
		Log.logEvent("Launcher.dispose");
		dragAnim.clear();
		dragAnim = null;
		dragPlayer.dispose();
		dragPlayer = null;
		GameUtil.clearArray2D(this.slotPositions);
		this.slotPositions = null;
		GameUtil.clearArray2D(this.hitBoxes);
		this.hitBoxes = null;
		GameUtil.clearArray2D(this.hitBoxesAlt);
		this.hitBoxesAlt = null;
		Log.logEvent("Launcher.dispose 1");
		this.cursor.dispose();
		this.cursor = null;
		this.anchor = null;
		this.animPlayer.dispose();
		this.animPlayer = null;
		idleAnim.clear();
		idleAnim = null;
		idleRightAnim.clear();
		idleRightAnim = null;
		Log.logEvent("Launcher.dispose 2");
		angryAnim.clear();
		angryAnim = null;
		shootRightAnim.clear();
		shootRightAnim = null;
		shootLeftAnim.clear();
		shootLeftAnim = null;
		Log.logEvent("Launcher.dispose 3");
		this.currentAnim = null;
		Log.logEvent("Launcher.dispose 3.5");
		this.nextAnim = null;
		Log.logEvent("Launcher.dispose 4");
	}

	public void init() {
		int slot;
		for(slot = 0; slot < 7; ++slot) {
			// Columns are 39 pixels apart. For example, slot 2 is at x = boardOrigin x + 78, and
			// every slot is at y = boardOrigin y + 371.
			this.slotPositions[slot][0] = 39 * slot + PuzzleBoard.boardOrigin[0];
			this.slotPositions[slot][1] = 351 + PuzzleBoard.boardOrigin[1] + 20;
		}

		for(slot = 0; slot < 7; ++slot) {
			this.hitBoxes[slot][0] = this.slotPositions[slot][0];
			this.hitBoxes[slot][1] = this.slotPositions[slot][1];
			this.hitBoxes[slot][2] = 39;
			this.hitBoxes[slot][3] = 156;
		}

		for(slot = 0; slot < 7; ++slot) {
			// Hold boxes sit 3 pixels in from each column edge, so 3 + 33 + 3 fills the 39-pixel
			// column.
			this.hitBoxesAlt[slot][0] = this.slotPositions[slot][0] + 3;
			this.hitBoxesAlt[slot][1] = this.slotPositions[slot][1];
			this.hitBoxesAlt[slot][2] = 33;
			this.hitBoxesAlt[slot][3] = 117;
		}

		// Each shared set loads only when it is null, so a second Launcher reuses the sets already
		// loaded.
		if (Launcher.idleAnim == null) {
			Launcher.idleAnim = GameUtil.loadAnim("idle_j2me.anim");
		}

		if (Launcher.idleRightAnim == null) {
			Launcher.idleRightAnim = GameUtil.loadAnim("idle_right_j2me.anim");
		}

		if (Launcher.angryAnim == null) {
			Launcher.angryAnim = GameUtil.loadAnim("angry_j2me.anim");
		}

		if (Launcher.shootRightAnim == null) {
			Launcher.shootRightAnim = GameUtil.loadAnim("shoot_right_j2me.anim");
		}

		if (Launcher.shootLeftAnim == null) {
			Launcher.shootLeftAnim = GameUtil.loadAnim("shoot_left_j2me.anim");
		}

		// Unlike the other sets, the drag set is reloaded on every init.
		Launcher.dragAnim = GameUtil.loadAnim("game_drag_j2me.anim");
		// Both players get this launcher as their listener, so onLoaded must tell them apart.
		this.dragPlayer = new AnimationPlayer(this);
		this.dragPlayer.setAnimation(Launcher.dragAnim);
		this.animPlayer = new AnimationPlayer(this);
	}

	/**
	 * Starts on slot 3 with a fresh cursor cell. `currentAnim` is shoot-left, so that is what a
	 * launch plays until a move picks another. `previous` is left as it was.
	 */
	public void reset() {
		this.selected = this.startSlot;
		this.cursor = null;
		this.placeCursor();
		this.currentAnim = Launcher.shootLeftAnim;
		this.nextAnim = Launcher.idleAnim;
		this.setAnchor(this.selected);
		// Plays the idle set held in nextAnim. The shoot-left set in currentAnim waits for a
		// launch.
		this.playNextAnim();
		this.state = STATE_RENDER;
		this.phase = PHASE_ANGRY;
	}

	/**
	 * Uses up ScoreManager's initialized flag. The first call after the flag is set clears it,
	 * enters PHASE_DRAG and rewinds the drag clip. Later calls do nothing until the flag is set
	 * again.
	 */
	public void checkDragStart() {
		if (ScoreManager.instance.initialized) {
			ScoreManager.instance.initialized = false;
			this.phase = PHASE_DRAG;
			this.dragPlayer.setClip(0);
		}
	}

	public void finish() {
		this.phase = PHASE_DRAG_END;
	}

	public void update(long elapsed) {
		// animPlayer always advances. dragPlayer advances only in PHASE_DRAG, so the drag clip
		// stands still in every other phase.
		this.animPlayer.update(elapsed);
		switch(this.phase) {
		case PHASE_DRAG:
			this.dragPlayer.update(elapsed);
			break;
		default:
		}

	}

	public void placeCursor() {
		// Takes the next sprite from the game's current slot, which replaces any earlier cursor.
		// slotPositions must already be filled by init.
		this.cursor = MainGame.instance.currentSlot().nextSprite();
		this.cursor.setPosition(this.slotPositions[this.selected][0], this.slotPositions[this.selected][1]);
	}

	/**
	 * Acts only when the game is ready to play. The cursor cell is sent upward from the selected
	 * column, queued on the board, currentAnim is played from its first clip, and a sound is
	 * flagged. After that a new cursor is placed and the combo count is cleared, even when no cell
	 * was fired.
	 */
	public void launch() {
		if (MainGame.instance.isReadyToPlay()) {
			if (this.cursor != null) {
				this.cursor.setPositionAndVelocity(this.slotPositions[this.selected][0], this.slotPositions[this.selected][1], Launcher.launchVelocity[0], Launcher.launchVelocity[1]);
				MainGame.instance.board.addPendingCell(this.cursor);
				this.setAnchor(this.selected);
				this.animPlayer.setAnimation(this.currentAnim);
				this.animPlayer.setClip(0);
				MainGame.instance.pendingSound = true;
			}

			this.placeCursor();
			MainGame.instance.clearComboCount();
		}
	}

	/**
	 * Queues a new cell filled by copyFrom rather than the source itself. The new cell starts at
	 * the source's position and rises at half the launch speed. A null source does nothing.
	 */
	public void bounceBack(ElementCell source) {
		if (source != null) {
			ElementCell copy = new ElementCell();
			copy.copyFrom(source);
			copy.setPositionAndVelocity(source.getX(), source.getY(), Launcher.bounceVelocity[0], Launcher.bounceVelocity[1]);
			MainGame.instance.board.addPendingCell(copy);
		}
	}

	/**
	 * Draws only in STATE_RENDER. The drag layer goes down first, so animPlayer's output paints
	 * over it.
	 */
	public void paint(Graphics g) {
		if (this.state == STATE_RENDER) {
			switch (this.phase) {
			case PHASE_DRAG:
				this.dragPlayer.paint(g, this.anchor[0], this.anchor[1]);
				break;
			case PHASE_IMPACT:
				this.dragAnim.paintClipAt(g, 4, this.anchor[0], this.anchor[1]);
			}

			this.animPlayer.paint(g, this.anchor[0], this.anchor[1]);
			// In game state 4 the cube is drawn at both corners. A landing marker is drawn only
			// when the game is ready to play.
			if (MainGame.instance.state == 4) {
				this.cursor.drawCubeImage(g, this.leftCorner[0] - MainGame.worldOffset[0] - 1, this.leftCorner[1] - MainGame.worldOffset[1] + 1);
				this.cursor.drawCubeImage(g, this.rightCorner[0] - MainGame.worldOffset[0] + 4, this.rightCorner[1] - MainGame.worldOffset[1] + 1);
				if (!MainGame.instance.isReadyToPlay()) {
					return;
				}

				boolean found = false;
				int row = MainGame.instance.board.cells.length - 1;
				ElementCell cell;

				// Scans the selected column from the highest row index downward. The marker is
				// drawn 39 pixels below the first active cell found, so a cell at y 100 puts the
				// marker at y 139.
				for(cell = null; row >= 0; --row) {
					cell = MainGame.instance.board.cells[row][this.selected];
					if (cell.isActive()) {
						found = true;
						this.cursor.drawAltImage(g, cell.getX(), cell.getY() + 39);
						break;
					}
				}

				// An empty column puts the marker at y 0 and x (selected + 1) × 39. For example,
				// slot 2 gives x 117.
				if (!found) {
					this.cursor.drawAltImage(g, (this.selected + 1) * 39, 0);
				}
			}

		}
	}

	/**
	 * Press uses the full-height hit boxes.
	 */
	public boolean handlePress(int x, int y) {
		return this.selectFromHitBoxes(x, y);
	}

	/**
	 * Hold uses the narrower hold boxes, so a drag must stay closer to a column's centre to change
	 * slots.
	 */
	public boolean handleHold(int x, int y) {
		return this.selectFromAltBoxes(x, y);
	}

	public boolean handleRelease(int x, int y) {
		// Taking an animation branch depends on `previous` differing from `selected`. Moving left
		// plays shoot-left and then idle; moving right plays shoot-right and then idle-right. After
		// a press or hold they are equal, and the press has already picked the animations. The
		// call returns true even when `launch` fires nothing.
		if (this.hoverOverBoxes(x, y)) {
			if (this.previous != this.selected) {
				if (this.previous > this.selected) {
					this.currentAnim = Launcher.shootLeftAnim;
					this.nextAnim = Launcher.idleAnim;
					this.playNextAnim();
				} else if (this.previous < this.selected) {
					this.currentAnim = Launcher.shootRightAnim;
					this.nextAnim = Launcher.idleRightAnim;
					this.playNextAnim();
				}

				this.previous = this.selected;
				this.finish();
				this.launch();
			} else {
				this.finish();
				this.launch();
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * The first box containing the point wins. When the game is not ready, the touch still counts
	 * as handled but nothing moves. Otherwise the cursor and anchor move to the slot and previous
	 * is updated, so a release on the same column sees the two equal.
	 */
	public boolean selectFromHitBoxes(int x, int y) {
		for(int slot = 0; slot < this.hitBoxes.length; ++slot) {
			if (GameUtil.isPointInRectArray(x, y, this.hitBoxes[slot])) {
				if (!MainGame.instance.isReadyToPlay()) {
					return true;
				}

				this.selected = slot;
				this.cursor.setPosition(this.slotPositions[this.selected][0], this.slotPositions[this.selected][1]);
				this.setAnchor(this.selected);
				// Moving left picks shoot-left and idle, moving right shoot-right and idle-right;
				// re-selecting the same slot keeps the current animations.
				if (this.previous > this.selected) {
					this.currentAnim = Launcher.shootLeftAnim;
					this.nextAnim = Launcher.idleAnim;
					this.playNextAnim();
				} else if (this.previous < this.selected) {
					this.currentAnim = Launcher.shootRightAnim;
					this.nextAnim = Launcher.idleRightAnim;
					this.playNextAnim();
				}

				this.previous = this.selected;
				return true;
			}
		}

		return false;
	}

	/**
	 * Same steps as selectFromHitBoxes, but tested against the hold boxes.
	 */
	public boolean selectFromAltBoxes(int x, int y) {
		for(int slot = 0; slot < this.hitBoxesAlt.length; ++slot) {
			if (GameUtil.isPointInRectArray(x, y, this.hitBoxesAlt[slot])) {
				if (!MainGame.instance.isReadyToPlay()) {
					return true;
				}

				this.selected = slot;
				this.cursor.setPosition(this.slotPositions[this.selected][0], this.slotPositions[this.selected][1]);
				this.setAnchor(this.selected);
				if (this.previous > this.selected) {
					this.currentAnim = Launcher.shootLeftAnim;
					this.nextAnim = Launcher.idleAnim;
					this.playNextAnim();
				} else if (this.previous < this.selected) {
					this.currentAnim = Launcher.shootRightAnim;
					this.nextAnim = Launcher.idleRightAnim;
					this.playNextAnim();
				}

				this.previous = this.selected;
				return true;
			}
		}

		return false;
	}

	/**
	 * Reports whether the point hits a column, but never changes selected. It only places the
	 * cursor and anchor again at the slot already chosen.
	 */
	public boolean hoverOverBoxes(int x, int y) {
		for(int slot = 0; slot < this.hitBoxes.length; ++slot) {
			if (GameUtil.isPointInRectArray(x, y, this.hitBoxes[slot])) {
				if (!MainGame.instance.isReadyToPlay()) {
					return true;
				}

				this.cursor.setPosition(this.slotPositions[this.selected][0], this.slotPositions[this.selected][1]);
				this.setAnchor(this.selected);
				return true;
			}
		}

		return false;
	}

	private void setAnchor(int slot) {
		// For example, a slot at (x, y) puts the anchor at (x + 19, y + 110).
		this.anchor[0] = this.slotPositions[slot][0] + Launcher.anchorOffset[0];
		this.anchor[1] = this.slotPositions[slot][1] + Launcher.anchorOffset[1];
	}

	/**
	 * Restarts animPlayer from its first clip with nextAnim. It is called both on selection and
	 * from onLoaded.
	 */
	private void playNextAnim() {
		this.animPlayer.setAnimation(this.nextAnim);
		this.animPlayer.setClip(0);
	}

	/**
	 * nextAnim is left as it is. The angry set is none of the four sets onLoaded checks, so it
	 * keeps playing until a selection, launch or reset replaces it.
	 */
	public void playAngry() {
		this.animPlayer.setAnimation(Launcher.angryAnim);
		this.animPlayer.setClip(0);
	}

	public void onLoaded(AnimationPlayer player) {
		// A callback from dragPlayer moves to PHASE_IMPACT, so paint holds frame 4 of the drag set
		// from then on.
		if (this.dragPlayer.equals(player)) {
			this.phase = PHASE_IMPACT;
		}

		// Whichever shoot or idle set animPlayer holds is replaced by nextAnim, which is always an
		// idle set. So a shoot gives way to idle, and an idle set restarts itself.
		if (this.animPlayer.getAnimation() == Launcher.idleAnim) {
			this.playNextAnim();
		}

		if (this.animPlayer.getAnimation() == Launcher.idleRightAnim) {
			this.playNextAnim();
		}

		if (this.animPlayer.getAnimation() == Launcher.shootRightAnim) {
			this.playNextAnim();
		}

		if (this.animPlayer.getAnimation() == Launcher.shootLeftAnim) {
			this.playNextAnim();
		}

	}
}
