/*
 * Runs the in-game screen. runLoop loads images, fonts, animations and the Levels and Bullets data
 * behind a loading screen, then resets the session. It then calls updateFrame every 50 ms until a
 * touch release picks a menu zone, and nextScene acts on that zone; this repeats until a new
 * screen or a quit request leads to disposal. The byte field state routes updates, drawing and
 * touches, while menuAction carries the touched zone from the touch handlers to paint, which
 * highlights it, and to nextScene, which switches state. Public methods such as triggerFail,
 * showResult and startEffect switch state directly. The level rises with the score against a
 * threshold table, and the level together with a random world index picks the current stage and
 * slot map.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game screen. runLoop loads everything, runs its own frame loop, and returns the next
 * screen, or null to quit. state drives both update and drawing: 1 while loading or resetting, 2
 * start animation, 4 play, 8 failure for a single update and then 10, 9 element effect, 11 end of
 * run, 12 pause menu, 50 settings, 51 result screen, 52 rank table, and 6 after disposal.
 */
public class MainGame extends BaseScreen implements LoadListener, Lifecycle 
{
	/**
	 * Score limits that checkLevelUp scans from the top down. The level climbs, one step per
	 * frame, to the number of limits the score strictly exceeds, so 25000 ends at level 2 and
	 * anything above 100000 at level 7.
	 */
	private final int[] scoreThresholds = {
	    10000,
	    20000,
	    30000,
	    50000,
	    70000,
	    80000,
	    100000
	};

    /**
     * Top-left corner of the time bar image, in play-area coordinates.
     */
    private int[] barPosition = {208, 5};
    /**
     * Indexes 0 and 1 place the segment row inside the bar image, and index 2 is the width in
     * pixels (94) that the segments must fit into.
     */
    private int[] barFillOffset = {11, 6, 125-31, 141-6};
    /**
     * Index 0 is both the segment width and the source x of the lit frame in barFillImage (13).
     * Index 1 is both the segment height and the step between segments (10), so neighbouring
     * segments overlap by 3 pixels.
     */
    private int[] barSegmentSize = {13, 10};
    private int barPercent = 0;
    private BitmapFont scoreFont;
    /**
     * One-based index into effectImages, drawn while state is 9; resetGame sets it back to 0.
     */
    public int effectIndex = 0;
    /**
     * Shift applied to the element animation that drawBoard paints over the board in state 9.
     */
    private int[] pauseOffset = {0, 45};
    /**
     * Settings slider hit boxes as {x, y, width, height}, built in loadAssets: row 0 is the
     * sound-effect slider and row 1 the music slider.
     */
    private int[][] touchZones;
    private static int pendingAction = -1;
    /**
     * Zone index picked by the latest touch. runLoop resets it to -1 once nextScene has handled
     * it, and in play a value of 1 means pause.
     */
    private int menuAction = -1;
    /**
     * Extra width and height added to each slider hit box and split evenly on both sides, so the
     * 50 makes each box reach 25 px further above and below.
     */
    private int[] touchPadding = {0, 50};
    public int level = 0;
    public int score = 0;
    private final int baseline = 0;
    public byte state = 1;
    private final byte stateSettings = 50;
    private final byte stateResult = 51;
    private final byte stateRankTable = 52;
    /**
     * Set by onReleased to leave the inner update loop of runLoop, and cleared before each pass of
     * that loop.
     */
    private boolean frameDone = false;
    /**
     * Set by the constructor and cleared by disposeResources, so handleBackKey does nothing after
     * disposal.
     */
    public static MainGame instance;
    public boolean quitRequested = false;
    /**
     * Holds the board and then the launcher; handleTouchState offers play touches to them in that
     * order.
     */
    private Vector touchTargets;
    private Image[] effectImages;
    private final String[] levelNames = {"LV1", "LV2", "LV3"};
    private int loadProgress;
    private final int[] effectPosition = {110, 400};
    private Image scorePlusImage;
    private Image comboImage;
    private Image barImage;
    private Image barFillImage;
    private Image dotImage;
    /**
     * Play time in milliseconds, counted only while isPlaying holds, and read by drawTimeBar.
     */
    public long elapsedMs = 0;
    public int elapsedSeconds = 0;
    /**
     * Time when the current updateFrame began; the delta is measured from lastFrameMs, which is
     * stamped after the previous update ends.
     */
    public long frameStartMs = 0;
    public long lastFrameMs = 0;
    public long frameDeltaMs = 0;
    /**
     * Offset of the board, launcher and slot columns inside the play area. Touches in play
     * subtract the same offset before they reach the touch targets.
     */
    public static final int[] worldOffset = {4, 39};
    public BackgroundScene background;
    public SlotColumn leftLayer;
    public SlotColumn rightLayer;
    public PuzzleBoard board;
    public Launcher launcher;
    private AnimationPlayer animator;
    private AnimationSet rankAnim;
    private final String rankAnimFile = "game_rank_j2me.anim";
    private AnimationSet startAnim;
    private final String startAnimFile = "game_start_j2me.anim";
    private AnimationSet startStaticAnim;
    private final String startStaticFile = "game_start_static_j2me.anim";
    private AnimationSet settingAnim;
    private final String settingAnimFile = "game_setting_j2me.anim";
    private AnimationSet[] elementAnims;
    private final String[] elementAnimFiles = {
        "ice_sprite_j2me.anim",
        "earth_sprite_j2me.anim",
        "fire_sprite_j2me.anim",
        "thunder_sprite_j2me.anim"
    };
    private AnimationSet pauseAnim;
    private final String pauseAnimFile = "game_pause_j2me.anim";
    private int worldIndex;
    public Image commonBackground;
    public Image topBackground;
    public Image bottomBackground;
    public Image topResultBackground;
    public Image bottomResultBackground;
    /**
     * Indexed [world][level] and read from the Levels resource; worldIndex and level pick the
     * current entry.
     */
    public ScrollLayer[][] stages;
    private String levelFile = "Levels";
    /**
     * Indexed [world][level] like stages and read from the Bullets resource.
     */
    public TileMap[][] slots;
    private String bulletFile = "Bullets";
    public ProgressBar loader;
    private String digitChars = "0123456789";
    private String scoreFontName = "scoreword_number";
    private int[] scoreFontSize = {24, 28};
    private String smallScoreFontName = "scoreword_numberSmall";
    private int[] smallScoreFontSize = {20, 25};
    private BitmapFont comboFont;
    private String comboFontName = "combo_number";
    private int[] comboFontSize = {30, 36};
    private BitmapFont smallScoreFont;
    private int[] scorePosition = {84, 4};
    /**
     * Centre of the result score, taken from the kind 2 region of the fail animation.
     */
    private int[] resultPosition = new int[2];
    private Image[] soundImages;
    private String[] soundNames = {"sound0", "sound1"};
    private Image bearHeadImage;
    private String bearHeadName = "bearHead";
    private Image slideImage0;
    private String slideImageName0 = "slide0";
    private Image slideImage1;
    private String slideImageName1 = "slide1";
    private AnimationSet failAnim;
    private String failAnimFile = "game_fail_j2me.anim";
    public boolean pendingSound = false;
    public int comboCount = 0;
    private boolean comboShowing = false;
    private long comboElapsed = 0;
    /**
     * Start point of the combo label, which drawComboText raises as comboElapsed grows.
     */
    private int[] comboPosition = {60, 350};
    private boolean scorePlusShowing = false;
    private long scorePlusElapsed = 0;
    private int scorePlusValue;
    private int[] scorePlusPosition = new int[2];
    private String scoreText = "";
    private int scoreTextLength = 0;
    /**
     * x and y of the first rank row; rows go down by rankRowHeight.
     */
    private int[] rankPosition = {50, 100, 20};
    private int[] nameOffset = {0, 8};
    /**
     * x, y and anchor used for the score column of the rank table.
     */
    private int[] scoreColumnPosition = {305, 100, 24};
    private int rankRowHeight = 30;
    private BitmapFont outputFont;
    /**
     * Glyph order of outputFont, which draws the names in the rank table.
     */
    private String fontChars = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm1234567890 ";
    
    public MainGame()
    {
        instance = this;
    }

    /**
     * Blocks until the session ends. Loading happens before any frame, and resetGame leaves state
     * at 2 so that the start animation plays first. A touch release with a zone ends the inner
     * loop, and nextScene then gets exactly one chance to act on that zone before clearMenuAction
     * resets it.
     */
    public BaseScreen runLoop() throws Exception
    {        
		state = 1; 
        GameUtil.logEvent( "LGGame.perform.begin");
        // While loader is set, paint draws only the loading screen; notifyLoaded and loadAssets
        // tick it as steps finish.
        loader = new SubScreen(this, 351, new LoadingScreen());
        loader.loadSheet("Game.Logo", "Game.Text");
        loader.start();
        
		loadAssets(loader);
        // Needs loadAssets to have run first, since it resets the board, launcher, layers, stages
        // and slots that loadAssets creates.
        resetGame(loader);         
        loader.stop();
        loader = null;

        while (true) {
        	
			frameDone = false;
			while (!frameDone) {
				updateFrame();
				// Fixed 50 ms pause per update; frameDeltaMs covers this gap and whatever else
				// runs between updates.
				BaseScreen.sleep(50L);
			}
			BaseScreen next = nextScene();
			if (next != null) {
        		Log.print("LGGame.start 2 quit");
        		// After this, instance is null and the images, fonts and animations used by paint
        		// are gone.
        		disposeResources();
        		Log.print("LGGame.dispose finish");
				GameUtil.waitForGc();
        		return next;
        	}
        	else if(quitRequested)
        	{
        		disposeResources();
        		GameUtil.waitForGc();
        		return null;
        	}
        	// Without this reset, the next release would act again on the old zone even if it
        	// touched nothing.
        	clearMenuAction();
        }
    }

    /**
     * True only in state 4 while the board reports both its start state and that rows can advance.
     * isPlaying adds the shaking check on top of this.
     */
    public boolean isReadyToPlay()
    {
        if (state != 4 || !board.isInStartState() || !board.canAdvanceRows())
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Returning null keeps runLoop going, and any state change made here takes effect on the next
     * updateFrame. For example, in state 12 a release on zone 2 moves to state 50, and zone 5 in
     * settings moves back to 12.
     */
    private BaseScreen nextScene()
    {
		// menuAction is the zone index within the clip shown for the current state. Returning a
		// screen ends runLoop.
		switch (state) {
			case 4:
				switch (menuAction) {
					default:
						break;

					case 1:
						Log.print("LGGame.pause");
						pauseGame();
						break;
				}
				break;

			case 12:
				switch (menuAction) {
					default:
						break;

					case 1:
						Log.print("LGGame.continue");
						resumeGame();
						break;

					case 2:
						state = stateSettings;
						break;

					case 3:
						Log.print( "LGGame.pause.new MainMenu");
						return new MainMenu();
				}
				break;

			case stateResult:
				switch (menuAction) {
					case 1:
						// Stops sound channel 0 before state 11 decides between name entry and a
						// restart.
						ScoreManager.stopSound(0);
						state = 11;
						break;
				}
				break;

			case stateRankTable:
				switch (menuAction) {
					default:
						break;

					case 1:
						restartLevel();
						break;

					case 2:
						Log.print( "LGGame.rank.new MainMenu");
						return new MainMenu();
				}
				break;

			case stateSettings: {
				switch (menuAction) {
				case 2:
					// Zones 2 and 3 toggle the music and sound-effect channels. paint then shows
					// the on or off icon and hides the slider fill for a channel that is off.
					ScoreManager.bgmOn = !ScoreManager.bgmOn;
					break;

				case 3:
					ScoreManager.seOn = !ScoreManager.seOn;
					break;

				case 5:
					state = 12;
					break;
				}
				break;
			}
		}

		return null;
    }

    public void onEnter()
    {
    }

    public void onExit()
    {
		switch (state) {
			default:
				break;
		}

    }

    private void clearMenuAction()
    {
        menuAction = -1;
    }

    private void disposeResources()
    {
        Log.print( "LGGame.dispose");
        // State 6 matches no case in updateFrame, in nextScene, or in the play-area switch of
        // paint.
        state = 6;

		// Each resource is released and then dropped. Any later paint or update that reaches these
		// fields would meet null, which is why state is set to 6 first.
		outputFont.dispose();
		outputFont = null;
		commonBackground = null;
		topBackground = null;
		bottomBackground = null;
		topResultBackground = null;
		bottomResultBackground = null;
		GameUtil.releaseImages(effectImages);
		effectImages = null;
		dotImage = null;
		comboImage = null;
		barImage = null;
		barFillImage = null;
		smallScoreFont.dispose();
		smallScoreFont = null;
		scoreFont.dispose();
		scoreFont = null;
		comboFont.dispose();
		comboFont = null;
		slideImage1 = null;
		slideImage0 = null;
		bearHeadImage = null;
		GameUtil.releaseImages(soundImages);
		soundImages = null;

		touchTargets = null;
		Log.print( "LGGame.dispose 1");
		failAnim.clear();
		failAnim = null;
		pauseAnim.clear();
		pauseAnim = null;
		background.release();
		background = null;
		rankAnim.clear();
		rankAnim = null;
		Log.print( "LGGame.dispose 2");
		leftLayer.dispose();
		leftLayer = null;
		rightLayer.dispose();
		rightLayer = null;
		Log.print( "LGGame.dispose 3");
		board.dispose();
		board = null;
		Log.print( "LGGame.dispose 3.1");
		launcher.dispose();
		launcher = null;
		Log.print( "LGGame.dispose 3.2");
		animator.dispose();
		animator = null;
		Log.print( "LGGame.dispose 4");
		startAnim.clear();
		startAnim = null;
		startStaticAnim.clear();
		startStaticAnim = null;
		Log.print( "LGGame.dispose 5");
		GameUtil.disposeAnims(elementAnims);
		elementAnims = null;

		// Every stage is passed to skip and then cleared, one row per world, before the outer
		// array is dropped.
		for (int indexA = 0; indexA < stages.length; indexA++) {
			for (int indexB = 0; indexB < stages[indexA].length; indexB++) {
				stages[indexA][indexB].skip();
				stages[indexA][indexB] = null;
			}

			stages[indexA] = null;
		}

		stages = null;
		Log.print( "LGGame.dispose 6");
		levelFile = null;

		// Every slot map gets update before it is cleared, in the same [world][level] order as
		// stages.
		for (int indexA = 0; indexA < slots.length; indexA++) {
			for (int indexB = 0; indexB < slots[indexA].length; indexB++) {
				slots[indexA][indexB].update();
				slots[indexA][indexB] = null;
			}

			slots[indexA] = null;
		}

		slots = null;
		Log.print( "LGGame.dispose 7");
		// Clears the image cache only after every field holding an image has been dropped.
		ImageManager.clearCache();
		instance = null;
    }

    /**
     * Runs one step for the current state. States 1, 6, 12, 50, 51 and 52 do nothing here, because
     * they only wait for touches that nextScene handles. lastFrameMs is stamped after the work, so
     * a frame's delta leaves out the time the previous update itself took.
     */
    public void updateFrame()
    {
		frameStartMs = System.currentTimeMillis();

		frameDeltaMs = frameStartMs - lastFrameMs;

		// A sound requested through pendingSound plays once on the next update and then clears.
		if (pendingSound) {
			ScoreManager.playSound(5, 1);
			pendingSound = false;
		}

		if (Engine.debugEnabled) {
			Engine.updateDebug(frameDeltaMs);
		}

		switch (state) {
			case 2:
				updateStartAnim(frameDeltaMs);
				break;

			case 4:
				updateGame(frameDeltaMs);
				break;

			case 9:
				updateEffectsAndAnim(frameDeltaMs);
				break;

			case 10:
				updateFailure(frameDeltaMs);
				break;

			case 11:
				Log.print( "LGGame.upate.stateEnd");

				// When the score makes the rank table, a name is asked for through KeyBoardScene.
				// insertScore reads KeyBoardScene.inputText after setScreen returns, and any
				// exception there is printed while the insert still goes ahead. Otherwise the
				// session restarts straight away.
				if (ScoreManager.instance.isOnBoard(score)) {
					try {
						GameUtil.logEvent( "Memory before KeyBoard start");
						BaseScreen.setScreen(new KeyBoardScene());
						Log.print( (new StringBuffer()).append("keyBar string:").append(KeyBoardScene.inputText).toString());
						GameUtil.waitForGc();
						GameUtil.logEvent( "Memory before KeyBoard end");
					} catch (Exception e) {
						e.printStackTrace();
					}

					ScoreManager.instance.insertScore(KeyBoardScene.inputText, score);
					state = stateRankTable;
					Log.print( "now go:state_rank");
				} else {
					Log.print( "restart");
					restartLevel();
				}
				break;

			case 8:
				Log.print( "LGGame.update.Fail~~~~~~");
				// State 8 lasts one update: the failure reaction runs once here, and state 10 then
				// keeps the board updating.
				failLevel();
				state = 10;
				break;
		}

		lastFrameMs = System.currentTimeMillis();
    }

    public void showResult()
    {
        state = stateResult;
    }

    /**
     * Plays the launcher's angry reaction and resets the board. updateFailure keeps calling
     * board.update afterwards.
     */
    private void failLevel()
    {
        launcher.playAngry();
        board.resetBoard();
    }

    /**
     * Passes null because no loading screen is shown for a restart.
     */
    public void restartLevel()
    {
        resetGame(null);
    }

    /**
     * True only when isReadyToPlay holds and no board cell is shaking, so play time stops during
     * both.
     */
    private boolean isPlaying()
    {
        if (!isReadyToPlay())
        {
            return false;
        }
        if (board.hasAnyShaking())
        {
            return false;
        } else
        {
            return true;
        }
    }

    private void updatePlayTime()
    {
        if (isPlaying())
        {
            elapsedMs += frameDeltaMs;
            // Rounds down to whole seconds, so 2999 ms gives 2.
            elapsedSeconds = (int)(elapsedMs / 1000L);
        }
    }

    public void updateStartAnim(long deltaMs)
    {
        animator.update(deltaMs);
    }

    /**
     * Walks the limits from highest to lowest and stops at the first one the score exceeds. Above
     * the last limit, the level rises until it reaches 7. Otherwise it rises by one while level is
     * at most that index. Trace for 25000: indexes 6 to 2 are skipped, index 1 (20000) is
     * exceeded, and level goes from 0 to 1 and then to 2 on the next frame. At level 2, index 1
     * fails the check and index 0 fails too, so it stays.
     */
    private void checkLevelUp()
    {
        for (int idx = scoreThresholds.length - 1; idx >= 0; idx--)
        {
            if (score <= scoreThresholds[idx])
            {
                continue;
            }
            if (idx == scoreThresholds.length - 1)
            {
                if (level != 7)
                {
                    advanceLevel();
                }
                break;
            }
            if (level <= idx)
            {
                advanceLevel();
                break;
            }
        }
    }

    private void advanceLevel()
    {
        Log.print( (new StringBuffer()).append("updateLevel curLevel:").append(level).toString());
        level++;
        Log.print( (new StringBuffer()).append("updateLevel newLevel:").append(level).toString());
        // Both columns refresh from the new stage, so level must already hold its new value before
        // currentStage is read.
        leftLayer.collectUniqueValues(currentStage());
        rightLayer.collectUniqueValues(currentStage());
    }

    /**
     * Play time is counted before the level check, and board, score-pop and combo timers run
     * inside one try. An exception there is printed and the frame carries on, so the next frame
     * still runs.
     */
    public void updateGame(long deltaMs)
    {
        updatePlayTime();
        checkLevelUp();
        background.update(frameDeltaMs);
        launcher.update(frameDeltaMs);
        try
        {
        	board.update(deltaMs);
        	updateScorePlus(deltaMs);
        	updateComboTimer(deltaMs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void updateBoardLayers(long deltaMs)
    {
        leftLayer.update(deltaMs);
        rightLayer.update(deltaMs);
    }

    public void clearComboCount()
    {
        comboCount = 0;
    }

    /**
     * Does nothing during an element effect (state 9), so the count stays for a later call.
     * Otherwise a count above 1 shows the combo label and any count is reset: 3 shows "3", while 1
     * is dropped without a label.
     */
    public void flushCombo(long deltaMs)
    {
        if (state == 9 || comboCount == 0)
        {
            return;
        }
        if (comboCount > 1)
        {
            showCombo(comboCount);
        }
        comboCount = 0;
    }

    /**
     * The label hides once 1000 ms have built up since showCombo.
     */
    public void updateComboTimer(long deltaMs)
    {
        if (comboShowing)
        {
            comboElapsed += deltaMs;
            if (comboElapsed >= 1000L)
            {
                hideCombo();
            }
        }
    }

    public void drawComboText(Graphics g)
    {
        if (comboShowing)
        {
            g.setColor(0xff0000);
            if (comboElapsed >= 0L)
            {
                // the combo label floats upwards by 40 pixels per second
                g.drawImage(comboImage, comboPosition[0] + 50, (int)(comboPosition[1] - (comboElapsed * 40L) / 1000L), 20);
                comboFont.drawString(g, (new StringBuffer()).append("").append(comboValue).toString(),  comboPosition[0], (int)(comboPosition[1] - (comboElapsed * 40L) / 1000L), 20);
            }
        }
    }

    public void hideCombo()
    {
        comboShowing = false;
    }

    /**
     * Restarting the timer at 0 puts the label back at its start point even if an older combo is
     * still showing.
     */
    public void showCombo(int comboValue)
    {
        comboShowing = true;
        comboElapsed = 0L;
        this.comboValue = comboValue;
    }
	private int comboValue;
	
    public void updateScorePlus(long deltaMs)
    {
        if (scorePlusShowing)
        {
            scorePlusElapsed += deltaMs;
            if (scorePlusElapsed >= 1000L)
            {
                hideScorePlus();
            }
        }
    }

    public void drawScorePlus(Graphics g)
    {
        if (scorePlusShowing)
        {
            g.setColor(0xff0000);
            if (scorePlusElapsed >= 0L)
            {
                // The plus image ends where the number starts: its left edge is the score position
                // minus its own width, and it rises at the same 40 px per second as the combo
                // label.
                g.drawImage(scorePlusImage,scorePlusPosition[0] - scorePlusImage.getWidth(), (int)( scorePlusPosition[1] - (scorePlusElapsed * 40L) / 1000L), 20);
                comboFont.drawString(g, (new StringBuffer()).append("").append(scorePlusValue).toString(),  scorePlusPosition[0],(int)( scorePlusPosition[1] - (scorePlusElapsed * 40L) / 1000L), 20);
            }
        }
    }

    public void hideScorePlus()
    {
        scorePlusShowing = false;
    }

    /**
     * A zero value leaves any score pop already showing untouched. Otherwise the pop restarts at
     * (x, y), which is in board coordinates because drawScorePlus runs under worldOffset.
     */
    public void showScorePlus(int value, int x, int y)
    {
        if (value == 0)
        {
            return;
        }
        scorePlusShowing = true;
        scorePlusElapsed = 0L;
        scorePlusValue = value;
        scorePlusPosition[0] = x;
        scorePlusPosition[1] = y;
    }

    /**
     * During an element effect only the score pop and the animation advance, while the board stays
     * frozen until onLoaded resumes play.
     */
    public void updateEffectsAndAnim(long deltaMs)
    {
        updateScorePlus(deltaMs);
        animator.update(deltaMs);
    }

    public void updateFailure(long deltaMs)
    {
        board.update(deltaMs);
    }

    public void resumeGame()
    {
        state = 4;
    }

    /**
     * kind indexes elementAnims, whose four files are loaded in the order of elementAnimFiles.
     * effect is one-based, because paint draws effectImages[effectIndex - 1]. onLoaded returns to
     * state 4 when this animation reports back.
     */
    public void startEffect(byte kind, int effect)
    {
        state = 9;
        animator.setAnimation(elementAnims[kind]);
        effectIndex = effect;
        ScoreManager.playSound(4, 1);
        animator.setClip(0);
    }

    /**
     * Draws the top and bottom bars for the state first, then moves the origin 50 px down and
     * clips to the 360 by 540 play area for everything the state adds. States 1 and 6 draw nothing
     * in the play area.
     */
    public void paint(Graphics g)
    {
        GameUtil.drawBackground(g, 0, 0, 0);
        // While loading, only the loading screen is drawn. runLoop sets loader to null when
        // loading is done.
        if (loader!= null)
        {
            loader.paint(g);
            return;
        }
        if (Engine.debugEnabled)
        {
            Engine.drawDebug(g);
        }

        if (state == stateRankTable || state == stateResult) {
			g.drawImage(topResultBackground, 0, 0,Graphics.TOP | Graphics.LEFT );
			g.drawImage(bottomResultBackground, 0, 590,Graphics.TOP | Graphics.LEFT );
			
        }
        else if (state == 12 || state == stateSettings) {
			g.setColor(0);
			g.setClip(0, 0, 360, 640);
			g.fillRect(0, 0, 360, 50);
			g.fillRect(0, 590, 360, 50);
		} else {
            g.drawImage(topBackground, 0, 0, Graphics.TOP | Graphics.LEFT );
            g.drawImage(bottomBackground, 0,590, Graphics.TOP | Graphics.LEFT );
        }

        // the play area lies between the 50 pixel top and bottom bars
        g.translate(0, 50);
        g.setClip(0, 0, 360, 540);
        switch (state)
        {
        default:
            break;

        case 2:
            drawEffectLayer(g);
            drawBackLayers(g);
            break;

        case 4:
            drawGameScene(g);
            break;

        case 9:
            // drawBoard draws the game scene and the element animation, and the effect picture
            // then goes on top at effectPosition.
            drawBoard(g);
            g.drawImage(effectImages[effectIndex - 1], effectPosition[0], effectPosition[1], 20);
            break;

        case 10:
            drawFailScene(g);
            break;

        case 12:
            drawGameScene(g);
            // Draws the game scene underneath and then the pause menu, with clips 1 to 3
            // highlighting the touched entry and clip 0 showing none.
            GameUtil.fillBackground(g);
            switch (menuAction)
            {
            case 1:
                pauseAnim.paintClip(g, 1);
                break;

            case 2:
                pauseAnim.paintClip(g, 2);
                break;

            case 3:
                pauseAnim.paintClip(g, 3);
                break;

            default:
                pauseAnim.paintClip(g, 0);
                break;
            }
            break;

        case stateSettings:
        {
            drawGameScene(g);
            GameUtil.fillBackground(g);
            switch (menuAction)
            {
            case 5:
                settingAnim.paintClip(g, 1);
                break;

            default:
                settingAnim.paintClip(g, 0);
                break;
            }
            Vector targets = settingAnim.getClip(0).getRegions();
            for (int idx = 0; idx < targets.size(); idx++)
            {
                HitRegion area = (HitRegion)targets.elementAt(idx);
                // Region kinds are 0 for the music slider, 1 for the sound-effect slider, 2 for
                // the music icon and 3 for the sound-effect icon. soundImages[0] shows a channel
                // that is on and [1] one that is off. Anchor 3 centres the image on the region.
                switch (area.getKind())
                {
                case 0:
                    g.drawImage(slideImage0,  area.centerX(), area.centerY(), 3);
                    if (ScoreManager.instance.bgmOn)
                    {
                        // Clips the fill image to the volume share of its width, then restores the
                        // play-area clip. For a 200 px fill at volume 40, the clip is 80 px wide
                        // and the head image is centred 80 px right of the fill's left edge. The y
                        // term subtracts and adds half the height, so the head stays on the
                        // region's centre line.
                        g.setClip( area.centerX() - slideImage1.getWidth() / 2,  area.centerY() - slideImage1.getHeight() / 2, (slideImage1.getWidth() * ScoreManager.instance.bgmVolume) / 100, slideImage1.getHeight());
                        g.drawImage(slideImage1,  area.centerX(), area.centerY(), 3);
                        g.setClip(0, 0, 360, 540);
                        g.drawImage(bearHeadImage,  area.centerX() - slideImage1.getWidth() / 2 + (slideImage1.getWidth() * ScoreManager.instance.bgmVolume) / 100,  area.centerY() - slideImage1.getHeight() / 2 + slideImage1.getHeight() / 2, 3);
                    } else
                    {
                        // With music off, the fill is skipped and the head sits at the left end of
                        // the slider.
                        g.drawImage(bearHeadImage,  area.centerX() - slideImage1.getWidth() / 2, area.centerY() - slideImage1.getHeight() / 2 + slideImage1.getHeight() / 2, 3);
                    }
                    break;

                case 1:
                    g.drawImage(slideImage0, area.centerX(), area.centerY(), 3);
                    if (ScoreManager.instance.seOn)
                    {
                        g.setClip(  area.centerX() - slideImage1.getWidth() / 2, area.centerY() - slideImage1.getHeight() / 2, (slideImage1.getWidth() * ScoreManager.instance.seVolume) / 100, slideImage1.getHeight());
                        g.drawImage(slideImage1,  area.centerX(), area.centerY(), 3);
                        g.setClip(0, 0, 360, 540);
                        g.drawImage(bearHeadImage,  area.centerX() - slideImage1.getWidth() / 2 + (slideImage1.getWidth() * ScoreManager.instance.seVolume) / 100,  area.centerY() - slideImage1.getHeight() / 2 + slideImage1.getHeight() / 2, 3);
                    } else
                    {
                        g.drawImage(bearHeadImage,  area.centerX() - slideImage1.getWidth() / 2, area.centerY() - slideImage1.getHeight() / 2 + slideImage1.getHeight() / 2, 3);
                    }
                    break;

                case 2:
                    if (ScoreManager.instance.bgmOn)
                    {
                        g.drawImage(soundImages[0],  area.centerX(),  area.centerY(), 3);
                    } else
                    {
                        g.drawImage(soundImages[1], area.centerX(), area.centerY(), 3);
                    }
                    break;

                case 3:
                    if (ScoreManager.instance.seOn)
                    {
                        g.drawImage(soundImages[0],  area.centerX(), area.centerY(), 3);
                    } else
                    {
                        g.drawImage(soundImages[1],  area.centerX(), area.centerY(), 3);
                    }
                    break;
                }
            }

            break;
        }
        case stateResult:
        {
            g.drawImage(commonBackground, 0, 0, 20);
            switch (menuAction)
            {
            case 1:
                failAnim.paintClip(g, 1);
                break;

            default:
                failAnim.paintClip(g, 0);
                break;
            }
            // Anchor 3 centres the score on resultPosition, which is taken from the fail
            // animation's regions.
            smallScoreFont.drawString(g,  (new StringBuffer()).append("").append(score).toString(), resultPosition[0], resultPosition[1], 3);
            break;
        }
        case stateRankTable:
        {
            switch (menuAction)
            {
            case 1:
                rankAnim.paintClip(g, 1);
                break;

            case 2:
                rankAnim.paintClip(g, 2);
                break;

            default:
                rankAnim.paintClip(g, 0);
                break;
            }
            drawRankTable(g);
            break;
        }
        }
        g.translate(0, -50);

        if (Engine.debugEnabled)
        {
            Engine.drawDebugOverlay(g);
        }
    }

    public void drawEffectLayer(Graphics g)
    {
        animator.paint(g);
    }

    /**
     * Draws the effect animation 45 px lower than the game scene, then moves the origin back.
     */
    public void drawBoard(Graphics g)
    {
        drawGameScene(g);
        g.translate(pauseOffset[0], pauseOffset[1]);
        drawEffectLayer(g);
        g.translate(pauseOffset[0], -pauseOffset[1]);
    }

    public void drawBackLayers(Graphics g)
    {
        g.translate(worldOffset[0], worldOffset[1]);
        launcher.paint(g);
        leftLayer.paint(g);
        rightLayer.paint(g);
        g.translate(-worldOffset[0], -worldOffset[1]);
    }

    /**
     * Layering from bottom to top: background, board, launcher and combo label in board
     * coordinates; then the start overlay, time bar, score and current slot map in play-area
     * coordinates; then both slot columns and the score pop in board coordinates again.
     */
    public void drawGameScene(Graphics g)
    {
        background.paint(g);
        g.translate(worldOffset[0], worldOffset[1]);
        board.draw(g);
        launcher.paint(g);
        drawComboText(g);
        g.translate(-worldOffset[0], -worldOffset[1]);
        drawStartOverlay(g);
        drawTimeBar(g);
        drawScore(g);
        currentSlot().paint(g);
        g.translate(worldOffset[0], worldOffset[1]);
        leftLayer.paint(g);
        rightLayer.paint(g);
        drawScorePlus(g);
        g.translate(-worldOffset[0], -worldOffset[1]);
    }

    private void drawScore(Graphics g)
    {
        // scoreTextLength is taken once before the loop, so the loop runs a fixed number of times
        // as scoreText grows: 1234 gets two zeros and becomes "001234". Scores with more than six
        // digits are drawn in full.
        scoreText = Integer.toString(score);
        scoreTextLength = scoreText.length();
        // pad the score with leading zeros to six digits
        for (int idx = 0; idx < 6 - scoreTextLength; idx++)
        {
            scoreText = (new StringBuffer()).append("0").append(scoreText).toString();
        }

        smallScoreFont.drawString(g, scoreText,  scorePosition[0],scorePosition[1], 20);
    }

    private void drawTimeBar(Graphics g)
    {
        g.drawImage(barImage, barPosition[0], barPosition[1], 20);
        // barPercent is the share of board.pushDelay left after elapsed play time is taken
        // from board.pushTime.
        barPercent = (int)(((board.pushTime - elapsedMs) * 100L) / board.pushDelay);
        // Segments start every 10 px while a whole 13 px segment still fits in 94 px, which gives
        // starts 0 to 80, nine in all. A segment is lit only when it ends within the filled width.
        // At 50 percent the filled width is 47, so the segments at 0, 10, 20 and 30 are lit and
        // the other five are not.
        for (int idx = 0; idx + barSegmentSize[0] <= barFillOffset[2]; idx += barSegmentSize[1])
        {
            if (idx + barSegmentSize[0] <= (barPercent * barFillOffset[2]) / 100)
            {
                g.drawRegion(barFillImage,  barSegmentSize[0], 0, barSegmentSize[0], barSegmentSize[1], 0, barPosition[0] + barFillOffset[0] + idx, barPosition[1] + barFillOffset[1], 20);
            } else
            {
                g.drawRegion(barFillImage, 0, 0, barSegmentSize[0], barSegmentSize[1], 0, barPosition[0] + barFillOffset[0] + idx, barPosition[1] + barFillOffset[1], 20);
            }
        }

    }

    private void drawFailScene(Graphics g)
    {
        drawGameScene(g);
    }

    private void drawStartOverlay(Graphics g)
    {
        startStaticAnim.paintClip(g, 0);
    }

    /**
     * Sound 0 plays at once, and the next updateFrame handles state 8.
     */
    public void triggerFail()
    {
        state = 8;
        ScoreManager.playSound(0, 1);
    }

    /**
     * Both getters index by worldIndex and level, so level must stay within the stage count that
     * loadStages read for each world.
     */
    public ScrollLayer currentStage()
    {
        return stages[worldIndex][level];
    }

    public TileMap currentSlot()
    {
        return slots[worldIndex][level];
    }

    /**
     * Ticks the loading screen only while runLoop is still loading; afterwards loader is null and
     * the call does nothing.
     */
    public void notifyLoaded()
    {
        if (loader != null)
        {
            loader.onTick(null);
        }
    }

    /**
     * Each null check on loader lets this run without a loading screen, and each tick advances the
     * loading screen by one step. The order matters: slideImage1 must be loaded before the
     * settings hit boxes are sized from it, and loadStages must run before loadSlots, which takes
     * its shape from stages.
     */
    private void loadAssets(ProgressBar loader)
    {
        Log.print( "LGGame.loadData");
        state = 1;
        byte language = ScoreManager.instance.getLanguage();

        outputFont = new BitmapFont("output_word", fontChars, 16, 16);
        effectImages = GameUtil.loadImages(levelNames);

        loadProgress = 0;
        if (loader != null)
        {
            loader.onTick(null);
        }

        dotImage = ImageManager.getImage( "dot");
        slideImage0 = ImageManager.getImage(slideImageName0);
        slideImage1 = ImageManager.getImage(slideImageName1);
        if (loader != null)
        {
            loader.onTick(null);
        }
        comboImage = ImageManager.getImage("combo");
        if (loader != null)
        {
            loader.onTick(null);
        }
        bearHeadImage = ImageManager.getImage( bearHeadName);
        soundImages = GameUtil.loadImages(soundNames);
        if (loader != null)
        {
            loader.onTick(null);
        }
        barImage = ImageManager.getImage("bar");
        barFillImage = ImageManager.getImage("se");
        scorePlusImage = ImageManager.getImage("score_fx_plus");

        if (loader != null)
        {
            loader.onTick(null);
        }
        pauseAnim = GameUtil.loadAnimWithListenerAt(pauseAnimFile, language, loader);
        if (loader != null)
        {
            loader.onTick(null);
        }
        rankAnim = GameUtil.loadAnimWithListenerAt(rankAnimFile, language, loader);

        if (loader != null)
        {
            loader.onTick(null);
        }
        // board is created here before touchTargets stores it and before resetGame calls newGame
        // on it.
        board = new PuzzleBoard();
        board.initBoard();

        if (loader != null)
        {
            loader.onTick(null);
        }
        loadStages();

        if (loader != null)
        {
            loader.onTick(null);
        }
        loadSlots();
        if (loader != null)
        {
            loader.onTick(null);
        }

        scoreFont = new BitmapFont(scoreFontName, digitChars, scoreFontSize[0], scoreFontSize[1]);
        comboFont = new BitmapFont(comboFontName, digitChars, comboFontSize[0], comboFontSize[1]);
        smallScoreFont = new BitmapFont(smallScoreFontName, digitChars, smallScoreFontSize[0], smallScoreFontSize[1]);
        if (loader != null)
        {
            loader.onTick(null);
        }
        GameUtil.logEvent( "LGGame.loadLauncher.begin");
        launcher = new Launcher();
        launcher.init();

        GameUtil.logEvent( "LGGame.loadMap.begin");
        GameUtil.logEvent( "LGGame.loadSlot.begin");
        leftLayer = new SlotColumn((byte)1);
        leftLayer.initSlots(null);
        if (loader != null)
        {
            loader.onTick(null);
        }
        rightLayer = new SlotColumn((byte)2);
        rightLayer.initSlots(null);
        if (loader != null)
        {
            loader.onTick(null);
        }
        GameUtil.logEvent( "LGGame.loadbgManager.begin");
        background = new BackgroundScene();
        background.load();
        if (loader != null)
        {
            loader.onTick(null);
        }
        GameUtil.logEvent( "LGGame.loadbgManager.end");
        touchTargets = new Vector();
        touchTargets.addElement(board);
        touchTargets.addElement(launcher);
        // The animator is given this game, whose onLoaded switches state when the start or element
        // animation reports back.
        animator = new AnimationPlayer(this);
        
        GameUtil.logEvent( "LGGame.loadAnim.begin");
        // Animations loaded under a null check are built only while their field is null;
        // disposeResources nulls them again.
        if (failAnim == null)
        {
            failAnim = GameUtil.loadAnimAt(failAnimFile, language);
            Vector targets = failAnim.getClip(0).getRegions();
            for (int idx = 0; idx < targets.size(); idx++)
            {
                HitRegion area = (HitRegion)targets.elementAt(idx);
                switch (area.getKind())
                {
                case 2:
                    resultPosition[0] = area.centerX();
                    resultPosition[1] = area.centerY();
                    // The result score moves 10 px right when getLanguage() is not 0, the same
                    // value that picks the animation variant.
                    if (ScoreManager.instance.getLanguage() != 0)
                    {
                        resultPosition[0] = resultPosition[0] + 10;
                    }
                    break;
                }
            }

        }
        if (loader != null)
        {
            loader.onTick(null);
        }
        if (elementAnims == null)
        {
            elementAnims = GameUtil.loadAnimsWithListener(elementAnimFiles, loader);
        }

        if (loader != null)
        {
            loader.onTick(null);
        }
        if (settingAnim == null)
        {
            settingAnim = GameUtil.loadAnimWithListenerAt(settingAnimFile, language, loader);
            touchZones = new int[2][4];
            Vector targets = settingAnim.getClip(0).getRegions();
            for (int idx = 0; idx < targets.size(); idx++)
            {
                HitRegion area = (HitRegion)targets.elementAt(idx);
                switch (area.getKind())
                {
                // Region kind 0 sizes the music box (row 1) and kind 1 the sound-effect box (row
                // 0), each around its region centre at the size of slideImage1 plus touchPadding.
                // With a 200 by 20 image and the padding of {0, 50}, the box is 200 wide and 70
                // tall, and it starts 35 px above the centre.
                case 0:
                    touchZones[1][0] = area.centerX() - slideImage1.getWidth() / 2;
                    touchZones[1][1] = area.centerY() - slideImage1.getHeight() / 2;
                    touchZones[1][2] = slideImage1.getWidth();
                    touchZones[1][3] = slideImage1.getHeight();
                    touchZones[1][0] = touchZones[1][0] - touchPadding[0] / 2;
                    touchZones[1][1] = touchZones[1][1] - touchPadding[1] / 2;
                    touchZones[1][2] = touchZones[1][2] + touchPadding[0];
                    touchZones[1][3] = touchZones[1][3] + touchPadding[1];
                    break;

                case 1:
                    touchZones[0][0] = area.centerX() - slideImage1.getWidth() / 2;
                    touchZones[0][1] = area.centerY() - slideImage1.getHeight() / 2;
                    touchZones[0][2] = slideImage1.getWidth();
                    touchZones[0][3] = slideImage1.getHeight();
                    touchZones[0][0] = touchZones[0][0] - touchPadding[0] / 2;
                    touchZones[0][1] = touchZones[0][1] - touchPadding[1] / 2;
                    touchZones[0][2] = touchZones[0][2] + touchPadding[0];
                    touchZones[0][3] = touchZones[0][3] + touchPadding[1];
                    break;
                }
            }

        }
        if (loader != null)
        {
            loader.onTick(null);
        }
        GameUtil.logEvent( "LGGame.loadAnim 1.begin");
        if (startAnim == null)
        {
            startAnim = GameUtil.loadAnimWithListener(startAnimFile, loader);
        }
        if (loader!= null)
        {
            loader.onTick(null);
        }
        GameUtil.logEvent( "LGGame.loadAnim 2.begin");
        if (startStaticAnim == null)
        {
            startStaticAnim = GameUtil.loadAnimWithListener(startStaticFile, loader);
        }
        if (loader != null)
        {
            loader.onTick(null);
        }
        GameUtil.logEvent( "LGGame.loadAnim 3.begin");
        commonBackground = ImageManager.getImage("bg_common");
        topBackground = ImageManager.getImage("background3_ding");
        bottomBackground = ImageManager.getImage("background_di");
        topResultBackground = ImageManager.getImage("background1_ding");
        bottomResultBackground = ImageManager.getImage("background_di1");
    }

    /**
     * Reads a short count followed by one record per slot map. The outer array gets 2 rows of
     * count / 2 maps, while the loops walk the dimensions of stages, so loadStages must have
     * filled stages first. If the open throws, in stays null, and the exception from the close
     * attempt is ignored.
     */
    private void loadSlots()
    {
        DataInputStream in = null;
        try
        {
            in = SaveStore.openResource(bulletFile);
            short levelCount = in.readShort();
            Log.print( (new StringBuffer()).append("LoadSlots.levelCount:").append(levelCount).toString());
            // For example, a count of 6 gives 2 worlds of 3 levels, and the records are read world
            // 0 first.
            slots = new TileMap[2][levelCount / 2];
            for (int indexA = 0; indexA < stages.length; indexA++)
            {
                slots[indexA] = new TileMap[levelCount / 2];
                for (int indexB = 0; indexB < stages[indexA].length; indexB++)
                {
                    slots[indexA][indexB] = new TileMap();
                    slots[indexA][indexB].load(in);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Exception ignore)
            {
            }
        }
    }

    /**
     * Reads the same short-count layout from the Levels resource, building 2 rows of count / 2
     * stages. Any IOException is printed, which leaves stages only partly filled.
     */
    private void loadStages()
    {
        DataInputStream in = null;
        try
        {
            in = SaveStore.openResource(levelFile);
            short levelCount = in.readShort();
            Log.print( (new StringBuffer()).append("LoadStages.levelCount:").append(levelCount).toString());
            stages = new ScrollLayer[2][levelCount / 2];
            for (int indexA = 0; indexA < stages.length; indexA++)
            {
                stages[indexA] = new ScrollLayer[levelCount / 2];
                for (int indexB = 0; indexB < stages[indexA].length; indexB++)
                {
                    stages[indexA][indexB] = new ScrollLayer();
                    stages[indexA][indexB].readFrom(in);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Exception ignore)
            {
            }
        }
    }

    /**
     * Gives every stage in both worlds a new random start, which resetGame does before the layers
     * lay out from the current stage.
     */
    private void resetStages()
    {
        for (int indexA = 0; indexA < stages.length; indexA++)
        {
            for (int indexB = 0; indexB < stages[indexA].length; indexB++)
            {
                stages[indexA][indexB].randomizeStart();
            }

        }

    }

    private void resetSlots() {
		for (int indexA = 0; indexA < slots.length; indexA++) {
			for (int indexB = 0; indexB < slots[indexA].length; indexB++) {
				slots[indexA][indexB].reset();
			}

		}

	}

    /**
     * Clears the session back to level 0 and picks a world with GameUtil.randomInt(0, 2); that
     * world indexes the first dimension of stages and slots. lastFrameMs is stamped here so that
     * the first delta after a reset does not include the loading or menu time. Stages and slots
     * are reset before the columns lay out from currentStage, and the start animation is shown
     * last, which leaves state at 2.
     */
    private void resetGame(ProgressBar loader)
    {
        Log.print( "LGGame.initData");
        state = 1;
        level = 0;
        elapsedMs = 0L;
        elapsedSeconds = 0;
		lastFrameMs = System.currentTimeMillis();
        effectIndex = 0;
        worldIndex = GameUtil.randomInt(0, 2);
        pendingSound = false;
        score = 0;
        scorePlusShowing = false;
        resetStages();
        resetSlots();
        launcher.reset();
        board.newGame();
        leftLayer.layoutFrom(currentStage());
        rightLayer.layoutFrom(currentStage());
		background.reset();
        showStartAnim();
    }

    /**
     * State 2 waits until onLoaded sees startAnim and calls startPlaying.
     */
    public void showStartAnim()
    {
        animator.setAnimation(startAnim);
        animator.setClip(0);
        state = 2;
    }

    /**
     * Enters play and lets the launcher check for a drag that is already in progress.
     */
    public void startPlaying()
    {
        state = 4;
        launcher.checkDragStart();
    }

    public void pauseGame()
    {
        state = 12;
    }

    /**
     * Touch types are 1 for press, 2 for drag and 3 for release; each one goes both to the state
     * handler and to the settings sliders.
     */
    public void onPressed(int x, int y)
    {
        handleTouchState((byte)1, x, y);
        handleSettingsTouch(x, y);
    }

    public void onDragged(int x, int y)
    {
        handleTouchState((byte)2, x, y);
        handleSettingsTouch(x, y);
        try
        {
            // Each drag event holds the calling thread for 80 ms.
            Thread.sleep(80L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    
    public void onReleased(int x, int y)
    {
        handleTouchState((byte)3, x, y);
        handleSettingsTouch(x,y);
        // Only a release with menuAction 0 or above ends the inner loop of runLoop.
        if (menuAction >= 0 )
        {
        	frameDone = true;
        }
    }

    public void updateLayerMatches()
    {
        leftLayer.updateMatches();
        rightLayer.updateMatches();
    }

    /**
     * Only active in settings. The touch y is moved up by 20 before it is tested against the hit
     * boxes. A box changes its volume only while its channel is on, with the first normalised
     * value scaled by 100, so 0.4 gives 40.
     */
    private void handleSettingsTouch(int x, int y)
    {
        int relY;
        if (state != stateSettings)
        {
            return;
        }
        relY = y-20;
        for (int indexA = 0; indexA < touchZones.length; indexA++)
        {
            if (GameUtil.isPointInRect(x, relY, touchZones[indexA][0], touchZones[indexA][1], touchZones[indexA][2], touchZones[indexA][3]))
            {
                float[] norm = GameUtil.normalizedCoords(x, relY, touchZones[indexA][0], touchZones[indexA][1], touchZones[indexA][2], touchZones[indexA][3]);
                if (indexA == 0 && ScoreManager.seOn)
                {
                    ScoreManager.seVolume = (int)(norm[0] * 100F);
                }
                if (indexA == 1 && ScoreManager.bgmOn)
                {
                    ScoreManager.setBgmVolume((int)(norm[0] * 100F));
                }
            }
        }

    }

    /**
     * True while either slot column reports that it is animating; the left one is asked first.
     */
    public boolean isLayerAnimating()
    {
        if (leftLayer.isAnimating())
        {
            return true;
        }
        return rightLayer.isAnimating();
    }

    /**
     * Sets menuAction from the zones of the clip that the state shows; in settings,
     * handleSettingsTouch also acts on the same touch. In play, a touch outside the corner gets a
     * zone from the start overlay and then goes to the board and then the launcher in board
     * coordinates, and the first target that returns true takes the touch.
     */
    private void handleTouchState(byte type, int x, int y)
    {
        switch (state)
        {
        case 12:
            // In menu states a touch only selects an entry. paint highlights it, and the release
            // acts on it.
            menuAction = GameUtil.findZoneIndex(pauseAnim.getClip(0), x, y);
            return;

        case stateRankTable:
            menuAction = GameUtil.findZoneIndex(rankAnim.getClip(0), x, y);
            break;

        case stateResult:
            menuAction = GameUtil.findZoneIndex(failAnim.getClip(0), x, y);
            return;

        case 4:
            // a touch in the top-right corner opens the pause menu
            if (y > 0 && y < 60 && x >=270) {
				menuAction = 1;
				return;
			}
            menuAction = GameUtil.findZoneIndex(startStaticAnim.getClip(0),  x, y);
            // No touch target sees the touch when the list is null or empty.
            if (touchTargets == null || touchTargets.size() <= 0) break;
            for (int idx = 0; idx < touchTargets.size(); idx++)
            {
                TouchTarget target = (TouchTarget)touchTargets.elementAt(idx);
                switch (type)
                {
                case 1:
                    if (target.handlePress(x - worldOffset[0], y - worldOffset[1]))
                        return;
                    break;

                case 2:
                    if (target.handleHold(x - worldOffset[0], y - worldOffset[1]))
                        return;
                    break;

                case 3:
                    if (target.handleRelease(x - worldOffset[0], y - worldOffset[1]))
                    {
						return;
                    }
                    break;
                }
            }
            break;

        case stateSettings:
            menuAction = GameUtil.findZoneIndex(settingAnim.getClip(0), x, y);
            break;
        }
    }

    public static byte toVariant(byte value)
    {
        // A byte of the Levels and Bullets files gives the cell variant. Values 0 to 3 and 4 to 7
        // each map within their own group (0→2, 1→0, 2→3, 3→1 and 4→6, 5→4, 6→7, 7→5), and any
        // other value gives -1.
        switch (value)
        {
        case 0:
            return 2;

        case 1:
            return 0;

        case 2:
            return 3;

        case 3:
            return 1;

        case 4:
            return 6;

        case 5:
            return 4;

        case 6:
            return 7;

        case 7:
            return 5;
        }
        return -1;
    }

    /**
     * The callback from the animator. It returns to play after any element animation and starts
     * play after the start animation.
     */
    public void onLoaded(AnimationPlayer player)
    {
        if (GameUtil.containsObject(animator.getAnimation(), elementAnims))
        {
            resumeGame();
        }
        if (animator.getAnimation() == startAnim)
        {
            startPlaying();
        }
    }

    /**
     * Draws rows until capacity or the first empty entry, each row 30 px below the last. The rank
     * number is placed at rankPosition[0] minus two or three character widths plus half a width.
     * With a width of 24, rank 1 starts at 50 - 48 + 12 = 14, and rank 10 starts at 50 - 72 + 12 =
     * -10, one character further left. An entry without text shows only its number and a score of
     * 0.
     */
    private void drawRankTable(Graphics g)
    {
        for (int idx = 0; idx < ScoreManager.instance.capacity; idx++)
        {
            TextCount entry = ScoreManager.instance.entries[idx];
            if (entry == null)
            {
                break;
            }
            scoreFont.drawString(g, (new StringBuffer()).append("").append(idx + 1).toString(), rankPosition[0] -scoreFont.charWidth* (idx < 9 ? 2 : 3) - -scoreFont.charWidth/ 2, rankPosition[1] + idx * rankRowHeight, 20);
            g.drawImage(dotImage, rankPosition[0] - scoreFont.charWidth / 2, rankPosition[1] + idx * rankRowHeight, 20);
            if (entry.text == null)
            {
                scoreFont.drawString(g, "0", scoreColumnPosition[0], scoreColumnPosition[1] + idx * rankRowHeight, scoreColumnPosition[2]);
                continue;
            }
            outputFont.drawString(g, entry.text, rankPosition[0] + nameOffset[0], rankPosition[1] + idx * rankRowHeight + nameOffset[1], 20);
            scoreFont.drawString(g, (new StringBuffer()).append("").append(entry.count).toString(), scoreColumnPosition[0], scoreColumnPosition[1] + idx * rankRowHeight, scoreColumnPosition[2]);
        }

    }

    /**
     * The LEFT game action pauses play, checked after the base class has handled the key.
     */
    public void onKeyPressed(int key, int action)
    {
        super.onKeyPressed(key, action);
        handleBackKey();
    }

    public void handleBackKey()
    {
        // The instance check keeps this from acting once disposeResources has cleared the static
        // field.
        if (BaseScreen.getKeyAction() == Canvas.LEFT && instance != null)
        {
            instance.pauseGame();
        }
    }

}
