/*
 * Holds the game's texts and screen layout as static fields with built-in defaults, and the
 * constructor overwrites them from the /data.bin resource. Values are read strictly in file order.
 * Some are discarded only to keep the stream aligned, and several strings are stored into
 * com.brivofen.GameMenu fields. Layout positions depend on the screen size, so they are computed
 * once at class initialization from 240 by 320 and again in the constructor after the real size is
 * read. If reading throws IOException, fields read before the failure keep their new values and
 * the rest keep their defaults.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

public final class GameConfig
{
    public static String siteName = null;
    public static String[] menuLabels = new String[6];
    public static String[] levelIntroTexts = new String[12];
    public static String helpText = null;
    public static String aboutText = null;
    public static boolean shadowEffectsEnabled = true;
    public static boolean mapObjectsEnabled = true;
    public static boolean splashEffectsEnabled = true;
    public static boolean titleChaseEnabled = true;
    public static boolean menuImagesEnabled = true;
    public static boolean fullscreenMode = true;
    public static boolean extraArtEnabled = true;
    public static boolean touchControls = true;
    public static boolean announcementImagesEnabled = true;
    public static boolean extraDigitFontsEnabled = true;
    public static boolean healthBarImageEnabled = true;
    public static boolean holeRedrawEnabled = true;
    public static boolean frameImagesEnabled = true;
    public static byte scrollStep = 0;
    public static boolean touchEnabled = false;
    public static int skipSpotOffsetX = 0;
    public static int skipSpotOffsetY = 0;
    public static boolean adsEnabled = false;
    public static byte defaultItemCount = 3;
    public static boolean softKeysSwapped = false;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * At class initialization these come from the default size, giving 120 and 160 for 240 by 320.
     * The constructor recomputes both after reading the real size.
     */
    public static int centerX = screenWidth >> 1;
    public static int centerY = screenHeight >> 1;
    public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font titleAltFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int fontHeight = textFont.getHeight();
    /**
     * Width of one sample glyph in the small text font, plus 3 pixels of spacing.
     */
    public static final int cjkGlyphWidth = textFont.stringWidth("\u963f") + 3;
    public static final int lineHeight = fontHeight + 2;
    public static String downloadUrl = "http://portal.example/gamecms/go/jpgd";
    public static int defaultX = centerX;
    public static int bottomY = screenHeight - 28;
    public static byte titleImage1X = 77;
    public static byte titleImage1Y = 49;
    public static byte titleImage2X = 11;
    public static byte titleImage2Y = 97;
    public static byte giftBatchSize = 5;
    public static int timeoutMs = 5000;
    /**
     * With the default center (120, 160), the help text starts at (37, 75) and the intro text at
     * (47, 107). The constructor recomputes these from the loaded center.
     */
    public static int helpTextX = centerX - 90 + 7;
    public static int helpTextY = centerY - 90 + 5;
    public static int helpTextWidth = 170;
    public static int helpTextHeight = 150;
    public static int introTextX = centerX - 80 + 7;
    public static int introTextY = centerY - 80 + 7 + 20;

    /** Loads texts and layout settings from /data.bin. */
    public GameConfig()
    {
        try {
            InputStream is = getClass().getResourceAsStream("/data.bin");
            DataInputStream dis = new DataInputStream(is);

            aboutText = dis.readUTF();
            siteName = dis.readUTF();
            helpText = dis.readUTF();

            // The array lengths fix how many strings are read: 6 menu labels, then 12 level intro
            // texts.
            for (int i = 0; i < menuLabels.length; ++i) {
                menuLabels[i] = dis.readUTF();
            }
            for (int i = 0; i < levelIntroTexts.length; ++i) {
                levelIntroTexts[i] = dis.readUTF();
            }

            screenWidth = dis.readInt();
            screenHeight = dis.readInt();
            // The centers must be updated here, before the derived positions further down use
            // them.
            centerY = screenHeight >> 1;
            centerX = screenWidth >> 1;

            downloadUrl = dis.readUTF();
            // Values read and dropped, here and below, still advance the stream, so the later
            // fields stay aligned with the file layout.
            dis.readBoolean();
            com.brivofen.GameMenu.scrollText = dis.readUTF();
            scrollStep = dis.readByte();
            giftBatchSize = dis.readByte();
            timeoutMs = dis.readInt();
            com.brivofen.GameMenu.itemDesc0 = dis.readUTF();
            com.brivofen.GameMenu.itemDesc1 = dis.readUTF();
            com.brivofen.GameMenu.itemDesc2 = dis.readUTF();
            com.brivofen.GameMenu.itemDesc3 = dis.readUTF();
            com.brivofen.GameMenu.itemDesc4 = dis.readUTF();
            com.brivofen.GameMenu.itemDesc5 = dis.readUTF();
            // readByte is signed, so these positions range from -128 to 127.
            titleImage1X = dis.readByte();
            titleImage1Y = dis.readByte();
            titleImage2X = dis.readByte();
            titleImage2Y = dis.readByte();

            // Positions that depend on the center are recomputed here, because their static
            // initializers saw only the default screen size.
            defaultX = centerX;
            bottomY = screenHeight - 28;
            helpTextX = centerX - 90 + 7;
            helpTextY = centerY - 90 + 5;
            introTextX = centerX - 80 + 7;
            introTextY = centerY - 80 + 7 + 20;

            touchEnabled = dis.readBoolean();
            skipSpotOffsetX = dis.readInt();
            skipSpotOffsetY = dis.readInt();

            adsEnabled = dis.readBoolean();
            dis.readInt();
            dis.readBoolean();
            softKeysSwapped = dis.readBoolean();
            dis.readByte();
            dis.close();
        } catch (IOException e) {
            // The failure is only printed, and the caller gets no sign that loading stopped
            // partway.
            e.printStackTrace();
        }
    }
}
