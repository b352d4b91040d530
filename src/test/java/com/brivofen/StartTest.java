package com.brivofen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	static int gameState() throws Exception {
		return ((Number) Emu.get(MainCanvas.class, "gameState")).intValue();
	}

	@Test
	public void reachesTheTitleMenuAndPausesWhileHidden() throws Exception {
		Emu.toTitle();
		assertEquals(1, Emu.screen());
		Midlet.screen.hideNotify();
		Midlet.screen.showNotify();
		Emu.frames(3);
		assertEquals(1, gameState());
		// Keys other than fire and the left soft key leave the pause screen up.
		Emu.key(-2);
		assertEquals(1, gameState());
		Emu.key(-5);
		assertEquals(0, gameState());
		assertEquals(1, Emu.screen());
	}
}
