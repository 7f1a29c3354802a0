/*
 * Holds a grid of cell values and feeds it row by row into the board. readFrom reads the height
 * and width as shorts, then each byte. scroll copies the current row into row 0 of MainGame's
 * board and moves on, wrapping back to the first row.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ScrollLayer {
    public byte[][] cells;
    public int index = -1;
    private int row;
    private byte phase = 1;

    /**
     * Cells are stored as height rows of width bytes. Each value is passed through
     * MainGame.toVariant as it is read.
     */
    public void readFrom(DataInputStream in) throws IOException {
        short height = in.readShort();
        short width = in.readShort();
        this.cells = new byte[height][width];

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                this.cells[y][x] = in.readByte();
                this.cells[y][x] = MainGame.toVariant(this.cells[y][x]);
            }
        }

    }

    /**
     * Only seven columns are copied, so every row must be at least seven cells wide.
     */
    public void scroll() {
        for (int x = 0; x < 7; ++x) {
            MainGame.instance.board.placeCell(this.cells[this.row][x], 0, x);
        }

        ++this.row;
        if (this.row == this.cells.length) {
            this.row = 0;
        }

    }

    public void skip() {
    }

    public void randomizeStart() {
        this.row = GameUtil.randomInt(0, this.cells.length);
        this.phase = 4;
    }
}
