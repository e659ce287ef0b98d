/*
 * Allocates static grids sized rows by cols on construction, so each new instance replaces the
 * grids every other user of the class sees. The cell arrays start at Java defaults and the four
 * path coordinates at -1.
 */
package unnamed;

public class PathGrid {
    public static int[][] tiles;
    private static int cols;
    private static int rows;
    private static boolean[][] visited;
    private static boolean[][] blocked;
    private static int[][] gScore;
    private static int[][] hScore;
    private static int[][] cameFrom;
    public static Empty[][] cells;
    /**
     * Row and column offsets, paired by index, give the four orthogonal neighbours.
     */
    private static int[] dRow = {1, 0, -1, 0};
    private static int[] dCol = {0, 1, 0, -1};
    public static int pathStartRow = -1;
    public static int pathStartCol = -1;
    public static int pathEndRow = -1;
    public static int pathEndCol = -1;

    public PathGrid(int rows, int cols) {
        tiles = new int[rows][cols];
        if (tiles.length < 2) {
        }
        PathGrid.rows = tiles.length;
        // Reading tiles[0] needs rows of at least 1; a rows of 0 throws
        // ArrayIndexOutOfBoundsException.
        PathGrid.cols = tiles[0].length;
        visited = new boolean[PathGrid.rows][PathGrid.cols];
        blocked = new boolean[PathGrid.rows][PathGrid.cols];
        gScore = new int[PathGrid.rows][PathGrid.cols];
        hScore = new int[PathGrid.rows][PathGrid.cols];
        cameFrom = new int[PathGrid.rows][PathGrid.cols];
        cells = new Empty[PathGrid.rows][PathGrid.cols];
        GameMain.initCopyMap(PathGrid.rows, PathGrid.cols);
    }
}
