package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ArchiveScreen
{
  public MainCanvas game;
  public final byte category = 1;
  public final byte categoryTwo = 2;
  public final byte categoryThree = 3;
  public int pageCount = -1;
  public final int slotWidth = 0;
  public final int gridRows2 = 1;
  public int slotRows = 0;
  public int index = 0;
  public int margin = 0;
  public int columnIndex = -1;
  public int lastIndex = 0;
  public int cursor = 0;
  public int itemCount2 = 0;

  public static int maxLevel = 24;

  public boolean pendingFlag = false;

  public int drawDepth = 0;

  public int floorOffset = 0;

  public int rowCount2 = 6;

  public int scrollOffset2 = 0;

  public Unit currentUnit;

  public static int maxValue = 100;

  int panelX = 0;
  int panelY = 0;
  int targetX = 0;
  int targetY = 0;
  int startX = 0;
  int startY = 0;
  int endX = 0;
  int endY = 0;

  public String currency = "\u91d1\u94b1";
  public int moneyValue = 0;
  public int moneyShown = 0;
  Image backgroundImage;
  public int itemOffset = 0;
  public int itemCount = 24;
  /**
   * Static fields like this one are shared by every ArchiveScreen and outlive any single instance.
   */
  public static int selectedSlot = 0;
  public int fadeLevel = 0;
  public int fadeTarget = 5;
  public int fadeStep = 5;
  public int fadeMax = 20;
  public int fadeTimer = 0;
  public int[] levelOrder = {1, 2, 3, 10, 20, 4, 5, 6, 7, 15, 8, 12, 18, 22, 16, 9, 13, 19, 23, 17, 11, 14, 21, 24, 25};
  public int[] levelOrderAlt = {1, 2, 3, 10, 20, 4, 8, 12, 18, 22, 15, 5, 9, 13, 19, 23, 16, 6, 11, 14, 21, 24, 17, 7};
  public int[] levelFlags;
  public static int recordLevel;
  public static int recordScore;
  public static int recordGold;
  public static int recordExp;
  public static int recordStage;
  private int tick;
  private Role focusRole;
  public int frameDelay = 30;
  public static boolean paused = false;
  public boolean[] unlockedFlags = new boolean[5];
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
   * This is evaluated once at construction while margin is still 0, giving 180. The later change
   * of margin to 11 does not update it.
   */
  public int panelWidth = 240 - (margin + 30) * 2;
  public int panelHeight = 55;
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
  public int visibleRows = 8;
  public final int maxColumns = 12;
  public final int maxRows = 11;
  public int hoverIndex = -1;
  public boolean hoverActive = false;
  public int retryCount = 3;
  public int[] rewardValues;
  public Item[] equippedItems = new Item[2];
  public int equippedCount = 2;
  Board board;
  public int statPage = 0;
  public int statIndex = 0;
  public String[] statLabels = {"\u540d\u79f0\uff1a", "\u751f\u547d\uff1a", "\u653b\u51fb\uff1a", "\u9632\u5fa1\uff1a",
      "\u635f\u5931\uff1a", "\u7ecf\u9a8c\uff1a", "\u91d1\u94b1"};
  public int statLabelCount = 7;
  public int messageCapacity = 10;
  /**
   * Sized from messageCapacity, which must be declared first for the same reason.
   */
  public String[] messages = new String[messageCapacity];
  /**
   * The length is taken from itemCount (24), which is initialised earlier in field order. Moving
   * this declaration above itemCount would give a length of 0.
   */
  public String[] itemNames = new String[itemCount];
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
  public Role attacker;
  public Role defender;
  public int queueSize = 4;
  public int queueHead = 0;
  /**
   * Sized from queueSize (4), which is declared above it.
   */
  public int[] queue = new int[queueSize];
  public int queueTail = 0;
  public int effectDuration = 10;
  public int effectFrames = 7;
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
  public int[] iconX = new int[5];
  public int[] iconY = new int[5];
  public Image[] icons = new Image[5];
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
   * This is read once when the screen is built, so toggling fastMode later does not change it.
   */
  public int speedFactor = GameMain.fastMode ? 2 : 1;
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
  /**
   * Checked in order before the left edge, so LEFT plus RIGHT resolves as RIGHT and VCENTER shifts
   * up by half the cell height. With a cell 8 wide and anchor RIGHT|TOP (8|16), the cell's left
   * edge lands at x - 8.
   */
  public boolean touchEnabled = true;
  public int touchArea = 0;
  public String buildTime = "2011-11-7 14:07";
  public int saveSlot = 0;
  public int saveState = 0;
  public int saveTimer = 0;
  public boolean saving = false;
  public int[] saveData = new int[3];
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
  public static Record sharedRecord = null;
  public int pickedRow = -1;
  public int pickedColumn = -1;
  public boolean picked = false;

  /**
   * Each new screen replaces gameMain.logic with a fresh GameLogic.
   */
  public ArchiveScreen(MainCanvas game)
  {
    this.game = game;
    MainCanvas.gameMain.logic = new GameLogic(MainCanvas.gameMain);
  }

  public void drawBorder(Graphics g, int x, int y, int width, int height, int closeType)
  {
        // Frame sizes come from sheet entries 93 to 95. The side strips are inset vertically by
        // bordV and the top and bottom strips horizontally by bordH, so the tiles stay between the
        // corners.
        int bordH = UiImages.newPicImages.getFrameY(93);
        int bordV = UiImages.newPicImages.getFrameX(93);
        int cf = UiImages.newPicImages.getFrameY(94);
        int ch = UiImages.newPicImages.getFrameX(95);
        this.margin = 11;
        // tile counts, rounded up
        int rh = height % ch == 0 ? height / ch : height / ch + 1;
        int cw = width % cf == 0 ? width / cf : width / cf + 1;

        // getImage selects the frame that the following draws read from the shared .image field,
        // so its result can be ignored here.
        UiImages.newPicImages.getImage(95);
        g.setClip(x, y + bordV, width, height - bordV * 2);

        for(int i = 0; i < rh; i++)
        {
          g.drawImage(UiImages.newPicImages.image, x + 4, y + i * ch, 4 | 0x10);
          GameScreen.drawSpriteMirrorH(UiImages.newPicImages.image, x + width - 4, y + i * ch, 8 | 0x10);
        }

        g.setClip(0, 0, 240, 320);
        UiImages.newPicImages.getImage(94);
        g.setClip(x + bordH, y, width - bordH * 2, height);

        for(int i = 0; i < cw; i++)
        {
          GameScreen.drawSprite(UiImages.newPicImages.image, x + i * cf, y + 6, 4 | 0x10 , 0);
          GameScreen.drawSprite(UiImages.newPicImages.image, x + i * cf, y + height - 6, 4 | 0x20, 3);
        }

        g.setClip(0, 0, 240, 320);
        // The corners are drawn last so they cover the ends of the tiled strips.
        UiImages.newPicImages.getImage(93);
        g.drawImage(UiImages.newPicImages.image, x, y, 4 | 0x10);
        GameScreen.drawSpriteMirrorH(UiImages.newPicImages.image, x + width, y, 8 | 0x10);
        GameScreen.drawSpriteMirrorV(UiImages.newPicImages.image, x, y + height, 4 | 0x20);
        GameScreen.drawSprite(UiImages.newPicImages.image, x + width, y + height, 8 | 0x20, 3);

        // closeType 1 draws both arrows, 2 only the left one and 3 only the right one.
        if((closeType == 1) || (closeType == 2))
          drawLeftArrow(g, 1, true);
        if((closeType == 1) || (closeType == 3))
          drawRightArrow(g, 2, true);
        // This must run after the arrows are drawn. It drops either arrow state from 1 back to 0,
        // so the next frame uses button image 19 unless the state is set again.
        this.resetFlags();
  }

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
   * The title variant assumes the panel is centred on x = 120. The top edge is tiled in two runs
   * from each side towards the title image at the screen centre.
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

    // xadd widens the inner area by 2 px on each side, matching the top corners drawn 2 px outside
    // the panel.
    int ww = w - corner_x_img * 2;
    int xadd = 2;
    int innerW = w + xadd * 2 - border_x_img * 2;
    int innerH = h - border_y_img - corner_y_img;
    int vbigframe = innerH % height_img == 0 ? innerH / height_img : innerH / height_img + 1;
    // Each half of the top edge covers (innerW - title width) / 2, rounded up to whole tiles.
    int hbigframetop = (innerW - title_x_img) / 2 % width_img == 0 ? (innerW - title_x_img) / 2 / width_img : (innerW - title_x_img) / 2 / width_img + 1;
    if (!hasTitle) {
        int topW = w - border_x_img * 2;
        hbigframetop = topW % width_img == 0 ? topW / width_img : topW / width_img + 1;
    }
    int hsmallframe = ww % width_img == 0 ? ww / width_img : ww / width_img + 1;
    // 半透明填充
    if (!hasTitle)
    {
        g.setClip(x, y, w, h);
        ImageFilter.applyAlphaRect(x + xadd, y + xadd * 2, w - xadd * 2, h - xadd * 4, 0, 178);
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
        GameScreen.drawSprite(UiImages.uiImages.image, x + corner_x_img + i * width_img, y + h - corner_y_img + xadd, 4 | 0x10, 6);
    }
    if (hasTitle)
    {
        UiImages.uiImages.getImage(13);
        g.drawImage(UiImages.uiImages.image, 120, y - 8, 1 | 0x10);
    }
    // The corners and title go on after the edge tiles so they overlap the tile ends.
    UiImages.uiImages.getImage(16);
    g.drawImage(UiImages.uiImages.image, x, y + h, 4 | 0x20);
    GameScreen.drawSpriteMirrorH(UiImages.uiImages.image, x + w, y + h, 8 | 0x20);
    UiImages.uiImages.getImage(14);
    g.drawImage(UiImages.uiImages.image, x - xadd, y, 4 | 0x10);
    GameScreen.drawSpriteMirrorH(UiImages.uiImages.image, x + w + xadd, y, 8 | 0x10);
  }

  /**
   * The side tiles sit 1 px outside x and x+w, and the top and bottom tiles 1 px outside y and
   * y+h. Each run is clipped between the border pieces.
   */
  public void drawTiledPanel(Graphics g, Image tileImg, Image borderImg, int x, int y, int w, int h)
  {
    int border_x_img = borderImg.getWidth();
    int border_y_img = borderImg.getHeight();
    int width_img = tileImg.getWidth();
    int height_img = tileImg.getHeight();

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
    g.drawImage(borderImg, x, y, 4 | 0x10);
    GameScreen.drawSpriteMirrorH(borderImg, x + w, y, 8 | 0x10);
    GameScreen.drawSprite(borderImg, x, y + h, 4 | 0x20 , 1);
    GameScreen.drawSprite(borderImg, x + w, y + h, 8 | 0x20 , 3);
  }

  /**
   * The panel is 124 wide and centred, so x = (240 - 124) / 2 = 58. The icon for type is centred
   * on (120, top + 27). Any other type draws only the background.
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
        // The titled frame starts at y 18. Otherwise the background is image 51 drawn twice,
        // mirrored about x = 120.
        if (flag)
        {
            drawFramedPanel(g,border_x_img,border_y_img,width,height,true);
        }
        else
        {
          UiImages.newPicImages.getImage(51);
          g.drawImage(UiImages.newPicImages.image, 120, border_y_img + height / 2, 8 | 0x2);
          GameScreen.drawSpriteMirrorH(UiImages.newPicImages.image, 120, border_y_img + height / 2, 4 | 0x2);

          // Selection arrows and their blink only appear on screen 3 or game state 93.
          if (MainCanvas.screenId == 3 || GameMain.gameState == 93)
          {
            drawSelectArrows(g, 120 - UiImages.newPicImages.getImage(51).getWidth(), border_y_img + height / 2, UiImages.newPicImages.getImage(51).getWidth() * 2, true, 4);
            tickBlink();
          }
        }
    }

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
        // Type 7 is drawn through drawFrame rather than g.drawImage.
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
   * type must be 1 to 5, because any other value leaves img null for the draw below. flag pulls
   * the button in 11 px from the bottom-left corner, the same inset as margin.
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
    // When columnIndex is 5 there is no button background. The icon is drawn with transform 5,
    // anchored at the corner itself.
    if(this.columnIndex != 5)
    {
      // The button image is 19 + slotRows, so slotRows must stay 0 or 1, and resetFlags clears it
      // after each border draw.
      GameScreen.drawSpriteMirrorH(GameMain.getUiBank().getImage(19 + this.slotRows), x , y , 4 | 0x20);
    }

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
    if(this.columnIndex != 5)
    {
      // The icon is vertically centred on the button, whose height is that of image 19, and sits 4
      // px in from the edge.
      g.drawImage(img, x + add, y - (width_img / 2), align);
    }
    else
    {
      GameScreen.drawSprite(img, x, y, align, 5);
    }
  }

  /**
   * This mirrors drawLeftArrow for the bottom-right corner. The button image is 19 + index, and
   * type must be 1 to 5.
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

  public void drawNumberAt(Graphics g, int number, int x, int y, int type)
  {
    Image img = GameMain.getUiBank().getImage(7);
    int width_img = 0;
    int height_img = 0;
    switch(type)
    {
      // Sheets 1 and 6 are cut into 11 and 12 cells, but only the first ten, the digits, are used
      // here. Any type not listed leaves the cell width 0, so its clip is empty.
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

    // Zero gets its own branch because the digit loop below runs zero times for it. A negative
    // number draws nothing.
    if(number == 0)
    {
      drawAnchored(g,img,x, y, 0, 0, width_img, height_img, 20);
    }
    else
    {
      // digits are drawn right to left
      while(number > 0)
      {
        // Digit d sits d cells from the left of the sheet. x is the left edge of the last digit
        // and moves left by one cell per digit. For 305 with 8 px cells, '5' is drawn at x, '0' at
        // x-8 and '3' at x-16.
        drawAnchored(g,img, x, y, number % 10 * width_img, 0, width_img, height_img, 20);
        number /= 10;
        x -= width_img;
      }
    }
  }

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
    // the value still has two or more digits.
    if(num < 10)
    {
      width = width_img;
    }
    else
    {
      while(num >= 10)
      {
        width += width_img;
        num /= 10;
      }
    }
    return width;
  }

  /**
   * Gives the cell height of the same digit sheets as numberWidth. Any type not listed returns 0.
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
    // The clip is the cell itself and the sheet is drawn shifted by (xLoad, yLod), so only that
    // one cell appears. The clip is then reset to the full 240x320 screen, not to whatever clip
    // the caller had set.
    g.setClip(x1, y1, wide, hith);
    g.drawImage(img, x1 - xLoad, y1 - yLod, 20);
    g.setClip(0, 0, 240, 320);
  }
}
