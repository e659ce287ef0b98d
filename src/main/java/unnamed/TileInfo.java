package unnamed;

/**
 * Plain holder for one cell's column, row and kind, with no behavior.
 */
public class TileInfo {
    public int col;  // 列坐标
    public int row;  // 行坐标
    public int kind;  // 瓦片类型
}
