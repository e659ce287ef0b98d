/*
 * Drives the game's screen flow, resource loading, play timer, script events and save slots from
 * one object. Callers queue a screen id with step, requestScreen or queueScreen;
 * applyPendingScreen later swaps it into screenId, runs the leave and enter setup, and paint draws
 * whatever screenId names, then ticks the script and draws the shared overlays on top. runPhase
 * loads everything in stages, and its first stage must run before the rest because it creates
 * rawBank, board and stage, which the later stages and most screens use. Saves go through
 * GameScreen.readValue and writeValue, keyed by a record number and an index of slot times 100
 * plus entry, with saveData persisting the store. Screens 119 to 125 form the activation and exit
 * dialogs, and their handlers draw before the main screen switch.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

public class MainCanvas implements Updatable, Animatable, Releasable {
   static int buildKey = 16049303;
   LoadingScreen loadingScreen;
   public GameScreen host;
   public static GameMain board;
   public static Resource rawBank;
   public static int screenId;
   /**
    * A value of -1 means no screen is queued; applyPendingScreen consumes the value and resets it
    * to -1.
    */
   public static int pendingScreen = -1;
   public static int previousScreen = -1;
   /**
    * pendingX and pendingY are reset to 0 on every switch that runs its setup.
    */
   public static int pendingX;
   public static int pendingY;
   public static ArchiveScreen stage;
   MenuController menu;
   /**
    * Each array has one entry for each of the three slots, filled by loadSettings: savedSlots
    * holds the saved step count, savedCounts holds record 305, savedTimes holds elapsed seconds
    * and savedScores holds the saved level.
    */
   public static int[] savedSlots;
   public static int[] savedCounts;
   public static int[] savedTimes;
   public static int[] savedScores;
   public static boolean[] savedFlags;
   public static boolean hasSave = false;
   /**
    * Slot 0 is the one autoSave writes, and autoSaveSlot copies any higher slot into it and then
    * switches to it.
    */
   public static int currentSlot = 0;
   public static MenuScreen effects;
   /**
    * Flat pairs built by loadLevelList: the id is at an even index and its value sits right after
    * it.
    */
   public static int[] idTable;
   public int[] stageLengths;
   /**
    * Passed to SoundPlayer2.setTrackOffsets in runPhase stage 2.
    */
   private int[] offsetTable = new int[]{0, 1, 3, 5, 8, 11};
   public static TextBox stringsA;
   public static TextBox stringsB;
   /**
    * When false at the moment of a switch, only screenId changes; the leave and enter setup is
    * skipped and the flag is set back to true.
    */
   private static boolean queueEnabled = true;
   public static StageScreen stageScreen;
   /**
    * playedMillis counts running time since the last reset; startMillis marks where the current
    * running span began.
    */
   public static long playedMillis = 0L;
   private static long startMillis = 0L;
   private static boolean timerPaused = true;
   /**
    * baseSeconds comes from a restored save, and getElapsedSeconds adds it to playedMillis.
    */
   public static long baseSeconds;
   public static long pauseOffset;
   int menuIndex = 0;
   public int cursor = 0;
   /**
    * Index order matches both the pressedMask bits read in drawKeyTest and the values returned by
    * mapKeyCode: digits 0 to 9, then 10 for star, 11 for hash, 12 to 14 for the soft and select
    * keys, and 15 to 18 for left, right, up and down.
    */
   private String[] keyNames = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#", "s1", "s2", "s3", "左", "右", "上", "下"};
   private TextBox menuList;
   public int counter;
   private int rowCount;
   private int totalCount;
   /**
    * One flag for each script event id below 100, set by finishEvent and stored per slot in record
    * 1985 at index slot times 100 plus id.
    */
   public static boolean[] collected = new boolean[100];
   public static boolean loading = false;
   /**
    * These arrays hold the MIDP Graphics anchor constants for LEFT, HCENTER and RIGHT, then TOP,
    * VCENTER and BOTTOM, and run parallel to the name arrays below.
    */
   private int[] hAlignFlags = new int[]{4, 1, 8};
   private int[] vAlignFlags = new int[]{16, 2, 32};
   private String[] hAlignNames = new String[]{"LEFT", "HCENTER", "RIGHT"};
   private String[] vAlignNames = new String[]{"TOP", "VCENTER", "BOTTOM"};
   /**
    * These are the MIDP Sprite transform values in the same order as flipNames; for example ROT90
    * is 5 and MIRROR is 2.
    */
   private int[] flipOrder = new int[]{0, 5, 3, 6, 2, 7, 1, 4};
   private String[] flipNames = new String[]{"NONE", "ROT90", "ROT180", "ROT270", "MIRROR", "MIRROR_90", "MIRROR_180", "MIRROR_270"};
   private int screenHeight;
   private int fontHeight;
   private int selectedRow;
   /**
    * The font test steps by 1, 10 or 100; the unit buttons set this field.
    */
   private int stepSize = 10;
   private int blinkTick;
   public static int paintLevel = 0;
   public static Payload[] themes = new Payload[]{new Payload(16777215), new Payload(new int[]{10812, 4892}, new int[]{4194424, 1900854}), new Payload(new int[]{10812, 4892}, new int[]{7209472, 2098176}), new Payload(new int[]{10812, 4892}, new int[]{5719296, 2233344}), new Payload(new int[]{10812, 4892}, new int[]{10812, 4892})};
   /**
    * Both texts embed the price from getStep and are built once, when the field is initialized.
    */
   private String promptText = "试玩结束。获得《明星拖拉机（升级）2011新版》游戏完整版，只须激活费用" + this.getStep() + "元，一次激活终身使用（需要使用CMWAP 联网，如果您以前成功激活了本游戏，则本次激活不会收费)！";
   private String buyText = "尊敬的客户，您即将购买：\n游戏名称：明星拖拉机（升级）2011新版\n服务提供商：示例公司\n\n资费说明：" + this.getStep() + "元\n\n点击“确认”按钮确认购买。\n中国移动";
   private Image logoImage;
   public static byte pendingAction = -1;
   public PaymentClient payment;
   /**
    * True while the game is not activated; it follows PaymentClient.paid.
    */
   public static boolean demoMode = true;
   /**
    * This one TextBox is reused by screens 119, 120 and 122, each re-laid out on entry;
    * handleDialogResult drops it so it is created again later.
    */
   private TextBox dialog;
   private int animTick = 0;
   private int unusedCounter = 0;
   /**
    * exitRequested is set when the more-games screen is confirmed; exitDone is set just before the
    * MIDlet is destroyed, and it suppresses the prompt on screen 125.
    */
   private boolean exitRequested;
   private boolean exitDone;
   private final String gameUrl;
   /**
    * This is the number of glyph cells across 240 pixels; a 12-pixel glyph gives 20. The static
    * initializer reads GameScreen.font, so the font must be set before this class is first used.
    */
   private static final int cellWidth = 240 / GameScreen.font.stringWidth("正");
   public ScriptRunner script;
   /**
    * True while a script event runs; updateScript ticks the script only while this is set.
    */
   private boolean busy;
   /**
    * Set once event 93 finishes, as the last link of the chain in finishEvent.
    */
   public static boolean finished = false;
   public boolean needsRedraw;
   public int lastFunc;
   public int state;
   /**
    * The hero tile packed as tileX shifted left 8 bits, OR tileY; for example, tile (5,12) is
    * stored as 1292.
    */
   public int mode;

   /**
    * screenId starts at -1, so the first applied switch records -1 as previousScreen; step(56)
    * queues the menu screen as the first screen shown.
    */
   public MainCanvas(GameScreen canvas) {
      this.gameUrl = "http://games.portal.example/gamecms/go/jpgd";
      this.busy = false;
      this.needsRedraw = false;
      this.state = 0;
      this.host = canvas;
      screenId = -1;
      this.loadingScreen = new LoadingScreen(this);
      logSettings();
      this.menu = new MenuController(this);
      this.step(56);
   }

   public static void logSettings() {
      // Writes a fixed block of setting lines to the log.
      Log.log("");
      Log.log("/******************* Setting(start) *******************/");
      Log.log("Current debug pri : " + Log.formatByte((byte)0));
      Log.log("isGJ : false");
      Log.log("isTB : true");
      Log.log("/******************** Setting(end)  *******************/");
      Log.log("");
      if("mota_v2".equals("gamename_v1")) {
         for(int i = 0; i < 50; ++i) {
            System.out.println("请修改RMS的名字。");
         }
      }

   }

   /**
    * Dispatches on the id of the dialog that was closed: dialog 0 returns to screen 2, while
    * dialogs 1 and 2 show the chosen index or counter value in a new text dialog.
    */
   public void stop() {
      switch(Dialog.getDialogId()) {
      case 0:
         this.step(2);
         break;
      case 1:
         Dialog.showText("你选择的索引：" + Dialog.getSelectedIndex(), 15);
         break;
      case 2:
         Dialog.showText("你选择的数值：" + Dialog.getCounterValue(), 15);
      }

   }

   /**
    * Only callback 3 has an action, which is to return to screen 2.
    */
   public void release() {
      switch(Dialog.getCallbackId()) {
      case 3:
         this.step(2);
      }

   }

   /**
    * Fills the cached per-slot arrays from the persisted records. The menu can then show the three
    * slots without loading each one.
    */
   public void loadSettings() {
      savedFlags = new boolean[3];

      for(int i = 0; i < 3; ++i) {
         savedFlags[i] = GameScreen.readValue(65, i) == 1;
      }

      hasSave = GameScreen.readByte(49) == 1;
      savedSlots = new int[3];
      savedCounts = new int[3];
      savedTimes = new int[3];
      savedScores = new int[3];

      for(int i = 0; i < 3; ++i) {
         savedSlots[i] = GameScreen.readValue(1553, i);
         // A negative read is shifted by 256, so -56 becomes 200; this treats the record as an
         // unsigned byte, the same way readSaveSlot treats stepCount.
         if(savedSlots[i] < 0) {
            savedSlots[i] += 256;
         }
      }

      for(int i = 0; i < 3; ++i) {
         savedCounts[i] = GameScreen.readValue(305, i);
      }

      for(int i = 0; i < 3; ++i) {
         savedTimes[i] = GameScreen.readValue(116, i);
      }

      for(int i = 0; i < 3; ++i) {
         savedScores[i] = GameScreen.readValue(353, i);
      }

   }

   /**
    * The tens digit picks the stage, so phases 0 to 9 run stage 0 and phase 23 runs stage 2. Stage
    * 3 and any phase of 50 or more do nothing. Stage 0 must come first because later stages read
    * rawBank and board.
    */
   public void runPhase(int phase) {
      switch(phase / 10) {
      case 0:
         // This is set before loadResources so that text laid out during loading uses a height of
         // 16.
         GameScreen.fontHeight = 16;

         try {
            // A failure is only printed, and construction of the game objects goes on regardless.
            this.loadResources();
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         board = new GameMain(this);
         effects = new MenuScreen(this);
         board.defaultSpeed = 5;
         UiImages.loadImages();
         stage = new ArchiveScreen(this);
         stage.itemData = new RecordTable(this);
         stage.itemData.initFlags();
         stage.itemData.parseRecords();
         Dialog.init(this);
         ScriptVm.initTables();
         stageScreen = new StageScreen(board);
         TextBox.loadFont();
         break;
      case 1:
         this.loadLevelList();
         this.loadScriptFile(1);
         break;
      case 2:
         SoundPlayer2.init();
         SoundPlayer2.setTrackOffsets(this.offsetTable);
         SoundPlayer2.setVolume(GameScreen.speed, GameScreen.speed);
         break;
      case 3:
         break;
      case 4:
         this.loadSettings();
         // Battles are open when byte 17 is 0.
         GameMain.BattleOpen = GameScreen.readByte(17) == 0;
      }

   }

   // Reads "id|value" lines from raw resource 6 into pairs of idTable.
   public void loadLevelList() {
      TextBox lines = new TextBox();

      try {
         lines.setTextFromStream(rawBank.openFrameStream(6));
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // The array holds two ints per text line.
      idTable = new int[lines.getLineCount() * 2];

      for(int i = 0; i < lines.getLineCount(); ++i) {
         String line = lines.getLine(i);
         // A line "12|40" stores 12 at the even index and 40 after it. A line without "|" gives
         // indexOf -1, and substring then throws.
         idTable[i * 2] = Integer.parseInt(line.substring(0, line.indexOf("|")));
         idTable[i * 2 + 1] = Integer.parseInt(line.substring(1 + line.indexOf("|")));
      }

   }

   /**
    * Linear search that returns the value of the first matching id, or -1 when none matches.
    * loadLevelList must have run first, since idTable is otherwise null.
    */
   public static int lookupIdValue(int id) {
      for(int i = 0; i < idTable.length / 2; ++i) {
         if (id == idTable[i * 2]) {
            return idTable[i * 2 + 1];
         }
      }

      return -1;
   }

   public void loadStageLengths() {
      // Sized to collected.length (100). Resource 0 holds one integer per line, so a 101st line
      // would overrun the array.
      this.stageLengths = new int[collected.length];
      TextBox temp = new TextBox();

      try {
         temp.setTextFromStream(rawBank.openFrameStream(0));
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      System.out.println(" temp.getLines()=" + temp.getLineCount() + " " + this.stageLengths.length);

      for(int i = 0; i < temp.getLineCount(); ++i) {
         this.stageLengths[i] = Integer.parseInt(temp.getLine(i));
      }

   }

   /**
    * Order matters here: loadData comes before initPayment, which reads byte 33, and rawBank is
    * loaded before the stage lengths and string tables read from it.
    */
   public void loadResources() {
      try {
         Log.logByte("loading.....", (byte)1);
         GameScreen.loadData();
         this.initPayment();
         rawBank = Resource.load("raw", 0);
         this.loadStageLengths();
         // Rounds the row count up for a partial row of 16; for example, a totalCount of 35 leaves
         // a remainder of 3 and adds one row.
         if(this.totalCount % 16 != 0) {
            ++this.rowCount;
         }

         stringsA = new TextBox();
         stringsA.setTextFromStream(rawBank.openFrameStream(10));
         stringsB = new TextBox();
         stringsB.setTextFromStream(rawBank.openFrameStream(7));
         // Writes -1 to record 1 at index 0, persists it, then reads it back and prints it. This
         // happens on every load.
         GameScreen.writeValue(-1, 1, 0);
         GameScreen.saveData();
         int value = GameScreen.readValue(1, 0);
         System.out.println("i = " + value);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Resumes sound and, if the archive screen exists, hides its popup and menu and rechecks level
    * unlocks.
    */
   public void resumeGame() {
      SoundPlayer2.resume();
      if(stage != null) {
         stage.popupVisible = false;
         stage.menuVisible = false;
         stage.checkLevelUnlock();
      }
   }

   public void stopSound() {
      SoundPlayer2.stopAll();
   }

   public void onKeyPressed(int keyCode) {
   }

   public void onKeyReleased(int keyCode) {
   }

   public void onHide() {
   }

   /**
    * Turns a MIDP key code into an index into keyNames. Digit codes 48 to 57 subtract '0', so 53
    * becomes 5; negative soft and direction codes map to 12 to 18, and any other code gives -1.
    */
   public int mapKeyCode(int keyCode) {
      if(keyCode >= 48 && keyCode <= 57) {
         return keyCode - '0';
      } else {
         switch(keyCode) {
         case -7:
            return 13;
         case -6:
            return 12;
         case -5:
            return 14;
         case -4:
            return 16;
         case -3:
            return 15;
         case -2:
            return 18;
         case -1:
            return 17;
         case 35:
            return 11;
         case 42:
            return 10;
         default:
            return -1;
         }
      }
   }

   /**
    * Applies at most one queued screen. It records the old id, runs leaveScreen and enterScreen,
    * then does per-screen setup. The loading screen, archive screen and effects are told about the
    * change only after that setup, so they see the new screenId.
    */
   public void applyPendingScreen() {
      if(pendingScreen >= 0) {
         previousScreen = screenId;
         screenId = pendingScreen;
         pendingScreen = -1;
         if(!queueEnabled) {
            queueEnabled = true;
         } else {
            pendingX = 0;
            pendingY = 0;
            this.leaveScreen();
            this.enterScreen();
            switch(screenId) {
            case 0:
               stageScreen.selectScene(6);
               break;
            case 2:
               board.inGame = false;
               break;
            case 3:
               this.counter = 0;
               break;
            case 6:
               stage.popupVisible = false;
               stage.menuVisible = false;
               break;
            case 11:
               this.loadHelpText();
               break;
            case 13:
               // The scene screen is created here if it is missing, before scene 5 is selected.
               if(stageScreen == null) {
                  stageScreen = new StageScreen(board);
               }

               stageScreen.selectScene(5);
               break;
            case 55:
               SoundPlayer2.stopMusic();
               break;
            case 56:
               this.menu.open();
            }

            this.loadingScreen.enterLoading();
            if(stage != null) {
               stage.updateScreen();
            }

            if(effects != null) {
               effects.updateState();
            }

         }
      }
   }

   /**
    * Always releases the loading screen; NPC sprites are freed only when the screen being left is
    * 0.
    */
   private void leaveScreen() {
      this.loadingScreen.release();
      switch(previousScreen) {
      case 0:
         BattleScreen.disposeNpcSprites();
         break;
      }

   }

   /**
    * Static form of step for callers without an instance; both queue with the setup enabled.
    */
   public static void requestScreen(int screen) {
      queueScreen(screen, true);
   }

   public void step(int screen) {
      queueScreen(screen, true);
   }

   /**
    * Only the last id queued before applyPendingScreen runs takes effect.
    */
   public static void queueScreen(int screen, boolean enabled) {
      queueEnabled = enabled;
      pendingScreen = screen;
   }

   /**
    * Anchor 20 is TOP plus LEFT, so the text starts 6 px from the left edge at y 301 on the 240 by
    * 320 layout.
    */
   public static void drawBottomLeftText(String text, int color) {
      GameScreen.gfx.setColor(color);
      GameScreen.gfx.drawString(text, 6, 301, 20);
   }

   /**
    * Anchor 24 is TOP plus RIGHT, so the text ends at x 234.
    */
   public static void drawBottomRightText(String text, int color) {
      GameScreen.gfx.setColor(color);
      GameScreen.gfx.drawString(text, 234, 301, 24);
   }

   /**
    * Zeroes the count and leaves the timer paused; startTimer must be called before any time
    * accumulates.
    */
   public static void resetTimer() {
      playedMillis = 0L;
      timerPaused = true;
      startMillis = System.currentTimeMillis();
   }

   /**
    * Adds the time since the last tick and restarts the span, so repeated ticks never count the
    * same milliseconds twice; while paused it does nothing.
    */
   public static void tickTimer() {
      if(!timerPaused) {
         playedMillis += System.currentTimeMillis() - startMillis;
         startMillis = System.currentTimeMillis();
      }

   }

   /**
    * Integer division truncates; playedMillis 4500 with baseSeconds 60 gives (4500 + 60000) / 1000
    * = 64.
    */
   public static int getElapsedSeconds() {
      return (int)((playedMillis + baseSeconds * 1000L) / 1000L);
   }

   /**
    * Banks the running span minus pauseOffset and then clears the offset. For example, a start at
    * 1000, a stop at 6000 and an offset of 2000 add 3000.
    */
   public static void stopTimer() {
      if(!timerPaused) {
         playedMillis += System.currentTimeMillis() - startMillis - pauseOffset;
         pauseOffset = 0L;
         timerPaused = true;
      }

   }

   /**
    * Starts only from the paused state and resets startMillis, so time spent paused is never
    * counted.
    */
   public static void startTimer() {
      if(timerPaused) {
         timerPaused = false;
         startMillis = System.currentTimeMillis();
      }

   }

   public boolean canRender(Graphics graphics) {
      return true;
   }

   /**
    * Draw order sets layering: the purchase and exit screens first, then the body of screenId,
    * then the script tick (skipped on screen 55), and then the scene, loading, archive and effects
    * overlays. Dialog is drawn last, on top.
    */
   public void paint(Graphics graphics) {
      if(this.canRender(graphics)) {
         this.drawScreenBody(graphics);
         switch(screenId) {
         case 0:
            this.drawIntro();
            break;
         case 6:
            // The game screen advances its logic inside paint, in this order, before drawing, so
            // game speed follows the paint rate.
            board.applyPendingState();
            board.updateGame();
            board.update();
            board.drawGame(graphics);
            break;
         case 7:
            GameScreen.fillScreen(0);
            graphics.setColor(16777215);
            graphics.drawString("发送中，请稍候...", 120, 160, 17);
            break;
         case 8:
            this.drawKeyTest(graphics);
            break;
         case 9:
            this.drawTestScreen(graphics);
            break;
         case 10:
            this.drawFontTest(graphics);
            break;
         case 11:
            this.drawHelp(graphics);
            break;
         case 13:
            if(stageScreen != null) {
               stageScreen.paintScene(graphics);
            }

            // Image 29 of the misc bank is drawn with anchor 40, BOTTOM plus RIGHT, at the screen
            // corner.
            Resource bank = GameMain.getMiscPics();
            bank.getImage(29);
            bank.drawFrame(237, 317, 40);
            // Returns to screen 0 when the scene ends or when key code -7 is pressed.
            if(stageScreen.isSceneDone() || GameScreen.lastKey == -7) {
               this.step(0);
            }
            break;
         case 56:
            this.menu.paint(graphics);
         }

         if(screenId != 55) {
            this.updateScript();
         }

         if(stageScreen != null) {
            stageScreen.updateState(graphics);
         }

         this.loadingScreen.render();
         if(stage != null) {
            stage.update();
            stage.paintScreen(graphics);
         }

         if(effects != null) {
            effects.renderState();
         }

         Dialog.paint(graphics);
      }
   }

   public int getFrame() {
      return screenId;
   }

   /**
    * Lists the names of pressed keys by testing bits 0 to 19 of pressedMask, skipping bit 19
    * because keyNames has 19 entries; a mask of binary 101 gives "0,2,".
    */
   private void drawKeyTest(Graphics graphics) {
      GameScreen.fillScreen(0);
      graphics.setColor(16777215);
      graphics.drawString("键值：" + GameScreen.heldKey, 120, 20, 17);
      String pressed = "";

      for(int i = 0; i < 20; ++i) {
         if((GameScreen.pressedMask >> i & 1) > 0 && i < this.keyNames.length) {
            pressed = pressed + this.keyNames[i] + ",";
         }
      }

      graphics.drawString(pressed, 120, 160, 17);
      switch(GameScreen.lastKey) {
      // Key code 48, the digit 0, leaves the test for screen 2.
      case 48:
         this.step(2);
      }

      this.drawOverlay(graphics);
   }

   private void drawIntro() {
      // Any lastKey other than 268435455 skips the intro to screen 2.
      if(GameScreen.lastKey != 268435455) {
         this.step(2);
      }

      GameScreen.gfx.setColor(16777215);
      GameScreen.gfx.fillRect(0, 0, 240, 320);
      stageScreen.paintScene(GameScreen.gfx);
   }

   /**
    * Sets up a fresh game on level 32 in slot 0 with a zero timer. Event 0 is queued without an
    * immediate tick, so the collected flags are cleared before the script first runs.
    */
   public void initNewGame() {
      loading = true;
      resetTimer();
      baseSeconds = 0L;
      currentSlot = 0;
      board.currentLevel = 32;
      board.reset(true);
      // State 0 builds the start floor on the first frame of screen 6, whatever state a game left.
      board.gotoState(0);
      this.runEvent(0, false);
      collected = new boolean[100];
   }

   /**
    * Restores a slot in dependency order. It first stops any running event, then restores the
    * timer base from the saved seconds so elapsed time continues from there. Saved values are read
    * before initLevel, and the saved floor tiles are laid over the fresh level afterwards.
    */
   public void restoreSlot(int slot) {
      this.openShop();
      loading = false;
      board.reset(false);
      resetTimer();
      baseSeconds = savedTimes[slot];
      currentSlot = slot;
      this.readSaveSlot(slot);
      this.step(6);
      board.gotoState(1);
      board.initLevel(true);
      this.readBoard(currentSlot, board.currentLevel);
      // Flying is also unlocked when a save exists and archive item 2 is unlocked, on top of the
      // flag read from the slot.
      if(hasSave && stage.itemData.unlocked[2]) {
         board.flyUnlocked = true;
      }

      // The high byte of mode is the tile x and the low byte is the tile y, as packed by
      // writeSave.
      board.hero.setTile(this.mode >> 8, this.mode & 255);
      // Each call passes the difference between the target origin (hero pixel minus 120 across,
      // minus 200 down) and the current scroll.
      board.map.scrollX(board.hero.pixelX - 120 - board.map.getScrollX());
      board.map.scrollY(board.hero.pixelY - 200 - board.map.getScrollY());
   }

   private void drawTestScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.drawString("7,9,*,0,#测试", 120, 160, 17);
      drawBottomRightText("返回", 16777215);
      Dialog.showPrompt();
      // Key code -7 is acted on only while no dialog is busy; it closes the prompt and returns to
      // screen 2.
      if(!Dialog.isBusy()) {
         switch(GameScreen.lastKey) {
         case -7:
            Dialog.close();
            this.step(2);
         }
      }

   }

   /**
    * Help text comes from raw resource 2. It is laid out 220 px wide and two font lines shorter
    * than the 320 px screen, with "\\" and "|" as the separators passed to the layout.
    */
   private void loadHelpText() {
      this.menuList = new TextBox();
      this.menuList.setTextFromStream(rawBank.openFrameStream(2));
      this.menuList.setDefaultColor(16777215);
      this.menuList.setLayout(220, 320 - GameScreen.fontHeight * 2, "\\", "|", false, true);
      this.menuList.setScrollBarWidth(5);
   }

   private void drawHelp(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      this.menuList.drawTextFlags(10, GameScreen.fontHeight, 20, false, true, 2, null);
      switch(GameScreen.lastKey) {
      case -7:
         this.step(2);
      }

   }

   public void drawOverlay(Graphics graphics) {
   }

   /**
    * A tuning screen that adjusts a test screen height (row 0) and font height (row 1). Each touch
    * region is registered with getDefaultResult under an id that the lastKey switch below handles,
    * so a tap acts like a key.
    */
   private void drawFontTest(Graphics graphics) {
      graphics.setClip(0, 0, GameScreen.screenWidth, 1000);
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameScreen.screenWidth, 1000);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, GameScreen.screenWidth, this.screenHeight);
      if(this.screenHeight > 0) {
         graphics.setColor(16711935);
         // The marker line is drawn when blinkTick modulo 10 is at most 5, which is 6 frames out
         // of every 10.
         if(this.blinkTick % 10 <= 5) {
            graphics.drawLine(0, this.screenHeight - 1, GameScreen.screenWidth, this.screenHeight - 1);
         }

         ++this.blinkTick;
      }

      int labelWidth = GameScreen.font.stringWidth("屏幕");
      graphics.setColor(1868026);
      graphics.fillRect(GameScreen.screenWidth - labelWidth, 30 * this.selectedRow, labelWidth, GameScreen.fontHeight);
      graphics.setColor(16711680);
      graphics.drawString("屏幕", GameScreen.screenWidth, 0, 16 | 8);
      graphics.drawString("字体", GameScreen.screenWidth, 30, 16 | 8);
      GameScreen.getDefaultResult(100, GameScreen.screenWidth - labelWidth, 0, labelWidth, 29);
      GameScreen.getDefaultResult(101, GameScreen.screenWidth - labelWidth, 30, labelWidth, 29);
      // Step size 1 highlights row 0, step size 10 row 1, and anything else row 2.
      int unitRow = this.stepSize == 1?0:(this.stepSize == 10?1:2);
      int unitWidth = GameScreen.font.stringWidth("100");
      graphics.setColor(1868026);
      graphics.fillRect(GameScreen.screenWidth - unitWidth, 100 + unitRow * 30, unitWidth, GameScreen.fontHeight);
      graphics.setColor(16711680);
      graphics.drawString("单位", GameScreen.screenWidth, 70, 16 | 8);
      graphics.drawString("1", GameScreen.screenWidth - unitWidth / 2, 100, 1 | 16);
      graphics.drawString("10", GameScreen.screenWidth - unitWidth / 2, 130, 1 | 16);
      graphics.drawString("100", GameScreen.screenWidth - unitWidth / 2, 160, 1 | 16);

      for(int i = 0; i < 3; ++i) {
         GameScreen.getDefaultResult(1000 + i, GameScreen.screenWidth - unitWidth, 100 + i * 30, unitWidth, 29);
      }

      graphics.setColor(65535);
      graphics.fillRect(GameScreen.screenWidth / 2 - 80, 80, 160, this.fontHeight);
      graphics.setColor(16711935);
      graphics.drawString("屏幕H:" + this.screenHeight, GameScreen.screenWidth / 2, 50, 17);
      graphics.drawString("字体H:" + this.fontHeight, GameScreen.screenWidth / 2, 80, 17);
      GameScreen.getDefaultResult(50, GameScreen.screenWidth / 2 - 30, 0, 60, 50);
      // Region ids 50 and 56 equal the codes of keys 2 and 8, so tapping minus or plus acts the
      // same as those keys.
      GameScreen.getDefaultResult(56, GameScreen.screenWidth / 2 - 30, 110, 60, 50);
      graphics.setColor(16739328);
      graphics.drawRect(GameScreen.screenWidth / 2 - 30, 0, 60, 50);
      graphics.drawRect(GameScreen.screenWidth / 2 - 30, 110, 60, 50);
      graphics.drawString("-", GameScreen.screenWidth / 2, 15, 1 | 16);
      graphics.drawString("+", GameScreen.screenWidth / 2, 125, 1 | 16);
      switch(GameScreen.lastKey) {
      case -7:
         this.step(2);
         break;
      case 50:
         switch(this.selectedRow) {
         case 0:
            // Screen height is clamped to 0 to 1000. Font height is clamped only at 0, and each
            // change moves it by at most 10.
            this.screenHeight -= this.stepSize;
            if(this.screenHeight < 0) {
               this.screenHeight = 0;
            }
            break;
         case 1:
            this.fontHeight -= Math.min(10, this.stepSize);
            if(this.fontHeight < 0) {
               this.fontHeight = 0;
            }
         }
         break;
      case 56:
         switch(this.selectedRow) {
         case 0:
            this.screenHeight += this.stepSize;
            if(this.screenHeight > 1000) {
               this.screenHeight = 1000;
            }
            break;
         case 1:
            this.fontHeight += Math.min(10, this.stepSize);
         }
         break;
      case 100:
         this.selectedRow = 0;
         break;
      case 101:
         this.selectedRow = 1;
         break;
      case 1000:
         this.stepSize = 1;
         break;
      case 1001:
         this.stepSize = 10;
         break;
      case 1002:
         this.stepSize = 100;
      }

   }

   /**
    * No event is handled; every value returns at once.
    */
   public static void onScriptEvent(int event) {
      switch(event) {
      default:
         return;
      }
   }

   public void onScriptCommand(int command) {
      switch(command) {
      default:
         return;
      }
   }

   /**
    * Action 2 returns to screen 2. Any other action resumes play on screen 6 in board state 1.
    */
   private void handleDialogResult() {
      if(pendingAction == 2) {
         this.step(2);
      } else {
         this.step(6);
         board.gotoState(1);
      }

      this.dialog = null;
   }

   private void cleanupPurchase() {
   }

   /**
    * Byte 33 is the persisted activation flag that advance writes, and demoMode is kept as its
    * opposite.
    */
   private void initPayment() {
      this.payment = new PaymentClient(this);
      PaymentClient.paid = GameScreen.readByte(33) == 1;
      demoMode = !PaymentClient.paid;
   }

   /**
    * Per-screen setup run once on entry. The activation screens flow from 122 (prompt) to 119
    * (purchase) to 121 (request) to 120 (result), and back to 122 on retry.
    */
   private void enterScreen() {
      switch(screenId) {
      case 2:
         this.exitRequested = false;
         this.logoImage = null;
         break;
      case 119:
         if(this.dialog == null) {
            this.dialog = new TextBox();
         }

         // Text is drawn in black because drawBuyScreen paints a light background.
         this.dialog.setDefaultColor(0);
         this.dialog.setText(this.buyText);
         this.dialog.layoutLines(220, 280);
         this.dialog.setScrollBarWidth(8);
         break;
      case 120:
         if(this.dialog == null) {
            this.dialog = new TextBox();
         }

         this.dialog.setDefaultColor(16777215);
         this.dialog.setText(this.payment.getResultText());
         this.dialog.layoutLines(220, 280);
         this.dialog.setScrollBarWidth(8);
         break;
      case 121:
         this.payment.clearParams();
         this.payment.addParam("sender", "202");
         this.payment.addParam("cpId", "CP_ID");
         this.payment.addParam("cpServiceId", "CP_SERVICE_ID");
         int price = this.getStep();
         if(price != 12) {
            this.payment.addParam("packageId", "PACKAGE_ID");
         }

         // The key parameter is read from the MIDlet's application properties.
         this.payment.addParam("fid", "1000");
         this.payment.addParam("key", STA.instance.getAppProperty("key"));
         this.payment.send();
         // Resetting the tick makes the activation dots start from none.
         this.animTick = 0;
         break;
      case 122:
         SoundPlayer2.stopMusic();
         if(this.dialog == null) {
            this.dialog = new TextBox();
         }

         this.dialog.setDefaultColor(16777215);
         this.dialog.setText(this.promptText);
         this.dialog.layoutLines(220, 280);
         this.dialog.setScrollBarWidth(8);
         break;
      case 123:
         SoundPlayer2.stopMusic();
         // The logo is loaded once. A failed load leaves it null, and drawMoreGames then skips the
         // image.
         if(this.logoImage == null) {
            try {
               this.logoImage = Image.createImage("/logo2/last.png");
            } catch (Exception ex) {
               ;
            }
         }
         break;
      case 124:
         SoundPlayer2.stopMusic();
         break;
      // Unpauses and stops music before exitGame runs.
      case 125:
         GameScreen.setPaused(false);
         SoundPlayer2.stopMusic();
         this.exitGame();
      }

   }

   /**
    * Handles screens 119 to 125, which draw before the main screen switch in paint.
    */
   private void drawScreenBody(Graphics graphics) {
      switch(screenId) {
      case 119:
         this.drawBuyScreen(graphics);
         break;
      case 120:
         this.drawRetryScreen(graphics);
         break;
      case 121:
         this.drawActivating(graphics);
         break;
      case 122:
         this.drawConfirmScreen(graphics);
         break;
      case 123:
         this.drawMoreGames(graphics);
         break;
      case 124:
         this.drawExitConfirm(graphics);
         break;
      case 125:
         // The "press any key" page appears only when isSimulated is false and the exit has not
         // yet finished; a key pauses, cleans up and returns to screen 2.
         if(!this.isSimulated() && !this.exitDone) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString("按任意键返回", 120, 160, 17);
            if(GameScreen.lastKey != 268435455) {
               GameScreen.setPaused(true);
               this.cleanupPurchase();
               this.step(2);
            }
         }
      }

   }

   /**
    * The result page branches on whether payment succeeded. When paid, only "continue" is offered,
    * and keys -6, -5 and 53 leave through handleDialogResult. When unpaid, the same keys retry
    * from prompt 122 and -7 goes back to screen 2.
    */
   private void drawRetryScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      this.dialog.drawText(5, 10, false, 2);
      if(PaymentClient.paid) {
         drawBottomLeftText("继续", 16777215);
      } else {
         drawBottomLeftText("重试", 16777215);
         drawBottomRightText("返回", 16777215);
      }

      switch(GameScreen.lastKey) {
      case -7:
         if(!PaymentClient.paid) {
            this.step(2);
         }
         break;
      case -6:
      case -5:
      case 53:
         if(PaymentClient.paid) {
            this.handleDialogResult();
         } else {
            this.step(122);
         }
      }

   }

   /**
    * The price in yuan used in both texts and in the request.
    */
   public int getStep() {
      return 12;
   }

   /**
    * Persists the activation flag only on success, so the next launch's initPayment reads byte 33
    * as 1. It then pauses and shows result screen 120 in every case.
    */
   public void advance() {
      if(PaymentClient.paid) {
         GameScreen.writeByte((byte)1, 33);
         GameScreen.saveData();
         demoMode = false;
      }

      GameScreen.setPaused(true);
      this.step(120);
      Log.log("endToResult()");
   }

   /**
    * animTick cycles 0 to 29 and draws animTick / 5 dots, so up to 5. At tick 17, three dots are
    * drawn at x 103, 111 and 119.
    */
   private void drawActivating(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      int lineHeight = GameScreen.fontHeight;
      int centerX = 120;
      int textY = 160 - lineHeight;
      graphics.drawString("激活中", centerX, textY, 17);
      ++this.animTick;
      this.animTick %= 30;
      int spacing = 8;

      for(int i = 0; i < this.animTick / 5; ++i) {
         graphics.fillRect(centerX - 1 - 2 * spacing + i * spacing, textY + lineHeight + 5, 2, 2);
      }

   }

   /**
    * Key -6 moves on to purchase screen 119; key -7 abandons to screen 2.
    */
   private void drawConfirmScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      this.dialog.drawText(5, 10, false, 2);
      drawBottomLeftText("确认", 16777215);
      drawBottomRightText("返回", 16777215);
      switch(GameScreen.lastKey) {
      case -7:
         this.step(2);
         break;
      case -6:
         this.step(119);
      }

   }

   /**
    * Key -6 unpauses and sends the request on screen 121; key -7 backs out to prompt 122.
    */
   private void drawBuyScreen(Graphics graphics) {
      graphics.setColor(15265527);
      graphics.fillRect(0, 0, 240, 320);
      this.dialog.drawText(5, 10, false, 2);
      drawBottomLeftText("确认", 0);
      drawBottomRightText("返回", 0);
      switch(GameScreen.lastKey) {
      case -7:
         this.step(122);
         break;
      case -6:
         GameScreen.setPaused(false);
         this.step(121);
      }

   }

   public boolean isSimulated() {
      return true;
   }

   private boolean isBlockedPlatform() {
      return "Nokia".equals("Samsung");
   }

   /**
    * Every branch first tries to open the game page, with failures ignored. exitDone is set right
    * before notifyDestroyed, and the second and third branches destroy the MIDlet in some cases
    * only when exitRequested is set.
    */
   private void exitGame() {
      this.exitDone = false;
      if(this.isSimulated()) {
         try {
            this.openUrl();
         } catch (Exception ex) {
            ;
         }

         this.exitDone = true;
         STA.instance.notifyDestroyed();
      } else if(this.isBlockedPlatform()) {
         try {
            this.openUrl();
         } catch (Exception ex) {
            ;
         }

         if(this.exitRequested) {
            this.exitDone = true;
            STA.instance.notifyDestroyed();
         }

      } else if("Nokia".equals("sonyericsson")) {
         try {
            this.openUrl();
         } catch (Exception ex) {
            if(this.exitRequested) {
               this.exitDone = true;
               STA.instance.notifyDestroyed();
            }

            return;
         }

         this.exitDone = true;
         STA.instance.notifyDestroyed();
      } else {
         try {
            this.openUrl();
         } catch (Exception ex) {
            ;
         }

         this.exitDone = true;
         STA.instance.notifyDestroyed();
      }
   }

   /**
    * A ConnectionNotFoundException from platformRequest is only printed.
    */
   private void openUrl() {
      try {
         STA.instance.platformRequest("http://games.portal.example/gamecms/go/jpgd");
      } catch (ConnectionNotFoundException ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Keys -6, -5 and 53 confirm and go to screen 123; key -7 declines and goes to screen 2.
    */
   private void drawExitConfirm(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.drawString("确认退出？", 120, 151, 17);
      drawBottomLeftText("是", 16777215);
      drawBottomRightText("否", 16777215);
      switch(GameScreen.lastKey) {
      case -7:
         this.step(2);
         break;
      case -6:
      case -5:
      case 53:
         this.step(123);
      }

   }

   /**
    * The confirm label and its key -6 action exist only when DeviceCheck.supportsUnicode is true;
    * key -7 stops GameScreen directly.
    */
   private void drawMoreGames(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      if(this.logoImage != null) {
         graphics.drawImage(this.logoImage, 120, 0, 17);
      }

      graphics.setColor(16777215);
      String moreGames = "更多精彩游戏";
      String channel = "尽在游戏频道";
      graphics.drawString("wap.portal.example", 120, 161, 17);
      graphics.drawString(channel, 120, 133, 17);
      graphics.drawString(moreGames, 120, 115, 17);
      if(DeviceCheck.supportsUnicode) {
         drawBottomLeftText("确认", 16777215);
      }

      drawBottomRightText("退出", 16777215);
      switch(GameScreen.lastKey) {
      case -7:
         GameScreen.stop();
         break;
      case -6:
         if(DeviceCheck.supportsUnicode) {
            this.exitRequested = true;
            this.step(125);
         }
      }

   }

   /**
    * The runner is created once and reused, and each call loads the script in raw resource index
    * into it.
    */
   public void loadScriptFile(int index) {
      if(this.script == null) {
         this.script = new ScriptRunner(this);
      }

      try {
         this.script.load(rawBank.openFrameStream(index));
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Marks the finished event collected only if an event was running and its id is below 100. It
    * then stops the script and follows the chain, where event 54 finishing starts event 93 and
    * event 93 finishing sets finished.
    */
   public void finishEvent() {
      if(this.isBusy() && this.lastFunc < collected.length) {
         collected[this.lastFunc] = true;
      }

      StageScreen.cursorActive = false;
      this.setBusy(false);
      if(this.script != null) {
         this.script.disable();
      }

      if(this.lastFunc != 57) {
         if(this.lastFunc == 54) {
            this.runEvent(93, false);
         } else if(this.lastFunc == 93) {
            finished = true;
         }
      }

   }

   /**
    * Stops the running event without marking it collected.
    */
   public void openShop() {
      this.setBusy(false);
      if(this.script != null) {
         this.script.disable();
      }

   }

   /**
    * Only disables the runner while the busy flag stays set, so endCurrentState re-enables the
    * same event.
    */
   public void openMenu() {
      this.script.disable();
   }

   public void endCurrentState() {
      this.script.enable();
   }

   public void setCurrentFunc(int func) {
      this.lastFunc = func;
   }

   /**
    * Starts the event unless that same id is already running. Starting 93 while 54 runs replaces
    * 54 without marking it collected. With runNow, the first tick runs before busy and lastFunc
    * are updated, so code reached from that tick still sees the previous values.
    */
   public void runEvent(int func, boolean runNow) {
      if(func != this.script.getScriptId() || !this.isBusy()) {
         System.out.println("func=" + func);
         this.script.startScript(func);
         this.script.enable();
         if(runNow) {
            this.script.tick();
         }

         this.setBusy(true);
         this.setCurrentFunc(func);
      }
   }

   /**
    * Called from paint on every screen except 55, so a running event advances once per frame.
    */
   public void updateScript() {
      if(this.isBusy()) {
         this.script.tick();
      }

   }

   private void setBusy(boolean value) {
      this.busy = value;
   }

   public boolean isBusy() {
      return this.busy;
   }

   /**
    * Always writes slot 0 for the current level.
    */
   public void autoSave() {
      this.writeSave(0, board.currentLevel);
   }

   /**
    * Reloads the persisted store first, then copies each record of the slot into the board and
    * static flags. The record numbers must match writeSave's.
    */
   public void readSaveSlot(int slot) {
      GameScreen.loadData();
      ArchiveScreen.firstItemBought = GameScreen.readValue(6929, slot) == 1;
      GameMain.flag_666 = GameScreen.readValue(6977, slot) == 1;
      board.currentLevel = GameScreen.readValue(353, slot);
      board.lastRequestedState = GameScreen.readValue(1073, slot);
      board.shakeOffset = GameScreen.readValue(1121, slot);
      board.life = GameScreen.readValue(500, slot);
      board.attack = GameScreen.readValue(692, slot);
      board.defense = GameScreen.readValue(884, slot);
      board.stepCount = GameScreen.readValue(1553, slot);
      // Same unsigned-byte shift as in loadSettings, so -56 becomes 200.
      if(board.stepCount < 0) {
         board.stepCount += 256;
      }

      board.experience = GameScreen.readValue(1604, slot);
      board.gold = GameScreen.readValue(1172, slot);
      board.bonusPoints = GameScreen.readValue(1364, slot);
      board.yellowKeys = GameScreen.readValue(6785, slot);
      board.redKeys = GameScreen.readValue(6833, slot);
      board.blueKeys = GameScreen.readValue(6881, slot);
      board.isNongwu = GameScreen.readValue(1889, slot) == 1;
      board.isShanyao = GameScreen.readValue(1841, slot) == 1;
      board.flyUnlocked = GameScreen.readValue(1937, slot) == 1;
      board.isActing = GameScreen.readValue(1793, slot) == 1;
      this.mode = GameScreen.readValue(402, slot);
      ArchiveScreen.maxFloor = GameScreen.readValue(305, slot);

      for(int i = 0; i < 100; ++i) {
         collected[i] = GameScreen.readValue(1985, slot * 100 + i) == 1;
      }

   }

   /**
    * Updates the cached slot arrays the menu shows, writes every record of the slot, and persists
    * once at the end. The tile fields must fit in 8 bits each, because they are packed as shown
    * below.
    */
   public void writeSave(int slot, int level) {
      GameScreen.writeValue(ArchiveScreen.firstItemBought?1:0, 6929, slot);
      GameScreen.writeValue(GameMain.flag_666?1:0, 6977, slot);
      GameScreen.writeValue(board.yellowKeys, 6785, slot);
      GameScreen.writeValue(board.redKeys, 6833, slot);
      GameScreen.writeValue(board.blueKeys, 6881, slot);
      savedTimes[slot] = getElapsedSeconds();
      GameScreen.writeValue(savedTimes[slot], 116, slot);
      savedFlags[slot] = true;
      GameScreen.writeValue(1, 65, slot);
      savedSlots[slot] = board.stepCount;
      savedScores[slot] = board.currentLevel;
      GameScreen.writeValue(ArchiveScreen.maxFloor, 305, slot);
      GameScreen.writeValue(board.currentLevel, 353, slot);
      GameScreen.writeValue(board.lastRequestedState, 1073, slot);
      GameScreen.writeValue(board.shakeOffset, 1121, slot);
      GameScreen.writeValue(board.life, 500, slot);
      GameScreen.writeValue(board.attack, 692, slot);
      GameScreen.writeValue(board.defense, 884, slot);
      GameScreen.writeValue(board.stepCount, 1553, slot);
      GameScreen.writeValue(board.experience, 1604, slot);
      GameScreen.writeValue(board.gold, 1172, slot);
      GameScreen.writeValue(board.bonusPoints, 1364, slot);
      GameScreen.writeValue(board.isNongwu?1:0, 1889, slot);
      GameScreen.writeValue(board.isShanyao?1:0, 1841, slot);
      GameScreen.writeValue(board.flyUnlocked?1:0, 1937, slot);
      GameScreen.writeValue(board.isActing?1:0, 1793, slot);
      // Tile (5,12) is packed as 5 times 256 plus 12, which is 1292.
      GameScreen.writeValue(board.hero.tileX << 8 | board.hero.tileY, 402, slot);

      int i;
      for(i = 0; i < 100; ++i) {
         GameScreen.writeValue(collected[i]?1:0, 1985, slot * 100 + i);
      }

      // Each map entity is packed as id << 16 | x << 8 | y.
      for(i = 0; i < board.totalCells; ++i) {
         // Each floor has its own record, 7076 plus level times 19200, so level 3 uses 64676. Slot
         // 1, entity 5 goes to index 105, which leaves room for at most 100 entities per slot.
         GameScreen.writeValue((board.cellArray[i].ID << 8 | board.cellArray[i].x) << 8 | board.cellArray[i].y, 7076 + level * 19200, slot * 100 + i);
      }

      GameScreen.saveData();
   }

   /**
    * Unpacks the saved entities of one floor into the map and cellArray. It stops at the first
    * entry whose x or y is 0 or below, so cleared or empty records end the list and later
    * cellArray entries stay as they were.
    */
   public void readBoard(int slot, int level) {
      GameScreen.loadData();

      for(int i = 0; i < board.totalCells; ++i) {
         int packed = GameScreen.readValue(7076 + level * 19200, slot * 100 + i);
         TileInfo tile = new TileInfo();
         // A packed value of hex 030507 gives ID 3, x 5 and y 7.
         tile.ID = packed >> 16;
         tile.x = packed >> 8 & 255;
         tile.y = packed & 255;
         if(tile.x <= 0 || tile.y <= 0) {
            break;
         }

         board.setMapTile(tile.x, tile.y, tile.ID);
         board.cellArray[i] = tile;
      }

   }

   /**
    * Zeroes slot 0's 100 entity records of the current floor only, before the floor is saved again.
    */
   public void clearFloor() {
      for(int i = 0; i < 100; ++i) {
         GameScreen.writeValue(0, 7076 + board.currentLevel * 19200, i);
      }
   }

   /**
    * Clears only slot 0: its saved flag and its 100 entity records on floors 0 to 30. It then
    * persists.
    */
   public void clearSaves() {
      savedFlags[0] = false;
      GameScreen.writeValue(0, 65, 0);

      for(int level = 0; level <= 30; ++level) {
         for(int i = 0; i < 100; ++i) {
            GameScreen.writeValue(0, 7076 + level * 19200, i);
         }
      }

      GameScreen.saveData();
   }

   /**
    * Copies this fixed set of records, the 100 collected flags and floors 0 to 30 from one slot to
    * the other, then persists. The records for time, saved flag, floor, hero tile and the two
    * ArchiveScreen and GameMain flags are not in this set, and of the cached arrays only
    * savedTimes and savedSlots are updated.
    */
   public void copySave(int from, int to) {
      GameScreen.loadData();
      savedTimes[to] = savedTimes[from];
      savedSlots[to] = savedSlots[from];
      GameScreen.writeValue(GameScreen.readValue(1889, from), 1889, to);
      GameScreen.writeValue(GameScreen.readValue(1841, from), 1841, to);
      GameScreen.writeValue(GameScreen.readValue(1937, from), 1937, to);
      GameScreen.writeValue(GameScreen.readValue(1793, from), 1793, to);
      GameScreen.writeValue(GameScreen.readValue(6785, from), 6785, to);
      GameScreen.writeValue(GameScreen.readValue(6833, from), 6833, to);
      GameScreen.writeValue(GameScreen.readValue(6881, from), 6881, to);
      GameScreen.writeValue(GameScreen.readValue(353, from), 353, to);
      GameScreen.writeValue(GameScreen.readValue(1073, from), 1073, to);
      GameScreen.writeValue(GameScreen.readValue(1121, from), 1121, to);
      GameScreen.writeValue(GameScreen.readValue(500, from), 500, to);
      GameScreen.writeValue(GameScreen.readValue(692, from), 692, to);
      GameScreen.writeValue(GameScreen.readValue(884, from), 884, to);
      GameScreen.writeValue(GameScreen.readValue(1553, from), 1553, to);
      GameScreen.writeValue(GameScreen.readValue(1604, from), 1604, to);
      GameScreen.writeValue(GameScreen.readValue(1172, from), 1172, to);
      GameScreen.writeValue(GameScreen.readValue(1364, from), 1364, to);

      int i;
      for(i = 0; i < 100; ++i) {
         GameScreen.writeValue(GameScreen.readValue(1985, from * 100 + i), 1985, to * 100 + i);
      }

      for(i = 0; i <= 30; ++i) {
         for(int j = 0; j < 100; ++j) {
            GameScreen.writeValue(GameScreen.readValue(7076 + i * 19200, from * 100 + j), 7076 + i * 19200, to * 100 + j);
         }
      }

      GameScreen.saveData();
   }

   /**
    * When playing from slot 1 or 2, copies that slot into slot 0 and continues in slot 0; when
    * already in slot 0 it does nothing.
    */
   public void autoSaveSlot() {
      if(currentSlot > 0) {
         System.out.println(" AutoRecord");
         this.copySave(currentSlot, 0);
         currentSlot = 0;
      }

   }

   /**
    * Queues screen 2.
    */
   public void rewind() {
      this.step(2);
   }
}
