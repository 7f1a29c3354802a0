/*
 * Boots to the main menu once and then plays one MainGame across the tests. game() starts a new
 * game from the menu or reuses the running one once it is in state 4 with its board in the start
 * state. Tests that need a known board pause, place cells with placeCell(variant, row, column),
 * resume with continue, and shoot by forcing the launcher's variant and tapping above a column.
 * Waits poll the game's fields rather than sleeping for fixed times.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play, the pause menu, game over with the name entry, and sound. A board is set up while
 * the game is paused, when its loop leaves the board alone, and played on after "continue".
 */
public class PlayTest {
    /**
     * The keyboard's characters in key order, ten to a row. It is the same 63-character string
     * that MakeResources draws into the output_word font, so a character's index locates its key.
     */
    private static final String KEYS = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm1234567890 ";

    @BeforeClass
    public static void start() throws Exception {
        bootToMenu();
    }

    /** The running game, started from the menu when a test before left it there. */
    private static MainGame game() throws Exception {
        // A test that left for the menu has ended the game, so a new one is started. Otherwise the
        // previous test's last shot must settle before this test acts.
        if (BaseScreen.current instanceof MainMenu) {
            return startGame();
        }
        final MainGame game = (MainGame) BaseScreen.current;
        waitField(game, "state", 4);
        waitFor("the board ready", new Check() {
            public boolean ok() {
                return game.board.isInStartState();
            }
        });
        return game;
    }

    /** Pauses, empties the board and puts the next row push out of reach. */
    private static PuzzleBoard pauseOnEmptyBoard(MainGame game) throws Exception {
        tapTo(330, 30, game, "state", 12);
        return emptyBoard(game);
    }

    private static void resume(MainGame game) throws Exception {
        tapTo(180, 225, game, "state", 4);
    }

    private static void shoot(final MainGame game, int column, int variant) throws Exception {
        waitFor("the board ready", new Check() {
            public boolean ok() {
                return game.board.isInStartState();
            }
        });
        // Forcing the variant fixes what the shot is. The tap x is 39 pixels per column plus 58,
        // so column 2 is tapped at 136 and column 3 at 175.
        game.launcher.cursor.resetVariant((byte) variant);
        tap(39 * column + 58, 500);
    }

    private static void waitSettled(final PuzzleBoard board) throws Exception {
        // Without the sleep, the check could pass before the shot has left the start state.
        Thread.sleep(200);
        waitFor("the board settled", new Check() {
            public boolean ok() {
                return board.isInStartState();
            }
        });
    }

    @Test
    public void aShotLandsInItsColumnAndABallNextToItsColourClearsTheGroupAndScores() throws Exception {
        MainGame game = game();
        PuzzleBoard board = pauseOnEmptyBoard(game);
        // Cube variant 2 goes at row 0, column 2, with variant 0 beside it in column 3.
        board.placeCell((byte) 2, 0, 2);
        board.placeCell((byte) 0, 0, 3);
        game.score = 0;
        resume(game);

        shoot(game, 2, 4);
        waitSettled(board);
        assertTrue(board.cells[1][2].isActive());
        assertEquals(4, board.cells[1][2].getVariant());
        assertEquals(0, game.score);

        // The first shot stopped in row 1 under the variant-2 cube and scored nothing. This one
        // lands in column 3 next to it and under the variant-0 cube, and it clears the earlier
        // shot and that cube for 20 points while column 2's cube stays.
        shoot(game, 3, 4);
        waitSettled(board);
        assertEquals(20, game.score);
        assertFalse(board.cells[0][3].isActive());
        assertFalse(board.cells[1][2].isActive());
        assertTrue(board.cells[0][2].isActive());
    }

    @Test
    public void theBearShootsTowardsTheSideItMovedTo() throws Exception {
        MainGame game = game();
        AnimationPlayer bear = (AnimationPlayer) get(game.launcher, "animPlayer");
        // Column 1 then column 5 moves the bear to the right, so it plays shootRightAnim; column 2
        // after that lies to its left.
        shoot(game, 1, 4);
        shoot(game, 5, 4);
        assertSame(get(Launcher.class, "shootRightAnim"), bear.getAnimation());
        shoot(game, 2, 4);
        assertSame(get(Launcher.class, "shootLeftAnim"), bear.getAnimation());
    }

    @Test
    public void fourCubesOfOneColourBecomeAShapeAndARowIsPushedWhenThePlayTimePassesThePushTime() throws Exception {
        MainGame game = game();
        final PuzzleBoard board = pauseOnEmptyBoard(game);
        board.placeCell((byte) 1, 0, 1);
        board.placeCell((byte) 1, 0, 2);
        board.placeCell((byte) 1, 1, 1);
        board.placeCell((byte) 1, 1, 2);
        // Four variant-1 cubes in a 2 by 2 block become stage 2, with parts numbered row by row:
        // part 0 at (0,1), 1 at (0,2), 2 at (1,1) and 3 at (1,2).
        for (int part = 0; part < 4; part++) {
            ElementCell cell = board.cells[part / 2][1 + part % 2];
            assertEquals(2, cell.getStage());
            assertEquals(part, cell.getPart());
        }

        int pushTime = board.pushTime;
        // Setting the play time one past pushTime makes the push due as soon as play resumes.
        game.elapsedMs = pushTime + 1;
        resume(game);
        waitFor("a row pushed", new Check() {
            public boolean ok() {
                return board.pushTime > 1000000;
            }
        });
        // A push adds 6000 plus 280 per level to pushTime, so 6840 on level 3. The new row fills
        // row 0 and the shape moves down a row, with its bottom-right part now at (2,2) and its y
        // recomputed.
        assertEquals(pushTime + 6000 + 280 * game.level, board.pushTime);
        for (int col = 0; col < 7; col++) {
            assertTrue(board.cells[0][col].isActive());
        }
        assertEquals(2, board.cells[1][1].getStage());
        assertEquals(2, board.cells[2][2].getStage());
        assertEquals(1, board.cells[2][2].getVariant());
        assertEquals(board.rowToY(2, 2), board.cells[2][2].getY());
    }

    @Test
    public void leftOrTheCornerPausesAndThePauseMenuContinuesOpensTheSettingsAndLeavesForTheMenu() throws Exception {
        MainGame game = game();
        key(BaseScreen.display.getKeyCode(Canvas.LEFT));
        waitField(game, "state", 12);
        resume(game);
        tapTo(330, 30, game, "state", 12);
        // Settings opens from the pause menu as state 50 and its back button returns to 12; the
        // two toggles at (315, 265) put seOn back as it was.
        tapTo(180, 305, game, "state", 50);
        boolean effects = ScoreManager.seOn;
        tapTo(315, 265, ScoreManager.class, "seOn", Boolean.valueOf(!effects));
        tapTo(315, 265, ScoreManager.class, "seOn", Boolean.valueOf(effects));
        tapTo(180, 495, game, "state", 12);
        tapToScreen(180, 385, MainMenu.class);
        assertNull(MainGame.instance);
    }

    @Test
    public void rowsReachingTheBottomEndTheGameAndTheTypedNameJoinsTheRankTable() throws Exception {
        final MainGame game = game();
        PuzzleBoard board = pauseOnEmptyBoard(game);
        // Ten cells down column 3, alternating variants 0 and 1, reach the bottom row.
        for (int row = 0; row <= 9; row++) {
            board.placeCell((byte) (row % 2), row, 3);
        }
        game.score = 1234;
        // Continue is tapped until play resumes; the game then ends in state 51.
        tapUntil(180, 225, "play going on", new Check() {
            public boolean ok() {
                return game.state != 12;
            }
        });
        waitField(game, "state", 51);
        tapToScreen(180, 455, KeyBoardScene.class);
        waitFor("the keyboard", new Check() {
            public boolean ok() throws Exception {
                return get(BaseScreen.current, "keyFont") != null;
            }
        });
        // With nothing typed, this tap leaves the keyboard open, as the next assertion checks.
        tap(270, 525);
        assertTrue(BaseScreen.current instanceof KeyBoardScene);
        // Between x 50 and the four digits of 1234 right-aligned at 305, nine letters fit.
        String typed = "ZedZedZedZed";
        for (int i = 0; i < typed.length(); i++) {
            int key = KEYS.indexOf(typed.charAt(i));
            // Keys are 34 by 40, ten to a row from (10, 200), and each is tapped at its centre.
            // For example Z, at index 19, is tapped at (333, 260).
            tap(10 + key % 10 * 34 + 17, 200 + key / 10 * 40 + 20);
        }
        tap(90, 525);
        tap(270, 525);
        waitField(game, "state", 52);
        // Twelve letters were typed, but the saved name holds the first eight, together with the
        // score set before play.
        assertEquals("ZedZedZe", ScoreManager.instance.entries[0].text);
        assertEquals(1234, ScoreManager.instance.entries[0].count);
        game.paint(javax.microedition.lcdui.Image.createImage(360, 640).getGraphics());
        tapTo(100, 515, game, "state", 4);
        assertEquals(0, game.score);
    }

    @Test
    public void aSoundThatFailedToLoadIsSkippedAndStoppingBeforeAnySoundPlayedIsHarmless() throws Exception {
        MidiPlayer shot = ScoreManager.players[5];
        // With player 5 removed, playSound meets a sound that failed to load. The test passes if
        // nothing is thrown, and the player is put back for later tests.
        ScoreManager.players[5] = null;
        ScoreManager.seOn = true;
        ScoreManager.playSound(5, 1);
        ScoreManager.players[5] = shot;
        set(ScoreManager.class, "currentSound", Integer.valueOf(-1));
        // With currentSound at -1, as before any sound has played, stopSoundCommand must not
        // throw.
        ScoreManager.stopSoundCommand((byte) 2);
    }

    @Test
    public void effectsAndMusicPlayThroughMidiPlayerOnlyWhenSwitchedOn() throws Exception {
        MainGame game = game();
        ScoreManager.seOn = true;
        // Clearing current lets the wait catch the player that the shot starts.
        MidiPlayer.current = null;
        shoot(game, 3, 4);
        waitFor("the shot's sound", new Check() {
            public boolean ok() {
                return MidiPlayer.current != null;
            }
        });
        assertSame(ScoreManager.players[5], MidiPlayer.current);

        waitSettled(game.board);
        ScoreManager.seOn = false;
        MidiPlayer.current = null;
        shoot(game, 3, 4);
        // With effects off, current must stay null; the sleep gives a sound time to start if one
        // had been allowed.
        Thread.sleep(300);
        assertNull(MidiPlayer.current);
        ScoreManager.seOn = true;

        ScoreManager.bgmOn = true;
        // Music is on, so leaving through the pause menu for the menu starts players[1].
        tapTo(330, 30, game, "state", 12);
        tapToScreen(180, 385, MainMenu.class);
        waitFor("the menu's music", new Check() {
            public boolean ok() {
                return MidiPlayer.current == ScoreManager.players[1];
            }
        });
    }
}
