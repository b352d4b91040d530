/*
 * Runs the game's menu screens, selected by the byte `state`: a title screen with a seven-entry
 * selector and an optional chase animation, a level-select grid, a ranking table, a sound prompt,
 * help and about text, and an exit dialog. handleKey never switches screens directly for most
 * transitions: it stores the wanted screen in nextState and clears ImageTools.keyReady. update
 * applies that request once ImageTools.changePending is set, or returns -100 so the caller starts
 * the level stored in GameWorld.level. paint draws the current state and then the ImageTools
 * overlay; the constructor queues the title screen and release drops images and demo sprites.
 */
package com.brivofen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DrawUtil;
import unnamed.GameConfig;
import unnamed.ImageTools;
import unnamed.LevelStore;
import unnamed.ProgressStore;
import unnamed.RankingStore;

public final class MenuScreen {
	/**
	 * Digit strips drawn through ImageTools.drawCell; loadImages fills all three, and the two
	 * alternates are the same image as digitImage unless GameConfig.extraDigitFontsEnabled.
	 */
	public static Image digitImageAlt2 = null;
	public static Image digitImageAlt = null;
	public static Image digitImage = null;
	/**
	 * Static because the static drawDialog loads it lazily in mode 2; release clears it.
	 */
	private static Image promoImage = null;
	/**
	 * Screen requested by handleKey and applied by update only when ImageTools.changePending is
	 * raised; -100 means start the chosen level instead of switching screens.
	 */
	private byte nextState;
	private Barrier obstacle;
	private boolean exitConfirm;
	Hero sprite;
	private Image itemImage;
	private Image cursorImage;
	private int scoreX;
	private int nameX;
	private int nameY;
	private int rowSpacing;
	private int shakeOffset;
	/**
	 * Twelve level slots; loadImages fills only columns 0 (x) and 1 (y), and only those are read
	 * here.
	 */
	private int[][] levelPositions;
	private int[] cursorPosition;
	private Image menuItemsImage;
	/**
	 * Index into levelPositions, kept in 0..11 by the grid navigation in handleKey.
	 */
	private int selectedIndex;
	/**
	 * Together with shakeOffset, times the outward nudge of the two title pointers in paint.
	 */
	private long lastBlinkTime;
	private Image pointerImage2;
	/**
	 * Title selector entry 0..6; it is both the itemArr cell drawn and the state that confirm
	 * requests.
	 */
	private int menuIndex;
	private long now;
	private int unusedCounter;
	private int frameCounter;
	private Image pointerImage;
	private Image unknownImage2;
	private Image unknownImage;
	private Image backgroundImage;
	private Image titleImage2;
	private Image titleImage1;
	private Image[] rectImages;
	private String[] rankNames;
	private String[] rankScores;
	/**
	 * Filled from LevelStore each time state 0 is entered; 1 means playable, 0 draws the
	 * question-mark image.
	 */
	private int[] levelUnlocked;
	private byte state;

	public MenuScreen() {
		// State -1 matches no paint or update case, so only the overlay is drawn until the queued
		// title state is applied.
		this.state = -1;
		this.backgroundImage = null;
		this.pointerImage = null;
		this.unknownImage = null;
		this.unknownImage2 = null;
		this.titleImage1 = null;
		this.titleImage2 = null;
		this.nextState = 0;
		this.levelPositions = new int[12][3];
		this.cursorPosition = new int[2];
		this.selectedIndex = 0;
		this.rankNames = new String[3];
		this.rankScores = new String[3];
		this.unusedCounter = 0;
		this.menuIndex = 0;
		this.pointerImage2 = null;
		this.shakeOffset = 0;
		this.nameX = 52;
		this.nameY = 93;
		this.scoreX = 172;
		this.rowSpacing = 25;
		this.cursorImage = null;
		this.rectImages = null;
		this.itemImage = null;
		this.menuItemsImage = null;
		this.exitConfirm = false;
		ProgressStore.getInstance().loadRecord();
		LevelStore.getInstance().loadLevels();
		Hero.gameOver = false;
		this.frameCounter = 0;
		this.loadImages();
		// keyReady false and nextState -3 queue the title screen for the first update after
		// ImageTools raises changePending.
		ImageTools.keyReady = false;
		this.nextState = -3;
	}

	public final void paint(final Graphics g) {
		switch (state) {
		case 0: {
			this.drawBackground(g);
			for (int i = 0; i < this.levelPositions.length; ++i) {
				g.drawImage(this.unknownImage, this.levelPositions[i][0], this.levelPositions[i][1], 0);
				if (this.levelUnlocked[i] == 0) {
					g.drawImage(this.unknownImage2, this.levelPositions[i][0] + 15, this.levelPositions[i][1] + 1, 0);
				} else {
					// Tens digit, drawn 10 px left of the units digit only when non-zero; level 12
					// gives (12 % 100) / 10 = 1, while level 7 gives 0 and is skipped.
					final int n2 = (i + 1) % 100 / 10;
					if (n2 > 0) { 
						ImageTools.drawCell(g, MenuScreen.digitImage, 0, n2, this.levelPositions[i][0] + 15 - 10,
								this.levelPositions[i][1] + 1, 14, 14, (byte) 1);
					}
					final int n3 = (i + 1) % 10;
					ImageTools.drawCell(g, MenuScreen.digitImage, 0, n3, this.levelPositions[i][0] + 15,
							this.levelPositions[i][1] + 1, 14, 14, (byte) 1);
				}
			}
			ImageTools.drawBottomBar(g, (byte) 1, 197, 263, 40);
			ImageTools.drawBottomBar(g, (byte) 0, 49, 263, 36);
			g.setColor(0);
			g.setFont(GameConfig.titleFont);
			g.drawString("\u8bf7\u9009\u62e9\u5173\u5361\uff1a", 132, 73, 17);
			// The cursor blinks: it is shown when frameCount % 20 is 11 to 19, so in 9 of every 20
			// frames.
			if (MainCanvas.frameCount % 20L > 10L) { 
				// The cursor image is loaded on its first visible frame, and that frame draws no
				// cursor.
				if (this.cursorImage == null) {
					this.cursorImage = DrawUtil.loadImage("/com/res/menu/x.png");
					break;
				}
				g.drawImage(this.cursorImage, this.cursorPosition[0], this.cursorPosition[1], 0);
			}
			break;
		}
		case 1: {
			this.drawBackground(g);
			g.setColor(0);
			g.setFont(GameConfig.textFont);
			g.drawString("\u79ef\u5206\u699c", GameConfig.centerX, 71, 17);
			g.setColor(16711680);
			g.drawString("\u59d3\u540d", this.nameX, this.nameY, 0);
			g.drawString("\u5206\u6570", this.scoreX, this.nameY, 24);
			g.setColor(0);
			g.setFont(GameConfig.textFont);
			// Three rows 25 px apart, starting 30 px below the header; anchor 24 is TOP|RIGHT, so
			// scores are right-aligned at scoreX while names start at nameX.
			for (int i = 0; i < 3; ++i) {
				g.drawString(this.rankNames[i], this.nameX, this.nameY + 30 + i * this.rowSpacing, 0);
				g.drawString(this.rankScores[i], this.scoreX, this.nameY + 30 + i * this.rowSpacing, 24);
			}
			ImageTools.drawBottomBar(g, (byte) 1, 197, 263, 40);
			break;
		}
		case 2: {
			ImageTools.fillBackground(g, 0);
			g.setColor(16777215);
			g.drawString("\u6e38\u620f\u8bbe\u7f6e", GameConfig.centerX, 0, 17);
			g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u6548?", GameConfig.centerX, GameConfig.centerY, 33);
			// With softKeysSwapped the left/right soft-key labels are swapped, but handleKey still
			// reads -6 as turning sound on.
			if (GameConfig.softKeysSwapped) {
				g.drawString("\u5426", 0, GameConfig.screenHeight, 36);
				g.drawString("\u662f", GameConfig.screenWidth, GameConfig.screenHeight, 40);
				break;
			}
			g.drawString("\u662f", 0, GameConfig.screenHeight, 36);
			g.drawString("\u5426", GameConfig.screenWidth, GameConfig.screenHeight, 40);
			break;
		}
		case 3:
		case 4: {
			this.drawBackground(g);
			g.setColor(0);
			// Help and about share one scrolling list; the state picks the text and
			// ImageTools.selectedItem, reset to 1 in changeState, is the scroll position.
			ImageTools.drawList(g, (this.state == 3) ? GameConfig.helpText : GameConfig.aboutText, 51, 74, 146, 163, ImageTools.selectedItem);
			ImageTools.drawBottomBar(g, (byte) 1, 197, 263, 40);
			break;
		}
		case -3: {
			g.drawImage(this.backgroundImage, 0, 0, 20);
			g.drawImage(this.titleImage1, GameConfig.titleImage1X, GameConfig.titleImage1Y, 20);
			g.drawImage(this.titleImage2, GameConfig.titleImage2X, GameConfig.titleImage2Y, 20);
			// Chase sprites are painted between the title images and the selector so they sit
			// under the menu items.
			if (GameConfig.titleChaseEnabled) {
				if (this.sprite != null) {
					this.sprite.paintShadow(g);
					this.sprite.drawPlayer(g);
				}
				if (this.obstacle != null) {
					this.obstacle.paintShadow(g, 0);
					this.obstacle.paintSprite2(g, 0);
				}
			}
			g.drawImage(this.itemImage, GameConfig.defaultX, GameConfig.bottomY, 3);
			ImageTools.drawCell(g, this.menuItemsImage, this.menuIndex, 0, GameConfig.defaultX, GameConfig.bottomY,
					56, 14, (byte) 0);
			// Every 800 ms shakeOffset jumps to 3 and 400 ms later drops back to 0. For example,
			// with lastBlinkTime 1000 the offset holds at 1300, becomes 0 at 1450, and becomes 3
			// again at 1850, when the timer restarts.
			this.now = System.currentTimeMillis();
			if (this.now - this.lastBlinkTime > 800L) {
				this.lastBlinkTime = this.now;
				this.shakeOffset = 3;
			} else if (this.now - this.lastBlinkTime > 400L) {
				this.shakeOffset = 0;
			}
			// The left pointer sits at defaultX - 59 - offset and the right one at defaultX + 61 +
			// offset, so a positive offset moves them apart.
			g.drawImage(this.pointerImage2,
					GameConfig.defaultX - 9 - 50 - this.shakeOffset,
					GameConfig.bottomY, 3);
			g.drawImage(this.pointerImage,
					GameConfig.defaultX + 50 + 11 + this.shakeOffset,
					GameConfig.bottomY, 3);
			break;
		}
		case 6: {
			// After the first confirm, exitConfirm swaps the quit prompt for the promotional
			// dialog.
			if (exitConfirm) {
				drawDialog(g, (byte) 2);
				break;
			}
			drawDialog(g, (byte) 0);
			break;
		}
		}
		// The overlay is drawn last in every state, including -1.
		ImageTools.drawOverlay(g);
	}

	public final int update() {
		// Switching here rather than in handleKey means a key press changes the screen only on a
		// later update, after ImageTools signals.
		if (ImageTools.changePending) {
			ImageTools.changePending = false;
			// -100 tells the caller to start the chosen level
			if (this.nextState == -100) {
				return -100;
			}
			changeState(this.nextState);
		}
		// One-shot flag consumed here: it selects track 0 at volume 4 and asks MainCanvas.manager
		// to update.
		if (SplashScreen.soundEnabled) {
			SplashScreen.soundEnabled = false;
			MidiPlayer.currentTrack = 0;
			MidiPlayer.volume = 4;
			MainCanvas.manager.update();
		}
		switch (this.state) {
		case 0: {
			// The blinking cursor follows selectedIndex every update.
			this.cursorPosition[0] = this.levelPositions[this.selectedIndex][0];
			this.cursorPosition[1] = this.levelPositions[this.selectedIndex][1];
			break;
		}
		case -3: {
			if (GameConfig.titleChaseEnabled) {
				if (this.sprite == null) {
					(this.sprite = new Hero(false)).timerStart = -9000L;
				}
				if (this.obstacle == null) {
					(this.obstacle = new Barrier()).spawnWithVelocity(7, GameConfig.screenWidth + 80, 23, -4, 0);
				}
				// When the barrier's spriteData[0][3] passes 100 px left of the screen while
				// spriteData[0][1] is negative, the chase reverses: the hero holds left and the
				// barrier is placed 80 px behind him moving right at 4.
				if (this.obstacle.spriteData[0][3] < -100 && this.obstacle.spriteData[0][1] < 0) {
					this.sprite.facingIndex = 3;
					this.sprite.rightHeld = false;
					this.sprite.leftHeld = true;
					this.obstacle.setPosition(0, this.sprite.posX - 80, 23);
					this.obstacle.setVelocity(0, 4, 0);
				}
				// Mirror case: once the barrier is 80 px past the right edge moving right, the
				// hero is put 20 px beyond the edge holding right and the barrier is set 40 px
				// ahead of him moving left.
				if (this.obstacle.spriteData[0][3] > GameConfig.screenWidth + 80
						&& this.obstacle.spriteData[0][1] > 0) {
					this.sprite.facingIndex = 9;
					this.sprite.posX = (short) (GameConfig.screenWidth + 20);
					this.sprite.rightHeld = true;
					this.sprite.leftHeld = false;
					this.obstacle.setPosition(0, this.sprite.posX + 80 - 40, 23);
					this.obstacle.setVelocity(0, -4, 0);
				}
				// Restart set up by the constructor-created sprite or by changeState(-3): the hero
				// respawns in autoplay at (screenWidth + 20, 63) and the barrier starts 95 px past
				// the right edge moving left.
				if (this.sprite.timerStart == -9000L) {
					this.sprite.pendingRespawn = true;
					this.sprite.respawnX = GameConfig.screenWidth + 20;
					this.sprite.respawnY = 63;
					this.sprite.pendingTimer = true;
					this.sprite.autoPlay = true;
					this.sprite.animStep = 0;
					this.sprite.animAccum = 0L;
					this.obstacle.setPosition(0, GameConfig.screenWidth + 80 + 15, 23);
					this.obstacle.setVelocity(0, -4, 0);
				}
				// frameCounter serves as both frame and tick argument and advances only while the
				// chase runs.
				this.sprite.update(this.frameCounter, System.currentTimeMillis(), this.frameCounter);
				this.obstacle.update(this.frameCounter, this.sprite, this.frameCounter);
				++this.frameCounter;
			}
			break;
		}
		case 5: {
			// Menu entry 5 ends the canvas loop and flags the midlet to exit.
			MainCanvas.running = false;
			Midlet.instance.exitRequested = true;
			break;
		}
		}
		return -1;
	}

	/**
	 * Assumes the demo sprite exists; it is only created in state -3 when titleChaseEnabled is set.
	 */
	public final void setDirection(final int n) {
		// 180 releases right and 2 holds it; other values are ignored.
		switch (n) {
		case 180: {
			this.sprite.rightHeld = false;
			break;
		}
		case 2: {
			this.sprite.rightHeld = true;
			break;
		}
		}
	}

	/**
	 * Common backdrop for states 0, 1, 3 and 4: the full background image plus an ImageTools
	 * panel.
	 */
	private void drawBackground(final Graphics g) {
		g.drawImage(this.backgroundImage, 0, 0, 0);
		ImageTools.drawPanel(g, 42, 65, 165, 207);
	}

	public final int handleKey(final int n) {
		// Keys are ignored until ImageTools sets keyReady; transitions made through nextState
		// clear it, so later keys are dropped until the switch completes.
		if (!ImageTools.keyReady) {
			return -1;
		}
		switch (this.state) {
		// Confirm requests state menuIndex, so entry k opens state k. Back steps wrap from 0 to 6
		// and forward steps wrap from 6 to 0.
		case -3: {
			switch (n) {
			case -5:
			case -6: {
				this.nextState = (byte) this.menuIndex;
				ImageTools.keyReady = false;
				break;
			}
			case -1:
			case -3: {
				if (this.menuIndex > 0) {
					--this.menuIndex;
					break;
				}
				if (this.menuIndex == 0) {
					this.menuIndex = 6;
					break;
				}
				break;
			}
			case -2:
			case -4: {
				if (this.menuIndex == 6) {
					this.menuIndex = 0;
					break;
				}
				if (this.menuIndex < 6) {
					++this.menuIndex;
					break;
				}
				break;
			}
			}
			break;
		}
		case 0: {
			switch (n) {
			// Keypad code 52 (the 4 key) pairs with -3 as left; movement is linear, so right from
			// index 2 lands on index 3, the first slot of the next row.
			case 52:
			case -3: {
				if (this.selectedIndex > 0) {
					--this.selectedIndex;
					break;
				}
				break;
			}
			case 56:
			case -2: {
				// Down moves one row of three and is refused past the last slot; for example, 10 +
				// 3 = 13 > 11 leaves the index at 10.
				if (this.selectedIndex + 3 <= this.levelPositions.length - 1) {
					this.selectedIndex += 3;
					break;
				}
				break;
			}
			case 54:
			case -4: {
				if (this.selectedIndex < this.levelPositions.length - 1) {
					++this.selectedIndex;
					break;
				}
				break;
			}
			case 50:
			case -1: {
				if (this.selectedIndex - 3 >= 0) {
					this.selectedIndex -= 3;
					break;
				}
				break;
			}
			case 53:
			case -5:
			case -6: {
				// Only unlocked levels (value 1) can be started; GameWorld.level is
				// 1-based.
				if (this.levelUnlocked[this.selectedIndex] == 1) {
					this.nextState = -100;
					ImageTools.keyReady = false;
					// For example, selectedIndex 4 starts level 5.
					GameWorld.level = (byte) (this.selectedIndex + 1);
					break;
				}
				break;
			}
			case -7: {
				ImageTools.keyReady = false;
				this.nextState = -3;
				break;
			}
			}
			break;
		}
		case 1: {
			switch (n) {
			case -7: {
				ImageTools.keyReady = false;
				this.nextState = -3;
				break;
			}
			}
			break;
		}
		// -6 turns sound on at volume 4 and -7 turns it off, each only if it is not already in
		// that setting; both then switch straight to the title through changeState without waiting
		// for changePending.
		case 2: {
			switch (n) {
			case -6: {
				if (MidiPlayer.volume == 0) {
					MidiPlayer.volume = 4;
					MainCanvas.manager.update();
					this.nextState = -3;
					ImageTools.keyReady = false;
				}
				changeState((byte) -3);
				break;
			}
			case -7: {
				if (MidiPlayer.volume != 0) {
					MidiPlayer.volume = 0;
					MainCanvas.manager.update();
					this.nextState = -3;
					ImageTools.keyReady = false;
				}
				changeState((byte) -3);
				break;
			}
			}
			break;
		}
		case 3:
		case 4: {
			switch (n) {
			case -1:
			case -3: {
				if (ImageTools.selectedItem > 1) {
					--ImageTools.selectedItem;
					break;
				}
				break;
			}
			case -2:
			case -4: {
				if (ImageTools.selectedItem < ImageTools.itemLimit) {
					++ImageTools.selectedItem;
					break;
				}
				break;
			}
			case -7: {
				ImageTools.keyReady = false;
				this.nextState = -3;
				break;
			}
			}
			break;
		}
		case 6: {
			switch (n) {
			// The first -6 shows the promotional dialog; a second -6 stops the canvas loop and
			// requests midlet exit.
			case -6: {
				if (exitConfirm) {
					MainCanvas.running = false;
					Midlet.instance.exitRequested = true;
					break;
				}
				exitConfirm = true;
				break;
			}
			case -7: {
				// On the promotional dialog -7 stops the canvas loop without setting
				// exitRequested; on the plain prompt it returns to the title.
				if (exitConfirm) {
					MainCanvas.running = false;
					break;
				}
				changeState((byte) -3);
				break;
			}
			}
			break;
		}
		}
		return -1;
	}

	private void loadImages() {
		this.titleImage1 = DrawUtil.loadImage("/com/res/menu/name1.png");
		this.titleImage2 = DrawUtil.loadImage("/com/res/menu/name2.png");
		this.backgroundImage = DrawUtil.loadImage("/com/res/menu/menuback.png");
		this.pointerImage2 = DrawUtil.loadImage("/com/res/menu/pointer2.png");
		this.pointerImage = DrawUtil.loadImage("/com/res/menu/pointer.png");
		this.itemImage = DrawUtil.loadImage("/com/res/menu/item.png");
		this.menuItemsImage = DrawUtil.loadImage("/com/res/menu/itemArr.png");
		this.rectImages = new Image[6];
		for (int i = 0; i < this.rectImages.length; ++i) {
			this.rectImages[i] = DrawUtil.loadImage("/com/res/menu/rect" + i + ".png");
		}
		this.unknownImage = DrawUtil.loadImage("/com/res/menu/wenhao.png");
		this.unknownImage2 = DrawUtil.loadImage("/com/res/menu/wenhao2.png");
		for (int i = 0; i < this.levelPositions.length; ++i) {
			// Three-column grid: slot i is at x = 56 + 47 * (i % 3), y = 105 + 27 * (i / 3); for
			// example, i = 7 gives (103, 159).
			this.levelPositions[i][0] = i % 3 * 47 + 56;
			this.levelPositions[i][1] = i / 3 * 27 + 105;
		}
		// The first three ranking entries are copied, with scores turned into strings for
		// drawString.
		for (int i = 0; i < this.rankNames.length; ++i) {
			this.rankNames[i] = RankingStore.getInstance().getNames()[i];
			this.rankScores[i] = new StringBuffer().append("").append(
					RankingStore.getInstance().getScores()[i]).toString();
		}
		MenuScreen.digitImage = DrawUtil.loadImage("/com/res/menu/f2.png");
		if (GameConfig.extraDigitFontsEnabled) {
			MenuScreen.digitImageAlt = DrawUtil.loadImage("/com/res/menu/f3.png");
			MenuScreen.digitImageAlt2 = DrawUtil.loadImage("/com/res/menu/f4.png");
			return;
		}
		// Without extraDigitFontsEnabled all three digit fonts share one image.
		MenuScreen.digitImageAlt = MenuScreen.digitImage;
		MenuScreen.digitImageAlt2 = MenuScreen.digitImage;
	}

	private void changeState(final byte state) {
		switch (state) {
		// Returning to the title re-arms the chase demo, which update then restarts from the right
		// edge.
		case -3: {
			if (this.sprite != null) {
				this.sprite.timerStart = -9000L;
				break;
			}
			break;
		}
		case 0: {
			// The unlocked flags are read again on each entry, so levels unlocked since the last
			// visit appear.
			LevelStore.getInstance().loadLevels();
			LevelStore.getInstance().loadLevels();
			this.levelUnlocked = LevelStore.getInstance().getLevels();
			break;
		}
		case 3:
		case 4: {
			// Help and about always open at their first item.
			ImageTools.selectedItem = 1;
			break;
		}
		}
		this.state = state;
	}

	/**
	 * Drops the demo sprites, text and most images, then requests collection; afterwards the
	 * arrays that states 0 and 1 read are null, so those screens must not be painted.
	 */
	public final void release() {
		if (this.sprite != null) {
			this.sprite.release();
			this.sprite = null;
		}
		if (this.obstacle != null) {
			this.obstacle.reset();
			this.obstacle = null;
		}
		if (this.rankNames != null) {
			for (int i = 0; i < this.rankNames.length; ++i) {
				this.rankNames[i] = null;
			}
			this.rankNames = null;
		}
		if (this.rankScores != null) {
			for (int i = 0; i < this.rankScores.length; ++i) {
				this.rankScores[i] = null;
			}
			this.rankScores = null;
		}
		if (this.rectImages != null) {
			for (int i = 0; i < this.rectImages.length; ++i) {
				this.rectImages[i] = null;
			}
			this.rectImages = null;
		}
		this.titleImage1 = null;
		this.titleImage2 = null;
		this.backgroundImage = null;
		this.pointerImage = null;
		this.unknownImage = null;
		this.menuItemsImage = null;
		this.levelPositions = null;
		this.cursorImage = null;
		MenuScreen.promoImage = null;
		this.itemImage = null;
		System.gc();
	}

	/**
	 * Static so it can be drawn without a MenuScreen; b picks the message (0 and 1 are prompts, 2
	 * the promotional image and text), and modes other than 2 share one pair of soft-key labels.
	 */
	public static void drawDialog(final Graphics g, final byte b) {
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(16777215);
		g.setFont(GameConfig.textFont);
		switch (b) {
		case 0: {
			g.drawString("确定退出", GameConfig.centerX, GameConfig.centerY, 65);
			break;
		}
		case 1: {
			g.drawString("确定返回主菜单", GameConfig.centerX, GameConfig.centerY, 65);
			break;
		}
		case 2: {
			// The promotional image is loaded once and kept in the static field until release.
			if (MenuScreen.promoImage == null) {
				MenuScreen.promoImage = DrawUtil.loadImage("/com/res/menu/last.png");
			}
			g.drawImage(MenuScreen.promoImage, GameConfig.centerX, GameConfig.centerY, 3);
			g.drawString("更多精彩游戏",
					GameConfig.centerX,
					GameConfig.centerY - GameConfig.fontHeight + 5, 33);
			g.drawString("尽在游戏频道", GameConfig.centerX, GameConfig.centerY + 5,
					33);
			g.drawString("wap.example", GameConfig.centerX, GameConfig.centerY + 7,
					17);
			break;
		}
		}
		if (b != 2) {
			g.drawString("是", 0, GameConfig.screenHeight, 36);
			g.drawString("否", GameConfig.screenWidth, GameConfig.screenHeight,
					40);
			return;
		}
		g.drawString("确认", 0, GameConfig.screenHeight, 36);
		g.drawString("退出", GameConfig.screenWidth, GameConfig.screenHeight, 40);
	}
}
