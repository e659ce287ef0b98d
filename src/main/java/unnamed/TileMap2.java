/*
 * Loads a tile map with its object list and draws it. loadMap reads the objects, cell grid and
 * layer boundaries and builds the TileMap scroller; loadFlags and loadCollision then add per-cell
 * tables sized by cellTotal and read the objects loadMap left. renderLayers paints the background
 * through the scroller, then hands objects, range by range, to the ViewHost. The ViewHost also
 * supplies view coordinates and gets a callback for each loaded object. Resources come from the
 * ResourceLoader by type code: 0 for maps, 2 for tile images, 4 and 5 for the two per-cell tables.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class TileMap2 implements Renderable {
    public int tileCount;    // 地图上的对象数量
    public int mapPixelWidth; // 地图总宽度(像素)
    public int mapPixelHeight; // 地图总高度(像素)
    public int backgroundColor; // 地图背景色 (低 24 位)
    public int[] tileX; // 每个对象的X坐标
    public int[] tileY; // 每个对象的Y坐标
    public int[] tileIds; // 每个对象的 ID
    public byte[] tileTypes; // 每个对象的类型 (低 5 位)
    public int[] cellTiles; // 每格的图块编号 (-1 = 空)
    public int[] cellFlags; // 每格的变换标志
    public int[] cellFrames; // 每格图块所在的资源编号
    public int rowCount; // 行数
    public int colCount; // 列数
    public int cellTotal; // = rowCount * colCount
    public int tileWidth; // 格子宽度(像素)
    public int tileHeight; // 格子高度(像素)
    /**
     * Signed byte read per object; -1 means no frame byte follows it in the map stream, and
     * tileFrameIndex then stays -1.
     */
    public int[] tileAnimIndex;
    public int[] tileFrameIndex;
    /**
     * loadMap starts tileAnimPhase and tileTimer at 0, tileNextFrame at -1 and tileVisible at true
     * for every object.
     */
    public int[] tileAnimPhase;
    public boolean[] tileVisible;
    public int[] tileTimer;
    public int[] tileNextFrame;
    /**
     * -1 for cells with no entry in the type 4 table, otherwise the unsigned byte stored for that
     * cell.
     */
    public int[] cellCollision;
    /**
     * -1 by default; otherwise a value from the type 5 table, or 1100 plus the frame index of a
     * subtype 0 marker.
     */
    public int[] cellOverride;
    /**
     * Every cell starts true, and nothing in this class sets it false.
     */
    public boolean[] cellEnabled;
    private Resource sprite; // drawCell 当前使用的资源
    /**
     * Slot 0 starts at 0 and slot 3 at tileCount; adjacent slots bound the object ranges used by
     * renderLayers and loadCollision.
     */
    public int[] layerStarts; // 各层对象的起始下标
    /**
     * The door arrays are parallel, with one entry per subtype 1 marker in the first object range.
     */
    public int[] doorX;
    public int[] doorY;
    public int[] doorTile;
    private ResourceLoader loader;
    private ViewHost host;
    private TileMap scroller; // Tile 滚动器
    /**
     * Static, so the setting is shared by every TileMap2 instance.
     */
    public static boolean deferFlush = false; // 为 true 时 renderLayers() 不调用 host.flush()
    Graphics savedGraphics; // drawCell 期间保存的原 Graphics

    public TileMap2(ResourceLoader loader, ViewHost host) {
        this.loader = loader;
        this.host = host;
    }

    public void renderLayers(int ox, int oy) {
        // The screen is cleared to 0 even when the map is then skipped as out of view.
        GameScreen.fillScreen(0);

        // Skip when the map is out of view
        if (!host.overlapsView(ox, oy, mapPixelWidth, mapPixelHeight))
            return;

        // Configure clipping rectangle
        int clipX = host.worldToScreenX(ox);
        int clipY = host.worldToScreenY(oy);
        // Width and height are cut only where the map runs past the right or bottom edge of the
        // 240 by 320 screen; clipX 200 with a 100-pixel-wide map gives clipW 40.
        int clipW = (clipX + mapPixelWidth > 240) ? 240 - clipX : mapPixelWidth;
        int clipH = (clipY + mapPixelHeight > 320) ? 320 - clipY : mapPixelHeight;
        GameScreen.gfx.setClip(clipX, clipY, clipW, clipH);

        // Draw background tiles
        scroller.paint(GameScreen.gfx, ox, oy);

        // Draw objects from layerStarts[1] to layerStarts[3]
        for (int li = 3; li >= 2; li--) {
            // Each range is walked from its last index down; this pass gives type 0 to
            // [layerStarts[2], layerStarts[3]) and type 1 to [layerStarts[1], layerStarts[2]).
            for (int i = layerStarts[li] - 1; i >= layerStarts[li - 1]; i--) {
                host.drawTile(ox + tileX[i], oy + tileY[i], i, 3 - li);
            }
        }

        // Flush, then draw objects from layerStarts[0] to layerStarts[2]
        if (!deferFlush) host.flush();
        for (int li = 2; li >= 1; li--) {
            // This pass gives type 2 to [layerStarts[1], layerStarts[2]), so those objects reach
            // drawTile twice, then type 3 to [layerStarts[0], layerStarts[1]).
            for (int i = layerStarts[li] - 1; i >= layerStarts[li - 1]; i--) {
                host.drawTile(ox + tileX[i], oy + tileY[i], i, 4 - li);
            }
        }

        // Restore full-screen clip
        GameScreen.gfx.setClip(0, 0, 240, 320);
    }

    /**
     * Needs loadMap first, since the table is sized by cellTotal; a cell ID at or past cellTotal
     * throws, and entries read before it are kept.
     */
    public void loadFlags(int index) {
        DataInputStream dis = null;
        try {
            Resource res = loader.loadResource(4, 0);
            dis = res.openFrameStream(index);
            // Read signed; zero or negative skips the table and leaves cellCollision as it was,
            // possibly null.
            int totalCellCount = dis.readByte();
            if (totalCellCount > 0) {
                // Cell size is read only to move the stream past it.
                int cellW = dis.readUnsignedShort();
                int cellH = dis.readUnsignedShort();
                cellCollision = new int[cellTotal];
                // Initialize to -1 (not set)
                for (int i = 0; i < cellCollision.length; i++) {
                    cellCollision[i] = -1;
                }
                int count = dis.readUnsignedShort();
                int tiles = 0;
                for (int c = 0; c < count; c++) {
                    int cellId = dis.readUnsignedShort();
                    // Each entry is an unsigned short cell ID, then one unsigned byte; a later
                    // entry for the same cell overwrites an earlier one.
                    cellCollision[cellId] = dis.readUnsignedByte();
                }
            }
            // Clearing dis after a normal close keeps the finally block from closing it again.
            dis.close();
            dis = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { if (dis != null) dis.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Needs loadMap's grid, object arrays and layerStarts first; scans only objects in
     * [layerStarts[0], layerStarts[1]).
     */
    public void loadCollision(int index) {
        DataInputStream dis = null;
        try {
            Resource res = loader.loadResource(5, 0);
            dis = res.openFrameStream(index);
            int totalCellCount = dis.readByte();
            if (totalCellCount > 0) {
                int cellW = dis.readUnsignedShort();
                int cellH = dis.readUnsignedShort();
                cellOverride = new int[cellTotal];
                cellEnabled = new boolean[cellTotal];
                for (int i = 0; i < cellOverride.length; i++) {
                    cellOverride[i] = -1;
                    cellEnabled[i] = true;
                }
                int count = dis.readUnsignedShort();
                int tiles = 0;
                for (int c = 0; c < count; c++) {
                    int cellId = dis.readUnsignedShort();
                    cellOverride[cellId] = dis.readUnsignedShort();
                    // The flag byte is read only to keep the stream aligned with the next entry.
                    int flag = dis.readUnsignedByte();
                }
            }

            // If nothing was read, initialize arrays
            if (cellOverride == null) {
                // Reached only while cellOverride is still null, for example on a first load whose
                // table count byte is zero or negative.
                cellOverride = new int[cellTotal];
                cellEnabled = new boolean[cellTotal];
                for (int i = 0; i < cellOverride.length; i++) {
                    cellOverride[i] = -1;
                    cellEnabled[i] = true;
                }
            }

            // Scan type-12 objects of the first layer range; count those with sub-type 1
            int markCount = 0;
            int l = layerStarts[0];
            while (l < layerStarts[1]) {
                if (tileTypes[l] == 12) {
                    // The low 10 bits of the object ID give the marker subtype.
                    int typeId = tileIds[l] & 0x3FF;
                    if (typeId == 0) {
                        // Adding 7 before dividing picks the cell under a point offset into the
                        // object: with 24-pixel cells, tileX 40 and tileY 10 give column 1, row 0,
                        // index 1; frame index 3 then stores 1103, and -1 stores 1099.
                        int cellX = (tileX[l] + 7) / tileWidth;
                        int cellY = (tileY[l] + 7) / tileHeight;
                        int cellIdx = cellY * colCount + cellX;
                        cellOverride[cellIdx] = 1100 + tileFrameIndex[l];
                    }
                    if (typeId == 1) {
                        markCount++;
                    }
                }
                l++;
            }

            // Allocate marking data
            doorX = new int[markCount];
            doorY = new int[markCount];
            doorTile = new int[markCount];

            // Populate marking data
            int mi = 0;
            l = layerStarts[0];
            while (l < layerStarts[1]) {
                if (tileTypes[l] == 12) {
                    int t = tileIds[l] & 0x3FF;
                    if (t == 1) {
                        doorX[mi] = tileX[l] + 7;
                        doorY[mi] = tileY[l] + 7;
                        doorTile[mi] = tileFrameIndex[l];
                        mi++;
                    }
                }
                l++;
            }

            dis.close();
            dis = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { if (dis != null) dis.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Replaces all object and cell arrays and builds a new scroller at the end; a failure is
     * printed and logged with the index, and fields assigned before it keep their new values.
     */
    public void loadMap(int index) {
        try {
            Resource res = loader.loadResource(0, 0);
            DataInputStream dis = res.openFrameStream(index);

            // Read map header
            tileCount = dis.readUnsignedShort();
            mapPixelWidth = dis.readUnsignedShort();
            mapPixelHeight = dis.readUnsignedShort();
            // Only the low 24 bits are kept, so 0xFF102030 gives 0x102030.
            backgroundColor = dis.readInt() & 0x00FFFFFF;

            tileIds = new int[tileCount];
            tileTypes = new byte[tileCount];
            tileAnimIndex = new int[tileCount];
            tileFrameIndex = new int[tileCount];
            tileAnimPhase = new int[tileCount];
            tileVisible = new boolean[tileCount];
            tileTimer = new int[tileCount];
            tileNextFrame = new int[tileCount];
            tileX = new int[tileCount];
            tileY = new int[tileCount];

            // Read objects
            for (int ti = 0; ti < tileCount; ti++) {
                tileIds[ti] = dis.readUnsignedShort();
                tileTypes[ti] = (byte) (dis.readUnsignedByte() & 0x1F);

                // A second byte follows unless the first is -1
                tileAnimIndex[ti] = dis.readByte();
                tileFrameIndex[ti] = -1;
                tileAnimPhase[ti] = 0;
                if (tileAnimIndex[ti] != -1) {
                    tileFrameIndex[ti] = dis.readByte();
                }

                tileTimer[ti] = 0;
                tileNextFrame[ti] = -1;
                // Runs before tileVisible, tileX and tileY are set for this object, so the host
                // sees their defaults of false and 0.
                host.onTileLoaded(ti);
                tileVisible[ti] = true;

                tileX[ti] = dis.readShort();
                tileY[ti] = dis.readShort();
            }

            // Grid metadata
            int numTiles = dis.readUnsignedShort();
            tileWidth = 0;
            tileHeight = 0;
            colCount = 0;
            rowCount = 0;
            byte format = 0;

            if (numTiles > 0) {
                format = dis.readByte();
                tileWidth = dis.readUnsignedByte();
                tileHeight = dis.readUnsignedByte();
                // Counts round up so a partial edge tile still gets a cell: a width of 250 with
                // 24-pixel tiles gives 10 remainder 10, so 11 columns. A tile size byte of 0
                // throws ArithmeticException.
                colCount = mapPixelWidth / tileWidth;
                if (mapPixelWidth % tileWidth != 0) colCount++;
                rowCount = mapPixelHeight / tileHeight;
                if (mapPixelHeight % tileHeight != 0) rowCount++;
            }
            else { // use defaults
                // With no cell entries the grid uses 24-pixel cells and format stays 0, so the
                // sparse loop reads nothing.
                tileWidth = 24;
                tileHeight = 24;
                colCount = mapPixelWidth / tileHeight;
                if (mapPixelWidth % tileWidth != 0) colCount++;
                rowCount = mapPixelHeight / tileWidth;
                if (mapPixelHeight % tileHeight != 0) rowCount++;
            }

            // Per-cell data
            cellTotal = colCount * rowCount;
            cellTiles = new int[cellTotal];
            cellFrames = new int[cellTotal];
            cellFlags = new int[cellTotal];

            for (int ci = 0; ci < cellTotal; ci++) {
                cellTiles[ci] = -1;
            }
            // Only the listed cells are read; every other cell keeps tile -1.
            if (format == 0) { // sparse format: (cellIndex, tile, resource)[]
                int t = 0;
                for (int i = 0; i < numTiles; i++) {
                    int cellIndex = dis.readUnsignedShort();
                    cellTiles[cellIndex] = dis.readUnsignedShort();
                    // The top 4 bits hold the transform flags and the low 12 the tile number:
                    // 0x3005 gives flags 3 and tile 5.
                    cellFlags[cellIndex] = (cellTiles[cellIndex] >> 12) & 0xF;
                    cellTiles[cellIndex] &= 0xFFF;
                    cellFrames[cellIndex] = dis.readUnsignedByte();
                }
            }
            else { // dense format: (tile, resource) per cell
                for (int cellIndex = 0; cellIndex < cellTotal; cellIndex++) {
                    cellTiles[cellIndex] = dis.readUnsignedShort();
                    // 65535 marks an empty cell, and no resource byte follows it.
                    if (cellTiles[cellIndex] == 65535) {
                        cellTiles[cellIndex] = -1;
                    }
                    else {
                        cellFlags[cellIndex] = (cellTiles[cellIndex] >> 12) & 0xF;
                        cellTiles[cellIndex] &= 0xFFF;
                        cellFrames[cellIndex] = dis.readUnsignedByte();
                    }
                }
            }

            // Layer boundaries
            int numLayerBoundaries = dis.readUnsignedByte();
            layerStarts = new int[4];
            for (int i = 0; i < layerStarts.length; i++) {
                layerStarts[i] = -1;
            }
            layerStarts[3] = tileCount;
            layerStarts[0] = 0;
            int lidx = 0;
            while (lidx < numLayerBoundaries) {
                int boundary = dis.readUnsignedShort();
                // The upper 13 bits hold a start index and the low 3 bits a code choosing slot 2
                // minus the code: 81 is index 10, code 1, so layerStarts[1] = 10. A code above 2
                // gives a negative slot and throws.
                layerStarts[2 - (boundary & 7)] = boundary >> 3;
                lidx++;
            }

            // Backfill gaps between layers
            for (int i = 2; i >= 1; i--) {
                // Filling from slot 2 down lets slot 1 take a value slot 2 just copied from slot
                // 3, so a map with no boundaries gives [0, tileCount, tileCount, tileCount].
                if (layerStarts[i] == -1) {
                    layerStarts[i] = layerStarts[i + 1];
                }
            }

            dis.close();
            dis = null;
            res = null;

            // Create tile scroller
            scroller = new TileMap(this);
            // Sized to the view in whole tiles plus two: a 240 by 320 view with 24-pixel tiles
            // passes 15, then 12.
            scroller.init(host.getViewHeight() / tileHeight + 2, host.getViewWidth() / tileWidth + 2);
            scroller.refresh();
        } catch (Exception e) {
            e.printStackTrace();
            Log.log(e.getMessage() + " index:" + index);
        }
    }

    /** Returns the cell index at pixel (x, y) from the map origin. */
    public int cellIndexAt(int pixelX, int pixelY) {
        // Cells are row-major: with 24-pixel tiles and colCount 10, pixel (50, 30) is row 1,
        // column 2, index 12. Division truncates toward zero, so pixels from -23 to -1 land in row
        // or column 0 instead of returning -1.
        int row = pixelY / tileHeight;
        int col = pixelX / tileWidth;
        if (row < 0 || row >= rowCount || col < 0 || col >= colCount) return -1;
        return row * colCount + col;
    }

    /** Draws the tile at the given cell index using the given graphics context. */
    public void drawCell(Graphics gfx, int drawX, int drawY, int cellIndex) {
        // Out-of-range indices and empty cells with tile -1 draw nothing.
        if (cellIndex < 0 || cellIndex >= cellTotal) return;
        if (cellTiles[cellIndex] < 0) return;

        // Save current gfx and set target
        savedGraphics = GameScreen.gfx;
        GameScreen.gfx = gfx;

        sprite = loader.loadResource(2, cellFrames[cellIndex]);
        sprite.getImage(cellTiles[cellIndex]);
        if (cellFlags[cellIndex] == 0) {
            if (GameScreen.gfx == null) {}
            // 20 is Graphics.TOP | Graphics.LEFT; cells with nonzero flags are drawn through draw
            // with anchor 0 and the flags as the transform.
            sprite.drawFrame(drawX, drawY, 20); // topleft
        } else {
            if (GameScreen.gfx == null) {}
            sprite.draw(drawX, drawY, 0, cellFlags[cellIndex]);
        }

        // Restore original gfx
        GameScreen.gfx = savedGraphics;
    }

    public int[] getViewRect() { return new int[] { host.getViewX(), host.getViewY(), host.getViewWidth(), host.getViewHeight() }; }

    /**
     * The order is background colour, tile width, tile height, row count, column count.
     */
    public int[] getMapInfo() { return new int[] { backgroundColor, tileWidth, tileHeight, rowCount, colCount }; }

    public int getScrollX() { return host.getScrollX(); }

    public int getScrollY() { return host.getScrollY(); }

    /**
     * Uses the scroller that loadMap creates, so a map must be loaded first.
     */
    public void flushLayout() { scroller.refresh(); }

    public void moveScrollX(int delta) { scroller.scrollX(delta); }

    public void moveScrollY(int delta) { scroller.scrollY(delta); }
}
