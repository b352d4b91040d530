/*
 * Checks the title menu in the running game. open moves the menu cursor with key -2 until
 * menuIndex equals the entry, presses -5, and waits until the menu state equals that entry and
 * ImageTools.keyReady holds; the tests then read menu fields through Emu.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ImageTools;

public class MenuTest {
	@BeforeClass
	public static void title() throws Exception {
		Emu.toTitle();
	}

	static void open(final int entry) throws Exception {
		Emu.waitFor("the title menu", new Emu.Cond() {
			public boolean holds() throws Exception {
				// Key presses start only once the menu is at the title state -3 and also reports
				// keyReady.
				return state() == -3 && ImageTools.keyReady;
			}
		}, 5000);
		// An entry that menuIndex never reaches would loop here forever.
		while (((Number) Emu.get(MainCanvas.menu, "menuIndex")).intValue() != entry) {
			Emu.key(-2);
		}
		Emu.key(-5);
		Emu.waitFor("menu entry " + entry, new Emu.Cond() {
			public boolean holds() throws Exception {
				return state() == entry && ImageTools.keyReady;
			}
		}, 5000);
	}

	static int state() throws Exception {
		return ((Number) Emu.get(MainCanvas.menu, "state")).intValue();
	}

	@Test
	public void helpPagesForwardAndStopsAtTheLastPage() throws Exception {
		open(3);
		assertEquals(1, ImageTools.selectedItem);
		assertTrue(ImageTools.itemLimit >= 2);
		// Two presses beyond itemLimit check that paging stops at the last page rather than
		// wrapping.
		for (int i = 0; i < ImageTools.itemLimit + 2; i++) {
			Emu.key(-4);
		}
		assertEquals(ImageTools.itemLimit, ImageTools.selectedItem);
		Emu.key(-3);
		assertEquals(ImageTools.itemLimit - 1, ImageTools.selectedItem);
		Emu.key(-7);
	}

	@Test
	public void levelSelectOpensOnlyTheFirstLevel() throws Exception {
		open(0);
		int[] open = (int[]) Emu.get(MainCanvas.menu, "levelUnlocked");
		assertEquals(1, open[0]);
		assertEquals(0, open[1]);
		// A locked level does not start.
		Emu.key(-4);
		Emu.key(-5);
		Emu.frames(10);
		// State 0 is still level select, since the locked second level did not start.
		assertEquals(0, state());
		Emu.key(-7);
	}

	@Test
	public void soundSettingTurnsTheMusicOff() throws Exception {
		open(2);
		Emu.key(-7);
		assertEquals(0, MidiPlayer.volume);
		open(2);
		// Key -6 turns music back on, so volume is above zero again.
		Emu.key(-6);
		assertTrue(MidiPlayer.volume > 0);
	}
}
