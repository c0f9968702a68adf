/*
 * Draws the menu page and handles its tap. A tap after reset starts over through the game screen's
 * reset; any other tap resumes by setting the screen's state to 0. Either way the menu then
 * closes.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
	private GameCanvas canvas;
	private boolean newGame;

	public MenuScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	// Called when a game ends: the next tap starts a new one instead of resuming.
	public final void reset() {
		newGame = true;
	}

	public final void paint(Graphics g) {
		g.setColor(0xFCCD12);
		// Covers 640 by 360, the area the centred text at x 320 is laid out for.
		g.fillRect(0, 0, 640, 360);

		g.setColor(0);
		g.drawString("Menu", 320, GameCanvas.menuY, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString(newGame ? "Tap Screen for a New Game" : "Tap Screen to Resume",
				320, GameCanvas.menuY + 35,
				Graphics.HCENTER | Graphics.BASELINE
		);
	}

	protected final void onRelease(int x, int y) {
		if (newGame) {
			newGame = false;
			canvas.screen.reset();
		} else
			canvas.screen.state = 0;

		// setMenuOpen also repaints, so the game screen appears at once.
		canvas.setMenuOpen(false);
	}
}
