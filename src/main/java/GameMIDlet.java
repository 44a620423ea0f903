/*
 * Starts the game once per process: the first startApp takes the GameState singleton, shows its
 * screen and runs it on its own thread; destroyApp clears the display and releases it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	static GameMIDlet instance;

	static GameState gameRunnable;

	public GameMIDlet() {
		instance = this;
	}

	public void startApp() {
		if (gameRunnable == null) {
			gameRunnable = GameState.getInstance();
			Display.getDisplay(this).setCurrent(GameState.screen);
			new Thread(gameRunnable).start();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		gameRunnable = null;
	}
}
