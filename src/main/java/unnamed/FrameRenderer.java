/*
 * Draws bordered boxes and a bottom text panel on a MIDP Graphics, using frame images loaded when
 * the object is built. The constructor loads edge, corner, line and ornament images depending on
 * GameConfig flags. drawFrame tiles a background and then edges and corners into any rectangle,
 * and uses a solid fill when no background image is loaded. drawPanel calls drawFrame twice: once
 * for a full-width panel at the bottom of the screen holding paged body text, and once for a title
 * tab above it holding footerText. Static fields carry the text style, the title text and the
 * computed page count between this class and its callers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameRenderer {
    /**
     * Label drawn in the title tab by drawPanel, so callers set it before drawing; release clears
     * it.
     */
    public static String footerText = null;
    public static int textStyle;
    /**
     * Written by drawPanel with the page count of the last body text it drew.
     */
    public static int visibleLines;
    /**
     * Computed once when the class is initialized, so GameConfig.textFont must already be set at
     * that point. It is three text lines plus 16 pixels, so a 12-pixel font gives 52.
     */
    private static int bottomBarHeight = GameConfig.textFont.getHeight() * 3 + 16;
    /**
     * Static and shared by all instances: each constructor reloads it, and release on any instance
     * clears it.
     */
    private static Image maskImage;
    private Image ornamentImage = null;
    private Image centerImage;
    private Image[] endImages;
    private Image[] sideImages;
    private Image[] cornerImages;
    private Image topLineImage;
    private Image bottomLineImage;

    public FrameRenderer() {
        if (GameConfig.extraArtEnabled) {
            ornamentImage = DrawUtil.loadImage("/res/ui/frame/5.png");
        }
        endImages = new Image[4];
        sideImages = new Image[4];
        cornerImages = new Image[4];
        if (GameConfig.frameImagesEnabled) {
            endImages[0] = DrawUtil.loadImage("/res/ui/frame/B_up.png");
            endImages[1] = DrawUtil.loadImage("/res/ui/frame/B_down.png");
            centerImage = DrawUtil.loadImage("/res/ui/frame/A_conter.png");
            sideImages[0] = DrawUtil.loadImage("/res/ui/frame/A_up.png");
            sideImages[1] = DrawUtil.loadImage("/res/ui/frame/A_down.png");
            sideImages[2] = DrawUtil.loadImage("/res/ui/frame/A_left.png");
            sideImages[3] = DrawUtil.loadImage("/res/ui/frame/A_right.png");
            cornerImages[0] = DrawUtil.loadImage("/res/ui/frame/C_up.png");
            cornerImages[1] = DrawUtil.loadImage("/res/ui/frame/C_down.png");
            cornerImages[2] = DrawUtil.loadImage("/res/ui/frame/C_left.png");
            cornerImages[3] = DrawUtil.loadImage("/res/ui/frame/C_right.png");
            bottomLineImage = DrawUtil.loadImage("/res/ui/frame/line1.png");
            // The top and bottom edges share one line image.
            topLineImage = bottomLineImage;
        }
        maskImage = DrawUtil.loadImage("/res/ui/frame/black_mask.png");
    }

    public final void release() {
        maskImage = null;
        footerText = null;
        ornamentImage = null;
        centerImage = null;
        endImages = null;
        sideImages = null;
        cornerImages = null;
        topLineImage = null;
        bottomLineImage = null;
    }

    /**
     * Clips drawing to the rectangle so tiles may overrun its edges, then resets the clip to the
     * full screen at the end, which later drawing relies on.
     */
    final void drawFrame(Graphics g, int x, int y, int w, int h) {
        final int borderMask = 0x0C1B69;
        Image bg = maskImage;
        Image bgCenter = centerImage;
        Image crossBar = topLineImage;
        Image leftEnd = bottomLineImage;
        Image corner1 = sideImages[2];
        Image corner2 = sideImages[3];
        Image centerBrick = leftEnd;
        Image cross2 = crossBar;
        g.setClip(x, y, w, h);
        if (bg != null) {
            // One extra column and row cover any remainder. With w=100 and a 16-pixel tile there
            // are 7 columns reaching 112 pixels, and the clip trims the excess.
            int cols = w / bg.getWidth() + 1;
            int rows = h / bg.getHeight() + 1;
            for (int col = 0; col < cols; col++) {
                for (int row = 0; row < rows; row++) {
                    g.drawImage(bg, x + col * bg.getWidth(), y + row * bg.getHeight(), 0);
                }
            }
        } else {
            g.setColor(borderMask);
            g.fillRect(x, y, w, h);
        }
        if (cross2 != null) {
            // An edge image at least as wide as the box is drawn once and centred, so a 120-pixel
            // image over w=100 starts at x-10.
            if (cross2.getWidth() >= w) {
                g.drawImage(cross2, x - (cross2.getWidth() - w) / 2, y, 0);
            } else {
                int cols = w / cross2.getWidth() + 1;
                for (int col = 0; col < cols; col++) {
                    g.drawImage(cross2, x + col * cross2.getWidth(), y, 0);
                }
            }
        }
        if (centerBrick != null) {
            if (centerBrick.getWidth() >= w) {
                g.drawImage(centerBrick, x - (centerBrick.getWidth() - w) / 2, y + h - centerBrick.getHeight() + 1, 0);
            } else {
                int cols = w / centerBrick.getWidth() + 1;
                for (int col = 0; col < cols; col++) {
                    g.drawImage(centerBrick, x + col * centerBrick.getWidth(), y + h - centerBrick.getHeight(), 0);
                }
            }
        } else if (cross2 != null) {
            if (cross2.getWidth() >= w) {
                g.drawImage(cross2, x - (cross2.getWidth() - w) / 2, y + h - cross2.getHeight() + 1, 0);
            } else {
                int cols = w / cross2.getWidth() + 1;
                for (int col = 0; col < cols; col++) {
                    g.drawImage(cross2, x + col * cross2.getWidth(), y + h - cross2.getHeight(), 0);
                }
            }
        }
        // The left edge uses sideImages[2], tiled down the full height. The right edge below uses
        // sideImages[3], or reuses the left image when that one is absent.
        if (corner1 != null) {
            int rows = h / corner1.getHeight() + 1;
            for (int row = 0; row < rows; row++) {
                g.drawImage(corner1, x, y + row * corner1.getHeight(), 0);
            }
        }
        if (corner2 != null) {
            int cols = h / corner2.getHeight() + 1;
            for (int col = 0; col < cols; col++) {
                g.drawImage(corner2, x - corner2.getWidth() + w, y + col * corner2.getHeight(), 0);
            }
        } else if (corner1 != null) {
            int rows = h / corner1.getHeight() + 1;
            for (int row = 0; row < rows; row++) {
                g.drawImage(corner1, x - corner1.getWidth() + w, y + row * corner1.getHeight(), 0);
            }
        }
        if (bgCenter != null) {
            // the image holds four corner pieces side by side
            int cornerW = bgCenter.getWidth() >> 2;
            int cornerH = bgCenter.getHeight();
            // The pieces go to the top-left, bottom-left, top-right and bottom-right corners, each
            // cornerW by cornerH and flush with the box. They are drawn last so they cover the
            // edge tiles.
            DrawUtil.drawImageClipped(g, bgCenter, x, y, cornerW, cornerH, 1, 1);
            DrawUtil.drawImageClipped(g, bgCenter, x, y + h - cornerH, cornerW, cornerH, 3, 1);
            DrawUtil.drawImageClipped(g, bgCenter, x + w - cornerW, y, cornerW, cornerH, 0, 1);
            DrawUtil.drawImageClipped(g, bgCenter, x + w - cornerW, y + h - cornerH, cornerW, cornerH, 2, 1);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public final void drawPanel(Graphics g, String bodyText) {
        final int panelColor = 0xFFFFFF;
        final int panelBgColor = 0xFFFFFF;
        int panelW = GameConfig.screenWidth;
        int panelH = bottomBarHeight;
        int padding = 8;
        int panelX = 0;
        int panelY = GameConfig.screenHeight - bottomBarHeight;

        int innerW = panelW - padding * 2;
        // Leaves five pixels of inset above and below the text and eight at each side.
        int innerH = panelH - 10;
        int innerX = panelX + padding;
        int innerY = panelY + 10 / 2;
        drawFrame(g, panelX, panelY, panelW, panelH);
        int totalLines = DrawUtil.countPages(bodyText, innerW, GameConfig.cjkGlyphWidth);
        // Counts the lines that fit the inner height. For example, innerH 42 with lineHeight 14
        // gives 3, and ceilDiv then turns 7 lines into 3 pages.
        int pageSize = innerH / GameConfig.lineHeight;
        int pages = DrawUtil.ceilDiv(totalLines, pageSize);
        DrawUtil.drawText(g, bodyText, innerX, innerY, innerW, innerH, panelColor, pageSize, textStyle);
        visibleLines = pages;
        // The ornament sits right-aligned directly on top of the panel.
        if (ornamentImage != null) {
            g.drawImage(ornamentImage, GameConfig.screenWidth - ornamentImage.getWidth(), GameConfig.screenHeight - bottomBarHeight - ornamentImage.getHeight(), 0);
        }
        String titleText = footerText;
        // This is a y coordinate: the tab, fontHeight+10 high, ends exactly at the panel's top
        // edge.
        int titleX = GameConfig.screenHeight - bottomBarHeight - GameConfig.textFont.getHeight() - 10;
        int titleW = GameConfig.textFont.stringWidth(footerText) + 20;
        int titleH = GameConfig.textFont.getHeight() + 10;
        int tabX = 0;
        int tabY = titleX;
        // Shift binds more loosely than subtraction, so this is half the spare width, which is 10
        // given the 20-pixel margin; centeredY likewise comes to 5.
        int centeredX = titleW - GameConfig.textFont.stringWidth(titleText) >> 1;
        int centeredY = titleH - GameConfig.textFont.getHeight() >> 1;
        drawFrame(g, tabX, tabY, titleW, titleH);
        g.setColor(panelBgColor);
        g.drawString(titleText, centeredX + tabX, tabY + centeredY, Graphics.TOP | Graphics.LEFT);
    }
}
