/*
 * Runs a timed four-column 21 card game on a Nokia MIDP canvas. The constructor loads images and
 * sounds and centers a 640x360 play area on the screen. restart() shuffles the deck and starts one
 * game thread, whose run() loop advances the card slide, finished columns, rounds, the bonus
 * column and the 240-second clock about every 30 ms. handleKey() and handlePointer() deal the
 * previewed card into the selected column, and calculate() scores that column. paint() draws each
 * frame from the same shared fields (cards, count, values, scr, multiplier and the pause and
 * screen flags).
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * run() is the frame loop; it keeps going only while the thread field still refers to the thread
 * running it.
 */
public final class BlackjackGame implements Runnable
{
	public Hit21 midlet;

	public Thread thread;
	private Random random;
	private Image background, cardBack;
	private Image scoreDigits[];
	private Image columnSelect, numbersTop, cardTrick, bust21, bust, resultImage, nextRound, timeUp;
	int widthOffset, heightOffset;
	private int width, height;
	private int screenWidth, screenHeight;


	private long frameStart = 0, threadTime = 0;
	private boolean isPaused = false, fire = true;
	/**
	 * Card index c maps to crd[c]: c / 13 picks the suit image folder, c % 13 + 1 the file, and 52
	 * is the special 21 card; -1 marks an empty slot.
	 */
	private int cards[][] = {
		{ -1, -1, -1, -1, -1 },
		{ -1, -1, -1, -1, -1 },
		{ -1, -1, -1, -1, -1 },
		{ -1, -1, -1, -1, -1 }
	};
	/**
	 * count[col] is the index of the column's last filled slot (-1 when empty), values[col] its
	 * current total, and bustPoints the excess over 21 of the last bust.
	 */
	private int count[] = { -1, -1, -1, -1 }, values[] = { 0, 0, 0, 0 }, scr = 0, multiplier = 1, bustPoints;
	/**
	 * Per-column downward offset that run() grows while a finished column slides off.
	 */
	private int offsY[] = { 0, 0, 0, 0 };
	public boolean over = false;
	private boolean showResult = false, suspend = false;
	private int[] deck = new int[53];

	private int nextCard;
	private int currCrd;
	/**
	 * nextCard is the preview card shown at x, currCrd the card just dealt, and dealtCrds how many
	 * cards this round has dealt.
	 */
	private int dealtCrds;
	public int offsHand = 0;
	public int selHand = 0;
	/**
	 * Preview card x: it rests at 285 and starts a slide from 205 or 365.
	 */
	private int x = 285;
	private int y = 65;
	private int crdY = 65 + 3;

	private int hX, hY;
	private boolean moveCard = false;
	/**
	 * Slide direction: x moves by side << 1, so 10 px per frame, and the sign flips after each
	 * slide.
	 */
	private int side = 5;
	/**
	 * time adds 10 per slide frame; waitFrames counts frames on the next-round and time-up
	 * screens.
	 */
	private int time, waitFrames;
	private boolean nextRoundPause = false;

	private int seconds;
	private long startTime;
	private int savedSeconds;
	private byte SM = 0;

	private boolean gameOver = false;

	/**
	 * Column layout: column i starts at handX + i * columnSpacing; buttonHeight is the height of
	 * the tap area below each column.
	 */
	int handX = 104, handY = 186, columnSpacing = 106, buttonHeight = 98;

	private Image[] hitImages;
	private Image[] bands;
	private Image crd[];
	private Image pointBox;
	private Sprite backSprite;

	boolean hitPressed = false;
	private int round;
	/**
	 * Column index that earns extra points, or -1 when none is marked.
	 */
	private byte bonusColumn = -1;
	private int timeIndex = 0;
	private int bonusDelay = 200;
	boolean homePressed = false, finalScreen = false;
	private Image msgBox;
	private Image[] playAgainImages, menuImages;
	private Image[] banners;
	private MainCanvas paintCanvas;
	private Player[] sound;

	public BlackjackGame(Hit21 main, MainCanvas canvas)
	{
		midlet = main;
		paintCanvas = canvas;
		// An exception from any load skips the rest of this block and is only printed; the layout
		// fields below are still set.
		try
		{
			random = new Random();
			background = Image.createImage("/background.png");
			cardBack = Image.createImage("/cardback.png");
			backSprite = new Sprite(cardBack);
			scoreDigits = new Image[2];
			scoreDigits[1] = Image.createImage("/numbersbust.png");
			scoreDigits[0] = Image.createImage("/scorenumber.png");
			columnSelect = Image.createImage("/column_select.png");
			numbersTop = Image.createImage("/numberstop.png");
			bust21 = Image.createImage("/bust21.png");
			cardTrick = Image.createImage("/cardtrick.png");
			bust = Image.createImage("/bust.png");
			nextRound = Image.createImage("/nextround.png");
			timeUp = Image.createImage("/timeup.png");
			hitImages = new Image[2];
			hitImages[0] = Image.createImage("/hit_n.png");
			hitImages[1] = Image.createImage("/hit_h.png");
			bands = new Image[2];
			bands[0] = Image.createImage("/numberside.png");
			bands[1] = Image.createImage("/band.png");
			crd = new Image[53];
			for (int i = 0; i < 13; i++)
			{
				crd[i] = Image.createImage("/spade/" + (i + 1) + ".png");
				crd[i + 13] = Image.createImage("/hearts/" + (i + 1) + ".png");
				crd[i + 26] = Image.createImage("/clubs/" + (i + 1) + ".png");
				crd[i + 39] = Image.createImage("/diamond/" + (i + 1) + ".png");
			}
			crd[52] = Image.createImage("/21card.png");
			pointBox = Image.createImage("/pointbox.png");

			// for play again and menu
			playAgainImages = new Image[2];
			menuImages = new Image[2];
			msgBox = Image.createImage("/msgbox.png");
			playAgainImages[0] = Image.createImage("/playagain_n.png");
			playAgainImages[1] = Image.createImage("/playagain_h.png");
			menuImages[0] = Image.createImage("/menu_n.png");
			menuImages[1] = Image.createImage("/menu_h.png");
			banners = new Image[2];
			banners[0] = Image.createImage("/msg2.png");
			banners[1] = Image.createImage("/msg1.png");
			// On the first call for an index, playSound only creates and realizes that player, so
			// these three calls preload the sounds without playing them.
			playSound(0);
			playSound(1);
			playSound(2);


		}
		catch (Exception e) {
			System.out.println("image error :" + e);
		}
		width = 640;
		height = 360;
		screenWidth = paintCanvas.getWidth();
		screenHeight = paintCanvas.getHeight();
		// Centers the play area, e.g. an 800x480 canvas gives offsets 80 and 60; a smaller canvas
		// gives negative offsets.
		widthOffset = (screenWidth - width) >> 1;
		heightOffset = (screenHeight - height) >> 1;

	}

	public final void restart()
	{
		finalScreen = false;
		fire = true;
		gameOver = false;
		seconds = savedSeconds = 0;
		scr = 0;
		SM = 0;
		shuffleCards();
		round = 1;
		x = 285;
		moveCard = false;
		showResult = false;
		time = 0;
		waitFrames = 0;
		// The thread is created once; later restarts reuse the running loop and only reset its
		// state.
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
		isPaused = false;
		// Restarts the clock so seconds counts from 0 again.
		startTime = System.currentTimeMillis();
		suspend = false;
	}

	private void shuffleCards()
	{
		int[] c = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28,
			29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52 };
		for (int i = 53; i > 0; i--)
		{
			// Math.abs of the remainder gives 0 to i-1, so each pass picks from the unplaced
			// prefix c[0..i-1] and swaps that pick to the end. deck ends as a permutation of 0 to
			// 52.
			int rnd = Math.abs(random.nextInt() % i);
			deck[i - 1] = c[rnd];
			int tmp = c[i - 1];
			c[i - 1] = c[rnd];
			c[rnd] = tmp;
		}
		// the 21 card is never dealt first
		if (deck[0] == 52)
		{
			// Math.abs of a remainder by 35 gives 0 to 34, so the 21 card moves to a position from
			// 15 to 49.
			int i = 15 + Math.abs(random.nextInt() % (50 - 15));
			deck[0] = deck[i];
			deck[i] = 52;
		}
		// Per-round reset, also reached from run() when a round's cards run out.
		dealtCrds = 0;
		nextCard = deck[dealtCrds];
		currCrd = nextCard;
		count[0] = -1;
		count[1] = -1;
		count[2] = -1;
		count[3] = -1;
		offsY[0] = 0;
		offsY[1] = 0;
		offsY[2] = 0;
		offsY[3] = 0;
		values[0] = 0;
		values[1] = 0;
		values[2] = 0;
		values[3] = 0;
		multiplier = 1;
		for (int i = 0; i <= 3; i++)
			for (int j = 0; j <= 4; j++)
				cards[i][j] = -1;
		bonusColumn = -1;
		timeIndex = 1;
		bonusDelay = 500 + Math.abs(random.nextInt()) % (700 - 500);
		over = false;
	}

	private void calculate()
	{
		// Puts the dealt card in the slot count[selHand], which handleKey has already advanced.
		cards[selHand][count[selHand]] = currCrd;
		int value = 0, total = 0;
		values[selHand] = 0;
		for (int i = 0; i <= 4; i++)
		{
			// Rank r = c % 13: 0 is an ace worth 11, 1 to 9 are worth r + 1, and 10 to 12 are
			// worth 10. Empty slots give -1 % 13 = -1, so they add 0. Card 52 gives 0 and is
			// valued like an ace.
			if (cards[selHand][i] % 13 == 0)
			{
				value = 11;
			}
			else if (cards[selHand][i] % 13 <= 9 && cards[selHand][i] % 13 > 0)
			{
				value = cards[selHand][i] % 13 + 1;
			}
			else if (cards[selHand][i] % 13 > 9)
			{
				value = 10;
			}
			total += value;
			value = 0;
		}
		// aces count as 1 while the hand is over 21
		for (int i = 0; i <= 4; i++)
		{
			// Subtracts 10 for each ace only while the total is still over 21, e.g. ace, ace, 9
			// totals 31, the first ace brings it to 21, and the second stays at 11.
			if (total > 21 && cards[selHand][i] % 13 == 0)
				total -= 10;
		}
		values[selHand] = total;
		// A column finishes on 21 or more, or on five cards under 21.
		over = (values[selHand] >= 21) || (count[selHand] == 4 && values[selHand] < 21);
		// The order of these branches matters: the 21 card wins whatever the total, an exact 21
		// beats the five-card rule, and a five-card hand of exactly 21 scores as 21.
		if (currCrd == 52)
		{
			scr += multiplier * 15;
			resultImage = bust21;

			// multiplier stays within 1 to 15, matching the 15 band rows drawn in paint(). At
			// multiplier 3 a win adds 45, plus 15 more in the bonus column.
			if (multiplier < 15)
				multiplier++;
			over = true;
			if (bonusColumn == selHand)
			{
				scr += 15;
			}
			playWinEffect();
		}
		else if (values[selHand] == 21)
		{
			scr += multiplier * 15;
			resultImage = bust21;
			if (multiplier < 15)
				multiplier++;
			if (bonusColumn == selHand)
			{
				scr += 15;
			}
			playWinEffect();
		}
		else if (count[selHand] == 4 && values[selHand] < 21)
		{
			// A five-card hand under 21 scores 20 per multiplier step, e.g. 40 at multiplier 2.
			scr += multiplier * 20;
			resultImage = cardTrick;
			if (multiplier < 15)
				multiplier++;
			if (bonusColumn == selHand)
			{
				scr += 20;
			}

			playWinEffect();
		}
		else if (values[selHand] > 21)
		{
			// A bust loses the excess, e.g. a total of 25 takes 4 points; the score stops at 0 and
			// the multiplier drops back to 1.
			scr -= (values[selHand] - 21);
			resultImage = bust;
			bustPoints = values[selHand] - 21;
			if (scr < 0)
			{
				scr = 0;
			}
			multiplier = 1;
			playSound(2);
		}
		else
		{
			playSound(0);
		}
	}

	private void playSound(int i)
	{
		System.out.println("music ------------------ " + i);
		// Holds up to four players, created one at a time as each index is first used.
		if (sound == null)
			sound = new Player[4];
		try
		{
			// With the sound setting off, no player is created or started.
			if (midlet.setting[0] != 1)
				return;
			if (sound[i] != null)
			{
				// A player already playing is not restarted; index 3 loops without end and the
				// others play once.
				if (sound[i].getState() != Player.STARTED)
				{
					sound[i].setLoopCount(i == 3 ? -1 : 1);
					sound[i].start();
				}
				return;
			}
			InputStream is = null;
			if (i == 0)
			{
				is = getClass().getResourceAsStream("/s_hit.wav");
			}
			else if (i == 1)
			{
				is = getClass().getResourceAsStream("/s_21.wav");
			}
			else if (i == 2)
			{
				is = getClass().getResourceAsStream("/s_blast.wav");
			}
			// The stream is the only data source for the player.
			sound[i] = Manager.createPlayer(is, "audio/x-wav");
			if (sound[i].getState() != Player.STARTED)
				sound[i].realize();
		}
		catch (Exception e)
		{
			System.out.println("Exception at playMusic");
		}
	}

	private void playWinEffect()
	{
		playSound(1);
		if (midlet.setting[1] == 1)
		{
			// Vibrates at strength 50 for 1000 ms when the vibration setting is on.
			DeviceControl.startVibra(50, 1000);
		}
	}

	public final void paint(Graphics g)

	{
		// Clears the whole screen first, since the play area may not cover it, then works in
		// play-area coordinates.
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.translate(widthOffset, heightOffset);
		g.setClip(0, 0, width, height);
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.translate(8, 0);
		displayScore(numbersTop, round, g, 122, 18);
		// 240-second countdown. Minutes are drawn at 262, the glyph at strip offset 140 at 275,
		// and seconds at 300, with a leading 0 below 10. For example, seconds = 185 shows 0 and 55.
		displayScore(numbersTop, (240 - seconds) / 60, g, 262, 18);
		g.setClip(275, 18, 14, 20);
		g.drawImage(numbersTop, 135, 18, Graphics.TOP | Graphics.LEFT);
		displayScore(numbersTop, (240 - seconds) % 60, g, 300, 18);
		if ((240 - seconds) % 60 < 10)
			displayScore(numbersTop, 0, g, 285, 18);
		// Counts the digits of scr to center it, e.g. scr 345 gives nd = 3 and a rightmost digit
		// at 526 - 27 = 499.
		int nd = 1;
		int p = scr;
		while (p > 9)
		{
			p /= 10;
			nd++;
		}
		System.out.println("nDigits " + nd);
		displayScore(numbersTop, scr, g, 526 - (96 - nd * 14) / 2, 18);
		g.translate(-8, 0);
		// Highlights the row of the current multiplier, from y = 337 at multiplier 1 to y = 57 at
		// multiplier 15.
		g.drawImage(bands[1], 552, 61 + (15 - multiplier) * 20 - 4, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 15; i++)
		{
			// Row labels run from 15 at the top down to 1.
			displayColumn(bands[0], 15 - i, g, 620, 61 + i * 20);
			g.setClip(570, 61 + i * 20, 12, 12);
			g.drawImage(bands[0], 450, 61 + i * 20, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, width, height);
		}
		if (!suspend && !gameOver && !finalScreen && !nextRoundPause)
		{
			// The two card-back piles disappear as the deck nears its end.
			if (dealtCrds < 51)
			{
				backSprite.setTransform(Sprite.TRANS_MIRROR);
				backSprite.setPosition(129, crdY - 5);
				backSprite.paint(g);
			}
			if (dealtCrds < 50)
			{
				backSprite.setTransform(Sprite.TRANS_NONE);
				backSprite.setPosition(410, crdY - 5);
				backSprite.paint(g);
			}
			if (bonusColumn != -1)
			{
				g.drawImage(columnSelect, handX + columnSpacing * bonusColumn, handY, Graphics.TOP | Graphics.LEFT);
			}
			for (int i = 0; i < 4; i++)
			{
				// A column shows its point box only once it holds a card.
				if (values[i] > 0)
				{
					g.drawImage(pointBox, handX + 12 + columnSpacing * i, handY - 50, Graphics.TOP | Graphics.LEFT);
					displayValue(scoreDigits[0], values[i], g, handX + columnSpacing * i + 45, handY - 50 + 15);
				}
				if (hitPressed && (selHand == i))
					g.drawImage(hitImages[1], handX + 18 + columnSpacing * i, handY + 113, Graphics.TOP | Graphics.LEFT);
				else
					g.drawImage(hitImages[0], handX + 18 + columnSpacing * i, handY + 113, Graphics.TOP | Graphics.LEFT);
			}
			// Warns when the preview card is the 21 card.
			if (nextCard == 52)
			{
				g.drawImage(banners[0], 33, 45, Graphics.TOP | Graphics.LEFT);
			}
			if (dealtCrds <= 51)
			{
				drawCard(g, nextCard, x, y);
			}
			if (dealtCrds > 0)
			{
				for (int i = 0; i <= 3; i++)
				{
					hX = handX + 22 + columnSpacing * i;
					for (int j = 0; j <= 4; j++)
					{
						hY = handY - 3 + j * 15;
						if (cards[i][j] != -1)
							drawCard(g, cards[i][j], hX, hY + offsY[i]);
					}
				}
			}
			if (showResult)
			{
				// The result image is drawn over the column being scored. The bust amount appears
				// when any column's total is over 21.
				int resultX = handX + 20 + selHand * columnSpacing, resultY = handY;
				g.drawImage(resultImage, resultX - 20, resultY, Graphics.TOP | Graphics.LEFT);
				if (values[0] > 21 || values[1] > 21 || values[2] > 21 || values[3] > 21)
				{
					displayScore(scoreDigits[1], bustPoints, g, resultX + 25, resultY + 58);
					g.setClip(resultX + 10, resultY + 58, 14, 16);
					g.drawImage(scoreDigits[1], resultX + 10 - 140, resultY + 58, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, width, height);
				}
			}
			if (bonusColumn != -1)
			{
				g.drawImage(banners[1], 487, 45, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (nextRoundPause)
		{
			g.drawImage(nextRound, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (gameOver)
		{
			// The game-over screens are drawn 45 px lower; the final screen adds 25 more, so the
			// buttons land at y 190 and 260, which handlePointer tests.
			g.translate(0, 45);
			if (finalScreen && msgBox != null)
			{
				g.drawImage(timeUp, width / 2, height / 2 - 100, Graphics.HCENTER | Graphics.VCENTER);
				g.translate(0, 25);
				g.drawImage(playAgainImages[selHand == 0 && hitPressed ? 1 : 0], width / 2, 120, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(menuImages[selHand == 1 && hitPressed ? 1 : 0], width / 2, 190, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				g.drawImage(timeUp, width / 2, height / 2 - 10, Graphics.HCENTER | Graphics.VCENTER);
			}
			g.translate(0, -45);
		}
		else
		{
			g.drawImage(midlet.homeImages[homePressed ? 1 : 0], 570, 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawCard(Graphics g, int c, int x, int y)
	{
		g.drawImage(crd[c], x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void resume()
	{

		// Restarts the clock from savedSeconds, so the time spent paused is not counted.
		isPaused = false;
		suspend = false;
		startTime = System.currentTimeMillis();
	}

	public final void pause()
	{

		isPaused = true;
		suspend = true;
		savedSeconds = seconds;
	}

	final void handleKey(int key)
	{
		System.out.println("fire " + fire);
		System.out.println("isPaused " + isPaused);
		System.out.println("cardMove " + moveCard);
		System.out.println("cardMoveCount " + time);
		System.out.println("cardX " + x);
		System.out.println("cardSide " + side);
		switch (key)
		{
			case Canvas.KEY_NUM5:
			case -5:
				// A card is dealt only when dealing is enabled, no column is finishing and no
				// slide is running. count stops at 4, the fifth slot.
				if (fire && !over && !moveCard)
				{
					fire = false;
					if (count[selHand] < 4)
						count[selHand]++;
					dealtCrds++;
					// The preview slides 8 frames of 10 px from 205 or 365 back to 285. Once the
					// deck is spent, x stays at 285 and dealing waits for the next round.
					if (side == -5 && dealtCrds <= 51)
					{
						x = 365;
						moveCard = true;
					}
					else if (side == 5 && dealtCrds <= 51)
					{
						x = 205;
						moveCard = true;
					}
					else
						x = 285;
					// A round deals deck[0] to deck[51], and nextCard previews the next card. run()
					// starts a new round once dealtCrds passes 51.
					currCrd = deck[dealtCrds - 1];
					if (dealtCrds <= 51)
						nextCard = deck[dealtCrds];
					if (dealtCrds > 0)
						calculate();
				}
				paintCanvas.repaint();
				break;
			case Canvas.KEY_NUM4:
			case -3:
				// Column changes are ignored while a finished column is sliding off; selHand wraps
				// around 0 to 3.
				if (over)
					return;
				if (selHand > 0)
				{
					offsHand -= 45;
					selHand--;
				}
				else
				{
					selHand = 3;
					offsHand = 135;
				}
				break;
			case Canvas.KEY_NUM6:
			case -4:
				if (over)
					return;
				if (selHand < 3)
				{
					offsHand += 45;
					selHand++;
				}
				else
				{
					selHand = 0;
					offsHand -= 135;
				}
				break;
			case -6:
				break;
			case -7:
				// Also reached from a tap on the home button in handlePointer.
				midlet.mainMenu(true);
				break;
		}
	}

	public final void run()
	{
		Thread t = Thread.currentThread();
		startTime = System.currentTimeMillis();
		while (thread == t)
		{
			frameStart = System.currentTimeMillis();
			if (!isPaused)
			{
				// seconds is savedSeconds plus whole seconds since startTime. pause() saves seconds
				// into savedSeconds and resume() resets startTime, so paused time and the next-round
				// screen are not counted.
				if (!nextRoundPause)
					seconds = savedSeconds + (int) (System.currentTimeMillis() - startTime) / 1000;
				if (moveCard)
				{
					// A slide lasts 8 frames (time 10 to 80), then dealing is enabled again and
					// the next card comes from the other side.
					time += 10;
					x += side << 1;
					if (time == 80)
					{
						moveCard = false;
						fire = true;
						time = 0;
						side = -side;
					}
				}
				if (over)
				{
					fire = false;
					// A finished column moves down 10 px per frame; after 12 frames offsY is 120,
					// past 115, and the column is cleared.
					offsY[selHand] += 10;
					showResult = true;
					if (offsY[selHand] > 115)
					{
						over = false;
						offsY[selHand] = 0;
						count[selHand] = -1;
						values[selHand] = 0;
						showResult = false;
						for (int i = 0; i <= 4; i++)
						{
							cards[selHand][i] = -1;
						}
						fire = true;
					}
				}
				else if (dealtCrds > 51)
				{
					// The round ends after 52 cards; a new deck is shuffled and the next-round
					// screen starts.
					round++;
					nextRoundPause = true;
					savedSeconds = seconds;
					bonusColumn = -1;
					timeIndex = 1;
					shuffleCards();
					waitFrames = 0;
				}
				if (nextRoundPause)
				{
					waitFrames++;
					fire = false;
					// The next-round screen stays for 51 frames, about 1.5 s at 30 ms per frame.
					if (waitFrames > 50)
					{
						nextRoundPause = false;
						bonusColumn = -1;
						timeIndex = 1;
						startTime = System.currentTimeMillis();
						fire = true;
						waitFrames = 0;
						SM += 10;
					}
				}
				timeIndex++;
				// Bonus column: after bonusDelay frames (500 to 699, set by shuffleCards) one random
				// column is marked for 300 frames. bonusDelay = -1 then stops further picks until the
				// next shuffle.
				if (timeIndex == bonusDelay)
				{
					if (bonusColumn == -1)
					{
						bonusColumn = (byte) (Math.abs(random.nextInt()) % 4);
						bonusDelay = 300;
						timeIndex = 1;
						System.out.println("selected column " + bonusColumn);
					}
					else
					{
						bonusColumn = -1;
						System.out.println("selected column " + bonusColumn);
						bonusDelay = -1;
						timeIndex = 1;
					}
				}
			}
			// At 240 seconds isPaused stops the clock and dealing; after 31 more frames the final
			// screen with its buttons appears.
			if (seconds >= 240)
			{
				gameOver = true;
				isPaused = true;
				waitFrames++;
				fire = false;
				if (waitFrames > 30)
				{
					finalScreen = true;
					try
					{
						if (sound[3] != null)
							sound[3].stop();
					}
					catch (Exception e)
					{
						System.out.println("Exception at stopMusic");
					}
				}
			}
			paintCanvas.repaint();
			threadTime = System.currentTimeMillis() - frameStart;
			// Paces frames to at least 30 ms; a slower frame runs on without sleeping.
			if (threadTime < 30)
			{
				try
				{
					Thread.sleep(30 - threadTime);
				}
				catch (Exception e)
				{};
			}
		}
	}

	private void displayColumn(Image i, int num, Graphics g, int x, int y)
	{
		// Draws digits right to left from a strip of 12-px glyphs, where digit d sits at offset d
		// * 12. The do-while draws a single 0 for num = 0.
		do
		{
			int lastnum = num % 10;
			g.setClip(x, y, 12, 12);
			g.drawImage(i, x - lastnum * 12, y, Graphics.TOP | Graphics.LEFT);
			x = x - 12;
			num = num / 10;
		}
		while (num != 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void displayScore(Image i, int num, Graphics g, int x, int y)
	{
		// As displayColumn with 14x20 glyphs, e.g. 307 draws 7 at x, 0 at x - 14 and 3 at x - 28.
		do
		{
			int lastnum = num % 10;
			g.setClip(x, y, 14, 20);
			g.drawImage(i, x - lastnum * 14, y, Graphics.TOP | Graphics.LEFT);
			x = x - 14;
			num = num / 10;
		}
		while (num != 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void displayValue(Image i, int num, Graphics g, int x, int y)
	{
		// As displayColumn with 15x16 glyphs, for the column totals.
		do
		{
			int lastnum = num % 10;
			g.setClip(x, y, 15, 16);
			g.drawImage(i, x - lastnum * 15, y, Graphics.TOP | Graphics.LEFT);
			x = x - 15;
			num = num / 10;
		}
		while (num != 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	protected final void handlePointer(int sx, int sy)
	{
		hitPressed = false;
		homePressed = false;
		if (finalScreen)
		{
			// selHand 3 means no button was hit. Buttons are 70 px apart starting at y 190, where
			// 0 restarts, 1 submits the score, and the rest do nothing.
			selHand = 3;
			for (int i = 0; i < 4; i++)
			{
				if (hitTest(sx, sy, 240, 180 + i * 70 + 10, 160, 70))
				{
					selHand = i;
					break;
				}
			}
			if (selHand == 1)
				midlet.verifyScore(scr);
			else if (selHand == 0)
				restart();
		}
		else
		{
			for (int i = 0; i < 4; i++)
			{
				// The tap area below each column is 96 px wide; a tap selects that column and
				// deals into it as key -5 would.
				if (hitTest(sx, sy, handX + i * columnSpacing, handY + 100, columnSpacing - 10, buttonHeight) && !over)
				{
					offsHand = i * columnSpacing;
					selHand = i;
					handleKey(-5);
					break;
				}
			}
			if (hitTest(sx, sy, 570, 2, 60, 70))
			{
				handleKey(-7);
			}
		}
	}

	public static boolean hitTest(int sx, int sy, int x, int y, int w, int h)
	{
		// Edges are excluded, e.g. x = 240 and w = 160 accept sx from 241 to 399 only.
		if (x < sx && x + w > sx && y < sy && y + h > sy)
			return true;
		return false;
	}

}
