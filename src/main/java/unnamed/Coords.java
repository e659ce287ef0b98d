/*
 * Sits between the board and a TileMap2. It loads map, flag and collision data into a fresh
 * TileMap2 and keeps the viewport and scroll in static fields that the static converters read. It
 * also implements ViewHost and ResourceLoader, so the TileMap2 can ask it for view geometry, the
 * map bank, tile sheets and the cell pass. paint adds the kill shake and has the TileMap2 draw its
 * layers, and flush draws the board between the object passes. initTiles must run before
 * loadResource, and loadMap before any scrolling, centring or loading of flags and collision.
 */
package unnamed;

/**
 * 摄像机 — 视口和滚动。
 * 追踪可见区域、滚动偏移和边界裁剪，并在渲染时施加屏幕抖动偏移。
 */
public class Coords implements ViewHost, ResourceLoader {

    public TileMap2 data;
    /** The board whose cells flush() draws. */
    GameMain game;
    /** The map bank (layers of every floor) and the cached tile sheets, set up by initTiles. */
    static Resource mapBank;
    static Resource[] tileSheets;
    /** Per-object animation timers (the TileMap2 data's tileTimer), advanced by GameMain each frame. */
    public int[] animTicks;

    private int dragStartX = 0;
    /**
     * minX and maxX bound the world x range that scrollX lets the view show; they stay 100 and 200
     * until a caller sets them.
     */
    public int minX = 100;
    public int maxX = 200;
    private int dragStepX = 1;
    private int dragStartY = 0;

    /**
     * The camera is static, so every Coords and every static converter shares one view and scroll,
     * and each new Coords moves the scroll back to the origin.
     */
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static int scrollX = 0;
    public static int scrollY = 0;
    private static int contentWidth = 0;
    private static int contentHeight = 0;
    /**
     * Evaluated once when the class loads, while the content sizes are still 0, so these are 120
     * and 160. Later changes to the content sizes do not update them.
     */
    private static int centerX = (240 - contentWidth) / 2;
    private static int centerY = (320 - contentHeight) / 2;

    public Coords(GameMain game) {
        this.game = game;
        scrollX = 0;
        scrollY = 0;
    }

    // ---- Map loading (wraps the TileMap2 data) ----

    public void loadMap(int index) {
        // Each call replaces the TileMap2. Load errors are swallowed, so the new one is kept
        // even if the map failed to load.
        data = new TileMap2(this, this);
        try { data.loadMap(index); } catch (Exception e) {}
        // animTicks refers to the new map's own timer array, so the ticks GameMain writes here
        // reach the TileMap2 directly.
        animTicks = data.tileTimer;
    }

    /**
     * Needs loadMap first. With a null TileMap2, the call throws inside the try and the error is
     * only printed.
     */
    public void loadFlags(int index) {
        try { data.loadFlags(index); } catch (Exception e) { e.printStackTrace(); }
    }

    public void loadCollision(int index) {
        try { data.loadCollision(index); } catch (Exception e) { e.printStackTrace(); }
    }

    // ---- Rendering ----

    public void paint(int ox, int oy) {
        // Shake lasts one render call per kill still owed, and cycles through four offsets. The
        // same offset goes on both axes, so the jolt is diagonal.
        if (StageScreen.killedCount < StageScreen.killTarget) {
            // For example, killedCount 5 with killTarget 8 uses bobOffsets[1] and then becomes 6;
            // once the count reaches the target, paint draws without shake.
            ox += GameMain.bobOffsets[StageScreen.killedCount % 4];
            oy += GameMain.bobOffsets[StageScreen.killedCount % 4];
            StageScreen.killedCount++;
        }
        if (data != null) {
            data.renderLayers(ox, oy);
        }
    }

    // ---- Viewport / scrolling ----

    public void setViewport(int x, int y, int w, int h) {
        viewX = x;
        viewY = y;
        viewWidth = w;
        viewHeight = h;
    }

    public void scrollX(int delta, boolean apply) {
        int old = scrollX;
        scrollX += delta;
        // Example: minX 100, maxX 200, viewX 0, width 240. Any scroll is first clamped up to 100,
        // then down to -40 because that test runs second, and the narrow-map line then adds (240 -
        // 100) / 2 = 70, giving 30.
        if (scrollX < minX - viewX) scrollX = minX - viewX;
        if (scrollX >= maxX - viewWidth - viewX) scrollX = maxX - viewWidth - viewX;
        if (maxX - minX < viewWidth) scrollX += (240 - (maxX - minX)) / 2;
        // The TileMap2 gets the delta actually applied after clamping, not the requested one. When
        // apply is false only the field changes.
        if (apply) data.moveScrollX(scrollX - old);
    }

    public void scrollX(int delta) { scrollX(delta, true); }

    public void scrollY(int delta) {
        // Unlike scrollX(int), any exception here is swallowed, including the one from a null TileMap2.
        try { scrollY(delta, true); } catch (Exception e) {}
    }

    public void scrollY(int delta, boolean apply) {
        int old = scrollY;
        scrollY += delta;
        // Keeps scrollY in -viewY .. mapMaxY - viewHeight - viewY, inclusive. For example, mapMaxY
        // 640, viewHeight 320, viewY 0 gives 0..320. If the range is inverted, the upper bound
        // wins because it is applied second.
        if (scrollY < -viewY) scrollY = -viewY;
        if (scrollY >= GameMain.endOffsetY - viewHeight - viewY) scrollY = GameMain.endOffsetY - viewHeight - viewY;
        if (apply) data.moveScrollY(scrollY - old);
    }

    public void centerOn(int worldX, int worldY) {
        // The delta moves the view centre onto the point. For example, scroll 0, viewX 0, width
        // 240, worldX 500 gives delta 380, and the centre becomes 120 + 380 = 500. Both moves skip
        // incremental scrolling, and the layout is rebuilt once instead.
        scrollX(worldX - (scrollX + viewX + (viewWidth >> 1)), false);
        scrollY(worldY - (scrollY + viewY + (viewHeight >> 1)), false);
        // The layout is built once, from the final scroll of both axes; this line needs a
        // TileMap2, or it throws here.
        data.flushLayout();
    }

    // ---- Coordinate conversion ----

    public static boolean isInView(int worldX, int worldY, int w, int h) {
        // Strict overlap: a rectangle that only touches a view edge counts as outside.
        if (worldX - scrollX + w > viewX && worldX - scrollX < viewX + viewWidth &&
            worldY - scrollY < viewY + viewHeight && worldY - scrollY + h > viewY)
            return true;
        // Example: scroll 0, viewX 0, width 240. A 32-wide rectangle at x 240 fails the right-edge
        // test and one at x -32 fails the left-edge test, so both reach this line.
        return false;
    }

    public static int toScreenX(int tx) {
        return worldToScreenXClamped(tx, false);
    }

    public static int worldToScreenXClamped(int tx, boolean clampRight) {
        int sx = tx - scrollX;
        // With no clamp the result is the raw offset and may lie outside the view.
        if (!clampRight) return sx;
        // X is clamped to -viewX .. viewX + viewWidth, while Y below stops at viewY + viewHeight -
        // 1. X therefore allows one pixel more.
        if (sx > viewX + viewWidth) return viewX + viewWidth;
        // The lower bound is -viewX, not viewX: with viewX 10, sx -20 becomes -10.
        if (sx < -viewX) return -viewX;
        return sx;
    }

    public static int toScreenY(int ty) {
        return worldToScreenYClamped(ty, false);
    }

    public static int worldToScreenYClamped(int ty, boolean clampBottom) {
        int sy = ty - scrollY;
        if (!clampBottom) return sy;
        // With viewY 0 and height 320, sy 400 becomes 319 and sy -5 becomes 0.
        if (sy > viewY + viewHeight - 1) return viewY + viewHeight - 1;
        if (sy < -viewY) return -viewY;
        return sy;
    }

    // ---- ViewHost implementation ----

    public boolean overlapsView(int tx, int ty, int w, int h) {
        // Reads the shared static camera, not anything held by this instance.
        return isInView(tx, ty, w, h);
    }

    public int worldToScreenX(int tx) { return toScreenX(tx); }
    public int worldToScreenY(int ty) { return toScreenY(ty); }
    public int getViewX() { return viewX; }
    public int getViewY() { return viewY; }
    public int getViewWidth() { return viewWidth; }
    public int getViewHeight() { return viewHeight; }
    public int getScrollX() { return scrollX; }
    public int getScrollY() { return scrollY; }
    /** Map objects draw nothing: doors, items and figures live in the block layer (flush). */
    public void drawTile(int x, int y, int idx, int depth) {}

    // ---- ResourceLoader implementation ----

    /**
     * Kinds 0, 4 and 5 get the map bank, whose entry L is floor L's ground, 35 + L its block layer
     * and 70 + L its object layer. Kind 2 gets tile sheet "tile" + index, loaded on first use.
     */
    public Resource loadResource(int kind, int index) {
        // Every kind other than 2 gets the map bank, not only 0, 4 and 5.
        if (kind != 2) return mapBank;
        // initTiles gives tileSheets two slots, so initTiles must have run and index must be 0 or
        // 1. A sheet loads once and stays until releaseTiles.
        if (tileSheets[index] == null) tileSheets[index] = Resource.load("tile" + index, -1);
        return tileSheets[index];
    }

    public static void initTiles() {
        // Calling this again makes a new bank and empty sheet slots, so the sheets load again when
        // next used.
        mapBank = Resource.load("map", 0);
        tileSheets = new Resource[2];
    }

    public static void releaseTiles() {
        // After this, kind 2 throws on the null array and other kinds get null, until initTiles
        // runs again.
        mapBank = null;
        tileSheets = null;
    }

    // ---- ViewHost callbacks ----

    /** The board's cells, actors and hero go between the two object passes. */
    public void flush() { game.drawCells(); }
    public void onTileLoaded(int index) {}
}
