/*
 * Draws and routes input for both the menu and the game on one full-screen canvas, using mode to
 * choose: 0 hands painting and input to the MenuScreen, 1 to the BlackjackGame. The menu is drawn
 * in a 640 by 360 area shifted by the menu's offsetX and offsetY, and pointer coordinates are
 * shifted by the same offsets before hit tests. Press and drag mark an item as selected or
 * highlighted, and release performs the action, either directly or by passing soft-key codes to
 * handleKey. When the canvas is hidden during a game, it returns to the menu with Continue
 * offered.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {

	/* Fields */
	BlackjackGame game;
	MenuScreen menu;
	/**
	 * 0 for the menu, 1 for the game; set by the midlet.
	 */
	byte mode;

	/* ================= CONSTRUCTOR ================= */

	public MainCanvas() {
		setFullScreenMode(true);
		mode = 0;
	}

	/* ================= RENDERING ================= */

	public final void paint(Graphics g) {
		// In game mode, or before a menu exists, only the game draws, and only when mode is 1.
		if (mode != 0 || menu == null) {
			if (mode == 1 && game != null) {
				game.paint(g);
			}
			return;
		}

		MenuScreen lm = menu;
		g.setColor(0x000000);
		g.fillRect(0, 0, lm.screenWidth, lm.screenHeight);
		// Drawing after this uses coordinates of the 640 by 360 area, shifted by the menu offsets.
		g.translate(lm.offsetX, lm.offsetY);
		g.setClip(0, 0, lm.screenWidth, lm.screenHeight);

		switch (lm.screen) {
		case 0:
			g.setColor(0xffffff);
			g.fillRect(0, 0, lm.screenWidth, lm.screenHeight);
			g.setClip(0, 0, lm.screenWidth, lm.screenHeight);
			g.drawImage(lm.logo, lm.screenWidth >> 1, lm.screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 1:
			g.drawImage(lm.background, lm.screenWidth >> 1, lm.screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0xffffff);
			g.setFont(lm.plainFont);
			break;
		case 2:
			g.setColor(0x460000);
			g.fillRect(0, 0, lm.screenWidth, lm.screenHeight);
			g.setFont(lm.boldFont);
			g.drawImage(lm.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

			for (int i = 0; i < lm.itemCount; i++) {
				// With five items the Continue pair is skipped, so item 0 uses pair 1; normal
				// images sit at even indices and highlighted ones at the next odd index.
				int img = i + (lm.itemCount == 5 ? 1 : 0);
				// Centres the list vertically: with 5 items of spacing 50 the top is (360-250)/2 =
				// 55, so item 0 is drawn at y 67 and item 4 at 267.
				int y = (360 - lm.itemCount * lm.itemSpacing) / 2
						+ i * lm.itemSpacing + 12;

				if (i == lm.cursor && lm.highlighted) {
					g.drawImage(lm.buttonImages[(img << 1) + 1], 500, y,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawImage(lm.buttonImages[img << 1], 500, y,
							Graphics.TOP | Graphics.HCENTER);
				}
			}

			g.setClip(0, 0, lm.screenWidth, lm.screenHeight);
			g.setColor(0xd82a2a);
			g.setFont(lm.plainFont);
			break;
		case 3:
			g.drawImage(lm.background, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(lm.buttonImages[4], lm.screenWidth / 2, 20,
					Graphics.TOP | Graphics.HCENTER);

			// A flag of 1 picks pair 14/15 instead of 12/13; the odd index is the highlighted
			// image.
			int a = 12 + (menu.midlet.setting[0] == 1 ? 2 : 0);
			if ((0 == lm.selectedSetting) && lm.highlighted) {
				g.drawImage(lm.buttonImages[a + 1], lm.screenWidth / 2, 160,
						Graphics.VCENTER | Graphics.HCENTER);
			} else {
				g.drawImage(lm.buttonImages[a], lm.screenWidth / 2, 160,
						Graphics.VCENTER | Graphics.HCENTER);
			}

			a = 16 + (menu.midlet.setting[1] == 1 ? 2 : 0);
			if ((1 == lm.selectedSetting) && lm.highlighted) {
				g.drawImage(lm.buttonImages[a + 1], lm.screenWidth / 2, 230,
						Graphics.VCENTER | Graphics.HCENTER);
			} else {
				g.drawImage(lm.buttonImages[a], lm.screenWidth / 2, 230,
						Graphics.VCENTER | Graphics.HCENTER);
			}

			// On this screen the home button is highlighted through selectedSetting 2, while help
			// and about use cursor 2.
			g.drawImage(menu.midlet.homeImages[lm.highlighted && (lm.selectedSetting == 2) ? 1 : 0],
					570, 10, Graphics.TOP | Graphics.LEFT);
			break;
		case 4:
			g.drawImage(lm.background, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(lm.buttonImages[6], lm.screenWidth / 2, 20,
					Graphics.TOP | Graphics.HCENTER);
			g.drawImage(menu.midlet.homeImages[lm.highlighted && (lm.cursor == 2) ? 1 : 0],
					570, 10, Graphics.TOP | Graphics.LEFT);
			g.drawImage(lm.helpText, 64, 80, Graphics.TOP | Graphics.LEFT);
			break;
		case 5:
			g.drawImage(lm.background, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(lm.logo, lm.screenWidth / 2, 0,
					Graphics.TOP | Graphics.HCENTER);
			g.drawImage(menu.midlet.homeImages[lm.highlighted && (lm.cursor == 2) ? 1 : 0],
					570, 10, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			break;
		}
	}

	/* ================= INPUT HANDLING ================= */

	protected final void pointerDragged(int x, int y) {
		if (mode == 0) {  // Menu screen
			MenuScreen lm = menu;
			int py = y - lm.offsetY;
			int px = x - lm.offsetX;

			switch (lm.screen) {
			case 2:
				for (int i = 0; i < lm.itemCount; i++) {
					// Hit rows match the drawn list without its 12-pixel shift and span x from 435
					// across 640 pixels.
					if (MenuScreen.hitTest(px, py, 435,
							(360 - lm.itemCount * lm.itemSpacing) / 2 + i * lm.itemSpacing,
							640, lm.itemSpacing)) {
						// Dragging moves the cursor but does not set highlighted, so only a press
						// shows the highlighted image.
						lm.cursor = (byte) i;
					}
				}
				break;
			case 3:
				for (int i = 0; i < 2; i++) {
					// Rows start at y 140 and 210 and are 50 high, so they contain the buttons
					// drawn centred at 160 and 230.
					if (MenuScreen.hitTest(px, py, 220, 140 + i * 70, 200, lm.itemSpacing)) {
						lm.selectedSetting = (byte) i;
						lm.highlighted = true;
					}
				}
			}

		} else {  // Game screen
			BlackjackGame lg = game;
			int py = y - lg.heightOffset;
			int px = x - lg.widthOffset;

			if (lg.finalScreen) {
				for (int i = 0; i < 4; i++) {
					// Rows here are 70 high starting at y 190, and the row under the pointer
					// becomes selHand.
					if (BlackjackGame.hitTest(px, py, 240, 180 + i * 70 + 10, 160, 70)) {
						lg.selHand = i;
					}
				}
			} else {
				for (int i = 0; i < 4; i++) {
					if (BlackjackGame.hitTest(px, py,
							lg.handX + i * lg.columnSpacing, lg.handY + 100,
							lg.columnSpacing - 10, lg.buttonHeight)
							&& !lg.over) {
						// Columns are skipped entirely once over is set.
						lg.offsHand = i * lg.columnSpacing;
						lg.selHand = i;
					}
				}
			}
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (mode == 0) {  // Menu screen
			MenuScreen lm = menu;
			int py = y - lm.offsetY;
			int px = x - lm.offsetX;

			switch (lm.screen) {
			case 2:
				for (int i = 0; i < lm.itemCount; i++) {
					if (MenuScreen.hitTest(px, py, 435,
							(360 - lm.itemCount * lm.itemSpacing) / 2 + i * lm.itemSpacing,
							640, lm.itemSpacing)) {
						lm.cursor = (byte) i;
						lm.highlighted = true;
					}
				}
				break;
			case 3:
				for (int i = 0; i < 2; i++) {
					if (MenuScreen.hitTest(px, py, 220, 140 + i * 70, 200, lm.itemSpacing)) {
						lm.selectedSetting = (byte) i;
						lm.highlighted = true;
					}
				}
			// Screen 3 has no break, so the options screen also checks the home button below.
			case 4:
			case 5:
				if (MenuScreen.hitTest(px, py, 570, 10, 60, 60)) {
					lm.cursor = 2;
					// Both indices are set to 2 because options read selectedSetting while help
					// and about read cursor.
					lm.selectedSetting = 2;
					lm.highlighted = true;
				}
			}

		} else {  // Game screen
			BlackjackGame lg = game;
			int py = y - lg.heightOffset;
			int px = x - lg.widthOffset;

			if (lg.finalScreen) {
				for (int i = 0; i < 4; i++) {
					if (BlackjackGame.hitTest(px, py, 240, 180 + i * 70 + 10, 160, 70)) {
						lg.selHand = i;
						lg.hitPressed = true;
					}
				}
			} else {
				for (int i = 0; i < 4; i++) {
					if (BlackjackGame.hitTest(px, py,
							lg.handX + i * lg.columnSpacing, lg.handY + 100,
							lg.columnSpacing - 10, lg.buttonHeight)
							&& !lg.over) {
						lg.offsHand = i * lg.columnSpacing;
						lg.selHand = i;
						lg.hitPressed = true;
						// Stops at the first matching column.
						break;
					}
				}
				if (BlackjackGame.hitTest(px, py, 570, 2, 60, 70)) {
					lg.homePressed = true;
				}
			}
		}
	}

	protected final void pointerReleased(int x, int y) {
		if (mode == 0) {  // Menu screen
			MenuScreen lm = menu;
			int py = y - lm.offsetY;
			int px = x - lm.offsetX;

			// Cleared on every release so a press that ends elsewhere leaves nothing highlighted.
			lm.highlighted = false; // Reset highlighted flag

			switch (lm.screen) {
			case 2:
				for (int i = 0; i < lm.itemCount; i++) {
					if (MenuScreen.hitTest(px, py, 435,
							(360 - lm.itemCount * lm.itemSpacing) / 2 + i * lm.itemSpacing,
							640, lm.itemSpacing)) {
						lm.cursor = (byte) i;
						lm.activateItem();
						break;
					}
				}
				break;
			case 3:
				for (int i = 0; i < 2; i++) {
					if (MenuScreen.hitTest(px, py, 220, 140 + i * 70, 200, lm.itemSpacing)) {
						// Acts like the -6 key, which flips the setting at selectedSetting, the
						// row chosen by the earlier press or drag.
						lm.handleKey(-6);
					}
				}
			// Screen 3 also falls into this home check; -7 saves settings and returns on options,
			// and simply returns to the menu on help and about.
			case 4:
			case 5:
				if (MenuScreen.hitTest(px, py, 570, 10, 60, 60)) {
					lm.handleKey(-7);
				}
			}

		} else {  // Game screen
			// The game receives coordinates relative to its own offsets.
			game.handlePointer(x - game.widthOffset, y - game.heightOffset);
		}
	}

	protected final void keyPressed(int keyCode) {
		if (mode == 0) {  // Menu screen
			menu.handleKey(keyCode);
		} else if (mode == 1) {  // Game screen
			game.handleKey(keyCode);
		}
	}

	/* ================= EVENT HANDLERS ================= */

	protected final void showNotify() {
		// Resumes only in game mode; after hideNotify the mode is already 0, so the menu shows
		// first and Continue does the resuming.
		if (mode == 1) {
			game.resume();
		}
	}

	protected final void hideNotify() {
		if (mode == 1) {
			// Passing true makes the menu include Continue.
			game.midlet.mainMenu(true);
		}
	}
}
