package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * On-screen keyboard for the name of a score that made the rank table. The keys are the
 * characters of the rank table's font, ten to a row in the font's order, with delete and OK
 * below them.
 */
public class KeyBoardScene extends BaseScreen {
	/**
	 * The name typed; never null once a keyboard has run.
	 */
	public static String inputText;
	private static final String CHARS = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm1234567890 ";
	private static final int CHAR_SIZE = 16;
	private static final int COLUMNS = 10;
	private static final int KEY_WIDTH = 34;
	private static final int KEY_HEIGHT = 40;
	private static final int KEYS_LEFT = 10;
	private static final int KEYS_TOP = 200;
	/**
	 * Delete and OK, each {x, y, width, height}, below the last row of keys.
	 */
	private static final int[][] buttons = new int[][]{{10, 500, 160, 50}, {190, 500, 160, 50}};
	private static final String[] buttonLabels = new String[]{"Del", "OK"};
	/**
	 * The rank table writes names from x 50 and scores right-aligned at x 305 in 24 px digits.
	 */
	private static final int NAME_LEFT = 50;
	private static final int SCORE_RIGHT = 305;
	private static final int SCORE_DIGIT_WIDTH = 24;
	private BitmapFont keyFont;
	private int maxLength;
	private StringBuffer name = new StringBuffer();
	private volatile boolean done = false;

	public BaseScreen runLoop() throws Exception {
		inputText = "";
		this.setBackColor(16777215);
		this.keyFont = new BitmapFont("output_word", CHARS, CHAR_SIZE, CHAR_SIZE);
		int scoreWidth = Integer.toString(MainGame.instance.score).length() * SCORE_DIGIT_WIDTH;
		this.maxLength = (SCORE_RIGHT - scoreWidth - NAME_LEFT) / CHAR_SIZE;

		while (!this.done) {
			sleep(50L);
		}

		inputText = this.name.toString();
		this.keyFont.dispose();
		this.keyFont = null;
		return null;
	}

	public void paint(Graphics g) {
		if (this.keyFont == null) {
			return;
		}

		g.setColor(0);
		g.drawRect(NAME_LEFT, 100, 360 - 2 * NAME_LEFT, 40);
		this.keyFont.drawString(g, this.name.toString(), 180, 120, 3);

		for (int i = 0; i < CHARS.length(); ++i) {
			int x = KEYS_LEFT + i % COLUMNS * KEY_WIDTH;
			int y = KEYS_TOP + i / COLUMNS * KEY_HEIGHT;
			g.drawRect(x, y, KEY_WIDTH - 2, KEY_HEIGHT - 2);
			this.keyFont.drawString(g, CHARS.substring(i, i + 1), x + KEY_WIDTH / 2, y + KEY_HEIGHT / 2, 3);
		}

		for (int i = 0; i < buttons.length; ++i) {
			g.drawRect(buttons[i][0], buttons[i][1], buttons[i][2], buttons[i][3]);
			this.keyFont.drawString(g, buttonLabels[i], buttons[i][0] + buttons[i][2] / 2, buttons[i][1] + buttons[i][3] / 2, 3);
		}
	}

	/**
	 * A key appends its character while the name still fits the rank table, delete removes the
	 * last one, and OK ends the keyboard once the name is not empty.
	 */
	public void onReleased(int x, int y) {
		int column = (x - KEYS_LEFT) / KEY_WIDTH;
		int index = (y - KEYS_TOP) / KEY_HEIGHT * COLUMNS + column;
		if (x >= KEYS_LEFT && y >= KEYS_TOP && column < COLUMNS && index < CHARS.length()) {
			if (this.name.length() < this.maxLength) {
				this.name.append(CHARS.charAt(index));
			}
		} else if (GameUtil.isPointInRectArray(x, y, buttons[0])) {
			if (this.name.length() > 0) {
				this.name.setLength(this.name.length() - 1);
			}
		} else if (GameUtil.isPointInRectArray(x, y, buttons[1])) {
			this.done = this.name.length() > 0;
		}

		this.repaint();
	}
}
