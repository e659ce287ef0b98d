package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Globals {
  public GameCanvas game;

  public final byte borderType;

  public final byte arrowType;

  public int timer;

  public final int lineSpacing;

  public final int lineGap;

  public int selection;

  public int offsetY;

  public int margin;

  public int cursor;

  public int scrollOffset;

  public static int maxFloor = 24;

  public int drawDepth;

  public int floorOffset;

  public int rowCount;

  public ItemData itemData;

  int dialogX;

  int dialogY;

  int dialogWidth;

  int animX;

  int quantity;

  int animTimer;

  int flickerX;

  int fadeTarget;

  public String currencyName;

  public int fadeAlpha;

  public int maxAffordable;

  Image bannerImage;

  public int choiceIndex;

  public int itemCount;

  public static int cursorIndex = 0;

  public int slotRows;

  public int mapFillRows;

  public int gridRows;

  public int bobOffset;

  public int[] slotOrder;

  public int[] slotIds;

  public int bobStep;

  public static boolean firstItemBought = false;

  public boolean[] purchased;

  public Image background;

  public int blinkOffset;

  public void initPageState() {
    background = setBackgroundId(1);

    // Floors are grouped six to a page: drawDepth is the page and cursor the row on it. For level
    // 14, drawDepth = 13 / 6 = 2 and cursor = 13 - 12 = 1.
    drawDepth = (GameState.currentLevel - 1) / 6;
    cursor = GameState.currentLevel - 1 - drawDepth * 6;
    // The clamps run after the division because Java division truncates toward zero. Level 0 gives
    // drawDepth 0 but cursor -1, and level 25 gives page 4, which has no title image.
    if (GameState.currentLevel < 1) {
      drawDepth = 0;
      cursor = 0;
    } else if (GameState.currentLevel > 24) {
      drawDepth = 3;
      cursor = 5;
    }
  }

  public void paintFloorList(Graphics g) {
    if (background == null)
      background = setBackgroundId(1);

    drawBackground(g);
    drawBox(g, 0, 0, 240, 320, 1);

    int boxW = 145;
    int boxH = 220;
    int boxX = 120 - boxW / 2;
    int boxY = 160 - boxH / 2;
    drawBorderedBox(g, boxX, boxY, boxW, boxH, true);
    boxY += 15;

    // Only pages 0..3 have a title image. floorOffset is always drawDepth * 6, so label numbers
    // run from floorOffset + 1. Any other drawDepth keeps the previous image and offset.
    switch (drawDepth) {
      case 0:
        ImageBank.commonImages.selectImage(11);
        floorOffset = 0;
        break;

      case 1:
        ImageBank.commonImages.selectImage(17);
        floorOffset = 6;
        break;

      case 2:
        ImageBank.commonImages.selectImage(18);
        floorOffset = 12;
        break;

      case 3:
        ImageBank.commonImages.selectImage(20);
        floorOffset = 18;
        break;
    }
    int titleW = ImageBank.commonImages.current.getWidth();
    int titleH = ImageBank.commonImages.current.getHeight();
    g.drawImage(ImageBank.commonImages.current, 120, boxY, Graphics.HCENTER | Graphics.TOP);
    drawSelectArrows(g, 120 - ImageBank.commonImages.current.getWidth() / 2 - 5,
        (boxY + titleH / 2) - ImageBank.commonImages.selectImage(25).getHeight() / 2, titleW + 10, false, 4);

    tickBlink();

    // Rows start below the title using the height of image 11, the page-0 title, on every page.
    int contentY = boxY + (ImageBank.commonImages.selectImage(11).getHeight() + 20);
    // Six rows are drawn starting at scrollOffset. Row y is contentY + visibleRow * (rowHeight(2)
    // + 15).
    for (int i = scrollOffset; i < 6 + scrollOffset; i++) {
      drawFloorLabel(g, 120, contentY + (i - scrollOffset) * (rowHeight(2) + 15), (i + 1) + floorOffset);
      if (cursor == i) {
        ImageBank.commonImages.selectImage(19);
        g.drawImage(ImageBank.commonImages.current, boxX + 25,
            (contentY + (i - scrollOffset) * (rowHeight(2) + 15)) + rowHeight(2) / 2,
            Graphics.LEFT | Graphics.VCENTER);
      }
      // Each visible row registers touch code 1110 + visibleRow, which handleKeys maps back to a
      // row.
      GameCanvas2.drawMenuRow(1110 + (i - scrollOffset), 70, contentY + (i - scrollOffset) * (rowHeight(2) + 15), 100,
          rowHeight(2) + 15);
    }

    handleKeys();
  }

  public void handleKeys() {
    switch (GameCanvas2.lastKey) {

      case -5:
      case -6:
      case 53:
        // The absolute floor is cursor + 1 + drawDepth * 6. Floors above maxFloor are drawn but
        // cannot be entered.
        if (cursor + 1 + drawDepth * 6 <= maxFloor) {
          // Both saves run before currentLevel is overwritten, so the slot written with
          // writeSave(0, ...) keeps the floor being left.
          game.autoSaveSlot();
          game.writeSave(0, GameState.currentLevel);
          GameState.currentLevel = cursor + 1 + drawDepth * 6;
          game.board.enterLevel(true);
        }
        break;

      case -1:
      case 50:
        cursor = GameCanvas2.prevIndex(cursor, rowCount, false);
        // Scroll back only when the cursor has moved above the first visible row. scrollOffset
        // never goes below 0.
        int offset2 = cursor - scrollOffset;
        if (offset2 < 0) {
          scrollOffset--;
          if (scrollOffset < 0)
            scrollOffset = 0;
        }
        break;

      case -2:
      case 56:
        cursor = GameCanvas2.nextIndex(cursor, rowCount, false);
        int offset1 = cursor;
        // Scrolling down starts once the cursor reaches row 6, and stops when the last of rowCount
        // rows is already visible.
        if (offset1 >= 6) {
          if (scrollOffset + 6 < rowCount)
            scrollOffset++;
        }
        break;

      case -3:
      case 52:
        // Left and right change page. The call passes a count of 4, matching the four titled
        // pages.
        drawDepth = GameCanvas2.prevIndex(drawDepth, 4, true);
        break;

      case -4:
      case 54:
        drawDepth = GameCanvas2.nextIndex(drawDepth, 4, true);
        break;

      case -7:
        game.board.gotoState(1);
        break;

      default:
        // Touch rows registered in paintFloorList report codes 1110..1119
        if (GameCanvas2.lastKey >= 1110 && GameCanvas2.lastKey < 1110 + 10) {
          int index = GameCanvas2.lastKey - 1110;
          // A touched row is relative to the visible window, so scrollOffset is added to get the
          // cursor.
          cursor = scrollOffset + index;
        }
        break;
    }
  }

  public void drawFloorLabel(Graphics g, int cx, int y, int floorValue) {

    // Floors beyond maxFloor use a second colour pair to show they cannot be entered.
    if (floorValue <= maxFloor) {
      TextDraw.drawText("第" + floorValue + "层", 16441890, 3025706, cx, y,
          Graphics.HCENTER | Graphics.TOP, true);
    } else {
      TextDraw.drawText("第" + floorValue + "层", 7248318, 1316922, cx, y,
          Graphics.HCENTER | Graphics.TOP, true);
    }

    // Only the selected floor is underlined. Subtracting floorOffset turns the absolute floor back
    // into a row: on page 2, floor 14 matches cursor 1.
    if (floorValue - floorOffset == cursor + 1) {
      int width = TextBuffer.stringWidth("第" + floorValue + "层", true);
      g.setColor(16777215);
      g.drawLine(cx - width / 2, y + TextBuffer.lineHeightWithPadding(true, 0), cx + width / 2,
          y + TextBuffer.lineHeightWithPadding(true, 0));
    }
  }

  public void loadItems() {
    // slotIds and slotOrder refer to the same array, so a write through one is seen through the
    // other.
    slotIds = slotOrder;
    background = setBackgroundId(0);

    itemData = new ItemData(game);
    itemData.initFlags();
    itemData.parseRecords();

    for (int i = 0; i < itemCount; i++) {
      // An item is unlocked when the collected flag at its weights entry is set. Entries from
      // itemCount onward keep their value from parseRecords.
      itemData.unlocked[i] = GameCanvas.collected[itemData.weights[i]];
    }

    bobStep = 30;
    bobOffset = 0;

    // Only the first five purchase flags are reset, so purchased needs at least five entries.
    for (int i = 0; i < 5; i++)
      purchased[i] = false;

    // Items 0 and 2 are one-time unlocks. Once owned, their description is replaced and they are
    // marked purchased.
    if (firstItemBought) {
      itemData.labels[0] = "已开启";
      purchased[0] = true;
    }
    if (GameState.flyUnlocked) {
      itemData.labels[2] = "已开启";
      purchased[2] = true;
    }
  }

  public void setupPurchase() {
    dialogWidth = 173;
    animX = 83;
    dialogX = 120 - dialogWidth / 2;
    dialogY = 160 - animX / 2;
    // The currency checks run in order gold, badge, experience. If an item has more than one
    // price, the last match sets the currency, balance and unit price.
    if (itemData.delays != null && itemData.levels[fadeTarget] > 0) {
      currencyName = "金";
      fadeAlpha = game.board.gold;
      // maxAffordable is balance / unit price: 250 gold at 40 each allows 6. A negative balance
      // would give a negative count, so it is clamped to 0.
      maxAffordable = fadeAlpha / itemData.levels[fadeTarget];
      if (maxAffordable < 0)
        maxAffordable = 0;
      flickerX = itemData.levels[fadeTarget];
      bannerImage = ImageBank.menuImages.selectImage(13);
    }
    if (itemData.rarities != null && itemData.rarities[fadeTarget] != 0) {
      currencyName = "徽章";
      fadeAlpha = game.board.bonusPoints;
      maxAffordable = fadeAlpha / itemData.rarities[fadeTarget];
      if (maxAffordable < 0)
        maxAffordable = 0;
      flickerX = itemData.rarities[fadeTarget];
      bannerImage = ImageBank.menuImages.selectImage(16);
    }
    if (itemData.prices != null && itemData.prices[fadeTarget] != 0) {
      currencyName = "经验";
      fadeAlpha = game.board.experience;
      maxAffordable = fadeAlpha / itemData.prices[fadeTarget];
      if (maxAffordable < 0)
        maxAffordable = 0;
      flickerX = itemData.prices[fadeTarget];
      bannerImage = ImageBank.commonImages.selectImage(47);
    }
    // Items that raise stepCount are also capped so stepCount stays within 200. With stepCount 190
    // and a limit of 3, maxAffordable becomes 10 / 3 = 3.
    if (itemData.limits[fadeTarget] > 0 && maxAffordable * itemData.limits[fadeTarget] > -game.board.stepCount + 200)
      maxAffordable = (200 - game.board.stepCount) / itemData.limits[fadeTarget];
    quantity = 1;
    // animTimer is the total cost shown in the dialog. flickerX is the unit price.
    animTimer = quantity * flickerX;
    choiceIndex = 0;
  }

  public void paintPurchaseDialog(Graphics g) {
    Overlay.fillAlphaRect(0, 0, 240, 320, 0, 50);
    g.setColor(0);
    g.fillRoundRect(dialogX + 2, dialogY, dialogWidth - 4, animX, 180, 10);

    drawDialogFrame(g, ImageBank.menuImages.selectImage(69), ImageBank.menuImages.selectImage(71), dialogX, dialogY,
        dialogWidth, animX);
    GameCanvas2.gfx.setColor(16766976);

    String countLabel = "购买" + quantity + "个";
    ImageBank.menuImages.selectImage(41);

    // The selectable quantity runs from 1 up to cap - 1. Cap is maxAffordable + 1, limited to 100,
    // so at most 99 can be bought at once.
    int cap = maxAffordable + 1 > 100 ? 100 : maxAffordable + 1;
    if (quantity + 1 < cap) {
      // The up arrow shows only while a larger quantity is allowed. Each arrow drops 1 pixel while
      // its key is held, as press feedback.
      ImageBank.menuImages.drawAt(120, (dialogY + animX / 4) - 8 - (((GameCanvas2.heldKey == -1) || (GameCanvas2.heldKey == 50)) ? 1 : 0),
          Graphics.HCENTER | Graphics.BOTTOM, 5);
    }
    if (quantity > 1) {
      ImageBank.menuImages.drawAt(120, dialogY + animX / 4 + 8 + (((GameCanvas2.heldKey == -2) || (GameCanvas2.heldKey == 56)) ? 1 : 0),
          Graphics.HCENTER | Graphics.TOP, 7);
    }

    TextBuffer.drawStringMaybeOutlined(countLabel, 120,
        dialogY + animX / 4, Graphics.HCENTER | Graphics.VCENTER, true);
    int paddingX = 10;
    GameCanvas2.gfx.setColor(6214655);
    TextBuffer.drawStringMaybeOutlined("需要" + animTimer + currencyName, dialogX + paddingX,
        dialogY + animX / 2, Graphics.LEFT | Graphics.VCENTER, true);
    int paddingY2 = 0;
    int rightPad = paddingX;

    String resourceLabel = "现有" + fadeAlpha + currencyName;
    // The balance text is right-aligned by hand, since it is drawn with a LEFT anchor.
    TextBuffer.drawStringMaybeOutlined(resourceLabel, (dialogX + dialogWidth) - rightPad - measureText(resourceLabel) + paddingY2,
        dialogY + animX / 2, Graphics.LEFT | Graphics.VCENTER, true);
    GameCanvas2.gfx.setColor(16766976);
    int leftChoiceX = dialogX + 40;
    int rightChoiceX = (dialogX + dialogWidth) - 40;
    int choiceY = dialogY + (animX / 4) * 3;

    TextBuffer.drawStringMaybeOutlined("是", leftChoiceX, choiceY,
        Graphics.LEFT | Graphics.VCENTER, true);
    TextBuffer.drawStringMaybeOutlined("否", rightChoiceX, choiceY,
        Graphics.RIGHT | Graphics.VCENTER, true);
    ImageBank.menuImages.selectImage(52);
    // The choice marker is centred on whichever of the two answers choiceIndex points to.
    g.drawImage(ImageBank.menuImages.current,
        choiceIndex == 0 ? leftChoiceX + measureText("是") / 2 : rightChoiceX - measureText("否") / 2, choiceY,
        Graphics.HCENTER | Graphics.VCENTER);

    handlePurchaseKeys();
  }

  public void handlePurchaseKeys() {
    // While a key is held long enough, the held key repeats the quantity change
    int key = GameCanvas2.keyHoldFrames > 5 ? GameCanvas2.heldKey : GameCanvas2.lastKey;
    switch (key) {
      case -1:
      case 50:
        quantity = GameCanvas2.nextIndex(quantity, maxAffordable + 1 > 100 ? 100 : maxAffordable + 1, false);
        animTimer = quantity * flickerX;
        break;

      case -2:
      case 56:
        // Stepping down is clamped to 1 so a purchase always covers at least one item.
        quantity = GameCanvas2.prevIndex(quantity, maxAffordable + 1 > 100 ? 100 : maxAffordable + 1, false);
        if (quantity < 1)
          quantity = 1;
        animTimer = quantity * flickerX;
        break;
    }
    switch (GameCanvas2.lastKey) {

      case -3:
      case 52:
        choiceIndex = GameCanvas2.prevIndex(choiceIndex, 2, false);
        break;

      case -4:
      case 54:
        choiceIndex = GameCanvas2.nextIndex(choiceIndex, 2, false);
        break;

      case -5:
      case -6:
      case 53:
        if (choiceIndex == 0) {
          // Each item's effect is applied once per unit bought, before payment is taken. The
          // charge goes to the currency named by currencyName, using the same price table
          // setupPurchase used.
          for (int i = 0; i < quantity; i++) applyItemEffect(fadeTarget);
          if (quantity > 0) {
            if (currencyName.equals("金")) {
              MessageBox.showMessage("购买成功，已自动使用！", -1);
              game.board.gold -= quantity * itemData.levels[fadeTarget];
            }
            if (currencyName.equals("徽章")) {
              MessageBox.showMessage("购买成功，已自动使用！", -1);
              game.board.bonusPoints -= quantity * itemData.rarities[fadeTarget];
            }
            if (currencyName.equals("经验")) {
              MessageBox.showMessage("购买成功，已自动使用！", -1);
              game.board.experience -= quantity * itemData.prices[fadeTarget];
            }
          }
        }
        // Confirming either answer leaves through the same state as cancelling.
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
    drawBox(g, 0, 0, 240, 320, 1);
    int statY = 13;
    ImageBank.menuImages.selectImage(80);
    g.drawImage(ImageBank.menuImages.current, 120, statY, Graphics.RIGHT | Graphics.TOP);
    GameCanvas2.drawImageAt(ImageBank.menuImages.current, 120, statY,
        Graphics.LEFT | Graphics.TOP);
    ImageBank.menuImages.selectImage(79);
    g.drawImage(ImageBank.menuImages.current, 120, statY + 16, Graphics.HCENTER | Graphics.TOP);

    int gridX = 36;
    int gridY = 71;
    int gridW = 240 - gridX * 2;
    gridW -= ImageBank.commonImages.selectImage(7).getWidth();
    // Cell spacing divides the usable width by mapFillRows - 1 gaps, so mapFillRows must be at
    // least 2. Rows use the same step, which keeps cells square.
    int gridStepX = gridW / (mapFillRows - 1);
    int gridStepY = gridStepX;

    // Cells are laid out row by row: column i % mapFillRows, row i / mapFillRows. slotRows shifts
    // which slotIds entry each cell shows.
    for (int i = 0; i < mapFillRows * gridRows; i++) {
      // The last cell always gets frame value 100. Other cells choose by the unlocked flag of the
      // item they show. slotIds values are 1-based item numbers.
      ImageBank.commonImages.selectFrame(7, (i < mapFillRows * gridRows - 1
          && itemData.unlocked[slotIds[i + slotRows] - 1])
              ? (byte) -1
              : (byte) 100);
      int ix = gridX + (i % mapFillRows) * gridStepX + ImageBank.commonImages.current.getWidth() / 2;
      int iy = (gridY + (i / mapFillRows) * gridStepY) + ImageBank.commonImages.current.getHeight() / 2;
      g.drawImage(ImageBank.commonImages.current, ix, iy, Graphics.VCENTER | Graphics.HCENTER);
      switch (slotIds[i] - 1) {
        case 0:
        case 1:
        case 2:
          if (slotRows == 0) {
            g.drawImage(ImageBank.goodsImages.selectImage(24), ix, iy,
                Graphics.VCENTER | Graphics.HCENTER);
          }
          break;
      }
      if (cursorIndex == i) {
        ImageBank.menuImages.selectImage(slotIds[i] - 1 > 2 ? 96 : 116);
        g.drawImage(ImageBank.menuImages.current, ix, iy, Graphics.HCENTER | Graphics.VCENTER);
      }
      // An icon is drawn only for item numbers within itemCount. Locked items get a tinted copy.
      if (slotIds[i + slotRows] - 1 < itemCount) {
        if (itemData.unlocked[slotIds[i + slotRows] - 1]) {
          g.drawImage(ImageBank.goodsImages.selectImage(0 + (slotIds[i + slotRows] - 1)), ix, iy,
              Graphics.VCENTER | Graphics.HCENTER);
          if (ItemData.isInGroup(slotIds[i + slotRows] - 1 + 1)) {
            ImageBank.menuImages.selectImage(129 + (blinkOffset == 0 ? 0 : 1));
            ImageBank.menuImages.drawCurrent(ix + ImageBank.goodsImages.current.getWidth() / 2,
                iy - ImageBank.goodsImages.current.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
          }
        } else {
          g.drawImage(
              ImageBank.goodsImages.selectTinted(0 + (slotIds[i + slotRows] - 1), (byte) 100,
                  100),
              ix, iy, Graphics.VCENTER | Graphics.HCENTER);
          if (ItemData.isInGroup(slotIds[i + slotRows] - 1
              + 1)) {
            ImageBank.menuImages.selectImage(129 + (blinkOffset == 0 ? 0 : 1));
            ImageBank.menuImages.drawCurrent(ix + ImageBank.goodsImages.current.getWidth() / 2,
                iy - ImageBank.goodsImages.current.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
          }
        }
      }
      if (cursorIndex == i) {
        ImageBank.menuImages.selectTinted(78, (byte) -1, bobOffset);
        g.drawImage(ImageBank.menuImages.current, ix, iy, Graphics.VCENTER | Graphics.HCENTER);
      }
    }
    // Touch codes 4160..4192 select a grid cell directly
    if (GameCanvas2.lastKey >= 4096 + 64 && GameCanvas2.lastKey <= 4096 + 96) {
      // The touched cell is stored without the slotRows shift, matching how cursorIndex is
      // compared with i above.
      cursorIndex = GameCanvas2.lastKey - (4096 + 64) - slotRows;
    }

    int gridH = ImageBank.commonImages.selectImage(7).getHeight() * gridRows + 15;
    int labelY = gridY + gridH / 2;
    int labelX = gridX - 5;
    // In state 90 the navigation arrows and their blink are not drawn.
    if (game.board.gameState != 90) {
      int labelW = gridW + ImageBank.commonImages.selectImage(7).getWidth() + 10;
      drawSelectArrows(g, labelX, labelY, labelW, true, 1);
      drawSideArrows(g, 120, gridY - 5, gridH + 10, true, 1);
      tickBlink();
    }
    GameCanvas2.gfx.setColor(16777215);
    // Only items below 24 have a detail panel. Any other value gives -1, which skips the panel.
    int listIndex = slotIds[cursorIndex + slotRows] - 1 < 24
        ? slotIds[cursorIndex + slotRows] - 1
        : -1;
    int iconSize = 20;
    int infoCol = margin + iconSize;
    int infoRow = 320 - margin - 17;
    int infoRowSpacing = 12;
    int infoRowGap = 10;
    int infoY1 = infoRow - infoRowSpacing * 2 - infoRowGap;
    if (listIndex >= 0 && listIndex < itemData.labels.length) {
      // A locked item shows only "未开启". tickBob still runs before the early return, so the cursor
      // animation keeps moving.
      if (!itemData.unlocked[listIndex]) {
        TextBuffer.drawStringMaybeOutlined("未开启", margin + iconSize,
            infoRow - infoRowSpacing * 2 - infoRowGap, Graphics.LEFT | Graphics.TOP, true);
        tickBob();
        return;
      }

      if (itemData.names != null) {
        GameCanvas2.gfx.setColor(65514);
        TextBuffer.drawStringMaybeOutlined(itemData.names[listIndex], infoCol,
            infoY1 - infoRowSpacing - 5, Graphics.LEFT | Graphics.TOP, true);
      }

      // A label of "0" means the item has no description, so its stat changes are listed instead.
      if (itemData.labels != null && !itemData.labels[listIndex].equals("0")) {
        GameCanvas2.gfx.setColor(16777215);
        String descText2 = itemData.labels[listIndex];
        // Items 0 and 2 show "已开启" once they are owned.
        if (((listIndex == 0) && firstItemBought) || ((listIndex == 2) && game.board.flyUnlocked))
          descText2 = "已开启";
        TextBuffer.drawStringMaybeOutlined(descText2, margin + iconSize,
            infoRow - infoRowSpacing * 2 - infoRowGap, Graphics.LEFT | Graphics.TOP, true);
        switch (itemData.ids[listIndex]) {
          case 15:
            TextBuffer.drawStringMaybeOutlined("现有数量:" + game.board.yellowKeys,
                margin + iconSize, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
            break;

          case 16:
            TextBuffer.drawStringMaybeOutlined("现有数量:" + game.board.blueKeys,
                margin + iconSize, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
            break;

          case 17:
            TextBuffer.drawStringMaybeOutlined("现有数量:" + game.board.redKeys,
                margin + iconSize, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
            break;
        }

      } else {
        if (itemData.limits[listIndex] > 0) {
          drawStatLabel(g, 120 + 15, infoY1 - infoRowSpacing - 5,
              8, game.board.stepCount + "", false, false);
          int labelGap = 0 + measureText("等级+" + game.board.stepCount);
          GameCanvas2.gfx.setColor(16724787);
          TextBuffer.drawStringMaybeOutlined("+" + itemData.limits[listIndex] + "",
              120 + 15 + labelGap, infoY1 - infoRowSpacing - 5, Graphics.LEFT | Graphics.TOP,
              true);
        }

        int numGap = 0;
        if (itemData.ranges != null && itemData.ranges[listIndex] > 0) {
          drawStatLabel(g, infoCol, infoY1, 2, game.board.attack + "",
              false, false);
          int labelGap = numGap
              + measureText("等级+" + game.board.attack);
          GameCanvas2.gfx.setColor(16724787);
          TextBuffer.drawStringMaybeOutlined("+" + itemData.ranges[listIndex] + "",
              infoCol + labelGap, infoY1, Graphics.LEFT | Graphics.TOP, true);
          int labelGap2 = labelGap + measureText("+" + itemData.ranges[listIndex]);
        }

        if (itemData.counts != null && itemData.counts[listIndex] > 0) {
          drawStatLabel(g, 120 + 15, infoY1, 3, game.board.defense
              + "", false, false);
          int labelGap = measureText("等级+" + game.board.defense);
          GameCanvas2.gfx.setColor(16724787);
          TextBuffer.drawStringMaybeOutlined("+" + itemData.counts[listIndex] + "",
              120 + 15 + labelGap, infoY1, Graphics.LEFT | Graphics.TOP, true);
        }

        if (itemData.delays != null && itemData.delays[listIndex] > 0) {
          drawStatLabel(g, infoCol, infoY1, 6, game.board.gold + "",
              false, false);
          int labelGap = measureText("金币" + game.board.gold);
          GameCanvas2.gfx.setColor(16724787);
          TextBuffer.drawStringMaybeOutlined("+" + itemData.delays[listIndex] + "",
              infoCol + labelGap, infoY1, Graphics.LEFT | Graphics.TOP, true);
        }
      }

      if (itemData.scores != null && itemData.scores[listIndex] > 0) {

        int labelGap2 = drawStatLabel(g, infoCol, infoY1 + infoRowSpacing + 5,
            1, game.board.getLife() + "", false, false);
        GameCanvas2.gfx.setColor(16724787);
        TextBuffer.drawStringMaybeOutlined("+" + itemData.scores[listIndex] + "",
            infoCol + labelGap2, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
      }

      // The cost rows all share one position. An item with several costs draws them on top of each
      // other.
      if (itemData.levels != null && itemData.levels[listIndex] != 0) {
        drawStatLabel(g, 120 + 15, infoY1 + infoRowSpacing + 5,
            6, game.board.gold + "", false, false);
        int labelGap2 = measureText("金币+" + game.board.gold);
        GameCanvas2.gfx.setColor(2155876);
        TextBuffer.drawStringMaybeOutlined("-" + itemData.levels[listIndex] + "",
            120 + 15 + labelGap2, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
      }

      if (itemData.rarities != null && itemData.rarities[listIndex] != 0) {
        drawStatLabel(g, 120 + 15, infoY1 + infoRowSpacing + 5,
            7, game.board.bonusPoints + "", false, false);
        int labelGap2 = measureText("等级+" + game.board.bonusPoints);
        GameCanvas2.gfx.setColor(2155876);
        TextBuffer.drawStringMaybeOutlined("-" + itemData.rarities[listIndex] + "",
            120 + 15 + labelGap2, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
      }

      if (itemData.prices != null && itemData.prices[listIndex] != 0) {
        drawStatLabel(g, 120 + 15, infoY1 + infoRowSpacing + 5,
            5, game.board.experience + "", false, false);
        int labelGap2 = measureText("等级+" + game.board.experience);
        GameCanvas2.gfx.setColor(2155876);
        TextBuffer.drawStringMaybeOutlined("-" + itemData.prices[listIndex] + "",
            120 + 15 + labelGap2, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
      }

      if (itemData.durations != null && itemData.durations[listIndex] != 0) {
        drawStatLabel(g, 120 + 15, infoY1 + infoRowSpacing + 5,
            6, game.board.gold + "", false, false);
        int labelGap2 = measureText("等级+" + game.board.gold);
        GameCanvas2.gfx.setColor(2155876);
        TextBuffer.drawStringMaybeOutlined("-" + itemData.durations[listIndex] + "",
            120 + 15 + labelGap2, infoY1 + infoRowSpacing + 5, Graphics.LEFT | Graphics.TOP, true);
      }
    }
    tickBob();
  }
}
