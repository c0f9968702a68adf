/*
 * Runs one level-based sorting game: five boxed columns each show an icon, four buttons swap
 * neighbouring columns, and a falling item guided by a rod and claw must land on the column whose
 * icon matches its own. update advances the swap animation, the rod, claw and item motion, and the
 * scoring once per frame, and it stops early while the start panel or game over is showing. paint
 * draws the same shared fields plus the start or game-over panel. onPress and onRelease change the
 * swap and panel state that update reads, so a tap takes effect on the next frame.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	// DEFINE ANY CANVAS AND SCREEN VARIABLES
	public static GameCanvas game;
	private static int screenWidth;
	private static int screenHeight;
	private boolean gameOver;
	private boolean showStart;

	private static int frameCount = 0;
	private static Random random;

	public int state = 0;

	// DEFINE GAME IMAGES
	private static Image background;
	private static Image tubeImage;
	private static Image[] swapImages = new Image[2];
	private static Image[] boxImages = new Image[1];
	private static Image[] holdImages = new Image[4];
	private static Image[] iconImages = new Image[5];
	private static Image[] rodImages = new Image[5];

	// DEFINE SPRITES AND VARIABLES
	private Sprite menuButton;

	private int[] columnX = new int[5];
	private int tileWidth = 60;
	private int tileHeight = 60;
	private int dropY = 215;
	private byte columnCount = 5;
	private int columnGap = 40;

	private Sprite[] columnButtons = new Sprite[4];
	private int buttonWidth = 50;
	private int buttonHeight = 40;

	private int selectedColumn;
	private int swapOffset;
	private boolean swapping;
	/**
	 * Maps each screen column position to the icon and colour index drawn there; a swap permutes
	 * it, and scoring compares the falling item's colour against it.
	 */
	private int[] columnOrder = { 0, 1, 2, 3, 4 };

	private Sprite targetSprite;
	private int spriteWidth = 60;
	private int spriteHeight = 40;
	private int itemColor;
	private int targetColumn;
	private int stepSpeed = 2;

	private int collected = 0;
	private byte moveCount = 0;
	private byte movesAllowed = 10;
	private byte goalCount = 5;
	private int level = 1;

	private Sprite rodSprite;
	private int speed = 2;
	private boolean rising = false;

	private Sprite holdSprite;
	private int holdFrame = 0;

	private boolean pulsing = false;
	private int pulseCounter = 0;

	private String goalText;
	private String levelText;

	private static final short[] SINE_TABLE = { 0, 286, 572, 857, 1143, 1428, 1713, 1997,
			2280, 2563, 2845, 3126, 3406, 3686, 3964, 4240,
			4516, 4790, 5063, 5334, 5604, 5872, 6138, 6402,
			6664, 6924, 7182, 7438, 7692, 7943, 8192, 8438,
			8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311,
			10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982,
			12176, 12365, 12551, 12733, 12911, 13085, 13255, 13421,
			13583, 13741, 13894, 14044, 14189, 14330, 14466, 14598,
			14726, 14849, 14968, 15082, 15191, 15296, 15396, 15491,
			15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083,
			16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362,
			16374, 16382, 16384, };

	private static final short[] ASIN_TABLE = { 0, 18, 36, 54, 72, 90, 108, 126,
			144, 162, 181, 199, 218, 236,
			255, 274, 294, 313, 333, 353,
			373, 393, 414, 435, 456, 477,
			499, 522, 544, 568, 591, 615,
			640, 665, 691, 717, 744, 772,
			800, 829, 859, 890, 922, 955,
			989, 1024, };

	public GameScreen(GameCanvas game) {
		GameScreen.game = game;

		random = new Random(System.currentTimeMillis());

		screenWidth = 640;
		screenHeight = 360;

		loadImages();

		menuButton = new Sprite(game.menuImages, GameCanvas.menuY - 52, 5);

		// Worked: (60 + 40) * 5 = 500, startX = (640 - 500) >> 1 = 70, so columnX becomes 77, 177,
		// 277, 377, 477.
		int totalWidth = (tileWidth + columnGap) * columnCount;
		int startX = (screenWidth - totalWidth) >> 1;

		for (int i = 0; i < 5; ++i)
			columnX[i] = startX + 7 + (i * (tileWidth + columnGap));

		// Button i sits in the gap after column i and swaps columns i and i+1. For i = 0: x = 77 +
		// 60 + 5 + (-10 / 2) = 137, and y = 215 + 60 + 42 = 317.
		for (int i = 0; i < 4; ++i) {
			columnButtons[i] = new Sprite(
					columnX[i] + tileWidth + 5 + ((columnGap - buttonWidth) / 2),
					(dropY + tileHeight) + 42,
					buttonWidth,
					buttonHeight
			);
			columnButtons[i].image = swapImages[0];
		}

		targetSprite = new Sprite(0, 0, spriteWidth, spriteHeight);
		targetSprite.visible = true;

		setLevel(1);

		showStart = true;

		goalText = "Collect " + goalCount + " Items";
		levelText = "Level " + level;

		rodSprite = new Sprite(0, 0, spriteWidth, spriteHeight);
		rodSprite.visible = true;

		holdSprite = new Sprite(0, 0, spriteWidth, spriteHeight);
		holdSprite.visible = true;
	}

	/**
	 * rodImages gets the same picture in all five slots. If any load throws, the stack trace is
	 * printed and every image not yet loaded stays null.
	 */
	private static void loadImages() {
		try {
			// LOAD GAME SCREEN IMAGES
			background = Image.createImage("/res/bgd.png");
			tubeImage = Image.createImage("/res/tube.png");
			boxImages[0] = Image.createImage("/res/box.png");
			swapImages[0] = Image.createImage("/res/swap2.png");
			swapImages[1] = Image.createImage("/res/swap1.png");

			for (int i = 0; i < 5; i++) {
				rodImages[i] = Image.createImage("/res/rod.png");
				iconImages[i] = Image.createImage("/res/ico/ico" + i + ".png");
			}

			for (int i = 0; i < 4; i++) holdImages[i] = Image.createImage("/res/hold/hold" + i + ".png");

			System.out.println("Images Loaded!");

			System.gc();
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	public final void reset() {
		gameOver = false;
		showStart = false;

		frameCount = 0;
		level = 1;
		speed = stepSpeed = 2;

		targetSprite.y = 10;
		rodSprite.y = -220;
		holdSprite.y = 5;

		setLevel(1);

		state = 0;
	}

	private void setLevel(int newLevel) {
		level = newLevel;
		collected = 0;
		moveCount = 0;

		// Speed tiers: levels 5-9 give 3, 10-15 give 4, and 16 and up give 5. Levels below 5 keep
		// the current speed, which reset sets to 2 before calling here. Worked: level 12 passes
		// the first two checks and ends at 4.
		if (level >= 5) speed = stepSpeed = 3;

		if (level >= 10) speed = stepSpeed = 4;

		if (level > 15) speed = stepSpeed = 5;

		// Level 4 allows 12 drops and needs 10 catches, taken from entry 3 of the goal table.
		movesAllowed = (byte) (newLevel * 3);

		goalCount = (byte) new int[]{
				1, 4, 7, 10, 13, 16, 19, 22, 25, 28,
				31, 34, 37, 40, 43, 47, 50, 53, 56, 59
		}[newLevel - 1];
	}

	private static byte randomColumn(int min, int max) {
		// Maps a random int onto min up to max - 1, so randomColumn(0, 5) gives 0 to 4.
		return (byte) (min + (Math.abs(random.nextInt()) % (max - min)));
	}

	public final void update() {
		try {
			frameCount++;

			if (gameOver || showStart) return;

			switch (state) {
				case 0:
					// The offset grows by 15 each frame and passes 100 on the seventh frame (105).
					// Only then are the two columnOrder entries exchanged and the swap cleared.
					if (swapping) {
						swapOffset += 15;

						if (swapOffset > (tileWidth + columnGap)) {
							swapOffset = 0;
							int temp = columnOrder[selectedColumn];
							columnOrder[selectedColumn] = columnOrder[selectedColumn + 1];
							columnOrder[selectedColumn + 1] = temp;
							swapping = false;
						}
					}

					// A visible target marks the pause between drops. A new drop starts on every
					// 50th frame, and scoring sets frameCount to 25 so the next drop comes 25
					// frames after a landing.
					if (targetSprite.visible) {
						rodSprite.visible = true;
						holdSprite.visible = true;

						if ((frameCount % 50) == 0) {
							// Up to three draws try for a colour that differs from the icon under
							// the target column. If all three match, the item already fits without
							// a swap.
							for (int i = 0; i < 3; i++) {
								itemColor = randomColumn(0, 5);
								targetColumn = randomColumn(0, 5);
								if (itemColor != columnOrder[targetColumn]) break;
							}

							targetSprite.x = columnX[targetColumn] + ((tileWidth - spriteWidth) >> 1) + 20;
							targetSprite.y = 10;
							targetSprite.visible = false;

							rodSprite.x = columnX[targetColumn] + ((tileWidth - spriteWidth) >> 1) + 30;
							rodSprite.y = -220;
							rodSprite.visible = false;

							holdSprite.x = columnX[targetColumn] + ((tileWidth - spriteWidth) >> 1) + 24;
							holdSprite.y = 5;
							holdSprite.visible = false;
						}
					} else {
						// The claw pulses while it is low, from y 140 until it is back at 6 or
						// less. Counter values 1, 2 and 3 pick frames 1, 3 and 1, then the frame
						// stays at 1 until pulsing ends.
						if (holdSprite.y >= 140) pulsing = true;
						if (holdSprite.y <= 6) pulsing = false;

						if (!pulsing) {
							pulseCounter = 0;
							holdFrame = 0;
						} else {
							pulseCounter++;

							if (pulseCounter == 1) holdFrame = 1;
							if (pulseCounter == 2) holdFrame = 3;
							if (pulseCounter == 3) holdFrame = 1;
						}

						// Rod and claw move down by speed until the rod reaches -80, then back
						// up at speed + 2 until -220.
						if (rodSprite.y >= -80) rising = true;
						if (rodSprite.y <= -220) rising = false;

						// The claw moves by the same amounts as the rod so the two stay together.
						// At speed 2, the descent from -220 to -80 takes 70 frames.
						if (!rising) {
							rodSprite.y += speed;
							holdSprite.y += speed;
						} else {
							rodSprite.y -= (speed + 2);
							holdSprite.y -= (speed + 2);
						}

						// With stepSpeed 2 the item falls from y = 10 and passes dropY 215 after
						// 103 frames.
						targetSprite.y += stepSpeed;

						if (targetSprite.y > dropY) {
							moveCount++;
							targetSprite.visible = true;

							// The check reads columnOrder at landing time, so swaps made during
							// the fall decide the outcome.
							if (itemColor == columnOrder[targetColumn]) {
								collected++;
								game.scored();
							} else
								game.missed();

							frameCount = 25;

							// The level ends only when moveCount equals movesAllowed. The player
							// advances if the goal is met below level 20; otherwise, including
							// after finishing level 20, the game is over.
							if (moveCount == movesAllowed) {
								if (collected >= goalCount && level != 20) {
									setLevel(++level);

									showStart = true;
									levelText = "Level " + level;
									goalText = "Collect " + goalCount + " Items";
								} else
									gameOver = true;
							}
						}
					}
					break;
			}
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		menuButton.paint(g);

		switch (state) {
			case 0:
				int[] colors = {
						0xFF3A7D, 0x1FFA7D, 0x1F3AFD, 0x1F1F7D, 0xF53AF1
				};

				// itemColor and every columnOrder entry fall in 0 to 4, so they index both colors
				// and iconImages.
				targetSprite.color = colors[itemColor];
				targetSprite.image = iconImages[itemColor];
				rodSprite.image = rodImages[0];
				holdSprite.image = holdImages[holdFrame];

				for (int i = 0; i < 5; i++) {
					g.setColor(colors[columnOrder[i]]);

					if (swapping) {
						// The lift peaks halfway through a swap: |(|50 - swapOffset|) - 50| gives
						// 0 at offset 0, 45 at 45 and 10 at 90. The second tile is raised by a
						// quarter of that, for example 11 px at offset 45. Values stay at or below
						// 50, so they fit in a byte.
						byte tileOffset = (byte) ((tileWidth + columnGap) / 2 - swapOffset);
						tileOffset = (byte) Math.abs(Math.abs(tileOffset) - (tileWidth + columnGap) / 2);

						// columnOrder changes only when the animation ends, so the selected tile
						// is drawn sliding right by swapOffset while its neighbour slides left
						// along the arc.
						if (i == selectedColumn) {
							g.drawImage(boxImages[0], columnX[i] + swapOffset, dropY, Graphics.TOP | Graphics.LEFT);
							g.drawImage(iconImages[columnOrder[i]], columnX[i] + swapOffset + 18, dropY + 22,
									Graphics.TOP | Graphics.LEFT);
						} else if (i == selectedColumn + 1) {
							g.drawImage(boxImages[0], columnX[i] - swapOffset - (tileOffset / 4), dropY - (tileOffset / 4),
									Graphics.TOP | Graphics.LEFT);
							g.drawImage(iconImages[columnOrder[i]], columnX[i] - swapOffset - (tileOffset / 4) + 18, dropY - (tileOffset / 4) + 22,
									Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawImage(boxImages[0], columnX[i], dropY, Graphics.TOP | Graphics.LEFT);
							g.drawImage(iconImages[columnOrder[i]], columnX[i] + 18, dropY + 22, Graphics.TOP | Graphics.LEFT);
						}
					} else {
						g.drawImage(boxImages[0], columnX[i], dropY, Graphics.TOP | Graphics.LEFT);
						g.drawImage(iconImages[columnOrder[i]], columnX[i] + 18, dropY + 22, Graphics.TOP | Graphics.LEFT);
					}

					if (i < 4) columnButtons[i].paint(g);
				}

				// The clip hides the falling item once it goes below dropY + 9, so it seems to
				// enter the box.
				g.setClip(0, 0, screenWidth, dropY + 9);
				targetSprite.paint(g);

				g.setClip(0, 0, screenWidth, screenHeight);
				rodSprite.paint(g);
				holdSprite.paint(g);

				// The tube is drawn after the rod and claw so it covers their upper part.
				g.drawImage(tubeImage, 52, 0, Graphics.TOP | Graphics.LEFT);

				g.setColor(0xFFFFFF);

				// The left side shows caught and goal counts, and the right side shows speed and
				// level.
				g.drawString(Integer.toString(collected), 21, 145, Graphics.TOP | Graphics.LEFT);
				g.drawString(Integer.toString(goalCount), 21, 77, Graphics.TOP | Graphics.LEFT);
				g.drawString(Integer.toString(speed), 604, 145, Graphics.TOP | Graphics.LEFT);
				g.drawString(Integer.toString(level), 604, 77, Graphics.TOP | Graphics.LEFT);

				break;
		}

		if (gameOver) {
			// Painting the game-over state also sets level back to 1 and zeroes both speeds on
			// every frame it shows.
			level = 1;
			speed = stepSpeed = 0;

			g.setColor(0);
			// Three centred bands of height 168, 160 and 150 start at y 96, 100 and 105, giving a
			// black and white border around a yellow panel.
			g.fillRect(0, (screenHeight - 168) >> 1, screenWidth, 168);
			g.setColor(0xFFFFFF);
			g.fillRect(0, (screenHeight - 160) >> 1, screenWidth, 160);
			g.setColor(0xFCCD12);
			g.fillRect(0, (screenHeight - 150) >> 1, screenWidth, 150);

			g.setColor(0);

			g.drawString("Game Over",
					(screenWidth) >> 1, (screenHeight >> 1) - 25,
					Graphics.HCENTER | Graphics.BASELINE
			);

			// Win and loss are told apart only by whether the last level's goal was reached.
			if (collected >= goalCount) {
				g.drawString("You Won!!",
						(screenWidth) >> 1, (screenHeight >> 1) + 10,
						Graphics.HCENTER | Graphics.BASELINE
				);

				g.drawString("Tap Screen to Menu",
						(screenWidth - 6) >> 1, (screenHeight >> 1) + 45,
						Graphics.HCENTER | Graphics.BASELINE
				);
			} else {
				g.drawString("You Lose!",
						(screenWidth) >> 1, (screenHeight >> 1) + 10,
						Graphics.HCENTER | Graphics.BASELINE
				);

				g.drawString("Tap Screen to Menu",
						(screenWidth - 6) >> 1, (screenHeight >> 1) + 45,
						Graphics.HCENTER | Graphics.BASELINE
				);
			}

		}

		if (showStart) {
			g.setColor(0);
			g.fillRect(0, (screenHeight - 168) >> 1, screenWidth, 168);
			g.setColor(0xFFFFFF);
			g.fillRect(0, (screenHeight - 160) >> 1, screenWidth, 160);
			g.setColor(0xFCCD12);
			g.fillRect(0, (screenHeight - 150) >> 1, screenWidth, 150);

			g.setColor(0);

			g.drawString(levelText,
					(screenWidth) >> 1, (screenHeight >> 1) - 25,
					Graphics.HCENTER | Graphics.BASELINE
			);

			g.drawString(goalText,
					(screenWidth) >> 1, (screenHeight >> 1) + 10,
					Graphics.HCENTER | Graphics.BASELINE
			);

			g.drawString("Tap Screen to Start!",
					(screenWidth - 6) >> 1, (screenHeight >> 1) + 45,
					Graphics.HCENTER | Graphics.BASELINE
			);
		}
	}

	/**
	 * A press only shows a button's pressed image. The swap itself starts on release, and presses
	 * during a running swap are ignored.
	 */
	protected final void onPress(int x, int y) {
		if (!swapping) {
			for (int i = 0; i < 4; i++) {
				if (columnButtons[i].contains(x, y)) {
					columnButtons[i].image = swapImages[1];
					return;
				}
			}
		}
	}

	protected final void onRelease(int x, int y) {
		// Touches are checked in a fixed order: the start panel is dismissed first, then the menu
		// button, then a game-over tap returns to the menu, and last come the swap buttons.
		if (showStart)
			showStart = false;
		else if (menuButton.contains(x, y)) {
			// Any state other than 0 makes update and paint skip the game logic and board drawing.
			state = 3;
			game.setMenuOpen(true);
		} else if (gameOver) {
			game.menu.reset();
			GameCanvas.showMenu();
		} else {
			// Releasing over a button restores its normal image and starts one swap. Swaps are
			// refused while one is running, so columnOrder changes one pair at a time.
			if (!swapping) {
				for (int i = 0; i < 4; i++) {
					if (columnButtons[i].contains(x, y)) {
						columnButtons[i].image = swapImages[0];
						selectedColumn = i;
						swapping = true;
						return;
					}
				}
			}
		}
	}
}
