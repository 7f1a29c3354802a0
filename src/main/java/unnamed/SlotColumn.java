/*
 * A column of nine ElementCells beside the puzzle board. initSlots creates the cells. layoutFrom
 * gives them random colours drawn from the distinct values of a ScrollLayer. update then drops the
 * cells, snaps them to rows, refills inactive ones at the top and highlights cells that match the
 * next board column. pushCard starts a move on one cell and spreads it to matching neighbours.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SlotColumn {
    public static final int[] fireAreaSmall = new int[]{2, 2};
    public static final int[] fireAreaMedium = new int[]{3, 3};
    public static final int[] fireAreaLarge = new int[]{4, 4};
    private static final float[] fallVelocity = new float[]{0.0F, 280.0F};
    public Vector slots;
    /**
     * Only the first uniqueCount of these four slots hold values.
     */
    private int[] uniqueValues = new int[4];
    private int uniqueCount = 0;
    private int[] positions = new int[2];
    private byte state = 1;
    private int type;

    public SlotColumn(byte type) {
        this.state = 1;
        this.type = type;
        // Type 1 spawns one 39-pixel step left of and above the board origin, and type 2 seven
        // steps right of it. Any other type leaves the spawn point at 0, 0.
        switch (type) {
            case 1:
                this.positions[0] = PuzzleBoard.boardOrigin[0] - 39;
                this.positions[1] = PuzzleBoard.boardOrigin[1] - 39;
                break;
            case 2:
                this.positions[0] = PuzzleBoard.boardOrigin[0] + 7 * 39;
                this.positions[1] = PuzzleBoard.boardOrigin[1] - 39;
        }

    }

    public void dispose() {
        Log.log("SpecialSlot.dispose");

        for (int i = 0; i < this.slots.size(); ++i) {
            ((ElementCell) this.slots.elementAt(i)).dispose();
        }

        Log.log("SpecialSlot.dispose 1");
        this.slots.removeAllElements();
        this.slots = null;
        Log.log("SpecialSlot.dispose 2");
        this.positions = null;
        this.uniqueValues = null;
        Log.log("SpecialSlot.dispose 3");
    }

    public void initSlots(String resName) {
        this.slots = new Vector();

        // Nine cells, because applyGravity and needsGravity treat index 8 as the bottom row.
        for (int i = 0; i < 9; ++i) {
            ElementCell slot = new ElementCell();
            this.slots.addElement(slot);
        }

    }

    /**
     * Must run after initSlots. Each cell gets a random distinct value plus 8 and is placed (i +
     * 1) times 39 below the spawn point. Setting state 4 turns on painting.
     */
    public void layoutFrom(ScrollLayer source) {
        this.collectUniqueValues(source);

        for (int i = 0; i < this.slots.size(); ++i) {
            ElementCell slot = (ElementCell) this.slots.elementAt(i);
            slot.resetVariant((byte) (this.uniqueValues[GameUtil.randomInt(0, this.uniqueCount)] + 8));
            slot.setPosition(this.positions[0], this.positions[1] + (i + 1) * 39);
            slot.setHighlighted(false);
        }

        this.state = 4;
    }

    /**
     * Records each new value once, in the order first seen, so cells 1, 2, 1, 3 give 1, 2, 3 with
     * uniqueCount 3.
     */
    public void collectUniqueValues(ScrollLayer source) {
        this.uniqueCount = 0;
        byte[][] cells = source.cells;

        for (int y = 0; y < cells.length; ++y) {
            for (int x = 0; x < cells[y].length; ++x) {
                boolean found = false;

                for (int j = 0; j < this.uniqueCount; ++j) {
                    if (cells[y][x] == this.uniqueValues[j]) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    this.uniqueValues[this.uniqueCount] = cells[y][x];
                    ++this.uniqueCount;
                }
            }
        }

    }

    /**
     * The order matters: velocities are set before cells move, cells that overshoot are clamped
     * after moving, inactive cells are refilled, and highlights use the final layout.
     */
    public void update(long deltaTime) {
        this.applyGravity();
        this.advanceCards(deltaTime);
        this.snapToGrid();
        this.recycleInactive();
        this.updateMatches();
    }

    /**
     * Compares cell i with board row i in column 0 for type 1 or column 6 for type 2, so the board
     * needs a row for every cell.
     */
    public void updateMatches() {
        int targetX = 0;
        switch (this.type) {
            case 1:
                targetX = 0;
                break;
            case 2:
                targetX = 6;
        }

        for (int i = 0; i < this.slots.size(); ++i) {
            ElementCell slot = (ElementCell) this.slots.elementAt(i);
            if (MainGame.instance.board.cells[i][targetX].isSameColorAs(slot)) {
                slot.setHighlighted(true);
            } else {
                slot.setHighlighted(false);
            }
        }

    }

    private void recycleInactive() {
        for (int i = 0; i < this.slots.size(); ++i) {
            ElementCell slot = (ElementCell) this.slots.elementAt(i);
            if (!slot.isActive()) {
                this.insertCard(slot);
            }
        }

    }

    /**
     * Cell i rests at the board origin y plus 39 times i. With origin 100, cell 2 passing 178 is
     * put back there and stopped.
     */
    private void snapToGrid() {
        for (int i = 0; i < this.slots.size(); ++i) {
            ElementCell slot = (ElementCell) this.slots.elementAt(i);
            if (slot.getY() > i * 39 + PuzzleBoard.boardOrigin[1]) {
                slot.setPosition(slot.getX(), i * 39 + PuzzleBoard.boardOrigin[1]);
                slot.zeroVelocity();
            }
        }

    }

    /**
     * No origin is subtracted, so screenY must be relative to the top of the column; 80 gives row
     * 2. A row past the list, or an inactive cell, gives null.
     */
    public ElementCell slotAt(int screenX, int screenY) {
        int row = screenY / 39;
        if (this.slots.size() < row + 1) {
            return null;
        } else {
            ElementCell slot = (ElementCell) this.slots.elementAt(row);
            return slot.isActive() ? slot : null;
        }
    }

    private void advanceCards(long deltaTime) {
        for (int i = 0; i < this.slots.size(); ++i) {
            ((ElementCell) this.slots.elementAt(i)).update(deltaTime);
        }

    }

    /**
     * Walks from the bottom up. The bottom cell falls while it is above its resting row, and any
     * other cell falls while it is more than 39 above the cell below it. Falling only sets
     * velocity 0, 280; advanceCards does the moving.
     */
    private void applyGravity() {
        ElementCell prev = null;

        for (int i = this.slots.size() - 1; i >= 0; --i) {
            ElementCell cur = (ElementCell) this.slots.elementAt(i);
            if (i == 8) {
                if (cur.getY() < i * 39 + PuzzleBoard.boardOrigin[1]) {
                    cur.setPositionAndVelocity(cur.getX(), cur.getY(), fallVelocity[0], fallVelocity[1]);
                }
            } else if (cur.getY() < prev.getY() - 39) {
                cur.setPositionAndVelocity(cur.getX(), cur.getY(), fallVelocity[0], fallVelocity[1]);
            }

            prev = cur;
        }

    }

    /**
     * Uses the same test as applyGravity but only reports whether any cell would fall.
     */
    public boolean needsGravity() {
        ElementCell prev = null;

        for (int i = this.slots.size() - 1; i >= 0; --i) {
            ElementCell cur = (ElementCell) this.slots.elementAt(i);
            if (i == 8) {
                if (cur.getY() < i * 39 + PuzzleBoard.boardOrigin[1]) {
                    return true;
                }
            } else if (cur.getY() < prev.getY() - 39) {
                return true;
            }

            prev = cur;
        }

        return false;
    }

    public boolean isAnimating() {
        for (int i = this.slots.size() - 1; i >= 0; --i) {
            if (((ElementCell) this.slots.elementAt(i)).isAnimating()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ignores null cells, cells not in this column, and cells still animating. Each moved
     * cell adds one bonus. The push then spreads to same-colored neighbours above and below, one
     * step further each time: pushing with dist 2 gives 3, then 4.
     */
    public void pushCard(ElementCell slot, int dist) {
        if (slot == null) {
            return;
        }

        int row = this.slots.indexOf(slot);
        if (row == -1) {
            return;
        }

        if (slot.isAnimating()) {
            return;
        }

        slot.setMoveDistance(dist);
        slot.advance();
        ++MainGame.instance.board.bonusCount;
        this.chainAbove(row, slot.getVariant(), dist + 1);
        this.chainBelow(row, slot.getVariant(), dist + 1);
    }

    /**
     * Moves up from row while cells match color. Each cell advances one step further than the last
     * and adds one bonus. It stops at the first mismatch or at the top.
     */
    private void chainAbove(int row, byte color, int dist) {
        --row;
        if (row < 0) {
            return;
        }

        ElementCell neighbor = (ElementCell) this.slots.elementAt(row);
        if (neighbor.isSameColor(color)) {
            ++MainGame.instance.board.bonusCount;
            neighbor.setMoveDistance(dist);
            neighbor.advance();
            this.chainAbove(row, color, dist + 1);
        }

    }

    /**
     * Same as chainAbove, moving toward the bottom.
     */
    private void chainBelow(int row, byte color, int dist) {
        ++row;
        if (row >= this.slots.size()) {
            return;
        }

        ElementCell neighbor = (ElementCell) this.slots.elementAt(row);
        if (neighbor.isSameColor(color)) {
            ++MainGame.instance.board.bonusCount;
            neighbor.setMoveDistance(dist);
            neighbor.advance();
            this.chainBelow(row, color, dist + 1);
        }

    }

    /**
     * Puts the card back at list index 0 with a new random value at the spawn point, and gravity
     * then drops it. A card not in the list is not added when nine cells remain.
     */
    public void insertCard(ElementCell card) {
        this.slots.removeElement(card);
        if (this.slots.size() < 9) {
            card.resetVariant((byte) (this.uniqueValues[GameUtil.randomInt(0, this.uniqueCount)] + 8));
            card.setPosition(this.positions[0], this.positions[1]);
            this.slots.insertElementAt(card, 0);
        }
    }

    /**
     * Draws nothing until layoutFrom has set state 4.
     */
    public void paint(Graphics g) {
        if (this.state == 4) {
            for (int i = 0; i < this.slots.size(); ++i) {
                ((ElementCell) this.slots.elementAt(i)).paint(g);
            }

        }
    }
}
