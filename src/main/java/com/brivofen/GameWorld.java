package com.brivofen;

import javax.microedition.lcdui.Graphics;

import unnamed.GameConfig;
import unnamed.ImageTools;
import unnamed.LevelStore;
import unnamed.Renderable;

/**
 * The play screen (MainCanvas screen 2): one of the 12 levels with its hero, enemies, traps and
 * pickups, and the in-game menus of GameMenu. While a menu is open play is paused and keys go to
 * the menu; the menu reports that it has closed by clearing running.
 */
public final class GameWorld {
	/**
	 * Total paused time, the system pause (MainCanvas) and the in-game menus; currentTime leaves it
	 * out.
	 */
	static long pausedTime;
	static Hero hero;
	/**
	 * 1-based level number; MenuScreen sets it before MainCanvas creates the screen.
	 */
	static int level;
	static Barrier barrier;
	static TileMap tileMap;
	static DepthList slotPool;
	static TrapManager trapManager;
	/**
	 * Cleared by GameMenu when a panel has closed and by Hero on game over; update sets it again.
	 */
	static boolean running = true;
	static boolean paused;
	/**
	 * Seconds left.
	 */
	static int secondsLeft;
	static int gameTick;
	static long startTime;
	static long currentTime;

	private GameMenu menu;
	private boolean menuActive;
	private MapCell mapCell;
	/**
	 * Set while the level-1 tutorial is due or running (Demo.running); when Demo.running drops,
	 * level 1 starts again for the player.
	 */
	private boolean tutorial;
	/**
	 * currentTime at which the running second began.
	 */
	private long secondStart;
	/**
	 * Copy of the live depth ids, sorted by getState, with their owners and keys.
	 */
	private int[] ids = new int[64];
	private int[] keys = new int[64];
	private Renderable[] owners = new Renderable[64];

	/**
	 * Per level: {start x, start y, seconds, bonus waves (1 on)}, enemies {type, x, y, vx, vy},
	 * emitters {row y, period, chance %}, traps {x, y, r, angle, clockwise (1 on)}, items
	 * {type, x, y}. Enemy 1 of level 1 is the one the tutorial route circles (Barrier slot 1).
	 */
	private static final short[][][] LEVELS = {
		{{100, 160, 150, 0}, {2, 140, 300, 0, 1, 1, 130, 150, 1, 0, 1, 240, 320, -1, 0}, {}, {}, {0, 300, 280, 4, 70, 200}},
		{{250, 250, 150, 0}, {1, 80, 170, 1, 0, 2, 270, 80, 0, 1, 7, 100, 330, 1, 0}, {}, {150, 110, 3, 0, 0}, {2, 300, 300, 7, 200, 80}},
		{{250, 250, 140, 0}, {0, 90, 300, 1, 1, 1, 200, 100, -1, 0, 2, 280, 330, 0, -1}, {}, {100, 400, 3, 45, 1}, {0, 300, 80, 1, 70, 200, 6, 180, 380}},
		{{250, 250, 140, 0}, {6, 80, 320, 0, 0, 7, 120, 420, 1, 0, 1, 300, 150, -1, 0, 3, 330, 330, 0, 0}, {120, 160, 60}, {180, 160, 3, 0, 1}, {3, 370, 200, 5, 70, 450}},
		{{250, 250, 130, 0}, {8, 80, 120, 0, 0, 0, 320, 140, -1, 1, 2, 100, 380, 0, -1, 10, 340, 380, 1, 1}, {}, {200, 400, 4, 0, 0}, {11, 380, 120, 9, 70, 300}},
		{{250, 250, 130, 0}, {11, 90, 330, 1, 1, 7, 200, 100, -1, 0, 1, 300, 380, 1, 0, 2, 330, 180, 0, 1}, {400, 120, 50}, {130, 200, 3, 90, 0}, {0, 200, 450, 4, 380, 300, 7, 60, 400}},
		{{250, 250, 130, 0}, {0, 80, 150, 1, 1, 6, 350, 150, 0, 0, 8, 80, 380, 0, 0, 10, 380, 400, -1, 1}, {}, {250, 420, 4, 0, 1, 180, 100, 3, 45, 0}, {2, 400, 300, 3, 60, 300, 10, 250, 120}},
		{{250, 250, 120, 0}, {11, 370, 150, -1, 1, 7, 120, 130, 1, 0, 0, 100, 400, 1, -1, 4, 320, 330, 0, 0, 2, 380, 420, 0, -1}, {460, 90, 70}, {180, 330, 4, 0, 0}, {6, 300, 80, 5, 70, 470, 0, 430, 330}},
		{{250, 250, 120, 0}, {8, 370, 130, 0, 0, 6, 80, 160, 0, 0, 10, 120, 420, 1, 1, 2, 330, 400, 0, 1, 7, 200, 470, -1, 0}, {100, 100, 60}, {400, 300, 4, 0, 1, 150, 300, 3, 90, 0}, {0, 250, 460, 9, 420, 450, 11, 200, 80}},
		{{250, 250, 120, 0}, {11, 380, 320, 1, -1, 8, 90, 380, 0, 0, 0, 150, 120, -1, 1, 7, 300, 480, 1, 0, 6, 400, 450, 0, 0}, {100, 120, 60}, {250, 400, 5, 0, 0, 350, 150, 3, 45, 1}, {3, 70, 300, 5, 480, 300, 0, 200, 560}},
		{{250, 250, 110, 0}, {6, 80, 130, 0, 0, 6, 380, 400, 0, 0, 11, 120, 420, 1, 1, 10, 300, 130, -1, 1, 7, 200, 500, 1, 0}, {330, 100, 50, 100, 140, 50}, {420, 300, 4, 0, 1, 130, 300, 4, 90, 0}, {7, 250, 80, 2, 480, 500, 0, 250, 560}},
		{{250, 250, 110, 1}, {0, 400, 300, -1, 1, 8, 90, 400, 0, 0, 11, 450, 450, -1, -1, 6, 150, 130, 0, 0, 7, 250, 540, 1, 0, 10, 350, 150, 1, 1}, {500, 150, 50}, {250, 420, 5, 0, 1, 450, 150, 3, 45, 0, 120, 300, 4, 90, 1}, {3, 300, 80, 11, 520, 400, 9, 70, 560, 0, 500, 300}}
	};

	/**
	 * Leaves a paintable world: MainCanvas paints it before the first update.
	 */
	GameWorld() {
		running = true;
		paused = false;
		pausedTime = 0L;
		currentTime = System.currentTimeMillis();
		// The depth list comes first: Hero and Barrier take their ids from it.
		slotPool = new DepthList();
		tileMap = new TileMap();
		hero = new Hero(true);
		barrier = new Barrier();
		trapManager = new TrapManager();
		mapCell = new MapCell();
		menu = new GameMenu();
		tutorial = level == 1;
		startLevel();
		openMenu(44);
	}

	/**
	 * Sets up the current level from LEVELS; the hero is placed by its next update.
	 */
	private void startLevel() {
		short[][] data = LEVELS[level - 1];
		tileMap.loadMap((byte) level);
		barrier.clearAll();
		barrier.setMapSize(tileMap.getMapWidth(), tileMap.getMapHeight());
		barrier.bonusActive = data[0][3] != 0;
		for (int i = 0; i < data[1].length; i += 5) {
			barrier.spawnWithVelocity(data[1][i], data[1][i + 1], data[1][i + 2], data[1][i + 3], data[1][i + 4]);
		}
		for (int i = 0; i < data[2].length; i += 3) {
			barrier.addEffect(0, data[2][i], 0, 0, data[2][i + 1], data[2][i + 2]);
		}
		trapManager.deactivateAll();
		for (int i = 0; i < data[3].length; i += 5) {
			trapManager.spawn(data[3][i], data[3][i + 1], data[3][i + 2], data[3][i + 3], data[3][i + 4] != 0);
		}
		mapCell.place(data[4]);
		// posX/posY too, so the camera is right before the first update.
		hero.respawnX = hero.posX = data[0][0];
		hero.respawnY = hero.posY = data[0][1];
		hero.pendingRespawn = true;
		secondsLeft = data[0][2];
		startTime = secondStart = currentTime;
	}

	private void openMenu(int state) {
		menu.enterState((byte) state);
		menuActive = true;
		paused = true;
		// A game over flagged in this frame must not read as a closed panel.
		running = true;
	}

	/**
	 * The open panel has finished closing.
	 */
	private void closeMenu() {
		menuActive = false;
		paused = false;
		switch (menu.screenState) {
			case 44:
				if (tutorial) {
					Demo.running = true;
					hero.pendingTimer = true;
				}
				break;
			case 19:
				// next level
				level++;
				// fall through
			case 11:
				// retry (GameMenu has zeroed the score) or the next level
				startLevel();
				openMenu(44);
				break;
		}
	}

	final void update() {
		// While paused, pausedTime grows so that currentTime stands still.
		if (paused) {
			pausedTime = System.currentTimeMillis() - currentTime;
		}
		currentTime = System.currentTimeMillis() - pausedTime;
		if (!running) {
			running = true;
			if (menuActive) {
				closeMenu();
			}
		}
		if (tutorial && !menuActive && !Demo.running) {
			tutorial = false;
			startLevel();
		}
		if (!paused) {
			gameTick++;
			trapManager.rotate();
			if (secondsLeft > 0 && currentTime - secondStart >= 1000) {
				secondStart += 1000;
				secondsLeft--;
			}
		}
		hero.update(gameTick, currentTime, gameTick);
		barrier.update(gameTick, hero, gameTick);
		if (!paused) {
			mapCell.update(hero);
		}
		if (!menuActive && !tutorial) {
			if (Hero.levelCleared) {
				// The cached levels are reloaded first, or an earlier unlock would be written back.
				LevelStore.getInstance().loadLevels();
				LevelStore.getInstance().markLevelCleared(level + 1);
				openMenu(level == 12 ? 119 : 19);
			} else if (Hero.gameOver || (secondsLeft <= 0 && !hero.bonusAnimating)) {
				openMenu(11);
			}
		}
	}

	final void paint(Graphics g) {
		// drawTiles sets the camera that everything below uses.
		tileMap.drawTiles(g);
		int viewX = tileMap.viewX;
		int viewY = tileMap.viewY;
		Hero.effectManager.render(g, viewX, viewY);
		barrier.paintEffects(g, viewX, viewY);
		hero.drawSink(g, viewX, viewY);
		hero.drawShadowEffects(g, viewX, viewY);
		tileMap.drawTypeOneObjects(g);
		mapCell.draw(g, viewX, viewY);
		// Copy the live ids sorted by getState (insertion), since Hero frees ids while painting.
		int n = 0;
		for (int id = 1; id < slotPool.owners.length; id++) {
			if (slotPool.owners[id] != null) {
				int key = slotPool.owners[id].getState(id);
				int j = n;
				while (j > 0 && keys[j - 1] > key) {
					keys[j] = keys[j - 1];
					ids[j] = ids[j - 1];
					owners[j] = owners[j - 1];
					j--;
				}
				keys[j] = key;
				ids[j] = id;
				owners[j] = slotPool.owners[id];
				n++;
			}
		}
		for (int i = 0; i < n; i++) {
			owners[i].paintFocus(g, ids[i]);
		}
		for (int i = 0; i < n; i++) {
			owners[i].paint(g, ids[i]);
		}
		trapManager.draw(g);
		tileMap.drawTypeTwoObjects(g);
		// HUD: HP bar, score top left, seconds left top right (drawNumber right-aligns on the units
		// digit), announcements.
		hero.paint(g);
		ImageTools.drawNumber(g, MenuScreen.digitImageAlt, 64, 4, 14, 14, Hero.score, 12);
		ImageTools.drawNumber(g, MenuScreen.digitImageAlt, GameConfig.screenWidth - 18, 4, 14, 14, secondsLeft, 12);
		hero.drawEffects(g);
		if (menuActive) {
			menu.paint(g);
		}
	}

	/**
	 * Returns 1 to go back to the title.
	 */
	final int handleKey(int key) {
		if (menuActive) {
			return menu.keyPressed(key);
		}
		// During the tutorial only '1' (skip) is taken.
		if (Demo.running) {
			if (key == 49) {
				Demo.running = false;
			}
			return -1;
		}
		switch (key) {
			case -6:
				openMenu(15);
				break;
			case -7:
				openMenu(120);
				break;
			case -5:
				hero.startAttack();
				break;
			default:
				hero.onKeyPressed(key);
				break;
		}
		return -1;
	}

	static void handleKeyRelease(int key) {
		// The tutorial route holds the direction flags itself.
		if (!Demo.running) {
			hero.onKeyReleased(key);
		}
	}

	/**
	 * Frees everything and nulls the statics, so the title screen's chase runs without them.
	 */
	final void release() {
		hero.release();
		barrier.clearAll();
		barrier.reset();
		trapManager.release();
		tileMap.release();
		menu.release();
		hero = null;
		barrier = null;
		tileMap = null;
		slotPool = null;
		trapManager = null;
		menu = null;
		mapCell = null;
		Demo.running = false;
		paused = false;
		System.gc();
	}
}
