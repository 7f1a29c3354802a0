package unnamed;

import au.Authorize;

/**
 * The start: loads the shared data, shows the splash and the title card, asks for the language
 * and the sound on a first run, and hands over to the main menu with its intro.
 */
public class MainScene extends BaseScreen {
	/**
	 * Set on the way to the menu; MainMenu consumes it and plays its intro.
	 */
	public static boolean returnRequested = false;

	public BaseScreen runLoop() throws Exception {
		ImageManager.reset();
		AnimArchive.getInstance();
		ScoreManager scores = new ScoreManager();
		scores.loadData();
		setScreen(new SplashScreen());
		setScreen(new LoadingScreen2(midlet.getAppProperty("MIDlet-Name")));
		// Only data never saved reads sound on, since saveData always stores it off.
		if (scores.isSoundOn()) {
			scores.resetDefaults();
			scores.clearEntries();
			setScreen(new LanguageMenu());
			setScreen(new SoundSettingScreen());
		}

		returnRequested = true;
		return new MainMenu();
	}

	/**
	 * The menu's "more" button: asks the host to open the surl launch parameter.
	 */
	public static void onAction() {
		String url = Authorize.getParam(4);
		if (url != null) {
			try {
				midlet.platformRequest(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
