/*
 * Runs an 11-row by 7-column puzzle grid of ElementCell objects as a state machine that
 * update(delta) and draw(g) dispatch on. In STATE_START it pushes a new row when the timer passes,
 * removes cells with nothing above them and checks for failure. The settle and drop states animate
 * cells, land incoming cells, find and score one match at a time, and on a chain's end may fire a
 * bomb whose touch effects run in the clear state. Same-variant blocks are joined into 2x2, 2x3 or
 * 3x3 shapes, and score, combo, timer, side layers and launcher are shared through
 * MainGame.instance. initBoard must run before resetBoard or newGame, which use the grid and lists
 * it creates.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 主体地图
 */
public class PuzzleBoard implements TouchTarget {
    /**
     * Pixel x and y of the grid's top-left corner; every row/column to pixel conversion offsets by
     * it.
     */
    final public static int[] boardOrigin = new int[]{35, 0};
    /**
     * Width and height of one grid cell in pixels, so column 2 starts at x = 35 + 2*39 = 113.
     */
    private final static int gridSize = 39;
    /**
     * Indexed [row][col]; initBoard makes 11 rows of 7 columns, and a higher row index lies lower
     * on screen.
     */
    public ElementCell[][] cells;

    /**
     * Cells moving toward the grid from outside it, queued by addPendingCell and moved into the
     * grid by dropPendingCells.
     */
    private Vector pendingCells;
    private boolean selecting = false;
    /**
     * Sum of delays added since the last row push; shiftRows zeroes it before adding the next push
     * interval.
     */
    public long pushDelay;

    /**
     * Rows pushed since newGame, one per pass of shiftRows.
     */
    private int scrollCount = 0;

    /**
     * This is the row-push threshold compared with MainGame.instance.elapsedMs. scoreMatch adds
     * match points to MainGame.instance.score.
     */
    public int pushTime;

    /**
     * Highest bomb level (0 to 3) earned in the current chain; scoreMatch only raises it and
     * updateDrop zeroes it after firing.
     */
    private int bombLevel = 0;
    /**
     * Variant (mod 4) recorded when bombLevel was last raised; picks bonus, blast, fire or thunder
     * in triggerSpecialBomb.
     */
    private byte bombType = 0;
    /**
     * Touches left in the current blast or fire effect; handleTouch spends one per touch that
     * changes a cell.
     */
    private int effectCharges = 0;

    /**
     * Per-colour lists of single active cells that thunderStrike fills before striking.
     */
    private Vector typeThreeCells;
    private Vector typeTwoCells;
    private Vector typeZeroCells;
    private Vector typeOneCells;
    /**
     * Holds the non-empty colour lists in the order thunderStrike first found them; only the first
     * typeGroupCount slots are valid.
     */
    private Vector[] typeGroups = new Vector[4];
    private int typeGroupCount;

    public byte state;
    public static final byte STATE_INIT = 1;
    public static final byte STATE_RESET = 10;
    public static final byte STATE_START = 4;

    /**
     * Work queue for floodFill; cells are appended by floodSelect and removed once their
     * neighbours are visited.
     */
    private Vector fillQueue;
    /**
     * Reused result of getShapeCells; its contents are replaced on every call, so a caller must
     * finish with it first.
     */
    private Vector scratchCells;

    /**
     * Variant of the last side-layer slot reached by floodSelect; scoreMatch stores it as
     * bombType.
     */
    private byte selectedType = 0;
    /**
     * Per-match tallies of cleared cubes: singles, then first parts of 2x2, 2x3 and 3x3 shapes;
     * bonusCount feeds the score and bomb level.
     */
    private int singleCount = 0;
    private int mediumCount = 0;
    private int largeCount = 0;
    private int hugeCount = 0;
    public int bonusCount = 0;

    /**
     * 0 when no touch effect is armed, 1 after armFireEffect (area touches) and 2 after
     * armBlastEffect (row touches).
     */
    private byte touchMode = 0;
    private final byte kindNone = 0;
    private final byte kindSpin = 1;
    private final byte kindBurst = 2;

    /**
     * Internal states held in state next to the public ones; update and draw switch on all of
     * them.
     */
    private final byte stateSettle = 70;
    private final byte stateDrop = 71;
    private final byte stateClear = 72;

    // shape sizes (rows, columns) used by settleShapes, getShapeCells and placeShape
    private int[] settleSizes = new int[2];
    private int[] shapeSizes = new int[2];
    private int[] placeSizes = new int[2];

    /**
     * update has no case for STATE_INIT, so the board does nothing until newGame or resetBoard
     * changes the state.
     */
    public PuzzleBoard() {
        this.state = STATE_INIT;
    }

    /**
     * All cells are created here and then reused; later methods reset and restyle them instead of
     * allocating.
     */
    public void initBoard() {
        this.cells = new ElementCell[11][7];
        for (int x = 0; x < this.cells.length; x++) {
            for (int i = 0; i < this.cells[x].length; i++) {
                this.cells[x][i] = new ElementCell();
            }
        }
        this.fillQueue = new Vector();
        this.scratchCells = new Vector();
        this.pendingCells = new Vector();
        this.typeThreeCells = new Vector();
        this.typeTwoCells = new Vector();
        this.typeZeroCells = new Vector();
        this.typeOneCells = new Vector();
    }

    public int[] getBoardOrigin() {
        return boardOrigin;
    }

    /**
     * Every cell gets a random velocity and the board enters STATE_RESET, where updateReset moves
     * them until none is active in bounds, then shows the result.
     */
    public void resetBoard() {
        for (int x = 0; x < this.cells.length; x++) {
            for (int i = 0; i < this.cells[x].length; i++) {
                this.cells[x][i].randomizeVelocity();
            }
        }
        this.typeThreeCells.removeAllElements();
        this.typeTwoCells.removeAllElements();
        this.typeZeroCells.removeAllElements();
        this.typeOneCells.removeAllElements();
        clearSelection();
        this.state = STATE_RESET;
    }


    /**
     * Every cell is cleared and placed at its grid pixel position, e.g. cells[3][2] at (35 + 78, 0
     * + 117) = (113, 117), with target row 3, column 2.
     */
    public void newGame() {
        for (int x = 0; x < this.cells.length; x++) {
            for (int i = 0; i < this.cells[x].length; i++) {
                this.cells[x][i].reset();
                this.cells[x][i].setPosition(boardOrigin[0] + (gridSize * i), boardOrigin[1] + (gridSize * x));
                this.cells[x][i].setTarget(x, i);
            }
        }
        this.typeThreeCells.removeAllElements();
        this.typeTwoCells.removeAllElements();
        this.typeZeroCells.removeAllElements();
        this.typeOneCells.removeAllElements();
        clearSelection();
        this.scrollCount = 0;
        this.pushTime = 0;
        this.bombLevel = 0;
        this.bombType = 0;
        this.pushDelay = 0;

        // shiftRows adds the delay once, not per row, and sets the drop state. The state is
        // overwritten to STATE_START below, so the first push comes when elapsedMs passes 6000 +
        // level*280.
        shiftRows(2);
        // Clearing here drops any cells still incoming from the previous game once the opening
        // rows are pushed.
        this.pendingCells.removeAllElements();
        this.state = STATE_START;
    }

    /**
     * Entering the drop state makes updateDrop move the new cell each frame until dropPendingCells
     * lands it.
     */
    public void addPendingCell(ElementCell cell) {
        this.pendingCells.addElement(cell);
        setDropState();
    }

    /**
     * STATE_INIT, the value 6 set by dispose and any other value fall to default and do nothing.
     */
    public void update(long delta) {
        switch (this.state) {
            case STATE_START:
                updateEntry(delta);
                return;
            case stateSettle:
                updateSettle(delta);
                return;
            case stateDrop:
                updateDrop(delta);
                return;
            case stateClear:
                updateSpecialEffect(delta);
                return;
            case STATE_RESET:
                updateReset(delta);
                return;
            default:
                return;
        }
    }

    /**
     * A push runs before settleShapes so cells left unsupported by it are removed in the same
     * frame, and the failure check sees the result.
     */
    public void updateEntry(long delta) {
        checkRowPush(delta);
        settleShapes();
        checkGameOver();
    }

    /**
     * Cells move by their reset velocities, shapes are re-formed, and once none is active and in
     * bounds the result screen is shown.
     */
    public void updateReset(long delta) {
        updateCells(delta);
        formShapes();
        checkIdleAndNotify();
    }

    /**
     * activeCount is used as a flag. Once no cell is both active and in bounds, the reset
     * animation is over and control passes to the result screen.
     */
    private void checkIdleAndNotify() {
        int activeCount = 0;
        for (int x = 0; x < this.cells.length; x++) {
            for (int i = 0; i < this.cells[x].length; i++) {
                if ((this.cells[x][i].isActive()) && (this.cells[x][i].isInBounds())) {
                    activeCount = 1;
                }
            }
        }
        if (activeCount == 0) {
            MainGame.instance.showResult();
        }
    }

    /**
     * Side layers animate alongside the grid; only when nothing is animating are newly unsupported
     * cells removed and the drop state entered.
     */
    private void updateSettle(long delta) {
        updateCells(delta);
        MainGame.instance.updateBoardLayers(delta);

        // An active cell still animating, or a side layer with an animating cell, still counts as
        // settling.
        if (!hasSettlingCells()) {
            settleShapes();
            this.state = stateDrop;
        }
    }

    /**
     * Each frame moves grid and incoming cells, lands what has arrived, and only when nothing is
     * incoming and no side layer needs gravity looks for the next match.
     */
    private void updateDrop(long delta) {
        updateCells(delta);
        updatePending(delta);
        MainGame.instance.updateBoardLayers(delta);
        dropPendingCells();
        if (!hasPendingActivity()) {
            // One match per pass: a hit goes back to settle so its animation ends before the next
            // search, which lets combos chain.
            if (tryMatch()) {
                this.state = stateSettle;
            } else {
                // No match left ends the chain: the combo is flushed and any bomb earned during it
                // fires.
                MainGame.instance.flushCombo(delta);
                if (this.bombLevel > 0) {
                    triggerSpecialBomb();
                    // Blast (1) and fire (2) wait for touches in the clear state; for bonus (0)
                    // and thunder (3) no state is set here, and thunderStrike sets settle itself.
                    switch (this.bombType % 4) {
                        case 1:
                        case 2:
                            setSpecialState();
                            break;
                    }
                    this.bombType = 0;
                    this.bombLevel = 0;
                    clearSelection();
                    return;
                }
                setStartState();
            }
        }
    }

    /**
     * True while a cell is still incoming or either side layer still needs gravity, which holds
     * back match searching.
     */
    private boolean hasPendingActivity() {
        if (this.pendingCells.size() > 0) {
            return true;
        }
        if (MainGame.instance.leftLayer.needsGravity()) {
            return true;
        }
        if (MainGame.instance.rightLayer.needsGravity()) {
            return true;
        }
        return false;
    }

    /**
     * Waits for animations, then keeps the touch mode while charges remain and some active single
     * non-ball cell is left to hit; otherwise the effect ends.
     */
    private void updateSpecialEffect(long delta) {
        updateCells(delta);
        if (hasSettlingCells())
            return;
        for (int x = 0; x < this.cells.length; x++) {
            for (int i = 0; i < this.cells[x].length; i++) {
                if ((this.cells[x][i].isActive()) && (!this.cells[x][i].isMultiCell()) && (!this.cells[x][i].isBall()) && (this.effectCharges > 0)) {
                    return;
                }
            }
        }
        if (this.touchMode != 0) {
            Log.debug("now Finish Special Effect");
            endTouchMode();
        }
    }

    /**
     * Resets the per-match counters before each flood fill so scoreMatch only sees that match.
     */
    private void clearSelection() {
        this.selecting = false;
        this.singleCount = 0;
        this.mediumCount = 0;
        this.largeCount = 0;
        this.hugeCount = 0;
        this.bonusCount = 0;
    }

    /**
     * Side-layer neighbours come in through cellLeft and cellRight, so a ball in column 0 or 6 can
     * match a side slot.
     */
    private boolean canMergeAt(ElementCell cell, int row, int col) {
        // Only a ball that is not animating can start a match, and it needs a same-coloured
        // neighbour. At columns 0 and 6 that neighbour may be a side-layer slot.
        if (!cell.isAnimating())
            if (cell.isBall()) {
                if (cell.isSameColorAs(cellAbove(row, col)))
                    return true;
                if (cell.isSameColorAs(cellBelow(row, col)))
                    return true;
                if (cell.isSameColorAs(cellLeft(row, col)))
                    return true;
                if (cell.isSameColorAs(cellRight(row, col))) {
                    return true;
                }
            }
        return false;
    }

    /**
     * This is the cell one row index lower in the same column, one step up on screen. It is null
     * on row 0.
     */
    public ElementCell cellAbove(int row, int col) {
        if (GameUtil.isOutOfBounds(row - 1, col, this.cells))
            return null;
        return this.cells[(row - 1)][col];
    }

    /**
     * The cell one row index higher in the same column, one step down on screen; null on the last
     * row.
     */
    public ElementCell cellBelow(int row, int col) {
        if (GameUtil.isOutOfBounds(row + 1, col, this.cells))
            return null;
        return this.cells[(row + 1)][col];
    }

    /**
     * Column 0 has no left grid neighbour, so the left layer's slot at this row's y stands in as
     * column -1; other out-of-range cases give null.
     */
    public ElementCell cellLeft(int row, int col) {
        if (GameUtil.isOutOfBounds(row, col - 1, this.cells)) {
            if (col == 0) {
                return MainGame.instance.leftLayer.slotAt(0, rowToY(row, col));
            }
            return null;
        }
        return this.cells[row][(col - 1)];
    }

    /**
     * Column 6 has no right grid neighbour, so the right layer's slot at this row's y stands in as
     * column 7.
     */
    public ElementCell cellRight(int row, int col) {
        if (GameUtil.isOutOfBounds(row, col + 1, this.cells)) {
            if (col == 6) {
                return MainGame.instance.rightLayer.slotAt(0, rowToY(row, col));
            }
            return null;
        }
        return this.cells[row][(col + 1)];
    }

    /**
     * Uses only row; e.g. row 4 gives y = 0 + 4*39 = 156.
     */
    public int rowToY(int row, int col) {
        return boardOrigin[1] + row * gridSize;
    }

    /**
     * Integer division truncates toward zero, so y = 120 gives row 3, and any y from -38 to 38
     * gives row 0; callers must test y against the origin themselves.
     */
    public int yToRow(int x, int y) {
        return (y - boardOrigin[1]) / gridSize;
    }

    /**
     * Truncates the same way: x = 120 gives (120 - 35) / 39 = 2.
     */
    public int xToColumn(int x, int y) {
        return (x - boardOrigin[0]) / gridSize;
    }

    /**
     * Visits one neighbour for floodFill: side-layer columns -1 and 7 get a card push with the
     * step and record the colour, rows outside the grid are ignored, and a grid cell joins the
     * queue only if active, still, same colour and not already queued.
     */
    private void floodSelect(byte type, int row, int col, int step) {
        if (GameUtil.isOutOfBounds(row, col, this.cells)) {
            boolean isLeftLayer = true;
            ElementCell cell = null;
            if (col == -1) {
                cell = MainGame.instance.leftLayer.slotAt(0, rowToY(row, col));
            } else if (col == 7) {
                cell = MainGame.instance.rightLayer.slotAt(0, rowToY(row, col));
                isLeftLayer = false;
            } else {
                return;
            }
            if (cell.isSameColor(type)) {
                this.selecting = true;
                this.selectedType = type;
                if (isLeftLayer)
                    MainGame.instance.leftLayer.pushCard(cell, step);
                else {
                    MainGame.instance.rightLayer.pushCard(cell, step);
                }
            }
            return;
        }
        if (!(this.cells[row][col].isActive())) {
            return;
        }

        if (this.cells[row][col].isAnimating())
            return;
        if (!(this.cells[row][col].isSameColor(type))) {
            return;
        }

        // Without this check a cell reached from two queued neighbours would be queued twice and
        // counted twice in scoreMatch.
        if (this.fillQueue.contains(this.cells[row][col])) {
            return;
        }

        this.cells[row][col].setMoveDistance(step);
        this.fillQueue.addElement(this.cells[row][col]);
    }

    /**
     * Breadth-first fill from the seed: each dequeued cell is tallied if it is a cube, advanced
     * with its step, and its four neighbours are offered through floodSelect with its variant;
     * steps grow outward, e.g. seed 0, neighbours 1, their neighbours 2.
     */
    private void floodFill(ElementCell seed, int row, int col, int step) {
        this.fillQueue.removeAllElements();
        this.fillQueue.addElement(seed);
        seed.setMoveDistance(step);
        while (this.fillQueue.size() > 0) {
            ElementCell current = (ElementCell) this.fillQueue.elementAt(0);
            if (current.isCube()) {
                // A multi-cell shape is tallied once, through its first part, by size; other parts
                // add nothing.
                if (current.isMultiCell()) {
                    if (current.isFirstPart())
                        if (current.is2x2()) {
                            this.mediumCount += 1;
                        } else if (current.is2x3()) {
                            this.largeCount += 1;
                        } else if (current.is3x3()) {
                            this.hugeCount += 1;
                        }
                } else {
                    this.singleCount += 1;
                }
            }
            // The step grows by one per hop from the seed. The exception is a multi-cell part that
            // is not the first, which passes its own step on unchanged.
            int nextStep = current.isMultiCell() && (!current.isFirstPart()) ? current.getMoveSteps() : current.getMoveSteps() + 1;
            current.advance();
            floodSelect(current.getVariant(), current.getTargetRow() - 1, current.getTargetCol(), nextStep);
            floodSelect(current.getVariant(), current.getTargetRow() + 1, current.getTargetCol(), nextStep);
            floodSelect(current.getVariant(), current.getTargetRow(), current.getTargetCol() - 1, nextStep);
            floodSelect(current.getVariant(), current.getTargetRow(), current.getTargetCol() + 1, nextStep);
            this.fillQueue.removeElement(current);
        }
    }

    /**
     * Any active grid cell still animating, or an animating side layer, counts as unsettled.
     */
    private boolean hasSettlingCells() {
        for (int row = 0; row < this.cells.length; row++) {
            for (int col = 0; col < this.cells[row].length; col++) {
                if ((this.cells[row][col].isActive()) && (this.cells[row][col].isAnimating())) {
                    return true;
                }
            }
        }
        if (MainGame.instance.isLayerAnimating())
            return true;
        return false;
    }

    /**
     * Row-major scan for the first active cell that can start a match; that one match bumps the
     * combo, is flood-filled and scored, and the method stops.
     */
    private boolean tryMatch() {
        for (int row = 0; row < this.cells.length; row++) {
            for (int col = 0; col < this.cells[row].length; col++) {
                if ((!this.cells[row][col].isActive()) || (!canMergeAt(this.cells[row][col], row, col))) {
                    continue;
                }

                clearSelection();
                MainGame.instance.comboCount += 1;
                floodFill(this.cells[row][col], row, col, 0);
                scoreMatch(row, col);
                return true;
            }
        }

        return false;
    }

    /**
     * Base points per single cube rise with the count: 4 to 6 singles score 25 each, 7 to 9 score
     * 30, and so on up to 50 from 16. E.g. 8 singles and one 2x2 give 8*30 + 2*320 = 880, and with
     * comboCount 2 the award is 880*2*2 = 3520.
     */
    private void scoreMatch(int row, int col) {
        ScoreManager.instance.playSound(2, 1);
        int baseScore = 20;
        if (this.singleCount >= 16)
            baseScore = 50;
        else if (this.singleCount >= 13)
            baseScore = 40;
        else if (this.singleCount >= 10)
            baseScore = 35;
        else if (this.singleCount >= 7)
            baseScore = 30;
        else if (this.singleCount >= 4) {
            baseScore = 25;
        }
        int scoreSum = this.singleCount * baseScore;
        scoreSum += this.mediumCount * 2 * 320;
        scoreSum += this.largeCount * 3 * 480;
        scoreSum += this.hugeCount * 4 * 810;
        scoreSum += this.bonusCount * 50;
        // Shape parts weigh as their cell counts; a bomb level needs both this total and enough
        // bonus, e.g. tierScore 8 with bonusCount 2 gives level 2.
        int tierScore = this.singleCount + this.mediumCount * 4 + this.largeCount * 6 + this.hugeCount * 9;
        int newLevel = 0;
        if ((tierScore >= 6) && (this.bonusCount >= 3))
            newLevel = 3;
        else if ((tierScore >= 5) && (this.bonusCount >= 2))
            newLevel = 2;
        else if ((tierScore >= 4) && (this.bonusCount >= 1))
            newLevel = 1;
        if (newLevel > this.bombLevel) {
            this.bombLevel = newLevel;
            this.bombType = (byte) (this.selectedType % 4);
        }
        int finalScore = scoreSum * MainGame.instance.comboCount * MainGame.instance.comboCount;
        MainGame.instance.showScorePlus(finalScore, this.cells[row][col].getX(), this.cells[row][col].getY());
        MainGame.instance.score += finalScore;
    }

    /**
     * Dispatches on bombType mod 4: 0 adds push delay, 1 arms the row blast, 2 arms the area fire,
     * 3 strikes at once with thunder.
     */
    private void triggerSpecialBomb() {
        Log.debug("startSpecialBomb:");
        switch (this.bombType % 4) {
            case 0:
                awardBonus(this.bombLevel);
                break;
            case 1:
                armBlastEffect(this.bombLevel);
                break;
            case 2:
                armFireEffect(this.bombLevel);
                break;
            case 3:
                armThunderEffect(this.bombLevel);
        }
    }

    /**
     * The shaking flag is set on every cell at once; blast and fire turn it on and endTouchMode
     * turns it off.
     */
    public void setAllShaking(boolean value) {
        for (int x = 0; x < this.cells.length; x++) {
            for (int i = 0; i < this.cells[x].length; i++) {
                this.cells[x][i].setShaking(value);
            }
        }
    }

    public boolean hasAnyShaking() {
        for (int x = 0; x < this.cells.length; x++) {
            for (int i = 0; i < this.cells[x].length; i++) {
                if (this.cells[x][i].getShaking()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The bonus goes through delayNextPush, so it moves the next row push later by 5000, 10000 or
     * 15000. Any other level adds 0.
     */
    private void awardBonus(int level) {
        MainGame.instance.startEffect((byte) 0, level);
        long bonus = 0L;
        switch (level) {
            case 1:
                bonus = 5000L;
                break;
            case 2:
                bonus = 10000L;
                break;
            case 3:
                bonus = 15000L;
        }

        delayNextPush(bonus);
    }

    /**
     * pushTime is the elapsedMs threshold for the next push, so adding here postpones it; the sum
     * is cast to int.
     */
    public void delayNextPush(long amount) {
        this.pushTime = (int) (this.pushTime + amount);
        this.pushDelay += amount;
    }


    /**
     * Level 3 gives 5 charges, level 2 gives 3, any other level 1; touchMode 2 makes each touch
     * clear a whole row via selectRow.
     */
    private void armBlastEffect(int level) {
        setAllShaking(true);
        if (level == 3)
            this.effectCharges = 5;
        else if (level == 2)
            this.effectCharges = 3;
        else {
            this.effectCharges = 1;
        }
        this.touchMode = 2;
        MainGame.instance.startEffect((byte) 1, level);
    }

    /**
     * One charge at any level; touchMode 1 makes the touch clear an area sized by
     * MainGame.instance.effectIndex via selectArea.
     */
    private void armFireEffect(int level) {
        Log.debug("fireSpecialEffect:" + level);
        setAllShaking(true);
        this.effectCharges = 1;
        this.touchMode = 1;
        MainGame.instance.startEffect((byte) 2, level);
    }

    private void armThunderEffect(int level) {
        Log.debug("thunderSpecialEffect:" + level);
        MainGame.instance.startEffect((byte) 3, level);
        thunderStrike(level);
    }

    /**
     * Sorts active single cells by colour, picks one non-empty colour list at random and clears
     * cells of it at random: all of them at level 3, up to 9 at level 2, up to 6 otherwise.
     */
    private void thunderStrike(int level) {
        this.typeThreeCells.removeAllElements();
        this.typeTwoCells.removeAllElements();
        this.typeZeroCells.removeAllElements();
        this.typeOneCells.removeAllElements();
        this.typeGroupCount = 0;
        boolean added0 = false;
        boolean added1 = false;
        boolean added2 = false;
        boolean added3 = false;
        for (int row = 0; row < this.cells.length; row++) {
            for (int col = 0; col < 7; col++) {
                // Multi-cell shape parts are left out, so thunder only hits single cells.
                if ((!this.cells[row][col].isActive()) || (this.cells[row][col].isMultiCell())) {
                    continue;
                }
                if (this.cells[row][col].isSameColor((byte) 3)) {
                    this.typeThreeCells.addElement(this.cells[row][col]);
                    if (!added0) {
                        added0 = true;
                        this.typeGroups[(this.typeGroupCount++)] = this.typeThreeCells;
                    }
                }
                if (this.cells[row][col].isSameColor((byte) 2)) {
                    this.typeTwoCells.addElement(this.cells[row][col]);
                    if (!added1) {
                        added1 = true;
                        this.typeGroups[(this.typeGroupCount++)] = this.typeTwoCells;
                    }
                }
                if (this.cells[row][col].isSameColor((byte) 0)) {
                    this.typeZeroCells.addElement(this.cells[row][col]);
                    if (!added2) {
                        added2 = true;
                        this.typeGroups[(this.typeGroupCount++)] = this.typeZeroCells;
                    }
                }
                if (this.cells[row][col].isSameColor((byte) 1)) {
                    this.typeOneCells.addElement(this.cells[row][col]);
                    if (!added3) {
                        added3 = true;
                        this.typeGroups[(this.typeGroupCount++)] = this.typeOneCells;
                    }
                }
            }
        }
        // With no single cells to hit, the board goes straight to settle and nothing is cleared.
        if (this.typeGroupCount == 0) {
            setSettleState();
            return;
        }
        Vector targetCells = this.typeGroups[GameUtil.randomInt(0, this.typeGroupCount)];
        int limit;
        if (level == 3)
            limit = -1;
        else if (level == 2)
            limit = 9;
        else
            limit = 6;

        // limit -1 means no cap; each pick is removed from its list so no cell is advanced twice,
        // and the loop also stops once the list is empty.
        while (((limit > 0) || (limit == -1)) && (targetCells.size() > 0)) {
            int choice = GameUtil.randomInt(0, targetCells.size());
            ElementCell picked = (ElementCell) targetCells.elementAt(choice);
            picked.setMoveDistance(1);
            picked.advance();
            targetCells.removeElementAt(choice);
            if (limit != -1)
                limit--;
        }
        ScoreManager.instance.playSound(2, 1);
        setSettleState();
    }

    /**
     * A cell is removed and bounced back to the launcher when nothing active is above it; row 0
     * cells stay. A shape is checked only from part 0 and leaves as a whole when every cell of its
     * top row has an empty cell above, e.g. a 2x3 at (4,2) needs rows 3 columns 2 to 4 empty.
     */
    private void settleShapes() {
        for (int row = 0; row < this.cells.length; row++) {
            for (int col = this.cells[row].length - 1; col >= 0; col--) {
                if (!this.cells[row][col].isActive()) {
                    continue;
                }
                if (this.cells[row][col].isAnimating()) {
                    continue;
                }

                if (this.cells[row][col].isMultiCell()) {
                    byte offset = this.cells[row][col].getPart();
                    byte stage = this.cells[row][col].getStage();
                    // Only part 0 gets past here, so startRow and startCol below equal row and
                    // col.
                    if (offset != 0) {
                        continue;
                    }
                    if (stage == 2) {
                        this.settleSizes[0] = 2;
                        this.settleSizes[1] = 2;
                    } else if (stage == 3) {
                        this.settleSizes[0] = 2;
                        this.settleSizes[1] = 3;
                    } else {
                        this.settleSizes[0] = 3;
                        this.settleSizes[1] = 3;
                    }
                    int startRow = row - offset / 2;
                    int startCol = col - offset % 2;
                    boolean clear = true;
                    for (int i = startCol; i < startCol + this.settleSizes[1]; i++) {
                        if (canFallInto(this.cells[startRow][i], startRow, i))
                            continue;
                        clear = false;
                        break;
                    }
                    if (clear) {
                        MainGame.instance.launcher.bounceBack(this.cells[row][col]);
                        setDropState();
                        for (int i = startRow; i < startRow + this.settleSizes[0]; i++) {
                            for (int j = startCol; j < startCol + this.settleSizes[1]; j++) {
                                this.cells[i][j].deactivate();
                            }
                        }
                    }
                } else {
                    if (!canFallInto(this.cells[row][col], row, col)) {
                        continue;
                    }
                    setDropState();
                    MainGame.instance.launcher.bounceBack(this.cells[row][col]);
                    this.cells[row][col].deactivate();
                }
            }
        }
        // Incoming cells still need the drop state to land even if nothing was removed.
        if (this.pendingCells.size() > 0)
            setDropState();
    }

    private void setDropState() {
        this.state = stateDrop;
    }

    private void setSettleState() {
        this.state = stateSettle;
    }

    private void setSpecialState() {
        this.state = stateClear;
    }

    private void setStartState() {
        this.state = STATE_START;
    }

    /**
     * True for an active cell below row 0 whose upper neighbour is inactive; null, inactive and
     * row 0 cells give false.
     */
    private boolean canFallInto(ElementCell cell, int row, int col) {
        if (cell == null)
            return false;
        if (!cell.isActive())
            return false;
        if (GameUtil.isOutOfBounds(row - 1, col, this.cells))
            return false;
        if (!cellAbove(row, col).isActive()) {
            return true;
        }
        return false;
    }

    private void updatePending(long delta) {
        for (int i = 0; i < this.pendingCells.size(); i++)
            ((ElementCell) this.pendingCells.elementAt(i)).update(delta);
    }

    /**
     * Scans the cell's column from the last row up to the first active slot only. If the incoming
     * cell overlaps it, it lands one row below that slot; otherwise it lands at row 0 once it
     * reaches the board top. Each landing removes it from the list, and i-- keeps the index on the
     * element that shifted into its place.
     */
    private void dropPendingCells() {
        for (int i = 0; i < this.pendingCells.size(); i++) {
            ElementCell cell = (ElementCell) this.pendingCells.elementAt(i);
            int colIdx = cell.getColumn();
            boolean removed = false;
            for (int row = this.cells.length - 1; row >= 0; row--) {
                ElementCell slot = this.cells[row][colIdx];
                if (!slot.isActive()) {
                    continue;
                }
                if (cell.overlapsWith(slot)) {
                    if (cell.isMultiCell()) {
                        placeShape(cell, row + 1, colIdx);
                        this.pendingCells.removeElement(cell);
                        i--;
                        cell = null;
                        removed = true;
                    } else {
                        placeCell(cell.getVariant(), row + 1, colIdx);
                        this.pendingCells.removeElement(cell);
                        i--;
                        cell = null;
                        removed = true;
                    }
                }
                break;
            }

            if (removed)
                continue;
            if (cell.isMultiCell()) {
                if (isBelowBoardTop(cell)) {
                    placeShape(cell, 0, colIdx);
                    this.pendingCells.removeElement(cell);
                    i--;
                    cell = null;
                }
            } else if (isBelowBoardTop(cell)) {
                placeCell(cell.getVariant(), 0, colIdx);
                this.pendingCells.removeElement(cell);
                i--;
                cell = null;
            }
        }
    }

    /**
     * True once the cell's y is at or above the grid's top edge.
     */
    public boolean isBelowBoardTop(ElementCell cell) {
        if (cell.getY() <= getBoardOrigin()[1])
            return true;
        return false;
    }

    /**
     * No cell moves here. Active cells from row 10 to row 0 are offered for shape forming, then
     * the side layers' highlights are updated.
     */
    private void formShapes() {
        for (int row = this.cells.length - 1; row >= 0; row--) {
            for (int col = 0; col < this.cells[row].length; col++)
                if (this.cells[row][col].isActive()) {
                    tryMakeShape(this.cells[row][col], row, col);
                }
        }
        MainGame.instance.updateLayerMatches();
    }

    /**
     * Tries the largest shape first: 3x3 at 9 placements, then 2x3 at 6, then 2x2 at 4, each only
     * if the anchor is below that shape's stage, so an existing shape only grows. The first
     * success plays a sound unless MainGame.instance.state is 1, and stops.
     */
    private void tryMakeShape(ElementCell anchor, int row, int col) {
        if (anchor == null) {
            return;
        }
        if (!anchor.isActive()) {
            return;
        }

        if (anchor.getStage() < 4) {
            for (int offset = 8; offset >= 0; offset--) {
                if (!tryFormBig(anchor, row, col, offset)) {
                    continue;
                }

                if (MainGame.instance.state != 1) {
                    ScoreManager.instance.playSound(3, 1);
                }
                return;
            }
        }

        if (anchor.getStage() < 3) {
            for (int offset = 5; offset >= 0; offset--) {
                if (!tryFormRect(anchor, row, col, offset))
                    continue;
                if (MainGame.instance.state != 1) {
                    ScoreManager.instance.playSound(3, 1);
                }
                return;
            }
        }

        if (anchor.getStage() < 2) {
            for (int offset = 3; offset >= 0; offset--) {
                if (!tryFormSquare(anchor, row, col, offset))
                    continue;
                if (MainGame.instance.state != 1) {
                    ScoreManager.instance.playSound(3, 1);
                }
                return;
            }
        }
    }

    /**
     * offset picks where the anchor sits in the square: startRow = row - offset/2, startCol = col
     * - offset%2, so offset 3 puts it bottom-right and the square starts at (row-1, col-1). All
     * four cells must be in range, active, below stage 2 and of the anchor's variant.
     */
    private boolean tryFormSquare(ElementCell anchor, int row, int col, int offset) {
        int startRow = row - offset / 2;
        int startCol = col - offset % 2;
        for (int r = startRow; r < startRow + 2; r++) {
            for (int c = startCol; c < startCol + 2; c++) {
                if (!GameUtil.isValidIndex(this.cells, r, c)) {
                    return false;
                }
                if (this.cells[r][c] == null) {
                    return false;
                }
                if (!this.cells[r][c].isActive()) {
                    return false;
                }
                if (this.cells[r][c].getStage() >= 2) {
                    return false;
                }
                if (anchor.getVariant() != this.cells[r][c].getVariant()) {
                    return false;
                }
            }
        }
        // Old shapes the cells belonged to are dissolved first, so no cell outside the new square
        // keeps a stale part index.
        for (int r = startRow; r < startRow + 2; r++) {
            for (int c = startCol; c < startCol + 2; c++) {
                refreshShape(this.cells[r][c], r, c);
            }
        }
        for (int r = startRow; r < startRow + 2; r++) {
            for (int c = startCol; c < startCol + 2; c++) {
                // Parts are numbered row-major from 0 to 3 within the square.
                this.cells[r][c].setStage((byte) 2, (byte) ((r - startRow) * 2 + (c - startCol)));
            }
        }

        return true;
    }

    /**
     * Same test for a 2-row by 3-column block: offset 4 gives startRow = row-1, startCol = col-1;
     * cells below stage 3 qualify, so 2x2 parts can be absorbed, and parts are numbered 0 to 5.
     */
    private boolean tryFormRect(ElementCell anchor, int row, int col, int offset) {
        int startRow = row - offset / 3;
        int startCol = col - offset % 3;
        for (int r = startRow; r < startRow + 2; r++) {
            for (int c = startCol; c < startCol + 3; c++) {
                if (!GameUtil.isValidIndex(this.cells, r, c)) {
                    return false;
                }
                if (this.cells[r][c] == null) {
                    return false;
                }
                if (!this.cells[r][c].isActive()) {
                    return false;
                }
                if (this.cells[r][c].getStage() >= 3) {
                    return false;
                }
                if (anchor.getVariant() != this.cells[r][c].getVariant()) {
                    return false;
                }
            }
        }
        for (int r = startRow; r < startRow + 2; r++) {
            for (int c = startCol; c < startCol + 3; c++) {
                refreshShape(this.cells[r][c], r, c);
            }
        }
        for (int r = startRow; r < startRow + 2; r++) {
            for (int c = startCol; c < startCol + 3; c++) {
                this.cells[r][c].setStage((byte) 3, (byte) ((r - startRow) * 3 + (c - startCol)));
            }
        }
        return true;
    }

    /**
     * Same test for a 3x3 block with offsets 0 to 8 and cells below stage 4; parts are numbered 0
     * to 8.
     */
    private boolean tryFormBig(ElementCell anchor, int row, int col, int offset) {
        int startRow = row - offset / 3;
        int startCol = col - offset % 3;
        for (int r = startRow; r < startRow + 3; r++) {
            for (int c = startCol; c < startCol + 3; c++) {
                if (!GameUtil.isValidIndex(this.cells, r, c)) {
                    return false;
                }
                if (this.cells[r][c] == null) {
                    return false;
                }
                if (!this.cells[r][c].isActive()) {
                    return false;
                }
                if (this.cells[r][c].getStage() >= 4) {
                    return false;
                }
                if (anchor.getVariant() != this.cells[r][c].getVariant()) {
                    return false;
                }
            }
        }
        for (int r = startRow; r < startRow + 3; r++) {
            for (int c = startCol; c < startCol + 3; c++) {
                refreshShape(this.cells[r][c], r, c);
            }
        }
        for (int r = startRow; r < startRow + 3; r++) {
            for (int c = startCol; c < startCol + 3; c++) {
                this.cells[r][c].setStage((byte) 4, (byte) ((r - startRow) * 3 + (c - startCol)));
            }
        }
        return true;
    }

    /**
     * Sets every cell of the shape that cell belongs to back to its single stage through
     * resetStage.
     */
    private void refreshShape(ElementCell cell, int row, int col) {
        Vector group = getShapeCells(cell, row, col);
        for (int i = 0; i < group.size(); i++) {
            ElementCell block = (ElementCell) group.elementAt(i);
            block.resetStage();
        }
    }

    /**
     * Finds the shape's top-left from the part index: e.g. a 2x3 part 4 at (6,3) gives startRow 6
     * - 4/3 = 5 and startCol 3 - 4%3 = 2, then lists rows 5 to 6, columns 2 to 4. Stage 1 returns
     * an empty list.
     */
    private Vector getShapeCells(ElementCell cell, int row, int col) {
        this.scratchCells.removeAllElements();
        byte offset = cell.getPart();
        byte stage = cell.getStage();
        if (stage == 1) {
            this.shapeSizes[0] = 1;
            this.shapeSizes[1] = 1;
            return this.scratchCells;
        }
        if (stage == 2) {
            this.shapeSizes[0] = 2;
            this.shapeSizes[1] = 2;
        } else if (stage == 3) {
            this.shapeSizes[0] = 2;
            this.shapeSizes[1] = 3;
        } else {
            this.shapeSizes[0] = 3;
            this.shapeSizes[1] = 3;
        }
        int startRow = row - offset / this.shapeSizes[1];
        int startCol = col - offset % this.shapeSizes[1];
        for (int r = startRow; r < startRow + this.shapeSizes[0]; r++) {
            for (int c = startCol; c < startCol + this.shapeSizes[1]; c++) {
                this.scratchCells.addElement(this.cells[r][c]);
            }
        }

        return this.scratchCells;
    }

    // pushes a new row once the elapsed time passes the next push time held in pushTime
    private void checkRowPush(long delta) {
        if (MainGame.instance.elapsedMs > this.pushTime && canAdvanceRows()) {
            shiftRows(1);
        }
    }

    /**
     * Row pushes are only allowed in STATE_START, so none happens during animations or touch
     * effects.
     */
    public boolean canAdvanceRows() {
        return isInStartState();
    }

    private void updateCells(long delta) {
        for (int x = 0; x < this.cells.length; x++) {
            for (int i = 0; i < this.cells[x].length; i++) {
                this.cells[x][i].update(delta);
            }
        }
    }

    /**
     * Incoming cells are painted after the grid so they appear on top; during reset only the grid
     * is painted.
     */
    public void draw(Graphics g) {
        switch (this.state) {
            case STATE_START:
            case stateSettle:
            case stateDrop:
            case stateClear:
                for (int x = 0; x < this.cells.length; x++) {
                    for (int i = 0; i < this.cells[x].length; i++) {
                        this.cells[x][i].paint(g);
                    }
                }
                for (int i = 0; i < this.pendingCells.size(); i++) {
                    ((ElementCell) this.pendingCells.elementAt(i)).paint(g);
                }
                break;
            case STATE_RESET:
                for (int x = 0; x < this.cells.length; x++) {
                    for (int i = 0; i < this.cells[x].length; i++) {
                        this.cells[x][i].paint(g);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each pass moves every column one row toward higher indices: the bottom cell is deactivated,
     * row r takes row r-1's data via copyPositionFrom, and row 0 takes the deactivated bottom
     * cell's.
     */
    private void shiftRows(int count) {
        for (; count > 0; count--) {
            this.scrollCount++;
            for (int col = 0; col < 7; col++) {
                ElementCell bottom = this.cells[this.cells.length - 1][col];
                bottom.deactivate();
                for (int row = this.cells.length - 1; row > 0; row--) {
                    this.cells[row][col].copyPositionFrom(this.cells[row - 1][col]);
                }
                this.cells[0][col].copyPositionFrom(bottom);
            }
            // The stage scrolls once per pushed row.
            MainGame.instance.currentStage().scroll();
        }
        // New neighbours after the shift may complete shapes, and the drop state lets settling and
        // matching run on them.
        formShapes();
        setDropState();
        // pushDelay restarts from this push's delay. The delay is added to the push threshold in
        // pushTime. For level 5, 6000 + 5*280 = 7400.
        this.pushDelay = 0L;
        delayNextPush(6000 + MainGame.instance.level * 280);
    }

    public boolean isInStartState() {
        if (this.state == STATE_START)
            return true;
        return false;
    }

    /**
     * Rows or columns outside the grid are ignored. The landed cell takes the variant and stops,
     * then shapes are re-formed so it can complete one.
     */
    public void placeCell(byte variant, int row, int col) {
        if (GameUtil.isOutOfBounds(row, col, this.cells))
            return;
        this.cells[row][col].setVariant(variant);
        this.cells[row][col].zeroVelocity();
        formShapes();
    }

    /**
     * Fills a rectangle sized from the shape's stage with its variant and stage, numbering parts
     * row-major from the cell's own part, e.g. a 2x3 with part 0 at (5,2) fills rows 5 to 6,
     * columns 2 to 4 with parts 0 to 5.
     */
    public void placeShape(ElementCell cell, int row, int col) {
        byte stage = cell.getStage();
        byte offset = cell.getPart();
        if (stage == 2) {
            this.placeSizes[0] = 2;
            this.placeSizes[1] = 2;
        } else if (stage == 3) {
            this.placeSizes[0] = 2;
            this.placeSizes[1] = 3;
        } else {
            this.placeSizes[0] = 3;
            this.placeSizes[1] = 3;
        }
        int startRow = row - offset / this.placeSizes[1];
        int startCol = col - offset % this.placeSizes[1];
        for (int r = startRow; r < startRow + this.placeSizes[0]; r++) {
            for (int c = startCol; c < startCol + this.placeSizes[1]; c++) {
                this.cells[r][c].setVariant(cell.getVariant());

                this.cells[r][c].setStage(cell.getStage(), (byte) (cell.getPart() + (r - startRow) * this.placeSizes[1] + c - startCol));

                this.cells[r][c].zeroVelocity();
            }
        }
        formShapes();
    }

    /**
     * Any active cell in row 9 or 10 fails the game; the first one found ends the check.
     */
    private void checkGameOver() {
        for (int row = 9; row < this.cells.length; row++) {
            for (int col = 0; col < 7; col++) {
                if (this.cells[row][col].isActive()) {
                    MainGame.instance.triggerFail();
                    return;
                }
            }
        }
    }

    public boolean handlePress(int x, int y) {
        return false;
    }

    public boolean handleHold(int x, int y) {
        return false;
    }

    /**
     * Touches act on release only; press and hold are not consumed.
     */
    public boolean handleRelease(int x, int y) {
        return handleTouch(x, y);
    }

    /**
     * size 3 uses fireAreaLarge, 2 uses fireAreaMedium and anything else fireAreaSmall. dims[0]
     * is a row count and dims[1] a column count, both extending toward higher indices. Off-grid
     * cells, shape parts and balls are skipped.
     */
    private boolean selectArea(int row, int col, int size) {
        int[] dims = null;
        if (size == 3)
            dims = SlotColumn.fireAreaLarge;
        else if (size == 2)
            dims = SlotColumn.fireAreaMedium;
        else {
            dims = SlotColumn.fireAreaSmall;
        }
        boolean changed = false;
        // The area starts at the touched cell and extends toward higher rows and columns; each
        // qualifying cell is advanced with step 0.
        for (int i = row; i < row + dims[0]; i++) {
            for (int j = col; j < col + dims[1]; j++) {
                if ((!GameUtil.isOutOfBounds(i, j, this.cells)) &&
                        (this.cells[i][j].isActive()) && (!this.cells[i][j].isMultiCell()) && (!this.cells[i][j].isBall())) {
                    this.cells[i][j].setMoveDistance(0);
                    this.cells[i][j].advance();
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Clears every active single non-ball cell across the touched row's 7 columns.
     */
    private boolean selectRow(int row, int col, int size) {
        boolean changed = false;
        for (int i = 0; i < 7; i++) {
            if ((!GameUtil.isOutOfBounds(row, i, this.cells)) &&
                    (this.cells[row][i].isActive()) && (!this.cells[row][i].isMultiCell()) && (!this.cells[row][i].isBall())) {
                this.cells[row][i].setMoveDistance(0);
                this.cells[row][i].advance();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The touch y is shifted up 50 pixels into board coordinates; e.g. (120, 200) becomes y = 150,
     * row 3, column 2. Outside touch modes 1 and 2 it returns false; touches outside rows 0 to 8
     * or columns 0 to 6, or on inactive, ball or shape cells, return true without effect.
     */
    public boolean handleTouch(int x, int y) {
        y -= 50;
        if ((this.touchMode != 2) && (this.touchMode != 1)) {
            return false;
        }
        int row = yToRow(x, y);
        int col = xToColumn(x, y);
        // The y and x tests are needed because truncating division maps positions just above or
        // left of the origin to index 0.
        if ((y < boardOrigin[1]) || (row < 0) || (row > 8)) {
            Log.debug("touch area not int row arrange");
            return true;
        }
        if ((x < boardOrigin[0]) || (col < 0) || (col > 6)) {
            Log.debug("touch area not int column arrange");
            return true;
        }

        if (!this.cells[row][col].isActive())
            return true;
        if (this.cells[row][col].isBall())
            return true;
        if (this.cells[row][col].isMultiCell())
            return true;
        // A charge is spent only when a cell actually changed, so a touch that hits nothing keeps
        // it.
        if ((this.touchMode == 1) && (this.effectCharges > 0)) {
            if (selectArea(row, col, MainGame.instance.effectIndex)) {
                this.effectCharges -= 1;
                ScoreManager.instance.playSound(2, 1);
            }
        }
        if ((this.touchMode == 2) && (this.effectCharges > 0) &&
                (selectRow(row, col, MainGame.instance.effectIndex))) {
            this.effectCharges -= 1;
            ScoreManager.instance.playSound(2, 1);
        }
        return false;
    }

    /**
     * Leaving touch mode stops the shaking and returns to STATE_START so row pushes resume.
     */
    private void endTouchMode() {
        this.touchMode = 0;
        setAllShaking(false);
        setStartState();
    }

    /**
     * State 6 matches no case in update or draw, so both do nothing afterwards; other methods use
     * the lists and grid nulled here and must not run after this.
     */
    public void dispose() {
        this.state = 6;
        Log.debug("EMap.dispose");
        for (int x = 0; x < this.cells.length; x++) {
            for (int i = 0; i < this.cells[x].length; i++) {
                this.cells[x][i].dispose();
                this.cells[x][i] = null;
            }
        }
        this.cells = null;
        Log.debug("EMap.dispose 1");
        for (int i = 0; i < this.pendingCells.size(); i++) {
            ((ElementCell) this.pendingCells.elementAt(i)).dispose();
        }
        Log.debug("EMap.dispose 2");
        this.pendingCells.removeAllElements();
        this.pendingCells = null;
        Log.debug("EMap.dispose 3");
        this.typeThreeCells.removeAllElements();
        this.typeThreeCells = null;
        this.typeTwoCells.removeAllElements();
        this.typeTwoCells = null;
        this.typeZeroCells.removeAllElements();
        this.typeZeroCells = null;
        this.typeOneCells.removeAllElements();
        this.typeOneCells = null;
        Log.debug("EMap.dispose 4");
        for (int i = 0; i < this.typeGroups.length; i++) {
            this.typeGroups[i] = null;
        }
        this.typeGroups = null;
        Log.debug("EMap.dispose 5");
        this.scratchCells.removeAllElements();
        this.scratchCells = null;
        Log.debug("EMap.dispose 6");
    }
}
