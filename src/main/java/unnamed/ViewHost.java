package unnamed;

/**
 * Host view used by TileMap2 for coordinates, drawing callbacks and notifications.
 */
public interface ViewHost {
    // Coordinate and view helpers (provided by Coords)
    int worldToScreenX(int tx);
    int worldToScreenY(int ty);
    int getViewX();
    /**
     * TileMap2.getViewRect packs these four in x, y, width, height order.
     */
    int getViewY();
    int getViewWidth();
    int getViewHeight();
    /**
     * Scroll offsets are in world pixels, the same units toScreenX and toScreenY subtract.
     */
    int getScrollX();
    int getScrollY();

    // Drawing callbacks
    void drawTile(int x, int y, int tileId, int type);  // overridable per-object draw
    void flush();  // called between the two object passes unless deferFlush is set

    // Called for each object read while loading a map
    void onTileLoaded(int tileIndex);

    // Whether the given rectangle overlaps the view
    boolean overlapsView(int tx, int ty, int w, int h);
}
