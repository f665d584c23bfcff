/*
 * Controls the menu: a background thread ticks about every 100 ms, moving the logo screen (0) to
 * the splash screen (1) after 26 ticks and the splash to the main menu (2) after 21 more, creating
 * the game object on the way. setState loads the images and item count each screen needs, while
 * handleKey and activateItem move between main menu, options (3), help (4) and about (5) and call
 * back into the midlet to continue, start a game, save settings or exit. MainCanvas reads the
 * public layout, image and cursor fields to draw and hit-test, so these fields are state shared by
 * the two classes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Runnable {
	// === Core Flow ===
	private MainCanvas view;
	public Hit21 midlet;
	public Thread thread;
	public boolean hasSavedGame;

	// === Screen & Layout ===
	public int screen;
	public int screenWidth;
	public int screenHeight;
	public int offsetX;
	public int offsetY;

	// === Resources (Fonts) ===
	Font boldFont;
	Font plainFont;

	// === Resources (Images) ===
	public Image logo;
	public Image background;
	Image[] buttonImages;
	Image menuBackground;
	Image helpText;

	// === Menu Navigation State ===
	public byte cursor;
	public byte selectedSetting;
	public byte itemCount;
	private String[] itemLabels;
	/**
	 * True between a press on an item and its release; selects the highlighted images.
	 */
	boolean highlighted;

	// === Loading/Init Flags ===
	private boolean isLoaded;
	/**
	 * Pixel height of a menu row, used both to draw and to hit-test.
	 */
	int itemSpacing;

	public MenuScreen(Hit21 mainMidlet, MainCanvas view, boolean hasState) {
		boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		hasSavedGame = false;
		screen = 0;
		screenWidth = 640;
		screenHeight = 360;
		cursor = 0;
		selectedSetting = 0;
		itemCount = 0;
		highlighted = false;
		isLoaded = false;
		itemSpacing = 50;
		this.midlet = mainMidlet;
		this.view = view;
		// Called before images load; state 0 only resets the cursor, so it needs none of them.
		setState((byte) 0);

		try {
			logo = Image.createImage("/logo.png");
			background = Image.createImage("/splash.png");
			buttonImages = new Image[20];
			buttonImages[0] = Image.createImage("/continue_n.png");
			buttonImages[1] = Image.createImage("/continue_h.png");
			buttonImages[2] = Image.createImage("/newgame_n.png");
			buttonImages[3] = Image.createImage("/newgame_h.png");
			buttonImages[4] = Image.createImage("/options_n.png");
			buttonImages[5] = Image.createImage("/options_h.png");
			buttonImages[6] = Image.createImage("/help_n.png");
			buttonImages[7] = Image.createImage("/help_h.png");
			buttonImages[8] = Image.createImage("/about_n.png");
			buttonImages[9] = Image.createImage("/about_h.png");
			buttonImages[10] = Image.createImage("/exit_n.png");
			buttonImages[11] = Image.createImage("/exit_h.png");
			buttonImages[12] = Image.createImage("/soundoff_n.png");
			buttonImages[13] = Image.createImage("/soundoff_h.png");
			buttonImages[14] = Image.createImage("/soundon_n.png");
			buttonImages[15] = Image.createImage("/soundon_h.png");
			buttonImages[16] = Image.createImage("/viboff_n.png");
			buttonImages[17] = Image.createImage("/viboff_h.png");
			buttonImages[18] = Image.createImage("/vibon_n.png");
			buttonImages[19] = Image.createImage("/vibon_h.png");
			helpText = Image.createImage("/helptext.png");
		} catch (Exception e) {
			System.out.println("Error in image loading");
		}

		// Subtraction binds tighter than the shift, so this halves the spare width: on an
		// 800-pixel-wide canvas offsetX is 80.
		offsetX = this.view.getWidth() - screenWidth >> 1;
		offsetY = this.view.getHeight() - screenHeight >> 1;
		thread = new Thread(this);
		// Started last so the loop sees every field already set.
		thread.start();
	}

	// === Game Lifecycle ===
	private synchronized void startGame() {
		midlet.game = new BlackjackGame(midlet, view);
		view.game = midlet.game;
	}

	// === Main Loop ===
	public final void run() {
		Thread current = Thread.currentThread();

		// Ends once thread is set to another value, as handleKey and the midlet's exit do.
		while (current == thread) {
			try {
				long beforeTime = System.currentTimeMillis();
				if (screen == 0) {
					cursor = (byte) (cursor + 1);
					if (cursor > 25) {
						setState((byte) 1);
						cursor = 0;
					}
				} else if (screen == 1) {
					cursor = (byte) (cursor + 1);
					// The game object is built early in the splash, at tick 4, so mainMenu() later
					// has a game to pause.
					if (cursor == 4) {
						startGame();
					} else if (cursor > 20) {
						setState((byte) 2);
						cursor = 0;
					}
				}
				view.repaint();
				long elapsedTime = System.currentTimeMillis() - beforeTime;
				// Sleeps off the rest of a 100 ms frame; a slower frame starts the next one at
				// once.
				if (elapsedTime < 100L) {
					Thread.sleep(100L - elapsedTime);
				}
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

	// === State Machine & Input ===
	public final void setState(byte state) {
		screen = state;
		switch (state) {
		case 0:
			cursor = 0;
			break;
		case 1:
			cursor = 0;
			// The logo is only drawn on screen 0, so it is released here and loaded again for the
			// about screen.
			logo = null;
			break;
		case 2:
			if (background != null) {
				background = null;
			}
			try {
				background = Image.createImage("/normalbg.png");
				menuBackground = Image.createImage("/menubg.png");
			} catch (Exception e) {
			}
			// Six entries include Continue at the top; five start at New Game.
			if (hasSavedGame) {
				itemCount = 6;
			} else {
				itemCount = 5;
			}
			itemLabels = new String[2];
			itemLabels[0] = "Ok";
			itemLabels[1] = "Exit";
			break;
		case 3:
			// Two settings rows; selectedSetting 2 marks the home button and is reached only by
			// pointer, since the key wrap uses itemCount.
			itemCount = 2;
			selectedSetting = 0;
			itemLabels = new String[7];
			itemLabels[0] = "Sound";
			itemLabels[1] = "Vibration";
			itemLabels[2] = "SETTINGS";
			itemLabels[4] = "On";
			itemLabels[5] = "Off";
			itemLabels[6] = "Back";
			break;
		case 4:
			itemLabels = new String[6];
			itemLabels[5] = "Back";
			break;
		case 5:
			itemLabels = new String[7];
			itemLabels[1] = "Developed by";
			itemLabels[2] = "Sample Games Studio";
			itemLabels[3] = "Help and Support";
			itemLabels[4] = "www.samplegames.example";
			itemLabels[6] = "Back";
			try {
				logo = null;
				logo = Image.createImage("/h21about.png");
			} catch (Exception e) {
			}
		}
	}

	public final void handleKey(int keyCode) {
		if (screen == 0) {
			setState((byte) 1);
		} else if (screen == 1 && cursor > 5) {
			setState((byte) 2);
			cursor = 0;
		} else if (screen != 1) {
			switch (keyCode) {
			case -7:
				if (screen == 2) {
					thread = null;
					midlet.exit();
				} else if (screen == 3) {
					midlet.setSettings();
					setState((byte) 2);
				} else {
					setState((byte) 2);
				}
				break;

			case -6:
				if (screen == 2) {
					activateItem();
				} else if (screen == 3) {
					// 1 - value flips between 0 and 1.
					midlet.setting[selectedSetting] = (byte) (1 - midlet.setting[selectedSetting]);
				}
				break;

			case -5:
			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
				if (screen == 2) {
					activateItem();
				} else if (screen == 3) {
					midlet.setting[selectedSetting] = (byte) (1 - midlet.setting[selectedSetting]);
				}
				break;

			case -4:
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				break;
			case -3:
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				break;
			case -2:
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				if (screen == 2) {
					// Wraps around. Moving down from 4 with 5 entries goes to 0.
					cursor = (byte) ((cursor + 1) % itemCount);
				} else if (screen == 3) {
					selectedSetting = (byte) ((selectedSetting + 1) % itemCount);
				}
				break;
			case -1:
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				if (screen == 2) {
					// Adding itemCount keeps the value non-negative: cursor 0 with 5 items moves
					// to 4.
					cursor = (byte) ((cursor - 1 + itemCount) % itemCount);
				} else if (screen == 3) {
					selectedSetting = (byte) ((selectedSetting - 1 + itemCount) % itemCount);
				}
				break;
			}
		}
	}

	public final void activateItem() {
		// without a saved game the "continue" entry is hidden, so shift by one
		int menuAction = hasSavedGame ? cursor : cursor + 1;
		// Example: with no saved game, cursor 0 maps to action 1, New Game, and cursor 4 to action
		// 5, Exit.
		switch (menuAction) {
		case 0:
			midlet.continueGame();
			break;
		case 1:
			System.gc();
			midlet.newGame();
			break;
		case 2:
			// Reloads the score table from storage before showing options.
			midlet.getHighScores();
			setState((byte) 3);
			break;
		case 3:
			setState((byte) 4);
			break;
		case 4:
			setState((byte) 5);
			break;
		case 5:
			midlet.exit();
			break;
		}
	}

	public static boolean hitTest(int x, int y, int rx, int ry, int rw, int rh) {
		// Edges are excluded on all sides: for rx 570 and rw 60, only x from 571 to 629 counts.
		return !(rx >= x || rx + rw <= x || ry >= y || ry + rh <= y);
	}

}
