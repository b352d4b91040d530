/*
 * Loads a tile grid and an object list for a numbered map from bundled binary resources, draws the
 * part of the grid around the hero, and answers collision queries against it. loadMap must run
 * first: it fills tiles and buildings and sets the two loaded flags that the draw methods check.
 * drawTiles computes the camera offset viewX/viewY each frame, and drawTypeOneObjects and
 * drawTypeTwoObjects reuse that offset, so they belong after it in the same frame. getCollision
 * handles tile values up to 16 and returns a direction code, while isBlocked handles values from
 * 17 and returns a yes or no answer.
 */
package com.brivofen;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DrawUtil;
import unnamed.GameConfig;
import unnamed.ImageTools;
import unnamed.Sprite;

/**
 * Tile map: grid of tile IDs loaded per map, drawn around the player,
 * with collision tests and two layers of objects (trees, stones, sprites).
 * <p>
 * Tile ID 0 is blank grass; other IDs select frames of the map sprite.
 */
public final class TileMap
{
    /**
     * Static byte sizes shared by every instance; each pixel calculation promotes them to int, so
     * products such as 50 * cols cannot overflow a byte.
     */
    public static byte tileWidth = 50;
    public static byte tileHeight = 50;
    
    /**
     * Read as signed bytes from the first two bytes of the tile file, so a grid is limited to 127
     * by 127.
     */
    private byte cols;              // Terrain map columns
    private byte rows;              // Terrain map rows
    /**
     * Indexed [row][col]; stays null until a tile file has been read, and release() sets it back
     * to null.
     */
    private byte[][] tiles = null;
    /**
     * Tracks the largest signed byte seen while reading; values stored as 128 to 255 read as
     * negative and never raise it.
     */
    private int maxTileId;          // Highest tile ID loaded
    
    private Image mapImage;
    private Image underlayImage;
    private Sprite mapSprite;
    
    /**
     * Top-left corner of the screen in map pixels, written by drawTiles and read by both object
     * draw methods.
     */
    int viewX;
    int viewY;
    
    // Object data per row: x, y (in half tiles), image index, layer (1 or 2)
    private int[][] buildings = null;
    /**
     * Lazily filled cache of the eight object images, indexed by the third column of each
     * buildings row.
     */
    private Image[] treeImages = new Image[8];
    
    private boolean buildingsLoaded;
    private boolean mapLoaded;
    
    /**
     * Mutable prefixes that loadMap truncates back to their base length before appending a map
     * number and extension.
     */
    private static StringBuffer mapPathPrefix = new StringBuffer("/com/res/map/mapdata/map");
    private static StringBuffer buildsPathPrefix = new StringBuffer("/com/res/map/mapdata/bulids");
    
    static String binExtension = new String(".bin");
    
    public final boolean loadMap(final byte mapNumber)
    {
        // Drops the previous map's sprite, images and grid first, so image memory for two maps is
        // never held at once.
        release();
        
        // 24 and 27 are the lengths of the two base paths, so this cuts off the number and ".bin"
        // added by the previous call. For example, map 3 then yields
        // "/com/res/map/mapdata/map3.bin".
        mapPathPrefix.setLength(24);
        buildsPathPrefix.setLength(27);
        
        // The byte argument widens to int, so the map number is appended as decimal digits.
        mapLoaded = loadTiles(mapPathPrefix.append(mapNumber).append(binExtension).toString());
        buildingsLoaded = loadBuildings(buildsPathPrefix.append(mapNumber).append(binExtension).toString());
        
        // A missing tile resource ends the load before the sprite sheet is read, and drawTiles
        // then only fills the screen with grass colour.
        if (!mapLoaded) return mapLoaded;
        
        // release() has just cleared mapSprite, so the sheet is rebuilt on every loadMap call;
        // mapImage is set to null once the Sprite has been built from it.
        if (mapSprite == null)
        {
            mapImage = DrawUtil.loadImage("/com/res/map/map.png");
            mapSprite = new Sprite("/com/res/map/map.sprite", mapImage);
            mapImage = null;
        }
        
        // At this point the result is simply the object flag, which is also true when objects are
        // disabled in GameConfig.
        if (!buildingsLoaded) return buildingsLoaded;
        
        return true;
    }
    
    /**
     * Reads one byte each for cols and rows, then rows × cols tile bytes in row-major order.
     * Returns false only when the resource cannot be found.
     */
    private boolean loadTiles(String path)
    {
        try
        {
            tiles = null;
            
            InputStream is;
            if((is = getClass().getResourceAsStream(path)) == null) return false;
            
            DataInputStream dis = new DataInputStream(is);
            
            cols = dis.readByte();
            rows = dis.readByte();
            
            // Allocated as rows × cols, matching the [row][col] access used by drawing and
            // collision.
            tiles = new byte[rows][cols];
            
            maxTileId = -1; // reset
            
            for(int rowIndex = 0 ; rowIndex < rows ; rowIndex++)
            {
                for(int colIndex = 0 ; colIndex < cols ; colIndex++)
                {
                    tiles[rowIndex][colIndex] = dis.readByte();
                    
                    if(tiles[rowIndex][colIndex] > maxTileId) maxTileId = tiles[rowIndex][colIndex];
                }
            }
            dis.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return true;
    }

    /**
     * Reads a byte row count, a byte column count, then that many signed bytes, each widened into
     * an int cell. The local rows and cols shadow the fields, so the grid size from the tile file
     * is left alone.
     */
    private boolean loadBuildings(String path)
    {
        // With objects disabled the file is not read and buildings stays as it was, but true is
        // returned so loadMap still reports success.
        if(!GameConfig.mapObjectsEnabled) return true;
        
        try
        {
            buildings = null;
            
            InputStream is;
            if((is = getClass().getResourceAsStream(path)) == null) return false;
            
            DataInputStream dis = new DataInputStream(is);
            
            byte rows = dis.readByte();
            byte cols = dis.readByte();
            
            buildings = new int[rows][cols];
            
            for(int rowIndex = 0 ; rowIndex < rows ; rowIndex++)
            {
                for(int colIndex = 0 ; colIndex < cols ; colIndex++)
                {
                    buildings[rowIndex][colIndex] = dis.readByte();
                }
            }
            dis.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return true;
    }
    
    /**
     * Centres the view on the hero, clamps it to the map edges, then paints only the tiles that
     * fall inside the screen, clipping each one to its own cell.
     */
    public final void drawTiles(Graphics g)
    {
        viewX = (GameWorld.hero.posX - (GameConfig.screenWidth / 2));
        viewY = (GameWorld.hero.posY - (GameConfig.screenHeight / 2));
        // Grass colour, used for blank tiles and for the whole screen when no map is loaded.
        g.setColor(155, 178, 43);
        
        if(!mapLoaded)
        {
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            return;
        }
        
        // Clamping keeps the view inside the map. Example: with a 240 px screen and the hero at x
        // 100, viewX is 100 − 120 = −20, which becomes 0.
        if(viewX < 0)
        {
            viewX = 0;
        }
        else if (viewX > (cols * tileWidth) - GameConfig.screenWidth)
        {
            viewX = (cols * tileWidth) - GameConfig.screenWidth;
        }
        
        if(viewY < 0)
        {
            viewY = 0;
        }
        else if (viewY > (rows * tileHeight) - GameConfig.screenHeight)
        {
            viewY = (rows * tileHeight) - GameConfig.screenHeight;
        }
        
        // Visible columns run from the one under the left screen edge to one past the right edge.
        // With viewX 480 and a 240 px screen this gives start 9 and end 720 / 50 + 1 = 15, capped
        // at cols.
        final int startColIndex = (viewX / tileWidth);
        int endColIndex = (viewX + GameConfig.screenWidth) / tileWidth + 1;
        if(endColIndex > cols) endColIndex = cols;
        final int startRowIndex = (viewY / tileHeight);
        int endRowIndex = (viewY + GameConfig.screenHeight) / tileHeight + 1;
        if(endRowIndex > rows) endRowIndex = rows;
        
        for(int rowIndex = startRowIndex ; rowIndex < endRowIndex ; rowIndex++)
        {
            for(int colIndex = startColIndex ; colIndex < endColIndex ; colIndex++)
            {
                // The clip keeps sprite frames larger than a cell from painting into neighbouring
                // cells; it is reset to the full screen after the loop.
                g.setClip((colIndex * tileWidth) - viewX, (rowIndex * tileHeight) - viewY, tileWidth, tileHeight);
                
                if (tiles[rowIndex][colIndex] != 0)
                {
                    // Stored values are 1-based and may be negative, so abs − 1 gives a 0-based
                    // sprite frame. A stored 4 or −4 becomes id 3.
                    int id = Math.abs(tiles[rowIndex][colIndex]) - 1;
                    int index = -1;
                    int index2 = -1;

                    // Each id chooses what is painted beneath or over its own frame: a flat colour
                    // for ids 0–2 and 9, grass for ids 5, 8, 10 and 13, the map3 underlay for ids
                    // 16–35, or a swap to a different base frame plus a second overlay frame for
                    // the eight single cases.
                    switch (id)
                    {
                        case 0:
                        case 1:
                        case 2:
                        case 9:
                            g.setColor(7725429);
                            g.fillRect((colIndex * tileWidth) - viewX, (rowIndex * tileHeight) - viewY, tileWidth, tileHeight);
                            break;
                        case 3:
                            id = 19;
                            index = 31;
                            break; // tile 4
                        case 4:
                            id = 35;
                            index = 27;
                            break; // tile 5
                        case 6:
                            id = 26;
                            index = 34;
                            break; // tile 7
                        case 7:
                            id = 18;
                            index = 30;
                            break; // tile 8
                        case 11:
                            id = 17;
                            index = 29;
                            break; // tile 12
                        case 12:
                            id = 25;
                            index = 33;
                            break; // tile 13
                        case 14:
                            id = 24;
                            index = 32;
                            break; // tile 15
                        case 15:
                            id = 16;
                            index = 28;
                            break; // tile 16
                        case 16:
                        case 20:
                        case 24:
                        case 28:
                        case 32:
                            // index2 only acts as a flag that the underlay is needed; its value
                            // 0–3 is not used for drawing.
                            index2 = 0;
                            break;
                        case 17:
                        case 21:
                        case 25:
                        case 29:
                        case 33:
                            index2 = 1;
                            break;
                        case 18:
                        case 22:
                        case 26:
                        case 30:
                        case 34:
                            index2 = 2;
                            break;
                        case 19:
                        case 23:
                        case 27:
                        case 31:
                        case 35:
                            index2 = 3;
                            break;
                        case 5:
                        case 8:
                        case 10:
                        case 13:
                            g.setColor(155, 178, 43);
                            g.fillRect((colIndex * tileWidth) - viewX, (rowIndex * tileHeight) - viewY, tileWidth, tileHeight);
                            break;
                        default:
                            break;
                    }

                    // The underlay image is loaded on first use and is drawn at the cell's
                    // top-left, under the sprite frame.
                    if (index2 >= 0)
                    {
                        if (underlayImage == null)
                        {
                            underlayImage = DrawUtil.loadImage("/com/res/map/map3.png");
                        }
                        g.drawImage(underlayImage, (colIndex * tileWidth) - viewX, (rowIndex * tileHeight) - viewY, Graphics.TOP | Graphics.LEFT);
                    }
                    
                    // The base frame is always painted, using either the original id or the one
                    // replaced in the switch; the overlay frame follows only when index was set.
                    mapSprite.setPosition((colIndex * tileWidth) - viewX, (rowIndex * tileHeight) - viewY);
                    mapSprite.setFrame(id);
                    mapSprite.paint(g);

                    if(index >= 0)
                    {
                        mapSprite.setFrame(index);
                        mapSprite.paint(g);
                    }
                }
                else
                {
                    g.setColor(155, 178, 43);
                    g.fillRect((colIndex * tileWidth) - viewX, (rowIndex * tileHeight) - viewY, tileWidth, tileHeight);
                }
            }
        }
        
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    
    /**
     * Draws the objects whose fourth column is 1, converting half-tile coordinates to pixels and
     * skipping any whose image rectangle does not overlap the screen according to
     * ImageTools.rectsOverlap. It relies on viewX/viewY from this frame's drawTiles.
     */
    public final void drawTypeOneObjects(Graphics g)
    {
        if(!buildingsLoaded) return;
        if(!GameConfig.mapObjectsEnabled) return;

        for (int i = 0; i < buildings.length; i++) {
            if(buildings[i][3] == 1)
            {
                // The image is loaded before the overlap test because the test needs the image's
                // width and height.
                loadTreeImage(buildings[i][2]);

                // Half-tile units: x = 3 gives 3 × 50 / 2 = 75 px before subtracting viewX.
                if (!ImageTools.rectsOverlap(buildings[i][0] * tileWidth / 2 - viewX, buildings[i][1] * tileHeight / 2 - viewY, treeImages[buildings[i][2]].getWidth(), treeImages[buildings[i][2]].getHeight(),
                        0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                    continue;
                }

                g.drawImage(treeImages[buildings[i][2]], buildings[i][0] * tileWidth / 2 - viewX, buildings[i][1] * tileHeight / 2 - viewY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /**
     * Same as drawTypeOneObjects but for layer value 2, so the caller can paint the two layers at
     * different points in the frame.
     */
    public final void drawTypeTwoObjects(Graphics g)
    {
        if(!buildingsLoaded) return;
        if(!GameConfig.mapObjectsEnabled) return;

        for (int i = 0; i < buildings.length; i++) {
            if(buildings[i][3] == 2)
            {
                loadTreeImage(buildings[i][2]);

                if (!ImageTools.rectsOverlap(buildings[i][0] * tileWidth / 2 - viewX, buildings[i][1] * tileHeight / 2 - viewY, treeImages[buildings[i][2]].getWidth(), treeImages[buildings[i][2]].getHeight(),
                        0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                    continue;
                }

                g.drawImage(treeImages[buildings[i][2]], buildings[i][0] * tileWidth / 2 - viewX, buildings[i][1] * tileHeight / 2 - viewY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /**
     * Clears the grid and all cached images; loadTreeImage recreates the array on demand, and
     * loadMap rebuilds the sprite. buildings is not cleared here.
     */
    public final void release()
    {
        underlayImage = null;
        mapSprite = null;
        if(treeImages != null)
        {
            for(int i = 0; i < treeImages.length; i++)
            {
                treeImages[i] = null;
            }
            treeImages = null;
        }
        
        tiles = null;
    }
    
    /**
     * Map size in pixels, e.g. 20 columns × 50 = 1000; it is 0 before any tile file has been read.
     */
    final int getMapWidth()
    {
        return (tileWidth * cols);
    }
    
    final int getMapHeight()
    {
        return (tileHeight * rows);
    }
    
    /**
     * Returns 0 when the rectangle hits no solid tile, else a direction code 1-4.
     */
    public final byte getCollision(int x, int y, int width, int height)
    {
        // Tile values here are the raw stored bytes, not the abs − 1 frame ids used by drawTiles.
        if (null == this.tiles)
            return 0;
        // Division truncates toward zero, so x between −49 and −1 still gives column 0; only x ≤
        // −50 makes the start negative and returns no collision.
        int startColIndex = x / TileMap.tileWidth;
        if (startColIndex < 0)
            return 0;
        
        int endColIndex = (x + width) / TileMap.tileWidth + 1;
        if (endColIndex > this.cols)
            endColIndex = this.cols;
        
        int startRowIndex = y / TileMap.tileHeight;
        if (startRowIndex < 0)
            return 0;
        
        int endRowIndex = (y + height) / TileMap.tileHeight + 1;
        if (endRowIndex > this.rows)
            endRowIndex = this.rows;

        // Tiles are scanned row by row, left to right, and the first hit decides the result, so
        // when several solid tiles overlap, the upper-left one picks the direction.
        for (int i = startRowIndex; i < endRowIndex; ++i)
        {
            for (int j = startColIndex; j < endColIndex; ++j)
            {
                switch (this.tiles[i][j])
                {
                    // Values 0, 6, 9, 11 and 14 never block.
                    case 0: // walkable
                    case 6:
                    case 9:
                    case 11:
                    case 14:
                        continue;
                    default:
                        // Any other value must actually overlap the rectangle before its shape is
                        // tested.
                        if (!ImageTools.rectsOverlap(x, y, width, height, j * TileMap.tileWidth, i * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight))
                            continue;
                        switch (this.tiles[i][j])
                        {
                            case 1: // solid tile: direction from the tile centre
                            case 2:
                            case 3:
                            case 10:
                            {
                                // Compares the rectangle centre with the tile centre: right and
                                // below gives 1, right only gives 4, below only gives 2, otherwise
                                // 3. Example: tile (0,0) has centre (25,25), and a 20×20 box at
                                // (30,0) has centre (40,10), so dx = 15 and dy = −15 and the
                                // result is 4.
                                if (x + width / 2 - (j * TileMap.tileWidth + TileMap.tileWidth / 2) > 0 && y + height / 2 - (i * TileMap.tileHeight + TileMap.tileHeight / 2) > 0) return 1;
                                else if (x + width / 2 - (j * TileMap.tileWidth + TileMap.tileWidth / 2) > 0) return 4;
                                else if (y + height / 2 - (i * TileMap.tileHeight + TileMap.tileHeight / 2) > 0) return 2;
                                else return 3;
                            }
                            case 4: // corner arc, radius 50
                            {
                                // Squared distance from the tile's bottom-right corner to the
                                // box's bottom-right corner, compared with 50² so no square root
                                // is needed.
                                if (2500 > (j * TileMap.tileWidth + TileMap.tileWidth - x - width) * (j * TileMap.tileWidth + TileMap.tileWidth - x - width) + (i * TileMap.tileHeight + TileMap.tileHeight - y - height) * (i * TileMap.tileHeight + TileMap.tileHeight - y - height)) return 3;
                                break;
                            }
                            case 5: // corner arc, radius 51
                            {
                                // 51² = 2601, and here the test is for the box's top-left lying
                                // outside the arc around the tile's bottom-right corner.
                                if (2601 < (j * TileMap.tileWidth + TileMap.tileWidth - x) * (j * TileMap.tileWidth + TileMap.tileWidth - x) + (i * TileMap.tileHeight + TileMap.tileHeight - y) * (i * TileMap.tileHeight + TileMap.tileHeight - y)) return 1;
                                break;
                            }
                            case 7: // corner arc, radius 51
                            {
                                if (2601 < ((j * TileMap.tileWidth) - x - width) * ((j * TileMap.tileWidth) - x - width) + (i * TileMap.tileHeight + TileMap.tileHeight - y) * (i * TileMap.tileHeight + TileMap.tileHeight - y)) return 2;
                                break;
                            }
                            case 8: // corner arc, radius 50
                            {
                                if (2500 > (j * TileMap.tileWidth - x) * (j * TileMap.tileWidth - x) + (i * TileMap.tileHeight + TileMap.tileHeight - y - height) * (i * TileMap.tileHeight + TileMap.tileHeight - y - height)) return 4;
                                break;
                            }
                            case 12: // corner arc, radius 50
                            {
                                if (2500 > (j * TileMap.tileWidth + TileMap.tileWidth - x - width) * (j * TileMap.tileWidth + TileMap.tileWidth - x - width) + (i * TileMap.tileHeight - y) * (i * TileMap.tileHeight - y)) return 2;
                                break;
                            }
                            case 13: // corner arc, radius 51
                            {
                                if (2601 < (j * TileMap.tileWidth + TileMap.tileWidth - x) * (j * TileMap.tileWidth + TileMap.tileWidth - x) + (i * TileMap.tileHeight - y - height) * (i * TileMap.tileHeight - y - height)) return 4;
                                break;
                            }
                            case 15: // corner arc, radius 51
                            {
                                if (2601 < ((j * TileMap.tileWidth) - x - width) * ((j * TileMap.tileWidth) - x - width) + (i * TileMap.tileHeight - y - height) * (i * TileMap.tileHeight - y - height)) return 3;
                                break;
                            }
                            case 16: // corner arc, radius 50
                            {
                                if (2500 > (j * TileMap.tileWidth - x) * (j * TileMap.tileWidth - x) + (i * TileMap.tileHeight - y) * (i * TileMap.tileHeight - y)) return 1;
                                break;
                            }
                        }
                        // Leaves the outer switch, so the loop moves on to the next tile. Values
                        // 17 and above, or arcs whose test fails, give no collision here.
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Unlike getCollision, negative start indices are clamped to 0 instead of ending the search,
     * and only values from 17 up are tested.
     */
    final boolean isBlocked(int x, int y, int width, int height)
    {
        if (null == this.tiles)
            return false;
        int startColIndex = x / tileWidth;
        if (startColIndex < 0)
        {
            startColIndex = 0;
        }
        int endColIndex = (x + width) / tileWidth + 1;
        if (endColIndex > this.cols)
        {
            endColIndex = this.cols;
        }
        int startRowIndex = y / tileHeight;
        if (startRowIndex < 0)
        {
            startRowIndex = 0;
        }
        int endRowIndex = (y + height) / tileHeight + 1;
        if (endRowIndex > this.rows)
        {
            endRowIndex = this.rows;
        }
        for (int i = startRowIndex; i < endRowIndex; ++i)
        {
            for (int j = startColIndex; j < endColIndex; ++j)
            {
                // Negative stored bytes are below 17, so they never block here.
                if (this.tiles[i][j] >= 17 && ImageTools.rectsOverlap(x, y, width, height, j * tileWidth, i * tileHeight, tileWidth, tileHeight))
                {
                    switch (this.tiles[i][j])
                    {
                        // Inside arcs block when the nearest box corner is within 50 px of the
                        // named tile corner. Case 17 measures from the tile's top-left to the
                        // box's bottom-right.
                        case 17: // inside corner arc, radius 50
                        {
                            if (2500 > ((j * tileWidth) - x - width) * ((j * tileWidth) - x - width) + ((i * tileHeight) - y - height) * ((i * tileHeight) - y - height)) return true;
                            break;
                        }
                        case 18: // inside corner arc, radius 50
                        {
                            if (2500 > (j * tileWidth + tileWidth - x) * (j * tileWidth + tileWidth - x) + (i * tileHeight - y - height) * (i * tileHeight - y - height)) return true;
                            break;
                        }
                        case 19: // inside corner arc, radius 50
                        {
                            if (2500 > ((j * tileWidth) - x - width) * ((j * tileWidth) - x - width) + (i * tileHeight + tileHeight - y) * (i * tileHeight + tileHeight - y)) return true;
                            break;
                        }
                        case 20: // inside corner arc, radius 50
                        {
                            if (2500 > (j * tileWidth + tileWidth - x) * (j * tileWidth + tileWidth - x) + (i * tileHeight + tileHeight - y) * (i * tileHeight + tileHeight - y)) return true;
                            break;
                        }
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                            return true; // always solid
                        // Outside arcs invert the test and block when the box corner is farther
                        // than 50 px from the tile corner, i.e. outside the curve.
                        case 25: // outside corner arc, radius 50
                        {
                            if (2500 < (j * tileWidth - x) * (j * tileWidth - x) + (i * tileHeight - y) * (i * tileHeight - y)) return true;
                            break;
                        }
                        case 26: // outside corner arc, radius 50
                        {
                            if (2500 < (j * tileWidth + tileWidth - x - width) * (j * tileWidth + tileWidth - x - width) + (i * tileHeight - y) * (i * tileHeight - y)) return true;
                            break;
                        }
                        case 27: // outside corner arc, radius 50
                        {
                            if (2500 < (j * tileWidth - x) * (j * tileWidth - x) + (i * tileHeight + tileHeight - y - height) * (i * tileHeight + tileHeight - y - height)) return true;
                            break;
                        }
                        case 28: // outside corner arc, radius 50
                        {
                            if (2500 < (j * tileWidth + tileWidth - x - width) * (j * tileWidth + tileWidth - x - width) + (i * tileHeight + tileHeight - y - height) * (i * tileHeight + tileHeight - y - height)) return true;
                            break;
                        }
                        // Values 29–36 block on any overlap; an overlapping value above 36 matches
                        // no case and does not block.
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                            return true; // always solid
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Loads one object image on first use. The index must be 0–7, because any other value fails at
     * the array access before the switch is reached.
     */
    private void loadTreeImage(int index)
    {
        // release() may have set the array to null, so it is rebuilt here with all eight slots
        // empty.
        if (this.treeImages == null) treeImages = new Image[8];
        if (this.treeImages[index] == null)
        {
            switch (index)
            {
                case 0:
                    this.treeImages[index] = DrawUtil.loadImage("/com/res/map/tree1.png");
                    break;
                case 1:
                    this.treeImages[index] = DrawUtil.loadImage("/com/res/map/tree2.png");
                    break;
                case 2:
                    this.treeImages[index] = DrawUtil.loadImage("/com/res/map/tree3.png");
                    break;
                case 3:
                    this.treeImages[index] = DrawUtil.loadImage("/com/res/map/tone1.png");
                    break;
                case 4:
                    this.treeImages[index] = DrawUtil.loadImage("/com/res/map/tone2.png");
                    break;
                case 5:
                    this.treeImages[index] = DrawUtil.loadImage("/com/res/map/tone3.png");
                    break;
                case 6:
                    this.treeImages[index] = DrawUtil.loadImage("/com/res/sprite/4.png");
                    break;
                case 7:
                    this.treeImages[index] = DrawUtil.loadImage("/com/res/sprite/3.png");
                    break;
                default:
                    break;
            }
        }
    }
}
