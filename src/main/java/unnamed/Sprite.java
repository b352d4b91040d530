package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The map tiles' frame set; the same as Layer under the name TileMap uses.
 */
public final class Sprite extends Layer
{
    public Sprite(String spritePath, Image image)
    {
        super(spritePath, image);
    }
}
