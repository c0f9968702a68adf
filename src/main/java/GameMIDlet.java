/*
 * Builds the canvas on the first startApp only and shows that same canvas again on every later
 * start; pausing and destroying do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
	private GameCanvas canvas;

	protected void startApp() {
		Display display = Display.getDisplay(this);
		if (canvas == null) canvas = new GameCanvas(display);
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
