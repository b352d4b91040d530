package com.brivofen;

/**
 * Hero's trail: a ring of 1024 one-pixel points (xs, ys) with the used and marked flags that
 * EffectRenderer.addShape reads. recordTrail fills the gap of each step one pixel at a time, and
 * when a new point meets an earlier one the closed part goes to addShape, which decides whether a
 * hole is made. Hero's respawn search walks back along the same ring with startIndex, getX and
 * getY.
 */
public final class PlayerController {
	/**
	 * Ring size; Hero wraps its backward search by the same 1024.
	 */
	private static final int SIZE = 1024;

	/**
	 * A meeting counts only with a point at least this many steps back, so the points just laid
	 * never close a loop. A shorter loop could not pass addShape's 12 fresh points anyway.
	 */
	private static final int MIN_LOOP = 12;

	private Hero owner;

	private short[] xs;

	private short[] ys;

	/**
	 * Set by addShape on the points of a made hole; such points are left out of later shapes.
	 */
	private boolean[] used;

	/**
	 * Points that already belong to a closed loop. addShape keeps them in an outline but does not
	 * count them as fresh, so the same loop is not made twice.
	 */
	private boolean[] marked;

	/**
	 * Index of the newest point.
	 */
	private int head;

	/**
	 * Points of the current trail, counted back from head; older slots keep stale positions that
	 * only the respawn search may still read.
	 */
	private int count;

	PlayerController(Hero owner) {
		this.owner = owner;
	}

	/**
	 * Allocates the ring on first use and starts an empty trail at the owner's position. newGame
	 * changes nothing here: the title demo and a game both start from an empty trail.
	 */
	final void init(boolean newGame) {
		// The four arrays are made and dropped together.
		if (xs == null) {
			xs = new short[SIZE];
			ys = new short[SIZE];
			used = new boolean[SIZE];
			marked = new boolean[SIZE];
		}

		clear();
		resetTo(owner.posX, owner.posY);
	}

	/**
	 * Nothing is due per frame: points are laid and loops closed by recordTrail, which Hero calls
	 * right after this.
	 */
	final void update() {
	}

	/**
	 * Lays the step from (prevX, prevY) to (x, y) one pixel at a time, so consecutive points
	 * differ by at most 1 on each axis. If the newest point is not where the step began (the
	 * trail is empty, or the hero was moved from outside), the trail starts again at (prevX,
	 * prevY). A step of length 0 lays nothing.
	 */
	final void recordTrail(short x, short y, short prevX, short prevY) {
		if (count == 0 || xs[head] != prevX || ys[head] != prevY) {
			count = 0;
			addPoint(prevX, prevY);
		}

		int dx = x - prevX;
		int dy = y - prevY;
		int steps = Math.max(Math.abs(dx), Math.abs(dy));
		// The long axis moves 1 per point; the short one is rounded half away from zero, e.g.
		// dx 4, dy 1 gives dy offsets 0, 1, 1, 1 (0.25 -> 0, 0.5 -> 1, 0.75 -> 1, 1).
		for (int i = 1; i <= steps; ++i) {
			int ox = (2 * dx * i + (dx < 0 ? -steps : steps)) / (2 * steps);
			int oy = (2 * dy * i + (dy < 0 ? -steps : steps)) / (2 * steps);
			addPoint(prevX + ox, prevY + oy);
			closeLoop();
		}
	}

	/**
	 * Writes a point after head and clears its flags. Once the ring is full the oldest point is
	 * overwritten.
	 */
	private void addPoint(int x, int y) {
		head = (head + 1) & (SIZE - 1);
		xs[head] = (short) x;
		ys[head] = (short) y;
		used[head] = false;
		marked[head] = false;
		if (count < SIZE) {
			++count;
		}
	}

	/**
	 * Looks back from the newest point for the most recent point at least MIN_LOOP steps back
	 * that lies in its 8-neighbourhood, so a diagonal crossing without a shared pixel is found
	 * too. An unused one closes the loop from it to head (both included): addShape gets it and
	 * its points are marked. If only points of made holes are met, the hero is walking over an
	 * old loop and only the new point is marked.
	 */
	private void closeLoop() {
		boolean overUsed = false;
		for (int k = MIN_LOOP; k < count; ++k) {
			int i = (head - k) & (SIZE - 1);
			if (meets(i)) {
				if (!used[i]) {
					// Of the points met in a row the oldest starts the loop, so a corner that
					// the step cuts diagonally stays in it. Example: a square walked from (100,
					// 100) comes back at (100, 101) and meets (101, 100) and (100, 100).
					while (k + 1 < count && !used[(head - k - 1) & (SIZE - 1)] && meets((head - k - 1) & (SIZE - 1))) {
						++k;
						i = (head - k) & (SIZE - 1);
					}

					Hero.effectManager.addShape(i, head, true, xs, ys, used, marked);
					for (int p = i; ; p = (p + 1) & (SIZE - 1)) {
						marked[p] = true;
						if (p == head) {
							break;
						}
					}

					return;
				}

				overUsed = true;
			}
		}

		if (overUsed) {
			marked[head] = true;
		}
	}

	/**
	 * True when point i lies in the 8-neighbourhood of the newest point, or on it.
	 */
	private boolean meets(int i) {
		return xs[i] - xs[head] <= 1 && xs[head] - xs[i] <= 1 && ys[i] - ys[head] <= 1 && ys[head] - ys[i] <= 1;
	}

	/**
	 * Drops the consumed timeline step's trail (title demo with autoPlay): only the newest point
	 * is kept, so no loop can close and no hole is made.
	 */
	final void cancel(int step) {
		if (count > 1) {
			count = 1;
		}
	}

	/**
	 * Index of the newest point, where Hero's respawn search starts walking back.
	 */
	final int startIndex() {
		return head;
	}

	/**
	 * x of ring slot i (0..1023).
	 */
	final short getX(int i) {
		return xs[i];
	}

	/**
	 * y of ring slot i (0..1023).
	 */
	final short getY(int i) {
		return ys[i];
	}

	/**
	 * Starts the trail again at (x, y) and fills every slot with it, so a backward search that
	 * runs past the oldest point still reads a position the hero stood on.
	 */
	final void resetTo(short x, short y) {
		for (int i = 0; i < SIZE; ++i) {
			xs[i] = x;
			ys[i] = y;
		}

		count = 0;
		addPoint(x, y);
	}

	/**
	 * Ends the current trail on respawn; the next recorded point starts a new one. The ring keeps
	 * its positions for the respawn search.
	 */
	final void reset() {
		count = 0;
	}

	/**
	 * Drops every point and flag.
	 */
	final void clear() {
		count = 0;
		for (int i = 0; i < SIZE; ++i) {
			used[i] = false;
			marked[i] = false;
		}
	}

	final void release() {
		xs = null;
		ys = null;
		used = null;
		marked = null;
		owner = null;
	}
}
