package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ArchiveScreen {
    /**
     * Tier bonuses indexed by GameMain.shakeOffset - 1 (sword) or GameMain.lastRequestedState - 1
     * (armor), so both values must stay in 1..3 when positive. The numbers are only displayed by
     * drawStatusPage; applyItemEffect adds stats from itemData instead.
     */
    public static final int[] attackBonuses = {500, 150, 10};
    public static final int[] defenseBonuses = {500, 150, 10};
    public static final String[] attackNames = {"魔神剑", "破魔剑", "骑士剑"};
    public static final String[] defenseNames = {"魔神铠甲", "破魔铠甲", "骑士铠甲"};
    public static boolean firstItemBought = false;
    public static int backgroundId = 0;
    public static int cursorIndex = 0;
    public static int frameX;
    public static int frameY;
    public static int frameW;
    public static int frameH;
    public static int infoTextIndex;
    public final byte category;
    public final byte colCount;
    public int pageCount;
    public final int slotWidth;
    public final int gridRows2;
    public int index;
    public int margin;
    public int columnIndex;
    public int lastIndex;
    public int itemCount2;
    public RecordTable itemData;
    public int itemCount;
    public int fadeLevel;
    public int fadeTarget;
    public int gridRows;
    public int bobOffset;
    public int bobTick;
    public int bobStep;
    public int[] itemIds;
    public int[] slotIds;
    public int blinkOffset;
    public int blinkTimer;
    public int rowSpacing;
    public int focusState;
    public MainCanvas game;
    public boolean[] purchased;
    public Image background;
    int animTimer;
    int pendingItem;
    private int blinkTick;
    private TextBox helpText;

    public void drawShop() {
        if (background == null) {
            background = setBackgroundId(0);
        }
        drawBackground(GameScreen.gfx);
        drawFrameBox(GameScreen.gfx, 0, 0, 240, 320, 2);
        int titleY = 13;
        Images.newPicImages.getImage(80);
        Images.newPicImages.drawFrame(120, titleY, 24);
        Images.newPicImages.drawFrameAt(120, titleY, 20, 2);
        Images.newPicImages.getImage(79);
        Images.newPicImages.drawFrame(120, titleY + 16, 17);
        int left = 36;
        int gridTop = 71;
        // Gap between icon columns, also used as the row pitch. fadeTarget must be at least 2 or
        // this divides by zero. Example: a 24 px icon and fadeTarget 4 gives (240 - 72 - 24) / 3 =
        // 48.
        int spacing = (240 - left * 2 - Images.uiImages.getImage(7).getWidth()) / (fadeTarget - 1);
        // fadeTarget is the column count and gridRows the row count; fadeLevel is the index of the
        // first visible entry and moves by whole rows.
        for (int slot = 0; slot < fadeTarget * gridRows; slot++) {
            // The last visible slot always gets frame 100. The short-circuit means its unlocked
            // flag is never read. getFrame selects the sheet's current image, which the drawFrame
            // call below uses.
            Images.uiImages.getFrame(7, slot < fadeTarget * gridRows - 1 && itemData.unlocked[itemIds[slot + fadeLevel] - 1] ? (byte) -1 : (byte) 100);
            int x = left + slot % fadeTarget * spacing + Images.uiImages.image.getWidth() / 2;
            int y = gridTop + slot / fadeTarget * spacing + Images.uiImages.image.getHeight() / 2;
            Images.uiImages.drawFrame(x, y, 3);
            // The overlay is only drawn on the first page (fadeLevel 0), where slot and slot +
            // fadeLevel index the same entry. Ids 1 to 3 get goods image 24 under their icon.
            switch (itemIds[slot] - 1) {
                case 0:
                case 1:
                case 2:
                    if (fadeLevel == 0) {
                        GameScreen.gfx.drawImage(Images.goodsImages.getImage(24), x, y, 3);
                    }
                    break;
                default:
                    break;
            }
            // Ids in itemIds are 1-based, so id - 1 is the row in itemData. Ids past itemCount
            // leave the slot frame empty.
            if ((itemIds[slot + fadeLevel] - 1) < itemCount) {
                if (itemData.unlocked[itemIds[slot + fadeLevel] - 1]) {
                    GameScreen.gfx.drawImage(Images.goodsImages.getImage(0 + (itemIds[slot + fadeLevel] - 1)), x, y, 3);
                } else {
                    // Locked items are drawn through the alpha variant so they appear faded.
                    GameScreen.gfx.drawImage(Images.goodsImages.getFrameWithAlpha(0 + (itemIds[slot + fadeLevel] - 1), (byte) 100, 100), x, y, 3);
                }
            }
        }
        // blinkTick runs 0..6, seven frames per cycle: ticks 0-2 use the first colour, 3-5 the
        // second, 6 the first again.
        GameScreen.gfx.setColor((blinkTick / 3) % 2 == 0 ? 63231 : 294537);
        GameScreen.gfx.drawRect(frameX, frameY, frameW, frameH);
        GameScreen.gfx.drawRect(frameX + 1, frameY + 1, frameW - 2, frameH - 2);
        GameScreen.gfx.drawRect(frameX + 2, frameY + 2, frameW - 4, frameH - 4);
        blinkTick++;
        if (blinkTick > 6) {
            blinkTick = 0;
        }
        // The help text is built once. A failing getString is only printed and the box is kept, so
        // loading is not retried.
        if (helpText == null) {
            helpText = new TextBox();
            try {
                helpText.setText(MainCanvas.resources.getString(9));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Wrapped to 200 px and drawn from y = 245, one padded line height per line.
        String[] splitWrapped = TextBox.splitWrapped(helpText.getLine(infoTextIndex), "\n", 200, true);
        for (int i = 0; i < splitWrapped.length; i++) {
            BattleData.drawOutlinedText(splitWrapped[i], 16510917, 4263694, 20, 245 + (TextBox.lineHeightWithPadding(true, 0) * i), 20, true);
        }
    }

    /**
     * Pixel width of str as the sum of per-character widths; an empty string gives 0.
     */
    public int measureText(String str) {
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            width += TextBox.charWidth(str.charAt(i), true);
        }
        return width;
    }

    public void tickBob() {
        this.bobTick++;
        // The offset only moves on every second call.
        if (this.bobTick >= 2) {
            this.bobOffset += this.bobStep;
            // The bounds are checked after the add, so a step that does not divide 90 overshoots
            // once. Example: step 4 goes 88 -> 92 and then turns back. A step of 0 never moves.
            if (this.bobOffset >= 90 || this.bobOffset <= 0) {
                this.bobStep = -this.bobStep;
            }
            this.bobTick = 0;
        }
    }

    /**
     * Adds an item's stat deltas straight from itemData. Indexes 0, 2 and 5 also carry fixed side
     * effects. Key and equipment effects depend on the exact item name.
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
        // Steps are capped at 200 after the add; the other stats have no cap.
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
        // Armor and sword are matched by name; setting shakeOffset to 1 makes drawStatusPage show
        // attackNames[0].
        if (itemData.names[itemIndex].equals("魔神铠甲")) {
            GameMain.requestState(1);
        }
        if (itemData.names[itemIndex].equals("魔神剑")) {
            GameMain.shakeOffset = 1;
        }
    }

    /**
     * itemIndex is the 0-based row in itemData. Each item has a single currency: the first
     * positive field among levels (gold), rarities (bonusPoints) and prices (experience) decides,
     * and the rest are ignored. An item with all three at 0 does nothing and shows no message.
     */
    public void buyItem(int itemIndex) {
        if (itemIndex >= itemCount)
            return;
        if (!itemData.unlocked[itemIndex]) {
            MessageBox.showTipAt("物品尚未开启，不能购买！", 20);
            return;
        }
        // Items 3 and 4 are bought and applied on the spot, with no confirmation state and no
        // one-time check.
        if ((itemIndex >= 3) && (itemIndex <= 4)) {
            if (itemData.levels[itemIndex] > 0) {
                if (itemData.levels[itemIndex] <= GameMain.gold) {
                    // The effect is applied before the cost is taken off. Both happen only after
                    // the balance check passes.
                    applyItemEffect(itemIndex);
                    GameMain.gold -= itemData.levels[itemIndex];
                    MessageBox.showTipAt("购买成功！已自动使用。", -1);
                    purchased[itemIndex] = true;
                } else {
                    MessageBox.showTipAt("金币不足，购买失败！", 20);
                }
                return;
            }
            if (itemData.rarities[itemIndex] > 0) {
                if (itemData.rarities[itemIndex] <= GameMain.bonusPoints) {
                    applyItemEffect(itemIndex);
                    GameMain.bonusPoints -= itemData.rarities[itemIndex];
                    MessageBox.showTipAt("购买成功！已自动使用。", -1);
                    purchased[itemIndex] = true;
                } else {
                    MessageBox.showTipAt("徽章不足，购买失败！", 20);
                }
                return;
            }
            if (itemData.prices[itemIndex] > 0) {
                if (itemData.prices[itemIndex] <= GameMain.experience) {
                    applyItemEffect(itemIndex);
                    GameMain.experience -= itemData.prices[itemIndex];
                    MessageBox.showTipAt("购买成功！已自动使用。", -1);
                    purchased[itemIndex] = true;
                } else {
                    MessageBox.showTipAt("经验不足，购买失败！", 20);
                }
                return;
            }
        }
        // Items 0 and 2 are one-time unlocks and are refused once their flag is set.
        switch (itemIndex) {
            case 0:
                if (firstItemBought) {
                    MessageBox.showTipAt("此功能已经开启", 20);
                    return;
                }
                break;
            case 2:
                System.out.println(" GameMain.skillFly=" + GameMain.flyUnlocked);
                if (GameMain.flyUnlocked) {
                    MessageBox.showTipAt("此功能已经开启", 20);
                    return;
                }
                break;
        }
        if (itemData.levels[itemIndex] > 0) {
            if (itemData.levels[itemIndex] <= GameMain.gold) {
                // Only 0 and 2 are applied here. Any other item charges nothing yet; it is stored
                // in pendingItem for state 90 to finish.
                if ((itemIndex == 0) || (itemIndex == 2)) {
                    applyItemEffect(itemIndex);
                    GameMain.gold -= itemData.levels[itemIndex];
                    MessageBox.showTipAt("购买成功！", -1);
                } else {
                    // remember the item and switch to state 90
                    pendingItem = itemIndex;
                    game.board.gotoState(90);
                }
            } else {
                MessageBox.showTipAt("金币不足，购买失败！", 20);
            }
            return;
        }
        if (itemData.rarities[itemIndex] > 0) {
            if (itemData.rarities[itemIndex] <= GameMain.bonusPoints) {
                if ((itemIndex == 0) || (itemIndex == 2)) {
                    applyItemEffect(itemIndex);
                    GameMain.bonusPoints -= itemData.rarities[itemIndex];
                    MessageBox.showTipAt("购买成功！", -1);
                } else {
                    pendingItem = itemIndex;
                    game.board.gotoState(90);
                }
            } else {
                MessageBox.showTipAt("徽章不足，购买失败！", 20);
            }
            return;
        }
        if (itemData.prices[itemIndex] > 0) {
            if (itemData.prices[itemIndex] <= GameMain.experience) {
                if ((itemIndex == 0) || (itemIndex == 2)) {
                    applyItemEffect(itemIndex);
                    GameMain.experience -= itemData.prices[itemIndex];
                    MessageBox.showTipAt("购买成功！", -1);
                } else {
                    pendingItem = itemIndex;
                    game.board.gotoState(90);
                }
            } else {
                MessageBox.showTipAt("经验不足，购买失败！", 20);
            }
            return;
        }
    }

    public void handleInput() {
        // While the game is busy, input is dropped unless the stage scene reports ready.
        if (game.isBusy() && !game.stageScreen.sceneReady)
            return;
        if (Dialog.isBusy()) {
            if (Dialog.isOkPressed()) {
                // Confirming a dialog acts on the item under the cursor, with the same 1-based id
                // lookup as buyItem.
                switch (slotIds[fadeLevel + cursorIndex] - 1) {
                    case 0:
                        if (!purchased[0]) {
                            purchased[0] = true;
                            firstItemBought = true;
                            Dialog.reset();
                            MessageBox.showTipAt("购买成功", -1);
                        } else {
                            Dialog.close();
                            Dialog.reset();
                        }
                        break;
                    case 1:
                        if (!purchased[1]) {
                            GameMain.bonusPoints += 500;
                            Dialog.reset();
                            MessageBox.showTipAt("购买成功", -1);
                        } else {
                            purchased[1] = false;
                            Dialog.close();
                            Dialog.reset();
                        }
                        break;
                    case 2:
                        if (!purchased[2]) {
                            purchased[2] = true;
                            GameMain.flyUnlocked = true;
                            Dialog.reset();
                            MainCanvas.hasSave = true;
                            // Persists the fly unlock as byte 1 at slot 49 and marks that a save
                            // exists.
                            GameScreen.writeByte((byte) 1, 49);
                            MessageBox.showTipAt("购买成功", -1);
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
                // 54, 52, 56, 50 and 53 are the MIDP keypad codes for '6', '4', '8', '2' and '5',
                // paired here with negative handset key codes.
                case -4:
                case 54:
                    // At the last visible slot with entries still below, scroll down one row and
                    // pull the cursor back one row, so the step that follows stays on the visible
                    // grid.
                    if ((cursorIndex == ((fadeTarget * gridRows) - 1)) && ((cursorIndex + fadeLevel) < itemCount)) {
                        fadeLevel += fadeTarget;
                        cursorIndex -= fadeTarget;
                    }
                    cursorIndex = GameScreen.nextIndex(cursorIndex, fadeTarget * gridRows, false);
                    break;
                case -3:
                case 52:
                    // Mirror of the right move: at slot 0 on a later page, scroll up one row
                    // before stepping back.
                    if ((cursorIndex == 0) && (fadeLevel != 0)) {
                        fadeLevel -= fadeTarget;
                        cursorIndex += fadeTarget;
                    }
                    cursorIndex = GameScreen.prevIndex(cursorIndex, fadeTarget * gridRows, false);
                    break;
                case -2:
                case 56:
                    if ((cursorIndex / fadeTarget) < (gridRows - 1)) {
                        cursorIndex += fadeTarget;
                    } else if ((fadeLevel + cursorIndex + fadeTarget) < itemCount + 1) {
                        fadeLevel += fadeTarget;
                    }
                    break;
                case -1:
                case 50:
                    if (cursorIndex >= fadeTarget) {
                        cursorIndex -= fadeTarget;
                    } else if (fadeLevel != 0) {
                        fadeLevel -= fadeTarget;
                    }
                    break;
                case -6:
                case -5:
                case 53:
                    // slotIds are 1-based, so the - 1 converts to buyItem's 0-based index.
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
        // Because this returns null, background stays null. The null checks in drawShop and
        // drawStatusPage call this again every frame.
        return null;
    }

    public void drawBackground(Graphics g) {
        // Without image 105 the screen is filled instead. The filter is applied over the picture
        // on every screen except screenId 2.
        if (Images.newPicImages.getImage(105) == null) {
            GameScreen.fillScreen(0);
        } else {
            g.drawImage(Images.newPicImages.getImage(105), 0, 0, Graphics.LEFT | Graphics.TOP);
            if (MainCanvas.screenId != 2) {
                ImageFilter.applyFilter(0, 0, 240, 320, 72506, 80);
            }
            background = null;
        }
    }

    /**
     * Draws a pair of arrows outside the span index..index + width at height regionStart.
     * blinkOffset pushes them outward by 0 or 2 px. Orientations other than 1 to 5 draw nothing.
     */
    public void drawSelectArrows(Graphics g, int index, int regionStart, int width, boolean atRightEdge, int orientation) {
        switch (orientation) {
            case 1:
                Images.uiImages.getImage(12);
                GameScreen.drawSprite(Images.uiImages.image, index - blinkOffset, regionStart, Graphics.RIGHT | Graphics.VCENTER, 0);
                drawCount(g, 4, index - measure(4, 1) - blinkOffset - 2, regionStart - measure(1) / 2, 1);
                GameScreen.drawSprite(Images.uiImages.image, index + width + blinkOffset, regionStart, Graphics.LEFT | Graphics.VCENTER, 3);
                drawCount(g, 6, index + width + blinkOffset + 2, regionStart - measure(1) / 2, 1);
                break;
            case 2:
                Images.uiImages.getImage(25);
                GameScreen.drawSprite(Images.uiImages.image, index - blinkOffset, regionStart, Graphics.RIGHT | Graphics.VCENTER, 6);
                GameScreen.drawSprite(Images.uiImages.image, index + width + blinkOffset, regionStart, Graphics.LEFT | Graphics.VCENTER, 5);
                break;
            case 3:
                Images.newPicImages.getImage(74);
                GameScreen.drawSprite(Images.newPicImages.image, index - blinkOffset, regionStart, Graphics.RIGHT | Graphics.VCENTER, 0);
                GameScreen.drawSprite(Images.newPicImages.image, index + width + blinkOffset, regionStart, Graphics.LEFT | Graphics.VCENTER, 3);
                break;
            case 4:
                Images.newPicImages.getImage(109);
                Images.newPicImages.drawFrame(index - blinkOffset, regionStart, Graphics.RIGHT | Graphics.VCENTER);
                Images.newPicImages.getImage(110);
                Images.newPicImages.drawFrame(index + width + blinkOffset, regionStart, Graphics.LEFT | Graphics.VCENTER);
                break;
            case 5:
                Images.newPicImages.getImage(18);
                Images.newPicImages.drawFrameAt(index - blinkOffset, regionStart, Graphics.RIGHT | Graphics.VCENTER, 6);
                Images.newPicImages.drawFrameAt(index + width + blinkOffset, regionStart, Graphics.LEFT | Graphics.VCENTER, 5);
                break;
            default:
                break;
        }
        // The blink only advances when atRightEdge is true. Passing true for several pairs in one
        // frame speeds up the pulse.
        if (atRightEdge) {
            tickBlink();
        }
    }

    /**
     * Vertical counterpart of drawSelectArrows. It never calls tickBlink, so its offset only
     * changes when another caller ticks it.
     */
    public void drawSideArrows(Graphics g, int index, int regionStart, int width, boolean atRightEdge, int orientation) {
        switch (orientation) {
            case 1:
                Images.uiImages.getImage(12);
                GameScreen.drawSprite(Images.uiImages.image, index, regionStart - blinkOffset, Graphics.HCENTER | Graphics.BOTTOM, 5);
                drawCount(g, 2, index - measure(2, 1) / 2, regionStart - measure(1) - blinkOffset - 2, 1);
                GameScreen.drawSprite(Images.uiImages.image, index, regionStart + width + blinkOffset, Graphics.HCENTER | Graphics.TOP, 6);
                drawCount(g, 8, index - measure(8, 1) / 2, regionStart + width + blinkOffset + 2, 1);
                break;
            case 2:
                Images.uiImages.getImage(25);
                GameScreen.drawSprite(Images.uiImages.image, index - blinkOffset, regionStart, Graphics.HCENTER | Graphics.BOTTOM, 0);
                GameScreen.drawSprite(Images.uiImages.image, index + width + blinkOffset, regionStart, Graphics.HCENTER | Graphics.TOP, 3);
                break;
            default:
                break;
        }
    }

    /**
     * blinkOffset toggles between 0 and 2 every fifth call.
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

    public void initPage() {
        background = setBackgroundId(0);
        initMenu();
        // The item picture bank is loaded once and kept on GameMain for later pages.
        if (GameMain.itemBank == null) {
            GameMain.itemBank = Resource.load("itempics", -1);
        }
    }

    public void drawStatusPage(Graphics gScreen) {
        if (background == null) {
            background = setBackgroundId(0);
        }
        drawBackground(gScreen);
        drawFrameBox(gScreen, 0, 0, 240, 320, 3);
        int top = 30;
        // Tab centres at 1/6, 3/6 and 5/6 of the width inside the margins, nudged 5 px inward at
        // the ends. Example: margin 0 gives 45, 120 and 195.
        int arrowA = (240 - margin * 2) / 6 + margin + 5;
        int arrowB = (240 - margin * 2) / 6 * 3 + margin;
        int arrowC = (240 - margin * 2) / 6 * 5 + margin - 5;
        if (focusState == 0) {
            // The getImage calls here select the image that the next drawFrame or .image uses.
            // Their return values are ignored, so the order of calls decides what is drawn.
            Images.newPicImages.getImage(41);
            gScreen.drawImage(Images.newPicImages.image, arrowA - Images.newPicImages.getImage(76).getWidth() + 5, top + Images.newPicImages.getImage(76).getHeight() / 2 - 5, Graphics.RIGHT | Graphics.VCENTER);
            GameScreen.drawSpriteMirrorH(Images.newPicImages.getImage(41), arrowA + Images.newPicImages.getImage(76).getWidth() - 5, top + Images.newPicImages.image.getHeight() / 2 - 5, Graphics.LEFT | Graphics.VCENTER);
            Images.newPicImages.getImage(76);
            Images.newPicImages.drawFrame((240 - margin * 2) / 6 + margin - 30 + 5, top + Images.newPicImages.getFrameX(91) / 2, Graphics.LEFT | Graphics.VCENTER);
            Images.newPicImages.drawFrameAt((240 - margin * 2) / 6 + margin + 30 + 5, top + Images.newPicImages.getFrameX(91) / 2, Graphics.RIGHT | Graphics.VCENTER, 2);
            // The focused tab selects image 91 and the others select 90, before the shared
            // drawFrame below.
            Images.newPicImages.getImage(91);
        } else {
            Images.newPicImages.getImage(90);
        }
        Images.newPicImages.drawFrame((240 - margin * 2) / 6 + margin + 5, top, Graphics.HCENTER | Graphics.TOP);
        if (focusState == 1) {
            Images.newPicImages.getImage(41);
            gScreen.drawImage(Images.newPicImages.image, arrowB - Images.newPicImages.getImage(76).getWidth() + 5, top + Images.newPicImages.getImage(76).getHeight() / 2 - 5, Graphics.RIGHT | Graphics.VCENTER);
            GameScreen.drawSpriteMirrorH(Images.newPicImages.getImage(41), arrowB + Images.newPicImages.getImage(76).getWidth() - 5, top + Images.newPicImages.image.getHeight() / 2 - 5, Graphics.LEFT | Graphics.VCENTER);
            Images.newPicImages.getImage(76);
            Images.newPicImages.drawFrame((240 - margin * 2) / 6 * 3 + margin - 30, top + Images.newPicImages.getFrameX(91) / 2, Graphics.LEFT | Graphics.VCENTER);
            Images.newPicImages.drawFrameAt((240 - margin * 2) / 6 * 3 + margin + 30, top + Images.newPicImages.getFrameX(91) / 2, Graphics.RIGHT | Graphics.VCENTER, 2);
            Images.newPicImages.getImage(89);
        } else {
            Images.newPicImages.getImage(88);
        }
        Images.newPicImages.drawFrame((240 - margin * 2) / 6 * 3 + margin, top, Graphics.HCENTER | Graphics.TOP);
        if (focusState == 2) {
            Images.newPicImages.getImage(41);
            gScreen.drawImage(Images.newPicImages.image, arrowC - Images.newPicImages.getImage(76).getWidth() + 5, top + Images.newPicImages.getImage(76).getHeight() / 2 - 5, Graphics.RIGHT | Graphics.VCENTER);
            GameScreen.drawSpriteMirrorH(Images.newPicImages.getImage(41), arrowC + Images.newPicImages.getImage(76).getWidth() - 5, top + Images.newPicImages.image.getHeight() / 2 - 5, Graphics.LEFT | Graphics.VCENTER);
            Images.newPicImages.getImage(76);
            Images.newPicImages.drawFrame((240 - margin * 2) / 6 * 5 + margin - 30 - 5, top + Images.newPicImages.getFrameX(91) / 2, Graphics.LEFT | Graphics.VCENTER);
            Images.newPicImages.drawFrameAt((240 - margin * 2) / 6 * 5 + margin + 30 - 5, top + Images.newPicImages.getFrameX(91) / 2, Graphics.RIGHT | Graphics.VCENTER, 2);
            Images.newPicImages.getImage(128);
        } else {
            Images.newPicImages.getImage(127);
        }
        Images.newPicImages.drawFrame((240 - margin * 2) / 6 * 5 + margin - 5, top, Graphics.HCENTER | Graphics.TOP);
        switch (focusState) {
            case 0: {
                ImageFilter.applyFilter(17, 203, 205, 88, 0, 50);
                int top2 = top + (Images.uiImages.getImage(21).getHeight() + this.rowSpacing * 2);
                int xPlayerState = (240 - (Images.uiImages.getImage(22).getWidth() + measure(99, 2) + 10 + GameMain.getUiBank().getImage(9).getWidth() * 3 + measure(100, 2) * 3)) / 2;
                drawPortraitFrame(gScreen, Images.newPicImages.getImage(69), Images.newPicImages.getImage(71), 34, 163, 62, 28);
                Images.newPicImages.getImage(112);
                Images.newPicImages.drawFrame(xPlayerState - 10, top2 + 90 + 5, 20);
                drawCount(gScreen, GameMain.stepCount, xPlayerState + Images.uiImages.getImage(22).getWidth() + measure(99, 2) - 10, top2 + 92 + 5, 5);
                xPlayerState += 20;
                int keyTextOffset = 9;
                gScreen.drawImage(GameMain.getUiBank().getImage(13), xPlayerState + Images.uiImages.getImage(22).getWidth() + measure(99, 2) + 10, top2, Graphics.LEFT | Graphics.TOP);
                drawCount(gScreen, GameMain.yellowKeys, xPlayerState + Images.uiImages.getImage(22).getWidth() + measure(999, 2) + 10 + GameMain.getUiBank().getImage(13).getWidth(), top2 + keyTextOffset, 1);
                gScreen.drawImage(GameMain.getUiBank().getImage(9),
                        xPlayerState + Images.uiImages.getImage(22).getWidth() + measure(99, 2) + 10 + GameMain.getUiBank().getImage(9).getWidth() + measure(100, 2), top2,
                        Graphics.LEFT | Graphics.TOP);
                drawCount(gScreen, GameMain.blueKeys,
                        xPlayerState + Images.uiImages.getImage(22).getWidth() + measure(999, 2) + 10 + GameMain.getUiBank().getImage(13).getWidth() + GameMain.getUiBank().getImage(9).getWidth()
                        + measure(100, 2) * 1, top2 + keyTextOffset, 1);
                gScreen.drawImage(GameMain.getUiBank().getImage(10),
                        xPlayerState + Images.uiImages.getImage(22).getWidth() + measure(99, 2) + 10 + GameMain.getUiBank().getImage(10).getWidth() * 2 + measure(100, 2) * 2, top2,
                        Graphics.LEFT | Graphics.TOP);
                drawCount(gScreen, GameMain.redKeys,
                        xPlayerState + Images.uiImages.getImage(22).getWidth() + measure(999, 2) + 10 + GameMain.getUiBank().getImage(10).getWidth() * 3 + measure(100, 2) * 2,
                        top2 + keyTextOffset, 1);
                drawStatValue(gScreen, 25, 220, 1, new StringBuffer().append(GameMain.getLife()).append("").toString(), false, false);
                drawStatValue(gScreen, 125, 220, 6, new StringBuffer().append(GameMain.gold).append("").toString(), false, false);
                drawStatValue(gScreen, 25, 240, 2, new StringBuffer().append(GameMain.getAttack()).append("").toString(), false, false);
                drawStatValue(gScreen, 125, 240, 5, new StringBuffer().append(GameMain.experience).append("").toString(), false, false);
                drawStatValue(gScreen, 25, 260, 3, new StringBuffer().append(GameMain.getDefense()).append("").toString(), false, false);
                drawStatValue(gScreen, 125, 260, 7, new StringBuffer().append(GameMain.bonusPoints).append("").toString(), false, false);
                gScreen.drawImage(Images.uiImages.getImage(23), 70, 139, Graphics.HCENTER | Graphics.VCENTER);
                Portrait.current = Portrait.create();
                Portrait.current.prepare();
                GameMain.hero.drawPlayer(70, 139, 0);
                Images.newPicImages.getImage(104);
                Images.newPicImages.drawFrame(146, 122, Graphics.VCENTER | Graphics.HCENTER);
                // Only sword tiers 1 to 3 have a picture; shakeOffset - 1 indexes the
                // three-element name and bonus arrays.
                if (GameMain.shakeOffset > 0) {
                    switch (GameMain.shakeOffset) {
                        case 1:
                            Images.goodsImages.getImage(25);
                            break;
                        case 2:
                            Images.goodsImages.getImage(3);
                            break;
                        case 3:
                            Images.goodsImages.getImage(26);
                            break;
                        default:
                            break;
                    }
                    Images.goodsImages.drawFrame(146, 122, Graphics.VCENTER | Graphics.HCENTER);
                    GameScreen.gfx.setColor(16777215);
                    TextBox.drawStringMaybeOutlined(attackNames[GameMain.shakeOffset - 1], 146 + Images.newPicImages.getFrameY(104) / 2 + 5, 120, Graphics.BOTTOM | Graphics.LEFT, true);
                    TextBox.drawStringMaybeOutlined(new StringBuffer().append("攻击").append(attackBonuses[GameMain.shakeOffset - 1]).toString(),
                            146 + Images.newPicImages.getFrameY(104) / 2 + 5, 124, Graphics.LEFT | Graphics.TOP, true);
                }
                int armorY = 131 + Images.newPicImages.getFrameX(104);
                Images.newPicImages.drawFrame(146, armorY, Graphics.VCENTER | Graphics.HCENTER);
                // lastRequestedState picks the armor picture and, minus 1, the armor name and
                // bonus, so it must stay in 1..3 when positive.
                if (GameMain.lastRequestedState > 0) {
                    Image image = null;
                    switch (GameMain.lastRequestedState) {
                        case 1:
                            image = GameMain.itemBank.getImage(10);
                            break;
                        case 2:
                            image = Images.goodsImages.getImage(4);
                            break;
                        case 3:
                            image = GameMain.itemBank.getImage(13);
                            break;
                        default:
                            break;
                    }
                    gScreen.drawImage(image, 146, armorY, Graphics.VCENTER | Graphics.HCENTER);
                    GameScreen.gfx.setColor(16777215);
                    TextBox.drawStringMaybeOutlined(defenseNames[GameMain.lastRequestedState - 1], 146 + Images.newPicImages.getFrameY(104) / 2 + 5, armorY - 2, Graphics.BOTTOM | Graphics.LEFT, true);
                    TextBox.drawStringMaybeOutlined(new StringBuffer().append("防御").append(defenseBonuses[GameMain.lastRequestedState - 1]).toString(),
                            146 + Images.newPicImages.getFrameY(104) / 2 + 5, armorY + 2, Graphics.LEFT | Graphics.TOP, true);
                }
                break;
            }
            case 1: {
                int listTop = top + (Images.uiImages.getFrameX(21) + this.rowSpacing * 2);
                drawPageNumber(gScreen, margin + 1, listTop);
                break;
            }
            case 2:
                paintList(gScreen);
                break;
            default:
                break;
        }
        // Keys are handled at the end of every status-page draw, so input runs at the paint rate.
        handleKey();
    }
}
