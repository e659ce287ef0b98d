package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps a wrap-around buffer of viewRows by viewCols tiles. Tile (r, c) always lives in buffer
 * cell (r % viewRows, c % viewCols), so scrolling only redraws the row or column coming into view.
 */
public class TileMap {
    private Image buffer; //tile 적용된 buffer image
    private Graphics bufferGraphics;
    private int bufferWidth; //buffer의 width 와 height
    private int bufferHeight;
    private int offsetX; //화면과 관련된  이미지의 offset, 스크롤 시 변화한다.
    private int offsetY;
    private int pixelX; //버퍼 이미지의 시작점
    private int pixelY;
    private int viewRows;
    private int viewCols;
    private int tileRow; //버퍼이미지 상의 현재 블럭 위치
    private int tileCol;
    private int tileWidth;//타일의 width, height
    private int tileHeight;
    private int backColor; //배경색
    private int viewX; //화면의 위치
    private int viewY;
    private int viewWidth; //화면의 크기
    private int viewHeight;
    private int mapRows;
    private int mapCols;
    private Renderable tileSource; //타일 정보를 주고 타일을 그려주는 객체

    public TileMap(Renderable source) {
        this.tileSource = source;
    }

    /**
     * row and col set the buffer size in tiles. Call this before refresh, scroll or paint, since
     * they all use the buffer it creates.
     */
    public void init(int row, int col) {
        //tileSource에서 필요한 타일 정보를 얻어옴

        int[] viewrect = tileSource.getViewRect();
        this.viewX = viewrect[0];
        this.viewY = viewrect[1];
        this.viewWidth = viewrect[2];
        this.viewHeight = viewrect[3];

        int[] mapinfo = tileSource.getMapInfo();
        this.backColor = mapinfo[0];
        this.tileWidth = mapinfo[1];
        this.tileHeight = mapinfo[2];
        this.mapRows = mapinfo[3];
        this.mapCols = mapinfo[4];

        this.viewRows = row;
        this.viewCols = col;
        this.bufferWidth = this.viewCols * this.tileWidth;
        this.bufferHeight = this.viewRows * this.tileHeight;

        // Centers the buffer on the view. For example, 5 columns of 16 px give bufferWidth 80, and
        // with a 64 px view offsetX is -8.
        this.offsetX = -1 * ((this.bufferWidth - this.viewWidth) / 2);
        this.offsetY = -1 * ((this.bufferHeight - this.viewHeight) / 2);
        this.pixelX = 0;
        this.pixelY = 0;
        this.tileRow = 0;
        this.tileCol = 0;
        this.buffer = Image.createImage(bufferWidth, bufferHeight); //타일 단위의 버퍼를 만든다....
        this.bufferGraphics = buffer.getGraphics();

        bufferGraphics.setColor(backColor);
        bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
    } // end init

    public void refresh() {
        //offset, tileRow,tileCol,pixelX,pixelY 재설정

        this.tileCol = (tileSource.getScrollX() + viewX) / tileWidth;
        this.tileRow = (tileSource.getScrollY() + viewY) / tileHeight;
        this.offsetX = (tileCol * tileWidth) - (tileSource.getScrollX());
        this.offsetY = (tileRow * tileHeight) - (tileSource.getScrollY());
        this.pixelX = tileCol * tileWidth;
        this.pixelY = tileRow * tileHeight;
        // The buffer pixel holding tileCol matches drawTile's slot. For example, tileCol 7 with 5
        // columns of 16 px gives 112 % 80 = 32.
        pixelX %= bufferWidth;
        pixelY %= bufferHeight;

        bufferGraphics.setColor(backColor);
        bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
        drawTiles(tileRow, tileCol, viewRows, viewCols);
    } // end refresh


    public void scrollX(int scx) { //x방향.... 오른쪽으로 scx 만큼 이동...
        // A positive scx moves the view right. These are loops, not ifs, so one call can cross
        // several tiles.
        offsetX -= scx; //offset 이동
        while (offsetX + bufferWidth < viewX + viewWidth) { //오른쪽 끝이 화면 안으로 들어왔다..
            // Column tileCol + viewCols maps to the same slot as tileCol, so it overwrites the
            // column leaving on the left.
            drawTiles(tileRow, tileCol + viewCols, viewRows, 1); ///(r,c)부터 세로로 viewRows 개 그림
            offsetX += tileWidth;
            tileCol++;
            pixelX += tileWidth; //정상크기로 계산
            pixelX %= bufferWidth; //버퍼 안에서만 돌기. 보여지는 부분만 계산하면 된다.
        }
        while (offsetX > viewX) { //왼쪽으로 감겨왔다..
            drawTiles(tileRow, tileCol - 1, viewRows, 1);
            offsetX -= tileWidth;
            tileCol--;
            // Adding bufferWidth before the % keeps pixelX non-negative, since Java's % keeps the
            // sign of the dividend.
            pixelX -= tileWidth; //정상크기로 계산...
            pixelX += bufferWidth;
            pixelX %= bufferWidth;  //버퍼 안에서만 돌기. 보여지는 부분만 계산하면 된다.
        }
    } // end scrollX

    public void scrollY(int scy) {  //y방향.... 아래쪽으로 scy 만큼 이동...
        offsetY -= scy;
        // Same wrap rules as scrollX, applied to rows.
        while (offsetY + bufferHeight < viewY + viewHeight) {
            drawTiles(tileRow + viewRows, tileCol, 1, viewCols); //가로로 viewCols 개 그림
            offsetY += tileHeight;
            tileRow++;
            pixelY += tileHeight;
            pixelY %= bufferHeight;
        } // end while
        while (offsetY > viewY) {
            drawTiles(tileRow - 1, tileCol, 1, viewCols);
            offsetY -= tileHeight;
            tileRow--;
            pixelY -= tileHeight;
            pixelY += bufferHeight;
            pixelY %= bufferHeight;
        } // end while
    } // end scrollY

    private void drawTiles(int row, int col, int rows, int cols) {//새로 보이게 되는 부분 그리기..
        for (int i = row; i < row + rows; i++) {
            if (i < 0 || i > mapRows)
                continue;
            for (int j = col; j < col + cols; j++) {
                if (j < 0 || j > mapCols)
                    continue;

                drawTile(i, j);
            }
        }
    } // end drawTiles

    public int tileIndexAt(int x, int y) { //x,y 절대 좌표에서의 타일번호( 0 부터 시작함)
        if (y < 0 || y / tileHeight >= mapRows || x < 0 || x / tileWidth >= mapCols) //맵안에 없으므로..
            return (-1);//타일이 아닌 것


        // The index is row-major. For example, row 2, column 3 in a 10-column map gives 23.
        return (((y / tileHeight) * mapCols) + (x / tileWidth));//타일인 경우 맵 번호를 알려줌
    }

    private void drawTile(int aRow, int aCol) {

        int x = aCol * tileWidth;
        int y = aRow * tileHeight;

        // This is the tile's slot in the wrap-around buffer. Callers skip negative rows and
        // columns, whose remainder would be negative.
        int bufferX = (aCol % viewCols) * tileWidth;
        int bufferY = (aRow % viewRows) * tileHeight;
        bufferGraphics.setClip(bufferX, bufferY, tileWidth, tileHeight);

        // Clears whatever tile last used this slot, so a tile outside the map shows only
        // background.
        bufferGraphics.setColor(backColor);//배경색으로 채우고
        bufferGraphics.fillRect(bufferX, bufferY, tileWidth, tileHeight);

        int index = tileIndexAt(x, y);//x,y에서 tile번호 구함
        if (index >= mapCols * mapRows || index < 0) {
            bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
            return;
        }
        tileSource.drawCell(bufferGraphics, bufferX, bufferY, index);

        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
    } // end drawTile


    public void paint(Graphics g, int x, int y) {
        g.setColor(backColor);
        // Always clears a fixed 240 by 320 area, whatever viewWidth and viewHeight are.
        g.fillRect(0, 0, 240, 320); //배경색으로 화면 지운다.

        // The buffer's visible start is at pixelX/pixelY, so four copies shifted by the buffer
        // size cover the wrap in both axes. For example, offsetX -5 and pixelX 32 place copies at
        // x - 37 and x + 43.
        g.drawImage(buffer, x + offsetX - pixelX, y + offsetY - pixelY, Graphics.TOP | Graphics.LEFT); //[좌상]
        g.drawImage(buffer, x + offsetX + bufferWidth - pixelX, y + offsetY - pixelY, Graphics.TOP | Graphics.LEFT); //[우상]
        g.drawImage(buffer, x + offsetX - pixelX, y + offsetY + bufferHeight - pixelY, Graphics.TOP | Graphics.LEFT); //[좌하]
        g.drawImage(buffer, x + offsetX + bufferWidth - pixelX, y + offsetY + bufferHeight - pixelY, Graphics.TOP | Graphics.LEFT); //[우하]

    } // end paint

} // end class
