package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 存档/读档界面、战斗奖励面板、读取画面,以及按画面编号分派绘制与更新。

class ArchiveScreen {
  public MainCanvas game; // 引擎画布引用,状态调度用
  public final byte kind;
  public final byte variant;
  public final int screenWidth;
  public final int screenHeight;
  public int tick;
  public int margin;
  public int offsetX;
  public int offsetY;
  public int phase;
  public static int rowHeight = 24;
  public int timer;
  int listTop;
  int listSize;
  int listCursor;
  public int cursorX;
  public int cursorY;
  Image bannerImage;
  public int scrollX;
  public int scrollY;
  public static int savedCursor = 0;
  public int boxX;
  public int boxY;
  public int boxWidth;
  public int boxHeight;
  public int boxState;
  public int[] values;
  public static boolean firstItemBought = false; // 为真时经验奖励翻倍
  public Image loadingImage;
  Animation loadingAnimation;
  public int frameCounter;
  public boolean animating;
  public boolean hasLevelLock;
  public int helpPage;
  public int scrollOffset2;
  public int rewardPhase;
  public int slideY2;
  public boolean slideReset;
  public int[] rewardOffsets;
  public static int lostCount = 0;
  public int rewardIndex;
  public boolean blinkOn;
  public int rewardStage;
  public boolean levelMusicStarted;
  public int loadingTick;
  public int loadingAnimId;
  public int loadingProgress;
  public int loadingOffsetY;
  private int tipIndex;
  public int loadingTimer;
  public int loadingStep;
  public boolean loadingFlash;
  public int loadingCounter;
  public static Sprite softKeySprite = null;
  public int nextState;
  public boolean nextStateIsBoard;

  public void drawSlots(Graphics graphics) {
    this.drawBackground(graphics);
    this.drawPanel(graphics, 0, 0, 240, 320, 1);
    this.drawHeader(graphics, this.scrollOffset2, false);

    int x = this.margin + 5;
    int w = 240 - (x * 2);
    int h = 5;
    // The 263 px below the header become three rows, less three 5 px gaps and twice the margin.
    // With margin 0: (263 − 15) / 3 = 82 px rows, x 5, width 230, rows starting at y 40, 127 and
    // 214.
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
      this.drawButton(graphics, imgButtonNormal, imgButtonFocused, x, row_y, w, y_h);

      switch (i) {
        // 自动存档
        case 0:
          String levelStr = "等级" + GameMain.heroLevel;
          int levelX = x + w - this.measureText(levelStr);
          if (i == this.helpPage) {
            // 0xFFE952 for the focused slot, 0xFFA152 for the others.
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
      // The second text line sits 10 + 12 + 5 = 27 px below the row top.
      int textY = row_y + x_gap + 12 + gap;

      // Level, floor and play time appear only for slots marked as saved.
      if (MainCanvas.hasSave[i]) {
        GameScreen.gfx.setColor(16777215);
        TextBox.drawText("等级" + MainCanvas.savedSlots[i], x + w - 10, row_y + 10,
            Graphics.RIGHT | Graphics.TOP);
        TextBox.drawText("第" + MainCanvas.savedScores[i] + "层", x + 10, textY, Graphics.LEFT | Graphics.TOP);
        TextBox.drawText(MainCanvas.board.formatDuration(MainCanvas.savedTimes[i]), x + w - 10, textY,
            Graphics.RIGHT | Graphics.TOP);
      }
    }
  }

  /**
   * Saving is refused from level 31 on. A filled slot asks for confirmation first, and the write
   * then happens in the Dialog.isBusy branch on OK. writeSlot always runs before markSlot.
   */
  public void handleStoreInput() {
    if (Dialog.isBusy()) {
      if (Dialog.isOkPressed()) {
        this.game.writeSlot(MainCanvas.saveData, this.helpPage);
        this.game.markSlot(this.helpPage, GameMain.currentLevel);
        MessageBox.showMessage("存储成功！", -1);
        Dialog.reset();
        Dialog.close();
      } else if (Dialog.isCancelPressed()) {
        Dialog.reset();
        Dialog.close();
      }
      return;
    }
    switch (GameScreen.lastKey) {
      // The right soft key leaves this screen: step(6) and board state 97 without a level lock,
      // step(2) with one.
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
          MessageBox.showMessage("存档功能尚未开启！", -1);
          break;
        }
        if (MainCanvas.hasSave[this.helpPage]) {
          MessageBox.showConfirm("是否覆盖？");
          break;
        }
        this.game.writeSlot(MainCanvas.saveData, this.helpPage);
        this.game.markSlot(this.helpPage, GameMain.currentLevel);
        MessageBox.showMessage("存储成功！", -1);
        break;
      case -2:
      // Keys only move focus between slots 1 and 2; slot 0 can be reached only by a tap.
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
          MessageBox.showMessage("存档功能尚未开启！", -1);
          return;
        }
        if (MainCanvas.hasSave[this.helpPage]) {
          MessageBox.showConfirm("是否覆盖？");
        } else {
          this.game.writeSlot(MainCanvas.saveData, this.helpPage);
          this.game.markSlot(this.helpPage, GameMain.currentLevel);
          MessageBox.showMessage("存储成功！", -1);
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
        if (MainCanvas.hasSave[this.helpPage]) {
          // showAttackEffect is cleared before the slot is restored.
          MainCanvas.board.showAttackEffect = false;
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
        if (MainCanvas.hasSave[this.helpPage]) {
          MainCanvas.board.showAttackEffect = false;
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

    // Ceiling division gives the tiles needed to cover the span between the two corner pieces.
    // With a corner height of 20 and a tile height of 16, (240 − 40) / 16 = 12.5, so 13 tiles; the
    // clip below trims the last one.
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
    // Restores the full-screen clip so later drawing is not cut to the border strip.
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
      // 240 is the full screen width, so every row starts just off the right edge. slideY2 160
      // starts the title 160 px above its resting place.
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
    // resetRewardAnim sets slideReset, so the reset runs once and later frames continue the
    // animation instead of restarting it.
    if (!this.slideReset) {
      this.resetRewardAnim();
    }
    ScreenFx.fillAlpha(0, 0, 240, 320, 0, 30);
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
    ScreenFx.drawOutlinedString(graphics, "+" + BattleData.goldGains[index] + "", goldTextX, goldY,
        Graphics.LEFT | Graphics.TOP, 16724787, 0);

    // 经验行
    int expIconX = ((240 / 2) - 5) + this.rewardOffsets[0] - (UiImages.uiImages.getImage(49).getWidth() / 2);
    UiImages.uiImages.getImage(47);
    int expY = goldY + (x_h + UiImages.uiImages.getImage(47).getHeight());
    graphics.drawImage(UiImages.uiImages.image, expIconX, expY, Graphics.HCENTER | Graphics.TOP);
    int expTextX = ((240 / 2) + 5) + this.rewardOffsets[1];
    ScreenFx.drawOutlinedString(graphics, "+" + BattleData.expGains[index] + "", expTextX, expY,
        Graphics.LEFT | Graphics.TOP, 16724787, 0);

    // 损失行
    int lostY = expY + (x_h + UiImages.uiImages.getImage(47).getHeight());
    int lostIconX = ((240 / 2) - 5) + this.rewardOffsets[0] - (UiImages.uiImages.getImage(49).getWidth() / 2);
    UiImages.uiImages.getImage(49);
    graphics.drawImage(UiImages.uiImages.image, lostIconX, lostY, Graphics.HCENTER | Graphics.TOP);
    int lostTextX = ((240 / 2) + 5) + this.rewardOffsets[2];
    GameScreen.gfx.setColor(65298);
    ScreenFx.drawOutlinedString(graphics, "-" + ArchiveScreen.lostCount + "", lostTextX, lostY,
        Graphics.LEFT | Graphics.TOP, 65298, 0);
    UiImages.uiImages.getImage(37);

    if ((this.blinkOn) &&
        (this.animating)) {
      graphics.drawImage(UiImages.uiImages.image, 240 / 2, 290, Graphics.HCENTER | Graphics.BOTTOM);
    }
    // Drawing also advances the animation, so its speed follows the paint rate.
    this.updateRewardAnim();
  }

  /**
   * Uses the rewardIndex stored by the last drawReward call. Experience doubles when
   * firstItemBought is set; gold never does.
   */
  public void applyReward() {
    GameMain.experience += BattleData.expGains[this.rewardIndex] * (ArchiveScreen.firstItemBought ? 2 : 1);
    GameMain.gold += BattleData.goldGains[this.rewardIndex];
  }

  /**
   * Advances the reward panel one frame per drawReward call. The title rises 53 px a frame from
   * slideY2 160: 107, 54, 1, then −52 is clamped to −3, and the next frame pins it at 0. Only then
   * do the rows start to move.
   */
  public void updateRewardAnim() {
    // Cleared every frame, so the blinking prompt in drawReward shows only after the last row has
    // landed.
    this.animating = false;
    this.frameCounter += 1;
    // blinkOn flips every third frame.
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
      // Row i starts sliding once rewardStage exceeds i, so the rows enter one frame apart. Each
      // row moves 80 px a frame: 240, 160, 80, 0. Because 240 is a multiple of 80, offsets[2]
      // lands on exactly 0, which the test below needs.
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
    // With speed 0, no screen starts any music.
    if (GameScreen.speed == 0) {
      return;
    }
    if ((MainCanvas.screenId == 6) || (MainCanvas.screenId == 203)) {
      // Set before the level checks, so it is true even when a negative level plays nothing.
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
    // Only the two soft keys, −6 and −7, stop playback here.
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
    this.loadingImage = this.loadImage(0);
    this.loadingAnimId = 19;
    this.loadingOffsetY = 0;
    int maxTip;
    // From level 31 on, tips come only from indices 0 and 1.
    if (GameMain.currentLevel < 31) {
      maxTip = MainCanvas.tips.count() - 1;
    } else {
      maxTip = 1;
    }
    this.tipIndex = GameScreen.randomInt(0, maxTip);
  }

  public void drawLoading(Graphics graphics) {
    GameScreen.fillScreen(0);
    if (this.loadingAnimId != -1) {
      this.loadingAnimation = (Animation) BattleScreen.actorFrames.elementAt(this.loadingAnimId);
      // frameCounter is 4 on the frame where the animation id has just changed, so painting is
      // skipped for that frame.
      if (this.frameCounter != 4) {
        this.loadingAnimation.paint(120, 160, 20, 0, -1);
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
    // A source x of 10 digit widths takes cell 10 of the strip, one digit wide.
    GameScreen.drawRegion(UiImages.newPicImages.getImage(57), barX + barWidth, 167, 10 * this.numberWidth(0, 6), 0,
        this.numberWidth(0, 6), this.numberHeight(6));
    TextBox tipBox = new TextBox();
    tipBox.setColor(16777215);
    tipBox.setText(MainCanvas.tips.getText(this.tipIndex));
    tipBox.setSize(220, 100);
    // 17 is TOP|HCENTER; tip text wraps in a 220×100 box under the bar.
    tipBox.paint(120, 190, 17, true, 0);
    this.updateLoading();
  }

  public void drawLoadingFlash(Graphics graphics) {
    UiImages.newPicImages.getImage(83 + this.frameCounter);
    graphics.drawImage(UiImages.newPicImages.image, 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
  }

  /**
   * Completion is checked before progress is raised, so 100 is drawn for at least one frame before
   * gotoNextState runs. While progress stays at 100, gotoNextState is called again every frame.
   */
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
    // The clamp keeps the value at 100 or below, so the == 100 test at the top can match.
    if (this.loadingProgress >= 100) {
      this.loadingProgress = 100;
    }
    // Flash cycle: frameCounter 0 to 4 picks flash images 83 to 87. At 4 the animation steps 19 →
    // 47 → 57 → −1, and −1 makes drawLoading show the static image. At 5 the flash ends.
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
      // Between flashes loadingCounter counts to 10, then starts the next flash from 0.
      this.loadingCounter++;
      // After the last animation the static image bobs: offset 2, 4, 6, 4, 4, then 5. The seventh
      // frame forces progress to 100, which ends the load whatever the random increments reached.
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
    // The numeric anchors are Graphics constants: 20 TOP|LEFT, 24 TOP|RIGHT, 40 BOTTOM|RIGHT, 36
    // BOTTOM|LEFT, 3 HCENTER|VCENTER.
    softKeySprite.setFrame(6);
    softKeySprite.draw(0, 0, 20);
    GameMain.titleSprite().setFrame(0);
    GameMain.titleSprite().draw(240, 10, 24);
    ScreenFx.fillAlpha(0, 130, 240, 190, 0, 50);
    GameMain.frameSprite().setFrame(19);
    GameMain.frameSprite().draw(240, 320, 40);
    GameMain.frameSprite().drawTransformed(0, 320, 36, 2);
    softKeySprite.setFrame(4);
    softKeySprite.draw(0 + GameMain.frameSprite().frameWidth(19) / 2, 320 - GameMain.frameSprite().frameHeight(19) / 2, 3);
    softKeySprite.setFrame(5);
    softKeySprite.draw(240 - GameMain.frameSprite().frameWidth(19) / 2, 320 - GameMain.frameSprite().frameHeight(19) / 2, 3);
    softKeySprite.setFrame(0 + frame);
  }

  public void setNextState(boolean nextStateIsBoard, int nextState) {
    this.nextStateIsBoard = nextStateIsBoard;
    this.nextState = nextState;
  }

  public void gotoNextState() {
    // −1 means stay on the current screen. Otherwise nextStateIsBoard decides whether the board or
    // the canvas takes the target.
    if (this.nextState == -1) {
      return;
    }
    if (this.nextStateIsBoard) {
      MainCanvas.board.gotoState(this.nextState);
    } else {
      this.game.step(this.nextState);
    }
  }

  /**
   * Screens 53 and 54 read input during painting as well as drawing.
   */
  public void paintScreen(Graphics graphics) {
    switch (MainCanvas.screenId) {
      case 2:
        this.drawMainMenu(graphics);
        break;
      case 3:
        this.drawOptions(graphics);
        break;
      case 51:
        this.drawHelp(graphics);
        break;
      case 52:
        this.drawAbout(graphics);
        break;
      case 53:
        this.drawSlots(graphics);
        this.handleSaveInput();
        break;
      case 54:
        this.drawSlots(graphics);
        this.handleSaveInput();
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
        this.updateMainMenu();
        break;
      case 3:
        this.checkLevelUnlock();
        this.updateOptions();
        break;
      case 13:
        this.checkLevelUnlock();
        break;
      case 51:
        this.checkLevelUnlock();
        this.updateHelp();
        break;
      case 52:
        this.checkLevelUnlock();
        this.updateAbout();
        break;
      case 53:
        this.checkLevelUnlock();
        this.updateLoadScreen();
        break;
      case 55:
        this.initLoading();
        break;
      default:
        break;
    }
  }

}
