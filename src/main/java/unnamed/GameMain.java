/*
 * Holds the hero's stats and runs the map game loop: an integer state machine, rising stat
 * messages, the HUD and minimap, cell drawing, battle start-up and floor changes. gotoState only
 * records a target state; applyPendingState swaps it in and runs that state's enter hook. drawGame
 * then paints whichever state is current, and updateGame reads keys in state 1 through
 * handleInput. The stat setters queue text through addMessage, which updateMessages animates and
 * drains. initLevel rebuilds a floor from map data into cellArray for drawCells and drawCell, and
 * updateTransition steps a floor change by loading progress, saving the old floor and restoring
 * the new one. Most fields are static and are read and written by other classes such as Player2,
 * MainCanvas and BattleScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏核心：角色属性、飘字提示、地图与界面绘制、战斗调度以及楼层切换。
 */
public class GameMain {
   /**
    * Last action passed to changeAction, or the one being started; -1 until a request arrives.
    */
   public static int pendingState = -1;
   /**
    * Action deferred by changeAction while state is 98; drawGame in state 1 replays it when it is
    * above 0 and then sets it back to -1, so a deferred action 0 is dropped.
    */
   public static int pendingAction = -1;
   /**
    * The first qualifying changeAction request only starts a Dialog animation and sets this; later
    * requests go straight to the transform. Nothing here sets it back to false.
    */
   public static boolean actionStarted = false;
   /**
    * nameX through nameAnimOffset are parallel arrays of 10 rising message slots, created together
    * by the first addMessage call.
    */
   public static int[] nameX;
   public static int[] nameY;
   /**
    * True while the slot is showing; cleared once the slot's age in nameAnimOffset passes 20.
    */
   public static boolean[] nameIntroDone;
   public static String[] nameText;
   /**
    * Age of each slot in updateMessages calls; it is reset to 0 when the slot is filled.
    */
   public static int[] nameAnimOffset;
   /**
    * Messages waiting for a slot, in arrival order; updateMessages moves at most one into a slot
    * per 6 updates.
    */
   public static Vector nameQueue;
   /**
    * updateMessages calls since a message was last placed; addMessage places text only once this
    * reaches 6.
    */
   public static int nameTimer = 0;
   /**
    * Set by every updateMessages call and cleared when a message is placed, so no more than one
    * message is placed between two updates.
    */
   public static boolean nameReady = false;
   /**
    * Current state id, read by drawGame, updateGame and many other classes; change it through
    * gotoState so that the enter and leave hooks run.
    */
   public static int state;
   /**
    * State that applyPendingState just left; updateTransition uses it to tell a floor-list jump
    * (100) from a stair change.
    */
   private int previousState = -1;
   /**
    * State requested by gotoState, or -1 when nothing is waiting.
    */
   private int nextState = -1;
   private int stateTimer;
   private int stateStep;
   /**
    * Owning canvas; asked whether it is busy and used to run events, saves and state steps.
    */
   MainCanvas host;
   /**
    * Current floor, replaced by initLevel and set to null by reset(true).
    */
   public Coords map;
   /**
    * The hero of the current floor; initLevel creates a new one for each floor.
    */
   public static Player2 hero;
   public static int yellowKeys;
   public static int blueKeys;
   public static int redKeys;
   /**
    * life, attack and defense are written by the setters below, by the constructor, by reset and
    * by quick battles.
    */
   public static int life;
   public static int attack;
   public static int defense;
   /**
    * Last action accepted by changeAction without its first-time animation step.
    */
   public static int lastRequestedState = 0;
   /**
    * Drawn on the HUD next to image 15.
    */
   public static int stepCount;
   public static int gold;
   public static int bonusPoints;
   public static int experience;
   /** Sword tier 0-3 (none, 魔神剑, 破魔剑, 骑士剑); saved, and it picks the hero's sword frames. */
   public static int shakeOffset;
   /** defaultSpeed and inGame are set by MainCanvas; fastMode gives the settings their second row. */
   public int defaultSpeed;
   public boolean inGame;
   /**
    * Read by other classes; nothing in this class changes it.
    */
   public static boolean fastMode = true;
   public static int hurtTimer = 0;
   /**
    * Skill unlock flags, shown dimmed or lit on the HUD: isActing gates key 7 (skill 7), isShanyao
    * key 3 (skill 3), isNongwu key 1 (skill 1), and flyUnlocked key 9 (flying).
    */
   public static boolean isActing = true;
   public static boolean isShanyao = true;
   public static boolean isNongwu = true;
   public static boolean flyUnlocked = false;
   /**
    * While true the hero is painted by drawHud over the HUD instead of by drawCells, skills 3 and
    * 7 are refused, and changeAction picks the flying frames.
    */
   public static boolean isFlying = false;
   /**
    * Must be true before event 56 can run in triggerEvent.
    */
   public static boolean flag_666 = false;
   public static boolean isBonus = false;
   /**
    * Rebuilt by initLevel with the floor's row and column counts.
    */
   public PathGrid pathGrid;
   /**
    * When false, the next applyPendingState changes state without running any enter or leave hook,
    * then sets this back to true.
    */
   private boolean runEnterHook = true;
   /**
    * Frames the floor-name banner has been drawn; the banner hides once this passes 20.
    */
   private int time = 0;
   /**
    * Banner text set in applyPendingState when leaving a floor change.
    */
   private String lon_name;
   /**
    * Skill id from startSkill, read by updateSkill.
    */
   public int flag;
   /**
    * True while a skill is starting; updateGame ignores keys until updateSkill clears it.
    */
   public boolean isJump = false;
   /**
    * Animation played for skills other than 1 and 7.
    */
   Animation jump_ef;
   /**
    * When true startBattle opens the full battle screen (state 2); when false it plays the short
    * in-map animation handled by updateBattleAnim.
    */
   public static boolean BattleOpen = true;
   public BattleScreen battle;
   /**
    * Pixels per map cell in the minimap.
    */
   int miniMapScale = 3;
   /**
    * Frame counter that makes the hero marker in the minimap blink; it is masked to 20 bits.
    */
   int miniMapBlink = 0;
   /**
    * Extra horizontal shift added to the minimap's left edge.
    */
   private int miniMapOffset = 0;
   public static Resource pic_misc;
   public static Resource pic_menu;
   public static Resource pic_head;
   public static Resource pic_npc;
   public static Resource pic_effect;
   public static Resource pic_items;
   /**
    * Three illustration banks, loaded one at a time by getIllustration.
    */
   public static Resource[] pic_illustrations;
   /**
    * BattleData row of the monster in the quick battle animation.
    */
   public int battleMonster;
   /**
    * True while the quick battle animation plays; updateGame ignores keys meanwhile.
    */
   public boolean battling = false;
   /**
    * Cell cleared to tile 0 when the quick battle ends; set elsewhere before the battle starts.
    */
   public int battleCellX;
   public int battleCellY;
   String[] menuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5165", "\u5b58\u50a8\u8fdb\u5ea6", "\u5e2e\u52a9",
         "\u8fd4\u56de\u6e38\u620f"};
   int cursor_menu = 0;
   public static Resource pic_ui;
   /**
    * Frames of the shrinking spawn frame drawn by drawHud, 0 to 10; initLevel sets it back to 0.
    */
   public int spawnFrame = 0;
   /**
    * Index into bobOffsets for the guide arrow, wrapped back to 0 after 3.
    */
   public int arrowFrame = 0;
   /**
    * Shows arrows around the hero in drawHud; triggerEvent clears it on event 73.
    */
   public boolean showGuide = false;
   public boolean guideDone = false;
   private boolean cursorVisible = true;
   /**
    * Map-pixel position of the state 4 cursor, set 30 px above the hero on entry and moved by
    * moveCursor.
    */
   private int cursorX;
   private int cursorY;
   /**
    * Cycles 0, 1, 2 to pulse the flying slot or slot 1 in state 4.
    */
   private int skillBlink = 0;
   /**
    * Cycles 0 to 5; drawCursor dims the cursor glow for the upper half of the cycle.
    */
   private int cursorBlink = 0;
   /**
    * Scratch x or y shift set just before each draw in drawCell.
    */
   private int tileOffset;
   /**
    * Vertical bob pattern used by arrows, items and result icons, indexed by a counter mod 4.
    */
   public static final int[] bobOffsets = {-1, 0, 1, 0};
   private int lastFrame = 0;
   int frameCounter = 0;
   /**
    * Floor id. Floors 0 to 31 are saved through the host; 32 to 34 keep in-memory snapshots. Level
    * 33 is skipped when stepping floors in updateTransition.
    */
   public static int currentLevel = 32;
   public int transition_step = 0;
   /**
    * Row and column counts of the floor, copied in initLevel.
    */
   public static int MapBottom = 0;
   public static int MapRight = 0;
   /**
    * Copy of the stage's loading progress for the current floor change.
    */
   public int transitionTimer = 0;
   /**
    * Direction of the floor change, and the arrival cell that initLevel picks.
    */
   public boolean goingUp;
   /**
    * Makes sure the new floor is built only once per change.
    */
   private boolean floorLoaded = false;
   private boolean showFloorName = false;
   /**
    * One flag per snapshot floor, indexed by currentLevel - 32; set by saveSnapshot and cleared by
    * reset.
    */
   public boolean[] visitedFloors = new boolean[3];
   /**
    * Actor from initActors; drawCells paints it before or after the hero by comparing posY with
    * hero.pixelY.
    */
   public Actor firecell;
   public Actor ground_spike;
   /**
    * Art set for doors and gates in drawCell, 0 to 3, chosen by floor in initLevel.
    */
   public static int tileStyle = 0;
   /**
    * Non-empty cells of the floor, other than id 14, in row-major order, with 1-based x and y. It
    * holds 100 entries, and totalCells says how many are filled.
    */
   public TileInfo[] cellArray;
   /**
    * Saved cellArray of floors 32, 33 and 34.
    */
   public TileInfo[] cjw_cellArray;
   public TileInfo[] xiaotian_cellArray;
   public TileInfo[] sandao_cellArray;
   public int totalCells;
   /**
    * Indices into cellArray of the cells holding tiles 12, 13, 10 and 11; if a floor has several,
    * the last one in row-major order wins.
    */
   public int play_index;
   public int safe_index;
   public int wangpai_index;
   public int chuansong_index;
   /**
    * -1 for ids below 100; for monsters it holds the battleResult code, the same code
    * drawResultIcon shows.
    */
   public int[] cellCost;
   /**
    * Per-cell frame counter, seeded randomly so cells do not bob in step; masked to 24 bits.
    */
   private int[] cellStates;
   private EntityView[] entityViews;
   /**
    * Top and bottom limits of the state 4 cursor, in map pixels, taken from tile 14 cells.
    */
   public static int startOffsetY;
   public static int endOffsetY;
   private boolean boundsFound = false;
   /**
    * Row and column range of tile 14 cells; the minimap draws only cells inside it.
    */
   int minRow;
   int maxRow;
   int minCol;
   int maxCol;
   /**
    * Set by the life, attack and defense setters; updateStats clears it.
    */
   public static boolean statsChanged = false;
   public String noticeText = "";
   /**
    * drawNotice shows noticeText for 50 frames while this is true.
    */
   public boolean showNotice = false;
   public int noticeTimer = 0;
   /**
    * Selection state cleared by resetSelection; -1 means no selection.
    */
   public static int select_x = -1;
   public static int select_y = -1;
   public static int old_x;
   public static int old_y;
   public static boolean isUseItem = false;
   public static boolean isSelected = true;
   public static boolean needRestore = false;
   public static boolean isUseBuilding = true;
   public static boolean ALL_TOUMING = true;
   /**
    * Grid filled with -1 by initCopyMap.
    */
   public static int[][] copyMap;

   public static int getLife() {
      return life;
   }

   /**
    * The message shows the change, computed before life is overwritten: at 2000, setLife(2100)
    * shows +100, and setLife(1950) shows +-50. The same pattern holds for the other setters.
    */
   public static void setLife(int value) {
      addMessage(new StringBuffer().append("\u751f\u547d+").append(value - life).toString());
      life = value;
      statsChanged = true;
   }

   public static int getAttack() {
      return attack;
   }

   public static void setAttack(int value) {
      addMessage(new StringBuffer().append("\u653b\u51fb+").append(value - attack).toString());
      attack = value;
      statsChanged = true;
   }

   public static int getDefense() {
      return defense;
   }

   public static void setDefense(int value) {
      addMessage(new StringBuffer().append("\u9632\u5fa1+").append(value - defense).toString());
      defense = value;
      statsChanged = true;
   }

   /**
    * Starts the hero's transform toward an action. Requests in state 98 wait in pendingAction. A
    * non-3 action that differs from lastRequestedState is held at its first request for a Dialog
    * animation; any later request goes straight on to the transform.
    */
   public static void changeAction(int action) {
      // 菜单界面中先记下，回到地图后再执行
      if (state == 98) {
         pendingAction = action;
         return;
      }
      // lastRequestedState changes only for action 3 or a repeat of the same action; a differing
      // action leaves it as it was.
      if (action != 3 && lastRequestedState != action) {
         if (!actionStarted) {
            pendingState = action;
            actionStarted = true;
            Dialog.showAnimation(-1);
            return;
         }
      } else {
         lastRequestedState = action;
      }
      // Picks the frames for the current direction: 0, 1, or 2 and 3, flying or walking. Other
      // direction values keep the old drawSprite.
      Player2.isTransforming = true;
      switch (Player2.direction) {
      case 0:
         Player2.drawSprite = isFlying ? BattleScreen.flyUpFrames() : Player2.pickDownSprite();
         break;
      case 1:
         Player2.drawSprite = isFlying ? BattleScreen.flyDownFrames() : Player2.pickUpSprite();
         break;
      case 2:
      case 3:
         Player2.drawSprite = isFlying ? BattleScreen.flySideFrames() : Player2.pickLeftSprite();
         break;
      default:
         break;
      }
      Player2.transformStep = 0;
      // hurtAnim becomes the active sprite from frame 0; handleInput refuses keys while it is
      // active.
      Player2.activeSprite = BattleScreen.hurtAnim;
      Player2.activeSprite.frameIndex = 0;
      pendingState = action;
   }

   public static void setGold(int value) {
      addMessage(new StringBuffer().append("\u91d1\u94b1+").append(value - gold).toString());
      gold = value;
   }

   public static void setExp(int value) {
      addMessage(new StringBuffer().append("\u7ecf\u9a8c+").append(value - experience).toString());
      experience = value;
   }

   /**
    * Shows text in a rising slot, or queues it. A slot is filled only when updateMessages has run
    * since the last placement and at least 6 updates have passed; otherwise the text goes to
    * nameQueue. The slot starts at the hero's screen position, 40 px above.
    */
   public static void addMessage(String text) {
      if (nameX == null) {
         nameX = new int[10];
         nameY = new int[10];
         nameIntroDone = new boolean[10];
         nameText = new String[10];
         nameAnimOffset = new int[10];
         nameQueue = new Vector();
      }
      if (nameReady && nameTimer >= 6) {
         nameTimer = 0;
         int oldest = 0;
         int maxAge = 0;
         // Uses the first free slot of the 10 and starts its age at 0.
         for (int slot = 0; slot < 10; slot++) {
            if (maxAge < nameAnimOffset[slot]) {}
            int age = nameAnimOffset[slot];
            if (!nameIntroDone[slot]) {
               nameIntroDone[slot] = true;
               nameText[slot] = text;
               nameX[slot] = Coords.toScreenX(hero.pixelX);
               nameY[slot] = Coords.toScreenY(hero.pixelY) - 40;
               nameAnimOffset[slot] = 0;
               nameReady = false;
               return;
            }
         }
         // 没有空位时覆盖第一条
         nameIntroDone[0] = true;
         nameText[0] = text;
         nameX[0] = Coords.toScreenX(hero.pixelX);
         nameY[0] = Coords.toScreenY(hero.pixelY) - 40;
         nameReady = false;
         return;
      }
      nameQueue.addElement(text);
   }

   public static void setRedKeys(int value) {
      addMessage(new StringBuffer().append("\u7ea2\u94a5\u5319+").append(value - redKeys).toString());
      redKeys = value;
   }

   public static void setYellowKeys(int value) {
      addMessage(new StringBuffer().append("\u9ec4\u94a5\u5319+").append(value - yellowKeys).toString());
      yellowKeys = value;
   }

   public static void setBlueKeys(int value) {
      addMessage(new StringBuffer().append("\u84dd\u94a5\u5319+").append(value - blueKeys).toString());
      blueKeys = value;
   }

   /**
    * Call once per frame in state 1. Each active slot moves up 8 px and ages by one, and a slot
    * ends after 21 updates, 168 px above its start. From the 6th update on, one queued message is
    * handed to addMessage, which places it and sets the timer back to 0. Three setters in one
    * frame therefore show their text 6 updates apart.
    */
   public void updateMessages() {
      if (nameIntroDone == null) {
         return;
      }
      nameReady = true;
      for (int slot = 0; slot < 10; slot++) {
         if (nameIntroDone[slot]) {
            nameY[slot] -= 8;
            nameAnimOffset[slot]++;
            if (nameAnimOffset[slot] > 20) {
               nameIntroDone[slot] = false;
            }
         }
      }
      nameTimer++;
      if (nameTimer < 6) {
         return;
      }
      int first = 0;
      if (first < nameQueue.size()) {
         addMessage((String) nameQueue.elementAt(first));
         nameQueue.removeElementAt(first);
      }
   }

   /**
    * Draws every active slot at its current height; nothing is drawn before the first addMessage.
    */
   public void drawFloatTexts() {
      if (nameIntroDone == null) {
         return;
      }
      for (int slot = 0; slot < 10; slot++) {
         if (nameIntroDone[slot]) {
            TextBox.drawStringMaybeOutlined(nameText[slot], nameX[slot], nameY[slot], 33, true);
         }
      }
   }

   /**
    * Sets the static attack, defense and life, so making a GameMain overwrites stats other code
    * may hold. Registers itself as Actor.game.
    */
   public GameMain(MainCanvas host) {
      this.host = host;
      attack = 10;
      defense = 10;
      life = 2000;
      if (battle == null) {
         battle = new BattleScreen(this);
      }
      Actor.game = this;
   }

   /**
    * Applies the state set by gotoState; runs once per loop, so each change takes effect here and
    * not at the call. Leaving state 6 for a floor below 32 starts the floor-name banner, with a
    * fixed name for floor 0. A skipped enter hook still changes state but leaves stateTimer and
    * the stage untouched.
    */
   public void applyPendingState() {
      if (nextState < 0) {
         return;
      }
      previousState = state;
      state = nextState;
      nextState = -1;
      if (previousState == 6 && currentLevel < 32) {
         if (currentLevel == 0) {
            lon_name = "\u9b54\u5854\u5927\u5385";
         } else {
            lon_name = new StringBuffer().append("\u9b54\u5854\u7b2c").append(currentLevel).append("\u5c42").toString();
         }
         showFloorName = true;
         time = 0;
      }
      if (!runEnterHook) {
         runEnterHook = true;
         return;
      }
      stateTimer = 0;
      stateStep = 0;
      // The leave hook of the old state runs before the enter hook of the new one, so state 1's
      // timer stops before any other state starts.
      leaveState();
      switch (state) {
      case 1:
         MainCanvas.startTimer();
         MainCanvas.stage.resetCursor();
         break;
      case 3:
         SoundPlayer2.stop();
         MainCanvas.stage.menuIndex = 0;
         MainCanvas.stage.menuOpen = false;
         break;
      case 4: {
         // The cursor starts 30 px above the hero, roughly at the hero's head.
         cursorX = hero.pixelX;
         cursorY = hero.pixelY - 30;
         int centerX = 120;
         int centerY = 160;
         break;
      }
      case 6:
         SoundPlayer2.stop();
         MainCanvas.stage.initLoading();
         break;
      case 90:
         MainCanvas.stage.setupPurchase();
         break;
      case 91:
         MainCanvas.stage.initPage();
         break;
      case 92:
         MainCanvas.stage.loadEntries();
         break;
      case 93:
         MainCanvas.stage.scrollOffset = 0;
         MainCanvas.stage.initSettings();
         break;
      case 94:
         MainCanvas.stage.initPause();
         break;
      case 95:
         MainCanvas.stage.initPause();
         break;
      case 96:
         MainCanvas.stage.resetCursor();
         MainCanvas.stage.loadEntries();
         break;
      case 97:
         SoundPlayer2.stop();
         MainCanvas.stage.resetLayout();
         break;
      case 98:
         SoundPlayer2.stop();
         MainCanvas.stage.loadItems();
         break;
      case 100:
         MainCanvas.stage.resetCursor();
         MainCanvas.stage.initPageState();
         break;
      default:
         break;
      }
   }

   /**
    * fresh=true clears the map and starts at 1200 life, 50 attack and 50 defense; false gives
    * 2000, 10 and 10 and keeps the map. Both zero steps, gold, experience, keys, skills, the
    * snapshot flags and ArchiveScreen.maxFloor.
    */
   public void reset(boolean fresh) {
      visitedFloors = new boolean[3];
      transition_step = 0;
      if (fresh) {
         map = null;
      }
      life = fresh ? 1200 : 2000;
      attack = fresh ? 50 : 10;
      defense = fresh ? 50 : 10;
      stepCount = 0;
      experience = 0;
      gold = 0;
      bonusPoints = 0;
      hurtTimer = 0;
      lastRequestedState = 0;
      isFlying = false;
      isNongwu = false;
      isShanyao = false;
      flyUnlocked = false;
      isActing = false;
      flag_666 = false;
      yellowKeys = 0;
      blueKeys = 0;
      redKeys = 0;
      ArchiveScreen.maxFloor = 0;
   }

   /**
    * Only state 1 has a leave hook; it stops the timer that entering state 1 starts.
    */
   private void leaveState() {
      switch (previousState) {
      case 1:
         MainCanvas.stopTimer();
         break;
      default:
         break;
      }
   }

   /**
    * Deferred: the change happens at the next applyPendingState, and if gotoState is called twice
    * before then, the second call wins.
    */
   public void gotoState(int next) {
      gotoState(next, true);
   }

   public void gotoState(int next, boolean runEnterHook) {
      this.runEnterHook = runEnterHook;
      this.nextState = next;
   }

   /**
    * Starts skill animation frame 0; updateSkill runs the skill each frame until isJump is
    * cleared.
    */
   public void startSkill(int skill) {
      flag = skill;
      jump_ef = BattleScreen.skillAnim;
      jump_ef.frameIndex = 0;
      isJump = true;
   }

   /**
    * Skills 1 and 7 switch to states 96 and 100 at once. Any other skill plays jump_ef 5 px above
    * the hero's feet, advancing a frame per call; when it finishes, skill 3 enters cursor state 4.
    */
   public void updateSkill() {
      if (!isJump) {
         return;
      }
      switch (flag) {
      case 1:
         gotoState(96);
         jump_ef = null;
         isJump = false;
         return;
      case 7:
         gotoState(100);
         jump_ef = null;
         isJump = false;
         return;
      default:
         jump_ef.draw(Coords.toScreenX(hero.pixelX), Coords.toScreenY(hero.pixelY) - 5, 20, 0, -1);
         if (jump_ef.isFinished()) {
            switch (flag) {
            case 1:
               gotoState(96);
               break;
            case 3:
               gotoState(4);
               break;
            case 7:
               gotoState(100);
               break;
            default:
               break;
            }
            jump_ef = null;
            isJump = false;
         } else {
            jump_ef.nextFrame();
         }
         return;
      }
   }

   /**
    * Keys are read only in state 1, and not while a quick battle or a skill start is running.
    */
   public void updateGame() {
      switch (state) {
      case 1:
         if (battling) {
            return;
         }
         if (isJump) {
            return;
         }
         handleInput();
         updateMessages();
         break;
      default:
         break;
      }
   }

   /**
    * Acts only when the hero stands on its target cell, no dialog is open and no hurtAnim action
    * is playing. The host must also be idle, unless a battle is waiting to resume its script.
    */
   public void handleInput() {
      // The host may be busy only while a scripted scene waits for a battle to end, which
      // sceneReady marks.
      if (hero == null) {
         return;
      }
      if (host.isBusy()) {
         if (!MainCanvas.stageScreen.sceneReady) {
            return;
         }
      }
      if (Dialog.isBusy()) {
         return;
      }
      if (Player2.activeSprite != null && Player2.activeSprite.equals(BattleScreen.hurtAnim)) {
         return;
      }
      // A queued turn is reapplied in the current direction.
      if (hero.pendingTurn >= 0) {
         hero.turn(Player2.direction);
      }
      // Keys act only between steps, when the hero has reached its target tile.
      if (hero.tileX == hero.targetX && hero.tileY == hero.targetY) {
         // 没有新按键时按住方向键只转向
         if (GameScreen.lastKey == 268435455) {
            // Keys -4/54, -3/52, -2/56 and -1/50 map to directions 3, 2, 1 and 0; 50 to 56 are the
            // digit keys 2, 4, 6 and 8.
            switch (GameScreen.heldKey) {
            case -4:
            case 54:
               hero.turn(3);
               break;
            case -3:
            case 52:
               hero.turn(2);
               break;
            case -2:
            case 56:
               hero.turn(1);
               break;
            case -1:
            case 50:
               hero.turn(0);
               break;
            default:
               break;
            }
         }
         switch (GameScreen.lastKey) {
         case -7:
            if (!host.isBusy() && MainCanvas.stage.softKey.isVisible()) {
               // The item screen (state 98) opens only when the soft key is shown and the host is
               // idle; menuDelay is set to 100 just before.
               ArchiveScreen.menuDelay = 100;
               gotoState(98);
            }
            break;
         case -6:
            if (!host.isBusy()) {
               gotoState(97);
            }
            break;
         case -4:
         case 54:
            hero.tryMove(3, true);
            break;
         case -3:
         case 52:
            hero.tryMove(2, true);
            break;
         case -2:
         case 56:
            hero.tryMove(1, true);
            break;
         case -1:
         case 50:
            hero.tryMove(0, true);
            break;
         // Key 1 starts skill 1, which switches to state 96 right away.
         case 49:
            if (!host.isBusy()) {
               if (isNongwu) {
                  SoundPlayer2.play(8);
                  startSkill(1);
                  break;
               }
               StageScreen.showTipAt("\u6280\u80fd\u672a\u5f00\u542f\uff01", -1);
            }
            break;
         // Key 3 starts skill 3, the cursor mode; it is refused while flying and needs an idle
         // host and an unrestricted stage.
         case 51:
            if (isFlying) {
               StageScreen.showTipAt("\u98de\u884c\u72b6\u6001\u4e0d\u80fd\u4f7f\u7528\u6b64\u6280\u80fd\uff01", -1);
               break;
            }
            if (!host.isBusy()) {
               if (!MainCanvas.stage.restricted) {
                  if (isShanyao) {
                     SoundPlayer2.play(8);
                     startSkill(3);
                     break;
                  }
                  StageScreen.showTipAt("\u6280\u80fd\u672a\u5f00\u542f\uff01", -1);
               }
            }
            break;
         // Key 7 starts skill 7, the floor list; it is also refused above floor 26.
         case 55:
            if (isFlying) {
               StageScreen.showTipAt("\u98de\u884c\u72b6\u6001\u4e0d\u80fd\u4f7f\u7528\u6b64\u6280\u80fd\uff01", -1);
               break;
            }
            if (currentLevel > 26) {
               StageScreen.showTipAt("\u6b64\u5904\u65e0\u6cd5\u4f7f\u7528\u4f20\u9001\u6280\u80fd\uff01", -1);
               break;
            }
            if (!host.isBusy()) {
               if (!MainCanvas.stage.restricted) {
                  if (isActing) {
                     SoundPlayer2.play(8);
                     startSkill(7);
                     break;
                  }
                  StageScreen.showTipAt("\u6280\u80fd\u672a\u5f00\u542f\uff01", -1);
               }
            }
            break;
         // Key 9 toggles flight only while standing on tile 0 or 10 to 13. The sound needs an
         // idle, unrestricted stage, but the toggle happens whenever flyUnlocked is set.
         case 57:
            switch (Player2.getTileId(hero.tileX, hero.tileY)) {
            case 0:
            case 10:
            case 11:
            case 12:
            case 13:
               if (flyUnlocked) {
                  if (!host.isBusy()) {
                     if (!MainCanvas.stage.restricted) {
                        SoundPlayer2.play(8);
                     }
                  }
                  isFlying = !isFlying;
                  // Clears any touch selection and path, then plays hurtAnim, which blocks keys
                  // until it is replaced.
                  resetSelection();
                  Player2.activeSprite = BattleScreen.hurtAnim;
                  Player2.activeSprite.frameIndex = 0;
                  Log.log(new StringBuffer().append(Player2.activeSprite).append(",").append(Player2.activeSprite.frameIndex)
                        .append("=\u52a8\u753b\u7d22\u5f1511").toString());
                  Log.log(new StringBuffer().append(Player2.activeSprite.getFrameCount()).append("\u6700\u5927\u7d22\u5f1511").toString());
               } else {
                  StageScreen.showTipAt("\u6280\u80fd\u672a\u5f00\u542f\uff01", -1);
               }
               return;
            default:
               break;
            }
            break;
         default:
            break;
         }
      }
   }

   /**
    * One step of stat bookkeeping; see updateStats.
    */
   public void update() {
      updateStats();
   }

   /**
    * Draws the floor in a 57x62 window at the top right. Each cell is miniMapScale pixels. The
    * window follows the hero, or the cursor in state 4, and is clamped to the tile 14 bounds.
    * Example with scale 3 and 11 columns: left = 207; hero at column 5 gives originX = 207 - (15 -
    * 26) = 218, clamped to left + 4 = 211.
    */
   private void drawMiniMap(Graphics graphics) {
      int left = 240 - map.data.colCount * miniMapScale - 0 + miniMapOffset;
      int top = 68 - map.data.rowCount * miniMapScale;
      graphics.setClip(240 - map.data.colCount * miniMapScale - 0 + 1, top, 57, 62);
      int baseX = left;
      int baseY = top;
      // Subtracting 26 puts the followed cell about 26 px into the window; the clamps stop the map
      // sliding past the edges at maxCol and maxRow.
      int originX = baseX - ((state == 4 ? cursorX / map.data.tileWidth : hero.tileX) * miniMapScale - 26);
      if (originX > left + 4) {
         originX = left + 4;
      } else if (originX < left - (maxCol * miniMapScale - 48)) {
         originX = left - (maxCol * miniMapScale - 48);
      }
      int originY = baseY - ((state == 4 ? cursorY / map.data.tileHeight : hero.tileY) * miniMapScale - 40);
      if (originY > top + 4) {
         originY = top + 4;
      } else if (originY < top - (maxRow * miniMapScale - 55)) {
         originY = top - (maxRow * miniMapScale - 55);
      }
      // The blinking hero marker is drawn one row above the hero's cell.
      int heroCell = map.data.cellIndexAt(hero.pixelX, hero.pixelY);
      for (int cell = 0; cell < map.data.cellTotal; cell++) {
         int row = cell / map.data.colCount;
         int col = cell % map.data.colCount;
         if (col >= minCol && col <= maxCol && row >= minRow && row <= maxRow) {
            int tile = map.data.cellCollision[cell];
            switch (tile) {
            case -1:
            case 12:
            case 13:
            case 14:
               graphics.setColor(0);
               break;
            case 0:
               graphics.setColor(5526873);
               break;
            default:
               if (GameScreen.inRange(tile, 1, 9)) {
                  graphics.setColor(391685);
                  break;
               }
               if (GameScreen.inRange(tile, 10, 11)) {
                  graphics.setColor(175870);
                  break;
               }
               if (GameScreen.inRange(tile, 20, 42)) {
                  graphics.setColor(11428094);
                  break;
               }
               if (GameScreen.inRange(tile, 100, 255)) {
                  graphics.setColor(16580620);
               }
               break;
            }
            graphics.fillRect(originX + col * miniMapScale, originY + row * miniMapScale, miniMapScale, miniMapScale);
            if (heroCell == cell) {
               graphics.setColor(miniMapBlink % 2 == 0 ? 16505601 : 88429968);
               graphics.fillRect(originX + col * miniMapScale, originY + (row - 1) * miniMapScale, miniMapScale, miniMapScale);
            }
         }
      }
      miniMapBlink++;
      // Keeps the blink counter within 20 bits.
      miniMapBlink &= 0xfffff;
      UiImages.uiImages.getImage(68);
      UiImages.uiImages.drawFrame(left, top - 4, 4 | 0x10);
      // Puts the clip back to the full 240x320 screen for later drawing.
      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Each bank getter loads its resource on first use and caches it in a static field;
    * releaseResources resets the banks without clearing the fields.
    */
   public static Resource getEffectPics() {
      if (pic_effect == null) {
         pic_effect = Resource.load("effect", -1);
      }
      return pic_effect;
   }

   public static Resource getNpcBank() {
      if (pic_npc == null) {
         pic_npc = Resource.load("npc", -1);
      }
      return pic_npc;
   }

   public static Resource getHeadBank() {
      if (pic_head == null) {
         pic_head = Resource.load("headimg", -1);
      }
      return pic_head;
   }

   /**
    * index must be 0, 1 or 2; the file name comes from BattleScreen.formatNpcId(index).
    */
   public static Resource getIllustration(int index) {
      if (pic_illustrations == null) {
         pic_illustrations = new Resource[3];
      }
      if (pic_illustrations[index] == null) {
         pic_illustrations[index] = Resource.load(new StringBuffer().append("chahua").append(BattleScreen.formatNpcId(index)).toString(), -1);
      }
      return pic_illustrations[index];
   }

   /**
    * Resets the loaded banks but keeps the array entries, so getIllustration hands back the same
    * objects.
    */
   public static void releaseIllustrations() {
      if (pic_illustrations == null) {
         return;
      }
      for (int i = 0; i < 3; i++) {
         if (pic_illustrations[i] != null) {
            pic_illustrations[i].reset();
         }
      }
   }

   public static Resource getMiscPics() {
      if (pic_misc == null) {
         pic_misc = Resource.load("misc", -1);
      }
      return pic_misc;
   }

   /** The bank of the type-5 dialog's title sprite. */
   public static Resource titleSprite() {
      return getMenuBank();
   }

   public static Resource getMenuBank() {
      if (pic_menu == null) {
         pic_menu = Resource.load("menu", -1);
      }
      return pic_menu;
   }

   /**
    * False only when simulateHit returns 4; every other result counts as winnable.
    */
   public boolean canBeat(int monsterId) {
      // findSkillIndex maps the monster id to its BattleData row, the row simulateHit reads.
      int index = battle.findSkillIndex(monsterId);
      if (battle.simulateHit(getLife(), getAttack(), getDefense(), BattleData.hp[index], BattleData.attack[index],
            BattleData.defense[index], monsterId) == 4) {
         return false;
      }
      return true;
   }

   /**
    * Starts the short in-map battle animation; updateBattleAnim applies its result when it ends.
    */
   public void startBattleAnim(int index) {
      battleMonster = index;
      battling = true;
      BattleScreen.battleAnim.frameIndex = 0;
   }

   /**
    * Call each frame during a quick battle. When the animation ends, the stage's loss value,
    * clamped at 0, is taken straight off life, which shows its own loss message and not setLife's.
    * Experience and gold are then added, and the monster's cell becomes tile 0. A waiting scripted
    * scene is ended through the host.
    */
   public void updateBattleAnim(int x, int y, int anchor, int transform, int loop) {
      if (battling) {
         BattleScreen.battleAnim.draw(x, y, anchor, transform, loop);
         if (BattleScreen.battleAnim.isFinished()) {
            battling = false;
            int damage = MainCanvas.stage.calcLossValue(battleMonster);
            if (damage < 0) {
               damage = 0;
            }
            life -= damage;
            addMessage(new StringBuffer().append("\u751f\u547d\u635f\u5931").append(damage).toString());
            // Experience doubles while ArchiveScreen.firstItemBought is set: a monster worth 15 gives 30.
            setExp(experience + BattleData.exp[battleMonster] * (ArchiveScreen.firstItemBought ? 2 : 1));
            setGold(gold + BattleData.gold[battleMonster]);
            System.out.println(new StringBuffer().append("battleCellX,battleCellY:").append(battleCellX).append(",").append(battleCellY)
                  .toString());
            hero.setTileId(battleCellX, battleCellY, 0);
            MainCanvas.stageScreen.moveFlag = false;
            if (MainCanvas.stageScreen.sceneReady) {
               host.endCurrentState();
               MainCanvas.stageScreen.sceneReady = false;
            }
         } else {
            BattleScreen.battleAnim.nextFrame();
         }
      }
   }

   /**
    * Refuses a fight that simulateHit marks as 4, as canBeat does. Otherwise it either starts the
    * quick animation or loads the battle screen and switches to state 2.
    */
   public boolean startBattle(int monsterId) {
      int index = battle.findSkillIndex(monsterId);
      System.out.println(new StringBuffer().append("start...").append(index).toString());
      if (battle.simulateHit(getLife(), getAttack(), getDefense(), BattleData.hp[index], BattleData.attack[index],
            BattleData.defense[index], monsterId) == 4) {
         return false;
      }
      System.out.println(new StringBuffer().append(" GameMain.BattleOpen=").append(BattleOpen).toString());
      if (!BattleOpen) {
         startBattleAnim(index);
         return true;
      }
      battle.startBattle(getLife(), getAttack(), getDefense(), BattleData.hp[index], BattleData.attack[index],
            BattleData.defense[index], monsterId);
      gotoState(2);
      return true;
   }

   /**
    * Returns simulateHit's code for the current stats; drawResultIcon draws 4, 3 and any other
    * value with different icons. The getSkillAdjust result is not used here.
    */
   public int battleResult(int monsterId) {
      int index = battle.findSkillIndex(monsterId);
      battle.getSkillAdjust(monsterId);
      return battle.simulateHit(getLife(), getAttack(), getDefense(), BattleData.hp[index], BattleData.attack[index],
            BattleData.defense[index], monsterId);
   }

   /**
    * Draws the left soft key from UI image 19, with image 18 on top, at the screen's bottom-left
    * corner.
    */
   public void drawLeftSoftKey(Graphics graphics) {
      getUiBank().getImage(19);
      getUiBank().getImage(19).getHeight();
      getUiBank().draw(0, 320, 36, 2);
      getUiBank().getImage(18);
      getUiBank().drawFrame(3, 320 - 2, 36);
   }

   /**
    * graphics.drawImage anchor 40 is RIGHT|BOTTOM, so the label sits 3 px in from the bottom-right
    * corner, 2 px up.
    */
   public void drawRightSoftKey(Graphics graphics) {
      getUiBank().getImage(19).getHeight();
      GameScreen.drawSprite(getUiBank().getImage(19), 240, 320, 40, 0);
      graphics.drawImage(getUiBank().getImage(21), 237, 320 - 2, 40);
   }

   /**
    * Paints the current state once per frame and does that state's work. State 0 builds the floor
    * and moves to state 1. State 1 paints the map, effects, messages and HUD, updates the hero,
    * then replays a deferred action and checks the standing tile for events.
    */
   public void drawGame(Graphics graphics) {
      MainCanvas.tickTimer();
      switch (state) {
      case 0:
         initLevel(true);
         gotoState(1);
         break;
      case 1: {
         if (map == null) {
            return;
         }
         GameScreen.fillScreen(0);
         map.paint(0, 0);
         if (!host.isBusy()) {}
         MainCanvas.stageScreen.drawEffect(true);
         drawFloatTexts();
         drawHud(graphics);
         hero.updatePlayer();
         if (map.animTicks != null) {
            for (int i = 0; i < map.animTicks.length; i++) {
               map.animTicks[i]++;
               map.animTicks[i] &= 0xffffff;
            }
         }
         if (pendingAction > 0) {
            changeAction(pendingAction);
            pendingAction = -1;
         }
         int tile = Player2.getTileId(hero.tileX, hero.tileY);
         // Events are checked each frame the hero stands on tile -1, 0 or 10 to 13; triggerEvent's
         // collected checks keep most of them from repeating.
         if (tile == -1 || tile == 0 || tile == 10 || tile == 11 || tile == 12 || tile == 13) {
            triggerEvent(Player2.getTileFlag(hero.tileX, hero.tileY));
         }
         drawNotice(graphics);
         break;
      }
      case 2:
         battle.render(graphics);
         break;
      case 3:
         GameScreen.fillScreen(0);
         map.paint(0, 0);
         MainCanvas.stage.paintMenu(graphics);
         break;
      case 4:
         moveCursor();
         GameScreen.fillScreen(0);
         map.paint(0, 0);
         drawCursor();
         drawHud(graphics);
         if (map.animTicks != null) {
            for (int i = 0; i < map.animTicks.length; i++) {
               map.animTicks[i]++;
               map.animTicks[i] &= 0xffffff;
            }
         }
         // In cursor mode, key 3 or -7 recenters the map on the hero, 120 px across and 200 px
         // down as initLevel does, and returns to state 1.
         if (GameScreen.lastKey != 51 && GameScreen.lastKey != -7) {
            break;
         }
         map.scrollX(hero.pixelX - 120 - map.getScrollX());
         map.scrollY(hero.pixelY - 200 - map.getScrollY());
         gotoState(1);
         break;
      case 6:
         updateTransition();
         break;
      case 7:
         MainCanvas.stage.paintInfo(graphics);
         // Key 5 (53) or -5 closes the info page through host.step(2).
         if (GameScreen.lastKey != 53 && GameScreen.lastKey != -5) {
            break;
         }
         host.step(2);
         break;
      case 90:
         MainCanvas.stage.paintItemDetails(graphics);
         MainCanvas.stage.paintPurchaseDialog(graphics);
         break;
      case 91:
         MainCanvas.stage.drawStatusPage(graphics);
         break;
      case 92:
         MainCanvas.stage.drawFrame(graphics);
         break;
      case 93:
         MainCanvas.stage.paintSettings(graphics);
         break;
      case 94:
         MainCanvas.stage.drawSlots(graphics);
         MainCanvas.stage.handleStoreInput();
         break;
      case 95:
         MainCanvas.stage.drawSlots(graphics);
         MainCanvas.stage.handleSaveInput();
         break;
      case 96:
         MainCanvas.stage.drawFrame(graphics);
         break;
      case 97:
         MainCanvas.stage.paintList(graphics);
         break;
      case 98:
         MainCanvas.stage.paintItemDetails(graphics);
         MainCanvas.stage.handleInput();
         break;
      case 100:
         MainCanvas.stage.paintFloorList(graphics);
         break;
      default:
         break;
      }
   }

   public static Resource getUiBank() {
      if (pic_ui == null) {
         pic_ui = Resource.load("ui", -1);
      }
      return pic_ui;
   }

   /**
    * Draws the four corners of a frame from one image: top-left as is, then top-right, bottom-left
    * and bottom-right using draw's last argument.
    */
   private static void drawFrame(int x, int y, int width, int height, int frame) {
      UiImages.newPicImages.getImage(frame);
      UiImages.newPicImages.drawFrame(x, y, 20);
      UiImages.newPicImages.draw(x + width, y, 24, 2);
      UiImages.newPicImages.draw(x, y + height, 36, 6);
      UiImages.newPicImages.draw(x + width, y + height, 40, 3);
   }

   /**
    * Draws the per-frame overlays and the HUD. Call it after the map is painted: it draws the
    * flying hero on top of the map, which drawCells skips while flying.
    */
   public void drawHud(Graphics graphics) {
      // 出场时收缩的方框
      if (spawnFrame < 10) {
         // The spawn frame shrinks by 20 px per frame: 200x200 at frame 0, 20x20 at frame 9,
         // centred 30 px above the hero.
         int size = 200 - 20 * spawnFrame;
         drawFrame(Coords.toScreenX(hero.pixelX - size / 2), Coords.toScreenY(hero.pixelY - size / 2 - 30), size, size,
               spawnFrame % 2 == 0 ? 114 : 115);
         spawnFrame++;
      }
      if (showGuide) {
         MainCanvas.stage.drawSelectArrows(graphics, Coords.toScreenX(hero.pixelX - 25), Coords.toScreenY(hero.pixelY - 25), 50,
               true, 1);
         MainCanvas.stage.drawSideArrows(graphics, Coords.toScreenX(hero.pixelX), Coords.toScreenY(hero.pixelY - 55), 55, true,
               1);
         MainCanvas.stage.tickBlink();
      }
      // The whole screen flashes while the hero's transformStep - 1 is 4 to 8; alpha peaks at 100 on
      // 6.
      switch (Player2.transformStep - 1) {
      case 4:
      case 7:
         ImageFilter.fillAlpha(0, 0, 240, 320, 16777215, 30);
         break;
      case 5:
      case 8:
         ImageFilter.fillAlpha(0, 0, 240, 320, 16777215, 50);
         break;
      case 6:
         ImageFilter.fillAlpha(0, 0, 240, 320, 16777215, 100);
         break;
      default:
         break;
      }
      if (isFlying) {
         hero.drawPlayer(Coords.toScreenX(hero.pixelX), Coords.toScreenY(hero.pixelY), 0);
      }
      MainCanvas.stageScreen.updateTrail();
      // Guide arrows: on floor 32 over cell 229 while flag 5 is set and flag 6 is not, and on
      // floor 3 over cell 357 until flag 31 is set. With 11 columns, 229 gives col 10 and row 21,
      // so x = 10 * 32 - 16 = 304.
      arrows: {
         if (currentLevel == 32) {
            if (!MainCanvas.collected[6]) {
               if (MainCanvas.collected[5]) {
                  if (arrowFrame > 3) {
                     arrowFrame = 0;
                  }
                  int col = 229 % map.data.colCount + 1;
                  int row = 229 / map.data.colCount + 1;
                  getMiscPics().getImage(20);
                  getMiscPics().draw(Coords.toScreenX(col * 32 - 16),
                        Coords.toScreenY(row * 32 - 16) - 28 + bobOffsets[arrowFrame] * 3, 33, 5);
                  arrowFrame++;
                  break arrows;
               }
            }
         }
         if (currentLevel == 3) {
            if (!MainCanvas.collected[31]) {
               if (arrowFrame > 3) {
                  arrowFrame = 0;
               }
               int col = 357 % map.data.colCount + 1;
               int row = 357 / map.data.colCount + 1;
               getMiscPics().getImage(20);
               getMiscPics().draw(Coords.toScreenX(col * 32 - 16),
                     Coords.toScreenY(row * 32 - 16) - 10 + bobOffsets[arrowFrame] * 3, 33, 5);
               arrowFrame++;
            }
         }
      }
      // The banner stays 21 frames: time reaches 21 after the 21st draw.
      if (showFloorName) {
         ImageFilter.fillAlpha(0, 80, 240, TextBox.lineHeight(true), 0, 70);
         graphics.setColor(16777215);
         TextBox.drawStringMaybeOutlined(lon_name, 120, 82, 1 | 0x10, true);
         time++;
         if (time > 20) {
            showFloorName = false;
         }
      }
      graphics.drawImage(getUiBank().getImage(24), 0, 0, 20);
      graphics.drawImage(getUiBank().getImage(8), 0, 0, 20);
      graphics.drawImage(getUiBank().getImage(15), 3, 62, 20);
      // Step count and life are drawn with BattleScreen.drawNumber, using digit strips from the UI
      // bank.
      BattleScreen.drawNumber(getUiBank().getImage(7), 28, 64, stepCount, 20, 10);
      graphics.drawImage(getUiBank().getImage(16), 65, 8, 20);
      BattleScreen.drawNumber(getUiBank().getImage(17), 80, 7, getLife(), 20, 10);
      int rightEdge = 192;
      // Floors 1 to 30 show a number label right-aligned at x 230, with room for 7 px per digit:
      // floor 12 puts the left piece at 240 - (24 + 14) = 202. Floor 0 shows a name; floors above
      // 30 show nothing.
      if (currentLevel <= 30 && currentLevel != 0) {
         graphics.drawImage(getUiBank().getImage(6),
               240 - (24 + new StringBuffer().append("").append(currentLevel).toString().length() * 7), 66, 24);
         BattleScreen.drawNumber(getUiBank().getImage(7), 216, 68, currentLevel, 24, 10);
         graphics.drawImage(getUiBank().getImage(5), 230, 66, 24);
      } else if (currentLevel == 0) {
         TextBox.drawOutlinedString("\u9b54\u5854\u5927\u5385", 16636731, 0, 230, 66, 24, true);
         // The floor 0 name is drawn twice; the second pass is clipped to the lower half of the
         // line in another colour, giving two-tone text.
         graphics.setClip(230 - TextBox.stringWidth("\u9b54\u5854\u5927\u5385", true), 66 + (TextBox.lineHeightWithPadding(true, 0) >> 1),
               TextBox.stringWidth("\u9b54\u5854\u5927\u5385", true), TextBox.lineHeightWithPadding(true, 0) >> 1);
         graphics.setColor(16343054);
         TextBox.drawStringMaybeOutlined("\u9b54\u5854\u5927\u5385", 230, 66, 24, true);
         graphics.setClip(0, 0, 240, 320);
      }
      drawMiniMap(graphics);
      // A bar of 9 images, with yellow, blue and red key counts 30 px apart.
      int keyX = 68;
      int keyY = 30;
      graphics.drawImage(getUiBank().getImage(11), keyX, keyY, 20);
      GameScreen.drawSprite(getUiBank().getImage(11), keyX + 80, keyY, 20, 2);
      for (int i = 0; i < 7; i++) {
         graphics.drawImage(getUiBank().getImage(12), keyX + 10 + i * 10, keyY, 20);
      }
      graphics.drawImage(getUiBank().getImage(13), keyX + 1, keyY + 2, 20);
      graphics.drawImage(getUiBank().getImage(9), keyX + 1 + 30, keyY + 2, 20);
      graphics.drawImage(getUiBank().getImage(10), keyX + 1 + 60, keyY + 2, 20);
      for (int i = 0; i < 3; i++) {
         ImageFilter.drawRegion(getUiBank().getImage(14), keyX + 11 + 30 * i, keyY + 10, 50, 0, 5, 7, 20);
         BattleScreen.drawNumber(getUiBank().getImage(14), keyX + 11 + 30 * i + 5, keyY + 10,
               i == 0 ? yellowKeys : i == 1 ? blueKeys : redKeys, 20, 11);
      }
      // Four skill slots 25 px apart in the order isNongwu, isShanyao, isActing, flyUnlocked; a
      // locked skill's icon is drawn with alpha 100 and an unlocked one with -1.
      boolean[] skills = {isNongwu, isShanyao, isActing, flyUnlocked};
      for (int slot = 0; slot < 4; slot++) {
         graphics.drawImage(getUiBank().getImage(23), 70 + 25 * slot, 320, 36);
         if (slot == 3 && isFlying) {
            if (skillBlink < 2) {
               skillBlink++;
            } else {
               skillBlink = 0;
            }
            // Pulse alpha is 100 - (2 - skillBlink) * 30, giving 70, 100 and 40 over skillBlink 1,
            // 2 and 0.
            UiImages.newPicImages.getFrameWithAlpha(46, (byte) -1, 100 - (2 - skillBlink) * 30);
            UiImages.newPicImages.drawFrame(70 + 25 * slot, 320, 36);
         } else if (slot == 1 && state == 4) {
            if (skillBlink < 2) {
               skillBlink++;
            } else {
               skillBlink = 0;
            }
            UiImages.newPicImages.getFrameWithAlpha(46, (byte) -1, 100 - (2 - skillBlink) * 30);
            UiImages.newPicImages.drawFrame(70 + 25 * slot, 320, 36);
         }
         ImageFilter.drawRegion(getUiBank().getImage(22), 75 + 25 * slot, 293, slot * 6, 0, 6, 7, 20);
         graphics.drawImage(getUiBank().getFrame(0 + slot, (byte) (skills[slot] ? -1 : 100)), 70 + 25 * slot + 12, 308, 3);
      }
      // In cursor mode the right soft key changes and the left one is not drawn.
      if (state != 4) {
         drawLeftSoftKey(graphics);
         if (MainCanvas.stage.softKey.isVisible()) {
            drawRightSoftKey(graphics);
         }
      } else {
         GameScreen.drawSprite(getUiBank().getImage(19), 240, 320, 40, 0);
         graphics.drawImage(UiImages.uiImages.getImage(26), 230, 313, 40);
      }
   }

   /**
    * Draws the cursor with a glow whose alpha is 80 - cursorBlink / 3 * 40: 80 for blink 0 to 2
    * and 40 for 3 to 5. The arrows and their blink come from the stage.
    */
   public void drawCursor() {
      GameScreen.drawSprite(UiImages.newPicImages.getImage(49), Coords.toScreenX(cursorX), Coords.toScreenY(cursorY), 33, 0);
      UiImages.newPicImages.getFrameWithAlpha(125, (byte) -1, 80 - cursorBlink / 3 * 40);
      UiImages.newPicImages.drawFrame(Coords.toScreenX(cursorX), Coords.toScreenY(cursorY + 6), 33);
      MainCanvas.stage.drawSelectArrows(GameScreen.gfx, Coords.toScreenX(cursorX - 25), Coords.toScreenY(cursorY - 10), 50, true, 1);
      MainCanvas.stage.drawSideArrows(GameScreen.gfx, Coords.toScreenX(cursorX), Coords.toScreenY(cursorY - 25), 30, true, 1);
      MainCanvas.stage.tickBlink();
      cursorBlink++;
      if (cursorBlink > 5) {
         cursorBlink = 0;
      }
   }

   /**
    * Moves the cursor 8 px per frame while a direction key is held. It is clamped to the tile 14
    * box: x in [minX + 16, maxX - 16], y in [startOffsetY + 16, endOffsetY]. The map scrolls 8 px
    * once the cursor is right of 160, left of 80, below 200 or above 160 on screen.
    */
   public void moveCursor() {
      int x = this.cursorX;
      int y = this.cursorY;
      switch (GameScreen.heldKey) {
      case -4:
      case 54:
         x += 8;
         break;
      case -3:
      case 52:
         x -= 8;
         break;
      case -2:
      case 56:
         y += 8;
         break;
      case -1:
      case 50:
         y -= 8;
         break;
      default:
         break;
      }
      if (x < map.minX + 16) {
         x = map.minX + 16;
      }
      if (x > map.maxX - 16) {
         x = map.maxX - 16;
      }
      if (y < startOffsetY + 16) {
         y = startOffsetY + 16;
      }
      if (y > endOffsetY) {
         y = endOffsetY;
      }
      this.cursorX = x;
      this.cursorY = y;
      // 光标靠近屏幕边缘时滚动地图
      if (Coords.toScreenX(this.cursorX) > 160) {
         map.scrollX(8);
      } else if (Coords.toScreenX(this.cursorX) < 80) {
         map.scrollX(-8);
      }
      if (Coords.toScreenY(this.cursorY) > 200) {
         map.scrollY(8);
      } else if (Coords.toScreenY(this.cursorY) < 160) {
         map.scrollY(-8);
      }
   }

   /**
    * Paints cells in two passes around the hero for simple depth order. With tileHeight 32 and
    * hero.pixelY 176, cells with y up to 5 (1-based) are drawn before the hero, the rest after.
    * The two actors are split the same way by posY.
    */
   public void drawCells() {
      // 按行先后绘制，位于主角上方的先画
      for (int i = 0; i < totalCells; i++) {
         if (cellArray[i].y <= hero.pixelY / map.data.tileHeight) {
            drawCell(i);
         }
      }
      if (firecell != null && firecell.posY <= hero.pixelY) {
         firecell.paint();
      }
      if (ground_spike != null && ground_spike.posY <= hero.pixelY) {
         ground_spike.paint();
      }
      // While flying the hero is skipped here; drawHud paints it over everything.
      if (!isFlying) {
         hero.drawPlayer(Coords.toScreenX(hero.pixelX), Coords.toScreenY(hero.pixelY), 0);
      }
      if (firecell != null && firecell.posY > hero.pixelY) {
         firecell.paint();
      }
      if (ground_spike != null && ground_spike.posY > hero.pixelY) {
         ground_spike.paint();
      }
      for (int i = 0; i < totalCells; i++) {
         if (cellArray[i].y > hero.pixelY / map.data.tileHeight) {
            drawCell(i);
         }
      }
   }

   /**
    * Draws one cell by its live map id. Doors and gates change art with tileStyle; NPCs are 135 to
    * 149; items are 20 to 45; monsters are 100 and above. The cell's x is 1-based, so (x - 1) *
    * tileWidth is its left edge, and door art is placed from row y - 2.
    */
   public void drawCell(int index) {
      // The stored ID follows the live map, so tiles changed by pickups, battles or scripts draw
      // right away.
      if (cellArray[index].ID != Player2.getTileId(cellArray[index].x, cellArray[index].y)) {
         cellArray[index].ID = Player2.getTileId(cellArray[index].x, cellArray[index].y);
      }
      // Once flag 59 is set, tile 15 cells are cleared on the map as they are drawn.
      if (MainCanvas.collected[59] && cellArray[index].ID == 15) {
         hero.setTileId(cellArray[index].x, cellArray[index].y, 0);
      }
      switch (cellArray[index].ID) {
      case 1:
         if (tileStyle == 0 || tileStyle == 3) {
            Resource tiles = map.loadResource(2, 0);
            tiles.getImage(12);
            tiles.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth - 2) - 1 + (tileStyle == 3 ? 2 : 0),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight + 4), 20, 2);
            tiles.drawFrame(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2) - 1
                  + (tileStyle == 3 ? 2 : 0), Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight + 4), 20);
         }
         if (tileStyle == 1) {
            Resource misc = getMiscPics();
            misc.getImage(7);
            misc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth - 2),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) - 5, 20, 2);
            misc.getImage(4);
            misc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth - 2),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight + 3) - 5, 20, 2);
         }
         if (tileStyle == 2) {
            tileOffset = 2;
            Resource misc = getMiscPics();
            misc.getImage(22);
            misc.draw(tileOffset + Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth - 2) - 4,
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) - 3, 20, 2);
         }
         break;
      case 3:
         if (tileStyle == 2) {
            Resource misc = getMiscPics();
            misc.getImage(25);
            misc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2) - 9,
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 3, 20, 2);
         }
         if (tileStyle == 0 || tileStyle == 3) {
            if (tileStyle == 0) {
               tileOffset = 2;
            } else {
               tileOffset = 0;
            }
            Resource tiles = map.loadResource(2, 0);
            tiles.getImage(15);
            tiles.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 5),
                  tileOffset + Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 4, 20, 2);
         }
         if (tileStyle == 1) {
            tileOffset = -1;
            Resource misc = getMiscPics();
            misc.getImage(1);
            misc.draw(tileOffset + Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 11),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 15 - 9, 20, 0);
            misc.draw(tileOffset + Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 + 2),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 15 - 9, 20, 2);
            misc.getImage(0);
            misc.draw(tileOffset + Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 4),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 15 - 9, 20, 0);
         }
         break;
      case 4:
         if (tileStyle == 1) {
            Resource misc = getMiscPics();
            misc.getImage(7);
            misc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth - 2) - 1,
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) - 5, 20, 2);
            misc.getImage(6);
            misc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth - 2) - 1,
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight + 3) - 5, 20, 2);
         }
         if (tileStyle == 0 || tileStyle == 3) {
            Resource tiles = map.loadResource(2, 0);
            tiles.getImage(14);
            tiles.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth - 2) + (tileStyle == 3 ? 2 : 0),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight + 4), 20, 2);
            tiles.drawFrame(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2)
                  + (tileStyle == 3 ? 2 : 0), Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight + 4), 20);
         }
         if (tileStyle == 2) {
            tileOffset = 2;
            Resource misc = getMiscPics();
            misc.getImage(23);
            misc.draw(tileOffset + Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth - 2) - 4,
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight), 20, 2);
         }
         break;
      case 6: {
         if (tileStyle == 2) {
            tileOffset = -12;
            Resource misc = getMiscPics();
            misc.getImage(26);
            misc.draw(tileOffset + Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 3, 20, 2);
         }
         if (tileStyle == 1) {
            Resource misc = getMiscPics();
            misc.getImage(3);
            misc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 11),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 15 - 9, 20, 0);
            misc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 + 2),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 15 - 9, 20, 2);
            misc.getImage(0);
            misc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 4),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 15 - 9, 20, 0);
         }
         if (tileStyle != 0 && tileStyle != 3) {
            break;
         }
         if (tileStyle == 0) {
            tileOffset = 0;
         } else {
            tileOffset = -8;
         }
         Resource tiles = map.loadResource(2, 0);
         tiles.getImage(17);
         tiles.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 5),
               tileOffset + Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 4, 20, 2);
         break;
      }
      case 7:
         if (tileStyle == 1) {
            Resource misc = getMiscPics();
            misc.getImage(7);
            misc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth - 2) - 1,
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) - 5, 20, 2);
            misc.getImage(5);
            misc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth - 2) - 1,
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight + 3) - 5, 20, 2);
         }
         if (tileStyle == 0 || tileStyle == 3) {
            Resource tiles = map.loadResource(2, 0);
            tiles.getImage(13);
            tiles.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth - 2) + (tileStyle == 3 ? 2 : 0),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight + 4), 20, 2);
            tiles.drawFrame(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2)
                  + (tileStyle == 3 ? 2 : 0), Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight + 4), 20);
         }
         if (tileStyle == 2) {
            tileOffset = 2;
            Resource misc = getMiscPics();
            misc.getImage(21);
            misc.draw(tileOffset + Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth - 2) - 4,
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight), 20, 2);
         }
         break;
      case 9: {
         if (tileStyle == 2) {
            Resource misc = getMiscPics();
            misc.getImage(24);
            misc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 3, 20, 2);
         }
         if (tileStyle == 1) {
            tileOffset = 2;
            Resource misc = getMiscPics();
            misc.getImage(2);
            misc.draw(tileOffset + Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 11),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 15 - 9, 20, 0);
            misc.draw(tileOffset + Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 + 4),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 15 - 9, 20, 2);
            misc.getImage(0);
            misc.draw(tileOffset + Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 4),
                  Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 15 - 9, 20, 0);
         }
         if (tileStyle != 0 && tileStyle != 3) {
            break;
         }
         if (tileStyle == 0) {
            tileOffset = 0;
         } else {
            tileOffset = -8;
         }
         Resource tiles = map.loadResource(2, 0);
         tiles.getImage(16);
         tiles.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 5),
               tileOffset + Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 4, 20, 2);
         break;
      }
      case 15: {
         Resource misc = getMiscPics();
         misc.getImage(31);
         misc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2),
               Coords.toScreenY((cellArray[index].y - 2) * map.data.tileHeight) + 3, 17, 2);
         break;
      }
      // NPC ids draw a translucent shadow (misc frame 34, alpha 70) and an NPC bank frame chosen
      // by id.
      case 135:
      case 136:
      case 137:
      case 138:
      case 139:
      case 145: {
         GameScreen.gfx.drawImage(getMiscPics().getFrameWithAlpha(34, (byte) -1, 70),
               Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8) + 2, 3);
         Resource npc = getNpcBank();
         npc.getImage(6);
         npc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight) + 3, 33, 0);
         break;
      }
      case 141: {
         GameScreen.gfx.drawImage(getMiscPics().getFrameWithAlpha(34, (byte) -1, 70),
               Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8) + 2, 3);
         Resource npc = getNpcBank();
         npc.getImage(4);
         npc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight) - 3, 33, 0);
         break;
      }
      case 142: {
         GameScreen.gfx.drawImage(getMiscPics().getFrameWithAlpha(34, (byte) -1, 70),
               Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8) + 2, 3);
         Resource npc = getNpcBank();
         npc.getImage(5);
         npc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight) + 3, 33, 0);
         break;
      }
      case 143: {
         GameScreen.gfx.drawImage(getMiscPics().getFrameWithAlpha(34, (byte) -1, 70),
               Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8) + 2, 3);
         Animation anim = (Animation) BattleScreen.spriteSets.elementAt(49);
         anim.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8) + 3, 20, 2, -1);
         // The animation's returned EntityView is stored back so each cell keeps its own frame
         // state.
         entityViews[index] = anim.update(entityViews[index]);
         break;
      }
      case 144:
         drawItem(getMiscPics().getImage(27), Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8), 1, cellStates[index] / 2, true);
         break;
      case 146: {
         GameScreen.gfx.drawImage(getMiscPics().getFrameWithAlpha(34, (byte) -1, 70),
               Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8) + 2, 3);
         Resource npc = getNpcBank();
         npc.getImage(1);
         npc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight) + 3, 33, 0);
         break;
      }
      case 147: {
         GameScreen.gfx.drawImage(getMiscPics().getFrameWithAlpha(34, (byte) -1, 70),
               Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8) + 2, 3);
         Resource npc = getNpcBank();
         npc.getImage(2);
         npc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight) + 3, 33, 0);
         break;
      }
      case 148:
      case 149: {
         GameScreen.gfx.drawImage(getMiscPics().getFrameWithAlpha(34, (byte) -1, 70),
               Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8) + 2, 3);
         Resource npc = getNpcBank();
         npc.getImage(3);
         npc.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2) - 2,
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight) - 3, 33, 0);
         break;
      }
      default:
         break;
      }
      // 20~42 为道具
      if (cellArray[index].ID >= 20 && cellArray[index].ID < 43) {
         int lift = 8;
         if (cellArray[index].ID == 21) {
            pic_items.image = UiImages.newPicImages.getImage(49);
         } else {
            pic_items.getImage(cellArray[index].ID - 20);
         }
         if (cellArray[index].ID != 20 && cellArray[index].ID != 21 && cellArray[index].ID != 26 && cellArray[index].ID != 28
               && cellArray[index].ID != 29 && cellArray[index].ID != 30 && cellArray[index].ID != 32 && cellArray[index].ID != 33
               && cellArray[index].ID != 34 && cellArray[index].ID != 42 && cellArray[index].ID != 43 && cellArray[index].ID != 44
               && cellArray[index].ID != 45) {
            drawItem(pic_items.image, Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
                  Coords.toScreenY(cellArray[index].y * map.data.tileHeight - lift),
                  cellArray[index].ID != 29 && cellArray[index].ID != 32 ? 3 : 1, cellStates[index] / 2, false);
         } else {
            drawItem(pic_items.image, Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
                  Coords.toScreenY(cellArray[index].y * map.data.tileHeight - lift),
                  cellArray[index].ID != 29 && cellArray[index].ID != 32 ? 3 : 1, cellStates[index] / 2, true);
         }
      }
      if (cellArray[index].ID == 43) {
         drawItem(UiImages.goodsImages.getImage(3), Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8), 1, cellStates[index] / 2, true);
      }
      if (cellArray[index].ID == 44) {
         drawItem(UiImages.goodsImages.getImage(4), Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8), 1, cellStates[index] / 2, true);
      }
      if (cellArray[index].ID == 45) {
         drawItem(getMiscPics().getImage(28), Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8), 1, cellStates[index] / 2, true);
      }
      // NPCs return here: their counter advances, but frameCounter does not and monster handling
      // is skipped.
      if (cellArray[index].ID >= 135 && cellArray[index].ID < 150) {
         cellStates[index]++;
         cellStates[index] &= 0xffffff;
         return;
      }
      // 100 以上为怪物
      if (MainCanvas.collected[2] && cellArray[index].ID >= 100) {
         int slot = battle.getSkillAdjust(cellArray[index].ID);
         GameScreen.gfx.drawImage(getMiscPics().getFrameWithAlpha(34, (byte) -1, 70),
               Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8) + 2, 3);
         // Each monster has two entries in spriteSets; the map uses the odd one.
         Animation anim = (Animation) BattleScreen.spriteSets.elementAt(slot * 2 + 1);
         anim.draw(Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
               Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8) + 3, 20, 2, -1);
         entityViews[index] = anim.update(entityViews[index]);
         if (Math.abs(hero.tileX - cellArray[index].x) <= 3 && Math.abs(hero.tileY - cellArray[index].y) <= 3) {
            drawResultIcon(GameScreen.gfx, Coords.toScreenX((cellArray[index].x - 1) * map.data.tileWidth + map.data.tileWidth / 2 - 2),
                  Coords.toScreenY(cellArray[index].y * map.data.tileHeight - 8) - iconOffset(slot)
                        + bobOffsets[cellStates[index] % 4], battleResult(cellArray[index].ID));
         }
      }
      // Counters are masked (24 and 20 bits) so they never overflow.
      cellStates[index]++;
      cellStates[index] &= 0xffffff;
      frameCounter++;
      frameCounter &= 0xfffff;
      lastFrame = frameCounter;
   }

   /**
    * Draws a shadow at (x, y), then the sprite 25 px higher, bobbing with tick mod 4. Callers pass
    * cellStates / 2, so the bob changes every second frame. When withEffect is set, effect 1
    * cycles effect frames 0 to 3, effect 2 frames 4 to 7, and effect 3 frames 8 to 10.
    */
   public void drawItem(Image image, int x, int y, int effect, int tick, boolean withEffect) {
      GameScreen.gfx.drawImage(getMiscPics().getFrameWithAlpha(34, (byte) -1, 70), x, y - 0, 3);
      y -= 20;
      GameScreen.drawSprite(image, x, y + bobOffsets[tick % 4] - 5, 3, 0);
      if (!withEffect) {
         return;
      }
      switch (effect) {
      case 1:
         GameScreen.drawSprite(getEffectPics().getImage(0 + tick % 4), x, y, 3, 0);
         break;
      case 2:
         GameScreen.drawSprite(getEffectPics().getImage(4 + tick % 4), x, y, 3, 0);
         break;
      case 3:
         GameScreen.drawSprite(getEffectPics().getImage(8 + tick % 3), x, y, 3, 0);
         break;
      default:
         break;
      }
   }

   /**
    * How far the result icon is raised above a monster, by sprite slot; tall monsters get 70 or
    * 100, and the default is 50.
    */
   private int iconOffset(int slot) {
      switch (slot) {
      case 4:
      case 10:
      case 27:
      case 31:
         return 30;
      case 16:
         return 70;
      case 17:
      case 18:
      case 19:
         return 100;
      default:
         return 50;
      }
   }

   /**
    * Formats seconds as hh:mm:ss; 3725 gives 1 hour, 2 minutes, 5 seconds, "01:02:05". Hours do
    * not wrap, so 100 hours prints as "100".
    */
   public String formatTime(int totalSeconds) {
      int seconds = totalSeconds % 60;
      int minutes = totalSeconds / 60;
      int hours = minutes / 60;
      if (minutes > 59) {
         minutes %= 60;
      }
      return new StringBuffer().append(twoDigits(hours)).append(":").append(twoDigits(minutes)).append(":").append(twoDigits(seconds))
            .toString();
   }

   /**
    * Pads values below 10 to two characters, as in 7 to "07"; larger values print as they are.
    */
   public String twoDigits(int value) {
      if (value < 10) {
         return new StringBuffer().append("0").append(value).toString();
      }
      return new StringBuffer().append(value).append("").toString();
   }

   /**
    * Result 4 uses misc image 10, result 3 image 11, and anything else image 12; anchor 33 is
    * HCENTER|BOTTOM, so the icon sits above (x, y).
    */
   private void drawResultIcon(Graphics graphics, int x, int y, int result) {
      graphics.drawImage(getMiscPics().getImage(result == 4 ? 10 : result == 3 ? 11 : 12), x, y, 33);
   }

   /**
    * Builds the floor numbered currentLevel. The ground, block and object layers come from ids 0,
    * 35 and 70 plus the level; the ground goes first, as it sizes the other two. Cells, path grid, tile style, hero position and actors follow. `up`
    * picks the arrival cell: tile 12 when going up, tile 13 when going down.
    */
   public void initLevel(boolean up) {
      Player2.isTransforming = false;
      // The item bank is loaded once and kept across floors.
      if (pic_items == null) {
         pic_items = Resource.load("itempics", -1);
      }
      MainCanvas.stage.showingHint = false;
      MainCanvas.stage.mapDirty = true;
      firecell = null;
      ground_spike = null;
      MainCanvas.stage.pendingPopup = null;
      this.map = new Coords(this);
      // Cells are rebuilt from scratch, so state from the previous floor is dropped unless a
      // snapshot or save restores it.
      cellArray = new TileInfo[100];
      Coords.initTiles();
      this.map.setViewport(0, 0, 240 - 0, 320);
      this.map.loadMap(0 + currentLevel);
      this.map.loadFlags(35 + currentLevel);
      this.map.loadCollision(70 + currentLevel);
      // The ground layer loaded above sets the row and column counts used by all later steps.
      MapBottom = this.map.data.rowCount;
      MapRight = this.map.data.colCount;
      initCells();
      pathGrid = new PathGrid(this.map.data.rowCount, this.map.data.colCount);
      MainCanvas.stage.resetCursor();
      // Floors 0-6 use style 0, 7-12 style 1, 13-18 style 2, and the rest style 3; floor 20 gets
      // 3. Floors 27 to 34 then have listed exceptions, so floor 29 gets 2.
      tileStyle = currentLevel >= 0 && currentLevel <= 6 ? 0 : currentLevel <= 12 ? 1 : currentLevel <= 18 ? 2 : 3;
      if (currentLevel == 28 || currentLevel == 31 || currentLevel == 32 || currentLevel == 33 || currentLevel == 34) {
         tileStyle = 1;
      }
      if (currentLevel == 27) {
         tileStyle = 0;
      }
      if (currentLevel == 29) {
         tileStyle = 2;
      }
      hero = new Player2();
      if (cellArray[up ? play_index : safe_index] != null) {
         hero.setTile(cellArray[up ? play_index : safe_index].x, cellArray[up ? play_index : safe_index].y);
         // The hero faces away from the matching stair. When going up, the tile 12 arrival is
         // compared with the tile 10 cell; when going down, the tile 13 arrival is compared with
         // the tile 11 cell. Going up into floor 0 or 32 always faces direction 0.
         if (currentLevel != 0 && currentLevel != 32 || !up) {
            // 面向离开楼梯的方向
            if (cellArray[up ? play_index : safe_index] != null && cellArray[up ? chuansong_index : wangpai_index] != null) {
               if (cellArray[up ? play_index : safe_index].x == cellArray[up ? chuansong_index : wangpai_index].x) {
                  if (cellArray[up ? play_index : safe_index].y > cellArray[up ? chuansong_index : wangpai_index].y) {
                     Player2.direction = 1;
                  } else {
                     Player2.direction = 0;
                  }
               } else if (cellArray[up ? play_index : safe_index].x > cellArray[up ? chuansong_index : wangpai_index].x) {
                  Player2.direction = 3;
               } else {
                  Player2.direction = 2;
               }
            }
         } else {
            Player2.direction = 0;
         }
      }
      // Scrolls so the hero appears at screen (120, 200).
      this.map.scrollX(hero.pixelX - 120);
      this.map.scrollY(hero.pixelY - 200);
      if (MainCanvas.board.battle == null) {
         MainCanvas.board.battle = new BattleScreen(MainCanvas.board);
      }
      initActors();
      spawnFrame = 0;
   }

   /**
    * Only starts the change; updateTransition does the work each frame in state 6.
    */
   public void changeFloor(boolean goingUp) {
      gotoState(6);
      transitionTimer = 0;
      this.goingUp = goingUp;
   }

   /**
    * Resets every loaded bank and the tile and NPC images before a floor change; the static fields
    * keep their objects.
    */
   public void releaseResources() {
      UiImages.unloadImages();
      Coords.releaseTiles();
      if (pic_effect != null) {
         pic_effect.reset();
      }
      if (pic_head != null) {
         pic_head.reset();
      }
      if (pic_items != null) {
         pic_items.reset();
      }
      if (pic_menu != null) {
         pic_menu.reset();
      }
      if (pic_misc != null) {
         pic_misc.reset();
      }
      if (pic_npc != null) {
         pic_npc.reset();
      }
      if (pic_ui != null) {
         pic_ui.reset();
      }
      releaseIllustrations();
      BattleScreen.disposeNpcSprites();
   }

   /**
    * Floor change driven by stage.loadingProgress. At step 5 the current floor is saved and
    * currentLevel changes. Once the step is past 60 the new floor is built exactly once. At step
    * 100 control returns to the map. At every other step only the transition is painted.
    */
   public void updateTransition() {
      // Assumes loadingProgress passes through exactly 5 and exactly 100; steps keyed to those
      // values do not run if the progress skips them.
      transitionTimer = MainCanvas.stage.loadingProgress;
      if (transitionTimer == 5) {
         floorLoaded = false;
         releaseResources();
         // A jump from the floor list (state 100) only frees resources at step 5; no save or level
         // change happens here.
         if (previousState == 100) {
            MainCanvas.stage.drawLoading(GameScreen.gfx);
            return;
         }
         if (goingUp) {
            // Floors up to 31 are kept in the host floor store. Higher floors use the in-memory
            // snapshots, indexed by currentLevel - 32.
            if (currentLevel <= 31) {
               host.clearFloor();
               host.writeSave(0, currentLevel);
            } else {
               saveSnapshot();
            }
            // In demo mode the floor is saved, the host steps to 122 and the level stays the same.
            if (MainCanvas.demoMode) {
               host.step(122);
               Coords.initTiles();
               return;
            }
            currentLevel++;
            // Floor 33 is skipped going up, so 32 leads to 34; going down, 34 leads to 32. Floor 0
            // stays 0 going down.
            if (currentLevel == 33) {
               currentLevel++;
            }
            if (currentLevel < 31 && ArchiveScreen.maxFloor < currentLevel) {
               ArchiveScreen.maxFloor = currentLevel;
            }
         } else {
            if (currentLevel <= 31) {
               host.clearFloor();
               host.writeSave(0, currentLevel);
            } else {
               saveSnapshot();
            }
            if (currentLevel > 0) {
               currentLevel--;
               if (currentLevel == 33) {
                  currentLevel--;
               }
            }
         }
      } else if (transitionTimer > 60 && !floorLoaded) {
         floorLoaded = true;
         initLevel(goingUp);
         if (currentLevel <= 31) {
            // Saved contents are read back only for floors reached before, meaning at or below
            // maxFloor.
            if (ArchiveScreen.maxFloor >= currentLevel) {
               host.readBoard(0, currentLevel);
            }
            // The floor just entered is then autosaved to slot 0.
            host.autoSave();
         } else if (visitedFloors[currentLevel - 32]) {
            restoreSnapshot();
         }
      } else if (transitionTimer == 100) {
         gotoState(1);
      }
      MainCanvas.stage.drawLoading(GameScreen.gfx);
   }

   /**
    * Marks the snapshot floor visited and copies the references in cellArray into its array. The
    * snapshot shares TileInfo objects with cellArray, so later changes to them show in both. Call
    * only while currentLevel is 32 to 34, because of the index currentLevel - 32.
    */
   public void saveSnapshot() {
      if (!visitedFloors[currentLevel - 32]) {
         visitedFloors[currentLevel - 32] = true;
      }
      switch (currentLevel) {
      case 32:
         cjw_cellArray = new TileInfo[cellArray.length];
         System.arraycopy(cellArray, 0, cjw_cellArray, 0, cellArray.length);
         break;
      case 33:
         xiaotian_cellArray = new TileInfo[cellArray.length];
         System.arraycopy(cellArray, 0, xiaotian_cellArray, 0, cellArray.length);
         break;
      case 34:
         sandao_cellArray = new TileInfo[cellArray.length];
         System.arraycopy(cellArray, 0, sandao_cellArray, 0, cellArray.length);
         break;
      default:
         break;
      }
   }

   /**
    * Writes saved ids back into the freshly loaded map and cellArray, for as many entries as
    * initCells just found, and stops at the first entry whose x or y is 0 or less.
    */
   public void restoreSnapshot() {
      new TileInfo();
      switch (currentLevel) {
      case 32:
         for (int i = 0; i < totalCells; i++) {
            TileInfo saved = cjw_cellArray[i];
            if (saved.x <= 0 || saved.y <= 0) {
               break;
            }
            setMapTile(saved.x, saved.y, saved.ID);
            cellArray[i] = saved;
         }
         break;
      case 33:
         for (int i = 0; i < totalCells; i++) {
            TileInfo saved = xiaotian_cellArray[i];
            if (saved.x <= 0 || saved.y <= 0) {
               break;
            }
            setMapTile(saved.x, saved.y, saved.ID);
            cellArray[i] = saved;
         }
         break;
      case 34:
         for (int i = 0; i < totalCells; i++) {
            TileInfo saved = sandao_cellArray[i];
            if (saved.x <= 0 || saved.y <= 0) {
               break;
            }
            setMapTile(saved.x, saved.y, saved.ID);
            cellArray[i] = saved;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Coordinates are 1-based like TileInfo: (1,1) maps to cellCollision index 0. An x or y of 0 or less
    * is ignored.
    */
   public void setMapTile(int x, int y, int id) {
      if (x > 0 && y > 0) {
         x--;
         y--;
         map.data.cellCollision[y * map.data.colCount + x] = id;
         return;
      }
   }

   /**
    * Runs at most one event for the hero's tile and returns true if one started. Events 27, 23,
    * 49, 87, 60 and 75 depend on another flag and skip the prerequisite check. Any other event
    * needs the flag named in stageLengths. It runs once while its own flag is unset; afterwards
    * its lookupIdValue follow-up, if any, runs and false is returned.
    */
   public boolean triggerEvent(int event) {
      if (host.isBusy()) {
         return false;
      }
      if (event < 0) {
         return false;
      }
      // Event ids index MainCanvas.collected, so ids outside that array are ignored.
      if (event >= MainCanvas.collected.length) {
         return false;
      }
      // Each of these runs whenever its guard flag is unset, even if it ran before.
      if (event == 27) {
         if (!MainCanvas.collected[17]) {
            host.runEvent(event, false);
            return true;
         }
         return false;
      }
      if (event == 23) {
         if (!MainCanvas.collected[44]) {
            host.runEvent(event, false);
            return true;
         }
         return false;
      }
      if (event == 49) {
         if (!MainCanvas.collected[48]) {
            host.runEvent(event, false);
            return true;
         }
         return false;
      }
      if (event == 87) {
         if (!MainCanvas.collected[51]) {
            host.runEvent(event, false);
            return true;
         }
         return false;
      }
      if (event == 60) {
         if (!MainCanvas.collected[47]) {
            host.runEvent(event, false);
            return true;
         }
         return false;
      }
      if (event == 75) {
         if (!MainCanvas.collected[10]) {
            host.runEvent(event, false);
            return true;
         }
         return false;
      }
      // 前置事件未完成时不触发
      if (host.stageLengths[event] > 0 && !MainCanvas.collected[host.stageLengths[event]]) {
         return false;
      }
      if (event == 69) {
         if (!MainCanvas.collected[68]) {
            host.runEvent(event, false);
            return true;
         }
         return false;
      }
      if (!MainCanvas.collected[event]) {
         if (event == 16) {
            // Event 16 starts from non-fresh stats (2000/10/10) and keeps the map.
            reset(false);
         }
         if (event == 56 && !flag_666) {
            return false;
         }
         // Event 6 saves the snapshot and marks itself done before running, which needs
         // currentLevel to be 32 to 34.
         if (event == 6) {
            saveSnapshot();
            MainCanvas.collected[event] = true;
         }
         if (event == 73) {
            showGuide = false;
         }
         host.runEvent(event, false);
         return true;
      }
      if (MainCanvas.lookupIdValue(event) >= 0) {
         host.runEvent(MainCanvas.lookupIdValue(event), false);
      }
      return false;
   }

   /**
    * Scans the object layer for ids 100 to 105 and places a firecell actor of the matching type at
    * the tile centre: column 3, row 2 gives (112, 80). A break ends only that row, so a later
    * row's match replaces an earlier one.
    */
   public void initActors() {
      for (int row = 0; row < map.data.rowCount; row++) {
         for (int col = 0; col < map.data.colCount; col++) {
            int objectId = map.data.cellOverride[row * map.data.colCount + col];
            int cell = row * map.data.colCount + col;
            if (objectId >= 100) {
               if (objectId == 100) {
                  firecell = new Actor(1);
                  firecell.setPosition(col * 32 + 16, row * 32 + 16);
                  break;
               }
               if (objectId == 101) {
                  firecell = new Actor(5);
                  firecell.setPosition(col * 32 + 16, row * 32 + 16);
                  break;
               }
               if (objectId == 102) {
                  firecell = new Actor(6);
                  firecell.setPosition(col * 32 + 16, row * 32 + 16);
                  break;
               }
               if (objectId == 103) {
                  firecell = new Actor(7);
                  firecell.setPosition(col * 32 + 16, row * 32 + 16);
                  break;
               }
               if (objectId == 104) {
                  firecell = new Actor(8);
                  firecell.setPosition(col * 32 + 16, row * 32 + 16);
                  break;
               }
               if (objectId == 105) {
                  firecell = new Actor(2);
                  firecell.setPosition(col * 32 + 16, row * 32 + 16);
                  break;
               }
            }
         }
      }
   }

   /**
    * Rebuilds the per-cell arrays for the loaded floor. Every id above 0 except 14 becomes a
    * TileInfo with 1-based coordinates; row 2, column 4 becomes x 5, y 3. Tile 14 cells set the
    * cursor and minimap bounds: the first found gives the minimum, later ones extend the maximum.
    */
   public void initCells() {
      cellCost = new int[cellArray.length];
      cellStates = new int[cellArray.length];
      entityViews = new EntityView[cellArray.length];
      boundsFound = false;
      endOffsetY = 0;
      totalCells = 0;
      for (int row = 0; row < map.data.rowCount; row++) {
         for (int col = 0; col < map.data.colCount; col++) {
            int tile = map.data.cellCollision[row * map.data.colCount + col];
            if (tile > 0 && tile != 14) {
               if (tile == 12) {
                  play_index = totalCells;
               } else if (tile == 13) {
                  safe_index = totalCells;
               } else if (tile == 10) {
                  chuansong_index = totalCells;
               } else if (tile == 11) {
                  wangpai_index = totalCells;
               }
               cellArray[totalCells] = new TileInfo();
               cellArray[totalCells].ID = tile;
               cellArray[totalCells].x = col + 1;
               cellArray[totalCells].y = row + 1;
               // Monster costs are computed now, so they use the stats at the time the floor
               // loads.
               cellCost[totalCells] = tile < 100 ? -1 : battleResult(tile);
               cellStates[totalCells] = GameScreen.randomInt(0, 3);
               entityViews[totalCells] = new EntityView(this, 0, 0);
               totalCells++;
            }
            // 14 标记可行走区域的边界
            if (tile == 14) {
               if (!boundsFound) {
                  // With tileWidth 32, a first tile 14 at column 1, row 1 gives minX and
                  // startOffsetY of 48.
                  map.minX = col * map.data.tileWidth + map.data.tileWidth / 2;
                  startOffsetY = row * map.data.tileWidth + map.data.tileWidth / 2;
                  boundsFound = true;
                  minCol = col;
                  minRow = row;
               } else {
                  if (map.maxX < col * map.data.tileWidth + map.data.tileWidth / 2) {
                     map.maxX = col * map.data.tileWidth + map.data.tileWidth / 2;
                     maxCol = col;
                  }
                  if (endOffsetY < row * map.data.tileWidth + map.data.tileWidth / 2) {
                     endOffsetY = row * map.data.tileWidth + map.data.tileWidth / 2;
                     maxRow = row;
                  }
               }
            }
         }
      }
   }

   /**
    * Does nothing without a map; otherwise it only clears statsChanged.
    */
   public void updateStats() {
      if (map == null) {
         return;
      }
      if (!statsChanged) {
         return;
      }
      System.out.println("updateBT ");
      statsChanged = false;
   }

   /**
    * Shows noticeText on a dark bar at y 140 for 50 frames, then hides it and resets the timer.
    */
   public void drawNotice(Graphics graphics) {
      if (!showNotice) {
         return;
      }
      graphics.setColor(0);
      ImageFilter.fillAlpha(0, 140, 240, 18, 0, 60);
      graphics.setColor(16777215);
      TextBox.drawStringMaybeOutlined(noticeText, 120, 140, 1 | 0x10, false);
      noticeTimer++;
      if (noticeTimer == 50) {
         noticeTimer = 0;
         showNotice = false;
      }
   }

   /**
    * Clears the pointer, the selection and the hero's path, and lets the hero move and act again.
    */
   public static void resetSelection() {
      old_x = -1;
      old_y = -1;
      select_x = -1;
      select_y = -1;
      isUseItem = false;
      isSelected = true;
      GameScreen.pointerX = -1;
      GameScreen.pointerY = -1;
      Player2.canMove = true;
      Player2.canAct = true;
      Player2.selecting = false;
      Player2.clearPath();
   }

   /**
    * Makes a rows x cols grid with every entry -1.
    */
   public static void initCopyMap(int rows, int cols) {
      copyMap = new int[rows][cols];
      for (int row = 0; row < rows; row++) {
         for (int col = 0; col < cols; col++) {
            copyMap[row][col] = -1;
         }
      }
   }
}
