/*
 * The test methods reach private methods and fields through Emulator's call and get. start must
 * run once before any test: it boots the MIDlet, builds a separate MainGame and keeps its board in
 * static fields that every test shares. startFromAnEmptyBoard then clears the board, the score and
 * the combo before each test. Tests set cells directly with placeCell, force a board state and
 * step the board with update or settle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the game rests on: scoring, element effects, shapes, game over, the rank table and
 * saving. The MIDlet waits at its language menu while the test runs a game of its own, loaded and
 * reset by MainGame itself, and steps its board frame by frame.
 */
public class BoardRulesTest {
    /**
     * One game for the whole class, so any field a test changes and the per-test reset leaves
     * alone carries into later tests.
     */
    private static MainGame game;
    private static PuzzleBoard board;

    @BeforeClass
    public static void start() throws Exception {
        bootToLanguageMenu();
        game = new MainGame();
        // (Object) null passes one null argument, so call matches the one-parameter method; a bare
        // null would arrive as a null varargs array and fail on its length.
        call(game, "loadAssets", (Object) null);
        call(game, "resetGame", (Object) null);
        board = game.board;
    }

    @Before
    public void startFromAnEmptyBoard() throws Exception {
        call(board, "endTouchMode");
        // emptyBoard also pushes the next row out of reach, so no new row appears while a test
        // steps the board.
        emptyBoard(game);
        // 4 is the playing state that Emulator's startGame waits for.
        game.state = 4;
        game.score = 0;
        game.comboCount = 0;
    }

    /** Steps the board until it waits for the next shot, or an element effect starts. */
    private static void settle() {
        // At most 400 frames of 50 ms, 20 s of game time, so a board that never settles ends the
        // loop instead of hanging the test.
        for (int i = 0; i < 400 && !board.isInStartState() && game.state != 9; i++) {
            board.update(50);
        }
    }

    @Test
    public void fourSinglesScoreTwentyFiveEachTimesTheSquareOfTheCombo() {
        for (int col = 1; col <= 4; col++) {
            board.placeCell((byte) 0, 0, col);
        }
        board.placeCell((byte) 4, 1, 2);
        game.comboCount = 1;
        board.state = 71;
        settle();
        // 4 cells times 25 points times 2 squared gives 400: with comboCount set to 1 beforehand,
        // the expected factor 2 means this match raises the combo to 2.
        assertEquals(4 * 25 * 2 * 2, game.score);
        assertFalse(board.cells[0][4].isActive());
    }

    @Test
    public void aMatchThroughSideCallsArmsTheEffectOfTheirColourAtTheLevelOfTheMatch() throws Exception {
        // Per colour, how many side slots carry that colour; the test expects effectIndex to equal
        // that count.
        int[] calls = {1, 2, 3, 1};
        int[] boardStates = {71, 72, 72, 70};
        for (int colour = 0; colour < 4; colour++) {
            startFromAnEmptyBoard();
            Vector slots = game.leftLayer.slots;
            for (int i = 0; i < slots.size(); i++) {
                // The remaining slots alternate between the next two colours, for colour 0 colours
                // 1 and 2, so only the first calls[colour] slots match.
                int other = (colour + 1 + i % 2) % 4;
                ((ElementCell) slots.elementAt(i)).resetVariant((byte) (8 + (i < calls[colour] ? colour : other)));
            }
            for (int col = 0; col < 6; col++) {
                board.placeCell((byte) colour, 0, col);
            }
            board.placeCell((byte) (4 + colour), 1, 0);
            board.state = 71;
            settle();
            assertEquals(9, game.state);
            assertEquals(calls[colour], game.effectIndex);
            Object player = get(game, "animator");
            // The animator must be playing the animation stored for this colour.
            assertSame(((Object[]) get(game, "elementAnims"))[colour], call(player, "getAnimation"));
            assertEquals(boardStates[colour], board.state);
        }
    }

    @Test
    public void thunderCanStrikeEveryColourOnTheBoardAndEveryCellOfIt() throws Exception {
        // Indexed by row: row 0 holds colour 0, row 1 colour 1.
        boolean[] colourStruck = new boolean[2];
        boolean[] lastCellStruck = new boolean[2];
        // Thirty rounds because one strike need not reach both rows or column 6; a hit in any
        // round counts.
        for (int strike = 0; strike < 30; strike++) {
            startFromAnEmptyBoard();
            for (int col = 0; col < 7; col++) {
                board.placeCell((byte) 0, 0, col);
                board.placeCell((byte) 1, 1, col);
            }
            call(board, "thunderStrike", 1);
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 7; col++) {
                    colourStruck[row] |= board.cells[row][col].isAnimating();
                }
                lastCellStruck[row] |= board.cells[row][6].isAnimating();
            }
        }
        assertTrue(colourStruck[0] && colourStruck[1]);
        assertTrue(lastCellStruck[0] && lastCellStruck[1]);
    }

    @Test
    public void shapesGrowIntoTheLargestAndSettleTowardsTheTopRow() {
        // A 3x3 block of colour 2 at rows 0 to 2, columns 1 to 3 must become one stage-4 shape
        // with parts 0 to 8 numbered row by row.
        for (int row = 0; row < 3; row++) {
            for (int col = 1; col <= 3; col++) {
                board.placeCell((byte) 2, row, col);
            }
        }
        for (int part = 0; part < 9; part++) {
            assertEquals(4, board.cells[part / 3][1 + part % 3].getStage());
            assertEquals(part, board.cells[part / 3][1 + part % 3].getPart());
        }
        for (int part = 0; part < 4; part++) {
            board.placeCell((byte) 1, 4 + part / 2, 4 + part % 2);
        }
        board.placeCell((byte) 3, 6, 0);
        // After settling, the 2x2 block is expected at rows 0 and 1 as a stage-2 shape, and the
        // lone colour-3 cell at row 0, column 0.
        board.state = 4;
        board.update(50);
        settle();
        for (int part = 0; part < 4; part++) {
            ElementCell cell = board.cells[part / 2][4 + part % 2];
            assertEquals(1, cell.getVariant());
            assertEquals(2, cell.getStage());
            assertEquals(part, cell.getPart());
        }
        assertFalse(board.cells[4][4].isActive());
        assertEquals(3, board.cells[0][0].getVariant());
        assertFalse(board.cells[6][0].isActive());
    }

    @Test
    public void onlyACellOnRowNineOrTenEndsTheGame() {
        // Rows 0 to 8 of column 3 alternate colours 0 and 1, so no two neighbours match and the
        // column stays.
        for (int row = 0; row <= 8; row++) {
            board.placeCell((byte) (row % 2), row, 3);
        }
        board.state = 4;
        board.update(50);
        assertEquals(4, game.state);
        board.placeCell((byte) 1, 9, 3);
        board.update(50);
        // A single cell on row 9 moves the game to state 8 within one update.
        assertEquals(8, game.state);
    }

    @Test
    public void theLevelRisesOneStepAFrameWhileTheScoreIsAboveItsThreshold() throws Exception {
        game.level = 0;
        game.score = 25000;
        // Three calls at 25000 stop at level 2, showing the score passes only two thresholds and
        // each call rises at most one step.
        call(game, "checkLevelUp");
        call(game, "checkLevelUp");
        call(game, "checkLevelUp");
        assertEquals(2, game.level);
        assertSame(game.stages[(Integer) get(game, "worldIndex")][2], game.currentStage());
        game.score = 100001;
        // At 100001 nine more calls stop at level 7, the highest this score reaches.
        for (int i = 0; i < 9; i++) {
            call(game, "checkLevelUp");
        }
        assertEquals(7, game.level);
        // The per-test reset leaves the level alone, so it is put back here for later tests.
        game.level = 0;
    }

    @Test
    public void theRankTableKeepsTheTenHighestScoresInOrder() {
        ScoreManager scores = ScoreManager.instance;
        scores.clearEntries();
        assertFalse(scores.isOnBoard(0));
        for (int i = 1; i <= 10; i++) {
            scores.insertScore("P" + i, i * 10);
        }
        assertFalse(scores.isOnBoard(10));
        assertTrue(scores.isOnBoard(55));
        // 55 lands at index 5, after 100, 90, 80, 70 and 60, and pushes 10 out; 5 gets -1.
        assertEquals(5, scores.insertScore("New", 55));
        assertEquals(-1, scores.insertScore("Low", 5));
        assertEquals("P10", scores.entries[0].text);
        assertEquals(60, scores.entries[4].count);
        assertEquals(20, scores.entries[9].count);
    }

    @Test
    public void scoresAndSettingsSavedAreReadBack() {
        ScoreManager scores = ScoreManager.instance;
        scores.clearEntries();
        scores.setLanguage((byte) 2);
        ScoreManager.bgmVolume = 33;
        ScoreManager.seVolume = 44;
        ScoreManager.bgmOn = true;
        ScoreManager.seOn = false;
        scores.insertScore("Ann", 700);
        scores.insertScore("Bob", 900);

        // Changed after the inserts, so the asserts below show loadData restores the stored 33 and
        // seOn false into the shared statics.
        ScoreManager.bgmVolume = 0;
        ScoreManager.seOn = true;
        ScoreManager loaded = new ScoreManager();
        loaded.loadData();
        // Sound reads off once data has been saved, unlike a first run.
        assertFalse(loaded.isSoundOn());
        assertEquals(2, loaded.getLanguage());
        assertEquals(33, ScoreManager.bgmVolume);
        assertEquals(44, ScoreManager.seVolume);
        assertFalse(ScoreManager.seOn);
        assertEquals("Bob", loaded.entries[0].text);
        assertEquals(700, loaded.entries[1].count);
        // Only two scores were inserted, so the third place has no name.
        assertEquals(null, loaded.entries[2].text);
    }
}
