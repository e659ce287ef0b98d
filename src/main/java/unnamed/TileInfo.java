package unnamed;

/**
 * Plain holder for one cell's column, row and kind, with no behavior.
 */
public class TileInfo {
    public int x;  // 列坐标
    public int y;  // 行坐标
    public int ID;  // 瓦片类型
}
