package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ImageTools;
import unnamed.LevelStore;
import unnamed.RankingStore;

/**
 * The play screen: level intro, steering, damage, lose and retry, time out, win and the next
 * level, the pause menu, quitting. The tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	@BeforeClass
	public static void levelOne() throws Exception {
		Emu.toTitle();
		startLevelOne();
		closePanel(-5);
		Emu.key('1');
	}

	/** From the title menu, starts level 1 and waits for its intro to be open. */
	static void startLevelOne() throws Exception {
		MenuTest.open(0);
		Emu.key(-5);
		waitPanel(44);
	}

	static GameMenu menu() throws Exception {
		return (GameMenu) Emu.get(Emu.get(MainCanvas.class, "world"), "menu");
	}

	static boolean menuOpen() throws Exception {
		return ((Boolean) Emu.get(Emu.get(MainCanvas.class, "world"), "menuActive")).booleanValue();
	}

	/** Waits until the in-game panel of this state is open and takes keys. */
	static void waitPanel(final int state) throws Exception {
		Emu.waitFor("panel " + state, new Emu.Cond() {
			public boolean holds() throws Exception {
				return Emu.screen() == 2 && GameWorld.hero != null && menuOpen() && menu().screenState == state && ImageTools.scrollTick == 1;
			}
		}, 10000);
	}

	/** Presses a key that closes the open panel and waits until play goes on. */
	static void closePanel(int key) throws Exception {
		Emu.key(key);
		Emu.waitFor("the panel to close", new Emu.Cond() {
			public boolean holds() throws Exception {
				return !GameWorld.paused;
			}
		}, 10000);
	}

	/** Holds a key until the condition holds. */
	static void walk(int key, Emu.Cond until) throws Exception {
		Midlet.screen.keyPressed(key);
		Emu.waitFor("the hero to get there", until, 10000);
		Midlet.screen.keyReleased(key);
		Emu.frames(2);
	}

	static int health() throws Exception {
		return ((Number) Emu.get(Hero.class, "health")).intValue();
	}

	@Test
	public void a_pauseMenuHelpAndSound() throws Exception {
		int tick = GameWorld.gameTick;
		Emu.key(-6);
		waitPanel(15);
		Emu.frames(5);
		assertEquals(tick, GameWorld.gameTick);
		Emu.key(-2);
		Emu.key(-5);
		assertTrue(MidiPlayer.volume > 0);
		Emu.key(-5);
		assertEquals(0, MidiPlayer.volume);
		Emu.key(-2);
		Emu.key(-5);
		waitPanel(2);
		Emu.key(-7);
		waitPanel(15);
		Emu.key(-1);
		Emu.key(-1);
		closePanel(-5);
		Emu.frames(5);
		assertTrue(GameWorld.gameTick > tick);
	}

	@Test
	public void b_steeringAndEnemyDamage() throws Exception {
		// Enemy 1 walks right along y 183..195: the hero steps down to its row and runs into it.
		walk(-2, new Emu.Cond() {
			public boolean holds() {
				return GameWorld.hero.posY > 185;
			}
		});
		walk(-4, new Emu.Cond() {
			public boolean holds() throws Exception {
				return health() < 8;
			}
		});
	}

	@Test
	public void c_hazardTilesKillUntilLoseThenRetry() throws Exception {
		// The bottom row from x 200 is a hazard: each fall there costs 2 health.
		walk(-4, new Emu.Cond() {
			public boolean holds() {
				return GameWorld.hero.posX > 260;
			}
		});
		while (!Hero.gameOver) {
			final int h = health();
			walk(-2, new Emu.Cond() {
				public boolean holds() throws Exception {
					return health() < h;
				}
			});
			Emu.waitFor("the respawn", new Emu.Cond() {
				public boolean holds() {
					return GameWorld.hero.alive || Hero.gameOver;
				}
			}, 10000);
		}
		waitPanel(11);
		Emu.key(-5);
		waitPanel(44);
		closePanel(-5);
		assertEquals(8, health());
		assertEquals(0, Hero.score);
		assertEquals(100, GameWorld.hero.posX);
	}

	@Test
	public void d_timeRunsOut() throws Exception {
		// Stands in for two and a half minutes of waiting.
		GameWorld.secondsLeft = 2;
		waitPanel(11);
		assertEquals(0, GameWorld.secondsLeft);
		Emu.key(-5);
		waitPanel(44);
		closePanel(-5);
		assertEquals(150, GameWorld.secondsLeft);
	}

	@Test
	public void e_clearedLevelOpensTheNextOne() throws Exception {
		// Stands in for trapping every enemy.
		GameWorld.barrier.clearAll();
		waitPanel(19);
		LevelStore.getInstance().loadLevels();
		assertEquals(1, LevelStore.getInstance().getLevels()[1]);
		Emu.key(-5);
		waitPanel(44);
		assertEquals(2, GameWorld.level);
		closePanel(-5);
		assertFalse(Demo.running);
	}

	@Test
	public void f_trapDamage() throws Exception {
		// Level 2's trap turns around (150, 110), up and left of the start.
		final int h = health();
		Midlet.screen.keyPressed(-1);
		walk(-3, new Emu.Cond() {
			public boolean holds() throws Exception {
				return ((int[]) Emu.get(GameWorld.trapManager, "lastHitTime"))[0] != 0;
			}
		});
		Midlet.screen.keyReleased(-1);
		assertTrue(health() < h);
	}

	@Test
	public void g_quitToTheTitle() throws Exception {
		quit(true);
		assertEquals(1, Emu.screen());
		assertEquals(null, GameWorld.hero);
		assertFalse(GameWorld.paused);
		assertEquals("null", RankingStore.getInstance().getNames()[0]);
	}

	@Test
	public void h_aScoreBelowTheTopThreeQuitsStraightToTheTitle() throws Exception {
		for (int i = 0; i < 3; i++) {
			RankingStore.getInstance().addRecord(500, "top");
		}
		startLevelOne();
		closePanel(-5);
		Emu.key('1');
		quit(false);
	}

	@Test
	public void i_spritesThatLeaveTheMapAreAllParkedForReuse() throws Exception {
		startLevelOne();
		closePanel(-5);
		Emu.key('1');
		// Stands in for several bonus waves: nine type 5 sprites leave the map in one frame.
		Emu.key(-6);
		waitPanel(15);
		for (int i = 0; i < 9; i++) {
			GameWorld.barrier.spawnWithVelocity(5, GameWorld.tileMap.getMapWidth() + 10, 100 + i * 20, 3, 0);
		}
		closePanel(-5);
		Emu.frames(5);
		assertEquals(9, ((Number) Emu.get(GameWorld.barrier, "killCount")).intValue());
		quit(false);
	}

	@Test
	public void j_aTrapPastAFullTurnPushesAwayFromItsBar() throws Exception {
		LevelStore.getInstance().markLevelCleared(6);
		Emu.toTitle();
		MenuTest.open(0);
		while (((Number) Emu.get(MainCanvas.menu, "selectedIndex")).intValue() != 5) {
			Emu.key(-4);
		}
		Emu.key(-5);
		waitPanel(44);
		closePanel(-5);
		// Level 6's trap turns counter-clockwise around (130, 200) from 90 degrees. The hero comes
		// up beside it from the right, then the clock stands in for 275 degrees of turning.
		walk(-1, new Emu.Cond() {
			public boolean holds() {
				return GameWorld.hero.posY <= 200;
			}
		});
		walk(-3, new Emu.Cond() {
			public boolean holds() {
				return GameWorld.hero.posX <= 175;
			}
		});
		GameWorld.startTime = GameWorld.currentTime - 36L * 275;
		walk(-3, new Emu.Cond() {
			public boolean holds() throws Exception {
				return ((int[]) Emu.get(GameWorld.trapManager, "lastHitTime"))[0] != 0;
			}
		});
		int x = GameWorld.hero.posX;
		Emu.frames(5);
		assertTrue(GameWorld.hero.posX > x);
	}

	/** Pause, quit, confirm, and with a top score leave name entry with an empty name. */
	static void quit(boolean top) throws Exception {
		Emu.key(-6);
		waitPanel(15);
		Emu.key(-2);
		Emu.key(-2);
		Emu.key(-2);
		Emu.key(-5);
		Emu.key(-6);
		if (top) {
			waitPanel(43);
			Emu.key(-6);
			Emu.key(-7);
			Emu.key(-6);
		}
		Emu.waitFor("the title", new Emu.Cond() {
			public boolean holds() throws Exception {
				return Emu.screen() == 1;
			}
		}, 10000);
	}
}
