package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The level-1 tutorial: after the intro the hero circles enemy 1 by itself until it falls, for
 * no score, then level 1 starts for the player; '1' (key or touch) skips it.
 */
public class TutorialTest {
	@Test
	public void heroCatchesTheFirstEnemyByItselfThenLevelOneStarts() throws Exception {
		Emu.toTitle();
		PlayTest.startLevelOne();
		PlayTest.closePanel(-5);
		assertTrue(Demo.running);
		// The player's keys are ignored.
		Emu.hold(-3, 10);
		assertFalse(GameWorld.hero.leftHeld);
		Emu.waitFor("enemy 1 to fall", new Emu.Cond() {
			public boolean holds() {
				return GameWorld.barrier.dying[1];
			}
		}, 20000);
		Emu.waitFor("the player's turn", new Emu.Cond() {
			public boolean holds() {
				return !Demo.running;
			}
		}, 10000);
		Emu.frames(2);
		assertEquals(0, Hero.score);
		assertEquals(100, GameWorld.hero.posX);
		assertFalse(GameWorld.barrier.dying[1]);
		assertEquals(1, GameWorld.barrier.spriteData[1][6]);
		PlayTest.quit(true);
	}

	@Test
	public void aTapOnTheSkipSpotSkipsIt() throws Exception {
		Emu.toTitle();
		PlayTest.startLevelOne();
		PlayTest.closePanel(-5);
		Emu.frames(20);
		assertTrue(GameWorld.hero.posX > 100);
		// The touch spot near the top sends '1' while the tutorial runs.
		Midlet.screen.pointerPressed(100, 40);
		Midlet.screen.pointerReleased(100, 40);
		assertFalse(Demo.running);
		Emu.frames(2);
		assertEquals(100, GameWorld.hero.posX);
		assertEquals(160, GameWorld.hero.posY);
		PlayTest.quit(true);
	}
}
