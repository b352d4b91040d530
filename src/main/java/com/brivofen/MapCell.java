package com.brivofen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pickups of a level. sprites holds one image per item type (Hero.applyItem's types 0..11),
 * also drawn by GameMenu's item inventory; items are placed from GameWorld's level table and are
 * picked up when the hero's box touches them.
 */
public final class MapCell {
	/**
	 * [type][frame]; blank 16x16 placeholders.
	 */
	static Image[][] sprites;
	/**
	 * The level's items as type, x, y triples (world top-left), and which ones are gone.
	 */
	private short[] cells;
	private boolean[] taken;

	MapCell() {
		if (sprites == null) {
			sprites = new Image[12][1];
			for (int t = 0; t < sprites.length; t++) {
				sprites[t][0] = Image.createImage(16, 16);
				Graphics g = sprites[t][0].getGraphics();
				g.setColor(0xF0C040);
				g.fillRect(0, 0, 16, 16);
			}
		}
	}

	final void place(short[] cells) {
		this.cells = cells;
		this.taken = new boolean[cells.length / 3];
	}

	/**
	 * Each item the hero's box touches is applied once and is gone.
	 */
	final void update(Hero hero) {
		for (int i = 0; i < taken.length; i++) {
			if (!taken[i] && hero.hitTest(cells[i * 3 + 1], cells[i * 3 + 2], 16, 16)) {
				taken[i] = true;
				hero.applyItem(cells[i * 3], cells[i * 3 + 1], cells[i * 3 + 2]);
			}
		}
	}

	final void draw(Graphics g, int viewX, int viewY) {
		for (int i = 0; i < taken.length; i++) {
			if (!taken[i]) {
				g.drawImage(sprites[cells[i * 3]][0], cells[i * 3 + 1] - viewX, cells[i * 3 + 2] - viewY, 0);
			}
		}
	}
}
