package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * A screen of the game. All screens draw on the one GameView; the current screen gets its paint,
 * key and pointer calls. A screen's runLoop runs until it returns the next screen, or null.
 */
public abstract class BaseScreen implements PointerListener {
	public static MIDlet midlet;
	public static GameView display;
	public static Font font;
	public static BaseScreen current;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * The last key code pressed or released.
	 */
	public static int pressedKey;
	/**
	 * The last key pressed, until clearKeys.
	 */
	public static int pendingKey;
	private static int keyAction;
	/**
	 * 0 stopped, 1 running, 2 paused.
	 */
	private static int state = 0;
	private static Thread screenThread;

	/**
	 * -1 leaves the canvas unfilled before paint.
	 */
	public int bgColor = -1;
	public BaseScreen overlay;

	public static void setMidlet(MIDlet m) {
		midlet = m;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Pausing suspends the current sound; going from paused back to running restarts the music.
	 */
	public static void setState(int newState) {
		if (newState == 2 && state != 2) {
			MidiPlayer.suspendCurrent();
		} else if (newState == 1 && state == 2) {
			ScoreManager.resumeSound((byte) 2);
		}

		state = newState;
	}

	/**
	 * Runs screen and each screen it returns until one returns null, then puts the previous screen
	 * back. The first call, from startApp, creates the GameView and does this on a new thread;
	 * when that chain ends the MIDlet is destroyed.
	 */
	public static void setScreen(BaseScreen screen) throws Exception {
		if (screenThread == null) {
			display = new GameView();
			font = Font.getDefaultFont();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			current = screen;
			Display.getDisplay(midlet).setCurrent(display);
			final BaseScreen first = screen;
			screenThread = new Thread() {
				public void run() {
					try {
						runScreens(first);
					} catch (Exception e) {
						e.printStackTrace();
					}

					screenThread = null;
					midlet.notifyDestroyed();
				}
			};
			screenThread.start();
		} else {
			BaseScreen previous = current;
			runScreens(screen);
			current = previous;
			previous.repaint();
		}
	}

	private static void runScreens(BaseScreen screen) throws Exception {
		while (screen != null) {
			current = screen;
			screen.repaint();
			screen = screen.runLoop();
		}
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static int getKeyAction() {
		return keyAction;
	}

	/**
	 * Repaints the current screen, then sleeps: the frame tick of every run loop.
	 */
	public static void sleep(long ms) {
		if (current != null) {
			current.repaint();
		}

		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * For example "a,b," split on ',' gives "a", "b" and "".
	 */
	public static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) != -1) {
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}

		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static void setColor(Graphics g, int red, int green, int blue) {
		g.setColor(red, green, blue);
	}

	public abstract BaseScreen runLoop() throws Exception;

	public void paint(Graphics g) {
	}

	public void onKeyPressed(int key, int action) {
		pressedKey = key;
		pendingKey = key;
		keyAction = action;
	}

	public void onKeyReleased(int key, int action) {
		pressedKey = key;
		keyAction = action;
	}

	public void clearKeys() {
		pressedKey = 0;
		pendingKey = 0;
	}

	public void onPressed(int x, int y) {
	}

	public void onDragged(int x, int y) {
	}

	public void onReleased(int x, int y) {
	}

	public void onPressed(int x, int y, Coordinate point) {
	}

	public void onDragged(int x, int y, Coordinate point) {
	}

	public void onReleased(int x, int y, Coordinate point) {
	}

	public GameView getCanvas() {
		return display;
	}

	public void onSizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public void setBackColor(int color) {
		this.bgColor = color;
	}

	public void repaint() {
		if (display != null) {
			display.repaint();
		}
	}
}
