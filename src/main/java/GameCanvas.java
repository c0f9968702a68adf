/*
 * Runs the game on a full-screen canvas. While the canvas is shown, a background thread calls the
 * game screen's update and then requests a repaint, pausing 40 ms each time. Paint calls and
 * pointer events go to the menu page or to the game screen, depending on the menuOpen flag. Both
 * screens get this canvas and switch pages through setMenuOpen, and scored and missed play the
 * platform's alert sounds.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	// The y of the menu page's first line; GameScreen puts its menu button at (menuY - 52, 5).
	public static int menuY = 57;

	/**
	 * One slot only; if loading fails it stays null and the error is just printed.
	 */
	public Image[] menuImages = new Image[1];
	public MenuScreen menu;
	GameScreen screen;

	private Display display;
	private boolean menuOpen;
	/**
	 * Volatile so the running thread sees hideNotify's null, or a replacement thread from a later
	 * showNotify, and stops.
	 */
	private volatile Thread loop;

	public GameCanvas(Display display) {
		this.display = display;
		setFullScreenMode(true);

		loadImages();

		screen = new GameScreen(this);
		menu = new MenuScreen(this);
	}

	private void loadImages() {
		try {
			menuImages[0] = Image.createImage("/res/menu.png");
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	protected void showNotify() {
		loop = new Thread(this);
		loop.start();
	}

	protected void hideNotify() {
		loop = null;
	}

	public void run() {
		Thread self = Thread.currentThread();
		// The loop runs only while this thread is still the current one, so an older thread exits
		// at its next check.
		while (loop == self) {
			screen.update();
			repaint();
			try {
				// A 40 ms pause caps the loop at 25 frames a second, fewer once update time is
				// added.
				Thread.sleep(40);
			} catch (InterruptedException er) {
				// An interrupt ends this thread for good; only the next showNotify starts another.
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		if (menuOpen)
			menu.paint(g);
		else
			screen.paint(g);
	}

	protected void pointerPressed(int x, int y) {
		// Presses are dropped while the menu is open; the menu reacts to releases alone.
		if (!menuOpen) screen.onPress(x, y);
	}

	protected void pointerReleased(int x, int y) {
		if (menuOpen)
			menu.onRelease(x, y);
		else
			screen.onRelease(x, y);
	}

	public final void scored() {
		AlertType.CONFIRMATION.playSound(display);
	}

	public final void missed() {
		AlertType.ERROR.playSound(display);
	}

	public final void setMenuOpen(boolean open) {
		menuOpen = open;
		repaint();
	}

	/**
	 * Static, so it reaches the canvas through GameScreen.game, which must already be set.
	 */
	public static void showMenu() {
		GameScreen.game.setMenuOpen(true);
	}
}
