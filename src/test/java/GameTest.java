/*
 * Starts the MIDlet in a headless MicroEmulator, stops its frame thread, and then drives the game
 * by hand: step calls update directly, tap sends a press then a release, and each check paints
 * into a Recorder and looks up what was drawn at fixed points. play acts as a player that reads
 * the tile row and the falling item from one frame and taps swap buttons to match or avoid the
 * item's column. until and drop repeat play to reach later screens or a landing. Each test starts
 * from a fresh GameScreen with the menu closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
	// Records what paint draws: each string and image with where it went.
	static final class Recorder extends Graphics {
		final List<Object[]> drawn = new ArrayList<Object[]>();

		public void setColor(int rgb) {
		}

		public void setClip(int x, int y, int width, int height) {
		}

		public void fillRect(int x, int y, int width, int height) {
		}

		public void drawString(String text, int x, int y, int anchor) {
			drawn.add(new Object[] { text, x, y });
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			drawn.add(new Object[] { image, x, y });
		}

		/**
		 * Returns the first recorded draw at exactly x with y in minY..maxY inclusive; strings and
		 * images share one list in draw order.
		 */
		Object[] at(int x, int minY, int maxY) {
			for (Object[] d : drawn)
				if ((Integer) d[1] == x && (Integer) d[2] >= minY && (Integer) d[2] <= maxY) return d;
			return null;
		}

		Object drawnAt(int x, int y) {
			Object[] d = at(x, y, y);
			return d == null ? null : d[0];
		}

		boolean shows(String text) {
			for (Object[] d : drawn)
				if (text.equals(d[0])) return true;
			return false;
		}

		// The item falling over column t, or null.
		Object[] falling(int t) {
			// Column t's item sits at x 97+100t with y 10 to 215, so column 2 is at x 297.
			return at(97 + 100 * t, 10, 215);
		}

		int fallingColumn() {
			for (int t = 0; t < 5; t++)
				if (falling(t) != null) return t;
			return -1;
		}
	}

	static GameCanvas game;
	static Recorder start;

	@BeforeClass
	public static void startMidlet() throws Exception {
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
		// Waits at most 100 tries of 100 ms for the canvas to exist and be shown.
		for (int i = 0; i < 100 && (GameScreen.game == null || !GameScreen.game.isShown()); i++) Thread.sleep(100);
		game = GameScreen.game;
		assertTrue(game.isShown());
		// Stops the frame thread so the game only advances through step; the sleep lets its last
		// frame finish.
		game.hideNotify();
		Thread.sleep(100);
		// Painted before any test changes the game, so it holds the opening screen.
		start = paint();
	}

	@Before
	public void newGame() {
		game.setMenuOpen(false);
		game.screen = new GameScreen(game);
	}

	static Recorder paint() {
		Recorder r = new Recorder();
		game.paint(r);
		return r;
	}

	static Recorder step(int frames) {
		for (int i = 0; i < frames; i++) game.screen.update();
		return paint();
	}

	static void tap(int x, int y) {
		game.pointerPressed(x, y);
		game.pointerReleased(x, y);
	}

	// One frame of a player who taps overlays away and swaps the falling item's kind into its column
	// (catchIt) or out of it.
	static Recorder play(boolean catchIt) {
		Recorder r = step(1);
		if (r.shows("Tap Screen to Start!")) {
			tap(320, 180);
			return r;
		}
		// Tiles are read at x 95+100i, y 237; a frame missing any of them is skipped.
		Object[] tiles = new Object[5];
		for (int i = 0; i < 5; i++)
			if ((tiles[i] = r.drawnAt(95 + 100 * i, 237)) == null) return r;
		int t = r.fallingColumn(), k = 0;
		if (t < 0) return r;
		while (tiles[k] != r.falling(t)[0]) k++;
		// The button at 167+100i swaps columns i and i+1, so this moves tile k one column toward t
		// per frame; k=0, t=2 taps x 167.
		if (catchIt && k != t) tap(167 + 100 * (k < t ? k : k - 1), 337);
		// To avoid a match, swaps column t with its right neighbour, or columns 3 and 4 when t is
		// 4.
		if (!catchIt && k == t) tap(167 + 100 * (t < 4 ? t : 3), 337);
		return r;
	}

	static Recorder until(String text, boolean catchIt) {
		for (int i = 0; i < 200000; i++) {
			Recorder r = play(catchIt);
			if (r.shows(text)) return r;
		}
		fail("never showed " + text);
		return null;
	}

	// Plays until one item has fallen and landed.
	static Recorder drop(boolean catchIt) {
		boolean fell = false;
		for (int i = 0; i < 1000; i++) {
			Recorder r = play(catchIt);
			boolean now = r.fallingColumn() >= 0;
			// Returns the first frame with no falling item after at least one frame that had one.
			if (fell && !now) return r;
			fell |= now;
		}
		fail("no item landed");
		return null;
	}

	@Test
	public void startShowsTilesButtonsHudAndLevelOneOverlay() {
		for (int i = 0; i < 5; i++) assertNotNull(start.drawnAt(95 + 100 * i, 237));
		for (int i = 0; i < 4; i++) assertNotNull(start.drawnAt(137 + 100 * i, 317));
		// The counter at (21,145) starts at 0; (21,77) holds the goal and (604,77) the level.
		assertEquals("0", start.drawnAt(21, 145));
		assertEquals("1", start.drawnAt(604, 77));
		assertEquals("2", start.drawnAt(604, 145));
		assertEquals("Level 1", start.drawnAt(320, 155));
		assertTrue(start.shows("Tap Screen to Start!"));
	}

	@Test
	public void levelOneOverlayNamesTheGoalTheHudShows() {
		assertEquals("Collect " + start.drawnAt(21, 77) + " Items", start.drawnAt(320, 190));
	}

	@Test
	public void tapDismissesOverlayThenItemsDropWithRodAndClaw() {
		tap(320, 180);
		assertFalse(paint().shows("Tap Screen to Start!"));
		Recorder r = step(1);
		for (int i = 0; i < 60 && r.fallingColumn() < 0; i++) r = step(1);
		int t = r.fallingColumn();
		assertTrue(t >= 0);
		// Looks for draws 10 and 4 pixels right of the item's x, the first reaching up past the
		// top edge.
		assertNotNull(r.at(107 + 100 * t, -220, 0));
		assertNotNull(r.at(101 + 100 * t, 5, 145));
	}

	@Test
	public void swapButtonShowsPressedThenColumnsSlideAndSwap() {
		tap(320, 180);
		Recorder r = paint();
		Object first = r.drawnAt(95, 237), second = r.drawnAt(195, 237), up = r.drawnAt(137, 317);
		game.pointerPressed(167, 337);
		// While pressed, the button is drawn with a different image; release brings back the same
		// one.
		assertNotSame(up, paint().drawnAt(137, 317));
		game.pointerReleased(167, 337);
		assertSame(up, paint().drawnAt(137, 317));
		// After 3 frames the first tile is drawn 45 pixels right; by frame 7 the two tiles have
		// traded places.
		assertSame(first, step(3).drawnAt(95 + 45, 237));
		r = step(4);
		assertSame(second, r.drawnAt(95, 237));
		assertSame(first, r.drawnAt(195, 237));
	}

	@Test
	public void onlyAnItemOnItsOwnKindCounts() {
		// A caught item raises the counter from 0 to 1; a missed one leaves it at 1.
		assertEquals("1", drop(true).drawnAt(21, 145));
		assertEquals("1", drop(false).drawnAt(21, 145));
	}

	@Test
	public void levelEndsWhenMovesRunOut() {
		Recorder r = until("Level 2", true);
		assertEquals("Collect 4 Items", r.drawnAt(320, 190));
		assertEquals("4", r.drawnAt(21, 77));
		r = until("Level 5", true);
		assertEquals("3", r.drawnAt(604, 145));
		// Playing to miss from level 5 on ends the game lost.
		r = until("Game Over", false);
		assertTrue(r.shows("You Lose!"));
	}

	@Test
	public void levelTwentyEndsWonWithMoreThanItsGoal() {
		Recorder r = until("Game Over", true);
		assertEquals("20", r.drawnAt(604, 77));
		// Catching every item through level 20 ends with a count of 60.
		assertEquals("60", r.drawnAt(21, 145));
		assertTrue(r.shows("You Won!!"));
	}

	@Test
	public void gameOverTapOpensMenuWhoseTapStartsANewGame() {
		until("Game Over", false);
		tap(320, 180);
		assertTrue(paint().shows("Menu"));
		tap(320, 180);
		Recorder r = paint();
		assertFalse(r.shows("Game Over"));
		assertEquals("1", r.drawnAt(604, 77));
		assertEquals("2", r.drawnAt(604, 145));
	}

	@Test
	public void menuButtonPausesAndATapResumes() {
		tap(320, 180);
		Recorder r = step(1);
		for (int i = 0; i < 60 && r.fallingColumn() < 0; i++) r = step(1);
		int t = r.fallingColumn();
		int y = (Integer) r.falling(t)[2];
		// (25,25) lies on the menu button, which starts at (menuY - 52, 5), that is (5,5).
		tap(25, 25);
		assertTrue(step(20).shows("Menu"));
		tap(320, 180);
		assertEquals(y, paint().falling(t)[2]);
		// The item keeps its y through 20 frames with the menu open, then moves 2 pixels in the
		// next frame.
		assertEquals(y + 2, step(1).falling(t)[2]);
	}
}
