package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The hero's trail: a closed walk becomes one hole, an open walk none, and the title chase none.
 * The walk steers the hero through Hero.update and drawPlayer while the game's own loop is
 * paused.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrailTest {
	private static int tick;
	private static long now = System.currentTimeMillis();
	private static Image screen;

	static int holes() throws Exception {
		int n = 0;
		int[] starts = (int[]) Emu.get(Hero.effectManager, "startTimes");
		for (int i = 0; i < starts.length; i++) {
			if (starts[i] != 0) {
				n++;
			}
		}
		return n;
	}

	/** Holds one direction until the hero's feet pass the given line, or it dies. */
	static void steer(Hero hero, int dx, int dy, int line) {
		hero.rightHeld = dx > 0;
		hero.leftHeld = dx < 0;
		hero.downHeld = dy > 0;
		hero.upHeld = dy < 0;
		for (int i = 0; i < 400 && hero.alive && (dx != 0 ? (hero.posX - line) * dx : (hero.posY - line) * dy) <= 0; i++) {
			step(hero);
		}
	}

	/** One frame of the hero: update, then its drawing, where it dies and finds its way back. */
	static void step(Hero hero) {
		hero.update(++tick, now += 30, tick);
		hero.drawPlayer(screen.getGraphics());
	}

	@Test
	public void aClosedWalkMakesOneHoleThatKillsAndAnOpenWalkNone() throws Exception {
		Emu.toTitle();
		Emu.frames(60);
		assertEquals(0, holes());
		PlayTest.startLevelOne();
		PlayTest.closePanel(-5);
		Emu.key('1');
		Emu.frames(2);
		Midlet.screen.hideNotify();
		Emu.frames(2);
		Hero hero = GameWorld.hero;
		screen = Image.createImage(240, 320);
		steer(hero, 0, 1, 330);
		assertEquals(0, holes());
		steer(hero, 1, 0, 220);
		steer(hero, 0, -1, 250);
		steer(hero, -1, 0, 130);
		steer(hero, 0, 1, 380);
		assertEquals(1, holes());
		// Stepping back into the fresh hole kills the hero; it comes back on its trail.
		steer(hero, 1, 0, 170);
		steer(hero, 0, -1, 300);
		assertFalse(hero.alive);
		hero.upHeld = false;
		for (int i = 0; i < 100 && !hero.alive; i++) {
			step(hero);
		}
		assertTrue(hero.alive);
		assertFalse(Hero.effectManager.hitTest(hero.posX - 5, hero.posY - 5, 10, 10, false));
	}

	@Test
	public void bTwoSplashesThatEndTogetherGiveBackBothSlots() throws Exception {
		// A first paint gives back the splash of the walk's fall. Then two enemies that fall in the
		// same frame leave two splashes on the hero's depth ids.
		GameWorld world = (GameWorld) Emu.get(MainCanvas.class, "world");
		world.paint(screen.getGraphics());
		Hero hero = GameWorld.hero;
		hero.addEffect(150, 200, 0, true);
		hero.addEffect(180, 200, 0, true);
		for (int i = 0; i < 30; i++) {
			step(hero);
		}
		world.paint(screen.getGraphics());
		int ids = 0;
		for (int id = 1; id < GameWorld.slotPool.owners.length; id++) {
			if (GameWorld.slotPool.owners[id] == hero) {
				ids++;
			}
		}
		assertEquals(1, ids);
	}
}
