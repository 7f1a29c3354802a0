/*
 * Each ElementCell is one piece on a puzzle board: a single colored cube, ball or call tile, or
 * one part of a 2x2, 2x3 or 3x3 block. The board positions, copies and moves cells. Each frame,
 * update applies velocity and the board's gravity, counts down the start delay and advances the
 * animation. After that, paint draws either the playing animation or a static image for the
 * current variant and stage. The animation sets and images are static and loaded by the first
 * constructed cell, so all cells share them, while each cell owns its own AnimationPlayer. The
 * state byte is 4 while the cell is active and 6 once it has been deactivated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ElementCell implements LoadListener {

    /**
     * Start delay in the same time units as update's delta, set to 150 per step by
     * setMoveDistance; elapsed counts toward it while inDelay is true.
     */
    private int moveDistance = 0;
    private int elapsed = 0;
    private boolean inDelay = false;

    /**
     * Base launch velocity on the x and y axes, which randomizeVelocity scales by random factors.
     */
    private static final float[] launchVelocity = {140.0f, -200.0f};

    /**
     * Variant index 0..11: 0-3 are cubes, 4-7 balls and 8-11 calls, with the color repeating in
     * each group of four; -1 until a variant is set.
     */
    private byte variant = -1;
    /**
     * Stage 1 is a single cell, 2 is 2x2, 3 is 2x3 and 4 is 3x3; part 0 is the part that draws and
     * plays the block's own animation.
     */
    private byte stage = -1;
    private byte part = 0;
    public byte colorIndex = -1;

    private float velX;
    private float velY;
    /**
     * Exact float position, accumulated by applyPhysics; cellX and cellY hold its truncated
     * integer copy, and prevX and prevY hold the value from before the last step.
     */
    private float posX;
    private float posY;
    private int prevX;
    private int prevY;
    private int cellX;
    private int cellY;
    private boolean shaking;
    /**
     * Random pixel offset applied while shaking, redrawn on every physics step.
     */
    private int[] shakeOffset = new int[2];
    private int shakeTick = 0;
    private int targetRow;
    private int targetCol;
    private boolean marked = false;

    private AnimationPlayer animator;
    private byte state = 0;
    private int animKind = 0;

    /**
     * Offsets added to the cell position when an animation is painted, one per stage;
     * playAnimation picks which one drawOffset points to.
     */
    private static final int[] spriteOffset1 = {19, 19};
    private static final int[] spriteOffset2 = {39, 39};
    private static final int[] spriteOffset3 = {58, 39};
    private static final int[] spriteOffset4 = {58, 58};
    private int[] drawOffset = new int[2];

    /**
     * Animation sets indexed by variant, for single cells and for each block size, plus one shared
     * explosion set.
     */
    private static AnimationSet[] singleAnims;
    private static final String[] singleAnimNames = {
        "blue_cube_j2me.anim", "green_cube_j2me.anim", "red_cube_j2me.anim",
        "yellow_cube_j2me.anim", "blue_ball_j2me.anim", "green_ball_j2me.anim",
        "red_ball_j2me.anim", "yellow_ball_j2me.anim", "blue_call_j2me.anim",
        "green_call_j2me.anim", "red_call_j2me.anim", "yellow_call_j2me.anim"
    };

    private static AnimationSet[] anims2x2;
    private static final String[] anims2x2Names = {
        "blue_2x2_j2me.anim", "green_2x2_j2me.anim",
        "red_2x2_j2me.anim", "yellow_2x2_j2me.anim"
    };

    private static AnimationSet[] anims2x3;
    private static final String[] anims2x3Names = {
        "blue_2x3_j2me.anim", "green_2x3_j2me.anim",
        "red_2x3_j2me.anim", "yellow_2x3_j2me.anim"
    };

    private static AnimationSet[] anims3x3;
    private static final String[] anims3x3Names = {
        "blue_3x3_j2me.anim", "green_3x3_j2me.anim",
        "red_3x3_j2me.anim", "yellow_3x3_j2me.anim"
    };

    private static AnimationSet[] explosionAnims;
    private static final String[] explosionAnimNames = {"explosion_XxX_hide_j2me.anim"};

    /**
     * Static images indexed by variant; entries 12-15 are the images that call variants show when
     * not highlighted.
     */
    public static Image[] cubeImages;
    private static final String[] cubeImageNames = {
        "blueCubeA", "greenCubeA", "redCubeA", "yellowCubeA",
        "blueBallA", "greenBallA", "redBallA", "yellowBallA",
        "blueSpi", "greenSpi", "redSpi", "yellowSpi",
        "blueSpi_x", "greenSpi_x", "redSpi_x", "yellowSpi_x"
    };

    public static Image[] cubeImagesAlt;
    private static final String[] cubeImagesAltNames = {
        "blueCubeA1", "greenCubeA1", "redCubeA1", "yellowCubeA1",
        "blueBallA1", "greenBallA1", "redBallA1", "yellowBallA1",
        "blueSpi", "greenSpi", "redSpi", "yellowSpi",
        "blueSpi_x", "greenSpi_x", "redSpi_x", "yellowSpi_x"
    };

    public static Image[] cube22Images;
    private static final String[] cube22ImageNames = {
        "blueCube22", "greenCube22", "redCube22", "yellowCube22"
    };

    public static Image[] cube23Images;
    private static final String[] cube23ImageNames = {
        "blueCube23", "greenCube23", "redCube23", "yellowCube23"
    };

    public static Image[] cube33Images;
    private static final String[] cube33ImageNames = {
        "blueCube33", "greenCube33", "redCube33", "yellowCube33"
    };

    private boolean highlighted;

    /**
     * Deactivating first keeps a new cell inactive, so it is neither updated nor painted until a
     * variant is set.
     */
    public ElementCell() {
        deactivate();
        loadAnimations();
        loadImages();
    }

    /**
     * The animation and image arrays are static, so disposing any one cell clears and nulls them
     * for every cell; the loaders run again only when a later constructor finds them null.
     */
    public void dispose() {
        shakeOffset = null;
        animator.dispose();
        animator = null;
        drawOffset = null;
        GameUtil.disposeAnims(singleAnims);
        singleAnims = null;
        GameUtil.disposeAnims(anims2x2);
        anims2x2 = null;
        GameUtil.disposeAnims(anims2x3);
        anims2x3 = null;
        GameUtil.disposeAnims(anims3x3);
        anims3x3 = null;
        GameUtil.disposeAnims(explosionAnims);
        explosionAnims = null;
        GameUtil.releaseImages(cubeImages);
        cubeImages = null;
        GameUtil.releaseImages(cubeImagesAlt);
        cubeImagesAlt = null;
        GameUtil.releaseImages(cube22Images);
        cube22Images = null;
        GameUtil.releaseImages(cube23Images);
        cube23Images = null;
        GameUtil.releaseImages(cube33Images);
        cube33Images = null;
    }

    /**
     * Creates this cell's own player with the cell as its listener, then loads the shared sets
     * only if they are not loaded yet, calling notifyLoaded six times, before and after each of
     * the five loads.
     */
    private void loadAnimations() {
        animator = new AnimationPlayer(this);
        if (singleAnims == null) {
            GameUtil.logEvent("ElementCell.loadAnimations.begin");
            MainGame.instance.notifyLoaded();
            singleAnims = GameUtil.loadAnims(singleAnimNames);
            MainGame.instance.notifyLoaded();
            anims2x2 = GameUtil.loadAnims(anims2x2Names);
            MainGame.instance.notifyLoaded();
            anims2x3 = GameUtil.loadAnims(anims2x3Names);
            MainGame.instance.notifyLoaded();
            anims3x3 = GameUtil.loadAnims(anims3x3Names);
            MainGame.instance.notifyLoaded();
            explosionAnims = GameUtil.loadAnims(explosionAnimNames);
            GameUtil.logEvent("ElementCell.loadAnimations.end");
            MainGame.instance.notifyLoaded();
        }
    }

    private void loadImages() {
        // Loads all five image groups again if either base array is missing.
        if (cubeImages == null || cubeImagesAlt == null) {
            GameUtil.logEvent("ElementCell.loadImages.begin");
            cubeImages = GameUtil.loadImages(cubeImageNames);
            cubeImagesAlt = GameUtil.loadImages(cubeImagesAltNames);
            GameUtil.logEvent("ElementCell.loadImages.begin 1");
            cube22Images = GameUtil.loadImages(cube22ImageNames);
            GameUtil.logEvent("ElementCell.loadImages.begin 2");
            cube23Images = GameUtil.loadImages(cube23ImageNames);
            GameUtil.logEvent("ElementCell.loadImages.begin 3");
            cube33Images = GameUtil.loadImages(cube33ImageNames);
            GameUtil.logEvent("ElementCell.loadImages.end");
        }
    }

    /**
     * The stage picks the animation set and the draw offset. A multi-cell part other than the first
     * plays the shared explosion instead of its own colored set.
     */
    public void playAnimation() {
        if (stage == 1) {
            animKind = 0;
            animator.setAnimation(singleAnims[variant]);
            drawOffset = spriteOffset1;
        } else if (stage == 2) {
            animKind = 1;
            if (part == 0) {
                animator.setAnimation(anims2x2[variant]);
            } else {
                animator.setAnimation(explosionAnims[0]);
            }
            drawOffset = spriteOffset2;
        } else if (stage == 3) {
            animKind = 2;
            if (part == 0) {
                animator.setAnimation(anims2x3[variant]);
            } else {
                animator.setAnimation(explosionAnims[0]);
            }
            drawOffset = spriteOffset3;
        } else if (stage == 4) {
            animKind = 3;
            if (part == 0) {
                animator.setAnimation(anims3x3[variant]);
            } else {
                animator.setAnimation(explosionAnims[0]);
            }
            drawOffset = spriteOffset4;
        }
        // startDelay runs after the animation is chosen, so with a pending move distance the cell
        // keeps drawing its static image until update has used up the delay.
        startDelay();
        animator.setClip(0);
    }

    private void startDelay() {
        if (moveDistance > 0) {
            inDelay = true;
        }
    }

    public void setMoveDistance(int distance) {
        // Example: distance 2 gives 300; with delta 50 the delay ends on the seventh update,
        // because elapsed must pass 300, not equal it.
        moveDistance = distance * 150;
        elapsed = 0;
    }

    public int getMoveSteps() {
        // Integer division undoes setMoveDistance, so a stored value of 300 gives back 2.
        return moveDistance / 150;
    }

    public void setVariant(byte variant) {
        this.variant = variant;
        stage = 1;
        refresh();
    }

    /**
     * Copies the full piece from other, or deactivates this cell when other is null or inactive.
     */
    public void copyFrom(ElementCell other) {
        if (other == null) {
            deactivate();
            return;
        }
        if (!other.isActive()) {
            deactivate();
            return;
        }
        resetVariant(other.getVariant());
        // This must follow resetVariant, which forces stage 1, or a multi-cell piece would be
        // copied as a single cell.
        setStage(other.getStage(), other.getPart());
        setPosition(other.getX(), other.getY());
        setVelocity(other.getVelX(), other.getVelY());
        setTarget(other.getTargetRow(), other.getTargetCol());
        refresh();
    }

    /**
     * This copies variant, stage and part only. Position, velocity and target keep their
     * current values.
     */
    public void copyPositionFrom(ElementCell other) {
        if (other == null) {
            deactivate();
            return;
        }
        if (!other.isActive()) {
            deactivate();
            return;
        }
        resetVariant(other.getVariant());
        setStage(other.getStage(), other.getPart());
        refresh();
    }

    public void reset() {
        // Returns the cell to an inactive single-cell state with no motion, shake or delay, and
        // stops its animation.
        deactivate();
        zeroVelocity();
        shaking = false;
        shakeOffset[0] = 0;
        shakeOffset[1] = 0;
        inDelay = false;
        elapsed = 0;
        resetStage();
        animator.stop();
    }

    public void setShaking(boolean shaking) {
        this.shaking = shaking;
    }

    public boolean getShaking() {
        return shaking;
    }

    public void refresh() {
        // Stopping the player and setting state 4 marks the cell active and shows its static image
        // until playAnimation starts again.
        animator.stop();
        state = 4;
    }

    public boolean isActive() {
        return state == 4;
    }

    public boolean isInBounds() {
        // Compares the top edge only; a cell whose y has grown past 468 counts as out of bounds.
        return cellY <= 468;
    }

    public boolean isCube() {
        return variant >= 0 && variant <= 3;
    }

    public boolean isBall() {
        return variant >= 4 && variant <= 7;
    }

    public boolean isCall() {
        return variant >= 8 && variant <= 11;
    }

    public boolean isSameColorAs(ElementCell other) {
        if (other == null) {
            return false;
        }
        if (!other.isActive()) {
            return false;
        }
        return isSameColor(other.getVariant());
    }

    // Variants come in groups of four colors, so the color is the variant modulo 4.
    public boolean isSameColor(byte color) {
        if (!isActive()) {
            return false;
        }
        // Example: variant 6 matches a color argument of 2 or 10, because both leave a remainder
        // of 2.
        return variant % 4 == color % 4;
    }

    public void zeroVelocity() {
        velX = 0.0f;
        velY = 0.0f;
    }

    public void deactivate() {
        state = 6;
    }

    public void resetStage() {
        stage = 1;
        part = 0;
    }

    /**
     * Besides the current rectangle, tests a second rectangle from the current position back to
     * the previous one, so a fast cell still hits what it passed during one step. Example: at y
     * 100 after y 60, the height -40 becomes a box from y 60 to 100.
     */
    public boolean overlapsWith(ElementCell other) {
        if (other == null) {
            return false;
        }
        if (isMultiCell()) {
            // The block sizes per stage set the block's width and height; both stay 0 for any
            // stage above 4.
            int offX = 0;
            int offY = 0;
            switch (stage) {
                case 2:
                    offX = 77;
                    offY = 77;
                    break;
                case 3:
                    offX = 116;
                    offY = 77;
                    break;
                case 4:
                    offX = 116;
                    offY = 116;
                    break;
            }
            // Other cells are always taken as 38 by 38 pixels.
            if (GameUtil.rectsOverlap(getX(), getY(), offX - 1, offY - 1, other.getX(), other.getY(), 38, 38)) {
                return true;
            }
            if (GameUtil.rectsOverlap(getX(), getY(), offX + getPrevX() - getX(), getPrevY() - getY(), other.getX(), other.getY(), 38, 38)) {
                return true;
            }
        } else {
            if (GameUtil.rectsOverlap(getX(), getY(), 38, 38, other.getX(), other.getY(), 38, 38)) {
                return true;
            }
            if (GameUtil.rectsOverlap(getX(), getY(), getPrevX() - getX(), getPrevY() - getY(), other.getX(), other.getY(), 38, 38)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMultiCell() {
        return stage > 1;
    }

    public boolean is2x2() {
        return stage == 2;
    }

    public boolean is2x3() {
        return stage == 3;
    }

    public boolean is3x3() {
        return stage == 4;
    }

    public boolean isFirstPart() {
        return getPart() == 0;
    }

    public void setTarget(int row, int col) {
        targetRow = row;
        targetCol = col;
    }

    public int getTargetRow() {
        return targetRow;
    }

    public int getTargetCol() {
        return targetCol;
    }

    public int getColumn() {
        // Columns are 39 pixels wide; example: cellX 78 pixels right of the board origin gives
        // column 2.
        return (cellX - PuzzleBoard.boardOrigin[0]) / 39;
    }

    public void advance() {
        playAnimation();
    }

    public boolean isAnimating() {
        return animator.isPlaying();
    }

    public byte getVariant() {
        return variant;
    }

    public byte getStage() {
        return stage;
    }

    public void resetVariant(byte variant) {
        this.variant = variant;
        stage = 1;
        refresh();
    }

    public void setStage(byte stage, byte part) {
        this.stage = stage;
        this.part = part;
    }

    public byte getPart() {
        return part;
    }

    public void update(long delta) {
        // Inactive cells do not move, count down or animate.
        if (state == 4) {
            applyPhysics(delta);
            // The animation only advances once the start delay has elapsed.
            if (inDelay) {
                elapsed = (int) (elapsed + delta);
                if (elapsed > moveDistance) {
                    inDelay = false;
                }
            } else {
                // The animation runs at twice the game's time rate.
                animator.update((long) (delta * 2.0f));
            }
        }
    }

    private void applyPhysics(long delta) {
        // In the board's reset state velocity grows by 400 per time unit. With timeUnit 1000 and
        // delta 50, velY rises by 20.
        if (MainGame.instance.board.state == PuzzleBoard.STATE_RESET) {
            velY -= delta * -400.0f / GameUtil.timeUnit;
        }
        // The position from before this step is saved for the swept test in overlapsWith.
        prevX = cellX;
        prevY = cellY;
        // Movement per step is capped at 117 on each axis.
        float step = delta * velX / GameUtil.timeUnit;
        // A velocity of exactly 0 takes the else branch, where the step is 0 and the cap does
        // nothing.
        if (velX > 0.0f) {
            posX += Math.min(117.0f, step);
        } else {
            posX += Math.max(-117.0f, step);
        }
        step = delta * velY / GameUtil.timeUnit;
        if (velY > 0.0f) {
            posY += Math.min(117.0f, step);
        } else {
            posY += Math.max(-117.0f, step);
        }
        // Truncation toward zero makes the integer position lag the float one by up to a pixel.
        cellX = (int) posX;
        cellY = (int) posY;
        if (shaking) {
            shakeTick++;
            // The tick is reset right after it reaches 1, so a new offset in -2..2 is drawn on
            // every physics step.
            if (shakeTick >= 1) {
                shakeTick = 0;
                shakeOffset[0] = GameUtil.randomInt(-2, 3);
                shakeOffset[1] = GameUtil.randomInt(-2, 3);
            }
        }
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
        cellX = x;
        cellY = y;
        prevX = x;
        prevY = y;
    }

    /**
     * Places the cell and sets its velocity in one call; because setPosition also sets the
     * previous position, the next swept test starts with no trail.
     */
    public void setPositionAndVelocity(int x, int y, float vx, float vy) {
        setPosition(x, y);
        velX = vx;
        velY = vy;
    }

    public void setVelocity(float vx, float vy) {
        velX = vx;
        velY = vy;
    }

    public void randomizeVelocity() {
        // The x factor runs from -1.00 to 0.99 and the y factor from 0.50 to 0.99, so velX falls
        // in -140..138.6 and velY in -100..-198.
        setVelocity(
                launchVelocity[0] * (GameUtil.randomInt(0, 200) - 100) / 100.0f,
                launchVelocity[1] * GameUtil.randomInt(50, 100) / 100.0f);
    }

    public float getVelX() {
        return velX;
    }

    public float getVelY() {
        return velY;
    }

    public int getX() {
        return cellX;
    }

    public int getY() {
        return cellY;
    }

    public int getPrevX() {
        return prevX;
    }

    public int getPrevY() {
        return prevY;
    }

    public void paintAnim(Graphics graphics, int x, int y) {
        animator.paint(graphics, x, y);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void drawCubeImage(Graphics graphics, int x, int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the top-left corner.
        graphics.drawImage(cubeImages[variant], x, y, 20);
    }

    public void drawAltImage(Graphics graphics, int x, int y) {
        graphics.drawImage(cubeImagesAlt[variant], x, y, 20);
    }

    public void paint(Graphics graphics) {
        if (!isActive()) {
            return;
        }
        // While the animation plays after its delay, it replaces the static image and the shake
        // offset does not apply.
        if (!inDelay && animator.isPlaying()) {
            paintAnim(graphics, cellX + drawOffset[0], cellY + drawOffset[1]);
            return;
        }
        // The translate here and the one at the end use the same condition, so the shift is always
        // undone.
        if (shaking && !isMultiCell() && !isBall()) {
            graphics.translate(shakeOffset[0], shakeOffset[1]);
        }
        if (stage == 1) {
            // A highlighted call draws its own entry (8-11); otherwise it draws the entry four
            // higher (12-15).
            if (isCall()) {
                if (highlighted) {
                    graphics.drawImage(cubeImages[variant], cellX, cellY, 20);
                } else {
                    graphics.drawImage(cubeImages[variant + 4], cellX, cellY, 20);
                }
            } else {
                graphics.drawImage(cubeImages[variant], cellX, cellY, 20);
            }
        } else if (stage == 2) {
            // Parts other than the first of a multi-cell piece draw nothing here.
            if (part == 0) {
                graphics.drawRegion(cube22Images[variant], 0, 0, 78, 78, 0, cellX, cellY, 20);
            }
        } else if (stage == 3) {
            if (part == 0) {
                graphics.drawRegion(cube23Images[variant], 0, 0, 117, 78, 0, cellX, cellY, 20);
            }
        } else if (stage == 4) {
            if (part == 0) {
                graphics.drawRegion(cube33Images[variant], 0, 0, 117, 117, 0, cellX, cellY, 20);
            }
        } else {
            // Any stage outside 1..4 is drawn as a plain gray square.
            graphics.setColor(0x999999);
            graphics.fillRect(cellX, cellY, 35, 35);
        }
        if (shaking && !isMultiCell() && !isBall()) {
            graphics.translate(-shakeOffset[0], -shakeOffset[1]);
        }
    }

    @Override
    public void onLoaded(AnimationPlayer player) {
        deactivate();
    }
}
