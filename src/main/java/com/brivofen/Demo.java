package com.brivofen;

/**
 * The level-1 tutorial. While running is set the hero walks its scripted route around enemy
 * slot 1 (Hero.update), the player's keys are ignored, the HP bar is hidden and kills score
 * nothing. GameWorld sets it when the level-1 intro closes and starts the level again for the
 * player once it is cleared.
 */
public final class Demo {
	static boolean running;

	/**
	 * Barrier calls this as sprites are removed while running: the first removal is the enemy that
	 * fell, which ends the tutorial. Repeated calls change nothing more.
	 */
	static void onSpriteRemoved() {
		running = false;
	}
}
