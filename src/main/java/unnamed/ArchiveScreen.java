package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import st.STA;

/**
 * One instance serves every page. The static fields, such as firstItemBought, cursorIndex and
 * lostCount, keep their values across screens and across new instances.
 */
public class ArchiveScreen
{
  /**
   * Owning canvas. Methods reach the flow through game.step(screen) and
   * game.board.gotoState(state), and reach saving through copySave, writeSave and restoreSlot.
   */
  public MainCanvas game;
  public final byte category = 1;
  public final byte categoryTwo = 2;
  public final byte categoryThree = 3;
  public int pageCount = -1;
  public final int slotWidth = 0;
  public final int gridRows2 = 1;
  /**
   * slotRows and index add 0 or 1 to UI bank frame 19 for the left and right soft-key backgrounds.
   * resetFlags turns a 1 back into 0 after each drawBorder, so the alternate frame lasts one drawn
   * frame.
   */
  public int slotRows = 0;
  public int index = 0;
  public int margin = 0;
  /**
   * When columnIndex is 5, drawLeftArrow and drawRightArrow skip the soft-key background and draw
   * the label rotated at the corner instead.
   */
  public int columnIndex = -1;
  public int lastIndex = 0;
  /**
   * Row within the current floor page (0..5) on the floor selector. The floor number is cursor + 1
   * + drawDepth * 6.
   */
  public int cursor = 0;
  public int itemCount2 = 0;

  public static int maxLevel = 24;

  public boolean pendingFlag = false;

  /**
   * Floor page on the floor selector, 0..3, each page covering six floors. paintFloorList maps it
   * to floorOffset 0, 6, 12 or 18.
   */
  public int drawDepth = 0;

  /**
   * Floor number just before the first row of the current page. paintFloorList writes it and
   * drawFloorLabel reads it to find the selected row.
   */
  public int floorOffset = 0;

  /**
   * Rows in one floor page. handleKeys steps cursor within it and only scrolls while scrollOffset
   * + 6 is below it, so with 6 the list never scrolls.
   */
  public int floorRows = 6;

  public int slotHeaderType = 0;

  public static int maxValue = 100;

  int panelX = 0;
  int panelY = 0;
  int targetX = 0;
  int targetY = 0;
  int startX = 0;
  int startY = 0;
  int endX = 0;
  int endY = 0;

  /**
   * setupPurchase sets this to one of three plain strings: gold, badge or experience.
   * handlePurchaseKeys compares against the same literals to choose which balance to debit, so the
   * strings in both places must match exactly.
   */
  public String currencyName = "\u91d1\u94b1";
  public int moneyValue = 0;
  public int moneyShown = 0;
  Image backgroundImage;
  public int itemOffset = 0;
  /**
   * Number of shop items (24). buyItem ignores indexes at or above it, and grid cells whose id
   * minus 1 reaches it get no icon. labels is sized from it, so it must stay declared before
   * labels.
   */
  public int itemCount = 24;
  public static int selectedSlot = 0;
  /**
   * Index of the first item shown in the shop grid, moved in whole rows of fadeTarget. Grid cell i
   * shows the item at slotIds[i + fadeLevel], or at itemIds[i + fadeLevel] in drawShop.
   */
  public int fadeLevel = 0;
  /**
   * Columns in the shop grid. Cell spacing splits the free width into fadeTarget - 1 gaps, so this
   * must be at least 2.
   */
  public int fadeTarget = 5;
  /**
   * Rows in the shop grid. With 5 columns the grid has 25 cells, indexes 0..24.
   */
  public int gridRows = 5;
  public int fadeMax = 20;
  public int fadeTimer = 0;
  /**
   * Item ids in grid order, 1-based: a cell shows goods image id - 1. There are 25 ids for the 25
   * cells, and id 25 is one past the 24 items, so that cell gets no icon and no info.
   */
  public int[] itemIds = {1, 2, 3, 10, 20, 4, 5, 6, 7, 15, 8, 12, 18, 22, 16, 9, 13, 19, 23, 17, 11, 14, 21, 24, 25};
  /**
   * Grid order read by handleInput and paintItemDetails. loadItems replaces this array with
   * itemIds, so after loading both names refer to the 25-entry array.
   */
  public int[] slotIds = {1, 2, 3, 10, 20, 4, 8, 12, 18, 22, 15, 5, 9, 13, 19, 23, 16, 6, 11, 14, 21, 24, 17, 7};
  public int[] levelFlags;
  public static int recordLevel;
  public static int recordScore;
  public static int recordGold;
  public static int recordExp;
  public static int recordStage;
  private int tick;
  public int frameDelay = 30;
  public static boolean paused = false;
  /**
   * Flags for items 0..4, cleared by loadItems. buyItem sets them for items 3 and 4, and loadItems
   * presets entries 0 and 2 when those one-time items are already owned.
   */
  public boolean[] purchased = new boolean[5];
  public boolean unlockChanged = false;
  public static int unlockCount = 0;
  public Image overlayImage;
  public int menuState = 0;
  public final int menuMain = 1;
  public final int menuEquip = 2;
  public final int menuItem = 3;
  public final int menuSkill = 4;
  public final int menuSystem = 5;
  public int shopPage = 1;
  public int shopRow = 1;
  public int shopColumn = 0;
  public int shopRowCount = 5;
  public int shopScroll = 0;
  public static final int[] swordPrices = {500, 150, 10};
  public static final int[] armorPrices = {500, 150, 10};
  public static final String[] swordNames = {"\u9b54\u795e\u5251", "\u7834\u9b54\u5251", "\u9a91\u58eb\u5251"};
  public static final String[] armorNames = {"\u9b54\u795e\u94e0\u7532", "\u7834\u9b54\u94e0\u7532",
      "\u9a91\u58eb\u94e0\u7532"};
  int[] shopPrices;
  String[] shopNames;
  /**
   * Computed once during field initialisation, when margin is still 0: 240 - 30 * 2 = 180.
   * initMenu and handleKey use it, with listY, as the layout size of the memory-stone description.
   * Later changes to margin do not change it.
   */
  public int listX = 240 - (margin + 30) * 2;
  public int listY = 55;
  public int panelLeft = 0;
  public int panelTop = 0;
  private int panelTick = 0;
  int[] slotOrder = {1, 2, 3, 4, 5, 6, 7, 8};
  public String[] menuTexts;
  public String[] infoTexts;
  public String[] hintTexts;
  public int[] menuValues;
  public int[] infoValues;
  public int listTop = 0;
  public int listSelect = 0;
  public int listScroll = 0;
  public int scrollLimit = 480;
  public int scrollPos = 0;
  public int scrollSpeed = 0;
  /**
   * Detail panels shown at once on the monster page. firstVisible steps so that the last pair
   * shown ends at the final entry.
   */
  public int visibleRows = 2;
  public final int maxColumns = 12;
  public final int maxRows = 11;
  public int hoverIndex = -1;
  public boolean hoverActive = false;
  public int retryCount = 3;
  public int[] rewardValues;
  public int equippedCount = 2;
  public int statPage = 0;
  public int statIndex = 0;
  public String[] statLabels = {"\u540d\u79f0\uff1a", "\u751f\u547d\uff1a", "\u653b\u51fb\uff1a", "\u9632\u5fa1\uff1a",
      "\u635f\u5931\uff1a", "\u7ecf\u9a8c\uff1a", "\u91d1\u94b1"};
  public int statLabelCount = 7;
  public int messageCapacity = 10;
  public String[] messages = new String[messageCapacity];
  /**
   * Sized from itemCount when the object is built, then filled by initStrings.
   */
  public String[] labels = new String[itemCount];
  public int messageCount;
  public int messageIndex = -1;
  public int msgX;
  public int msgY;
  public int msgWidth;
  public int msgHeight;
  public int battleTurn = 0;
  public int battleRound = 0;
  public int battlePhase = 0;
  public int battleTimer = 0;
  /**
   * Main-menu rows shown at a time. With rowCount 7, rowOffset runs 0..3 so the window of four
   * rows can reach the last entry.
   */
  public int visibleRows2 = 4;
  public int queueHead = 0;
  /**
   * Sized from visibleRows2 (4), which is declared above it.
   */
  public int[] slotOffsets = new int[visibleRows2];
  public int queueTail = 0;
  /**
   * Vertical gap between main-menu rows. The row step is this gap plus the height of the row
   * image.
   */
  public int menuRowGap = 10;
  /**
   * Total main-menu entries, matching the seven entries of rowMap.
   */
  public int rowCount = 7;
  public int effectTimer = 0;
  public int effectFrame = 0;
  public int shakeRange = 5;
  public int shakeTimer = 0;
  public boolean shaking = false;
  int animFrame = 0;
  int animTarget = -1;
  int animSource = -1;
  public int iconCount = 0;
  public int iconIndex = 0;
  /**
   * Position and image of each of the five sparks on the selected main-menu row, refilled by
   * randomizeSparks.
   */
  public int[] sparkXs = new int[5];
  public int[] sparkYs = new int[5];
  public Image[] sparkImages = new Image[5];
  private boolean iconsLoaded = false;
  public static final byte[] keyMap = {0, 1, 2, 6, 7, 8, 3, 4, 5};
  public static final byte[] keyMapAlt = {0, 1, 9, 2, 3, 4, 5};
  public int dialogX = 0;
  public int dialogY = 0;
  public int dialogWidth = 0;
  public int dialogHeight = 0;
  public int dialogLine = 0;
  public boolean dialogOpen = false;
  public int dialogTimer = 0;
  public int dialogPage = 0;
  public int dialogPageCount = 0;
  public int dialogOffset = 0;
  public boolean dialogWaiting = false;
  public boolean dialogVisible = true;
  public int cameraX = 0;
  public int cameraY = 0;
  public int cameraTargetX = 0;
  public int cameraTargetY = 0;
  public boolean cameraMoving = false;
  /**
   * Number of settings rows the cursor can step through. It reads GameMain.fastMode once, when the
   * object is built, so a later change to that flag is not seen here.
   */
  public int rowLimit = GameMain.fastMode ? 2 : 1;
  public int stepCount = 0;
  public int stepTimer = 0;
  public int stepX = 0;
  public int stepY = 0;
  private int blinkTimer;
  private int blinkFrame;
  private int blinkState;
  public int touchX = 0;
  public int touchY = 0;
  public int touchStartX = 0;
  public int touchStartY = 0;
  public int touchTime = 0;
  public boolean touching = false;
  public boolean touchEnabled = true;
  public int touchArea = 0;
  public String buildTime = "2011-11-7 14:07";
  public int saveSlot = 0;
  public int saveState = 0;
  public int saveTimer = 0;
  public boolean saving = false;
  /**
   * Horizontal offsets of the reward panel's three rows. 240 puts a row a full screen width to the
   * right, and updateRewardAnim slides each offset down to 0.
   */
  public int[] rewardOffsets = new int[3];
  public static int loadCount = 0;
  public int blinkCounter = 0;
  public boolean arrowVisible = false;
  public int hintTimer = 0;
  public boolean hintShown = false;
  public boolean hintPending = false;
  public int tipIndex = 0;
  public boolean tipVisible = false;
  public int tipTimer = 0;
  public int tipHeight = 22;
  public int tipX = 0;
  public int tipY = 0;
  private int tipFrame = 0;
  public int pageIndex = 0;
  public int pageTotal = 1;
  public boolean pageChanged = false;
  public int pageTimer = 0;
  public int pickedRow = -1;
  /**
   * Screen or state to enter when loading reaches 100. -1 means none, and gotoNextState then does
   * nothing.
   */
  public int nextState = -1;
  public boolean picked = false;

  /**
   * Only stores the canvas. Text, item tables and images are loaded by the init methods of each
   * page.
   */
  public ArchiveScreen(MainCanvas game)
  {
    this.game = game;
  }

  /**
   * Frames a rectangle, usually the whole screen, with newPicImages tiles: frame 95 for the side
   * edges, 94 for top and bottom, 93 for the corners. They are drawn in that order, so the corners
   * cover the ends of the edge runs. It also sets margin to 11, which other layout reads, so a
   * page that positions content from margin should call this first in the frame. closeType 1 draws
   * both soft-key arrows, 2 only the left, 3 only the right, and any other value none.
   */
  public void drawBorder(Graphics g, int x, int y, int width, int height, int closeType)
  {
        int bordH = UiImages.newPicImages.getFrameY(93);
        int bordV = UiImages.newPicImages.getFrameX(93);
        int cf = UiImages.newPicImages.getFrameY(94);
        int ch = UiImages.newPicImages.getFrameX(95);
        this.margin = 11;
        // tile counts, rounded up
        int rh = height % ch == 0 ? height / ch : height / ch + 1;
        // Same rounding as the row count. A 240-wide frame with a 50-px tile gives 240 / 50 = 4
        // remainder 40, so 5 tiles, and the clip set below trims the last one.
        int cw = width % cf == 0 ? width / cf : width / cf + 1;

        // getImage puts image 95 into the sheet's image field, which the drawImage and mirror
        // calls below read. This select-then-draw pattern is used throughout the class.
        UiImages.newPicImages.getImage(95);
        // The side strips are clipped to the frame height minus one corner height at each end, so
        // the rounded-up last tile cannot run past the bottom corner.
        g.setClip(x, y + bordV, width, height - bordV * 2);

        for(int i = 0; i < rh; i++)
        {
          g.drawImage(UiImages.newPicImages.image, x + 4, y + i * ch, 4 | 0x10);
          // The right edge is the left tile mirrored and anchored by its right side 4 px inside
          // the frame, matching the 4 px inset of the left edge.
          GameScreen.drawSpriteMirrorH(UiImages.newPicImages.image, x + width - 4, y + i * ch, 8 | 0x10);
        }

        // Each temporary clip in this class is undone by resetting to the full 240x320 screen,
        // because the Graphics clip carries over into later draws.
        g.setClip(0, 0, 240, 320);
        UiImages.newPicImages.getImage(94);
        // The top and bottom runs are clipped between the corner widths.
        g.setClip(x + bordH, y, width - bordH * 2, height);

        for(int i = 0; i < cw; i++)
        {
          GameScreen.drawSprite(UiImages.newPicImages.image, x + i * cf, y + 6, 4 | 0x10 , 0);
          // The last argument takes MIDP Sprite transform values; the class passes
          // Sprite.TRANS_ROT270 through the same parameter. Transform 3 is a 180-degree turn, so
          // this is the top tile upside down, anchored by its bottom 6 px above the lower edge.
          GameScreen.drawSprite(UiImages.newPicImages.image, x + i * cf, y + height - 6, 4 | 0x20, 3);
        }

        g.setClip(0, 0, 240, 320);
        UiImages.newPicImages.getImage(93);
        // Corners: top-left as stored, top-right mirrored, bottom-left flipped vertically,
        // bottom-right turned 180 degrees, each anchored to its own corner of the rectangle.
        g.drawImage(UiImages.newPicImages.image, x, y, 4 | 0x10);
        GameScreen.drawSpriteMirrorH(UiImages.newPicImages.image, x + width, y, 8 | 0x10);
        GameScreen.drawSpriteMirrorV(UiImages.newPicImages.image, x, y + height, 4 | 0x20);
        GameScreen.drawSprite(UiImages.newPicImages.image, x + width, y + height, 8 | 0x20, 3);

        // closeType 1 and 2 include the left arrow with label type 1; closeType 1 and 3 include
        // the right arrow with label type 2.
        if((closeType == 1) || (closeType == 2))
          drawLeftArrow(g, 1, true);
        if((closeType == 1) || (closeType == 3))
          drawRightArrow(g, 2, true);
        // Runs after the arrows, so an alternate soft-key frame chosen through slotRows or index
        // is used for exactly one draw.
        this.resetFlags();
  }

  /**
   * Returns slotRows and index to 0 only when they are 1; other values pass through. Each selects
   * frame 19 + value, so a 1 becomes frame 19 again on the next draw.
   */
  public void resetFlags()
  {
    if(this.slotRows == 1)
    {
      this.slotRows = 0;
    }
    if(this.index == 1)
    {
      this.index = 0;
    }
  }

  /**
   * Draws a boxed panel from uiImages 14 (top corners), 15 (edge tile), 16 (bottom corners) and,
   * optionally, 13 (a title plate). With hasTitle, the top edge is split into two runs on either
   * side of a title centred on x 120 and drawn above the box. Without a title, the inside is first
   * filled with translucent black. Edge runs are tile counts rounded up with no clip, so the last
   * tile can overhang by less than one tile.
   */
  public void drawFramedPanel(Graphics g, int x, int y, int w, int h, boolean hasTitle)
  {
    int border_x_img = UiImages.uiImages.getImage(14).getWidth();
    int border_y_img = UiImages.uiImages.getImage(14).getHeight();
    int width_img = UiImages.uiImages.getImage(15).getWidth();
    int height_img = UiImages.uiImages.getImage(15).getHeight();
    int corner_x_img = UiImages.uiImages.getImage(16).getWidth();
    int corner_y_img = UiImages.uiImages.getImage(16).getHeight();
    int title_x_img = UiImages.uiImages.getImage(13).getWidth();

    // Length of the bottom edge between the two bottom corners.
    int ww = w - corner_x_img * 2;
    int xadd = 2;
    // Top edge span: the panel width plus xadd on each side, because the top corners are drawn
    // xadd outside the box, minus the two top corners.
    int innerW = w + xadd * 2 - border_x_img * 2;
    // Side edge span, from below the top corner to above the bottom corner.
    int innerH = h - border_y_img - corner_y_img;
    int vbigframe = innerH % height_img == 0 ? innerH / height_img : innerH / height_img + 1;
    // Tiles per side of the title: half of what the title leaves of innerW, rounded up. With
    // innerW 129, a 60-px title and 8-px tiles, (129 - 60) / 2 = 34, and 34 / 8 = 4 remainder 2,
    // so 5 tiles per side.
    int hbigframetop = (innerW - title_x_img) / 2 % width_img == 0 ? (innerW - title_x_img) / 2 / width_img : (innerW - title_x_img) / 2 / width_img + 1;
    // Without a title, a single run spans the whole top between the corners, so the count is
    // recomputed from the full width.
    if (!hasTitle) {
        int topW = w - border_x_img * 2;
        hbigframetop = topW % width_img == 0 ? topW / width_img : topW / width_img + 1;
    }
    int hsmallframe = ww % width_img == 0 ? ww / width_img : ww / width_img + 1;
    // 半透明填充
    if (!hasTitle)
    {
        g.setClip(x, y, w, h);
        // Fills the inside with color 0 at alpha 178 before any frame art, so the edges stay on
        // top. The fill is inset by xadd at the sides and by 2 * xadd at top and bottom.
        ImageFilter.fillAlpha(x + xadd, y + xadd * 2, w - xadd * 2, h - xadd * 4, 0, 178);
        g.setClip(0, 0, 240, 320);
    }

    // 边框
    UiImages.uiImages.getImage(15);
    for (int i = 0; i < vbigframe; ++i) {
        g.drawImage(UiImages.uiImages.image, x, y + border_y_img + i * height_img, 4 | 0x10);
        GameScreen.drawSpriteMirrorH(UiImages.uiImages.image, x + w, y + border_y_img + i * height_img, 8 | 0x10);
    }

    if (hasTitle)
    {
        for (int i = 0; i < hbigframetop; ++i) {
            // The left run starts at the corner. The right run starts at 120 plus half the title
            // width, a fixed screen position, so the titled form only lines up for panels centred
            // on x 120, as paintFloorList and drawIconPanel place them. Transform 5 turns the side
            // tile to lie flat.
            GameScreen.drawSprite(UiImages.uiImages.image, x + border_x_img - xadd + i * width_img, y + xadd, 4 | 0x10, 5);
            GameScreen.drawSprite(UiImages.uiImages.image, 120 + title_x_img / 2 + i * width_img, y + xadd, 4 | 0x10, 5);
        }
    }
    else
    {
        for (int i = 0; i < hbigframetop; ++i) {
            GameScreen.drawSprite(UiImages.uiImages.image, x + border_x_img + i * width_img, y + xadd, 4 | 0x10, 5);
        }
    }

    for (int i = 0; i < hsmallframe; ++i) {
        // The bottom run uses transform 6, the opposite turn, and sits xadd below the bottom
        // corner line.
        GameScreen.drawSprite(UiImages.uiImages.image, x + corner_x_img + i * width_img, y + h - corner_y_img + xadd, 4 | 0x10, 6);
    }
    if (hasTitle)
    {
        UiImages.uiImages.getImage(13);
        // The title plate hangs 8 px above the panel top, centred on the screen.
        g.drawImage(UiImages.uiImages.image, 120, y - 8, 1 | 0x10);
    }
    UiImages.uiImages.getImage(16);
    g.drawImage(UiImages.uiImages.image, x, y + h, 4 | 0x20);
    GameScreen.drawSpriteMirrorH(UiImages.uiImages.image, x + w, y + h, 8 | 0x20);
    UiImages.uiImages.getImage(14);
    // The top corners sit xadd outside each side, matching the widened top span used for innerW.
    g.drawImage(UiImages.uiImages.image, x - xadd, y, 4 | 0x10);
    GameScreen.drawSpriteMirrorH(UiImages.uiImages.image, x + w + xadd, y, 8 | 0x10);
  }

  /**
   * Draws a rectangular frame from one edge tile and one corner image; it is used for list
   * highlights, save slots, settings rows and dialogs. The left and right runs are the tile turned
   * by transforms 6 and 5 and placed 1 px outside the rectangle. The top run is the tile as
   * stored, 1 px above; the bottom run is turned 180 degrees, 1 px below. Each run is clipped
   * between the corners, and nothing inside the frame is filled.
   */
  public void drawTiledPanel(Graphics g, Image tileImg, Image borderImg, int x, int y, int w, int h)
  {
    int border_x_img = borderImg.getWidth();
    int border_y_img = borderImg.getHeight();
    int width_img = tileImg.getWidth();
    int height_img = tileImg.getHeight();

    // Side tile count: the height between the corners divided by the tile height, rounded up; the
    // clip below hides the overhang. For h 50 with 8-px corners and 10-px tiles, 34 / 10 gives 4
    // tiles.
    int vbigframe = (h - border_y_img * 2) % height_img == 0 ? (h - border_y_img * 2) / height_img : (h - border_y_img * 2) / height_img + 1;
    int hbigframe = (w - border_x_img * 2) % height_img == 0 ? (w - border_x_img * 2) / height_img : (w - border_x_img * 2) / height_img + 1;

    g.setClip(x, y + borderImg.getHeight(), w, h - borderImg.getHeight() * 2);
    for(int i = 0; i < vbigframe; ++i)
    {
      GameScreen.drawSprite(tileImg, x - 1, y + border_y_img + i * height_img, 4 | 0x10 , 6);
      GameScreen.drawSprite(tileImg, x + w + 1, y + border_y_img + i * height_img, 8 | 0x10 , 5);
    }
    g.setClip(0, 0, 240, 320);
    g.setClip(x + borderImg.getWidth(), y, w - borderImg.getWidth() * 2, h);
    for(int i = 0; i < hbigframe; ++i)
    {
      g.drawImage(tileImg, x + i * width_img + border_x_img, y - 1, 4 | 0x10);
      GameScreen.drawSprite(tileImg, x + i * width_img + border_x_img, y + h + 1, 4 | 0x20 , 3);
    }
    g.setClip(0, 0, 240, 320);
    // Corner image: as stored at top left, mirrored at top right, flipped vertically (transform 1)
    // at bottom left, and turned 180 degrees at bottom right.
    g.drawImage(borderImg, x, y, 4 | 0x10);
    GameScreen.drawSpriteMirrorH(borderImg, x + w, y, 8 | 0x10);
    GameScreen.drawSprite(borderImg, x, y + h, 4 | 0x20 , 1);
    GameScreen.drawSprite(borderImg, x + w, y + h, 8 | 0x20 , 3);
  }

  /**
   * Draws a page's header plate, 124x55 and centred at x 58, then a title image chosen by type at
   * its centre. With flag, the plate is a framed panel at y 18. Otherwise it is image 51 drawn
   * twice, mirrored about x 120 and centred at y 5 + 55 / 2 = 32. Types 1..8 map to fixed images;
   * any other type, including the 0 that slotHeaderType starts at, draws no title.
   */
  public void drawIconPanel(Graphics g, int type, boolean flag)
  {
    int width = 124;
    int border_x_img;
    int border_y_img;
    int height = 55;
    {
        border_x_img = (240 - width) / 2;
        border_y_img = flag ? 18 : 5;
        if (flag)
        {
            drawFramedPanel(g,border_x_img,border_y_img,width,height,true);
        }
        else
        {
          UiImages.newPicImages.getImage(51);
          g.drawImage(UiImages.newPicImages.image, 120, border_y_img + height / 2, 8 | 0x2);
          GameScreen.drawSpriteMirrorH(UiImages.newPicImages.image, 120, border_y_img + height / 2, 4 | 0x2);

          // On screen 3, or when GameMain.state is 93, blinking arrows frame the plate.
          if (MainCanvas.screenId == 3 || GameMain.state == 93)
          {
            // The arrows span both halves of image 51, starting one image width left of centre;
            // orientation 4 draws the separate left and right frames 109 and 110. With atRightEdge
            // true, drawSelectArrows also ticks the blink, so together with the call below the
            // blink counter advances twice per frame here.
            drawSelectArrows(g, 120 - UiImages.newPicImages.getImage(51).getWidth(), border_y_img + height / 2, UiImages.newPicImages.getImage(51).getWidth() * 2, true, 4);
            tickBlink();
          }
        }
    }

    // Each title image is centred on the plate's midpoint. Type 7 draws through drawFrame; the
    // others draw the selected image with drawImage.
    switch(type)
    {
      case 1:
        UiImages.uiImages.getImage(6);
        g.drawImage(UiImages.uiImages.image, 120, border_y_img + height / 2, 2 | 0x1);
        break;
      case 2:
        UiImages.uiImages.getImage(57);
        g.drawImage(UiImages.uiImages.image, 120, border_y_img + height / 2, 2 | 0x1);
        break;
      case 3:
        UiImages.uiImages.getImage(58);
        g.drawImage(UiImages.uiImages.image, 120, border_y_img + height / 2, 2 | 0x1);
        break;
      case 4:
        UiImages.uiImages.getImage(59);
        g.drawImage(UiImages.uiImages.image, 120, border_y_img + height / 2, 2 | 0x1);
        break;
      case 5:
         UiImages.newPicImages.getImage(38);
         g.drawImage(UiImages.newPicImages.image, 120, border_y_img + height / 2, 2 | 0x1);
        break;
      case 6:
         UiImages.newPicImages.getImage(77);
         g.drawImage(UiImages.newPicImages.image, 120, border_y_img + height / 2, 2 | 0x1);
        break;
      case 7:
        UiImages.newPicImages.getImage(73);
        UiImages.newPicImages.drawFrame(120, border_y_img + height / 2, 2 | 0x1);
        break;
      case 8:
         UiImages.uiImages.getImage(60);
         g.drawImage(UiImages.uiImages.image, 120, border_y_img + height / 2, 2 | 0x1);
        break;
      default:
        break;
    }
  }

  /**
   * Draws the bottom-left soft key. First comes a UI bank background (frame 19, or 20 while
   * slotRows is 1), mirrored and anchored by its lower-left corner, then a label image picked by
   * type. flag moves the key 11 px in from the screen corner, the same inset as drawBorder's
   * margin. The label sits 4 px right of the corner and is centred vertically by subtracting half
   * of frame 19's height, which is the value named width_img here.
   */
  public void drawLeftArrow(Graphics g, int type, boolean flag)
  {
    int x = 0;
    int y = 320;
    int width_img = GameMain.getUiBank().getImage(19).getHeight();
    int align = 4 | 2;
    int add = 4;
    Image img = null;
    if(flag)
    {
      x += 11;
      y -= 11;
    }
    if(this.columnIndex != 5)
    {
      GameScreen.drawSpriteMirrorH(GameMain.getUiBank().getImage(19 + this.slotRows), x , y , 4 | 0x20);
    }

    // Types 1..5 select the label image; type 5 also switches the anchor to left-bottom.
    // drawBorder passes type 1.
    switch(type)
    {
      case 1:
        img = UiImages.uiImages.getImage(5);
        break;
      case 2:
        img = UiImages.uiImages.getImage(26);
        break;
      case 3:
        img = GameMain.getUiBank().getImage(18);
        break;
      case 4:
        img = GameMain.getUiBank().getImage(21);
        break;
      case 5:
        img = UiImages.uiImages.getImage(12);
        align = 4 | 0x20;
        break;
      default:
        break;
    }
    // With columnIndex 5 there is no background, and the label goes at the corner with transform
    // 5.
    if(this.columnIndex != 5)
    {
      g.drawImage(img, x + add, y - (width_img / 2), align);
    }
    else
    {
      GameScreen.drawSprite(img, x, y, align, 5);
    }
  }

  /**
   * Mirror of drawLeftArrow for the bottom-right soft key. The background frame is 19 plus index
   * and is not mirrored; it is anchored right-bottom. The label sits 4 px in from the right edge,
   * and type 5 anchors it right-bottom. drawBorder passes type 2.
   */
  public void drawRightArrow(Graphics g, int type, boolean flag)
  {
    int x = 240;
    int y = 320;
    int width_img = GameMain.getUiBank().getImage(19).getHeight();
    int align = 8 | 2;
    int add = 4;
    if(flag)
    {
      x -= 11;
      y -= 11;
    }
    if(this.columnIndex != 5)
    {
      g.drawImage(GameMain.getUiBank().getImage(19 + this.index), x , y , 8 | 0x20);
    }

    Image img = null;
    switch(type)
    {
      case 1:
        img = UiImages.uiImages.getImage(5);
        break;
      case 2:
        img = UiImages.uiImages.getImage(26);
        break;
      case 3:
        img = GameMain.getUiBank().getImage(18);
        break;
      case 4:
        img = GameMain.getUiBank().getImage(21);
        break;
      case 5:
        img = UiImages.uiImages.getImage(12);
        align = 8 | 0x20;
        break;
      default:
        break;
    }
    if(this.columnIndex != 5)
    {
      g.drawImage(img, x - add, y - (width_img / 2), align);
    }
    else
    {
      GameScreen.drawSprite(img, x, y, align, 5);
    }
  }

  /**
   * Draws a non-negative integer from a digit strip, one cell per digit, where cell d starts at d
   * * cell width. type picks the strip and how many cells it is cut into: 11 for type 1, 12 for
   * type 6, 10 for the rest. An unlisted type leaves the cell width at 0, so nothing shows. Zero
   * draws cell 0 once; a negative number draws nothing.
   */
  public void drawNumber(Graphics g, int number, int x, int y, int type)
  {
    Image img = GameMain.getUiBank().getImage(7);
    int width_img = 0;
    int height_img = 0;
    switch(type)
    {
      case 1:
        img = GameMain.getUiBank().getImage(14);
        width_img = img.getWidth() / 11;
        height_img = img.getHeight();
        break;
      case 2:
        img = GameMain.getUiBank().getImage(7);
        width_img = img.getWidth() / 10;
        height_img = img.getHeight();
        break;
      case 3:
        img = GameMain.getUiBank().getImage(17);
        width_img = img.getWidth() / 10;
        height_img = img.getHeight();
        break;
      case 4:
        img = UiImages.newPicImages.getImage(66);
        width_img = img.getWidth() / 10;
        height_img = img.getHeight();
        break;
      case 5:
        img = UiImages.newPicImages.getImage(113);
        width_img = img.getWidth() / 10;
        height_img = img.getHeight();
        break;
      case 6:
        img = UiImages.newPicImages.getImage(57);
        width_img = img.getWidth() / 12;
        height_img = img.getHeight();
        break;
      default:
        break;
    }

    // x is the left edge of the ones digit, and higher digits go leftwards. 305 with 8-px cells at
    // x 100 puts the 5 at 100, the 0 at 92 and the 3 at 84.
    if(number == 0)
    {
      drawAnchored(g,img,x, y, 0, 0, width_img, height_img, 20);
    }
    else
    {
      // digits are drawn right to left
      while(number > 0)
      {
        // number % 10 picks the digit's cell. Anchor 20 is left-top, so drawAnchored clips exactly
        // that cell at x.
        drawAnchored(g,img, x, y, number % 10 * width_img, 0, width_img, height_img, 20);
        number /= 10;
        x -= width_img;
      }
    }
  }

  /**
   * Width in pixels that drawNumber uses for num with the same type, for laying out before
   * drawing. Type 5 is not listed here, so it measures 0.
   */
  public int numberWidth(int num, int type)
  {
    Image img = GameMain.getUiBank().getImage(7);
    int width_img = 0;
    int height_img = 0;
    int width = 0;
    switch(type)
    {
      case 1:
        img = GameMain.getUiBank().getImage(14);
        width_img = img.getWidth() / 11;
        height_img = img.getHeight();
        break;
      case 2:
        img = GameMain.getUiBank().getImage(7);
        width_img = img.getWidth() / 10;
        height_img = img.getHeight();
        break;
      case 3:
        img = GameMain.getUiBank().getImage(17);
        width_img = img.getWidth() / 10;
        height_img = img.getHeight();
        break;
      case 4:
        img = UiImages.newPicImages.getImage(66);
        width_img = img.getWidth() / 10;
        height_img = img.getHeight();
        break;
      case 6:
        img = UiImages.newPicImages.getImage(57);
        width_img = img.getWidth() / 12;
        height_img = img.getHeight();
        break;
      default:
        break;
    }

    // Any value below 10 is one cell wide. Above that, one cell is added per division by 10 while
    // the value is above 0, so one per digit.
    if(num < 10)
    {
      width = width_img;
    }
    else
    {
      // Example: 1000 with 7-px cells goes through four divisions (1000, 100, 10, 1), giving 28.
      while(num > 0)
      {
        width += width_img;
        num /= 10;
      }
    }
    return width;
  }

  /**
   * Height of the digit strip for type, or 0 for types not listed, including 5. Callers subtract
   * half of it to centre digits vertically.
   */
  public int numberHeight(int type)
  {
    Image img = GameMain.getUiBank().getImage(7);
    int width_img = 0;
    int height_img = 0;
    switch(type)
    {
      case 1:
        img = GameMain.getUiBank().getImage(14);
        width_img = img.getWidth() / 11;
        height_img = img.getHeight();
        break;
      case 2:
        img = GameMain.getUiBank().getImage(7);
        width_img = img.getWidth() / 10;
        height_img = img.getHeight();
        break;
      case 3:
        img = GameMain.getUiBank().getImage(17);
        width_img = img.getWidth() / 10;
        height_img = img.getHeight();
        break;
      case 4:
        img = UiImages.newPicImages.getImage(66);
        width_img = img.getWidth() / 10;
        height_img = img.getHeight();
        break;
      case 6:
        img = UiImages.newPicImages.getImage(57);
        width_img = img.getWidth() / 12;
        height_img = img.getHeight();
        break;
      default:
        break;
    }
    return height_img;
  }

  // draws one wide x hith cell of img, starting at (xLoad, yLod), at the anchored position
  public static void drawAnchored(Graphics g, Image img, int x, int y, int xLoad, int yLod, int wide, int hith, int anchor)
  {
    int x1 = x;
    int y1 = y;
    // Converts the anchor to a top-left point using the Graphics bit values. RIGHT (8) moves left
    // by the cell width, BOTTOM (0x20) moves up by its height, and HCENTER (1) and VCENTER (2)
    // move by half. LEFT and TOP leave the point as given.
    if((anchor & 8) == 8)
    {
      x1 -= wide;
    }
    if((anchor & 0x20) == 32)
    {
      y1 -= hith;
    }
    if((anchor & 1) == 1)
    {
      x1 -= wide >> 1;
    }
    if((anchor & 2) == 2)
    {
      y1 -= hith >> 1;
    }
    // The clip exposes only the cell. The whole image is drawn shifted by (xLoad, yLod) so that
    // this cell lands at (x1, y1); digit 7 in 8-px cells uses xLoad 56, so columns 56..63 show.
    g.setClip(x1, y1, wide, hith);
    g.drawImage(img, x1 - xLoad, y1 - yLod, 20);
    // Resets to the full screen, so any clip the caller had set is gone afterwards.
    g.setClip(0, 0, 240, 320);
  }

    /**
     * Attack bonus and name shown for the equipped weapon on the status page, indexed by
     * GameMain.shakeOffset - 1. Entry 0 is the weapon that applyItemEffect equips by setting
     * shakeOffset to 1.
     */
    public static final int[] attackBonuses = {500, 150, 10};
    /**
     * Defense bonus and name for the armour slot, indexed by GameMain.lastRequestedState - 1.
     */
    public static final int[] defenseBonuses = {500, 150, 10};
    public static final String[] attackNames = {"魔神剑", "破魔剑", "骑士剑"};
    public static final String[] defenseNames = {"魔神铠甲", "破魔铠甲", "骑士铠甲"};
    /**
     * Static, so it outlives this screen. Once item 0 is applied it blocks a second purchase of
     * that item, marks it as enabled in the shop, and doubles battle experience in applyReward.
     */
    public static boolean firstItemBought = false;
    public static int backgroundId = 0;
    /**
     * Shop cursor as a cell within the visible grid (0..24), not an item index; the item is
     * slotIds[cursorIndex + fadeLevel]. Because it is static, the cursor cell survives reopening
     * the shop.
     */
    public static int cursorIndex = 0;
    /**
     * Rectangle outlined by the blinking triple border in drawShop.
     */
    public static int frameX;
    public static int frameY;
    public static int frameW;
    public static int frameH;
    /**
     * Line of help text 9 shown under the grid in drawShop.
     */
    public static int infoTextIndex;
    /**
     * Item table built by loadItems. Its arrays are columns indexed by the 0-based item index:
     * unlocked, names, labels, levels, rarities, prices and the rest.
     */
    public RecordTable itemData;
    public int bobTick;
    public int rowSpacing;
    public int focusState;
    /**
     * Item waiting for the quantity dialog. buyItem sets it before switching to state 90, and
     * setupPurchase and handlePurchaseKeys read it.
     */
    int pendingItem;
    private int blinkTick;
    /**
     * Loaded on first use by drawShop and kept afterwards.
     */
    private TextBox helpText;

    /**
     * Draws a shop page: background, frame, title images, a grid of fadeTarget by gridRows item
     * cells, a blinking highlight rectangle and wrapped help text. Cell i shows itemIds[i +
     * fadeLevel]. Unlocked items are drawn plainly and locked ones through a faded frame, and an
     * id past itemCount gets no icon. Unlike paintItemDetails, it reads no keys.
     */
    public void drawShop() {
        if (background == null) {
            background = setBackgroundId(0);
        }
        drawBackground(GameScreen.gfx);
        drawBorder(GameScreen.gfx, 0, 0, 240, 320, 2);
        int titleY = 13;
        UiImages.newPicImages.getImage(80);
        UiImages.newPicImages.drawFrame(120, titleY, 24);
        UiImages.newPicImages.draw(120, titleY, 20, 2);
        UiImages.newPicImages.getImage(79);
        UiImages.newPicImages.drawFrame(120, titleY + 16, 17);
        int left = 36;
        int gridTop = 71;
        // Cell pitch: the width left between 36-px margins after one cell, split into fadeTarget -
        // 1 gaps. With a 32-px cell, (240 - 72 - 32) / 4 = 34. Rows use the same pitch.
        int spacing = (240 - left * 2 - UiImages.uiImages.getImage(7).getWidth()) / (fadeTarget - 1);
        for (int slot = 0; slot < fadeTarget * gridRows; slot++) {
            // Picks cell frame variant -1 for an unlocked item and 100 otherwise. For the last
            // cell (24) the && stops before the unlocked lookup, so that cell always gets 100.
            UiImages.uiImages.getFrame(7, slot < fadeTarget * gridRows - 1 && itemData.unlocked[itemIds[slot + fadeLevel] - 1] ? (byte) -1 : (byte) 100);
            int x = left + slot % fadeTarget * spacing + UiImages.uiImages.image.getWidth() / 2;
            int y = gridTop + slot / fadeTarget * spacing + UiImages.uiImages.image.getHeight() / 2;
            UiImages.uiImages.drawFrame(x, y, 3);
            // This switch reads itemIds[slot] without fadeLevel. Cells showing ids 1..3 get goods
            // image 24 behind the icon, but only on the first page.
            switch (itemIds[slot] - 1) {
                case 0:
                case 1:
                case 2:
                    if (fadeLevel == 0) {
                        GameScreen.gfx.drawImage(UiImages.goodsImages.getImage(24), x, y, 3);
                    }
                    break;
                default:
                    break;
            }
            // Goods image n is the icon for item n. A locked item uses the same image through
            // getFrameWithAlpha with 100.
            if ((itemIds[slot + fadeLevel] - 1) < itemCount) {
                if (itemData.unlocked[itemIds[slot + fadeLevel] - 1]) {
                    GameScreen.gfx.drawImage(UiImages.goodsImages.getImage(0 + (itemIds[slot + fadeLevel] - 1)), x, y, 3);
                } else {
                    GameScreen.gfx.drawImage(UiImages.goodsImages.getFrameWithAlpha(0 + (itemIds[slot + fadeLevel] - 1), (byte) 100, 100), x, y, 3);
                }
            }
        }
        // blinkTick cycles 0..6, and blinkTick / 3 gives 0, 0, 0, 1, 1, 1, 2. So the first color
        // shows on ticks 0-2 and 6 and the second on ticks 3-5, a 7-frame cycle.
        GameScreen.gfx.setColor((blinkTick / 3) % 2 == 0 ? 63231 : 294537);
        GameScreen.gfx.drawRect(frameX, frameY, frameW, frameH);
        GameScreen.gfx.drawRect(frameX + 1, frameY + 1, frameW - 2, frameH - 2);
        GameScreen.gfx.drawRect(frameX + 2, frameY + 2, frameW - 4, frameH - 4);
        blinkTick++;
        if (blinkTick > 6) {
            blinkTick = 0;
        }
        // Loaded once from raw frame 9. A failure is printed and drawing continues with whatever
        // the box holds.
        if (helpText == null) {
            helpText = new TextBox();
            try {
                helpText.setTextFromStream(MainCanvas.rawBank.openFrameStream(9));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The help line is wrapped at 200 px and on newlines. Each piece is drawn at x 20,
        // starting at y 245 and one padded line height apart.
        String[] splitWrapped = TextBox.splitWrapped(helpText.getLine(infoTextIndex), "\n", 200, true);
        for (int i = 0; i < splitWrapped.length; i++) {
            TextBox.drawOutlinedString(splitWrapped[i], 16510917, 4263694, 20, 245 + (TextBox.lineHeightWithPadding(true, 0) * i), 20, true);
        }
    }

    /**
     * Pixel width of str as the sum of TextBox.charWidth over its characters in the outlined font,
     * and 0 for an empty string. Layout code measures sample strings such as "10000" with it to
     * get fixed column widths.
     */
    public int measureText(String str) {
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            width += TextBox.charWidth(str.charAt(i), true);
        }
        return width;
    }

    /**
     * Moves bobOffset by bobStep on every second call, and reverses the step at 90 or above and at
     * 0 or below. With bobStep 30 from loadItems it goes 0, 30, 60, 90 (turn), 60, 30, 0 (turn),
     * 30. paintItemDetails uses it as the alpha of the cursor overlay. A step that does not divide
     * 90 overshoots before turning: a step of 40 gives 0, 40, 80, 120.
     */
    public void tickBob() {
        this.bobTick++;
        if (this.bobTick >= 2) {
            this.bobOffset += this.bobStep;
            if (this.bobOffset >= 90 || this.bobOffset <= 0) {
                this.bobStep = -this.bobStep;
            }
            this.bobTick = 0;
        }
    }

    /**
     * Applies one unit of item itemIndex to the hero; buyItem calls it once, and
     * handlePurchaseKeys calls it once per unit. Items 0 and 2 set their one-time unlock flags,
     * and item 5 adds 500 gold. Then the table columns are added: counts to defense, ranges to
     * attack, limits to stepCount, scores to life. Names are matched as whole strings: the three
     * key names raise the yellow, red or blue key counters, one armour name calls changeAction(1),
     * and one weapon name sets shakeOffset to 1.
     */
    public void applyItemEffect(int itemIndex) {
        if (itemIndex == 0) {
            firstItemBought = true;
        }
        if (itemIndex == 2) {
            System.out.println("213111111111");
            GameMain.flyUnlocked = true;
        }
        if (itemIndex == 5) {
            GameMain.gold += 500;
        }
        GameMain.defense += itemData.counts[itemIndex];
        GameMain.attack += itemData.ranges[itemIndex];
        GameMain.stepCount += itemData.limits[itemIndex];
        // The cap is applied per unit. Buying 5 units of a +50 item starting from 100 ends at 200,
        // not 350.
        if (GameMain.stepCount > 200) {
            GameMain.stepCount = 200;
        }
        GameMain.life += itemData.scores[itemIndex];
        if (itemData.names[itemIndex].equals("黄钥匙")) {
            GameMain.yellowKeys++;
        }
        if (itemData.names[itemIndex].equals("红钥匙")) {
            GameMain.redKeys++;
        }
        if (itemData.names[itemIndex].equals("蓝钥匙")) {
            GameMain.blueKeys++;
        }
        if (itemData.names[itemIndex].equals("魔神铠甲")) {
            GameMain.changeAction(1);
        }
        if (itemData.names[itemIndex].equals("魔神剑")) {
            GameMain.shakeOffset = 1;
        }
    }

    /**
     * itemIndex is the 0-based row in itemData. Each item has a single currency: the first
     * positive field among levels (gold), rarities (score) and prices (exp) decides,
     * and the rest are ignored. An item with all three at 0 does nothing and shows no message.
     */
    public void buyItem(int itemIndex) {
        // Only the upper bound is checked; 24 and above return without a message.
        if (itemIndex >= itemCount)
            return;
        // A locked item stops here with a tip. unlocked comes from the collected flags that
        // loadItems copies.
        if (!itemData.unlocked[itemIndex]) {
            StageScreen.showTipAt("物品尚未开启，不能购买！", 20);
            return;
        }
        // Items 3 and 4 are bought one at a time and applied at once, without the quantity dialog.
        // purchased has 5 entries, so only items 0..4 can be flagged. An exact balance is enough:
        // with 100 gold and a price of 100 the purchase goes through and leaves 0.
        if ((itemIndex >= 3) && (itemIndex <= 4)) {
            if (itemData.levels[itemIndex] > 0) {
                if (itemData.levels[itemIndex] <= GameMain.gold) {
                    applyItemEffect(itemIndex);
                    GameMain.gold -= itemData.levels[itemIndex];
                    StageScreen.showTipAt("购买成功！已自动使用。", -1);
                    purchased[itemIndex] = true;
                } else {
                    StageScreen.showTipAt("金币不足，购买失败！", 20);
                }
                return;
            }
            if (itemData.rarities[itemIndex] > 0) {
                if (itemData.rarities[itemIndex] <= GameMain.bonusPoints) {
                    applyItemEffect(itemIndex);
                    GameMain.bonusPoints -= itemData.rarities[itemIndex];
                    StageScreen.showTipAt("购买成功！已自动使用。", -1);
                    purchased[itemIndex] = true;
                } else {
                    StageScreen.showTipAt("徽章不足，购买失败！", 20);
                }
                return;
            }
            if (itemData.prices[itemIndex] > 0) {
                if (itemData.prices[itemIndex] <= GameMain.experience) {
                    applyItemEffect(itemIndex);
                    GameMain.experience -= itemData.prices[itemIndex];
                    StageScreen.showTipAt("购买成功！已自动使用。", -1);
                    purchased[itemIndex] = true;
                } else {
                    StageScreen.showTipAt("经验不足，购买失败！", 20);
                }
                return;
            }
        }
        // Items 0 and 2 are one-time unlocks. Once firstItemBought or flyUnlocked is set, the tip
        // reports the feature as already on and nothing is charged.
        switch (itemIndex) {
            case 0:
                if (firstItemBought) {
                    StageScreen.showTipAt("此功能已经开启", 20);
                    return;
                }
                break;
            case 2:
                System.out.println(" GameMain.skillFly=" + GameMain.flyUnlocked);
                if (GameMain.flyUnlocked) {
                    StageScreen.showTipAt("此功能已经开启", 20);
                    return;
                }
                break;
        }
        // Items 0 and 2 are applied and charged here. Any other item only checks that one unit is
        // affordable, stores pendingItem and switches to board state 90; setupPurchase and
        // handlePurchaseKeys then charge for the quantity chosen.
        if (itemData.levels[itemIndex] > 0) {
            if (itemData.levels[itemIndex] <= GameMain.gold) {
                if ((itemIndex == 0) || (itemIndex == 2)) {
                    applyItemEffect(itemIndex);
                    GameMain.gold -= itemData.levels[itemIndex];
                    StageScreen.showTipAt("购买成功！", -1);
                } else {
                    // remember the item and switch to state 90
                    pendingItem = itemIndex;
                    game.board.gotoState(90);
                }
            } else {
                StageScreen.showTipAt("金币不足，购买失败！", 20);
            }
            return;
        }
        // Same as the gold branch, with rarities charged against bonusPoints. The branch after it
        // charges prices against experience.
        if (itemData.rarities[itemIndex] > 0) {
            if (itemData.rarities[itemIndex] <= GameMain.bonusPoints) {
                if ((itemIndex == 0) || (itemIndex == 2)) {
                    applyItemEffect(itemIndex);
                    GameMain.bonusPoints -= itemData.rarities[itemIndex];
                    StageScreen.showTipAt("购买成功！", -1);
                } else {
                    pendingItem = itemIndex;
                    game.board.gotoState(90);
                }
            } else {
                StageScreen.showTipAt("徽章不足，购买失败！", 20);
            }
            return;
        }
        if (itemData.prices[itemIndex] > 0) {
            if (itemData.prices[itemIndex] <= GameMain.experience) {
                if ((itemIndex == 0) || (itemIndex == 2)) {
                    applyItemEffect(itemIndex);
                    GameMain.experience -= itemData.prices[itemIndex];
                    StageScreen.showTipAt("购买成功！", -1);
                } else {
                    pendingItem = itemIndex;
                    game.board.gotoState(90);
                }
            } else {
                StageScreen.showTipAt("经验不足，购买失败！", 20);
            }
            return;
        }
    }

    /**
     * Key handling for the shop grid. While the game reports busy it does nothing, unless the
     * stage scene is ready. While a confirmation dialog is up, OK acts on the item under the
     * cursor (items 0..2 only) and Cancel closes it. Otherwise keys move the cursor, scroll the
     * grid by whole rows or buy. Keys come in pairs of a device code and a keypad digit: 52 '4'
     * left, 54 '6' right, 50 '2' up, 56 '8' down, 53 '5' select, and -7 leaves to state 1.
     */
    public void handleInput() {
        if (game.isBusy() && !MainCanvas.stageScreen.sceneReady)
            return;
        if (Dialog.isBusy()) {
            if (Dialog.isOkPressed()) {
                // The item is the visible cell plus fadeLevel. slotIds is 1-based, hence the - 1.
                switch (slotIds[fadeLevel + cursorIndex] - 1) {
                    case 0:
                        if (!purchased[0]) {
                            purchased[0] = true;
                            firstItemBought = true;
                            Dialog.reset();
                            StageScreen.showTipAt("购买成功", -1);
                        } else {
                            Dialog.close();
                            Dialog.reset();
                        }
                        break;
                    // Item 1 adds 500 bonus points on OK while purchased[1] is false. When the
                    // flag is true, OK clears it and closes the dialog.
                    case 1:
                        if (!purchased[1]) {
                            GameMain.bonusPoints += 500;
                            Dialog.reset();
                            StageScreen.showTipAt("购买成功", -1);
                        } else {
                            purchased[1] = false;
                            Dialog.close();
                            Dialog.reset();
                        }
                        break;
                    case 2:
                        // Item 2 also records the unlock in the save: it marks a save as present
                        // and writes byte 1 at offset 49.
                        if (!purchased[2]) {
                            purchased[2] = true;
                            GameMain.flyUnlocked = true;
                            Dialog.reset();
                            MainCanvas.hasSave = true;
                            GameScreen.writeByte((byte) 1, 49);
                            StageScreen.showTipAt("购买成功", -1);
                        } else {
                            Dialog.close();
                            Dialog.reset();
                        }
                        break;
                    default:
                        break;
                }
            } else if (Dialog.isCancelPressed()) {
                Dialog.close();
                Dialog.reset();
            }
        } else {
            switch (GameScreen.lastKey) {
                case -4:
                case 54:
                    // Moving right from the last cell (24) when more items follow shifts the view
                    // one row down (fadeLevel + 5). It also pulls the cursor back a row to 19, so
                    // the nextIndex step below lands in the new last row.
                    if ((cursorIndex == ((fadeTarget * gridRows) - 1)) && ((cursorIndex + fadeLevel) < itemCount)) {
                        fadeLevel += fadeTarget;
                        cursorIndex -= fadeTarget;
                    }
                    cursorIndex = GameScreen.nextIndex(cursorIndex, fadeTarget * gridRows, false);
                    break;
                case -3:
                case 52:
                    // Mirror case for the first cell: the view scrolls back a row and the cursor
                    // moves forward a row before prevIndex steps it.
                    if ((cursorIndex == 0) && (fadeLevel != 0)) {
                        fadeLevel -= fadeTarget;
                        cursorIndex += fadeTarget;
                    }
                    cursorIndex = GameScreen.prevIndex(cursorIndex, fadeTarget * gridRows, false);
                    break;
                case -2:
                case 56:
                    // Down moves one row while not in the last row. From the last row it scrolls
                    // only while fadeLevel + cursorIndex + 5 is at most itemCount. From cell 22 on
                    // the first page, 0 + 22 + 5 = 27 is not below 25, so nothing moves.
                    if ((cursorIndex / fadeTarget) < (gridRows - 1)) {
                        cursorIndex += fadeTarget;
                    } else if ((fadeLevel + cursorIndex + fadeTarget) < itemCount + 1) {
                        fadeLevel += fadeTarget;
                    }
                    break;
                case -1:
                case 50:
                    // Up moves one row unless the cursor is in the first row; there it scrolls
                    // back if the view is not already at the top.
                    if (cursorIndex >= fadeTarget) {
                        cursorIndex -= fadeTarget;
                    } else if (fadeLevel != 0) {
                        fadeLevel -= fadeTarget;
                    }
                    break;
                case -6:
                case -5:
                case 53:
                    // Converts the 1-based id under the cursor into the 0-based item index that
                    // buyItem expects.
                    buyItem(slotIds[fadeLevel + cursorIndex] - 1);
                    break;
                case -7:
                    game.board.gotoState(1);
                    break;
                default:
                    break;
            }
        }
    }

    // Records the background id; no image is loaded here.
    public Image setBackgroundId(int bgId) {
        backgroundId = bgId;
        return null;
    }

    /**
     * Draws the full-screen backdrop newPicImages 105, or fills the screen with color 0 when that
     * image is not loaded. Every screen except the main menu (id 2) gets a translucent color layer
     * at alpha 80 on top. It also clears background.
     */
    public void drawBackground(Graphics g) {
        if (UiImages.newPicImages.getImage(105) == null) {
            GameScreen.fillScreen(0);
        } else {
            g.drawImage(UiImages.newPicImages.getImage(105), 0, 0, Graphics.LEFT | Graphics.TOP);
            if (MainCanvas.screenId != 2) {
                ImageFilter.fillAlpha(0, 0, 240, 320, 72506, 80);
            }
            background = null;
        }
    }

    /**
     * Draws a pair of arrows on either side of a horizontal span. index is the span's left x,
     * regionStart is the y the arrows are centred on, and width is the span length. blinkOffset (0
     * or 2) pushes both arrows outward. orientation picks the art; orientation 1 also prints
     * keypad digits 4 and 6 beside the arrows, the keys that move left and right. With atRightEdge
     * true, the call also advances the blink.
     */
    public void drawSelectArrows(Graphics g, int index, int regionStart, int width, boolean atRightEdge, int orientation) {
        switch (orientation) {
            case 1:
                UiImages.uiImages.getImage(12);
                GameScreen.drawSprite(UiImages.uiImages.image, index - blinkOffset, regionStart, Graphics.RIGHT | Graphics.VCENTER, 0);
                drawNumber(g, 4, index - numberWidth(4, 1) - blinkOffset - 2, regionStart - numberHeight(1) / 2, 1);
                GameScreen.drawSprite(UiImages.uiImages.image, index + width + blinkOffset, regionStart, Graphics.LEFT | Graphics.VCENTER, 3);
                drawNumber(g, 6, index + width + blinkOffset + 2, regionStart - numberHeight(1) / 2, 1);
                break;
            case 2:
                UiImages.uiImages.getImage(25);
                GameScreen.drawSprite(UiImages.uiImages.image, index - blinkOffset, regionStart, Graphics.RIGHT | Graphics.VCENTER, 6);
                GameScreen.drawSprite(UiImages.uiImages.image, index + width + blinkOffset, regionStart, Graphics.LEFT | Graphics.VCENTER, 5);
                break;
            case 3:
                UiImages.newPicImages.getImage(74);
                GameScreen.drawSprite(UiImages.newPicImages.image, index - blinkOffset, regionStart, Graphics.RIGHT | Graphics.VCENTER, 0);
                GameScreen.drawSprite(UiImages.newPicImages.image, index + width + blinkOffset, regionStart, Graphics.LEFT | Graphics.VCENTER, 3);
                break;
            case 4:
                UiImages.newPicImages.getImage(109);
                UiImages.newPicImages.drawFrame(index - blinkOffset, regionStart, Graphics.RIGHT | Graphics.VCENTER);
                UiImages.newPicImages.getImage(110);
                UiImages.newPicImages.drawFrame(index + width + blinkOffset, regionStart, Graphics.LEFT | Graphics.VCENTER);
                break;
            case 5:
                UiImages.newPicImages.getImage(18);
                UiImages.newPicImages.draw(index - blinkOffset, regionStart, Graphics.RIGHT | Graphics.VCENTER, 6);
                UiImages.newPicImages.draw(index + width + blinkOffset, regionStart, Graphics.LEFT | Graphics.VCENTER, 5);
                break;
            default:
                break;
        }
        if (atRightEdge) {
            tickBlink();
        }
    }

    /**
     * Draws a pair of arrows above and below a vertical span. index is the centre x, regionStart
     * the top y, and width the span height. Orientation 1 prints digits 2 and 8, the keypad up and
     * down keys, next to them. Orientation 2 shifts the pair sideways by blinkOffset instead.
     * Other orientations draw nothing, and this method never ticks the blink.
     */
    public void drawSideArrows(Graphics g, int index, int regionStart, int width, boolean atRightEdge, int orientation) {
        switch (orientation) {
            case 1:
                UiImages.uiImages.getImage(12);
                GameScreen.drawSprite(UiImages.uiImages.image, index, regionStart - blinkOffset, Graphics.HCENTER | Graphics.BOTTOM, 5);
                drawNumber(g, 2, index - numberWidth(2, 1) / 2, regionStart - numberHeight(1) - blinkOffset - 2, 1);
                GameScreen.drawSprite(UiImages.uiImages.image, index, regionStart + width + blinkOffset, Graphics.HCENTER | Graphics.TOP, 6);
                drawNumber(g, 8, index - numberWidth(8, 1) / 2, regionStart + width + blinkOffset + 2, 1);
                break;
            case 2:
                UiImages.uiImages.getImage(25);
                GameScreen.drawSprite(UiImages.uiImages.image, index - blinkOffset, regionStart, Graphics.HCENTER | Graphics.BOTTOM, 0);
                GameScreen.drawSprite(UiImages.uiImages.image, index + width + blinkOffset, regionStart, Graphics.HCENTER | Graphics.TOP, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles blinkOffset between 0 and 2 on every fifth call. blink() toggles the same field on
     * every third call with its own counter, so a page that uses both gets a mixed rhythm.
     */
    public void tickBlink() {
        blinkTimer++;
        if (blinkTimer == 5) {
            if (blinkOffset == 0) {
                blinkOffset = 2;
            } else {
                blinkOffset = 0;
            }
            blinkTimer = 0;
        }
    }

    /**
     * Prepares the status page: the memory-stone list through initMenu, and the item picture set.
     * That set is loaded once into GameMain.pic_items, and the armour slot of drawStatusPage draws
     * from it.
     */
    public void initPage() {
        background = setBackgroundId(0);
        initMenu();
        if (GameMain.pic_items == null) {
            GameMain.pic_items = Resource.load("itempics", -1);
        }
    }

    /**
     * Draws the status page, with three tabs chosen by focusState: 0 shows hero stats, keys and
     * equipment, 1 the memory-stone list through paintPanel, and 2 the list drawn by paintList.
     * Tab positions use margin after drawBorder has set it to 11: (240 - 22) / 6 = 36. The tab
     * centres therefore fall at 36 + 11 + 5 = 52, 36 * 3 + 11 = 119 and 36 * 5 + 11 - 5 = 186.
     * Keys are read last, by handleKey.
     */
    public void drawStatusPage(Graphics gScreen) {
        if (background == null) {
            background = setBackgroundId(0);
        }
        drawBackground(gScreen);
        drawBorder(gScreen, 0, 0, 240, 320, 3);
        int top = 30;
        int arrowA = (240 - margin * 2) / 6 + margin + 5;
        int arrowB = (240 - margin * 2) / 6 * 3 + margin;
        int arrowC = (240 - margin * 2) / 6 * 5 + margin - 5;
        // The focused tab gets arrows (image 41) on both sides and a backing (image 76), and its
        // label switches to the highlighted image. The drawFrame after this block draws whichever
        // image getImage selected last: 91 when focused, 90 otherwise.
        if (focusState == 0) {
            UiImages.newPicImages.getImage(41);
            gScreen.drawImage(UiImages.newPicImages.image, arrowA - UiImages.newPicImages.getImage(76).getWidth() + 5, top + UiImages.newPicImages.getImage(76).getHeight() / 2 - 5, Graphics.RIGHT | Graphics.VCENTER);
            GameScreen.drawSpriteMirrorH(UiImages.newPicImages.getImage(41), arrowA + UiImages.newPicImages.getImage(76).getWidth() - 5, top + UiImages.newPicImages.image.getHeight() / 2 - 5, Graphics.LEFT | Graphics.VCENTER);
            UiImages.newPicImages.getImage(76);
            UiImages.newPicImages.drawFrame((240 - margin * 2) / 6 + margin - 30 + 5, top + UiImages.newPicImages.getFrameX(91) / 2, Graphics.LEFT | Graphics.VCENTER);
            UiImages.newPicImages.draw((240 - margin * 2) / 6 + margin + 30 + 5, top + UiImages.newPicImages.getFrameX(91) / 2, Graphics.RIGHT | Graphics.VCENTER, 2);
            UiImages.newPicImages.getImage(91);
        } else {
            UiImages.newPicImages.getImage(90);
        }
        UiImages.newPicImages.drawFrame((240 - margin * 2) / 6 + margin + 5, top, Graphics.HCENTER | Graphics.TOP);
        if (focusState == 1) {
            UiImages.newPicImages.getImage(41);
            gScreen.drawImage(UiImages.newPicImages.image, arrowB - UiImages.newPicImages.getImage(76).getWidth() + 5, top + UiImages.newPicImages.getImage(76).getHeight() / 2 - 5, Graphics.RIGHT | Graphics.VCENTER);
            GameScreen.drawSpriteMirrorH(UiImages.newPicImages.getImage(41), arrowB + UiImages.newPicImages.getImage(76).getWidth() - 5, top + UiImages.newPicImages.image.getHeight() / 2 - 5, Graphics.LEFT | Graphics.VCENTER);
            UiImages.newPicImages.getImage(76);
            UiImages.newPicImages.drawFrame((240 - margin * 2) / 6 * 3 + margin - 30, top + UiImages.newPicImages.getFrameX(91) / 2, Graphics.LEFT | Graphics.VCENTER);
            UiImages.newPicImages.draw((240 - margin * 2) / 6 * 3 + margin + 30, top + UiImages.newPicImages.getFrameX(91) / 2, Graphics.RIGHT | Graphics.VCENTER, 2);
            UiImages.newPicImages.getImage(89);
        } else {
            UiImages.newPicImages.getImage(88);
        }
        UiImages.newPicImages.drawFrame((240 - margin * 2) / 6 * 3 + margin, top, Graphics.HCENTER | Graphics.TOP);
        if (focusState == 2) {
            UiImages.newPicImages.getImage(41);
            gScreen.drawImage(UiImages.newPicImages.image, arrowC - UiImages.newPicImages.getImage(76).getWidth() + 5, top + UiImages.newPicImages.getImage(76).getHeight() / 2 - 5, Graphics.RIGHT | Graphics.VCENTER);
            GameScreen.drawSpriteMirrorH(UiImages.newPicImages.getImage(41), arrowC + UiImages.newPicImages.getImage(76).getWidth() - 5, top + UiImages.newPicImages.image.getHeight() / 2 - 5, Graphics.LEFT | Graphics.VCENTER);
            UiImages.newPicImages.getImage(76);
            UiImages.newPicImages.drawFrame((240 - margin * 2) / 6 * 5 + margin - 30 - 5, top + UiImages.newPicImages.getFrameX(91) / 2, Graphics.LEFT | Graphics.VCENTER);
            UiImages.newPicImages.draw((240 - margin * 2) / 6 * 5 + margin + 30 - 5, top + UiImages.newPicImages.getFrameX(91) / 2, Graphics.RIGHT | Graphics.VCENTER, 2);
            UiImages.newPicImages.getImage(128);
        } else {
            UiImages.newPicImages.getImage(127);
        }
        UiImages.newPicImages.drawFrame((240 - margin * 2) / 6 * 5 + margin - 5, top, Graphics.HCENTER | Graphics.TOP);
        switch (focusState) {
            case 0: {
                // Darkens the area behind the six stat rows at y 220..260.
                ImageFilter.fillAlpha(17, 203, 205, 88, 0, 50);
                int top2 = top + (UiImages.uiImages.getImage(21).getHeight() + this.rowSpacing * 2);
                // Centres the key row. Its width is the level icon, a two-digit level, 10 px, and
                // three key icons each followed by a three-digit count.
                int xPlayerState = (240 - (UiImages.uiImages.getImage(22).getWidth() + numberWidth(99, 2) + 10 + GameMain.getUiBank().getImage(9).getWidth() * 3 + numberWidth(100, 2) * 3)) / 2;
                drawTiledPanel(gScreen, UiImages.newPicImages.getImage(69), UiImages.newPicImages.getImage(71), 34, 163, 62, 28);
                UiImages.newPicImages.getImage(112);
                UiImages.newPicImages.drawFrame(xPlayerState - 10, top2 + 90 + 5, 20);
                // The level shown is GameMain.stepCount, drawn with the type 5 digit strip.
                drawNumber(gScreen, GameMain.stepCount, xPlayerState + UiImages.uiImages.getImage(22).getWidth() + numberWidth(99, 2) - 10, top2 + 92 + 5, 5);
                xPlayerState += 20;
                int keyTextOffset = 9;
                gScreen.drawImage(GameMain.getUiBank().getImage(13), xPlayerState + UiImages.uiImages.getImage(22).getWidth() + numberWidth(99, 2) + 10, top2, Graphics.LEFT | Graphics.TOP);
                drawNumber(gScreen, GameMain.yellowKeys, xPlayerState + UiImages.uiImages.getImage(22).getWidth() + numberWidth(999, 2) + 10 + GameMain.getUiBank().getImage(13).getWidth(), top2 + keyTextOffset, 1);
                gScreen.drawImage(GameMain.getUiBank().getImage(9),
                        xPlayerState + UiImages.uiImages.getImage(22).getWidth() + numberWidth(99, 2) + 10 + GameMain.getUiBank().getImage(9).getWidth() + numberWidth(100, 2), top2,
                        Graphics.LEFT | Graphics.TOP);
                drawNumber(gScreen, GameMain.blueKeys,
                        xPlayerState + UiImages.uiImages.getImage(22).getWidth() + numberWidth(999, 2) + 10 + GameMain.getUiBank().getImage(13).getWidth() + GameMain.getUiBank().getImage(9).getWidth()
                        + numberWidth(100, 2) * 1, top2 + keyTextOffset, 1);
                gScreen.drawImage(GameMain.getUiBank().getImage(10),
                        xPlayerState + UiImages.uiImages.getImage(22).getWidth() + numberWidth(99, 2) + 10 + GameMain.getUiBank().getImage(10).getWidth() * 2 + numberWidth(100, 2) * 2, top2,
                        Graphics.LEFT | Graphics.TOP);
                drawNumber(gScreen, GameMain.redKeys,
                        xPlayerState + UiImages.uiImages.getImage(22).getWidth() + numberWidth(999, 2) + 10 + GameMain.getUiBank().getImage(10).getWidth() * 3 + numberWidth(100, 2) * 2,
                        top2 + keyTextOffset, 1);
                // Six stats in two columns at x 25 and 125, 20 px apart: life, gold, attack,
                // experience, defense and bonus points. They use drawStatValue types 1, 6, 2, 5, 3
                // and 7.
                drawStatValue(gScreen, 25, 220, 1, new StringBuffer().append(GameMain.getLife()).append("").toString(), false, false);
                drawStatValue(gScreen, 125, 220, 6, new StringBuffer().append(GameMain.gold).append("").toString(), false, false);
                drawStatValue(gScreen, 25, 240, 2, new StringBuffer().append(GameMain.getAttack()).append("").toString(), false, false);
                drawStatValue(gScreen, 125, 240, 5, new StringBuffer().append(GameMain.experience).append("").toString(), false, false);
                drawStatValue(gScreen, 25, 260, 3, new StringBuffer().append(GameMain.getDefense()).append("").toString(), false, false);
                drawStatValue(gScreen, 125, 260, 7, new StringBuffer().append(GameMain.bonusPoints).append("").toString(), false, false);
                gScreen.drawImage(UiImages.uiImages.getImage(23), 70, 139, Graphics.HCENTER | Graphics.VCENTER);
                // The hero is drawn on top of a backing image at (70, 139).
                GameMain.hero.drawPlayer(70, 139, 0);
                UiImages.newPicImages.getImage(104);
                UiImages.newPicImages.drawFrame(146, 122, Graphics.VCENTER | Graphics.HCENTER);
                // Weapon slot. shakeOffset 1..3 picks the icon and indexes attackNames and
                // attackBonuses, so it must stay within 0..3; 0 leaves the slot empty.
                if (GameMain.shakeOffset > 0) {
                    switch (GameMain.shakeOffset) {
                        case 1:
                            UiImages.goodsImages.getImage(25);
                            break;
                        case 2:
                            UiImages.goodsImages.getImage(3);
                            break;
                        case 3:
                            UiImages.goodsImages.getImage(26);
                            break;
                        default:
                            break;
                    }
                    UiImages.goodsImages.drawFrame(146, 122, Graphics.VCENTER | Graphics.HCENTER);
                    GameScreen.gfx.setColor(16777215);
                    TextBox.drawStringMaybeOutlined(attackNames[GameMain.shakeOffset - 1], 146 + UiImages.newPicImages.getFrameY(104) / 2 + 5, 120, Graphics.BOTTOM | Graphics.LEFT, true);
                    TextBox.drawStringMaybeOutlined(new StringBuffer().append("攻击").append(attackBonuses[GameMain.shakeOffset - 1]).toString(),
                            146 + UiImages.newPicImages.getFrameY(104) / 2 + 5, 124, Graphics.LEFT | Graphics.TOP, true);
                }
                // The armour slot sits below the weapon slot by the frame size of image 104.
                // lastRequestedState 1..3 picks its icon and indexes defenseNames and
                // defenseBonuses in the same way.
                int armorY = 131 + UiImages.newPicImages.getFrameX(104);
                UiImages.newPicImages.drawFrame(146, armorY, Graphics.VCENTER | Graphics.HCENTER);
                if (GameMain.lastRequestedState > 0) {
                    Image image = null;
                    switch (GameMain.lastRequestedState) {
                        case 1:
                            image = GameMain.pic_items.getImage(10);
                            break;
                        case 2:
                            image = UiImages.goodsImages.getImage(4);
                            break;
                        case 3:
                            image = GameMain.pic_items.getImage(13);
                            break;
                        default:
                            break;
                    }
                    gScreen.drawImage(image, 146, armorY, Graphics.VCENTER | Graphics.HCENTER);
                    GameScreen.gfx.setColor(16777215);
                    TextBox.drawStringMaybeOutlined(defenseNames[GameMain.lastRequestedState - 1], 146 + UiImages.newPicImages.getFrameY(104) / 2 + 5, armorY - 2, Graphics.BOTTOM | Graphics.LEFT, true);
                    TextBox.drawStringMaybeOutlined(new StringBuffer().append("防御").append(defenseBonuses[GameMain.lastRequestedState - 1]).toString(),
                            146 + UiImages.newPicImages.getFrameY(104) / 2 + 5, armorY + 2, Graphics.LEFT | Graphics.TOP, true);
                }
                break;
            }
            case 1: {
                int listTop = top + (UiImages.uiImages.getFrameX(21) + this.rowSpacing * 2);
                paintPanel(gScreen, margin + 1, listTop);
                break;
            }
            case 2:
                paintList(gScreen);
                break;
            default:
                break;
        }
        handleKey();
    }

    public int state;
    public int phase;
    public int timer;
    /**
     * Horizontal shift of the summary rows on the monster page: 0 shows them, -240 puts them fully
     * off to the left.
     */
    public int scrollPixels;
    /**
     * Horizontal shift of the monster detail panels: 240 puts them fully off to the right, 0 puts
     * them in place.
     */
    public int overlayOffset = 240;
    /**
     * Frames the current tab slide has taken in updateScroll; the slide ends at animSteps.
     */
    public int animStep;
    /**
     * Selected tab on the monster page: 0 is the summary rows, 1 the detail panels.
     */
    public int selectedSide;
    /**
     * Slide state for updateScroll: 1 slides to the detail panels, 2 slides back to the summary, 0
     * settles, -1 idles.
     */
    public int direction;
    /**
     * Index of the first detail panel shown; visibleRows panels are drawn from it.
     */
    public int firstVisible;
    public String[] lines;
    /**
     * Set to 1 or 2 for one frame after the list moved up or down; drawRow then nudges that arrow
     * by 2 px.
     */
    public int arrowDir;

    /**
     * loadScreen(8) runs first, and lines is then sized to its line count. Each
     * entry gets the same fixed text, prefixed by line i of labels2 when labels2 is set.
     */
    public void initLines() {
        loadScreen(8);
        lines = new String[labels2.getLineCount()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "\u6d4b\u8bd5\u9636\u6bb5\u6d4b\u8bd5\u7528\u6d4b\u8bd5\u8bed\u53e5";
            if (labels2 != null)
                lines[i] = (new StringBuffer()).append(labels2.getLine(i)).append(lines[i]).toString();
        }
    }

    /**
     * Draws one stat as an icon plus a value, and returns how far to move right for the next item.
     * s must be a decimal number or the hidden marker, which draws three placeholder icons. null
     * counts as "1000", and any other text makes Integer.parseInt throw NumberFormatException.
     * With flag, the compact form puts type 4 digits beside an icon and returns a fixed advance
     * from sample widths, so columns line up. Without flag, the value goes after a 25x13 cell of
     * image 92, and the advance measures s followed by "10000".
     */
    public int drawStatValue(Graphics graphics, int left, int top, int i, String s, boolean flag, boolean flag1) {
        int offsetBase = 0;
        if (s == null)
            s = "1000";
        int w = 2;
        Image veinBg = UiImages.newPicImages.getImage(92);
        int val = 0;
        boolean valid = true;
        // "？？？" marks a hidden value, drawn as placeholder icons
        if (s.equals("\uff1f\uff1f\uff1f"))
            valid = false;
        else
            val = Integer.parseInt(s);
        int width;
        switch (i) {
        case 3: // '\003'
            if (flag) {
                Image img = UiImages.uiImages.getImage(46);
                graphics.drawImage(img, left, top, 20);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int j = 0; j < 3; j++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * j + left + img.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);
                } else {
                    // Adding the value's own width to the start places the digits counting back
                    // from there, since drawNumber begins at the ones digit and moves left.
                    drawNumber(graphics, Integer.parseInt(s), left + img.getWidth() + 2 + numberWidth(val, 4), top + img.getHeight() / 2 - numberHeight(4) / 2, 4);
                }
                // Fixed advance: the icon width, four cells of the type 4 strip and 8 px. It is
                // the same for 5 or 5000.
                offsetBase = img.getWidth() + numberWidth(1000, 4) + 8;
            } else {
                graphics.drawImage(UiImages.uiImages.getImage(46), left, top, 20);
                UiImages.newPicImages.getImage(92);
                // Image 92 is cut into 13-px label rows. yLoad 0 selects row 0 for this type; the
                // other types use rows 1 (13), 3 (39), 4 (52), 6 (78) and 7 (91).
                drawAnchored(graphics, UiImages.newPicImages.image, left + UiImages.uiImages.getImage(46).getWidth() + 5, top, 0, 0, 25, 13, 20);
                drawNumber(graphics, Integer.parseInt(s), 36 + left + UiImages.uiImages.getImage(46).getWidth() + 5 + 25 + 4, top + 3, 4);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        case 4: // '\004'
            if (flag) {
                // drawRegion cuts row 5 of eight equal rows of image 92 for this label.
                GameScreen.drawRegion(veinBg, left, top, 0, (veinBg.getHeight() / 8) * 5, veinBg.getWidth(), veinBg.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int j1 = 0; j1 < 3; j1++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * j1 + left + veinBg.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + veinBg.getWidth() + 2 + numberWidth(val, 4), top + veinBg.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                width = veinBg.getWidth() + numberWidth(10000, 4);
                offsetBase = width;
            } else {
                GameScreen.gfx.setColor(0xffffff);
                String vs = "\u635f\u5931\uff1a";
                // flag1 false switches to the second label string. Types 4 and 8 draw a text label
                // this way instead of an icon.
                if (!flag1)
                    vs = "\u635f\u5931";
                TextBox.drawStringMaybeOutlined((new StringBuffer()).append(vs).append(s).toString(), left, top, 20, true);
                offsetBase = measureText((new StringBuffer()).append(vs).append(1000).toString()) + 2;
            }
            break;

        case 5: // '\005'
            if (flag) {
                GameScreen.drawRegion(veinBg, left, top, 0, (veinBg.getHeight() / 8) * 4, veinBg.getWidth(), veinBg.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int k1 = 0; k1 < 3; k1++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * k1 + left + veinBg.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2 - numberHeight(4) / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + veinBg.getWidth() + 2 + numberWidth(val, 4), top + veinBg.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = veinBg.getWidth() + numberWidth(1000, 4);
            } else {
                UiImages.newPicImages.getImage(107);
                UiImages.newPicImages.drawFrame(left, top, 20);
                UiImages.newPicImages.getImage(92);
                drawAnchored(graphics, UiImages.newPicImages.image, left + UiImages.newPicImages.getImage(107).getWidth() + 5, top, 0, 52, 25, 13, 20);
                drawNumber(graphics, Integer.parseInt(s), 36 + left + UiImages.newPicImages.getImage(107).getWidth() + 5 + 25 + 4, 3 + top, 4);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        case 6: // '\006'
            if (flag) {
                GameScreen.drawRegion(veinBg, left, top, 0, (veinBg.getHeight() / 8) * 6, veinBg.getWidth(), veinBg.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int l1 = 0; l1 < 3; l1++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * l1 + left + veinBg.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + veinBg.getWidth() + 2 + numberWidth(val, 4), top + veinBg.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = veinBg.getWidth() + numberWidth(1000, 4);
            } else {
                UiImages.newPicImages.getImage(108);
                UiImages.newPicImages.drawFrame(left, top, 20);
                UiImages.newPicImages.getImage(92);
                drawAnchored(graphics, UiImages.newPicImages.image, left + UiImages.newPicImages.getImage(108).getWidth() + 5, top, 0, 78, 25, 13, 20);
                drawNumber(graphics, Integer.parseInt(s), 36 + left + UiImages.newPicImages.getImage(108).getWidth() + 5 + 25 + 4, top + 3, 4);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        case 7: // '\007'
            if (flag) {
                GameScreen.drawRegion(veinBg, left, top, 0, (veinBg.getHeight() / 8) * 5, veinBg.getWidth(), veinBg.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int i2 = 0; i2 < 3; i2++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * i2 + left + veinBg.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + veinBg.getWidth() + 2 + numberWidth(val, 4), top + veinBg.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = veinBg.getWidth() + numberWidth(1000, 4);
            } else {
                UiImages.newPicImages.getImage(106);
                UiImages.newPicImages.drawFrame(left, top, 20);
                UiImages.newPicImages.getImage(92);
                drawAnchored(graphics, UiImages.newPicImages.image, left + UiImages.newPicImages.getImage(106).getWidth() + 5, top, 0, 91, 25, 13, 20);
                drawNumber(graphics, Integer.parseInt(s), 36 + left + UiImages.newPicImages.getImage(106).getWidth() + 5 + 25 + 4, top + 3, 4);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        case 8: // '\b'
            if (flag) {
                GameScreen.drawRegion(veinBg, left, top, 0, (veinBg.getHeight() / 8) * 2, veinBg.getWidth(), veinBg.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int j2 = 0; j2 < 3; j2++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * j2 + left + veinBg.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + veinBg.getWidth() + 2 + numberWidth(val, 4), top + veinBg.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = veinBg.getWidth() + numberWidth(1000, 4);
            } else {
                GameScreen.gfx.setColor(0xffffff);
                String vs = "\u7b49\u7ea7\uff1a";
                if (!flag1)
                    vs = "\u7b49\u7ea7";
                TextBox.drawStringMaybeOutlined((new StringBuffer()).append(vs).append(s).toString(), left, top, 20, true);
                offsetBase = measureText((new StringBuffer()).append(vs).append(10000).toString()) + 2;
            }
            break;

        case 1: // '\001'
            if (flag) {
                Image img = GameMain.getUiBank().getImage(16);
                graphics.drawImage(img, left, top, 20);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int k = 0; k < 3; k++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * k + left + img.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + img.getWidth() + 2 + numberWidth(val, 4), top + img.getHeight() / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = img.getWidth() + numberWidth(1000, 4) + 8;
            } else {
                graphics.drawImage(GameMain.getUiBank().getImage(16), left, top, 20);
                UiImages.newPicImages.getImage(92);
                drawAnchored(graphics, UiImages.newPicImages.image, left + GameMain.getUiBank().getImage(16).getWidth() + 5, top, 0, 39, 25, 13, 20);
                drawNumber(graphics, Integer.parseInt(s), 36 + left + GameMain.getUiBank().getImage(16).getWidth() + 5 + 25 + 4, top + 3, 4);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        case 2: // '\002'
            if (flag) {
                Image img = UiImages.uiImages.getImage(38);
                graphics.drawImage(img, left, top, 20);
                if (!valid) {
                    GameScreen.gfx.setColor(0xffffff);
                    for (int l = 0; l < 3; l++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * l + left + img.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + img.getWidth() + 2 + numberWidth(val, 4), top + img.getHeight() / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = img.getWidth() + numberWidth(1000, 4) + 8;
            } else {
                graphics.drawImage(UiImages.uiImages.getImage(38), left, top, 20);
                UiImages.newPicImages.getImage(92);
                drawAnchored(graphics, UiImages.newPicImages.image, left + UiImages.uiImages.getImage(38).getWidth() + 5, top, 0, 13, 25, 13, 20);
                drawNumber(graphics, Integer.parseInt(s), 36 + left + UiImages.uiImages.getImage(38).getWidth() + 5 + 25 + 4, top + 3, 4);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        default:
            break;
        }
        return offsetBase;
    }

    /**
     * Text variant of drawStatValue. With flag it draws the same icon-and-digits form; without
     * flag it draws a label string in yellow (0xfdff6a) followed by the value in white. The
     * advance is computed per type, either from sample strings or as 11 px per character of label
     * text plus value: a 3-character label with "250" gives 11 * 6 = 66. paintItemDetails uses the
     * text form.
     */
    public int drawStatLabel(Graphics graphics, int left, int top, int i, String label, boolean flag, boolean flag1) {
        int offsetBase = 0;
        if (label == null)
            label = "1000";
        int w = 2;
        Image array = UiImages.newPicImages.getImage(92);
        int val = 0;
        boolean valid = true;
        // "？？？" marks a hidden value, drawn as placeholder icons
        if (label.equals("\uff1f\uff1f\uff1f"))
            valid = false;
        else
            val = Integer.parseInt(label);
        String s;
        switch (i) {
        case 3: // '\003'
            if (flag) {
                graphics.drawImage(UiImages.uiImages.getImage(46), left, top, 20);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int j = 0; j < 3; j++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * j + left + UiImages.uiImages.getImage(46).getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                    // For a hidden value the advance comes from image 92's width plus the width of
                    // "10000".
                    offsetBase = array.getWidth() + measureText("10000");
                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + UiImages.uiImages.getImage(46).getWidth() + 2 + numberWidth(val, 4), top + UiImages.uiImages.getImage(46).getHeight() / 2 - numberHeight(4) / 2, 4);
                    offsetBase = GameMain.getUiBank().image.getWidth() + numberWidth(1000, 4);
                }
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u9632\u5fa1\uff1a";
                if (!flag1)
                    s = "\u9632\u5fa1";
                TextBox.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                // The value starts right after the label, at the label's measured width.
                TextBox.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        case 4: // '\004'
            if (flag) {
                // Image 92 is divided into 8 rows, as in drawStatValue. Case 4 takes row 5, so a
                // height of 104 gives 13 px rows starting at y 65.
                GameScreen.drawRegion(array, left, top, 0, (array.getHeight() / 8) * 5, array.getWidth(), array.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int j1 = 0; j1 < 3; j1++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * j1 + left + array.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + array.getWidth() + 2 + numberWidth(val, 4), top + array.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = array.getWidth() + numberWidth(10000, 4);
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u635f\u5931\uff1a";
                if (!flag1)
                    s = "\u635f\u5931";
                TextBox.drawStringMaybeOutlined((new StringBuffer()).append(s).append(label).toString(), left, top, 20, true);
                offsetBase = 11 * (label.length() + s.length());
            }
            break;

        case 5: // '\005'
            if (flag) {
                GameScreen.drawRegion(array, left, top, 0, (array.getHeight() / 8) * 4, array.getWidth(), array.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int k1 = 0; k1 < 3; k1++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * k1 + left + array.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2 - numberHeight(4) / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + array.getWidth() + 2 + numberWidth(val, 4), top + array.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = array.getWidth() + numberWidth(1000, 4);
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u7ecf\u9a8c\uff1a";
                if (!flag1)
                    s = "\u7ecf\u9a8c";
                TextBox.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextBox.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                offsetBase = 11 * (label.length() + s.length());
            }
            break;

        case 6: // '\006'
            if (flag) {
                GameScreen.drawRegion(array, left, top, 0, (array.getHeight() / 8) * 6, array.getWidth(), array.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int l1 = 0; l1 < 3; l1++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * l1 + left + array.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + array.getWidth() + 2 + numberWidth(val, 4), top + array.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = array.getWidth() + numberWidth(1000, 4);
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u91d1\u94b1\uff1a";
                if (!flag1)
                    s = "\u91d1\u94b1";
                TextBox.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextBox.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                offsetBase = 11 * (label.length() + s.length());
            }
            break;

        case 7: // '\007'
            if (flag) {
                GameScreen.drawRegion(array, left, top, 0, (array.getHeight() / 8) * 5, array.getWidth(), array.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int i2 = 0; i2 < 3; i2++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * i2 + left + array.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + array.getWidth() + 2 + numberWidth(val, 4), top + array.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = array.getWidth() + numberWidth(1000, 4);
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u5fbd\u7ae0\uff1a";
                if (!flag1)
                    s = "\u5fbd\u7ae0";
                TextBox.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextBox.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                offsetBase = 11 * (label.length() + s.length());
            }
            break;

        case 8: // '\b'
            if (flag) {
                GameScreen.drawRegion(array, left, top, 0, (array.getHeight() / 8) * 2, array.getWidth(), array.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int j2 = 0; j2 < 3; j2++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * j2 + left + array.getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + array.getWidth() + 2 + numberWidth(val, 4), top + array.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = array.getWidth() + numberWidth(1000, 4);
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u7b49\u7ea7\uff1a";
                if (!flag1)
                    s = "\u7b49\u7ea7";
                TextBox.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextBox.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                offsetBase = 11 * (label.length() + s.length());
            }
            break;

        case 1: // '\001'
            if (flag) {
                graphics.drawImage(GameMain.getUiBank().getImage(16), left, top, 20);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int k = 0; k < 3; k++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * k + left + GameMain.getUiBank().getImage(16).getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                    offsetBase = array.getWidth() + measureText("10000");
                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + GameMain.getUiBank().getImage(16).getWidth() + 2 + numberWidth(val, 4), top + GameMain.getUiBank().getImage(16).getHeight() / 2 - numberHeight(4) / 2, 4);
                    offsetBase = GameMain.getUiBank().image.getWidth() + numberWidth(1000, 4);
                }
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u751f\u547d\uff1a";
                if (!flag1)
                    s = "\u751f\u547d";
                TextBox.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextBox.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                int s1 = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
                // Case 1's advance measures the value string followed by "10000".
                offsetBase = measureText((new StringBuffer()).append(label).append(10000).toString()) + 2;
            }
            break;

        case 2: // '\002'
            if (flag) {
                graphics.drawImage(UiImages.uiImages.getImage(38), left, top, 20);
                if (!valid) {
                    GameScreen.gfx.setColor(0xffffff);
                    for (int l = 0; l < 3; l++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * l + left + UiImages.uiImages.getImage(38).getWidth() + 2, top + GameMain.getUiBank().image.getHeight() / 2, 4 | 2);

                    offsetBase = array.getWidth() + measureText("10000");
                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + UiImages.uiImages.getImage(38).getWidth() + 2 + numberWidth(val, 4), top + UiImages.uiImages.getImage(38).getHeight() / 2 - numberHeight(4) / 2, 4);
                    offsetBase = GameMain.getUiBank().image.getWidth() + numberWidth(1000, 4);
                }
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u653b\u51fb\uff1a";
                if (!flag1)
                    s = "\u653b\u51fb";
                TextBox.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextBox.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        default:
            break;
        }
        return offsetBase;
    }

    /**
     * Keys for the monster page. -7 or '1' returns to state 1. Left and right switch tabs and
     * start the slide. From tab 1, left puts the summary at -240 and slides it back (direction 2).
     * From tab 0, right puts the panels at 240 and slides them in (direction 1). Up and down move
     * firstVisible, and arrowDir tells drawItemList which arrow to nudge for one frame.
     */
    public void handleEntryInput() {
        switch (GameScreen.lastKey) {
        case -7:
        case 49: // '1'
            game.board.gotoState(1);
            break;

        case -3:
        case 52: // '4'
            if (selectedSide == 1) {
                scrollPixels = -240;
                direction = 2;
                animStep = 0;
            }
            selectedSide = GameScreen.prevIndex(selectedSide, 2, false);
            break;

        case -4:
        case 54: // '6'
            if (selectedSide == 0) {
                overlayOffset = 240;
                direction = 1;
                animStep = 0;
            }
            selectedSide = GameScreen.nextIndex(selectedSide, 2, false);
            break;

        case -2:
        case 56: // '8'
            // The index range is availableCount - 1, which is 0 or negative when availableCount is 0
            // or 1. The check below keeps firstVisible from going below 0.
            firstVisible = GameScreen.nextIndex(firstVisible, availableCount - 1, false);
            if (firstVisible < 0)
                firstVisible = 0;
            Log.log((new StringBuffer()).append("starnum=").append(firstVisible).toString());
            arrowDir = 2;
            break;

        case -1:
        case 50: // '2'
            firstVisible = GameScreen.prevIndex(firstVisible, availableCount - 1, false);
            if (firstVisible < 0)
                firstVisible = 0;
            Log.log((new StringBuffer()).append("starnum=").append(firstVisible).toString());
            arrowDir = 1;
            break;

        default:
            break;
        }
    }

   int animY;
   public int stateCode;
   public int pendingState;
   public int fontMode;
   public int fontOffset;
   public int drawPhase;
   public int drawCount;
   /**
    * Text box filled by loadScreen. Help, credits, the memory-stone list, initLines and
    * initStrings all share it, so it holds whichever text was loaded last.
    */
   public TextBox labels2;
   /**
    * Description of the selected memory stone. loadScreen creates it, and initMenu and handleKey
    * lay it out.
    */
   public TextBox bodyBuffer;
   /**
    * Main-menu entry shown in the top visible row.
    */
   public int rowOffset;
   /**
    * Main-menu cursor within the visible rows, 0..visibleRows2 - 1; the entry is cursorRow2 +
    * rowOffset.
    */
   public int cursorRow2;
   /**
    * Alpha of the main-menu title. It rises by 10 per frame and is set to 255 once it reaches 100.
    */
   public int slideX;
   public int slideY;
   public int bounceLevel;
   public int frameCounter;
   /**
    * True once every main-menu row has slid into place; only then does paintMain draw the scroll
    * arrows and read keys. The reward panel reuses it to mean all rows are in place.
    */
   public boolean animating;
   /**
    * Action code of the last main-menu choice. It is kept while that choice's confirmation dialog
    * is up, so the dialog branch knows what to finish.
    */
   int pendingAction;
   int pendingRow;
   /**
    * 0 or 1: which of menu images 1 and 2 highlights the selected row.
    */
   public int sparkFrame;
   public int sparkTicks;
   /**
    * Reset to false when the main-menu cursor moves, so the next drawPanel reseeds the sparks
    * around the new row.
    */
   private boolean overlayDrawn;
   /**
    * Action code for each main-menu entry in display order. handleMenuInput switches on it, and
    * drawPanel uses it as the label row in menu image 10. The step codes of these actions match
    * paintScreen's ids: 53 load slots, 51 help, 3 settings, 52 credits.
    */
   public static final byte[] rowMap = new byte[]{0, 1, 9, 2, 3, 4, 5};
   /**
    * Cursor row of the six-row in-game list drawn by paintList.
    */
   public int listCursor;
   public int cursorBlink;
   /**
    * Horizontal offset of the in-game list; keys are read only while it is 0.
    */
   public int cursorShift;
   public boolean layoutDone;
   public int panelHeight;
   /**
    * Grow-in state of the in-game list. animateDialog raises panelTargetH by 75 per frame up to
    * 225, and panelReady lets the rows draw.
    */
   public int panelTargetH;
   public boolean panelReady;
   /**
    * Set when the in-game list confirms a return to the main menu, cleared on cancel.
    */
   public boolean pendingSound;
   /**
    * Settings cursor: 0 is the volume bars, 1 the on/off toggle.
    */
   public int settingsRow;
   /**
    * Toggle on the settings page; 0 means GameMain.BattleOpen is true. It is saved as byte 17 when
    * the page is left.
    */
   public int soundOn;
   /**
    * Volume step 0..3; GameScreen.speed is set to soundLevel * 20.
    */
   public int soundLevel;
   /**
    * -5 for the frame after the volume changes, lifting the top lit bar; paintSettings resets it
    * after drawing.
    */
   public int levelShift;
   /**
    * Records which menu opened the current sub-screen: true for the main menu, false for the
    * in-game list. On settings, help, credits and the slot screens, back then returns to the main
    * menu (step 2) when true, or to the game (step 6 plus a menu state) when false.
    */
   public boolean hasLevelLock;
   /**
    * Layout of the help and credits text: panelTop is the text x, panelMid its y, and panelW and
    * panelH the wrap box.
    */
   public int panelMid;
   public int panelW;
   public int panelH;
   /**
    * Credits page, 0..creditsRows - 1. The text resource is 3 + creditsRow and the header type is
    * 2 + creditsRow.
    */
   private int creditsRow;
   private int creditsRows;
   private int creditsLines;
   /**
    * On the save and load screens this is the selected slot: 0 (auto save), 1 or 2.
    */
   public int helpPage;
   public int helpPages;
   public boolean levelChecked;

   /**
    * Fills labels from text resource 84, one line per item. The + "" turns a null line into the
    * string "null" instead of storing null.
    */
   public void initStrings() {
      this.loadScreen(84);

      for (int i = 0; i < this.itemCount; ++i) {
         this.labels[i] = this.labels2.getLine(i) + "";
      }
   }

   /**
    * Loads text resource id into labels2, creating labels2 and bodyBuffer on first use. It then
    * resets the paging state: stateCode 1, no pending state, draw phase and count 0, font mode 3,
    * offset 0. A failed load is printed and the reset still runs.
    */
   public void loadScreen(int id) {
      if (this.labels2 == null) {
         this.labels2 = new TextBox();
      }

      if (this.bodyBuffer == null) {
         this.bodyBuffer = new TextBox();
      }

      try {
         this.labels2.setTextFromStream(MainCanvas.rawBank.openFrameStream(id));
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.stateCode = 1;
      this.pendingState = -1;
      this.drawPhase = 0;
      this.drawCount = 0;
      this.fontMode = 3;
      this.fontOffset = 0;
   }

   public void resetOffsets() {
      this.background = this.setBackgroundId(-1);
      if (MainCanvas.previousScreen == 0) {
         for (int i = 0; i < this.slotOffsets.length; ++i) {
            this.slotOffsets[i] = -200;
         }
      }

   }

   public void paintMain(Graphics g) {
      if (this.background == null) {
         this.background = this.setBackgroundId(-1);
      }

      this.drawBackground(g);
      g.drawImage(GameMain.getMenuBank().getFrameWithAlpha(14, (byte)-1, this.slideX), 120, 2, 1 | 16);
      if (this.animating) {
         // The edge code hides an arrow. 1 is passed when the cursor is on the first entry, and 2
         // when it is on the last, where cursorRow2 + rowOffset equals rowCount - 1.
         this.drawRow(g, 120, GameMain.getMenuBank().getImage(14).getHeight() + 25 - 17 + this.slideY + 0, this.visibleRows2 * (GameMain.getMenuBank().getImage(1).getHeight() + this.menuRowGap), this.arrowDir, this.cursorRow2 == 0 && this.rowOffset == 0 ? 1 : (this.cursorRow2 + this.rowOffset == this.rowCount - 1 ? 2 : 0), true);
      }

      if (this.arrowDir != 0) {
         this.arrowDir = 0;
      }

      for(int row = 0; row < this.visibleRows2; ++row) {
         int y = this.slideY + GameMain.getMenuBank().getImage(14).getHeight() - 17 + 30 + row * (GameMain.getMenuBank().getImage(1).getHeight() + this.menuRowGap);
         this.drawPanel(g, 120 + this.slotOffsets[row], y, rowMap[row + this.rowOffset], this.cursorRow2 == row);
      }

      if (this.animating) {
         this.handleMenuInput();
      }

      this.updateAnim();
   }

   public void updateAnim() {
      this.animating = true;
      this.slideX += 10;
      boolean faded = false;
      if (this.slideX >= 100) {
         this.slideX = 255;
         faded = true;
      }

      for(int i = 0; i < this.slotOffsets.length; ++i) {
         if (this.slotOffsets[i] < 0) {
            this.slotOffsets[i] += 35;
         } else {
            this.slotOffsets[i] = 0;
         }
      }

      if (this.slotOffsets[this.slotOffsets.length - 1] < 0) {
         this.animating = false;
      }

      if (faded) {
         ++this.frameCounter;
         if (this.frameCounter == 3) {
            this.frameCounter = 0;
            if (this.bounceLevel < 5) {
               ++this.bounceLevel;
            }
         }
      }

   }

   public void handleMenuInput() {
      if (Dialog.isBusy()) {
         switch(this.pendingAction) {
         case 0:
            if (Dialog.isOkPressed()) {
               this.game.clearSaves();
               this.game.step(55);
               this.setNextState(false, 6);
               this.game.initNewGame();
               Dialog.close();
               Dialog.reset();
            }

            if (Dialog.isCancelPressed()) {
               Dialog.close();
               Dialog.reset();
            }
            break;
         case 5:
            if (Dialog.isOkPressed()) {
               SoundPlayer2.stopAll();
               GameScreen.stop();
               Dialog.close();
               Dialog.reset();
            }

            if (Dialog.isCancelPressed()) {
               Dialog.close();
               Dialog.reset();
            }
            break;
         case 6:
            if (Dialog.isOkPressed()) {
               SoundPlayer2.stopAll();
               this.game.step(201);
               Dialog.close();
               Dialog.reset();
            }

            if (Dialog.isCancelPressed()) {
               Dialog.close();
               Dialog.reset();
               this.game.step(2);
            }
         }

      } else {
         int choice = -1;
         switch(GameScreen.lastKey) {
         case -6:
         case -5:
         case 53:
            choice = this.cursorRow2 + this.rowOffset;
            this.hasLevelLock = true;
            break;
         case -2:
         case 56:
            if (this.cursorRow2 == this.visibleRows2 - 1) {
               if (this.rowOffset + this.cursorRow2 < this.rowCount - 1) {
                  ++this.rowOffset;
                  this.cursorRow2 = GameScreen.nextIndex(this.cursorRow2, this.visibleRows2, false);
                  this.arrowDir = 2;
               } else {
                  this.rowOffset = 0;
                  this.cursorRow2 = 0;
               }
            } else {
               this.cursorRow2 = GameScreen.nextIndex(this.cursorRow2, this.visibleRows2, false);
               this.arrowDir = 2;
            }

            this.overlayDrawn = false;
            break;
         case -1:
         case 50:
            if (this.rowOffset != 0 && this.cursorRow2 == 0) {
               --this.rowOffset;
               this.cursorRow2 = GameScreen.prevIndex(this.cursorRow2, this.visibleRows2, false);
               this.arrowDir = 1;
            } else if (this.rowOffset == 0 && this.cursorRow2 == 0) {
               this.cursorRow2 = this.visibleRows2 - 1;
               this.rowOffset = this.rowCount - this.visibleRows2;
            } else {
               this.cursorRow2 = GameScreen.prevIndex(this.cursorRow2, this.visibleRows2, false);
               this.arrowDir = 1;
            }

            this.overlayDrawn = false;
            break;
         default:
            break;
         }

         // Pointer presses arrive as key codes from 4224 on, one per visible row
         if (GameScreen.lastKey >= 4224 && GameScreen.lastKey <= 4352) {
            this.pendingRow = GameScreen.lastKey - 4224 + this.rowOffset;
            if (this.pendingRow == this.cursorRow2 + this.rowOffset) {
               choice = this.cursorRow2 + this.rowOffset;
               this.hasLevelLock = true;
            } else {
               this.cursorRow2 = this.pendingRow - this.rowOffset;
            }
         }

         if (choice > -1) {
            choice = rowMap[choice];
         }

         this.pendingAction = choice;
         switch(choice) {
         case 0:
            if (MainCanvas.savedFlags[0]) {
               StageScreen.showConfirmBox("是否重新开始游戏？");
            } else {
               this.game.step(55);
               this.setNextState(false, 6);
               this.game.initNewGame();
            }
            break;
         case 1:
            this.game.step(53);
            break;
         case 2:
            this.game.step(51);
            break;
         case 3:
            this.game.step(3);
            break;
         case 4:
            this.game.step(52);
            break;
         case 5:
            StageScreen.showConfirmBox("确认退出？");
            break;
         case 6:
            if (DeviceCheck.lowMemory) {
               Dialog.showText("请退出游戏后访问" + STA.midlet.getAppProperty("GameCenterUrl"), -1);
            } else {
               SoundPlayer2.stopAll();
               Dialog.showConfirm("部分机型在连接QQ游戏中心时会退出游戏，确定？", "确定", "返回");
            }
            break;
         case 7:
            SoundPlayer2.stopAll();
            MainCanvas.effects.logVisitForum(0);
            break;
         case 8:
            SoundPlayer2.stopAll();
            MainCanvas.effects.logVisitScores(0);
            break;
         case 9:
            this.game.step(125);
         }

      }
   }

   public void drawPanel(Graphics g, int x, int y, int row, boolean selected) {
      if (selected) {
         if (!this.overlayDrawn) {
            this.randomizeSparks(x, y);
            this.overlayDrawn = true;
         }

         g.drawImage(GameMain.getMenuBank().getImage(1 + this.sparkFrame), x, y, 8 | 16);
         GameScreen.drawSpriteMirrorH(GameMain.getMenuBank().getImage(1 + this.sparkFrame), x, y, 4 | 16);

         for(int i = 0; i < 5; ++i) {
            g.drawImage(this.sparkImages[i], this.sparkXs[i], this.sparkYs[i], 1 | 2);
         }

         this.advanceSparks(x, y);
      } else {
         g.drawImage(GameMain.getMenuBank().getImage(0), x, y, 8 | 16);
         GameScreen.drawSpriteMirrorH(GameMain.getMenuBank().getImage(0), x, y, 4 | 16);
      }

      g.drawImage(GameMain.getMenuBank().getImage(3), x, y + GameMain.getMenuBank().getImage(0).getHeight() / 2, 8 | 2);
      GameScreen.drawSpriteMirrorH(GameMain.getMenuBank().getImage(3), x, y + GameMain.getMenuBank().getImage(0).getHeight() / 2, 4 | 2);
      int frame = selected ? 1 : 0;
      int width = GameMain.getMenuBank().getImage(10).getWidth();
      int frameHeight = GameMain.getMenuBank().getImage(10).getHeight() / 10;
      GameScreen.drawRegion(GameMain.getMenuBank().getImage(10 + frame), x - GameMain.getMenuBank().image.getWidth() / 2, y + GameMain.getMenuBank().getImage(1).getHeight() / 2 - frameHeight / 2, 0, row * frameHeight, width, frameHeight);
   }

   public void advanceSparks(int x, int y) {
      ++this.sparkTicks;
      if (this.sparkTicks == 3) {
         if (this.sparkFrame == 1) {
            this.sparkFrame = 0;
            this.randomizeSparks(x, y);
         } else {
            this.sparkFrame = 1;
            this.randomizeSparks(x, y);
         }

         this.sparkTicks = 0;
      }

   }

   public void randomizeSparks(int x, int y) {
      for(int i = 0; i < 5; ++i) {
         this.sparkImages[i] = GameMain.getMenuBank().getImage(7 + GameScreen.randomInt(0, 2));
         this.sparkXs[i] = GameScreen.randomInt(x - GameMain.getMenuBank().getImage(0).getWidth(), x + GameMain.getMenuBank().getImage(0).getWidth());
         this.sparkYs[i] = GameScreen.randomInt(y, y + GameMain.getMenuBank().getImage(0).getHeight());
      }

   }

   public void drawRow(Graphics g, int x, int y, int height, int direction, int edge, boolean enabled) {
      int upShift = direction == 1 ? 2 : 0;
      int downShift = direction == 2 ? 2 : 0;
      if (edge != 1 && edge != 3) {
         g.drawImage(GameMain.getMenuBank().getImage(6), x, y - upShift, 1 | 32);
      }

      if (edge != 2 && edge != 3) {
         GameScreen.drawSpriteMirrorV(GameMain.getMenuBank().getImage(6), x, y + height + downShift, 1 | 16);
      }

   }

   public void resetLayout() {
      this.listTop = 0;
      this.listCursor = 0;
      this.panelReady = false;
      this.panelX = 120;
      this.panelY = 160;
      this.panelHeight = 190;
      this.panelTargetH = 0;
   }

   public void paintList(Graphics g) {
      if (!this.layoutDone) {
         this.layoutDone = true;
         this.resetLayout();
         this.panelHeight = 190;
         this.panelTargetH = 225;
         this.panelReady = true;
      }

      int height = this.panelHeight;
      int targetHeight = this.panelTargetH + 15;
      int left = this.panelX;
      int top = this.panelY;
      int width = GameMain.getMenuBank().getImage(12).getWidth();
      int frameHeight = GameMain.getMenuBank().getImage(12).getHeight() / 8;
      int rows = 6;
      int rowStep = 2 + frameHeight;
      int startY = 160 - rowStep * rows / 2 + 10;
      if (this.panelReady) {
         for(int row = 0; row < 6; ++row) {
            this.cursorBlink = 0;
            int entry = row + this.listTop;
            int nudge;
            if (this.listCursor == row) {
               if (this.cursorShift == 0) {
                  g.drawImage(UiImages.uiImages.getImage(19), 120 + width / 2 + 11, startY - 2 + frameHeight / 2 + row * (2 + GameMain.getMenuBank().getImage(4 + this.cursorBlink).getHeight()), 4 | 2);
                  GameScreen.drawSpriteMirrorH(UiImages.uiImages.getImage(19), 120 - width / 2 - 11, startY + frameHeight / 2 + row * (2 + GameMain.getMenuBank().getImage(4 + this.cursorBlink).getHeight()), 8 | 2);
               }

               if (row == 5) {
                  nudge = 0;
               } else {
                  nudge = 1;
               }

               g.drawImage(GameMain.getMenuBank().getImage(4 + this.cursorBlink), 120 + this.cursorShift, startY + frameHeight / 2 + row * (2 + GameMain.getMenuBank().getImage(4 + this.cursorBlink).getHeight()) + nudge, 8 | 2);
               GameScreen.drawSpriteMirrorH(GameMain.getMenuBank().image, 120 + this.cursorShift, startY + frameHeight / 2 + row * (2 + GameMain.getMenuBank().getImage(4 + this.cursorBlink).getHeight()) + nudge, 4 | 2);
               GameScreen.drawRegion(GameMain.getMenuBank().getImage(12), 120 - width / 2 + this.cursorShift, startY + row * (2 + GameMain.getMenuBank().getImage(4 + this.cursorBlink).getHeight()), 0, (row == 5 ? 6 : row) * frameHeight, width, frameHeight);
            } else {
               GameScreen.drawRegion(GameMain.getMenuBank().getImage(13), 120 - width / 2 + this.cursorShift, startY + row * (2 + GameMain.getMenuBank().getImage(4 + this.cursorBlink).getHeight()), 0, (row == 5 ? 6 : row) * frameHeight, width, frameHeight);
            }
         }
      }

      if (this.cursorShift == 0) {
         this.handleDialogInput();
      }

      this.animateDialog();
   }

   public void animateDialog() {
      if (this.panelTargetH < 225) {
         this.panelTargetH += 75;
      } else {
         this.panelHeight = 190;
         this.panelTargetH = 225;
         this.panelReady = true;
      }

      this.panelX = 120 - this.panelHeight / 2;
      this.panelY = 160 - this.panelTargetH / 2;
   }

   public void handleDialogInput() {
      if (Dialog.isBusy()) {
         if (Dialog.isOkPressed()) {
            this.game.step(2);
            Dialog.close();
            Dialog.reset();
            this.pendingSound = true;
         }

         if (Dialog.isCancelPressed()) {
            this.game.board.gotoState(97);
            Dialog.close();
            Dialog.reset();
            this.pendingSound = false;
         }

      } else {
         int choice = -1;
         switch(GameScreen.lastKey) {
         case -7:
            this.game.board.gotoState(1);
            break;
         case -6:
         case -5:
         case 53:
            choice = this.listCursor + this.listTop;
            this.hasLevelLock = false;
            break;
         case -2:
         case 56:
            this.listCursor = GameScreen.nextIndex(this.listCursor, 6, true);
            this.cursorBlink = 1;
            break;
         case -1:
         case 50:
            this.listCursor = GameScreen.prevIndex(this.listCursor, 6, true);
            this.cursorBlink = 1;
         }

         switch(choice) {
         case 0:
            this.game.board.gotoState(1);
            break;
         case 1:
            this.game.board.gotoState(94);
            break;
         case 2:
            this.game.board.gotoState(95);
            break;
         case 3:
            this.game.board.gotoState(91);
            break;
         case 4:
            this.game.board.gotoState(93);
            break;
         case 5:
            StageScreen.showConfirmBox("确定返回主菜单么？");
            break;
         case 6:
            StageScreen.showConfirmBox("确定返回主菜单么？");
         }
      }
   }

   public void initSettings() {
      this.background = this.setBackgroundId(3);
      if (GameScreen.speed > 0) {
         Log.log(GameScreen.speed + "=soundGain");
         this.soundLevel = GameScreen.speed / 20;
         Log.log(this.soundLevel + "=setsel");
      }

      this.soundOn = GameMain.BattleOpen ? 0 : 1;
      this.levelShift = 0;
   }

   public void paintSettings(Graphics g) {
      this.drawBackground(g);
      this.drawBorder(g, 0, 0, 240, 320, 3);
      this.drawIconPanel(g, 6, false);
      int left = this.margin + 5;
      int boxHeight = 50;
      int boxWidth = 240 - left * 2;
      int pad = 0;
      int volumeY = 160 - boxHeight - 10;
      int gap = 5;
      int fullWidth = 100;
      int barX = left + boxWidth - 3 * (gap + UiImages.uiImages.getImage(79).getWidth()) - 30;
      if (this.settingsRow == 0 && !Dialog.isBusy()) {
         this.drawTiledPanel(g, UiImages.newPicImages.getImage(69), UiImages.newPicImages.getImage(71), left, volumeY, boxWidth, boxHeight);
      }

      UiImages.uiImages.getImage(81);
      g.drawImage(UiImages.uiImages.image, barX - UiImages.uiImages.image.getWidth() - 10, volumeY + boxHeight / 2, 4 | 2);
      int lift = 0;

      for(int i = 0; i < 3; ++i) {
         if (this.soundLevel - 1 == i) {
            lift += this.levelShift;
         }

         if (this.soundLevel > i) {
            g.drawImage(UiImages.uiImages.getImage(79), barX + i * (gap + UiImages.uiImages.image.getWidth()), volumeY + lift + boxHeight / 2, 4 | 2);
         } else {
            g.drawImage(UiImages.uiImages.getImage(80), barX + i * (gap + UiImages.uiImages.image.getWidth()), volumeY + boxHeight / 2, 4 | 2);
         }
      }

      int volumeMidY = volumeY + boxHeight / 2;
      int barsWidth = 3 * (gap + UiImages.uiImages.getImage(79).getWidth());
      this.drawSideArrows(g, barX - 2, volumeMidY, barsWidth, false, 3);
      int toggleY = 170;
      int labelX = barX - UiImages.uiImages.getImage(81).getWidth() - 10;
      if (this.settingsRow == 1 && !Dialog.isBusy()) {
         this.drawTiledPanel(g, UiImages.newPicImages.getImage(69), UiImages.newPicImages.getImage(71), left, toggleY, boxWidth, boxHeight);
      }

      UiImages.uiImages.getImage(78);
      g.drawImage(UiImages.uiImages.image, labelX, toggleY + boxHeight / 2, 4 | 2);
      int toggleX = labelX + UiImages.uiImages.getImage(78).getWidth() + 10;
      if (this.soundOn == 0) {
         UiImages.uiImages.getImage(63);
         UiImages.uiImages.drawFrame(toggleX + 18, toggleY + boxHeight / 2, 4 | 2);
      } else {
         UiImages.newPicImages.getImage(48);
         UiImages.newPicImages.drawFrame(toggleX + 18, toggleY + boxHeight / 2, 4 | 2);
      }

      int arrowsX = labelX + UiImages.uiImages.getImage(78).getWidth() + 20;
      int toggleMidY = toggleY + boxHeight / 2;
      int toggleWidth = UiImages.uiImages.getImage(63).getWidth() + gap + 10;
      this.drawSideArrows(g, arrowsX, toggleMidY, toggleWidth, false, 3);
      if (this.levelShift != 0) {
         this.levelShift = 0;
      }

      this.handleSettingsInput();
   }

   public void handleSettingsInput() {
      switch(GameScreen.lastKey) {
      case -7:
         if (!this.hasLevelLock) {
            this.game.step(6);
            this.game.board.gotoState(97);
         } else {
            this.game.step(2);
         }

         GameMain.BattleOpen = this.soundOn == 0;
         GameScreen.writeByte((byte)this.soundOn, 17);
         GameScreen.saveData();
         break;
      case -5:
      case 53:
         if (this.settingsRow == 1) {
            this.soundOn = GameScreen.nextIndex(this.soundOn, 2, true);
         }
         break;
      case -4:
      case 54:
         switch(this.settingsRow) {
         case 0:
            if (this.soundLevel == 0) {
               this.levelChecked = false;
            }

            this.soundLevel = GameScreen.nextIndex(this.soundLevel, 4, false);
            GameScreen.speed = this.soundLevel * 20;
            SoundPlayer2.setVolume(GameScreen.speed, GameScreen.speed);
            if (MainCanvas.screenId != 6) {
               this.checkLevelUnlock();
            }

            this.levelShift = -5;
            break;
         case 1:
            this.soundOn = GameScreen.nextIndex(this.soundOn, 2, true);
         }
         break;
      case -3:
      case 52:
         switch(this.settingsRow) {
         case 0:
            this.soundLevel = GameScreen.prevIndex(this.soundLevel, 4, false);
            GameScreen.speed = this.soundLevel * 20;
            SoundPlayer2.setVolume(GameScreen.speed, GameScreen.speed);
            this.levelShift = -5;
            if (MainCanvas.screenId != 6) {
               this.checkLevelUnlock();
            }
            break;
         case 1:
            this.soundOn = GameScreen.prevIndex(this.soundOn, 2, true);
         }
         break;
      case -2:
      case 56:
         this.settingsRow = GameScreen.nextIndex(this.settingsRow, this.rowLimit, false);
         break;
      case -1:
      case 50:
         this.settingsRow = GameScreen.prevIndex(this.settingsRow, this.rowLimit, false);
      }

   }

   public void initCredits() {
      this.background = this.setBackgroundId(3);
      this.creditsRow = 0;
      this.loadScreen(3);
      this.labels2.setDefaultColor(16777215);
      this.margin = UiImages.uiImages.getImage(8).getWidth();
      this.panelTop = this.margin + 20;
      this.panelMid = this.margin + 50;
      this.panelH = 320 - this.margin * 2 - 17 - 30;
      this.panelW = 240 - this.panelTop * 2;
      this.labels2.setDefaultColor(16777215);
      this.labels2.setLayoutWrapped(this.panelW - 20, this.panelH - 30, true, "\n", null, true, true);
      this.creditsRows = 3;
      this.creditsLines = this.labels2.getLineCount();
   }

   public void paintCredits(Graphics g) {
      this.drawBackground(g);
      this.drawBorder(g, 0, 0, 240, 320, 3);
      this.drawIconPanel(g, 2 + this.creditsRow, false);
      this.panelTop = this.margin + 20;
      this.panelMid = this.margin + 50;
      this.panelH = 320 - this.margin * 2 - 17 - 30;
      this.panelW = 240 - this.panelTop * 2;
      int top = this.panelTop;
      int mid = this.panelMid;
      int height = this.panelH;
      int width = this.panelW;
      this.labels2.drawTextPaged(top + 10, mid + 10, 20, true, 5, false, false, 2, null);
      this.handleCreditsInput();
   }

   public void handleCreditsInput() {
      int previousRow = this.creditsRow;
      switch(GameScreen.lastKey) {
      case -7:
         if (!this.hasLevelLock) {
            this.game.step(6);
            this.game.board.gotoState(97);
         } else {
            this.game.step(2);
         }
         break;
      case -4:
      case 54:
         this.creditsRow = GameScreen.nextIndex(this.creditsRow, this.creditsRows, true);
         if (previousRow != this.creditsRow) {
            this.loadScreen(3 + this.creditsRow);
            this.labels2.setDefaultColor(16777215);
            this.labels2.setLayoutWrapped(this.panelW - 20, this.panelH - 30, true, "\n", null, true, true);
         }
         break;
      case -3:
      case 52:
         this.creditsRow = GameScreen.prevIndex(this.creditsRow, this.creditsRows, true);
         if (previousRow != this.creditsRow) {
            this.loadScreen(3 + this.creditsRow);
            this.labels2.setDefaultColor(16777215);
            this.labels2.setLayoutWrapped(this.panelW - 20, this.panelH - 30, true, "\n", null, true, true);
         }
      }

   }

   public void initHelp() {
      this.background = this.setBackgroundId(3);
      this.loadScreen(2);
      this.labels2.setDefaultColor(16777215);
      this.margin = UiImages.uiImages.getImage(8).getWidth();
      this.panelTop = this.margin + 20;
      this.panelMid = this.margin + 50;
      this.panelH = 320 - this.margin * 2 - 17 - 30;
      this.panelW = 240 - this.panelTop * 2;
      this.labels2.layoutLines(this.panelW - 20, this.panelH - 20);
   }

   public void paintHelp(Graphics g) {
      this.drawBackground(g);
      this.drawBorder(g, 0, 0, 240, 320, 3);
      this.drawIconPanel(g, 5, false);
      this.panelTop = this.margin + 20;
      this.panelMid = this.margin + 50;
      this.panelH = 320 - this.margin * 2 - 17 - 30;
      this.panelW = 240 - this.panelTop * 2;
      int top = this.panelTop;
      int mid = this.panelMid;
      int height = this.panelH;
      int width = this.panelW;
      this.labels2.drawText(top + 10, mid + 10, true, 2);
      this.handleHelpInput();
   }

   public void handleHelpInput() {
      switch(GameScreen.lastKey) {
      case -7:
         if (!this.hasLevelLock) {
            this.game.step(6);
            this.game.board.gotoState(3);
         } else {
            this.game.step(2);
         }
      default:
      }
   }

   public void initPause() {
      this.background = this.setBackgroundId(2);
      this.helpPage = 0;
      this.helpPages = 8;
      if (GameMain.state == 94) {
         this.helpPage = 1;
         this.helpPages = 7;
      }

   }

// 存档/读档界面、战斗奖励面板、读取画面,以及按画面编号分派绘制与更新。
  public int offsetX;
  public int offsetY;
  public static int rowHeight = 24;
  int listSize;
  public int cursorX;
  public int cursorY;
  public int scrollX;
  public int scrollY;
  public static int savedCursor = 0;
  public int boxX;
  public int boxY;
  public int boxWidth;
  public int boxHeight;
  public int boxState;
  public int[] values;
  public Image loadingImage;
  Animation loadingAnimation;
  public int rewardPhase;
  public int slideY2;
  public boolean slideReset;
  public static int lostCount = 0;
  public int rewardIndex;
  public boolean blinkOn;
  public int rewardStage;
  public boolean levelMusicStarted;
  public int loadingTick;
  public int loadingAnimId;
  public int loadingProgress;
  public int loadingOffsetY;
  public int loadingTimer;
  public int loadingStep;
  public boolean loadingFlash;
  public int loadingCounter;
  public static Resource softKeySprite = null;
  public boolean nextStateIsBoard;

  public void drawSlots(Graphics graphics) {
    this.drawBackground(graphics);
    this.drawBorder(graphics, 0, 0, 240, 320, 1);
    this.drawIconPanel(graphics, this.slotHeaderType, false);

    int x = this.margin + 5;
    int w = 240 - (x * 2);
    int h = 5;
    int y_h = ((263 - (h * 3)) - (this.margin * 2)) / 3;
    int y = this.margin + 40;
    int h_w = 0;
    int h_h = 0;
    int gap = 5;
    int x_gap = 10;
    for (int i = 0; i < 3; i++) {
      int row_y = y + (i * (y_h + h));

      int color = (i == this.helpPage) ? 0 : 100;
      Image imgButtonNormal = (i == this.helpPage)
          ? UiImages.newPicImages.getImage(69)
          : UiImages.newPicImages.getImage(70);
      Image imgButtonFocused = (i == this.helpPage)
          ? UiImages.newPicImages.getImage(71)
          : UiImages.newPicImages.getImage(72);
      this.drawTiledPanel(graphics, imgButtonNormal, imgButtonFocused, x, row_y, w, y_h);

      switch (i) {
        // 自动存档
        case 0:
          String levelStr = "等级" + GameMain.stepCount;
          int levelX = x + w - this.measureText(levelStr);
          if (i == this.helpPage) {
            GameScreen.gfx.setColor(16771410);
          } else {
            GameScreen.gfx.setColor(16752978);
          }
          TextBox.drawStringMaybeOutlined("自动存档", x + x_gap, row_y + 10, Graphics.LEFT | Graphics.TOP, true);
          break;
        // 存档一
        case 1:
          if (i == this.helpPage) {
            GameScreen.gfx.setColor(16771410);
          } else {
            GameScreen.gfx.setColor(16752978);
          }
          TextBox.drawStringMaybeOutlined("存档一", x + x_gap, row_y + 10, Graphics.LEFT | Graphics.TOP, true);
          break;
        // 存档二
        case 2:
          if (i == this.helpPage) {
            GameScreen.gfx.setColor(16771410);
          } else {
            GameScreen.gfx.setColor(16752978);
          }
          TextBox.drawStringMaybeOutlined("存档二", x + x_gap, row_y + 10, Graphics.LEFT | Graphics.TOP, true);
          break;
        default:
          break;
      }
      int textY = row_y + x_gap + 12 + gap;

      if (MainCanvas.savedFlags[i]) {
        GameScreen.gfx.setColor(16777215);
        TextBox.drawStringAt("等级" + MainCanvas.savedSlots[i], x + w - 10, row_y + 10,
            Graphics.RIGHT | Graphics.TOP);
        TextBox.drawStringAt("第" + MainCanvas.savedScores[i] + "层", x + 10, textY, Graphics.LEFT | Graphics.TOP);
        TextBox.drawStringAt(MainCanvas.board.formatTime(MainCanvas.savedTimes[i]), x + w - 10, textY,
            Graphics.RIGHT | Graphics.TOP);
      }
    }
  }

  /**
   * Saving is refused from level 31 on. A filled slot asks for confirmation first, and the write
   * then happens in the Dialog.isBusy branch on OK. copySave always runs before writeSave.
   */
  public void handleStoreInput() {
    if (Dialog.isBusy()) {
      if (Dialog.isOkPressed()) {
        this.game.copySave(MainCanvas.currentSlot, this.helpPage);
        this.game.writeSave(this.helpPage, GameMain.currentLevel);
        Dialog.showText("存储成功！", -1);
        Dialog.reset();
        Dialog.close();
      } else if (Dialog.isCancelPressed()) {
        Dialog.reset();
        Dialog.close();
      }
      return;
    }
    switch (GameScreen.lastKey) {
      case -7:
        if (!this.hasLevelLock) {
          this.game.step(6);
          MainCanvas.board.gotoState(97);
          break;
        }
        this.game.step(2);
        break;
      case -6:
      case -5:
      case 53:
        if (GameMain.currentLevel >= 31) {
          Dialog.showText("存档功能尚未开启！", -1);
          break;
        }
        if (MainCanvas.savedFlags[this.helpPage]) {
          StageScreen.showConfirmBox("是否覆盖？");
          break;
        }
        this.game.copySave(MainCanvas.currentSlot, this.helpPage);
        this.game.writeSave(this.helpPage, GameMain.currentLevel);
        Dialog.showText("存储成功！", -1);
        break;
      case -2:
      case 56:
        if (this.helpPage == 1) {
          this.helpPage = 2;
        }
        break;
      case -1:
      case 50:
        if (this.helpPage == 2) {
          this.helpPage = 1;
        }
        break;
      default:
        break;
    }
    // 触屏点击的档位命令
    if (GameScreen.lastKey >= 4208 && GameScreen.lastKey <= 4213) {
      if (GameScreen.lastKey - 4208 == this.helpPage) {
        if (GameMain.currentLevel >= 31) {
          Dialog.showText("存档功能尚未开启！", -1);
          return;
        }
        if (MainCanvas.savedFlags[this.helpPage]) {
          StageScreen.showConfirmBox("是否覆盖？");
        } else {
          this.game.copySave(MainCanvas.currentSlot, this.helpPage);
          this.game.writeSave(this.helpPage, GameMain.currentLevel);
          Dialog.showText("存储成功！", -1);
        }
      } else {
        this.helpPage = GameScreen.lastKey - 4208;
      }
    }
  }

  public void handleSaveInput() {
    if (Dialog.isBusy()) {
      if (Dialog.isOkPressed()) {
        Dialog.reset();
        Dialog.close();
      } else if (Dialog.isCancelPressed()) {
        Dialog.reset();
        Dialog.close();
      }
      return;
    }
    switch (GameScreen.lastKey) {
      case -7:
        if (!this.hasLevelLock) {
          this.game.step(6);
          MainCanvas.board.gotoState(97);
          break;
        }
        this.game.step(2);
        break;
      case -6:
      case -5:
      case 53:
        if (MainCanvas.savedFlags[this.helpPage]) {
          // showGuide is cleared before the slot is restored.
          MainCanvas.board.showGuide = false;
          this.game.restoreSlot(this.helpPage);
          break;
        }
        Dialog.showText("当前存档为空", -1);
        break;
      case -2:
      case 56:
        this.helpPage = GameScreen.nextIndex(this.helpPage, 3, false);
        break;
      case -1:
      case 50:
        this.helpPage = GameScreen.prevIndex(this.helpPage, 3, false);
        break;
      default:
        break;
    }
    // 触屏点击的档位命令
    if (GameScreen.lastKey >= 4208 && GameScreen.lastKey <= 4213) {
      if (GameScreen.lastKey - 4208 == this.helpPage) {
        if (MainCanvas.savedFlags[this.helpPage]) {
          MainCanvas.board.showGuide = false;
          this.game.restoreSlot(this.helpPage);
        } else {
          Dialog.showText("当前存档为空", -1);
        }
      } else {
        this.helpPage = GameScreen.lastKey - 4208;
      }
    }
  }

  public void drawDialog(Graphics graphics, int x, int y, boolean story, String name, boolean leftSide) {
    Image dialogOpenImg = UiImages.uiImages.getImage(69);
    Image dialogHeadMid = UiImages.uiImages.getImage(71);
    Image dialogHeadRight = UiImages.uiImages.getImage(72);
    Image dialogTile = UiImages.uiImages.getImage(15);
    Image dialogHeadLeft = UiImages.uiImages.getImage(70);
    UiImages.uiImages.getImage(36);

    int bottomTiles = ((240 - (dialogHeadMid.getHeight() * 2)) % dialogTile.getHeight() == 0)
        ? (240 - (dialogHeadMid.getHeight() * 2)) / dialogTile.getHeight()
        : ((240 - (dialogHeadMid.getHeight() * 2)) / dialogTile.getHeight()) + 1;
    int sideTiles = (dialogHeadLeft.getHeight() % dialogTile.getHeight() == 0)
        ? dialogHeadLeft.getHeight() / dialogTile.getHeight()
        : (dialogHeadLeft.getHeight() / dialogTile.getHeight()) + 1;

    graphics.drawImage(dialogHeadLeft, x + 240 - dialogHeadRight.getWidth(), y + 320 -
        dialogHeadMid.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    GameScreen.drawSpriteMirrorH(dialogHeadLeft, x + dialogHeadRight.getWidth(), y + 320 -
        dialogHeadMid.getHeight(), Graphics.BOTTOM | Graphics.LEFT);

    graphics.setClip(
        x + dialogHeadRight.getWidth(),
        320 - dialogHeadMid.getHeight() - dialogHeadLeft.getHeight() + 1 - dialogTile.getHeight(),
        240 - (dialogHeadMid.getHeight() * 2),
        (dialogTile.getHeight() * 2) + dialogHeadLeft.getHeight());
    for (int i = 0; i < bottomTiles; i++) {
      GameScreen.drawSprite(dialogTile,
          x + dialogHeadRight.getWidth() + (i * dialogTile.getHeight()),
          320 - dialogHeadMid.getHeight() - dialogHeadLeft.getHeight() + 1,
          Graphics.BOTTOM | Graphics.LEFT, 5);
      GameScreen.drawSprite(dialogTile, x + dialogHeadRight.getWidth() + (i * dialogTile.getHeight()), 320 -
          dialogHeadMid.getHeight() - 1, Graphics.TOP | Graphics.LEFT, 5);
    }
    graphics.setClip(0, 0, 240, 320);
    for (int i = 0; i < sideTiles; i++) {
    }
    graphics.drawImage(dialogHeadRight, x + 240, y + 320 - dialogHeadMid.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    GameScreen.drawSpriteMirrorH(dialogHeadRight, x + 0, y + 320 - dialogHeadMid.getHeight(), Graphics.BOTTOM |
        Graphics.LEFT);
    graphics.drawImage(dialogHeadMid, x + 240, y + 320 - dialogHeadMid.getHeight() -
        dialogHeadLeft.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
    GameScreen.drawSprite(dialogHeadMid, x, y + 320 - dialogHeadMid.getHeight() -
        dialogHeadLeft.getHeight(), Graphics.BOTTOM | Graphics.LEFT, 2);
    GameScreen.drawSprite(dialogHeadMid, x + 240, y + 320, Graphics.BOTTOM | Graphics.RIGHT, 1);
    GameScreen.drawSprite(dialogHeadMid, x, y + 320, Graphics.BOTTOM | Graphics.LEFT, 3);

    if (story) {
      if (leftSide) {
        graphics.drawImage(dialogOpenImg, x + dialogOpenImg.getWidth(), y + 320 -
            dialogHeadMid.getHeight() - dialogHeadLeft.getHeight(),
            Graphics.BOTTOM | Graphics.LEFT);
        GameScreen.drawSpriteMirrorH(dialogOpenImg, x, y + 320 - dialogHeadMid.getHeight() -
            dialogHeadLeft.getHeight(), Graphics.BOTTOM | Graphics.LEFT);

        GameScreen.gfx.setColor(16777215);
        TextBox.drawStringMaybeOutlined(name, x + dialogOpenImg.getWidth() -
            measureText(name) / 2,
            y + 320 - dialogHeadLeft.getHeight() - dialogOpenImg.getHeight() / 2 - 12,
            Graphics.LEFT | Graphics.TOP, true);
      } else {

        graphics.drawImage(dialogOpenImg, x + 240, y + 320 - dialogHeadMid.getHeight() -
            dialogHeadLeft.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        GameScreen.drawSpriteMirrorH(dialogOpenImg, x + 240 - dialogOpenImg.getWidth(), y + 320 -
            dialogHeadMid.getHeight() - dialogHeadLeft.getHeight(), Graphics.BOTTOM |
            Graphics.RIGHT);

        GameScreen.gfx.setColor(16777215);
        TextBox.drawStringMaybeOutlined(name, x + 240 - dialogOpenImg.getWidth() -
            measureText(name) / 2,
            y + 320 - dialogHeadLeft.getHeight() - dialogOpenImg.getHeight() / 2 - 12,
            Graphics.LEFT | Graphics.TOP, true);
      }
    }
  }

  public void resetRewardAnim() {
    for (int i = 0; i < 3; i++) {
      this.rewardOffsets[i] = 240;
    }
    this.frameCounter = 0;
    this.rewardPhase = 0;
    this.slideY2 = 160;
    this.slideReset = true;
    this.levelMusicStarted = false;
  }

  public void drawReward(Graphics graphics, int index, int alpha) {
    this.rewardIndex = index;
    if (!this.slideReset) {
      this.resetRewardAnim();
    }
    ImageFilter.fillAlpha(0, 0, 240, 320, 0, 30);
    int y_w = 100;
    int h = 0;
    int x_h = 10;
    GameScreen.gfx.setColor(16724787);

    if (MainCanvas.board.battle.isOneHit) {
      UiImages.newPicImages.getImage(126);
      UiImages.newPicImages.drawFrame(240 / 2, y_w - this.slideY2, Graphics.TOP | Graphics.HCENTER);
    } else {
      UiImages.uiImages.getImage(50);
      graphics.drawImage(UiImages.uiImages.image, 240 / 2, y_w - this.slideY2, Graphics.TOP | Graphics.HCENTER);
    }

    // 金币行
    int goldY = y_w + UiImages.uiImages.getImage(50).getHeight() + (x_h * 2);
    int goldIconX = ((240 / 2) - 5) + this.rewardOffsets[0] - (UiImages.uiImages.getImage(49).getWidth() / 2);
    UiImages.uiImages.getImage(48);
    graphics.drawImage(UiImages.uiImages.image, goldIconX, goldY, Graphics.HCENTER | Graphics.TOP);
    int goldTextX = ((240 / 2) + 5) + this.rewardOffsets[0];
    TextBox.drawOutlinedString("+" + BattleData.goldGains[index] + "", 16724787, 0, goldTextX, goldY,
        Graphics.LEFT | Graphics.TOP, true);

    // 经验行
    int expIconX = ((240 / 2) - 5) + this.rewardOffsets[0] - (UiImages.uiImages.getImage(49).getWidth() / 2);
    UiImages.uiImages.getImage(47);
    int expY = goldY + (x_h + UiImages.uiImages.getImage(47).getHeight());
    graphics.drawImage(UiImages.uiImages.image, expIconX, expY, Graphics.HCENTER | Graphics.TOP);
    int expTextX = ((240 / 2) + 5) + this.rewardOffsets[1];
    TextBox.drawOutlinedString("+" + BattleData.expGains[index] + "", 16724787, 0, expTextX, expY,
        Graphics.LEFT | Graphics.TOP, true);

    // 损失行
    int lostY = expY + (x_h + UiImages.uiImages.getImage(47).getHeight());
    int lostIconX = ((240 / 2) - 5) + this.rewardOffsets[0] - (UiImages.uiImages.getImage(49).getWidth() / 2);
    UiImages.uiImages.getImage(49);
    graphics.drawImage(UiImages.uiImages.image, lostIconX, lostY, Graphics.HCENTER | Graphics.TOP);
    int lostTextX = ((240 / 2) + 5) + this.rewardOffsets[2];
    GameScreen.gfx.setColor(65298);
    TextBox.drawOutlinedString("-" + ArchiveScreen.lostCount + "", 65298, 0, lostTextX, lostY,
        Graphics.LEFT | Graphics.TOP, true);
    UiImages.uiImages.getImage(37);

    if ((this.blinkOn) &&
        (this.animating)) {
      graphics.drawImage(UiImages.uiImages.image, 240 / 2, 290, Graphics.HCENTER | Graphics.BOTTOM);
    }
    this.updateRewardAnim();
  }

  public void applyReward() {
    GameMain.experience += BattleData.expGains[this.rewardIndex] * (ArchiveScreen.firstItemBought ? 2 : 1);
    GameMain.gold += BattleData.goldGains[this.rewardIndex];
  }

  public void updateRewardAnim() {
    this.animating = false;
    this.frameCounter += 1;
    if (this.frameCounter == 3) {
      this.frameCounter = 0;
      this.blinkOn = !this.blinkOn;
    }
    if (this.slideY2 > 0) {
      this.slideY2 -= 53;
      if (this.slideY2 < 0) {
        this.slideY2 = -3;
      }
    } else {
      this.slideY2 = 0;
      for (int i = 0; i < this.rewardStage; ++i) {
        if (this.rewardOffsets[i] > 0) {
          this.rewardOffsets[i] -= 80;
        } else {
          this.rewardOffsets[i] = 0;
        }
      }
      if (this.rewardStage < 3) {
        ++this.rewardStage;
      }
      if (this.rewardOffsets[2] == 0) {
        this.animating = true;
      }
    }
  }

  public void checkLevelUnlock() {
    if (GameScreen.speed == 0) {
      return;
    }
    if ((MainCanvas.screenId == 6) || (MainCanvas.screenId == 203)) {
      this.levelMusicStarted = true;

      // 按关卡编号选择背景音乐
      if (GameMain.currentLevel == 0) {
        SoundPlayer2.play(7);
        return;
      }

      if ((GameMain.currentLevel >= 31) && (GameMain.currentLevel <= 34)) {
        SoundPlayer2.play(7);
        return;
      }

      if (GameMain.currentLevel > 0 && GameMain.currentLevel < 7) {
        SoundPlayer2.play(4);
        return;
      }

      if (GameMain.currentLevel == 25) {
        SoundPlayer2.play(4);
        return;
      }

      if (GameMain.currentLevel >= 7 && GameMain.currentLevel < 13) {
        SoundPlayer2.play(7);
        return;
      }

      if (GameMain.currentLevel == 26) {
        SoundPlayer2.play(7);
        return;
      }

      if (GameMain.currentLevel >= 13 && GameMain.currentLevel < 19) {
        SoundPlayer2.play(10);
        return;
      }

      if (GameMain.currentLevel == 27) {
        SoundPlayer2.play(10);
        return;
      }

      if (GameMain.currentLevel >= 19 && GameMain.currentLevel < 25) {
        SoundPlayer2.play(12);
        return;
      }

      if (GameMain.currentLevel >= 28) {
        SoundPlayer2.play(12);
        return;
      }

    } else {

      switch (MainCanvas.screenId) {
        case 0:
        case 2:
        case 3:
        case 13:
        case 51:
        case 52:
        case 53:
          SoundPlayer2.play(6);
          break;
        default:
          break;
      }
    }
  }

  public void checkExitKey() {
    if ((GameScreen.lastKey == -6) || (GameScreen.lastKey == -7)) {
      SoundPlayer2.stop(0);
    }
  }

  public void initLoading() {
    this.loadingTick = 0;
    this.frameCounter = 0;
    this.loadingTimer = 0;
    this.loadingCounter = 0;
    this.loadingStep = 1;
    this.loadingFlash = false;
    this.loadingProgress = 0;
    this.loadingAnimId = 19;
    this.loadingOffsetY = 0;
    int maxTip;
    if (GameMain.currentLevel < 31) {
      maxTip = MainCanvas.stringsB.getLineCount() - 1;
    } else {
      maxTip = 1;
    }
    this.tipIndex = GameScreen.randomInt(0, maxTip);
  }

  public void drawLoading(Graphics graphics) {
    GameScreen.fillScreen(0);
    if (this.loadingAnimId != -1) {
      this.loadingAnimation = (Animation) BattleScreen.spriteSets.elementAt(this.loadingAnimId);
      if (this.frameCounter != 4) {
        this.loadingAnimation.draw(120, 160, 20, 0, -1);
        this.loadingAnimation.nextFrame();
      }
    } else {
      UiImages.uiImages.getImage(79);
      graphics.drawImage(UiImages.uiImages.image, 120, 160 + this.loadingOffsetY, Graphics.BOTTOM | Graphics.HCENTER);
    }
    if (this.loadingFlash) {
      this.drawLoadingFlash(graphics);
    }
    // 进度数字与百分号居中排列
    int barWidth = UiImages.newPicImages.getImage(56).getWidth() + this.numberWidth(this.loadingProgress, 6)
        + this.numberWidth(0, 6) + 15;
    int barX = 120 - barWidth / 2;
    graphics.drawImage(UiImages.newPicImages.getImage(56), barX, 165, Graphics.LEFT | Graphics.TOP);
    this.drawNumber(graphics, this.loadingProgress, barX + UiImages.newPicImages.getImage(56).getWidth() + 15, 167, 6);
    GameScreen.drawRegion(UiImages.newPicImages.getImage(57), barX + barWidth, 167, 10 * this.numberWidth(0, 6), 0,
        this.numberWidth(0, 6), this.numberHeight(6));
    TextBox tipBox = new TextBox();
    tipBox.setDefaultColor(16777215);
    tipBox.setText(MainCanvas.stringsB.getLine(this.tipIndex));
    tipBox.layoutLines(220, 100);
    tipBox.drawTextAligned(120, 190, 17, true, 0);
    this.updateLoading();
  }

  public void drawLoadingFlash(Graphics graphics) {
    UiImages.newPicImages.getImage(83 + this.frameCounter);
    graphics.drawImage(UiImages.newPicImages.image, 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
  }

  public void updateLoading() {
    if (this.loadingProgress == 100) {
      this.gotoNextState();
    }
    // 读取进度随机增长
    if (this.loadingProgress == 0) {
      this.loadingProgress += 5;
    } else {
      switch (GameScreen.randomInt(0, 2)) {
        case 0:
          this.loadingProgress += 5;
          break;
        case 1:
          this.loadingProgress += 14;
          break;
        case 2:
          if (this.loadingProgress == 5) {
            this.loadingProgress++;
          }
          break;
        case 3:
          this.loadingProgress += 9;
          break;
        default:
          break;
      }
    }
    if (this.loadingProgress >= 100) {
      this.loadingProgress = 100;
    }
    if (this.loadingFlash) {
      this.frameCounter++;
      if (this.frameCounter == 4) {
        switch (this.loadingAnimId) {
          case 19:
            this.loadingAnimId = 47;
            break;
          case 47:
            this.loadingAnimId = 57;
            break;
          case 57:
            this.loadingAnimId = -1;
            break;
          default:
            break;
        }
      }
      if (this.frameCounter == 5) {
        this.frameCounter = 0;
        this.loadingFlash = false;
      }
    } else {
      this.loadingCounter++;
      if (this.loadingAnimId == -1) {
        if (this.loadingCounter < 4) {
          this.loadingOffsetY += 2;
        }
        if (this.loadingCounter >= 4) {
          this.loadingOffsetY -= 2;
        }
        if (this.loadingCounter == 5) {
          this.loadingOffsetY += 2;
        }
        if (this.loadingCounter == 6) {
          this.loadingOffsetY = 5;
        }
        if (this.loadingCounter == 7) {
          this.loadingProgress = 100;
          return;
        }
      }
      if (this.loadingCounter == 10) {
        this.loadingCounter = 0;
        this.loadingFlash = true;
      }
    }
  }

  public static void drawSoftKeyBar(int frame) {
    softKeySprite.getImage(6);
    softKeySprite.drawFrame(0, 0, 20);
    GameMain.titleSprite().getImage(0);
    GameMain.titleSprite().drawFrame(240, 10, 24);
    ImageFilter.fillAlpha(0, 130, 240, 190, 0, 50);
    GameMain.getUiBank().getImage(19);
    GameMain.getUiBank().drawFrame(240, 320, 40);
    GameMain.getUiBank().draw(0, 320, 36, 2);
    softKeySprite.getImage(4);
    softKeySprite.drawFrame(0 + GameMain.getUiBank().getImage(19).getWidth() / 2, 320 - GameMain.getUiBank().getImage(19).getHeight() / 2, 3);
    softKeySprite.getImage(5);
    softKeySprite.drawFrame(240 - GameMain.getUiBank().getImage(19).getWidth() / 2, 320 - GameMain.getUiBank().getImage(19).getHeight() / 2, 3);
    softKeySprite.getImage(0 + frame);
  }

  public void setNextState(boolean nextStateIsBoard, int nextState) {
    this.nextStateIsBoard = nextStateIsBoard;
    this.nextState = nextState;
  }

  public void gotoNextState() {
    if (this.nextState == -1) {
      return;
    }
    if (this.nextStateIsBoard) {
      MainCanvas.board.gotoState(this.nextState);
    } else {
      this.game.step(this.nextState);
    }
  }

  public void paintScreen(Graphics graphics) {
    switch (MainCanvas.screenId) {
      case 2:
        this.paintMain(graphics);
        break;
      case 3:
        this.paintSettings(graphics);
        break;
      case 51:
        this.paintHelp(graphics);
        break;
      case 52:
        this.paintCredits(graphics);
        break;
      case 53:
        this.drawSlots(graphics);
        this.handleSaveInput();
        break;
      case 54:
        this.drawSlots(graphics);
        this.handleStoreInput();
        break;
      case 55:
        this.drawLoading(graphics);
        break;
      default:
        break;
    }
  }

  public void updateScreen() {
    switch (MainCanvas.screenId) {
      case 0:
        this.checkLevelUnlock();
        break;
      case 2:
        this.checkLevelUnlock();
        this.resetOffsets();
        break;
      case 3:
        this.checkLevelUnlock();
        this.initSettings();
        break;
      case 13:
        this.checkLevelUnlock();
        break;
      case 51:
        this.checkLevelUnlock();
        this.initHelp();
        break;
      case 52:
        this.checkLevelUnlock();
        this.initCredits();
        break;
      case 53:
        this.checkLevelUnlock();
        this.initPause();
        break;
      case 55:
        this.initLoading();
        break;
      default:
        break;
    }
  }


  public int selection;

  public int scrollOffset;

  public static int maxFloor = 24;

  int animX;

  int quantity;

  int animTimer;

  int flickerX;

  public int fadeAlpha;

  public int maxAffordable;

  Image bannerImage;

  public int choiceIndex;

  public int bobOffset;

  public int bobStep;

  public Image background;

  public int blinkOffset;

  public void initPageState() {
    background = setBackgroundId(1);

    drawDepth = (GameMain.currentLevel - 1) / 6;
    cursor = GameMain.currentLevel - 1 - drawDepth * 6;
    if (GameMain.currentLevel < 1) {
      drawDepth = 0;
      cursor = 0;
    } else if (GameMain.currentLevel > 24) {
      drawDepth = 3;
      cursor = 5;
    }
  }

  public void paintFloorList(Graphics g) {
    if (background == null)
      background = setBackgroundId(1);

    drawBackground(g);
    drawBorder(g, 0, 0, 240, 320, 1);

    int boxW = 145;
    int boxH = 220;
    int boxX = 120 - boxW / 2;
    int boxY = 160 - boxH / 2;
    drawFramedPanel(g, boxX, boxY, boxW, boxH, true);
    boxY += 15;

    switch (drawDepth) {
      case 0:
        UiImages.uiImages.getImage(11);
        floorOffset = 0;
        break;

      case 1:
        UiImages.uiImages.getImage(17);
        floorOffset = 6;
        break;

      case 2:
        UiImages.uiImages.getImage(18);
        floorOffset = 12;
        break;

      case 3:
        UiImages.uiImages.getImage(20);
        floorOffset = 18;
        break;
    }
    int titleW = UiImages.uiImages.image.getWidth();
    int titleH = UiImages.uiImages.image.getHeight();
    g.drawImage(UiImages.uiImages.image, 120, boxY, Graphics.HCENTER | Graphics.TOP);
    drawSelectArrows(g, 120 - UiImages.uiImages.image.getWidth() / 2 - 5,
        (boxY + titleH / 2) - UiImages.uiImages.getImage(25).getHeight() / 2, titleW + 10, false, 4);

    tickBlink();

    int contentY = boxY + (UiImages.uiImages.getImage(11).getHeight() + 20);
    // Six rows are drawn starting at scrollOffset. Row y is contentY + visibleRow * (numberHeight(2)
    // + 15).
    for (int i = scrollOffset; i < 6 + scrollOffset; i++) {
      drawFloorLabel(g, 120, contentY + (i - scrollOffset) * (numberHeight(2) + 15), (i + 1) + floorOffset);
      if (cursor == i) {
        UiImages.uiImages.getImage(19);
        g.drawImage(UiImages.uiImages.image, boxX + 25,
            (contentY + (i - scrollOffset) * (numberHeight(2) + 15)) + numberHeight(2) / 2,
            Graphics.LEFT | Graphics.VCENTER);
      }
      GameScreen.getDefaultResult(1110 + (i - scrollOffset), 70, contentY + (i - scrollOffset) * (numberHeight(2) + 15), 100,
          numberHeight(2) + 15);
    }

    handleKeys();
  }

  public void handleKeys() {
    switch (GameScreen.lastKey) {

      case -5:
      case -6:
      case 53:
        if (cursor + 1 + drawDepth * 6 <= maxFloor) {
          game.autoSaveSlot();
          game.writeSave(0, GameMain.currentLevel);
          GameMain.currentLevel = cursor + 1 + drawDepth * 6;
          game.board.changeFloor(true);
        }
        break;

      case -1:
      case 50:
        cursor = GameScreen.prevIndex(cursor, floorRows, false);
        int offset2 = cursor - scrollOffset;
        if (offset2 < 0) {
          scrollOffset--;
          if (scrollOffset < 0)
            scrollOffset = 0;
        }
        break;

      case -2:
      case 56:
        cursor = GameScreen.nextIndex(cursor, floorRows, false);
        int offset1 = cursor;
        // Scrolling down starts once the cursor reaches row 6, and stops when the last of floorRows
        // rows is already visible.
        if (offset1 >= 6) {
          if (scrollOffset + 6 < floorRows)
            scrollOffset++;
        }
        break;

      case -3:
      case 52:
        drawDepth = GameScreen.prevIndex(drawDepth, 4, true);
        break;

      case -4:
      case 54:
        drawDepth = GameScreen.nextIndex(drawDepth, 4, true);
        break;

      case -7:
        game.board.gotoState(1);
        break;

      default:
        // Touch rows registered in paintFloorList report codes 1110..1119
        if (GameScreen.lastKey >= 1110 && GameScreen.lastKey < 1110 + 10) {
          int index = GameScreen.lastKey - 1110;
          cursor = scrollOffset + index;
        }
        break;
    }
  }

  public void drawFloorLabel(Graphics g, int cx, int y, int floorValue) {

    if (floorValue <= maxFloor) {
      TextBox.drawOutlinedString("第" + floorValue + "层", 16441890, 3025706, cx, y,
          Graphics.HCENTER | Graphics.TOP, true);
    } else {
      TextBox.drawOutlinedString("第" + floorValue + "层", 7248318, 1316922, cx, y,
          Graphics.HCENTER | Graphics.TOP, true);
    }

    if (floorValue - floorOffset == cursor + 1) {
      int width = TextBox.stringWidth("第" + floorValue + "层", true);
      g.setColor(16777215);
      g.drawLine(cx - width / 2, y + TextBox.lineHeightWithPadding(true, 0), cx + width / 2,
          y + TextBox.lineHeightWithPadding(true, 0));
    }
  }

  public void loadItems() {
    // slotIds and itemIds refer to the same array, so a write through one is seen through the
    // other.
    slotIds = itemIds;
    background = setBackgroundId(0);

    itemData = new RecordTable(game);
    itemData.initFlags();
    itemData.parseRecords();

    for (int i = 0; i < itemCount; i++) {
      itemData.unlocked[i] = MainCanvas.collected[itemData.weights[i]];
    }

    bobStep = 30;
    bobOffset = 0;

    for (int i = 0; i < 5; i++)
      purchased[i] = false;

    if (firstItemBought) {
      itemData.labels[0] = "已开启";
      purchased[0] = true;
    }
    if (GameMain.flyUnlocked) {
      itemData.labels[2] = "已开启";
      purchased[2] = true;
    }
  }

  public void setupPurchase() {
    dialogWidth = 173;
    animX = 83;
    dialogX = 120 - dialogWidth / 2;
    dialogY = 160 - animX / 2;
    if (itemData.delays != null && itemData.levels[pendingItem] > 0) {
      currencyName = "金";
      fadeAlpha = game.board.gold;
      maxAffordable = fadeAlpha / itemData.levels[pendingItem];
      if (maxAffordable < 0)
        maxAffordable = 0;
      flickerX = itemData.levels[pendingItem];
      bannerImage = UiImages.newPicImages.getImage(13);
    }
    if (itemData.rarities != null && itemData.rarities[pendingItem] != 0) {
      currencyName = "徽章";
      fadeAlpha = game.board.bonusPoints;
      maxAffordable = fadeAlpha / itemData.rarities[pendingItem];
      if (maxAffordable < 0)
        maxAffordable = 0;
      flickerX = itemData.rarities[pendingItem];
      bannerImage = UiImages.newPicImages.getImage(16);
    }
    if (itemData.prices != null && itemData.prices[pendingItem] != 0) {
      currencyName = "经验";
      fadeAlpha = game.board.experience;
      maxAffordable = fadeAlpha / itemData.prices[pendingItem];
      if (maxAffordable < 0)
        maxAffordable = 0;
      flickerX = itemData.prices[pendingItem];
      bannerImage = UiImages.uiImages.getImage(47);
    }
    if (itemData.limits[pendingItem] > 0 && maxAffordable * itemData.limits[pendingItem] > -game.board.stepCount + 200)
      maxAffordable = (200 - game.board.stepCount) / itemData.limits[pendingItem];
    quantity = 1;
    animTimer = quantity * flickerX;
    choiceIndex = 0;
  }

  public void paintPurchaseDialog(Graphics g) {
    ImageFilter.fillAlpha(0, 0, 240, 320, 0, 50);
    g.setColor(0);
    g.fillRoundRect(dialogX + 2, dialogY, dialogWidth - 4, animX, 180, 10);

    drawTiledPanel(g, UiImages.newPicImages.getImage(69), UiImages.newPicImages.getImage(71), dialogX, dialogY,
        dialogWidth, animX);
    GameScreen.gfx.setColor(16766976);

    String countLabel = "购买" + quantity + "个";
    UiImages.newPicImages.getImage(41);

    int cap = maxAffordable + 1 > 100 ? 100 : maxAffordable + 1;
    if (quantity + 1 < cap) {
      UiImages.newPicImages.draw(120, (dialogY + animX / 4) - 8 - (((GameScreen.heldKey == -1) || (GameScreen.heldKey == 50)) ? 1 : 0),
          Graphics.HCENTER | Graphics.BOTTOM, 5);
    }
    if (quantity > 1) {
      UiImages.newPicImages.draw(120, dialogY + animX / 4 + 8 + (((GameScreen.heldKey == -2) || (GameScreen.heldKey == 56)) ? 1 : 0),
          Graphics.HCENTER | Graphics.TOP, 7);
    }

    TextBox.drawStringMaybeOutlined(countLabel, 120,
        dialogY + animX / 4, Graphics.HCENTER | Graphics.VCENTER, true);
    int paddingX = 10;
    GameScreen.gfx.setColor(6214655);
    TextBox.drawStringMaybeOutlined("需要" + animTimer + currencyName, dialogX + paddingX,
        dialogY + animX / 2, Graphics.LEFT | Graphics.VCENTER, true);
    int paddingY2 = 0;
    int rightPad = paddingX;

    String resourceLabel = "现有" + fadeAlpha + currencyName;
    TextBox.drawStringMaybeOutlined(resourceLabel, (dialogX + dialogWidth) - rightPad - measureText(resourceLabel) + paddingY2,
        dialogY + animX / 2, Graphics.LEFT | Graphics.VCENTER, true);
    GameScreen.gfx.setColor(16766976);
    int leftChoiceX = dialogX + 40;
    int rightChoiceX = (dialogX + dialogWidth) - 40;
    int choiceY = dialogY + (animX / 4) * 3;

    TextBox.drawStringMaybeOutlined("是", leftChoiceX, choiceY,
        Graphics.LEFT | Graphics.VCENTER, true);
    TextBox.drawStringMaybeOutlined("否", rightChoiceX, choiceY,
        Graphics.RIGHT | Graphics.VCENTER, true);
    UiImages.newPicImages.getImage(52);
    g.drawImage(UiImages.newPicImages.image,
        choiceIndex == 0 ? leftChoiceX + measureText("是") / 2 : rightChoiceX - measureText("否") / 2, choiceY,
        Graphics.HCENTER | Graphics.VCENTER);

    handlePurchaseKeys();
  }

  public void handlePurchaseKeys() {
    // While a key is held long enough, the held key repeats the quantity change
    int key = GameScreen.frameCounter > 5 ? GameScreen.heldKey : GameScreen.lastKey;
    switch (key) {
      case -1:
      case 50:
        quantity = GameScreen.nextIndex(quantity, maxAffordable + 1 > 100 ? 100 : maxAffordable + 1, false);
        animTimer = quantity * flickerX;
        break;

      case -2:
      case 56:
        quantity = GameScreen.prevIndex(quantity, maxAffordable + 1 > 100 ? 100 : maxAffordable + 1, false);
        if (quantity < 1)
          quantity = 1;
        animTimer = quantity * flickerX;
        break;
    }
    switch (GameScreen.lastKey) {

      case -3:
      case 52:
        choiceIndex = GameScreen.prevIndex(choiceIndex, 2, false);
        break;

      case -4:
      case 54:
        choiceIndex = GameScreen.nextIndex(choiceIndex, 2, false);
        break;

      case -5:
      case -6:
      case 53:
        if (choiceIndex == 0) {
          for (int i = 0; i < quantity; i++) applyItemEffect(pendingItem);
          if (quantity > 0) {
            if (currencyName.equals("金")) {
              Dialog.showText("购买成功，已自动使用！", -1);
              game.board.gold -= quantity * itemData.levels[pendingItem];
            }
            if (currencyName.equals("徽章")) {
              Dialog.showText("购买成功，已自动使用！", -1);
              game.board.bonusPoints -= quantity * itemData.rarities[pendingItem];
            }
            if (currencyName.equals("经验")) {
              Dialog.showText("购买成功，已自动使用！", -1);
              game.board.experience -= quantity * itemData.prices[pendingItem];
            }
          }
        }
        game.board.gotoState(98);
        break;

      case -7:
        game.board.gotoState(98);
        break;
    }
  }

  public void paintItemDetails(Graphics g) {
    if (background == null)
      background = setBackgroundId(0);

    drawBackground(g);
    drawBorder(g, 0, 0, 240, 320, 1);
    int statY = 13;
    UiImages.newPicImages.getImage(80);
    g.drawImage(UiImages.newPicImages.image, 120, statY, Graphics.RIGHT | Graphics.TOP);
    GameScreen.drawSpriteMirrorH(UiImages.newPicImages.image, 120, statY,
        Graphics.LEFT | Graphics.TOP);
    UiImages.newPicImages.getImage(79);
    g.drawImage(UiImages.newPicImages.image, 120, statY + 16, Graphics.HCENTER | Graphics.TOP);

    int gridX = 36;
    int gridY = 71;
    int gridW = 240 - gridX * 2;
    gridW -= UiImages.uiImages.getImage(7).getWidth();
    // Cell spacing divides the usable width by fadeTarget - 1 gaps, so fadeTarget must be at
    // least 2. Rows use the same step, which keeps cells square.
    int gridStepX = gridW / (fadeTarget - 1);
    int gridStepY = gridStepX;

    // Cells are laid out row by row: column i % fadeTarget, row i / fadeTarget. fadeLevel shifts
    // which slotIds entry each cell shows.
    for (int i = 0; i < fadeTarget * gridRows; i++) {
      UiImages.uiImages.getFrame(7, (i < fadeTarget * gridRows - 1
          && itemData.unlocked[slotIds[i + fadeLevel] - 1])
              ? (byte) -1
              : (byte) 100);
      int ix = gridX + (i % fadeTarget) * gridStepX + UiImages.uiImages.image.getWidth() / 2;
      int iy = (gridY + (i / fadeTarget) * gridStepY) + UiImages.uiImages.image.getHeight() / 2;
      g.drawImage(UiImages.uiImages.image, ix, iy, Graphics.VCENTER | Graphics.HCENTER);
      switch (slotIds[i] - 1) {
        case 0:
        case 1:
        case 2:
          if (fadeLevel == 0) {
            g.drawImage(UiImages.goodsImages.getImage(24), ix, iy,
                Graphics.VCENTER | Graphics.HCENTER);
          }
          break;
      }
      if (cursorIndex == i) {
        UiImages.newPicImages.getImage(slotIds[i] - 1 > 2 ? 96 : 116);
        g.drawImage(UiImages.newPicImages.image, ix, iy, Graphics.HCENTER | Graphics.VCENTER);
      }
      if (slotIds[i + fadeLevel] - 1 < itemCount) {
        if (itemData.unlocked[slotIds[i + fadeLevel] - 1]) {
          g.drawImage(UiImages.goodsImages.getImage(0 + (slotIds[i + fadeLevel] - 1)), ix, iy,
              Graphics.VCENTER | Graphics.HCENTER);
          if (RecordTable.isInGroup(slotIds[i + fadeLevel] - 1 + 1)) {
            UiImages.newPicImages.getImage(129 + (blinkOffset == 0 ? 0 : 1));
            UiImages.newPicImages.drawFrame(ix + UiImages.goodsImages.image.getWidth() / 2,
                iy - UiImages.goodsImages.image.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
          }
        } else {
          g.drawImage(
              UiImages.goodsImages.getFrameWithAlpha(0 + (slotIds[i + fadeLevel] - 1), (byte) 100,
                  100),
              ix, iy, Graphics.VCENTER | Graphics.HCENTER);
          if (RecordTable.isInGroup(slotIds[i + fadeLevel] - 1
              + 1)) {
            UiImages.newPicImages.getImage(129 + (blinkOffset == 0 ? 0 : 1));
            UiImages.newPicImages.drawFrame(ix + UiImages.goodsImages.image.getWidth() / 2,
                iy - UiImages.goodsImages.image.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
          }
        }
      }
      if (cursorIndex == i) {
        UiImages.newPicImages.getFrameWithAlpha(78, (byte) -1, bobOffset);
        g.drawImage(UiImages.newPicImages.image, ix, iy, Graphics.VCENTER | Graphics.HCENTER);
      }
    }
    // Touch codes 4160..4192 select a grid cell directly
    if (GameScreen.lastKey >= 4096 + 64 && GameScreen.lastKey <= 4096 + 96) {
      // The touched cell is stored without the fadeLevel shift, matching how cursorIndex is
      // compared with i above.
      cursorIndex = GameScreen.lastKey - (4096 + 64) - fadeLevel;
    }

    int gridH = UiImages.uiImages.getImage(7).getHeight() * gridRows + 15;
    int labelY = gridY + gridH / 2;
    int labelX = gridX - 5;
    if (game.board.state != 90) {
      int labelW = gridW + UiImages.uiImages.getImage(7).getWidth() + 10;
      drawSelectArrows(g, labelX, labelY, labelW, true, 1);
      drawSideArrows(g, 120, gridY - 5, gridH + 10, true, 1);
      tickBlink();
    }
    GameScreen.gfx.setColor(16777215);
    int listIndex = slotIds[cursorIndex + fadeLevel] - 1 < 24
        ? slotIds[cursorIndex + fadeLevel] - 1
        : -1;
    int iconSize = 20;
    int infoCol = margin + iconSize;
    int infoRow = 320 - margin - 17;
    int infoRowSpacing = 12;
    int infoRowGap = 10;
    int infoY1 = infoRow - infoRowSpacing * 2 - infoRowGap;
    if (listIndex >= 0 && listIndex < itemData.labels.length) {
      if (!itemData.unlocked[listIndex]) {
        TextBox.drawStringMaybeOutlined("未开启", margin + iconSize,
            infoRow - infoRowSpacing * 2 - infoRowGap, Graphics.LEFT | Graphics.TOP, true);
        tickBob();
        return;
      }

      if (itemData.names != null) {
        GameScreen.gfx.setColor(65514);
        TextBox.drawStringMaybeOutlined(itemData.names[listIndex], infoCol,
            infoY1 - infoRowSpacing - 5, Graphics.LEFT | Graphics.TOP, true);
      }

      if (itemData.labels != null && !itemData.labels[listIndex].equals("0")) {
        GameScreen.gfx.setColor(16777215);
        String descText2 = itemData.labels[listIndex];
        if (((listIndex == 0) && firstItemBought) || ((listIndex == 2) && game.board.flyUnlocked))
          descText2 = "已开启";
        TextBox.drawStringMaybeOutlined(descText2, margin + iconSize,
            infoRow - infoRowSpacing * 2 - infoRowGap, Graphics.LEFT | Graphics.TOP, true);
        switch (itemData.ids[listIndex]) {
          case 15:
            TextBox.drawStringMaybeOutlined("现有数量:" + game.board.yellowKeys,
                margin + iconSize, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
            break;

          case 16:
            TextBox.drawStringMaybeOutlined("现有数量:" + game.board.blueKeys,
                margin + iconSize, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
            break;

          case 17:
            TextBox.drawStringMaybeOutlined("现有数量:" + game.board.redKeys,
                margin + iconSize, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
            break;
        }

      } else {
        if (itemData.limits[listIndex] > 0) {
          drawStatLabel(g, 120 + 15, infoY1 - infoRowSpacing - 5,
              8, game.board.stepCount + "", false, false);
          int labelGap = 0 + measureText("等级+" + game.board.stepCount);
          GameScreen.gfx.setColor(16724787);
          TextBox.drawStringMaybeOutlined("+" + itemData.limits[listIndex] + "",
              120 + 15 + labelGap, infoY1 - infoRowSpacing - 5, Graphics.LEFT | Graphics.TOP,
              true);
        }

        int numGap = 0;
        if (itemData.ranges != null && itemData.ranges[listIndex] > 0) {
          drawStatLabel(g, infoCol, infoY1, 2, game.board.attack + "",
              false, false);
          int labelGap = numGap
              + measureText("等级+" + game.board.attack);
          GameScreen.gfx.setColor(16724787);
          TextBox.drawStringMaybeOutlined("+" + itemData.ranges[listIndex] + "",
              infoCol + labelGap, infoY1, Graphics.LEFT | Graphics.TOP, true);
          int labelGap2 = labelGap + measureText("+" + itemData.ranges[listIndex]);
        }

        if (itemData.counts != null && itemData.counts[listIndex] > 0) {
          drawStatLabel(g, 120 + 15, infoY1, 3, game.board.defense
              + "", false, false);
          int labelGap = measureText("等级+" + game.board.defense);
          GameScreen.gfx.setColor(16724787);
          TextBox.drawStringMaybeOutlined("+" + itemData.counts[listIndex] + "",
              120 + 15 + labelGap, infoY1, Graphics.LEFT | Graphics.TOP, true);
        }

        if (itemData.delays != null && itemData.delays[listIndex] > 0) {
          drawStatLabel(g, infoCol, infoY1, 6, game.board.gold + "",
              false, false);
          int labelGap = measureText("金币" + game.board.gold);
          GameScreen.gfx.setColor(16724787);
          TextBox.drawStringMaybeOutlined("+" + itemData.delays[listIndex] + "",
              infoCol + labelGap, infoY1, Graphics.LEFT | Graphics.TOP, true);
        }
      }

      if (itemData.scores != null && itemData.scores[listIndex] > 0) {

        int labelGap2 = drawStatLabel(g, infoCol, infoY1 + infoRowSpacing + 5,
            1, game.board.getLife() + "", false, false);
        GameScreen.gfx.setColor(16724787);
        TextBox.drawStringMaybeOutlined("+" + itemData.scores[listIndex] + "",
            infoCol + labelGap2, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
      }

      if (itemData.levels != null && itemData.levels[listIndex] != 0) {
        drawStatLabel(g, 120 + 15, infoY1 + infoRowSpacing + 5,
            6, game.board.gold + "", false, false);
        int labelGap2 = measureText("金币+" + game.board.gold);
        GameScreen.gfx.setColor(2155876);
        TextBox.drawStringMaybeOutlined("-" + itemData.levels[listIndex] + "",
            120 + 15 + labelGap2, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
      }

      if (itemData.rarities != null && itemData.rarities[listIndex] != 0) {
        drawStatLabel(g, 120 + 15, infoY1 + infoRowSpacing + 5,
            7, game.board.bonusPoints + "", false, false);
        int labelGap2 = measureText("等级+" + game.board.bonusPoints);
        GameScreen.gfx.setColor(2155876);
        TextBox.drawStringMaybeOutlined("-" + itemData.rarities[listIndex] + "",
            120 + 15 + labelGap2, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
      }

      if (itemData.prices != null && itemData.prices[listIndex] != 0) {
        drawStatLabel(g, 120 + 15, infoY1 + infoRowSpacing + 5,
            5, game.board.experience + "", false, false);
        int labelGap2 = measureText("等级+" + game.board.experience);
        GameScreen.gfx.setColor(2155876);
        TextBox.drawStringMaybeOutlined("-" + itemData.prices[listIndex] + "",
            120 + 15 + labelGap2, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
      }

      if (itemData.durations != null && itemData.durations[listIndex] != 0) {
        drawStatLabel(g, 120 + 15, infoY1 + infoRowSpacing + 5,
            6, game.board.gold + "", false, false);
        int labelGap2 = measureText("等级+" + game.board.gold);
        GameScreen.gfx.setColor(2155876);
        TextBox.drawStringMaybeOutlined("-" + itemData.durations[listIndex] + "",
            120 + 15 + labelGap2, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
      }
    }
    tickBob();
  }

	public int index2;
	int collectedIndexes[];
	String itemNames[];
	public int cursorRow;
	private int animPhase;
	int monsterIndexes[];
	public String lossTexts[];
	public String expTexts[];
	public String goldTexts[];
	public int[] lossValues;
	public int[] recordIndexes;
	public int availableCount;
	// horizontal scroll animation state
	public  boolean scrollSettled;
	public  int animSteps = 7;
	public int[] columnOffsets;
	Animation currentSprite;
	public int frameCounter2;

	public void initMenu() {
		scrollOffset=0;
		cursorRow=0;
		loadScreen(85);
		labels2.setDefaultColor(0xffffff);
		collectedIndexes=new int[labels2.getLineCount()];
		itemNames=new String[labels2.getLineCount()];
		
		// each line is "name|id"
		for( int  i=0; i<labels2.getLineCount(); i++ ) {
				itemNames[i]=labels2.getLine(i).substring(0,labels2.getLine(i).indexOf("|"));
				collectedIndexes[i]= Integer.parseInt( labels2.getLine(i).substring(labels2.getLine(i).indexOf("|")+1) );
		}
		
		bodyBuffer.setDefaultColor( 0xfbefc5 );
		bodyBuffer.setText(itemNames[0]);
		bodyBuffer.layoutLines(listX,listY);
		
		bodyBuffer.setMaxLines(2);
	}
	public void paintPanel(Graphics gfx,int listX,int listY){
		int num=4;
		int listH=128;
		int listW=120;
		gfx.setClip(0, 0, 232, 320);
		gfx.drawImage(GameMain.getHeadBank().getImage(0), 134,63,Graphics.LEFT|Graphics.TOP);
		gfx.setClip(0, 0, 240,320);
		ImageFilter.fillAlpha(18,88, 115, 114, 0, 50);
		UiImages.uiImages.getImage(25);
		gfx.drawImage(UiImages.uiImages.image,listX+listW/2,listY-2,Graphics.HCENTER|Graphics.BOTTOM);
		GameScreen.drawSpriteMirrorV( UiImages.uiImages.image, listX+listW/2, listY+listH+4,Graphics.HCENTER|Graphics.TOP );
		int unitH =16;
		int space=28;
		int beginY=88;
		for( int  i=0;   i<num;   i++ ) {
			if( i==cursorRow ) {
				gfx.setColor(0xfefbd4);
				TextBox.drawStringMaybeOutlined((1+i+scrollOffset<10?" ":"")+(1+i+scrollOffset)+"：记忆之石"+(i+scrollOffset+1), space, beginY+10+i*(unitH+10), Graphics.LEFT|Graphics.TOP, true);
				drawTiledPanel(gfx,UiImages.newPicImages.getImage(69),UiImages.newPicImages.getImage(71),20,beginY+1+i*(unitH+10),TextBox.stringWidth("1："+"记忆之石:"+10000, true),32);
			}
			else {
				gfx.setColor(0x6d859d);
				TextBox.drawStringMaybeOutlined((1+i+scrollOffset<10?" ":"")+(1+i+scrollOffset)+"：记忆之石"+(i+scrollOffset+1), space, beginY+10+i*(unitH+10), Graphics.LEFT|Graphics.TOP, true);
			}	
		}
		int descH=65;
		int descY=320-margin-17-2-descH;
		
		
		gfx.setClip(5, 0,230,320);
		// the description box grows as animPhase counts up
		drawBorder( gfx, 0, descY+(10+descH)-(10+descH)/(3-animPhase), 240, (10+descH)/(3-animPhase), 3);
		gfx.clipRect(0, descY+10+(10+descH)-(10+descH)/(3-animPhase),240, descH-10-((10+descH)-((10+descH)/(3-animPhase))));
		UiImages.uiImages.getImage(70);
		UiImages.uiImages.draw( 120, descY+10, Graphics.TOP|Graphics.LEFT, 0 );
		UiImages.uiImages.draw( 120, descY+10, Graphics.TOP|Graphics.RIGHT, 2 );
		gfx.setClip(0, 0, 240,320);
		if(animPhase>1) {
			GameScreen.gfx.setColor(0xfbefc5);
			if(MainCanvas.collected[ collectedIndexes[ scrollOffset+cursorRow ] ])
				bodyBuffer.drawTextPagedDefault( listX+10, descY+5+10, Graphics.LEFT|Graphics.TOP, true, false, false, 1);
			else GameScreen.gfx.drawString("未获得。",listX+10, descY+5+10, Graphics.LEFT|Graphics.TOP);
			
			UiImages.uiImages.getImage(12);
			int nx=listX+240-listX*2-7;
			int ny=descY+descH-5;
			
			
			GameScreen.drawSprite(UiImages.uiImages.image, nx, ny-blinkOffset, Graphics.RIGHT|Graphics.BOTTOM,  Sprite.TRANS_ROT270);
			drawNumber(gfx, 5,nx-UiImages.uiImages.getImage(12).getHeight()/2-numberWidth(5,1)/2,ny-UiImages.uiImages.getImage(12).getHeight()+numberHeight(1)-blinkOffset,1);
			
		}
		blink();
		drawBorder( gfx, 0, 0, 240, 320, 3);
	
	}
	public void blink() {
		if( animPhase<2 ) animPhase++;
		frameCounter2++;
		if( frameCounter2==3 ) {
			frameCounter2=0;
			if( blinkOffset==0 ) blinkOffset=2;
			else blinkOffset=0;
		}
	}
	public void handleKey() {
		if( Dialog.isBusy() ) return;
		switch( GameScreen.lastKey ) {
		case -7: game.board.gotoState(1); break;
		case -6:
		case -5:
		case '5':
			switch( focusState ) {
			case 1:
				bodyBuffer.handleKey(true, 1);
				break;
			}
			break;
		case -4:
		case '6':
			focusState = GameScreen.nextIndex( focusState, 3, true );
			break;
		case -3:
		case '4':
			focusState = GameScreen.prevIndex( focusState, 3, true );
			break;
		case -2:
		case '8':
			switch( focusState ) {
			case 1:
				animPhase=0;
				if( cursorRow==3 )
					if( scrollOffset+cursorRow < labels2.getLineCount()-1 )
						scrollOffset++;
				cursorRow=GameScreen.nextIndex(cursorRow,4,false);
				bodyBuffer.setText(itemNames[cursorRow+scrollOffset]);
				bodyBuffer.layoutLines(listX,listY);
				break;
			}
			break;
		case -1:
		case '2':
			switch( focusState ) {
			case 1:
				animPhase=0;
				if( cursorRow==0 )
					if( scrollOffset > 0 )
						scrollOffset--;
				
				cursorRow=GameScreen.prevIndex(cursorRow,4,false);
				bodyBuffer.setText(itemNames[cursorRow+scrollOffset]);
				bodyBuffer.layoutLines(listX,listY);
				System.out.println("");
				break;
			}
			break;
		}
	}
	public void loadEntries() {
		initLines();
		animStep=0;
		firstVisible=0;
		background=setBackgroundId(1);
		// battle must exist before the loop, which calls findSkillIndex and getSkillAdjust on it.
		if(game.board.hero == null )	game.board.hero = new Player2();
		if(game.board.battle == null ) {
			game.board.battle = new BattleScreen(game.board);
		}
		// ids 135..149 are not listed
		int num=0;
		for( int i=0; i<game.board.cellArray.length; i++ )
			if(game.board.cellArray[i]!=null)
				if(game.board.cellArray[i].ID>=100) 
					if(game.board.cellArray[i].ID<135||game.board.cellArray[i].ID>149) num++;
		Log.log( num+"="+"ooooo");
		
		monsterIndexes=new int[num];
		lossTexts=new String[num];
		expTexts=new String[num];
		goldTexts=new String[num];
		lossValues=new int[num];
		columnOffsets=new int[num];
		recordIndexes=new int[num];
		availableCount=0;
		
		
		
		String head="";
		
		for( int i=0; i<game.board.cellArray.length; i++ ) {
			if(game.board.cellArray[i]!=null)
			if( game.board.cellArray[i].ID>=100 ) {
				int record=game.board.battle.findSkillIndex(game.board.cellArray[i].ID);
				if( !(game.board.cellArray[i].ID>=135&&game.board.cellArray[i].ID<150)
						&& isNotSelected(game.board.battle.getSkillAdjust(game.board.cellArray[i].ID),availableCount) )
				{
					monsterIndexes[availableCount] = game.board.battle.getSkillAdjust(game.board.cellArray[i].ID);
					recordIndexes[availableCount]=record;
					lossValues[availableCount]=calcLossValue(record);
					if( lossValues[availableCount]==-2 ) lossValues[availableCount]=0;
					if( lossValues[availableCount]==-1 ) lossTexts[availableCount] = "损失：？？？";
					if( lossValues[availableCount]>=0 )  lossTexts[availableCount] = "损失："+lossValues[availableCount];
					expTexts[availableCount] = "经验："+BattleData.expLabels[record];
					goldTexts[availableCount] = "金钱："+BattleData.goldLabels[record];
					availableCount++;
				}
			}
		}

	}
	// -1: the hero cannot damage it, -2: no loss at all
	public int calcLossValue(int index ) {
		int damage = 0;
		int neverInc = 0;
		damage=(GameMain.attack-BattleData.thresholds[index]>=0 ? GameMain.attack-BattleData.thresholds[index] : neverInc);
		if( damage <= 0 ) return -1;
		int attacks=(BattleData.amounts[index]%damage==0 ? 
				BattleData.amounts[index]/damage : BattleData.amounts[index]/damage+1 );
		if(BattleData.totals[index]-GameMain.defense<=0) {
			if(BattleData.effects[index]==0) return -2;
			if(BattleData.effects[index]>0) return BattleData.effects[index];
			return GameMain.life/(-BattleData.effects[index]);
		}
		if(BattleData.effects[index]>=0) return (attacks-1)*(BattleData.totals[index]-GameMain.defense)+BattleData.effects[index];
		return (attacks-1)*(BattleData.totals[index]-GameMain.defense)+GameMain.life/(-BattleData.effects[index]);
	}
	public boolean isNotSelected( int target, int length ) {
		for( int i=0; i<length; i++ )
			if( monsterIndexes[i]==target ) return false;
		return true;
	}
	
	public void drawFrame(Graphics graphics) {
		if( background==null ) background=setBackgroundId(1);
		drawBackground( graphics );
		int keyRight;
		int keyLeft;
		int top;
		
		top=30;
		keyLeft=margin+(240-margin*2)/4;
		keyRight=margin+(240-margin*2)/4*3;
		
		UiImages.newPicImages.getImage(75);
		
		graphics.drawImage(UiImages.newPicImages.image, keyLeft,  top+UiImages.newPicImages.getImage(75).getHeight()/2,Graphics.RIGHT|Graphics.VCENTER);
		GameScreen.drawSpriteMirrorH( UiImages.newPicImages.getImage(75), keyLeft,  top+UiImages.newPicImages.getImage(75).getHeight()/2,
				Graphics.LEFT|Graphics.VCENTER);
		graphics.drawImage(UiImages.newPicImages.image, keyRight,  top+UiImages.newPicImages.getImage(75).getHeight()/2,Graphics.RIGHT|Graphics.VCENTER);
		GameScreen.drawSpriteMirrorH( UiImages.newPicImages.getImage(75), keyRight,  top+UiImages.newPicImages.getImage(75).getHeight()/2,
				Graphics.LEFT|Graphics.VCENTER);
		
		UiImages.newPicImages.getImage(81);
		if(selectedSide==0) {
			UiImages.newPicImages.getImage(76);
			graphics.drawImage(UiImages.newPicImages.image, keyLeft,  top+UiImages.newPicImages.getImage(76).getHeight()/2,Graphics.RIGHT|Graphics.VCENTER);
			GameScreen.drawSpriteMirrorH( UiImages.newPicImages.getImage(76), keyLeft,  top+UiImages.newPicImages.getImage(75).getHeight()/2,
					Graphics.LEFT|Graphics.VCENTER);
			UiImages.newPicImages.getImage(41);
			graphics.drawImage(UiImages.newPicImages.image, keyLeft-UiImages.newPicImages.getImage(76).getWidth()-5,  top+UiImages.newPicImages.getImage(76).getHeight()/2,Graphics.RIGHT|Graphics.VCENTER);
			GameScreen.drawSpriteMirrorH( UiImages.newPicImages.getImage(41), keyLeft+UiImages.newPicImages.getImage(76).getWidth()+5,  top+UiImages.newPicImages.image.getHeight()/2,
					Graphics.LEFT|Graphics.VCENTER);
			UiImages.newPicImages.getImage(82);
		}
		graphics.drawImage(UiImages.newPicImages.image, keyLeft,  top+UiImages.newPicImages.getImage(76).getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
		UiImages.newPicImages.getImage(39);
		
		if(selectedSide==1) {
			UiImages.newPicImages.getImage(76);
			graphics.drawImage(UiImages.newPicImages.image, keyRight,  top+UiImages.newPicImages.getImage(76).getHeight()/2,Graphics.RIGHT|Graphics.VCENTER);
			GameScreen.drawSpriteMirrorH( UiImages.newPicImages.getImage(76), keyRight,  top+UiImages.newPicImages.getImage(75).getHeight()/2,
					Graphics.LEFT|Graphics.VCENTER);
			UiImages.newPicImages.getImage(41);
			graphics.drawImage(UiImages.newPicImages.image, keyRight-UiImages.newPicImages.getImage(76).getWidth()-5,  top+UiImages.newPicImages.getImage(76).getHeight()/2,Graphics.RIGHT|Graphics.VCENTER);
			GameScreen.drawSpriteMirrorH( UiImages.newPicImages.getImage(41), keyRight+UiImages.newPicImages.getImage(76).getWidth()+5,  top+UiImages.newPicImages.image.getHeight()/2,
					Graphics.LEFT|Graphics.VCENTER);
			UiImages.newPicImages.getImage(40);
		}
		graphics.drawImage(UiImages.newPicImages.image, keyRight,  top+UiImages.newPicImages.getImage(76).getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
		
		drawEntries(graphics,top);
		int listTop = top+(UiImages.uiImages.getImage(21).getHeight()+5);
		drawItemList( graphics, margin+5+overlayOffset, listTop);
		drawBorder( graphics, 0, 0, 240, 320, 3);
		handleEntryInput();
		updateScroll();
	}
	public void updateScroll() {
		switch( direction ) {
		case 0:
			if( scrollPixels > 0 ){
				scrollSettled = false;
				scrollPixels -= 240 /animSteps;
				if(overlayOffset>0)overlayOffset-=(240/animSteps+2);
				break;}
			else{
				if(overlayOffset<=0)overlayOffset = 0;
			}
			scrollSettled = true; scrollPixels=0; break;
		case 1:	
			if (animStep==animSteps) {
				scrollSettled=true;animStep=0;scrollPixels=-240;overlayOffset=0;direction=-1;
				break;
			}
			scrollPixels-=(240/animSteps+2);animStep++;
			overlayOffset-=(240/animSteps+2);
			scrollSettled=false;
			break;
		case 2:
			if (animStep==animSteps) {
				scrollPixels=0;animStep=0;direction=-1;scrollSettled = true;
				break;}
			if( scrollPixels < 0 ){
				scrollPixels += (240/animSteps+2);overlayOffset+=(240/animSteps+2);animStep++;scrollSettled = false;}
			break;
		default:
			break;
		}
	}
	
	public void drawEntries(Graphics graphics,int top) {
		int offsetX;
		int offsetY;
		int firstY;
		offsetX=margin+5+scrollPixels;
		offsetY=5;
		
		firstY=UiImages.uiImages.getFrameX(21)+offsetY;
		firstY += top;
		String t="";
		int overflow=0;
		for( int i=0; i<lossTexts.length; i++ ) 
			if( lossTexts[i]!=null ) {
				int offsetY2=offsetY-2;
				int y=firstY+i*(UiImages.monsterHeadImages.getFrameX(UiImages.monsterHeadImages.getCellCount())+offsetY2);
				UiImages.monsterHeadImages.getImage(33);
				UiImages.monsterHeadImages.drawFrame( offsetX, y, Graphics.LEFT|Graphics.TOP );
				UiImages.monsterHeadImages.getImage(0+monsterIndexes[i]);
				UiImages.monsterHeadImages.drawFrame( offsetX, y, Graphics.LEFT|Graphics.TOP );
				UiImages.newPicImages.getImage(52);
				UiImages.newPicImages.drawFrame( offsetX, y, Graphics.LEFT|Graphics.TOP );
				GameScreen.gfx.setColor(0xffffff);
				if(lossValues[i]==-1||lossValues[i]>=GameMain.life) graphics.setColor(0xfb3838);
				int x=offsetX+UiImages.monsterHeadImages.getFrameY(UiImages.monsterHeadImages.getCellCount())+offsetY+columnOffsets[i];
				graphics.setClip(0, 0, 240, 320);
				TextBox.drawStringMaybeOutlined( lossTexts[i], x, y+UiImages.monsterHeadImages.getFrameX(UiImages.monsterHeadImages.getCellCount())/2-6, Graphics.LEFT|Graphics.TOP, true );
				x+=measureText("损失：10000")+5;
				TextBox.drawStringMaybeOutlined( expTexts[i], x, y+UiImages.monsterHeadImages.getFrameX(UiImages.monsterHeadImages.getCellCount())/2-6, Graphics.LEFT|Graphics.TOP, true );
				x+=measureText("损失：100")+5;
				TextBox.drawStringMaybeOutlined( goldTexts[i], x, y+UiImages.monsterHeadImages.getFrameX(UiImages.monsterHeadImages.getCellCount())/2-6, Graphics.LEFT|Graphics.TOP, true );
				if(x+measureText(goldTexts[i])>240-margin) overflow=1;
				graphics.setClip(0, 0, 240, 320);
			}
	}

	public void drawItemList(Graphics graphics,int offsetX,int offsetY) {
		int arrowState;
		if(firstVisible==0) {
			if(availableCount>2) arrowState=1;
			else arrowState=0;
		} else if(firstVisible==availableCount-2) arrowState=2;
		else arrowState=0;
		drawRow(graphics,offsetX+120-20,80,200,arrowDir,arrowState,false);
		// arrowDir is drawn for one frame, then cleared.
		if(arrowDir!=0) arrowDir=0;
			
		int labelH=(320-offsetY-margin-17)/2;
		int offsetY2=0,paddingY=0,rowH=0;
		
		int offsetX2=35;int rowHeight=100;int offsetX3=10;
		for( int i=firstVisible; i<firstVisible+visibleRows; i++ ) {
			drawTiledPanel(graphics,UiImages.newPicImages.getImage(69),UiImages.newPicImages.getImage(71),offsetX,offsetY-5+(rowHeight+offsetX3)*(i-firstVisible),240-offsetX*2,rowHeight);
			if(!(i<lossTexts.length)||lossTexts[i]==null) continue;
			currentSprite = (Animation)BattleScreen.spriteSets.elementAt(monsterIndexes[i]*2+1 );
			// some sprites are larger than the cell: shift them and clip to 50x50
			int clipped=0;int dx=0,dy=0;
			switch(BattleData.kinds[monsterIndexes[i]]) {
			case 118:dx+=30;dy+=25;clipped=1;break;
			case 117:case 167:case 217:clipped=1;
				dy+=75;dx+=30;break;
			case 119:case 166:dy+=30;clipped=1;break;
			case 116:dy+=30;clipped=1;break;
			case 203:clipped=1;
			}
			if(clipped!=0) {
				if( i==0 ) graphics.setClip(offsetX+offsetX2/2,offsetY+labelH*(i-firstVisible),50,50);
				else graphics.setClip(offsetX+offsetX2/2,offsetY+10+labelH*(i-firstVisible),50,50);
			}
			currentSprite.draw(offsetX+offsetX2+dx, offsetY+60+labelH*(i-firstVisible)+dy, 20, 0, -1);
			if(clipped!=0) graphics.setClip(0, 0, 240, 320);
			currentSprite.nextFrame();
		}	
		
		int offsetX4=offsetX2*2;
		int space=0;int space2=24;int offsetX5=5;boolean highlight=true;
		for( int i=firstVisible; i<firstVisible+visibleRows; i++ )
			if( i<lossTexts.length&&lossTexts[i]!=null ) {
				int startY=offsetY+30+labelH*(i-firstVisible)-15;
				GameScreen.gfx.setColor(0xffffff);
				TextBox.drawStringMaybeOutlined( BattleData.labels[recordIndexes[i]], offsetX+offsetX4, startY, Graphics.LEFT|Graphics.TOP, false );
				int space3=drawStatValue( graphics,offsetX+offsetX4,startY+space2,1,BattleData.amounts[recordIndexes[i]]+"",true,highlight )+5;
				drawStatValue( graphics,offsetX+offsetX4+(space3+(drawStatValue( graphics,offsetX+offsetX4+space3+offsetX5,startY+space2,2,BattleData.totals[recordIndexes[i]]+"",true,highlight )+5))+offsetX5,
						startY+space2,3,BattleData.thresholds[recordIndexes[i]]+"",true,highlight );
				String s=lossValues[i]+"";
				if( lossValues[i]>=0) s=lossValues[i]+"";
				if( lossValues[i]<0) s="？？？";
				int space4=drawStatValue( graphics, offsetX+20,startY+space2*2,4,s,true,highlight )+5;
				drawStatValue( graphics, offsetX+20+(space4+(drawStatValue( graphics, offsetX+20+space4+offsetX5*2,startY+space2*2,5,BattleData.expLabels[recordIndexes[i]]+"",true,highlight )+5))+offsetX5*4,
						startY+space2*2,6,BattleData.goldLabels[recordIndexes[i]]+"",true,highlight );
			}
	}

		

  /** Cleared when the game screen (6) is entered and on resume; nothing else reads them. */
  public boolean popupVisible;
  public boolean menuVisible;

  /** Set by script op 91 before it opens the shop; 1 with a bought flight item unlocks flight. */
  public static int selectMode;

  /** The group of RecordTable.groupTable whose items the shop grid marks; group 0 unless set. */
  public static int currentStage;

  /** Written by the map's -7 before the shop opens; nothing reads it. */
  public static int menuDelay;

  /**
   * The map's right soft key, the way into the shop (state 98). A Sprite stays visible until
   * setVisible(false) is called on it.
   */
  public Sprite softKey = new Sprite(Image.createImage(1, 1));

  /** While true the map ignores skill keys 3 and 7 and the flight key. */
  public boolean restricted;

  /** Floor flags that GameMain resets whenever it builds a floor. */
  public boolean showingHint;
  public boolean mapDirty;
  public Object pendingPopup;

  /** State 3's menu: the row it opens on, and whether it has been opened since the state began. */
  public int menuIndex;
  public boolean menuOpen;

  /**
   * The floor list (state 100) and the memory-stone list share scrollOffset, so each opens at
   * its top. GameMain calls this on entering states 1, 96 and 100 and after building a floor.
   */
  public void resetCursor() {
    scrollOffset = 0;
  }

  /**
   * Per frame, before paintScreen: a soft key stops sound 0.
   */
  public void update() {
    checkExitKey();
  }

  /**
   * State 3: the game-menu list of state 97 drawn over the map. On the first frame after the
   * state begins the list grows in again with the cursor on row menuIndex.
   */
  public void paintMenu(Graphics g) {
    if (!menuOpen) {
      menuOpen = true;
      resetLayout();
      listCursor = menuIndex;
    }
    paintList(g);
  }

  /**
   * State 7, the game-cleared page after the closing credits: the menu background in a full
   * frame behind the closing tip. GameMain leaves it on 5 for the main menu.
   */
  public void paintInfo(Graphics g) {
    drawBackground(g);
    drawBorder(g, 0, 0, 240, 320, 0);
  }
}
