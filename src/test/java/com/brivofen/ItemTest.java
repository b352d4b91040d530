package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ProgressStore;

/**
 * Pickups on level 1 and the stored items (hot keys and the inventory). The tests run in name
 * order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemTest {
	@BeforeClass
	public static void levelOne() throws Exception {
		Emu.toTitle();
		PlayTest.startLevelOne();
		PlayTest.closePanel(-5);
		Emu.key('1');
	}

	/** The announcement type Hero shows in the centre (hit record row 0). */
	static int announcement() throws Exception {
		return ((int[][]) Emu.get(GameWorld.hero, "hitRecords"))[0][3];
	}

	/** Taps the arrow keys until the hero stands within 6 px of (x, y). */
	static void goTo(int x, int y) throws Exception {
		for (int i = 0; i < 60; i++) {
			int dx = x - GameWorld.hero.posX;
			int dy = y - GameWorld.hero.posY;
			if (Math.abs(dx) <= 6 && Math.abs(dy) <= 6) {
				return;
			}
			int far = Math.abs(dx) > 6 ? Math.abs(dx) : Math.abs(dy);
			Emu.hold(Math.abs(dx) > 6 ? (dx > 0 ? -4 : -3) : (dy > 0 ? -2 : -1), far > 80 ? 8 : 2);
			Emu.waitFor("the hero to stop", new Emu.Cond() {
				public boolean holds() {
					return GameWorld.hero.velocityX == 0 && GameWorld.hero.velocityY == 0;
				}
			}, 10000);
		}
	}

	@Test
	public void a_timeAndScorePickups() throws Exception {
		// The time item lies at (300, 280), the 25-point item at (70, 200), both 16 px square.
		int secs = GameWorld.secondsLeft;
		goTo(308, 290);
		assertTrue(GameWorld.secondsLeft > secs + 50);
		assertEquals(4, announcement());
		goTo(78, 210);
		assertEquals(25, Hero.score);
	}

	@Test
	public void b_hotKeyUsesAStoredTimeItemUntilNoneIsLeft() throws Exception {
		ProgressStore.getInstance().loadRecord();
		int stored = ProgressStore.getInstance().getTimeItems();
		assertTrue(stored > 0);
		for (int i = stored; i > 0; i--) {
			int secs = GameWorld.secondsLeft;
			Emu.key('#');
			assertTrue(GameWorld.secondsLeft >= secs + 99);
			assertEquals(4, announcement());
			// Read back from the record store, as a new start would.
			ProgressStore.getInstance().loadRecord();
			assertEquals(i - 1, ProgressStore.getInstance().getTimeItems());
		}
		int secs = GameWorld.secondsLeft;
		Emu.key('#');
		assertEquals(10, announcement());
		assertTrue(GameWorld.secondsLeft <= secs);
	}

	@Test
	public void c_inventoryUsesTheChosenItem() throws Exception {
		ProgressStore.getInstance().loadRecord();
		int stored = ProgressStore.getInstance().getHealItems();
		Emu.key(-7);
		PlayTest.waitPanel(120);
		// The first row is the full-health item.
		PlayTest.closePanel(-5);
		assertEquals(9, announcement());
		ProgressStore.getInstance().loadRecord();
		assertEquals(stored - 1, ProgressStore.getInstance().getHealItems());
	}
}
