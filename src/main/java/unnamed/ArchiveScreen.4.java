package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

public class ArchiveScreen {
   public MainCanvas game;
   public final byte category;
   public final byte colCount;
   public int pageCount;
   public final int slotWidth;
   public final int gridRows2;
   public int index;
   public int margin;
   public int columnIndex;
   public int rowCount2;
   public int scrollOffset2;
   int dialogWidth;
   int animX;
   int quantity;
   int animY;
   int flickerX;
   int animTimer;
   public String currencyName;
   public int fadeAlpha;
   public int itemCount;
   public int fadeLevel;
   public Image background;
   public String[] labels;
   public int stateCode;
   public int pendingState;
   public int fontMode;
   public int fontOffset;
   public int drawPhase;
   public int drawCount;
   public TextBox labels2;
   public TextBox bodyBuffer;
   public int visibleRows2;
   public int rowOffset;
   public int[] slotOffsets;
   public int cursorRow2;
   public int rowSpacing2;
   public int rowCount;
   public int slideX;
   public int slideY;
   public int bounceLevel;
   public int frameCounter;
   public boolean animating;
   int pendingAction;
   int pendingRow;
   public int sparkFrame;
   public int sparkTicks;
   public int[] sparkXs;
   public int[] sparkYs;
   public Image[] sparkImages;
   private boolean overlayDrawn;
   /**
    * Maps a list position (cursorRow2 + rowOffset) to the action number that handleMenuInput
    * dispatches on. drawPanel also uses it as the label frame row. For example, position 2 gives
    * action 9, and position 3 gives action 2.
    */
   public static final byte[] rowMap = new byte[]{0, 1, 9, 2, 3, 4, 5};
   public int arrowDir;
   public int listTop;
   public int listCursor;
   public int cursorBlink;
   public int cursorShift;
   public boolean layoutDone;
   public int panelHeight;
   public int panelTargetH;
   public int panelX;
   public int panelY;
   public boolean panelReady;
   public boolean pendingSound;
   public int settingsRow;
   public int soundOn;
   public int soundLevel;
   public int levelShift;
   public boolean hasLevelLock;
   public int rowLimit;
   public int panelTop;
   public int panelMid;
   public int panelW;
   public int panelH;
   private int creditsRow;
   private int creditsRows;
   private int creditsLines;
   public int helpPage;
   public int helpPages;
   public boolean levelChecked;

   public void initStrings() {
      this.loadScreen(84);

      for (int i = 0; i < this.itemCount; ++i) {
         // The labels array must hold at least itemCount entries. A null line is stored as the
         // string "null".
         this.labels[i] = this.labels2.getLine(i) + "";
      }
   }

   /**
    * The text boxes are created on first use. If opening the stream fails, the error is printed
    * and the previous text stays. The draw state is reset either way.
    */
   public void loadScreen(int id) {
      if (this.labels2 == null) {
         this.labels2 = new TextBox();
      }

      if (this.bodyBuffer == null) {
         this.bodyBuffer = new TextBox();
      }

      try {
         this.labels2.setTextFromStream(MainCanvas.resources.openStream(id));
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
      // Slots are pushed off-screen only when coming from screen 0. Arriving from any other screen
      // leaves their offsets as they are, so no slide-in plays.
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
      g.drawImage(GameMain.getMenuBank().getTintedImage(14, (byte)-1, this.slideX), 120, 2, 1 | 16);
      if (this.animating) {
         // The edge code hides an arrow. 1 is passed when the cursor is on the first entry, and 2
         // when cursorRow2 + rowOffset equals rowCount.
         this.drawRow(g, 120, GameMain.getMenuBank().getImage(14).getHeight() + 25 - 17 + this.slideY + 0, this.visibleRows2 * (GameMain.getMenuBank().getImage(1).getHeight() + this.rowSpacing2), this.arrowDir, this.cursorRow2 == 0 && this.rowOffset == 0 ? 1 : (this.cursorRow2 + this.rowOffset == this.rowCount ? 2 : 0), true);
      }

      // arrowDir is cleared right after drawing, so the arrow nudge set by a key press lasts one
      // frame.
      if (this.arrowDir != 0) {
         this.arrowDir = 0;
      }

      for(int row = 0; row < this.visibleRows2; ++row) {
         int y = this.slideY + GameMain.getMenuBank().getImage(14).getHeight() - 17 + 30 + row * (GameMain.getMenuBank().getImage(1).getHeight() + this.rowSpacing2);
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
      // The tint value climbs 10 per frame. Once it reaches 100 it jumps to 255, and from then on
      // bounceLevel rises by one every third frame, up to 5.
      if (this.slideX >= 100) {
         this.slideX = 255;
         faded = true;
      }

      // Slots move 35 px per frame. From -200 the offsets run -165, -130, -95, -60, -25, then 10,
      // and the next frame snaps them to 0. That is one frame of overshoot and seven frames in
      // all.
      for(int i = 0; i < this.slotOffsets.length; ++i) {
         if (this.slotOffsets[i] < 0) {
            this.slotOffsets[i] += 35;
         } else {
            this.slotOffsets[i] = 0;
         }
      }

      // Every slot moves by the same step from the same start, so the last slot being below 0
      // means the slide-in is still running. animating therefore ends up true only once the slide
      // has finished, and arrows and input wait for that.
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
         // Handles the confirm box opened on an earlier frame, chosen by the action that opened
         // it. OK and cancel both close and reset the dialog so that isBusy turns false again.
         switch(this.pendingAction) {
         case 0:
            if (Dialog.isOkPressed()) {
               this.game.clearSaves();
               this.game.step(55);
               this.setPendingAction(false, 6);
               this.game.startNewGame();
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
            // Down on the last visible row scrolls the window by one while entries remain below.
            // At the end of the list it wraps to the first entry.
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
            // Pointer presses arrive as key codes from 4224 on, and the offset is turned into a
            // list position here. Tapping the row that already holds the cursor selects it.
            // Tapping any other row only moves the cursor there, so a new row needs a second tap
            // to select it.
            this.pendingRow = GameScreen.lastKey - 4224 + this.rowOffset;
            if (this.pendingRow == this.cursorRow2 + this.rowOffset) {
               choice = this.cursorRow2 + this.rowOffset;
               this.hasLevelLock = true;
            } else {
               this.cursorRow2 = this.pendingRow - this.rowOffset;
            }
         }

         // Up to here choice is a list position, with -1 meaning nothing was picked. rowMap turns
         // the position into an action number. pendingAction keeps that number, and because the
         // key branch is skipped while a dialog is busy, it still names the open confirm box on
         // later frames.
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
               this.setPendingAction(false, 6);
               this.game.startNewGame();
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
            MainCanvas.effects.openLink(0);
            break;
         case 8:
            SoundPlayer2.stopAll();
            MainCanvas.effects.openPage(0);
            break;
         case 9:
            this.game.step(125);
         }

      }
   }

   public void drawPanel(Graphics g, int x, int y, int row, boolean selected) {
      if (selected) {
         // Sparks are scattered once when a row becomes selected. Up and down key presses clear
         // overlayDrawn so that the newly selected row gets fresh positions.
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
      // Image 10 is a vertical strip of ten equal label frames, and row picks one of them. For
      // example, a 300 px strip gives 30 px frames, and row 2 starts at y 60. A selected row draws
      // from image 11 instead.
      int frameHeight = GameMain.getMenuBank().getImage(10).getHeight() / 10;
      // Java evaluates arguments left to right, so lastImage is read after getImage(10 + frame)
      // has been called in this same call.
      GameScreen.drawClipped(GameMain.getMenuBank().getImage(10 + frame), x - GameMain.getMenuBank().lastImage.getWidth() / 2, y + GameMain.getMenuBank().getImage(1).getHeight() / 2 - frameHeight / 2, 0, row * frameHeight, width, frameHeight);
   }

   /**
    * Every third call switches sparkFrame between 0 and 1 and scatters the sparks again. The
    * selected plate therefore alternates between images 1 and 2 every three frames.
    */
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
         // Each spark is one of the images starting at index 7. It is placed within one plate
         // width on either side of x and within one plate height below y.
         this.sparkImages[i] = GameMain.getMenuBank().getImage(7 + GameScreen.randomInt(0, 2));
         this.sparkXs[i] = GameScreen.randomInt(x - GameMain.getMenuBank().getImage(0).getWidth(), x + GameMain.getMenuBank().getImage(0).getWidth());
         this.sparkYs[i] = GameScreen.randomInt(y, y + GameMain.getMenuBank().getImage(0).getHeight());
      }

   }

   /**
    * edge 1 skips the top arrow, 2 skips the bottom one, and 3 skips both. direction 1 or 2 moves
    * the top or bottom arrow 2 px outward.
    */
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
         // On the first call the panel is set straight to its final size, so the growth in
         // animateDialog is skipped on first entry.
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
      // This centres six rows on y 160, moved down 10. For example, with a frameHeight of 20 the
      // rowStep is 22 and startY = 160 - 66 + 10 = 104.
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
               GameScreen.drawSpriteMirrorH(GameMain.getMenuBank().lastImage, 120 + this.cursorShift, startY + frameHeight / 2 + row * (2 + GameMain.getMenuBank().getImage(4 + this.cursorBlink).getHeight()) + nudge, 4 | 2);
               // The last row takes strip frame 6, so frame 5 is never drawn here.
               GameScreen.drawClipped(GameMain.getMenuBank().getImage(12), 120 - width / 2 + this.cursorShift, startY + row * (2 + GameMain.getMenuBank().getImage(4 + this.cursorBlink).getHeight()), 0, (row == 5 ? 6 : row) * frameHeight, width, frameHeight);
            } else {
               GameScreen.drawClipped(GameMain.getMenuBank().getImage(13), 120 - width / 2 + this.cursorShift, startY + row * (2 + GameMain.getMenuBank().getImage(4 + this.cursorBlink).getHeight()), 0, (row == 5 ? 6 : row) * frameHeight, width, frameHeight);
            }
         }
      }

      // Keys are read only while cursorShift is 0.
      if (this.cursorShift == 0) {
         this.handleDialogInput();
      }

      this.animateDialog();
   }

   public void animateDialog() {
      if (this.panelTargetH < 225) {
         // The panel grows 75 px per frame until it reaches 225, where it is pinned.
         this.panelTargetH += 75;
      } else {
         this.panelHeight = 190;
         this.panelTargetH = 225;
         this.panelReady = true;
      }

      // This keeps the panel centred on (120, 160). For example, with panelTargetH at 225, panelY
      // = 160 - 112 = 48.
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
         // speed is kept as a multiple of 20. For example, 60 gives level 3. A speed of 0 leaves
         // soundLevel at its previous value.
         this.soundLevel = GameScreen.speed / 20;
         Log.log(this.soundLevel + "=setsel");
      }

      this.soundOn = GameMain.battleOpen ? 0 : 1;
      this.levelShift = 0;
   }

   public void paintSettings(Graphics g) {
      this.drawBackground(g);
      this.drawPlate(g, 0, 0, 240, 320, 3);
      this.drawHeader(g, 6, false);
      int left = this.margin + 5;
      int boxHeight = 50;
      int boxWidth = 240 - left * 2;
      int pad = 0;
      int volumeY = 160 - boxHeight - 10;
      int gap = 5;
      int fullWidth = 100;
      // This right-aligns three bars, each one image wide plus gap, leaving 30 px free. For
      // example, with left 15, boxWidth 210 and 12 px bars: 15 + 210 - 51 - 30 = 144.
      int barX = left + boxWidth - 3 * (gap + UiImages.uiImages.getImage(79).getWidth()) - 30;
      if (this.settingsRow == 0 && !Dialog.isBusy()) {
         this.drawImageBox(g, UiImages.newPicImages.getImage(69), UiImages.newPicImages.getImage(71), left, volumeY, boxWidth, boxHeight);
      }

      // The return value is discarded, and the next line draws lastImage.
      UiImages.uiImages.getImage(81);
      g.drawImage(UiImages.uiImages.lastImage, barX - UiImages.uiImages.lastImage.getWidth() - 10, volumeY + boxHeight / 2, 4 | 2);
      int lift = 0;

      for(int i = 0; i < 3; ++i) {
         // Only bars below soundLevel are lit, and only the highest lit bar is lifted by
         // levelShift.
         if (this.soundLevel - 1 == i) {
            lift += this.levelShift;
         }

         if (this.soundLevel > i) {
            g.drawImage(UiImages.uiImages.getImage(79), barX + i * (gap + UiImages.uiImages.lastImage.getWidth()), volumeY + lift + boxHeight / 2, 4 | 2);
         } else {
            g.drawImage(UiImages.uiImages.getImage(80), barX + i * (gap + UiImages.uiImages.lastImage.getWidth()), volumeY + boxHeight / 2, 4 | 2);
         }
      }

      int volumeMidY = volumeY + boxHeight / 2;
      int barsWidth = 3 * (gap + UiImages.uiImages.getImage(79).getWidth());
      this.drawSideArrows(g, barX - 2, volumeMidY, barsWidth, false, 3);
      int toggleY = 170;
      int labelX = barX - UiImages.uiImages.getImage(81).getWidth() - 10;
      if (this.settingsRow == 1 && !Dialog.isBusy()) {
         this.drawImageBox(g, UiImages.newPicImages.getImage(69), UiImages.newPicImages.getImage(71), left, toggleY, boxWidth, boxHeight);
      }

      UiImages.uiImages.getImage(78);
      g.drawImage(UiImages.uiImages.lastImage, labelX, toggleY + boxHeight / 2, 4 | 2);
      int toggleX = labelX + UiImages.uiImages.getImage(78).getWidth() + 10;
      if (this.soundOn == 0) {
         UiImages.uiImages.getImage(63);
         UiImages.uiImages.drawLast(toggleX + 18, toggleY + boxHeight / 2, 4 | 2);
      } else {
         UiImages.newPicImages.getImage(48);
         UiImages.newPicImages.drawLast(toggleX + 18, toggleY + boxHeight / 2, 4 | 2);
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
      // The exit target depends on hasLevelLock. It is set true when a main menu entry is picked
      // and false when a list entry is picked. soundOn is then written to byte slot 17 and saved
      // on either path.
      case -7:
         if (!this.hasLevelLock) {
            this.game.step(6);
            this.game.board.gotoState(97);
         } else {
            this.game.step(2);
         }

         // battleOpen is the inverse of soundOn, matching how initSettings reads it.
         GameMain.battleOpen = this.soundOn == 0;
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

            // The count of 4 keeps the level in 0..3, so speed is in 0..60.
            this.soundLevel = GameScreen.nextIndex(this.soundLevel, 4, false);
            GameScreen.speed = this.soundLevel * 20;
            SoundPlayer2.setVolume(GameScreen.speed, GameScreen.speed);
            if (MainCanvas.screenId != 6) {
               this.checkLevelUnlock();
            }

            // The newest bar is drawn 5 px higher for one frame. paintSettings clears this after
            // drawing.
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
      this.margin = UiImages.uiImages.getImageWidth(8);
      this.panelTop = this.margin + 20;
      this.panelMid = this.margin + 50;
      // For example, with margin 10: panelH = 320 - 20 - 47 = 253, and panelW = 240 - 60 = 180.
      this.panelH = 320 - this.margin * 2 - 17 - 30;
      this.panelW = 240 - this.panelTop * 2;
      this.labels2.setDefaultColor(16777215);
      this.labels2.setLayoutWrapped(this.panelW - 20, this.panelH - 30, true, "\n", null, true, true);
      this.creditsRows = 3;
      this.creditsLines = this.labels2.getLineCount();
   }

   public void paintCredits(Graphics g) {
      this.drawBackground(g);
      this.drawPlate(g, 0, 0, 240, 320, 3);
      this.drawHeader(g, 2 + this.creditsRow, false);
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
         // The credits pages are resources 3..5, chosen by creditsRow. They are reloaded only when
         // the page actually changes. Colour and wrapping are applied again because loadScreen
         // replaces the text.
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
      this.margin = UiImages.uiImages.getImageWidth(8);
      this.panelTop = this.margin + 20;
      this.panelMid = this.margin + 50;
      this.panelH = 320 - this.margin * 2 - 17 - 30;
      this.panelW = 240 - this.panelTop * 2;
      this.labels2.layoutLines(this.panelW - 20, this.panelH - 20);
   }

   public void paintHelp(Graphics g) {
      this.drawBackground(g);
      this.drawPlate(g, 0, 0, 240, 320, 3);
      this.drawHeader(g, 5, false);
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
      // Key -7 falls through into the empty default case, so no break is needed.
      default:
      }
   }

   public void initPause() {
      this.background = this.setBackgroundId(2);
      this.helpPage = 0;
      this.helpPages = 8;
      // State 94 starts at page 1 of 7. Every other state starts at page 0 of 8.
      if (GameMain.gameState == 94) {
         this.helpPage = 1;
         this.helpPages = 7;
      }

   }
}
