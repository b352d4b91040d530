package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void reachesTheTitleMenuAndPausesWhenHidden() throws Exception {
		Emu.toTitle();
		assertEquals(1, Emu.screen());
		Emu.frames(5);
		MainCanvas.game.sprite.getClass();
		Midlet.instance.pauseApp();
		Emu.frames(3);
		assertEquals(1, ((Byte) Emu.get(MainCanvas.class, "gameState")).intValue());
		Emu.key(-5);
		assertEquals(0, ((Byte) Emu.get(MainCanvas.class, "gameState")).intValue());
		assertTrue(Emu.screen() == 1);
	}
}
