/*
 * Static drawing helpers. They load images, draw a page of fixed-width text with '#' and '$'
 * colour markers, count pages and draw one frame of a horizontal image strip. Each clipped draw
 * resets the clip to the full screen afterwards.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
	static {
		new Random();
	}

	/**
	 * Returns null for a null name or when createImage() throws.
	 */
	public static final Image loadImage(String resource) {
		Image img = null;
		if (resource == null) {
			return null;
		}
		try {
			img = Image.createImage(resource);
		} catch (Exception e) {}
		return img;
	}

	private static void resetClip(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Rounds up: 7 and 3 give 2 + 1 = 3, while 6 and 3 give 2. A divisor of 0 throws
	 * ArithmeticException.
	 */
	public static final int ceilDiv(int n, int divisor) {
		if (n % divisor != 0) {
			return n / divisor + 1;
		}
		return n / divisor;
	}

	public static final void drawText(Graphics g, String text, int x, int y, int width, int height, int color, int charCount, int pageIndex) {
		g.setClip(x, y, width, height);
		g.setColor(color);
		int textLen = text.length();
		int totalChars = 0;
		int textPos = 0;
		int charsPerRow = width / GameConfig.cjkGlyphWidth;
		int rows = height / GameConfig.lineHeight;
		// 跳过前面页的字符，颜色标记符 # 和 $ 不计数
		while (textPos < textLen && totalChars != pageIndex * charCount * charsPerRow) {
			char ch;
			if ((ch = text.charAt(textPos)) == '#') {
				g.setColor(255);
				--totalChars;
			} else if (ch == '$') {
				g.setColor(color);
				--totalChars;
			}
			++textPos;
			++totalChars;
		}
		int lineStart = textPos;
		int row = 0;
		while (row < rows) {
			for (int k = lineStart += row == 0 ? 0 : charsPerRow; k < lineStart + charsPerRow; ++k) {
				if (k + 1 > text.length()) {
					DrawUtil.resetClip(g);
					return;
				}
				char ch;
				// A marker bumps lineStart, so it takes no cell and the row reaches one character
				// further; the next row starts right after the last drawn character.
				if ((ch = text.charAt(k)) == '#') {
					g.setColor(255);
					++lineStart;
					continue;
				}
				if (ch == '$') {
					g.setColor(color);
					++lineStart;
					continue;
				}
				g.drawSubstring(text, k, 1, x + (k - lineStart) * GameConfig.cjkGlyphWidth, y + GameConfig.lineHeight * row, 20);
				continue;
			}
			++row;
		}
		DrawUtil.resetClip(g);
	}

	public static int countPages(String fullText, int width, int cjkCharWidth) {
		String fullText2 = fullText;
		int totalChars = 0;
		for (int i = 0; i < fullText2.length(); ++i) {
			if (fullText2.charAt(i) == '#' || fullText2.charAt(i) == '$') continue;
			++totalChars;
		}
		int textLen1 = totalChars;
		int charsPerPage = width / cjkCharWidth;
		// Counts pages by rounding up: 25 characters at 10 each give 3, 20 give 2, and 0 give 0.
		int pageRemainder = textLen1 / charsPerPage + 1;
		if (textLen1 % charsPerPage == 0) {
			--pageRemainder;
		}
		return pageRemainder;
	}

	public static final void drawImageClipped(Graphics g, Image img, int x, int y, int width, int height, int frameIndex, int totalFrames) {
		// Shifts the strip left by frameIndex widths, so with width 32 frame 2 is drawn at x - 64
		// inside the clip.
		int drawX = x - frameIndex * width;
		g.setClip(x, y, width, height);
		g.drawImage(img, drawX, y, 0);
		DrawUtil.resetClip(g);
	}
}
