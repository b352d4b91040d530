/*
 * Runs the game on a full-screen canvas driven by its own thread. The constructor opens the MIDI
 * manager, shows the splash screen and starts run(), which loops while running is true. Each pass
 * applies any pending switch to the menu, forces a repaint, sleeps so the pass lasts at least 30
 * ms, and folds the pass time into timeScale. paint() updates and then draws the screen that
 * screenState selects. It moves from splash to menu, and from menu to world, when those screens
 * report done. Key and touch input become small codes sent to the current screen. While gameState
 * is 1, those codes are used only to leave the pause.
 */
package com.brivofen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.GameConfig;
import unnamed.ImageTools;

//主要的游戏画布，处理游戏循环和屏幕切换
public final class MainCanvas extends GameCanvas implements Runnable {
        public static boolean running = false;//这个是管理线程的执行的boolean，为ture的时候游戏主循环会继续执行，否则将停止执行
	public static long frameCount = 0;//记录运行的帧数，每一次执行主循环都会增加1
	/**
	 * Only switchScreen() sets this. It picks which of splash, menu or world receives keys, updates
	 * and paint.
	 */
	private static byte screenState;//当前显示的界面：0-开机界面，1-游戏主界面，2-主场景界面
        public static MidiPlayer manager = null; //这个是管理音乐函数的类
        private SplashScreen splash = null; //开机界面
        static MenuScreen menu = null;//游戏主界面
        private static GameWorld world = null;//主场景界面

	private byte pendingScreen = -2;
        private Thread loopThread; //主循环线程
        /**
         * Start of the open pause in ms, or 0 when no pause is open; the resume key puts it back
         * to 0.
         */
        private static long pauseStartTime = 0L;
        /**
         * Length of the most recently closed pause, added to GameWorld.pausedTime.
         */
        private static long pausedDuration = 0L;
        private static boolean paused = false;//代表游戏是否暂停的状态
        /**
         * 0 runs the screens normally, 1 is pause mode, set by pauseGame() and left by key -5 or
         * -6, and 2 makes paint() end the main loop.
         */
        private static byte gameState = 0;
        /**
         * Set from the key handler when the world reports 1. run() then does the switch to screen 1
         * on the loop thread, so screens are not swapped while the key callback is running.
         */
        private boolean pendingSwitch = false;
        /**
         * Touch buttons as x, y, width and height in pixels: 5 in the middle, 3 to its left, 4 to
         * its right, 1 above and 2 below, with 6 and 7 low on the left and right.
         */
        private int btn5X = 161;
        private int btn5Y = 486;
        private int btn5W = 43;
        private int btn5H = 42;
        private int btn3X = 102;
        private int btn3Y = 484;
        private int btn3W = 41;
        private int btn3H = 42;
        private int btn4X = 217;
        private int btn4Y = 484;
        private int btn4W = 46;
        private int btn4H = 41;
        private int btn1X = 163;
        private int btn1Y = 424;
        private int btn1W = 41;
        private int btn1H = 47;
        private int btn2X = 166;
        private int btn2Y = 533;
        private int btn2W = 40;
        private int btn2H = 47;
        private int btn6X = 22;
        private int btn6Y = 573;
        private int btn6W = 80;
        private int btn6H = 43;
        private int btn7X = 258;
        private int btn7Y = 576;
        private int btn7W = 81;
        private int btn7H = 38;
	/**
	 * Code from the last tap, kept so that pointerReleased() releases that same code wherever the
	 * finger lifts.
	 */
	private int pressedKey = 0;
	/**
	 * Ring buffer of pass durations in ms; sampleStart is the oldest slot in use and sampleCount
	 * the number in use, at most 33.
	 */
	private static long[] frameTimes = new long[33];
	/**
	 * About 0.33 times the average pass length in ms over the newest passes, clamped to 10..80 by
	 * run().
	 */
	static int timeScale = 10;
	private static int sampleCount;
	private static int sampleStart;
	private static long recentSum;
	private static long frameStartTime;
	private long frameElapsed;
	/**
	 * When true, run() empties the ring buffer before the next pass; resumeGame() sets it, so
	 * timeScale after a resume is built only from new passes.
	 */
	private static boolean timingsDirty = true;

        public MainCanvas() {
                // false keeps key events coming to keyPressed() and keyReleased() instead of
                // suppressing them.
                super(false);
                setFullScreenMode(true);
		manager = MidiPlayer.getInstance();
		switchScreen((byte) 0);
		// running must be true before the thread starts, or run() would skip its loop and exit the
		// MIDlet at once.
		running = true;
                this.loopThread = new Thread(this);
                this.loopThread.start();
	}

	/**
	 * If an earlier pause was never closed, pauseStartTime is still nonzero, and the time since
	 * then is added to pausedTime before the clock restarts. Held direction flags are cleared so
	 * the hero does not keep moving after resume.
	 */
	public static void pauseGame() {
		paused = true;
		if (pauseStartTime != 0L) {
			pausedDuration = System.currentTimeMillis() - pauseStartTime;
			GameWorld.pausedTime += pausedDuration;
		}
		pauseStartTime = System.currentTimeMillis();
                // gameState 1 puts handleKeyPress() and paint() into pause mode.
                gameState = 1;
                if (GameWorld.hero != null) {
                        // The flags are cleared when neither the tutorial nor autoPlay drives the
                        // hero, and also whenever timerStart is negative.
                        if (!Demo.running && !GameWorld.hero.autoPlay || GameWorld.hero.timerStart < 0L) {
                                GameWorld.hero.leftHeld = false;
                                GameWorld.hero.rightHeld = false;
                                GameWorld.hero.upHeld = false;
                                GameWorld.hero.downHeld = false;
                        }
                }
                if (menu != null && menu.sprite != null) {
                        if (!Demo.running && !menu.sprite.autoPlay || menu.sprite.timerStart < 0L) {
                                menu.sprite.leftHeld = false;
                                menu.sprite.rightHeld = false;
                                menu.sprite.upHeld = false;
                                menu.sprite.downHeld = false;
                        }
                }
                // The current track is closed; the resume key calls manager.update() unless the
                // splash screen is running.
                manager.closePlayer(MidiPlayer.currentTrack);
	}

	public static void resumeGame() {
                frameStartTime = System.currentTimeMillis();
		timingsDirty = true;
                // paused becomes false here, but gameState stays 1, so paint() shows the pause
                // text until -5 or -6 is pressed.
                paused = false;
		Midlet.pauseSource = -1;
	}

	/**
	 * Maps raw codes to internal ones: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 and -7 for
	 * the two listed groups, and the ASCII values of #, *, 0, 1, 3, 7 and 9. Raw codes are tested
	 * first, so '5' gives -5 without calling getGameAction(). Any other key gives 0 unless it is
	 * one of the five game actions.
	 */
	private int mapKeyCode(int keyCode) {
                switch (keyCode) {
                        case -203:
                        case -22:
                        case '\u0016':
                        case -7: {
                                return -7;
			}
                        case -202:
                        case -21:
                        case '\u0015':
                        case -6: {
                                return -6;
			}
                        case '#': {
                                return 35;
			}
                        case '*': {
                                return 42;
			}
                        case '0': {
                                return 48;
			}
                        case '1': {
                                return 49;
			}
                        case '3': {
                                return 51;
			}
                        case '7': {
                                return 55;
			}
                        case '9': {
                                return 57;
			}
                        case '5': {
                                return -5;
			}
		}
		switch (getGameAction(keyCode)) {
                        case LEFT: {
                                return -3;
			}
                        case DOWN: {
                                return -2;
			}
                        case RIGHT: {
                                return -4;
			}
                        case FIRE: {
                                return -5;
			}
                        case UP: {
                                return -1;
			}
		}
		return 0;
	}

	/**
	 * Routes a mapped code by gameState: to the current screen in normal play, or to the resume
	 * logic in pause mode; any other gameState drops it.
	 */
	private void handleKeyPress(int key) {
		switch (gameState) {
                        case 0: {
				// Keys are dropped until ImageTools reports loading finished without failure.
				if (!ImageTools.ready || ImageTools.failed || ImageTools.loading) break;
				switch (screenState) {
                                        case 0: {
                                                if (this.splash == null) break;
                                                this.splash.handleKey(key);
						break;
					}
                                        case 1: {
                                                if (menu == null) break;
                                                menu.handleKey(key);
						break;
					}
                                        case 2: {
                                                if (world == null) break;
                                                // A result of 1 from the world only sets a flag. The
                                                // switch itself happens later in run().
                                                if (1 != world.handleKey(key)) break;
                                                this.pendingSwitch = true;
					}
				}
				break;
			}
                        // While paused, only -5 or -6 resumes. The pause length is added to
                        // pausedTime and pauseStartTime is reset to 0, so a later pauseGame() does
                        // not count that time twice.
                        case 1: {
                                switch (key) {
				case -6:
                                case -5: {
                                                // This ends pause mode for input and painting;
                                                // paused itself is cleared only by resumeGame().
                                                gameState = 0;
                                                if (!SplashScreen.running) {
                                                        manager.update();
						}
                                                pausedDuration = System.currentTimeMillis() - pauseStartTime;
						GameWorld.pausedTime += pausedDuration;
						pauseStartTime = 0L;
                                                if (menu == null || menu.sprite == null)
                                                        break;
                                                // A negative timerStart makes pauseGame() clear
                                                // the held direction flags on the next pause.
                                                menu.sprite.timerStart = -9000L;
						break;
					}
				}
			}
		}
	}

	/**
	 * Releases reach only the world, through the static GameWorld.handleKeyRelease(). gameState is
	 * not checked, so a release during pause still gets there.
	 */
	private static void handleKeyRelease(int key) {
		switch (screenState) {
                        case 0: {
				break;
			}
                        case 1: {
				break;
			}
                        case 2: {
                                if (world == null) break;
                                GameWorld.handleKeyRelease(key);
			}
		}
	}

	public final void keyPressed(int key) {
                this.handleKeyPress(this.mapKeyCode(key));
	}

        public final void keyReleased(int key) {
                MainCanvas.handleKeyRelease(this.mapKeyCode(key));
	}

	/**
	 * Touch is handled only when GameConfig.touchEnabled is set. A tap becomes the same code as a
	 * key press; a miss gives 0. The last test covers a rectangle offset by skipSpotOffsetX and
	 * skipSpotOffsetY, and it is used only on level 1 while the tutorial (Demo) runs.
	 */
	public final void pointerPressed(int x, int y) {
                if (!GameConfig.touchEnabled) {
                        return;
                }
                // Rectangles are tested in the order 5, 3, 4, 1, 2, 6, 7 and then the skip spot,
                // and the first hit wins. The skip spot is 56 by 24 at (92, 30) plus the offsets,
                // and it gives 49, the code of key '1'. A miss still calls handleKeyPress() with
                // 0.
                this.pressedKey = ImageTools.pointInRect(x, y, this.btn5X, this.btn5Y, this.btn5W, this.btn5H) ? -5 : ImageTools.pointInRect(x, y, this.btn3X, this.btn3Y, this.btn3W, this.btn3H) ? -3 : ImageTools.pointInRect(x, y, this.btn4X, this.btn4Y, this.btn4W, this.btn4H) ? -4 : ImageTools.pointInRect(x, y, this.btn1X, this.btn1Y, this.btn1W, this.btn1H) ? -1 : ImageTools.pointInRect(x, y, this.btn2X, this.btn2Y, this.btn2W, this.btn2H) ? -2 : ImageTools.pointInRect(x, y, this.btn6X, this.btn6Y, this.btn6W, this.btn6H) ? -6 : ImageTools.pointInRect(x, y, this.btn7X, this.btn7Y, this.btn7W, this.btn7H) ? -7 : GameWorld.level == 1 && Demo.running && ImageTools.pointInRect(x, y, 92 + GameConfig.skipSpotOffsetX, 30 + GameConfig.skipSpotOffsetY, 56, 24) ? 49 : 0;
                this.handleKeyPress(this.pressedKey);
	}

	public final void pointerReleased(int x, int y) {
		if (!GameConfig.touchEnabled) {
			return;
		}
                MainCanvas.handleKeyRelease(this.pressedKey);
	}

	/**
	 * Builds the target screen only if its field is null and closes the screens it leaves:
	 * switching to 1 releases splash and world, and switching to 2 releases the menu. screenState
	 * is set last, once the target exists.
	 */
	private void switchScreen(byte screen) {
		switch (screen) {
                        case 0: {
                                if (this.splash != null) break;
                                this.splash = new SplashScreen();
				break;
			}
                        case 1: {
                                this.closeScreen((byte) 0);
				// Closing the world means a later switch to 2 builds a new GameWorld.
				this.closeScreen((byte) 2);
                                if (menu != null) break;
                                menu = new MenuScreen();
				break;
			}
                        case 2: {
                                this.closeScreen((byte) 1);
                                if (world != null) break;
                                world = new GameWorld();
			}
		}
		screenState = screen;
	}

	/**
	 * Releases one screen and nulls its field so switchScreen() builds a fresh one; a null screen
	 * is skipped.
	 */
	private void closeScreen(byte screen) {
		switch (screen) {
                        case 0: {
                                if (this.splash == null) break;
                                this.splash.release();
				this.splash = null;
				break;
			}
                        case 1: {
                                if (menu == null) break;
                                menu.release();
				menu = null;
				break;
			}
                        case 2: {
                                if (world == null) break;
                                world.release();
				world = null;
			}
		}
	}

	/**
	 * Frees all three screens and closes every MIDI player, leaving manager null.
	 */
	public final void releaseResources() {
                if (this.splash != null) {
                        this.splash.release();
                        this.splash = null;
                }
                if (menu != null) {
                        menu.release();
                        menu = null;
                }
                if (world != null) {
                        world.release();
                        world = null;
                }
		if (manager != null) {
                        manager.closeAll();
                        manager = null;
		}
	}

	protected final void showNotify() {
		resumeGame();
	}

	/**
	 * When pauseSource is PAUSED_BY_APP, hiding the canvas does not pause the game.
	 */
	protected final void hideNotify() {
                if (Midlet.pauseSource != Midlet.PAUSED_BY_APP) {
                        Midlet.pauseSource = Midlet.PAUSED_BY_HIDE;
			MainCanvas.pauseGame();
		}
	}

        public final void run() {
                int i;
                timingsDirty = true;
                while (running) {
                        if (timingsDirty) {
                                i = 0;
                                while (i < frameTimes.length) {
                                        frameTimes[i] = 0L;
                                        ++i;
                                }
				sampleStart = 0;
                                sampleCount = 0;
                                timingsDirty = false;
			}
			frameStartTime = System.currentTimeMillis();
			++frameCount;
			if (pendingSwitch) {
                                pendingScreen = -3;
                                switchScreen((byte) 1);
                                pendingSwitch = false;
			}
                        // serviceRepaints() blocks until paint() returns, so each pass updates and
                        // draws once before its time is measured.
                        repaint();
                        serviceRepaints();
			// A short pass sleeps the rest of 30 ms: 12 ms of work sleeps 18 ms, and longer passes
			// do not sleep.
			if ((frameElapsed = System.currentTimeMillis() - frameStartTime) < 30L) {
                                try {
                                        Thread.sleep(30L - frameElapsed);
                                } catch (InterruptedException e) {}
			}
			// Once the buffer is full, the oldest slot moves forward one, wrapping at 33, and the
			// count stays at 33.
			if (++sampleCount > frameTimes.length) {
                                if (((sampleStart += sampleCount - frameTimes.length) >= frameTimes.length))
                                        sampleStart -= frameTimes.length;
                                sampleCount = frameTimes.length;
			}
			int sampleIndex;
			// The newest slot is sampleStart + sampleCount - 1 wrapped into 0..32; with start 30
			// and count 5 it is 34 - 33 = 1.
			if ((sampleIndex = sampleStart + sampleCount - 1) >= frameTimes.length) {
                                sampleIndex -= frameTimes.length;
			}
			frameTimes[sampleIndex] = System.currentTimeMillis() - frameStartTime;
			// Walks back from the newest sample. Once the sum passes 500 ms, older samples are
			// dropped and timeScale = 330 * sum / count / 1000. With 30 ms passes the sum reaches
			// 510 at 17 samples, giving 9, clamped to 10; with 60 ms passes it reaches 540 at 9
			// samples, giving 19.
			recentSum = 0L;
			i = 0;
			while (i < sampleCount) {
                                if (sampleIndex < 0)
                                        sampleIndex += frameTimes.length;
                                if ((recentSum += frameTimes[sampleIndex]) > 500L) {
					sampleStart = sampleIndex;
					sampleCount = i + 1;
					timeScale = (int) (330L * recentSum / sampleCount / 1000L);
					break;
				}
                                ++i;
                                --sampleIndex;
			}
			if (i == sampleCount) {
                                timeScale = (int) (330L * recentSum / sampleCount / 1000L);
			}
			// timeScale is always kept within 10 to 80.
			if (timeScale > 80) {
                                timeScale = 80;
			} else if (timeScale < 10) {
                                timeScale = 10;
			}
		}
		Midlet.instance.exit();
	}

	/**
	 * Runs the per-pass update as well as the drawing. The second switch reads screenState again,
	 * so a screen switched to during the update is drawn in that same pass.
	 */
	public final void paint(Graphics g) {
                switch (gameState) {
                        case 0: {
				switch (screenState) {
                                        case 0: {
                                                if (this.splash == null) break;
                                                this.splash.update();
						if (!this.splash.isFinished()) break;
                                                this.switchScreen((byte) 1);
						break;
					}
                                        case 1: {
                                                if (menu == null) break;
                                                // A menu update result of -100 starts the world; any
                                                // other value keeps the menu.
                                                if (menu.update() != -100) break;
                                                this.switchScreen((byte) 2);
						break;
					}
                                        case 2: {
                                                if (world == null) break;
                                                world.update();
					}
				}
                                switch (screenState) {
                                        case 0: {
                                                if (this.splash == null) break;
                                                this.splash.paint(g);
                                                break;
					}
                                        case 1: {
                                                if (menu == null) break;
                                                menu.paint(g);
						break;
					}
                                        case 2: {
                                                if (world == null) break;
                                                world.paint(g);
					}
				}
                                break;
			}
                        case 1: {
                                // The pause text appears only after resumeGame() has cleared
                                // paused while gameState is still 1.
                                if (!paused) {
                                        ImageTools.fillBackground(g, 0);
                                        g.setFont(GameConfig.textFont);
                                        g.setColor(16776960);
                                        // On a 640-pixel-wide canvas only the background is
                                        // filled. Anchor 33 is HCENTER|BOTTOM, which centres the
                                        // first string on the centre point, and 36 is LEFT|BOTTOM,
                                        // which puts the second string in the bottom-left corner.
                                        if (this.getWidth() != 640) {
                                                g.drawString("\u6e38\u620f\u6682\u505c\u4e2d", GameConfig.centerX, GameConfig.centerY, 33);
                                                g.drawString("\u7ee7\u7eed", 0, GameConfig.screenHeight, 36);
                                        }
                                }
                                break;
                        }
                        case 2: {
                                // Ending the loop makes run() exit the MIDlet.
                                MainCanvas.running = false;
                                break;
                        }
                }
	}
}
