package com.brivofen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.LevelStore;
import unnamed.RankingStore;

public class StoresAndMapsTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	@Test
	public void levelMapLoadsWithItsSizeAndWalls() {
		TileMap map = new TileMap();
		assertTrue(map.loadMap((byte) 1));
		assertEquals(8 * 50, map.getMapWidth());
		assertEquals(10 * 50, map.getMapHeight());
		// The border is wall; the middle is open grass.
		assertTrue(map.getCollision(5, 200, 20, 20) > 0);
		assertEquals(0, map.getCollision(200, 200, 20, 20));
		map.release();
	}

	@Test
	public void rankingKeepsTheThreeBestAcrossAReload() {
		RankingStore ranking = RankingStore.getInstance();
		assertArrayEquals(new int[] { 0, 0, 0 }, ranking.getScores());
		for (int i = 0; i < 3; i++) {
			assertTrue(ranking.getNames()[i] != null);
		}
		ranking.addRecord(100, "AAA");
		ranking.addRecord(300, "BBB");
		ranking.addRecord(200, "CCC");
		ranking.addRecord(50, "DDD");
		assertArrayEquals(new int[] { 300, 200, 100 }, ranking.getScores());
		ranking.load();
		assertArrayEquals(new int[] { 300, 200, 100 }, ranking.getScores());
		assertArrayEquals(new String[] { "BBB", "CCC", "AAA" }, ranking.getNames());
	}

	@Test
	public void aFirstStartOpensTheFirstLevel() throws Exception {
		// A store of another name stands in for the phone's empty record store at a first start.
		Constructor<LevelStore> c = LevelStore.class.getDeclaredConstructor(String.class);
		c.setAccessible(true);
		LevelStore first = c.newInstance("first-start");
		first.loadLevels();
		assertEquals(1, first.getLevels()[0]);
		assertEquals(0, first.getLevels()[1]);
		// The game's own store is open again for the other tests.
		LevelStore.getInstance().loadLevels();
	}
}
