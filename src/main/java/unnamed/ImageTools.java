package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.brivofen.MainCanvas;

/**
 * Shared drawing helpers, geometry tests and the flags behind the menu's screen transitions and
 * the in-game animated panel.
 */
public final class ImageTools {
	/**
	 * tanTable[k - 1] = round(1000 * tan(k degrees)) for k = 1..89.
	 */
	public static final int[] tanTable = {
		17, 35, 52, 70, 87, 105, 123, 141, 158, 176,
		194, 213, 231, 249, 268, 287, 306, 325, 344, 364,
		384, 404, 424, 445, 466, 488, 510, 532, 554, 577,
		601, 625, 649, 675, 700, 727, 754, 781, 810, 839,
		869, 900, 933, 966, 1000, 1036, 1072, 1111, 1150, 1192,
		1235, 1280, 1327, 1376, 1428, 1483, 1540, 1600, 1664, 1732,
		1804, 1881, 1963, 2050, 2145, 2246, 2356, 2475, 2605, 2747,
		2904, 3078, 3271, 3487, 3732, 4011, 4331, 4705, 5145, 5671,
		6314, 7115, 8144, 9514, 11430, 14301, 19081, 28636, 57290
	};
	/** Raised by drawOverlay once the screen is covered; MenuScreen.update clears it. */
	public static boolean changePending;
	/** Cleared by MenuScreen's key handlers, set again by drawOverlay after the uncover. */
	public static boolean keyReady;
	/** MainCanvas passes keys on only while ready and neither loading nor failed. */
	public static boolean ready = true;
	public static boolean loading;
	public static boolean failed;
	/** 1-based page of the paged text; drawList stores the page count in itemLimit. */
	public static int selectedItem;
	public static int itemLimit;
	/** Animated panel: top-left corner and current half size; GameMenu.enterState resets them. */
	public static int originX;
	public static int originY;
	public static int scrollX;
	public static int scrollY;
	/** 0 while the panel opens, 1 while it is open, 2 while it closes and after. */
	public static int scrollTick;
	/** Set to close the animated panel; cleared when it has closed. */
	public static boolean pressed;

	private static final Random random = new Random();
	private static FrameRenderer frame;
	private static final int OVERLAY_STEPS = 5;
	private static int overlayStep;
	private static boolean uncovering;
	private static long overlayFrame;

	/**
	 * Edges are exclusive: rectangles that only touch do not overlap.
	 */
	public static final boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
	}

	/**
	 * Inclusive on both ends, since EffectRenderer passes bounds whose w and h are extents (one
	 * less than the pixel size).
	 */
	public static final boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh) {
		return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
	}

	/**
	 * The span covers row sy from sx to sx + len, both ends included.
	 */
	public static final boolean pointOnSpan(int px, int py, int sx, int sy, int len) {
		return py == sy && px >= sx && px <= sx + len;
	}

	/**
	 * Rectangle first, then the horizontal line from lx to lx + len (inclusive) on row ly.
	 */
	public static final boolean lineInRect(int rx, int ry, int rw, int rh, int lx, int ly, int len) {
		return ly >= ry && ly < ry + rh && lx < rx + rw && lx + len >= rx;
	}

	public static final boolean lineVisible(int lx, int ly, int len) {
		return lineInRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, lx, ly, len);
	}

	public static final boolean rectVisible(int x, int y, int w, int h) {
		return rectsOverlap(x, y, w, h, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	public static final boolean rectIntersectsLayer(int x, int y, int w, int h, Layer layer, int lw, int lh) {
		return rectsOverlap(x, y, w, h, layer.getX(), layer.getY(), lw, lh);
	}

	/**
	 * Uniform in 0..n-1.
	 */
	public static final int randomInt(int n) {
		return random.nextInt(n);
	}

	public static final void fillBackground(Graphics g, int color) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Draws the cell at (row, col) of a sheet of cellW x cellH cells. mode 1 puts the cell's
	 * top-left at (x, y), mode 0 centres it there. The clip is reset to the full screen after.
	 */
	public static final void drawCell(Graphics g, Image img, int row, int col, int x, int y, int cellW, int cellH, byte mode) {
		if (mode == 0) {
			x -= cellW / 2;
			y -= cellH / 2;
		}
		g.setClip(x, y, cellW, cellH);
		g.drawImage(img, x - col * cellW, y - row * cellH, 20);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Soft-key label in the current font: key 0 is the left "confirm", key 1 the right "back".
	 */
	public static final void drawBottomBar(Graphics g, byte key, int x, int y, int anchor) {
		g.setColor(0);
		// 确定 / 返回
		g.drawString(key == 0 ? "\u786e\u5b9a" : "\u8fd4\u56de", x, y, anchor);
	}

	/**
	 * Draws 1-based page `page` of text in the box, in the current color, and stores the page
	 * count in itemLimit. Composed like FrameRenderer.drawPanel.
	 */
	public static final void drawList(Graphics g, String text, int x, int y, int w, int h, int page) {
		int rows = h / GameConfig.lineHeight;
		// countPages gives the number of lines
		itemLimit = DrawUtil.ceilDiv(DrawUtil.countPages(text, w, GameConfig.cjkGlyphWidth), rows);
		DrawUtil.drawText(g, text, x, y, w, h, g.getColor(), rows, page - 1);
	}

	/**
	 * Static framed panel, drawn by FrameRenderer's frame drawing.
	 */
	public static final void drawPanel(Graphics g, int x, int y, int w, int h) {
		if (frame == null) {
			frame = new FrameRenderer();
		}
		frame.drawFrame(g, x, y, w, h);
	}

	/**
	 * Panel centred on (GameConfig.centerX, centerY), filled with the current color. It grows by step per
	 * call until it is halfW x halfH, then scrollTick becomes 1. Once pressed is set it shrinks;
	 * the call where it has closed clears pressed and returns 1. Every other call returns 0, and
	 * a closed panel stays closed until enterState resets scrollTick to 0.
	 */
	public static final int drawPanel(Graphics g, int halfW, int halfH, int step) {
		if (pressed) {
			scrollTick = 2;
			scrollX = Math.max(scrollX - step, 0);
			scrollY = Math.max(scrollY - step, 0);
			if (scrollX == 0 && scrollY == 0) {
				pressed = false;
				return 1;
			}
		} else if (scrollTick == 0) {
			scrollX = Math.min(scrollX + step, halfW);
			scrollY = Math.min(scrollY + step, halfH);
			if (scrollX == halfW && scrollY == halfH) {
				scrollTick = 1;
			}
		}
		originX = GameConfig.centerX - scrollX;
		originY = GameConfig.centerY - scrollY;
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.fillRect(originX, originY, scrollX << 1, scrollY << 1);
		return 0;
	}

	/**
	 * Drives MenuScreen's screen change. While keyReady is false, black bars close in from the
	 * top and bottom; when the screen is covered changePending is raised once. After
	 * MenuScreen.update has taken it, the bars open again and keyReady is set. Draws nothing
	 * while idle.
	 */
	public static final void drawOverlay(Graphics g) {
		// A gap in frames means the menu was off screen since the last call: after a -100
		// change a level was played and a new MenuScreen was built. The old transition is then
		// stale and starts over, so the new menu still gets its first change.
		if (MainCanvas.frameCount - overlayFrame > 1) {
			overlayStep = 0;
			uncovering = false;
		}
		overlayFrame = MainCanvas.frameCount;
		if (uncovering) {
			if (!changePending && --overlayStep == 0) {
				uncovering = false;
				keyReady = true;
			}
		} else if (!keyReady && ++overlayStep == OVERLAY_STEPS) {
			changePending = true;
			uncovering = true;
		}
		if (overlayStep > 0) {
			int h = (GameConfig.screenHeight + 1) / 2 * overlayStep / OVERLAY_STEPS;
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, GameConfig.screenWidth, h);
			g.fillRect(0, GameConfig.screenHeight - h, GameConfig.screenWidth, h);
		}
	}

	/**
	 * Draws value with a horizontal strip of digit cells (digit d at d * cellW). The units digit
	 * is at x and each higher digit `advance` pixels further left.
	 */
	public static final void drawNumber(Graphics g, Image digits, int x, int y, int cellW, int cellH, int value, int advance) {
		do {
			DrawUtil.drawImageClipped(g, digits, x, y, cellW, cellH, value % 10, 0);
			value /= 10;
			x -= advance;
		} while (value > 0);
	}

	/**
	 * Wraps text into the box like DrawUtil.drawText ('#' and '$' switch the color) and draws it
	 * offset pixels higher, clipped to the box. Returns the text height, past which the text has
	 * left the top, or -1 when text is null or fits (then it is drawn unshifted).
	 */
	public static final int drawScrollText(Graphics g, String text, int x, int y, int w, int h, int color, int offset) {
		if (text == null) {
			return -1;
		}
		int limit = DrawUtil.countPages(text, w, GameConfig.cjkGlyphWidth) * GameConfig.lineHeight;
		if (limit <= h) {
			limit = -1;
			offset = 0;
		}
		int charsPerRow = w / GameConfig.cjkGlyphWidth;
		int col = 0;
		int row = 0;
		g.setClip(x, y, w, h);
		g.setColor(color);
		for (int i = 0; i < text.length(); ++i) {
			char ch = text.charAt(i);
			if (ch == '#') {
				g.setColor(255);
			} else if (ch == '$') {
				g.setColor(color);
			} else {
				g.drawChar(ch, x + col * GameConfig.cjkGlyphWidth, y - offset + row * GameConfig.lineHeight, 20);
				if (++col == charsPerRow) {
					col = 0;
					++row;
				}
			}
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		return limit;
	}
}
