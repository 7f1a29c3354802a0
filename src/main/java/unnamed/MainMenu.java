/*
 * Runs the game's main menu as a polled state machine. runLoop loads every asset under a loading
 * overlay, lets onEnter pick the first state, then waits in 50 ms steps until a touch release or
 * the exit key asks it to act. The byte field state decides what paint draws, which players update
 * advances, how findButton maps a touch to a button number and what processSelection does with
 * that number. Touch handlers only store selectedButton. For sub-screens, processSelection saves
 * lastButtonAction and calls Engine.openScreen, and onExit reads that value to choose the next
 * state. Player callbacks to onLoaded step the intro from state 50 through 51 and 52 to the ready
 * menu, and the loop ends by returning a MainGame screen or, on exit, null after dispose frees the
 * assets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主菜单。
 * 显示开始动画、菜单按钮、排行榜、设置、帮助等。
 * 从主菜单可进入 MainGame 及排行榜、设置、帮助等子界面。
 */
public class MainMenu extends BaseScreen implements LoadListener, Lifecycle {
    /**
     * The state values 50 to 65, in order. onEnter and onExit assign them to state.
     */
    private final byte stateIntro, stateIntroLoop, stateIntroToMenu, stateUnused, stateSettings,
            stateScoreBoard, stateHelpIndex, stateHelpPage1, stateHelpPage2, stateHelpPage3,
            stateHelpPage4, stateHelpPage5, stateHelpPage6, stateHelpPage7, stateHelpPage8,
            stateLogo;
    /**
     * Ready state: the menu buttons are shown still, painted from the last optionsAnim clip.
     * Values 1 and 6 are also assigned to state, and they fall to the default branches of paint,
     * update and findButton, so while state holds them only the background is drawn and no touch
     * hits a button.
     */
    private static final byte STATE_READY = 4;

    /**
     * Created and marked in onEnter. runLoop passes its elapsed() value to update on every poll.
     * dispose resets it and drops it, so it is usable only between onEnter and dispose.
     */
    private FrameTimer gameSequence;
    /**
     * Chooses the branch in paint, update, findButton, processSelection and onExit. findButton and
     * onLoaded also change it, so a touch in state 51 or a player callback can move the menu to
     * another state without going through processSelection.
     */
    private byte state = 0;
    /**
     * While non-null, paint draws only this overlay and returns. runLoop sets it around the first
     * load, processSelection sets it around a language reload, and both set it back to null
     * afterwards.
     */
    private ProgressBar transition;
    /**
     * Set by checkExit on key code 10 or by the quit button. runLoop then disposes the menu and
     * returns null.
     */
    public boolean exitRequested = false;

    /**
     * Button number from the last findButton call, or −1 for none. What a number means depends on
     * state: menu buttons 1 to 7 in state 4, settings buttons in state 54, rank or help buttons
     * elsewhere. runLoop resets it through clearSelection after each handled release.
     */
    private int selectedButton = -1;
    private boolean needsRedraw = false;

    /**
     * One row per menu button, six ints each: destination x and y, then source x, y, width and
     * height inside the pressed image, the order paint passes them to drawRegion. loadResources
     * fills rows 0 to 4 from parts 1 to 5 of the last optionsAnim clip.
     */
    private int[][] buttonRegions = new int[7][6];

    private String tap2startP1AnimName;// 主界面分动画
    /**
     * Intro played by buttonPlayer in state 50. When onLoaded gets a callback while the player
     * holds this animation, the player moves on to introLoopAnim.
     */
    private AnimationSet mainMenuAnim;
    private String tap2startP2AnimName;// 主界面分动画
    /**
     * Looped in state 51 behind the three heart players. Its first clip also supplies the three
     * fire rectangles read in loadResources.
     */
    private AnimationSet introLoopAnim;
    private String tap2startP3AnimName;// 主界面分动画
    private String tap2hideAnimName;
    /**
     * Played from clip 0 in state 52. Its last clip is the still ready menu, the source of
     * buttonRegions and of the zones findButton tests in state 4.
     */
    private AnimationSet optionsAnim;

    private String heartAnimName;// 主界面火焰动画
    private AnimationSet heartAnim;
    private String heartAnimName2;// 主界面火焰动画2
    private AnimationSet heartAnim2;
    private String heartAnimName3;// 主界面心的动画
    private AnimationSet heartAnim3;

    /**
     * Plays the intro animations one after another, while the three heart players run only in
     * state 51. loadResources creates all four with this menu as listener, so onLoaded receives
     * their callbacks.
     */
    private AnimationPlayer buttonPlayer;
    private AnimationPlayer heartPlayer;
    private AnimationPlayer heartPlayer2;
    private AnimationPlayer heartPlayer3;

    private String[] boardDownNames = { "board_down_0", "board_down_1", "board_down_2" };
    /**
     * Pressed version of the rank button. paint copies its buttonRegions rectangle over the menu
     * when selectedButton is 2; the other down images below work the same for their button
     * numbers.
     */
    private Image boardDownImage;
    private String[] helpDownNames = { "help_down_0", "help_down_1", "help_down_2" };
    private Image helpDownImage;
    private Image dotImage;

    private Image logoImage;
    private String[] logoNames = { "00", "01", "02" };

    private Image backImage;
    private String[] backUpNames = { "back_up_0", "back_up_1", "back_up_2" };
    private Image optionDownImage;
    private String[] optionDownNames = { "option_down_0", "option_down_1", "option_down_2" };
    private Image startDownImage;
    private String[] startDownNames = { "start_down_0", "start_down_1", "start_down_2" };
    private Image quitDownImage;
    private String[] quitDownNames = { "quit_down_0", "quit_down_1", "quit_down_2" };
    private Image moreDownImage;
    private String[] moreDownNames = { "more_down_0", "more_down_1", "more_down_2" };

    private String settingAnimName = "mainmenu_setting_j2me.anim";
    private AnimationSet settingAnim;

    private BitmapFont scoreFont;
    private String scoreWordName = "scoreword_number";
    /**
     * Passed to the BitmapFont constructor for the digit font, together with digitChars, in
     * loadResources.
     */
    private int[] scoreFontSize = { 24, 28 };
    private String digitChars = "0123456789";

    private static int lastIndex = -1;

    /**
     * Two rows in the buttonRegions layout, for the buttons drawn with languageDown (row 0) and
     * backDown (row 1) on the settings page, filled from parts 1 and 2 of settings clip 0.
     */
    private int[][] settingButtonRegions = new int[2][6];

    /**
     * Overwritten by each new menu in the constructor and set to null by dispose.
     */
    public static MainMenu instance;

    private AnimationSet rankAnim;
    private String rankAnimName = "mainMenu_rank_j2me.anim";

    /**
     * Box as x, y, width, height, copied from region 1 of the first introLoopAnim clip. paint
     * draws heartPlayer at its bottom centre; regions 2 and 3 fill fireRect2 and fireRect3 the
     * same way for the other two players.
     */
    private int[] fireRect1 = new int[4];
    private int[] fireRect2 = new int[4];
    private int[] fireRect3 = new int[4];

    /**
     * Index 1 is both the vertical shift applied to state content in paint and the extra height
     * added to the slider touch boxes. Index 0 is the extra width, which is 0, so the boxes keep
     * the track's width.
     */
    private int[] padding = { 0, 50 };

    /**
     * Icons for the two sound toggles on the settings page: index 0 while the sound is on, index 1
     * while it is off.
     */
    private Image[] soundImages;
    private String[] soundNames = { "sound0", "sound1" };
    private Image bearHead;
    private String bearHeadName = "bearHead";

    /**
     * Empty slider track drawn centred on a settings region. slideImage1 is the filled track,
     * clipped to the volume share of its width, and bearHead marks where the fill ends.
     */
    private Image slideImage0;
    private String slideName0 = "slide0";
    private Image slideImage1;
    private String slideName1 = "slide1";

    private Image languageDown;
    private String[] languageDownNames = { "language_down_0", "language_down_1",
            "language_down_2" };
    private Image backDown;
    private String[] backDownNames = { "back_down_0", "back_down_1", "back_down_2" };

    private AnimationSet helpAnim;
    private String helpAnimName = "mainmenu_help_j2me.anim";

    private Image backgroundImage;
    private Image diImage;
    private Image backgroundDiImage;
    private Image buttonImage;

    /**
     * Slider touch boxes built in loadResources as x, y, width, height: row 0 for the seVolume
     * slider (region kind 1) and row 1 for the bgmVolume slider (kind 0), matching the index tests
     * in handleSliderDrag.
     */
    private int[][] hitRegions;

    // 排行榜名字等显示的通用字体
    private BitmapFont outputWord;

    /**
     * Button number saved before Engine.openScreen. onExit uses it to pick the score board,
     * settings, help index or a help page.
     */
    private int lastButtonAction = 0;

    /**
     * x, y and anchor for the rank column; x is also where names start. Rows are scoreHeight
     * apart, so row i sits at y = 100 + 30 × i.
     */
    private int[] scoreWordStart = { 50, 100, 20 };
    private int[] nameOffset = { 0, 8 };
    /**
     * x, y and anchor of the score column. The anchor value 24 is handed to the font's drawString
     * as is.
     */
    private int[] scoreNumberStart = { 305, 100, 24 };
    private int scoreHeight = 30;

    /**
     * Characters the output_word font can draw, passed to its constructor. Names on the score
     * board are drawn with this font.
     */
    private String outputCharSet = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm1234567890 ";

    /**
     * Only stores state values and animation names; no asset is loaded until loadResources.
     * runLoop keeps transition set until loading ends, so paint draws only the overlay until the
     * asset fields are filled.
     */
    public MainMenu() {
        this.stateIntro = 50;
        this.stateIntroLoop = 51;
        this.stateIntroToMenu = 52;
        this.stateUnused = 53;
        this.stateSettings = 54;
        this.stateScoreBoard = 55;
        this.stateHelpIndex = 56;
        this.stateHelpPage1 = 57;
        this.stateHelpPage2 = 58;
        this.stateHelpPage3 = 59;
        this.stateHelpPage4 = 60;
        this.stateHelpPage5 = 61;
        this.stateHelpPage6 = 62;
        this.stateHelpPage7 = 63;
        this.stateHelpPage8 = 64;
        this.stateLogo = 65;
        this.tap2startP1AnimName = "mainMenu_tap2start_p1_j2me.anim";
        this.tap2startP2AnimName = "mainMenu_tap2start_p2_j2me.anim";
        this.tap2startP3AnimName = "mainMenu_tap2start_p3_2menu_j2me.anim";
        this.tap2hideAnimName = "mainMenu_tap2hide_j2me.anim";
        this.heartAnimName = "fire1_j2me.anim";
        this.heartAnimName2 = "fire1_j2me.anim";
        this.heartAnimName3 = "heart_j2me.anim";

        instance = this;
        // State 1 has no branch in paint, update or findButton, so the menu shows only its
        // background and ignores touches until onEnter chooses a real state.
        this.state = 1;
    }

    /**
     * 渲染主菜单画面。
     * 有加载界面时只绘制加载界面，否则绘制背景、当前状态的动画和按钮。
     */
    public void paint(Graphics g) {
        GameUtil.drawBackground(g, 0, 0, 0);
        if (this.transition != null) {
            this.transition.paint(g);
            return;
        }
        // 绘制调试信息（调试模式）
        if (Engine.debugEnabled) {
            Engine.drawDebug(g);
        }
        // The score board and every state from 56 up, which covers the help index, the help pages
        // and the logo page, also get the lower strip drawn at y 590.
        if (this.state == stateScoreBoard || this.state >= stateHelpIndex) {
            g.drawImage(this.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(backgroundDiImage, 0, 590, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(this.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

        // Everything in the switch is drawn 50 pixels lower. The clip is then set to the full 360
        // by 640 area in the shifted coordinates, which replaces any clip left over from the
        // settings drawing of an earlier frame.
        g.translate(0, this.padding[1]);
        g.setClip(0, 0, 360, 640);
        switch (this.state) {
            case STATE_READY:
                // The ready menu is the final clip of optionsAnim, where the state 52 animation
                // ends. A pressed button is drawn by copying its source rectangle from the pressed
                // image onto the button's place; anchor 20 is TOP | LEFT.
                optionsAnim.paintClip(g, optionsAnim.getClipCount() - 1);
                if (selectedButton >= 0) {
                    // The row is selectedButton − 1: button 1 uses row 0, whose values came from
                    // part 1 of that clip. With −1 nothing extra is drawn.
                    switch (selectedButton) {
                        case 1:
                            g.drawRegion(startDownImage, buttonRegions[selectedButton - 1][2],
                                    buttonRegions[selectedButton - 1][3],
                                    buttonRegions[selectedButton - 1][4],
                                    buttonRegions[selectedButton - 1][5], 0,
                                    buttonRegions[selectedButton - 1][0],
                                    buttonRegions[selectedButton - 1][1], 20);
                            break;
                        case 2:
                            g.drawRegion(boardDownImage, buttonRegions[selectedButton - 1][2],
                                    buttonRegions[selectedButton - 1][3],
                                    buttonRegions[selectedButton - 1][4],
                                    buttonRegions[selectedButton - 1][5], 0,
                                    buttonRegions[selectedButton - 1][0],
                                    buttonRegions[selectedButton - 1][1], 20);
                            break;
                        case 3:
                            g.drawRegion(optionDownImage, buttonRegions[selectedButton - 1][2],
                                    buttonRegions[selectedButton - 1][3],
                                    buttonRegions[selectedButton - 1][4],
                                    buttonRegions[selectedButton - 1][5], 0,
                                    buttonRegions[selectedButton - 1][0],
                                    buttonRegions[selectedButton - 1][1], 20);
                            break;
                        case 4:
                            g.drawRegion(helpDownImage, buttonRegions[selectedButton - 1][2],
                                    buttonRegions[selectedButton - 1][3],
                                    buttonRegions[selectedButton - 1][4],
                                    buttonRegions[selectedButton - 1][5], 0,
                                    buttonRegions[selectedButton - 1][0],
                                    buttonRegions[selectedButton - 1][1], 20);
                            break;
                        case 5:
                            g.drawRegion(quitDownImage, buttonRegions[selectedButton - 1][2],
                                    buttonRegions[selectedButton - 1][3],
                                    buttonRegions[selectedButton - 1][4],
                                    buttonRegions[selectedButton - 1][5], 0,
                                    buttonRegions[selectedButton - 1][0],
                                    buttonRegions[selectedButton - 1][1], 20);
                            break;
                        case 6:
                            g.drawRegion(moreDownImage, buttonRegions[selectedButton - 1][2],
                                    buttonRegions[selectedButton - 1][3],
                                    buttonRegions[selectedButton - 1][4],
                                    buttonRegions[selectedButton - 1][5], 0,
                                    buttonRegions[selectedButton - 1][0],
                                    buttonRegions[selectedButton - 1][1], 20);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 50:
                this.buttonPlayer.paint(g);
                break;
            case 51:
                this.buttonPlayer.paint(g);
                // Each heart player is drawn at the bottom centre of its fire rectangle: a box at
                // (100, 200) sized 40 by 60 gives (120, 260). A region never found at load time
                // leaves zeros, which draws at (0, 0).
                this.heartPlayer.paint(g, fireRect1[0] + fireRect1[2] / 2,
                        fireRect1[1] + fireRect1[3]);
                this.heartPlayer2.paint(g, fireRect2[0] + fireRect2[2] / 2,
                        fireRect2[1] + fireRect2[3]);
                this.heartPlayer3.paint(g, fireRect3[0] + fireRect3[2] / 2,
                        fireRect3[1] + fireRect3[3]);
                break;
            case 52:
                this.buttonPlayer.paint(g);
                break;
            case 54:
                // Settings page: the clip is painted first, then each hit region of the same clip
                // is dressed by its kind, with kinds 0 and 1 as sliders, 2 and 3 as on/off icons
                // and 4 and 5 as buttons.
                settingAnim.paintClip(g, 0);
                Vector v = settingAnim.getClip(0).getRegions();
                int size = v.size();
                for (int i = 0; i < size; i++) {
                    HitRegion clipRegion = (HitRegion) v.elementAt(i);
                    switch (clipRegion.getKind()) {
                        case 0:
                            // Anchor 3 centres the image on the point. With the sound on, the clip
                            // is narrowed to the left bgmVolume percent of the filled track: a
                            // 200-pixel track at volume 40 shows 80 pixels and bearHead is centred
                            // 80 pixels right of the track's left edge. With it off, only the
                            // empty track shows and bearHead sits at the left edge.
                            g.drawImage(slideImage0, clipRegion.centerX(), clipRegion.centerY(), 3);
                            if (ScoreManager.instance.bgmOn) {
                                g.setClip(clipRegion.centerX() - slideImage1.getWidth() / 2,
                                        clipRegion.centerY() - slideImage1.getHeight() / 2,
                                        slideImage1.getWidth()
                                                * ScoreManager.instance.bgmVolume
                                                / 100,
                                        slideImage1.getHeight());
                                g.drawImage(slideImage1, clipRegion.centerX(),
                                        clipRegion.centerY(), 3);
                                // Widens the clip again so bearHead, which is centred on the end
                                // of the fill and reaches past it, is not cut off.
                                g.setClip(0, 0, 360, 540);
                                g.drawImage(bearHead,
                                        clipRegion.centerX() - slideImage1.getWidth() / 2
                                                + slideImage1.getWidth()
                                                        * ScoreManager.instance.bgmVolume
                                                        / 100,
                                        clipRegion.centerY() - slideImage1.getHeight() / 2
                                                + slideImage1.getHeight() / 2,
                                        3);
                            } else {
                                g.drawImage(bearHead,
                                        clipRegion.centerX() - slideImage1.getWidth() / 2,
                                        clipRegion.centerY() - slideImage1.getHeight() / 2
                                                + slideImage1.getHeight() / 2,
                                        3);
                            }
                            break;
                        case 1:
                            // Same drawing as kind 0, driven by seOn and seVolume instead.
                            g.drawImage(slideImage0, clipRegion.centerX(), clipRegion.centerY(), 3);
                            if (ScoreManager.instance.seOn) {
                                g.setClip(clipRegion.centerX() - slideImage1.getWidth() / 2,
                                        clipRegion.centerY() - slideImage1.getHeight() / 2,
                                        slideImage1.getWidth()
                                                * ScoreManager.instance.seVolume
                                                / 100,
                                        slideImage1.getHeight());
                                g.drawImage(slideImage1, clipRegion.centerX(),
                                        clipRegion.centerY(), 3);
                                g.setClip(0, 0, 360, 540);
                                g.drawImage(bearHead,
                                        clipRegion.centerX() - slideImage1.getWidth() / 2
                                                + slideImage1.getWidth()
                                                        * ScoreManager.instance.seVolume
                                                        / 100,
                                        clipRegion.centerY() - slideImage1.getHeight() / 2
                                                + slideImage1.getHeight() / 2,
                                        3);
                            } else {
                                g.drawImage(bearHead,
                                        clipRegion.centerX() - slideImage1.getWidth() / 2,
                                        clipRegion.centerY() - slideImage1.getHeight() / 2
                                                + slideImage1.getHeight() / 2,
                                        3);
                            }
                            break;
                        case 2:
                            // Kinds 2 and 3 show the on or off icon for bgmOn and seOn. The same
                            // flags decide whether the sliders above show their fill.
                            if (ScoreManager.instance.bgmOn) {
                                g.drawImage(soundImages[0], clipRegion.centerX(),
                                        clipRegion.centerY(), 3);
                            } else {
                                g.drawImage(soundImages[1], clipRegion.centerX(),
                                        clipRegion.centerY(), 3);
                            }
                            break;
                        case 3:
                            if (ScoreManager.instance.seOn) {
                                g.drawImage(soundImages[0], clipRegion.centerX(),
                                        clipRegion.centerY(), 3);
                            } else {
                                g.drawImage(soundImages[1], clipRegion.centerX(),
                                        clipRegion.centerY(), 3);
                            }
                            break;
                        case 4:
                            if (selectedButton == clipRegion.getKind()) {
                                // The settingButtonRegions row is selectedButton − 4, so kind
                                // 4 uses row 0 and kind 5 row 1, the rows taken from parts 1
                                // and 2 of the settings clip.
                                g.drawRegion(languageDown,
                                        settingButtonRegions[selectedButton - 4][2],
                                        settingButtonRegions[selectedButton - 4][3],
                                        settingButtonRegions[selectedButton - 4][4],
                                        settingButtonRegions[selectedButton - 4][5], 0,
                                        settingButtonRegions[selectedButton - 4][0],
                                        settingButtonRegions[selectedButton - 4][1], 20);
                            }
                            break;
                        case 5:
                            if (selectedButton == clipRegion.getKind()) {
                                g.drawRegion(backDown, settingButtonRegions[selectedButton - 4][2],
                                        settingButtonRegions[selectedButton - 4][3],
                                        settingButtonRegions[selectedButton - 4][4],
                                        settingButtonRegions[selectedButton - 4][5], 0,
                                        settingButtonRegions[selectedButton - 4][0],
                                        settingButtonRegions[selectedButton - 4][1], 20);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 55:
                // Clip 1 or 2 shows the board with button 1 or 2 pressed. Any other value,
                // including −1, shows clip 0, whose zones findButton tests in this state.
                switch (selectedButton) {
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
                drawScoreBoard(g);
                break;
            case 56:
                // Each help state pairs an even clip (normal) with the next odd clip (button 1
                // pressed), and findButton tests the even one. The clips don't follow state order:
                // state 59 uses 12 and 13 while state 60 uses 10 and 11.
                if (selectedButton == 1) {
                    helpAnim.paintClip(g, 1);
                } else {
                    helpAnim.paintClip(g, 0);
                }
                break;
            case 57:
                if (selectedButton == 1) {
                    helpAnim.paintClip(g, 7);
                } else {
                    helpAnim.paintClip(g, 6);
                }
                break;
            case 58:
                if (selectedButton == 1) {
                    helpAnim.paintClip(g, 9);
                } else {
                    helpAnim.paintClip(g, 8);
                }
                break;
            case 59:
                if (selectedButton == 1) {
                    helpAnim.paintClip(g, 13);
                } else {
                    helpAnim.paintClip(g, 12);
                }
                break;
            case 60:
                if (selectedButton == 1) {
                    helpAnim.paintClip(g, 11);
                } else {
                    helpAnim.paintClip(g, 10);
                }
                break;
            case 61:
                if (selectedButton == 1) {
                    helpAnim.paintClip(g, 3);
                } else {
                    helpAnim.paintClip(g, 2);
                }
                break;
            case 62:
                if (selectedButton == 1) {
                    helpAnim.paintClip(g, 5);
                } else {
                    helpAnim.paintClip(g, 4);
                }
                break;
            case 63:
                if (selectedButton == 1) {
                    helpAnim.paintClip(g, 15);
                } else {
                    helpAnim.paintClip(g, 14);
                }
                break;
            case 64:
                if (selectedButton == 1) {
                    helpAnim.paintClip(g, 17);
                } else {
                    helpAnim.paintClip(g, 16);
                }
                break;
            case 65:
                // Logo page: backImage serves as its back button, which findButton tests with a
                // fixed box rather than clip zones.
                g.drawImage(this.logoImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.drawImage(this.backImage, 126, 460, Graphics.LEFT | Graphics.TOP);
                break;
            default:
                break;
        }
        // Undoes the shift, so the corner button is drawn in unshifted coordinates at (315, 595),
        // inside the 310–360 by 590–640 box findButton tests for button 7.
        g.translate(0, -this.padding[1]);
        if (this.state == STATE_READY) {
            g.drawImage(buttonImage, 315, 595, Graphics.LEFT | Graphics.TOP);
        }
        // 绘制调试覆盖层（调试模式）
        if (Engine.debugEnabled) {
            Engine.drawDebugOverlay(g);
        }
    }

    /**
     * 加载各个语言相关的图片。
     * 
     * @param listener 加载进度回调
     */
    public void loadImages(ProgressBar listener) {
        // The language indexes the three-entry name arrays, so it must be 0, 1 or 2. The same value
        // picks the animation variant.
        byte language = ScoreManager.instance.getLanguage();
        // Each onTick(null) moves the overlay on by one step. The null checks let this method run
        // with no listener at all.
        if (listener != null)
            listener.onTick(null);
        helpAnim = GameUtil
                .loadAnimWithListenerAt(helpAnimName, language, listener);
        if (listener != null)
            listener.onTick(null);
        mainMenuAnim = GameUtil
                .loadAnimWithListenerAt(tap2startP1AnimName, language, listener);
        if (listener != null)
            listener.onTick(null);
        introLoopAnim = GameUtil.loadAnimWithListenerAt(tap2startP2AnimName, language, listener);
        if (listener != null)
            listener.onTick(null);
        optionsAnim = GameUtil.loadAnimWithListenerAt(tap2startP3AnimName, language, listener);
        if (listener != null)
            listener.onTick(null);
        settingAnim = GameUtil.loadAnimWithListenerAt(settingAnimName, language, listener);
        if (listener != null)
            listener.onTick(null);
        if (listener != null)
            listener.onTick(null);
        rankAnim = GameUtil.loadAnimWithListenerAt(rankAnimName, language, listener);
        if (listener != null)
            listener.onTick(null);
        // Images are fetched by language-specific name from ImageManager, matching the language
        // variant of the animations loaded above.
        boardDownImage = ImageManager.instance.getImage(boardDownNames[language]);
        if (listener != null)
            listener.onTick(null);
        helpDownImage = ImageManager.instance.getImage(helpDownNames[language]);
        if (listener != null)
            listener.onTick(null);
        logoImage = ImageManager.instance.getImage(logoNames[language]);
        if (listener != null)
            listener.onTick(null);
        backImage = ImageManager.instance.getImage(backUpNames[language]);
        if (listener != null)
            listener.onTick(null);
        // These four images share one progress tick.
        optionDownImage = ImageManager.instance.getImage(optionDownNames[language]);
        startDownImage = ImageManager.instance.getImage(startDownNames[language]);
        quitDownImage = ImageManager.instance.getImage(quitDownNames[language]);
        moreDownImage = ImageManager.instance.getImage(moreDownNames[language]);
        if (listener != null)
            listener.onTick(null);
        languageDown = ImageManager.instance.getImage(languageDownNames[language]);
        if (listener != null)
            listener.onTick(null);
        backDown = ImageManager.instance.getImage(backDownNames[language]);
        if (listener != null)
            listener.onTick(null);
    }

    /**
     * 加载主菜单全部资源。
     * 
     * @param listener 加载进度回调
     */
    public void loadResources(ProgressBar listener) {
        Log.log("LMainMenu.loadData 1");
        dotImage = ImageManager.instance.getImage("dot");
        outputWord = new BitmapFont("output_word", outputCharSet, 16, 16);
        // Unlike loadImages, every onTick here is unguarded, so this method needs a non-null
        // listener.
        listener.onTick(null);
        // loadImages must run before the clip reads below, which use introLoopAnim, optionsAnim and
        // settingAnim.
        loadImages(listener);
        // Digits only: the score board draws rank numbers and counts with this font.
        scoreFont = new BitmapFont(scoreWordName, digitChars, scoreFontSize[0], scoreFontSize[1]);
        listener.onTick(null);

        // Regions 1 to 3 of the first introLoopAnim clip, the animation playing in state 51, give
        // where the three flame and heart players are drawn.
        Clip mainMenuClip = introLoopAnim.getClip(0);
        Bounds mainMenuClipRegion = mainMenuClip.findRegionById(1);
        if (mainMenuClipRegion != null) {
            fireRect1[0] = mainMenuClipRegion.getX();
            fireRect1[1] = mainMenuClipRegion.getY();
            fireRect1[2] = mainMenuClipRegion.getWidth();
            fireRect1[3] = mainMenuClipRegion.getHeight();
            Log.log(Log.arrayToString(fireRect1));
        } else {
            Log.log("not find fire1 coord");
        }

        mainMenuClipRegion = mainMenuClip.findRegionById(2);
        if (mainMenuClipRegion != null) {
            fireRect2[0] = mainMenuClipRegion.getX();
            fireRect2[1] = mainMenuClipRegion.getY();
            fireRect2[2] = mainMenuClipRegion.getWidth();
            fireRect2[3] = mainMenuClipRegion.getHeight();
            Log.log(Log.arrayToString(fireRect2));
        } else {
            Log.log("not find fire2 coord");
        }

        mainMenuClipRegion = mainMenuClip.findRegionById(3);
        if (mainMenuClipRegion != null) {
            fireRect3[0] = mainMenuClipRegion.getX();
            fireRect3[1] = mainMenuClipRegion.getY();
            fireRect3[2] = mainMenuClipRegion.getWidth();
            fireRect3[3] = mainMenuClipRegion.getHeight();
            Log.log(Log.arrayToString(fireRect3));
        } else {
            Log.log("not find fire3 coord");
        }
        listener.onTick(null);
        // Each part 1 to 5 must exist, since findPartById's result is used unchecked. getX and
        // getY go to columns 0 and 1, where paint draws the button; the part's x and y fields go
        // to columns 2 and 3, and values 2 and 3 give width and height of the source rectangle.
        Clip startClip = optionsAnim.getClip(optionsAnim.getClipCount() - 1);
        for (int i = 1; i < 6; i++) {
            SpritePart startPart = startClip.findPartById(i);
            int[] startCoords = startPart.getValues();
            buttonRegions[i - 1][0] = startPart.getX();
            buttonRegions[i - 1][1] = startPart.getY();
            buttonRegions[i - 1][2] = startPart.x;
            buttonRegions[i - 1][3] = startPart.y;
            buttonRegions[i - 1][4] = startCoords[2];
            buttonRegions[i - 1][5] = startCoords[3];
        }
        listener.onTick(null);
        // The heart animations are loaded without a language index and only while still null, so a
        // second load keeps the ones already held.
        if (heartAnim == null) {
            heartAnim = GameUtil.loadAnim(heartAnimName);
        }
        listener.onTick(null);
        if (heartAnim2 == null) {
            heartAnim2 = GameUtil.loadAnim(heartAnimName2);
        }
        listener.onTick(null);
        if (heartAnim3 == null) {
            heartAnim3 = GameUtil.loadAnim(heartAnimName3);
        }
        listener.onTick(null);
        Log.log("LMainMenu.loadData 3");
        // Fresh players on every load, each reporting to onLoaded.
        buttonPlayer = new AnimationPlayer(this);
        heartPlayer = new AnimationPlayer(this);
        heartPlayer2 = new AnimationPlayer(this);
        heartPlayer3 = new AnimationPlayer(this);
        listener.onTick(null);

        slideImage0 = ImageManager.instance.getImage(slideName0);
        // slideImage1 has to be loaded here, before the hit boxes below take their size from it.
        slideImage1 = ImageManager.instance.getImage(slideName1);
        bearHead = ImageManager.instance.getImage(bearHeadName);
        backgroundImage = ImageManager.instance.getImage("background1_ding");
        diImage = ImageManager.instance.getImage("di");
        backgroundDiImage = ImageManager.instance.getImage("background_di1");
        buttonImage = ImageManager.instance.getImage("anniu");
        listener.onTick(null);
        soundImages = GameUtil.loadImages(soundNames);
        listener.onTick(null);
        // Same six-column layout as buttonRegions, from parts 1 and 2 of settings clip 0; both
        // parts must exist.
        Clip settingClip = settingAnim.getClip(0);
        for (int i = 1; i < 3; i++) {
            SpritePart settingPart = settingClip.findPartById(i);
            int[] settingCoords = settingPart.getValues();
            settingButtonRegions[i - 1][0] = settingPart.getX();
            settingButtonRegions[i - 1][1] = settingPart.getY();
            settingButtonRegions[i - 1][2] = settingPart.x;
            settingButtonRegions[i - 1][3] = settingPart.y;
            settingButtonRegions[i - 1][4] = settingCoords[2];
            settingButtonRegions[i - 1][5] = settingCoords[3];
        }
        // Each slider box is the filled track's rectangle centred on its region, grown by padding.
        // A track 20 high centred at y 300 starts at 290; with padding {0, 50} the box starts at
        // 265 and is 70 high, while x and width stay as they are.
        hitRegions = new int[2][4];
        Vector hitVector = settingAnim.getClip(0).getRegions();
        for (int i = 0; i < hitVector.size(); i++) {
            HitRegion hitRegion = (HitRegion) hitVector.elementAt(i);
            switch (hitRegion.getKind()) {
                case 0:
                    hitRegions[1][0] = hitRegion.centerX() - slideImage1.getWidth() / 2;
                    hitRegions[1][1] = hitRegion.centerY() - slideImage1.getHeight() / 2;
                    hitRegions[1][2] = slideImage1.getWidth();
                    hitRegions[1][3] = slideImage1.getHeight();
                    hitRegions[1][0] -= padding[0] / 2;
                    hitRegions[1][1] -= padding[1] / 2;
                    hitRegions[1][2] += padding[0];
                    hitRegions[1][3] += padding[1];
                    break;
                case 1:
                    hitRegions[0][0] = hitRegion.centerX() - slideImage1.getWidth() / 2;
                    hitRegions[0][1] = hitRegion.centerY() - slideImage1.getHeight() / 2;
                    hitRegions[0][2] = slideImage1.getWidth();
                    hitRegions[0][3] = slideImage1.getHeight();
                    hitRegions[0][0] -= padding[0] / 2;
                    hitRegions[0][1] -= padding[1] / 2;
                    hitRegions[0][2] += padding[0];
                    hitRegions[0][3] += padding[1];
                    break;
                default:
                    break;
            }
        }

        listener.onTick(null);
        // Leaves the menu in inert state 1; onEnter then picks the state shown.
        this.state = 1;
    }

    public void onEnter(ProgressBar listener) {
        // Requires loadResources first, since it uses buttonPlayer and mainMenuAnim. Sound 1
        // started below is stopped when runLoop hands over to another screen.
        buttonPlayer.setAnimation(mainMenuAnim);
        buttonPlayer.setClip(0);
        this.gameSequence = new FrameTimer();
        this.gameSequence.mark();
        // A set MainScene.returnRequested is consumed here and starts the intro in state 50
        // (stateIntro). Otherwise the menu opens ready.
        if (MainScene.returnRequested) {
            MainScene.returnRequested = false;
            this.state = this.stateIntro;
        } else {
            this.state = STATE_READY;
        }
        ScoreManager.playSound(1, 0);
    }

    public BaseScreen runLoop() throws Exception {
        // The overlay stays up through loading and onEnter, so paint draws nothing else until a
        // state is chosen. Any exception from loading leaves runLoop, which declares Exception.
        transition = new SubScreen(this, 266, new LoadingScreen());
        transition.loadSheet("PRG.Logo", "PRG.Text");
        transition.start();
        loadResources(transition);
        onEnter(transition);
        transition.stop();
        transition = null;
        while (true) {
            needsRedraw = false;
            // Polls about every 50 ms. needsRedraw is private and is set only by checkExit, the
            // quit button and a release over a button, so a press or a drag on its own just
            // records selectedButton.
            while (!needsRedraw) {
                long dt = gameSequence.elapsed();
                update(dt);
                BaseScreen.sleep(50);
                // Runs after each sleep, so the exit key is noticed within one poll.
                checkExit();
            }
            // A non-null result is the new MainGame, built after dispose, and ends the menu with
            // sound 1 stopped.
            BaseScreen result = processSelection();
            if (result != null) {
                ScoreManager.stopSound(1);
                return result;
            }
            // Checked after processSelection, so the quit button, which sets the flag there, and
            // the exit key both end here with dispose, a garbage-collection wait and null.
            if (exitRequested) {
                dispose();
                GameUtil.waitForGc();
                return null;
            }
            // Starts the next pass with no button pressed.
            clearSelection();
        }
    }

    /**
     * Moves the players by the elapsed ticks only in intro states 50 to 52; every other state is
     * drawn from fixed clips, so nothing advances there.
     */
    public void update(long ticks) {
        if (Engine.debugEnabled) {
            Engine.updateDebug(ticks);
        }
        switch (state) {
            case 50:
                buttonPlayer.update(ticks);
                break;
            case 51:
                buttonPlayer.update(ticks);
                heartPlayer.update(ticks);
                heartPlayer2.update(ticks);
                heartPlayer3.update(ticks);
                break;
            case 52:
                buttonPlayer.update(ticks);
                break;
            default:
                break;
        }
    }

    /**
     * Frees the language-dependent animations and drops the pressed-button images set by
     * loadImages, leaving fonts, players and heart animations in place. Each animation is
     * null-checked, so a second call does nothing more.
     */
    public void unloadImages() {
        ScoreManager.instance.getLanguage();
        if (helpAnim != null) {
            helpAnim.clear();
            helpAnim = null;
        }
        if (rankAnim != null) {
            rankAnim.clear();
            rankAnim = null;
        }
        if (settingAnim != null) {
            settingAnim.clear();
            settingAnim = null;
        }
        if (mainMenuAnim != null) {
            mainMenuAnim.clear();
            mainMenuAnim = null;
        }
        if (introLoopAnim != null) {
            introLoopAnim.clear();
            introLoopAnim = null;
        }
        if (optionsAnim != null) {
            optionsAnim.clear();
            optionsAnim = null;
        }
        boardDownImage = null;
        helpDownImage = null;
        optionDownImage = null;
        startDownImage = null;
        quitDownImage = null;
        moreDownImage = null;
        languageDown = null;
        backDown = null;
    }

    /**
     * Releases what loadResources and onEnter created, then clears ImageManager's cache. Fonts,
     * heart animations, players and gameSequence are used without null checks, so both must have
     * run, and a second call fails on the nulled fields. The name arrays are nulled too, so this
     * object can't load again afterwards.
     */
    private void dispose() {
        unloadImages();
        dotImage = null;
        outputWord.dispose();
        outputWord = null;
        tap2startP1AnimName = null;
        tap2startP2AnimName = null;
        tap2startP3AnimName = null;
        helpAnimName = null;
        scoreFont.dispose();
        scoreFont = null;
        heartAnim.clear();
        heartAnim = null;
        heartAnimName = null;
        heartAnim2.clear();
        heartAnim2 = null;
        heartAnimName2 = null;
        heartAnim3.clear();
        heartAnim3 = null;
        heartAnimName3 = null;
        buttonPlayer.dispose();
        buttonPlayer = null;
        heartPlayer.dispose();
        heartPlayer = null;
        heartPlayer2.dispose();
        heartPlayer2 = null;
        heartPlayer3.dispose();
        heartPlayer3 = null;
        boardDownImage = null;
        boardDownNames = null;
        helpDownImage = null;
        helpDownNames = null;
        logoImage = null;
        logoNames = null;
        backImage = null;
        backUpNames = null;
        optionDownImage = null;
        optionDownNames = null;
        startDownImage = null;
        startDownNames = null;
        quitDownImage = null;
        quitDownNames = null;
        moreDownImage = null;
        moreDownNames = null;
        gameSequence.reset();
        gameSequence = null;
        backDown = null;
        languageDown = null;
        instance = null;
        GameUtil.releaseImages(soundImages);
        soundImages = null;
        soundNames = null;
        bearHead = null;
        bearHeadName = null;
        slideImage0 = null;
        slideName0 = null;
        backgroundImage = null;
        diImage = null;
        backgroundDiImage = null;
        buttonImage = null;
        slideImage1 = null;
        slideName1 = null;
        ImageManager.clearCache();
        GameUtil.logEvent("LMainMenu.dispose.end");
    }

    /**
     * Hands the menu to Engine.openScreen; used for menu buttons 2 to 4 after lastButtonAction is
     * saved.
     */
    private void openSubScreen() {
        Engine.openScreen(this);
    }

    /**
     * Polled from runLoop. Key code 10 ends the menu like the quit button. pressedKey is only read
     * here, not cleared.
     */
    private void checkExit() {
        if (BaseScreen.pressedKey == 10) {
            exitRequested = true;
            needsRedraw = true;
        }
    }

    /**
     * 处理主菜单按钮选择结果。
     */
    private BaseScreen processSelection() {
        // Runs only after needsRedraw is set, then requests a repaint on every path. In state 4,
        // buttons 2 to 4 reach onExit through lastButtonAction, 5 quits, 6 calls
        // MainScene.onAction and 7 opens the logo page.
        switch (state) {
            case STATE_READY:
                switch (selectedButton) {
                    case 1:
                        // State 6 has no branch in paint, update or findButton, so while dispose
                        // runs and the game screen is built nothing is drawn but the background
                        // and no touch hits.
                        state = 6;
                        dispose();
                        return new MainGame();
                    case 2:
                        openSubScreen();
                        lastButtonAction = selectedButton;
                        break;
                    case 3:
                        openSubScreen();
                        lastButtonAction = selectedButton;
                        break;
                    case 4:
                        openSubScreen();
                        lastButtonAction = selectedButton;
                        break;
                    case 5:
                        exitRequested = true;
                        needsRedraw = true;
                        break;
                    case 6:
                        MainScene.onAction();
                        break;
                    case 7:
                        state = stateLogo;
                        break;
                    default:
                        break;
                }
                break;
            case 54:
                switch (selectedButton) {
                    case 2:
                        // Toggles bgmOn and resumes or stops sound 2 to match. Button 3 below does
                        // the same for seOn and sound 1.
                        ScoreManager.instance.bgmOn = !ScoreManager.instance.bgmOn;
                        if (ScoreManager.instance.bgmOn) {
                            ScoreManager.resumeSound((byte) 2);
                        } else {
                            ScoreManager.stopSoundCommand((byte) 2);
                        }
                        break;
                    case 3:
                        ScoreManager.instance.seOn = !ScoreManager.instance.seOn;
                        if (ScoreManager.instance.seOn) {
                            ScoreManager.resumeSound((byte) 1);
                        } else {
                            ScoreManager.stopSoundCommand((byte) 1);
                        }
                        break;
                    case 4:
                        byte currentLanguage = ScoreManager.instance.getLanguage();
                        // Language switch: getLanguage() is compared before and after LanguageMenu.
                        // Only if it changed are the language assets reloaded under a loading
                        // screen, with state parked at 6 and restored afterwards.
                        try {
                            BaseScreen.setScreen(new LanguageMenu());
                        } catch (Exception e) {
                            // A failing LanguageMenu is only printed; the language comparison
                            // below still runs.
                            e.printStackTrace();
                        }
                        if (currentLanguage != ScoreManager.instance.getLanguage()) {
                            transition = new SubScreen(this, 255, new LoadingScreen());
                            transition.loadSheet("PRG.Logo", "PRG.Text");
                            byte currentState = state;
                            state = 6;
                            transition.start();
                            LanguageMenu.reloadLanguage(transition);
                            transition.stop();
                            transition = null;
                            state = currentState;
                        }
                        break;
                    case 5:
                        // Back: onExit turns state 54 into 4.
                        lastButtonAction = selectedButton;
                        Engine.openScreen(this);
                        break;
                    default:
                        break;
                }
                break;
            case 55:
                switch (selectedButton) {
                    case 1:
                        // Clears the stored scores at once; the repaint below shows the emptied
                        // board.
                        ScoreManager.instance.clearScores();
                        break;
                    case 2:
                        Engine.openScreen(this);
                        break;
                    default:
                        break;
                }
                break;
            case 56:
                // Every button on the index goes through onExit, which maps lastButtonAction to a
                // help page, or to state 4 for button 1.
                lastButtonAction = selectedButton;
                Engine.openScreen(this);
                break;
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
                // Any button on a help page returns to the index.
                state = stateHelpIndex;
                Engine.refreshScreen(this);
                break;
            case 65:
                switch (selectedButton) {
                    case 1:
                        // Only the back box found by findButton leaves the logo page.
                        state = STATE_READY;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        repaint();
        return null;
    }

    private void clearSelection() {
        selectedButton = -1;
    }

    /**
     * Pressing and dragging only update selectedButton and the sliders; the button action waits
     * for onReleased.
     */
    public void onPressed(int x, int y) {
        selectedButton = findButton(x, y);
        handleSliderDrag(x, y);
    }

    public void onDragged(int x, int y) {
        selectedButton = findButton(x, y);
        handleSliderDrag(x, y);
        try {
            // Pauses the thread delivering the drag for 80 ms after each event.
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void onReleased(int x, int y) {
        selectedButton = findButton(x, y);
        handleSliderDrag(x, y);
        // A release outside every button (−1) does nothing, so sliding a finger off a button
        // cancels it.
        if (selectedButton >= 0) {
            needsRedraw = true;
        }
    }

    /**
     * 处理设置界面音量滑块的拖拽。
     */
    private void handleSliderDrag(int x, int y) {
        // Only the settings page has sliders.
        if (state != stateSettings) {
            return;
        }
        y -= 20;
        // Both boxes are tested, so a touch inside both would set both volumes. Inside a box,
        // coords[0] times 100 is truncated to an int, so 0.456 becomes volume 45. Row 0 writes
        // seVolume directly while row 1 goes through setBgmVolume, and either change is skipped
        // while that sound is off.
        for (int i = 0; i < hitRegions.length; i++) {
            if (GameUtil.isPointInRect(x, y, hitRegions[i][0], hitRegions[i][1],
                    hitRegions[i][2], hitRegions[i][3])) {
                float[] coords = GameUtil.normalizedCoords(
                        x, y, hitRegions[i][0], hitRegions[i][1], hitRegions[i][2], hitRegions[i][3]);
                if (i == 0) {
                    if (ScoreManager.instance.seOn) {
                        ScoreManager.instance.seVolume = (int) (coords[0] * 100f);
                    }
                }
                if (i == 1) {
                    if (ScoreManager.instance.bgmOn) {
                        ScoreManager.instance.setBgmVolume((int) (coords[0] * 100f));
                    }
                }
            }
        }
    }

    /**
     * Returns a button number for the touch, or −1 while Engine.isLocked() or on no hit. It
     * changes state too: in state 51 any touch ends the intro loop by giving buttonPlayer
     * optionsAnim and moving to state 52, still returning −1.
     */
    public int findButton(int x, int y) {
        int i = -1;
        if (Engine.isLocked()) {
            return i;
        }
        switch (state) {
            case STATE_READY:
                // The corner box is tested before the clip zones, so it wins over any zone beneath
                // it. Bounds are exclusive: x 310 or y 590 misses.
                if (x > 310 && x < 360 && y > 640 - 50 && y < 640) {
                    return 7;
                }
                i = GameUtil
                        .findZoneIndex(optionsAnim.getClip(optionsAnim.getClipCount() - 1), x, y);
                break;
            case 51:
                state = stateIntroToMenu;
                buttonPlayer.setAnimation(optionsAnim);
                buttonPlayer.setClip(0);
                break;
            case 54:
                i = GameUtil.findZoneIndex(settingAnim.getClip(0), x, y);
                break;
            case 55:
                i = GameUtil.findZoneIndex(rankAnim.getClip(0), x, y);
                break;
            case 56:
                i = GameUtil.findZoneIndex(helpAnim.getClip(0), x, y);
                break;
            case 57:
                i = GameUtil.findZoneIndex(helpAnim.getClip(6), x, y);
                break;
            case 58:
                i = GameUtil.findZoneIndex(helpAnim.getClip(8), x, y);
                break;
            case 59:
                i = GameUtil.findZoneIndex(helpAnim.getClip(12), x, y);
                break;
            case 60:
                i = GameUtil.findZoneIndex(helpAnim.getClip(10), x, y);
                break;
            case 61:
                i = GameUtil.findZoneIndex(helpAnim.getClip(2), x, y);
                break;
            case 62:
                i = GameUtil.findZoneIndex(helpAnim.getClip(4), x, y);
                break;
            case 63:
                i = GameUtil.findZoneIndex(helpAnim.getClip(14), x, y);
                break;
            case 64:
                i = GameUtil.findZoneIndex(helpAnim.getClip(16), x, y);
                break;
            case 65:
                // Fixed box for the logo page's back button: 116 < x < 244 and 521 < y < 545.
                if (x > 116 && x < 244 && y > 460 + 61 && y < 460 + 85) {
                    return 1;
                }
                break;
            default:
                break;
        }
        return i;
    }

    /**
     * Empty; runLoop calls the ProgressBar overload, which does the entry work.
     */
    public void onEnter() {
    }

    /**
     * From state 4, lastButtonAction 2, 3 or 4 opens the score board, settings or help index. From
     * 54 or 55 it returns to 4, and from 56 it maps lastButtonAction to a help page. Other states
     * are left as they are.
     */
    public void onExit() {
        switch (state) {
            case STATE_READY:
                switch (lastButtonAction) {
                    case 2:
                        state = stateScoreBoard;
                        Engine.refreshScreen(this);
                        break;
                    case 3:
                        state = stateSettings;
                        Engine.refreshScreen(this);
                        break;
                    case 4:
                        state = stateHelpIndex;
                        Engine.refreshScreen(this);
                        break;
                    default:
                        break;
                }
                break;
            case 54:
                state = STATE_READY;
                Engine.refreshScreen(this);
                break;
            case 55:
                state = STATE_READY;
                Engine.refreshScreen(this);
                break;
            case 56:
                // The refresh is requested before state is set. Values 2 and 7 both open state 57,
                // values outside 1 to 10 keep the index, and pages don't follow button order: 4
                // opens state 62 and 5 opens state 59.
                Engine.refreshScreen(this);
                switch (lastButtonAction) {
                    case 1:
                        state = STATE_READY;
                        break;
                    case 2:
                        state = this.stateHelpPage1;
                        break;
                    case 3:
                        state = this.stateHelpPage2;
                        break;
                    case 4:
                        state = this.stateHelpPage6;
                        break;
                    case 5:
                        state = this.stateHelpPage3;
                        break;
                    case 6:
                        state = this.stateHelpPage5;
                        break;
                    case 7:
                        state = this.stateHelpPage1;
                        break;
                    case 8:
                        state = this.stateHelpPage7;
                        break;
                    case 9:
                        state = this.stateHelpPage4;
                        break;
                    case 10:
                        state = this.stateHelpPage8;
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by the players created with this as listener. Finishing mainMenuAnim moves
     * buttonPlayer on to introLoopAnim and starts the three heart players in state 51.
     */
    public void onLoaded(AnimationPlayer player) {
        // Only buttonPlayer is given mainMenuAnim, in state 50, so only its callback there starts
        // the loop.
        if (player.getAnimation().equals(mainMenuAnim)) {
            player.setAnimation(introLoopAnim);
            player.setClip(0);
            state = stateIntroLoop;
            heartPlayer.setAnimation(heartAnim);
            heartPlayer.setClip(0);
            heartPlayer2.setAnimation(heartAnim2);
            heartPlayer2.setClip(0);
            heartPlayer3.setAnimation(heartAnim3);
            heartPlayer3.setClip(0);
        }
        // In state 51 a callback from any of the four players restarts all four at clip 0, keeping
        // the loop and hearts together. In state 52 the first callback makes the menu ready, and
        // paint then shows the last optionsAnim clip.
        switch (state) {
            case 51:
                player.setClip(0);
                heartPlayer.setClip(0);
                heartPlayer2.setClip(0);
                heartPlayer3.setClip(0);
                break;
            case 52:
                state = STATE_READY;
                break;
            default:
                break;
        }
    }

    /**
     * Draws one row per entry until capacity or the first null entry, so only entries packed from
     * index 0 are shown. Each row is scoreHeight, 30 pixels, below the one before.
     */
    private void drawScoreBoard(Graphics g) {
        for (int i = 0; i < ScoreManager.instance.capacity
                && ScoreManager.instance.entries[i] != null; i++) {

            // The − −charWidth / 2 adds half a character. If charWidth were 24, ranks 1 to 9 start
            // at 50 − 48 + 12 = 14 and, from rank 10 (i ≥ 9), one width further left at −10, so
            // both end at 38, where the dot drawn at 50 − 12 begins.
            scoreFont.drawString(g,
                    "" + (i + 1),
                    scoreWordStart[0] - scoreFont.charWidth * (i >= 9 ? 3 : 2) - -scoreFont.charWidth / 2,
                    scoreWordStart[1] + i * scoreHeight, 20);
            g.drawImage(dotImage, scoreWordStart[0] - scoreFont.charWidth / 2,
                    scoreWordStart[1] + i * scoreHeight, 20);

            // An entry without text shows a score of 0 and no name.
            if (ScoreManager.instance.entries[i].text == null) {
                scoreFont.drawString(g,
                        "0",
                        scoreNumberStart[0],
                        scoreNumberStart[1] + i * scoreHeight,
                        scoreNumberStart[2]);
            } else {
                // The name sits at the rank column's x plus nameOffset, 8 pixels lower, and the
                // count goes in the score column in the digit font.
                outputWord.drawString(g,
                        ScoreManager.instance.entries[i].text,
                        scoreWordStart[0] + nameOffset[0],
                        scoreWordStart[1] + i * scoreHeight + nameOffset[1],
                        20);
                scoreFont.drawString(g,
                        "" + ScoreManager.instance.entries[i].count,
                        scoreNumberStart[0],
                        scoreNumberStart[1] + i * scoreHeight,
                        scoreNumberStart[2]);
            }
        }
    }
}
