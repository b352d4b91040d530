package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image cut into frames. The frame table comes from a .sprite resource: a byte count, then
 * per frame the short x, y, width and height of its rectangle in the image (big-endian).
 * The current frame is drawn with its top-left at the position, inside the caller's clip.
 */
public class Layer
{
    private Image image;
    private short[][] frames;
    private int frame;
    private int x;
    private int y;

    public Layer(String spritePath, Image image)
    {
        this.image = image;
        try {
            InputStream is = getClass().getResourceAsStream(spritePath);
            if (is == null) {
                return;
            }
            DataInputStream dis = new DataInputStream(is);
            short[][] table = new short[dis.readUnsignedByte()][4];
            for (int i = 0; i < table.length; ++i) {
                for (int k = 0; k < 4; ++k) {
                    table[i][k] = dis.readShort();
                }
            }
            dis.close();
            frames = table;
        } catch (IOException e) {
            // A broken table leaves frames null, so nothing is drawn.
        }
    }

    public final void setFrame(int frame)
    {
        this.frame = frame;
    }

    /** Top-left of the frame on screen. */
    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    /** Draws the current frame; drawRegion keeps the clip the caller set. */
    public final void draw(Graphics g)
    {
        if (image == null || frames == null || frame < 0 || frame >= frames.length) {
            return;
        }
        short[] f = frames[frame];
        g.drawRegion(image, f[0], f[1], f[2], f[3], javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void paint(Graphics g)
    {
        draw(g);
    }
}
