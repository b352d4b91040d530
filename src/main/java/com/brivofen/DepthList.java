package com.brivofen;

import unnamed.Renderable;

/**
 * The depth list behind GameWorld.slotPool: one owner per id, ids from 1 up (0 means none).
 * GameWorld.paint copies the live ids, then draws their shadows and their bodies sorted by
 * getState.
 */
public final class DepthList {
	/**
	 * Indexed by id; slot 0 stays empty. The hero takes 1 id plus up to 5 splashes, Barrier up to
	 * 41 sprites.
	 */
	Renderable[] owners = new Renderable[64];

	/**
	 * Returns the lowest free id, or 0 when all are taken.
	 */
	final int acquire(Renderable owner) {
		for (int id = 1; id < owners.length; id++) {
			if (owners[id] == null) {
				owners[id] = owner;
				return id;
			}
		}
		return 0;
	}

	/**
	 * Freeing 0 or a free id does nothing.
	 */
	final void release(int id) {
		owners[id] = null;
	}
}
