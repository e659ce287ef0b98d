/*
 * Lets the TileMap buffer read its source's geometry and scroll, then draw each cell through
 * drawCell; the array elements come in the order that each getter's comment gives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Tile source of the TileMap buffer: view and map geometry, the scroll offsets, and the drawing of
 * one cell. Implemented by TileMap2.
 */
public interface Renderable {
    /** View x, y, width and height. */
    int[] getViewRect();

    /** Background colour, tile width, tile height, rows and columns. */
    int[] getMapInfo();

    int getScrollX();

    int getScrollY();

    /** Draws cell cellIndex with its top-left at (x, y) on g. */
    void drawCell(Graphics g, int x, int y, int cellIndex);
}
