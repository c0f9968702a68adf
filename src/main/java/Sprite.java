/*
 * A rectangle with position and size that draws either its image or, if it has none, a filled box
 * in its color, and tests whether a point lies inside it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	public int x;
	public int y;
	public int width;
	public int height;
	public Image image;
	public boolean visible;
	public int color;

	public Sprite(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Sprite(Image[] images, int x, int y) {
		// Size comes from images[0], so the array needs a non-null first image; any others are
		// ignored.
		this(x, y, images[0].getWidth(), images[0].getHeight());
		image = images[0];
	}

	public final boolean contains(int px, int py) {
		// Left and top edges count as inside, right and bottom do not: 10 wide at x 5 covers x 5
		// to 14.
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	// GameScreen keeps its own meaning in visible, so the sprite is drawn whatever it says.
	public final void paint(Graphics g) {
		if (image != null) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(color);
			g.fillRect(x, y, width, height);
		}
	}
}
