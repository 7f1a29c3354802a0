package unnamed;

import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: boots MicroEmulator in this JVM the way org.microemu.app.Headless does, with the
 * J2SE device at 360x640, RMS in memory and unnamed.Joymaster on the system class loader, then
 * drives the game through GameView's pointer and key methods. Every test class runs in a JVM of
 * its own, so each starts from a new MIDlet and empty RMS.
 */
public class Emulator {
    /** The URLs the MIDlet asked the host to open with platformRequest. */
    public static final Vector requests = new Vector();

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void boot(String... extraArgs) throws Exception {
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requests.addElement(url);
                return false;
            }
        };
        List args = new ArrayList(Arrays.asList(extraArgs));
        args.addAll(Arrays.asList("--resizableDevice", "360", "640", "--rms", "memory",
                "--appclassloader", "system", "unnamed.Joymaster"));
        Common emulator = new Common(context);
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
    }

    /** Boots, skips the splash with a key and waits for the first-run language menu. */
    public static void bootToLanguageMenu() throws Exception {
        boot();
        waitScreen(SplashScreen.class);
        key(-5);
        waitScreen(LanguageMenu.class);
        waitField(BaseScreen.current, "state", 4);
    }

    /** From a new start: English, the sound setup confirmed, the intro tapped away. */
    public static MainMenu bootToMenu() throws Exception {
        bootToLanguageMenu();
        tapToScreen(180, 180, SoundSettingScreen.class);
        waitField(BaseScreen.current, "state", 4);
        Thread.sleep(150);
        tapToScreen(180, 490, MainMenu.class);
        MainMenu menu = (MainMenu) BaseScreen.current;
        waitField(menu, "state", 51);
        tap(180, 300);
        waitMenu();
        return menu;
    }

    /** Waits for the current menu's buttons: ready, loaded and its run loop waiting for a tap. */
    public static void waitMenu() throws Exception {
        waitScreen(MainMenu.class);
        waitField(BaseScreen.current, "state", 4);
        waitFor("the menu loaded", new Check() {
            public boolean ok() throws Exception {
                return get(BaseScreen.current, "transition") == null;
            }
        });
        Thread.sleep(150);
    }

    /** From the ready menu into play. */
    public static MainGame startGame() throws Exception {
        waitMenu();
        tapToScreen(180, 195, MainGame.class);
        MainGame game = (MainGame) BaseScreen.current;
        waitField(game, "state", 4);
        return game;
    }

    /** Empties the board of a game that is not updating it, and puts the next row push out of reach. */
    public static PuzzleBoard emptyBoard(MainGame game) {
        PuzzleBoard board = game.board;
        for (int row = 0; row < board.cells.length; row++) {
            for (int col = 0; col < 7; col++) {
                board.cells[row][col].reset();
            }
        }
        game.elapsedMs = 0;
        board.pushTime = 1000000;
        board.pushDelay = 1000000;
        return board;
    }

    /** A press and a release at (x, y) in screen coordinates, once a screen change is done. */
    public static void tap(int x, int y) throws Exception {
        waitFor("input unlocked", new Check() {
            public boolean ok() {
                return !Engine.isLocked();
            }
        });
        BaseScreen.display.pointerPressed(x, y);
        BaseScreen.display.pointerReleased(x, y);
        Thread.sleep(100);
    }

    /**
     * Taps until the change shows, as a person taps again when a screen's run loop missed the
     * tap.
     */
    public static void tapUntil(int x, int y, String what, Check done) throws Exception {
        for (int i = 0; i < 10; i++) {
            tap(x, y);
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                if (done.ok()) {
                    return;
                }
                Thread.sleep(20);
            }
        }
        fail("no tap at " + x + "," + y + " gave " + what);
    }

    /** Taps until the field (static when target is a Class) reads value. */
    public static void tapTo(int x, int y, final Object target, final String name, final Object value) throws Exception {
        tapUntil(x, y, name + " == " + value, new Check() {
            public boolean ok() throws Exception {
                return String.valueOf(get(target, name)).equals(String.valueOf(value));
            }
        });
    }

    public static void tapToScreen(int x, int y, final Class screen) throws Exception {
        tapUntil(x, y, screen.getName(), new Check() {
            public boolean ok() {
                return screen.isInstance(BaseScreen.current);
            }
        });
    }

    public static void key(int code) {
        BaseScreen.display.keyPressed(code);
        BaseScreen.display.keyReleased(code);
    }

    public static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void waitScreen(final Class screen) throws Exception {
        waitFor(screen.getName(), new Check() {
            public boolean ok() {
                return screen.isInstance(BaseScreen.current);
            }
        });
    }

    public static void waitField(final Object target, final String name, final int value) throws Exception {
        waitFor(name + " == " + value, new Check() {
            public boolean ok() throws Exception {
                return ((Number) get(target, name)).intValue() == value;
            }
        });
    }

    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
