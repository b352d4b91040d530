package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

public final class GameConfig
{
    /**
     * These fields are static and shared by all instances. Constructing a GameConfig overwrites
     * them from /data.bin.
     */
    public static String siteName = null;
    public static String[] menuLabels = new String[6];
    public static String[] messageTexts = new String[12];
    public static String helpText = null;
    public static String gameName = null;
    public static boolean musicEnabled = true;
    public static boolean sfxEnabled = true;
    public static boolean vibrationEnabled = true;
    public static boolean showHints = true;
    public static boolean showScores = true;
    public static boolean fullscreenMode = true;
    public static boolean autoSave = true;
    public static boolean touchControls = true;
    public static boolean invertKeys = true;
    public static boolean logEnabled = true;
    public static boolean debugMode = true;
    public static boolean pauseOnFocusLoss = true;
    public static boolean infiniteLives = true;
    public static byte startLevel = 0;
    public static boolean hasCheckpoint = false;
    public static int highScore = 0;
    public static int bestTime = 0;
    public static boolean adsEnabled = false;
    public static byte defaultLives = 3;
    public static boolean networkEnabled = false;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * These derived positions use the default 240x320 size. They are recomputed in the constructor
     * once the real size has been read.
     */
    public static int centerX = screenWidth >> 1;
    public static int centerY = screenHeight >> 1;
    public static final Font titleFont = Font.getFont(64, 1, 0);
    public static final Font titleAltFont = Font.getFont(64, 1, 16);
    public static final Font textFont = Font.getFont(64, 0, 8);
    public static final int fontHeight = textFont.getHeight();
    public static final int cjkGlyphWidth = textFont.stringWidth("\u963f") + 3;
    public static final int lineHeight = fontHeight + 2;
    public static String downloadUrl = "http://portal.example/gamecms/go/jpgd";
    public static int defaultX = centerX;
    public static int bottomY = screenHeight - 28;
    public static byte cursorSpeed = 77;
    public static byte fadeSpeed = 49;
    public static byte pageSize = 11;
    public static byte maxRetries = 97;
    public static byte volumeStep = 5;
    public static int timeoutMs = 5000;
    public static int titleX = centerX - 90 + 7;
    public static int titleY = centerY - 90 + 5;
    public static int buttonWidth = 170;
    public static int buttonHeight = 150;
    public static int menuX = centerX - 80 + 7;
    public static int menuY = centerY - 80 + 7 + 20;

    /** Loads texts and layout settings from /data.bin. */
    public GameConfig()
    {
        // Fields are read strictly in file order. Adding, removing or reordering any read shifts
        // every later field and corrupts it.
        try {
            InputStream is = getClass().getResourceAsStream("/data.bin");
            DataInputStream dis = new DataInputStream(is);

            gameName = dis.readUTF();
            siteName = dis.readUTF();
            helpText = dis.readUTF();

            for (int i = 0; i < menuLabels.length; ++i) {
                menuLabels[i] = dis.readUTF();
            }
            for (int i = 0; i < messageTexts.length; ++i) {
                messageTexts[i] = dis.readUTF();
            }

            screenWidth = dis.readInt();
            screenHeight = dis.readInt();
            // The center has to be recomputed here because the static initializer used the default
            // screen size.
            centerY = screenHeight >> 1;
            centerX = screenWidth >> 1;

            downloadUrl = dis.readUTF();
            // Values read without being stored still have to be consumed to keep the stream
            // aligned with the file layout.
            dis.readBoolean();
            com.brivofen.GameMenu.scrollText = dis.readUTF();
            startLevel = dis.readByte();
            volumeStep = dis.readByte();
            timeoutMs = dis.readInt();
            com.brivofen.GameMenu.itemDesc0 = dis.readUTF();
            com.brivofen.GameMenu.itemDesc1 = dis.readUTF();
            com.brivofen.GameMenu.itemDesc2 = dis.readUTF();
            com.brivofen.GameMenu.itemDesc3 = dis.readUTF();
            com.brivofen.GameMenu.itemDesc4 = dis.readUTF();
            com.brivofen.GameMenu.itemDesc5 = dis.readUTF();
            cursorSpeed = dis.readByte();
            fadeSpeed = dis.readByte();
            pageSize = dis.readByte();
            maxRetries = dis.readByte();

            // These positions depend on centerX, centerY and screenHeight, so they must come after
            // those values are read.
            defaultX = centerX;
            bottomY = screenHeight - 28;
            titleX = centerX - 90 + 7;
            titleY = centerY - 90 + 5;
            menuX = centerX - 80 + 7;
            menuY = centerY - 80 + 7 + 20;

            hasCheckpoint = dis.readBoolean();
            highScore = dis.readInt();
            bestTime = dis.readInt();

            adsEnabled = dis.readBoolean();
            dis.readInt();
            dis.readBoolean();
            networkEnabled = dis.readBoolean();
            dis.readByte();
            dis.close();
        } catch (IOException e) {
            // If a read fails, fields read before the failure keep their new values. The remaining
            // fields keep their defaults, and no error reaches the caller.
            e.printStackTrace();
        }
    }
}
