/*
 * Runs the scripted story layer on top of the map and battle code: cutscene animations, typed
 * dialogue boxes with speaker faces and highlighted words, tip and yes/no dialogs, fades, flashes,
 * scrolling text and scripted waits. Script entry methods usually call owner.host.openMenu() and
 * setState(n), and some also raise a flag such as curtainActive or creditsActive. Once per frame
 * updateState runs the branch for pendingState, then calls every update* method in a fixed order,
 * each returning early unless its own flag is set. A finished step calls
 * owner.host.endCurrentState() and usually setState(-1). Most dialogue and highlight state is
 * static, so it is shared by every instance and by the static helpers.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as the ResourceLoader for the shared SpriteCache, so the cache asks loadResource for the
 * bank behind each resource kind it needs.
 */
public class StageScreen implements ResourceLoader {
    private GameMain owner;
    /**
     * Created only by the first constructed instance, with that instance as its loader; later
     * instances reuse it.
     */
    public static SpriteCache resources;
    public Animation introScene;
    public Animation battleScene;
    public Animation shopScene;
    public Animation campScene;
    public Animation menuScene;
    public Animation worldScene;
    public Animation dialogScene;
    public Animation endScene;
    /**
     * Chosen by selectScene and read by paintScene, paintOverlay and isSceneDone, so selectScene
     * must run before any of them.
     */
    public Animation currentScene;
    /**
     * paintOverlay draws only while this is true. openScenario sets it and updateState case 0
     * clears it once the scene has finished.
     */
    public boolean needsRedraw = false;

    public int frameCounter = 0;
    /**
     * Holds the script text read from raw bank stream 11 + stage. currentStage records which stage
     * is loaded.
     */
    public static TextBox textBuffer;
    /**
     * dialogStep is the line being shown and dialogTotal is the last line of the run, inclusive.
     * charIndex counts frames since that line started and is passed to drawTextBox as its step.
     */
    public static int dialogStep;
    public static int dialogTotal;
    public static int charIndex;
    public static boolean dialogActive;
    /**
     * tipText receives the speaker name and tipName receives the line body after highlight markers
     * are removed. Both are set on step 0 of drawTextBox.
     */
    public static String tipText;
    public static String tipName;
    /**
     * tipPages is the number of wrapped lines in the body. pageOffset is the first of the two
     * lines currently shown and grows by 2 per key press.
     */
    public static int tipPages;
    public static int pageOffset;
    /**
     * Set by startStage to 200 divided by the width of one wide glyph.
     */
    public static int charsPerLine;
    public static Image portrait;
    public static int portraitWidth;
    public static int portraitHeight;
    /**
     * Lets startStage skip reloading the stream when the same stage is asked for again.
     */
    private static int currentStage = 0;
    static int[] rowSpeeds = { 1, 2, 3, 4 };
    static int[] rowOffsets = { 40, 70, 170, 200 };
    static int[] emptyArray = new int[0];
    public static Image tipImage;
    public static Image tipImage2;//提示底
    public static Image tipImage3;
    public static int textMode = 0;
    /**
     * Indexed by highlightLevel, so the level digit in a marker must be 0 or 1 or the draw throws.
     */
    public static int[] highlightColors = { 57087, 719378 };
    /**
     * Position in the cleaned text where the highlight starts. highlightLength is the number of
     * coloured characters, and hasHighlight says whether the current body had a marker at all.
     */
    public static int highlightStart;// 对话中需描红的字的开始位置
    public static int highlightLevel;
    public static int highlightLength;
    public static boolean hasHighlight;
    public static boolean textVisible = true;
    /**
     * Drives the bob of drawEffect and is masked to 16 bits so it never goes negative.
     */
    public static int effectTick;
    public static boolean effectActive = false;
    public static int effectType;
    public static int effectTimer = 0;
    /**
     * fadeLevel is the half-width of each bar drawn by updateFade, from 0 to 16. fadeState 0 grows
     * the bars, 1 holds them and 2 shrinks them.
     */
    public static int fadeLevel;
    public static int fadeState = 0;
    public static boolean fading = false;
    public static int flashCount = 0;
    /**
     * Selects the branch updateState runs each frame. -1 matches no branch, and 19 has none
     * either.
     */
    public static int pendingState = -1;
    public static boolean flushPending = false;
    /**
     * Shared frame counter for updateFadeIn, updateBlackScreen and updateCurtain. startCounter and
     * startFadeAlt reset it.
     */
    public int stateTick = 0;
    public boolean blackActive = false;
    public boolean blackStarted = false;
    public boolean curtainActive = false;
    public boolean endingActive = false;
    public Image portraitImage;
    /**
     * Y of the scrolling text in renderDialog. It starts below the screen at 320 and moves up.
     */
    public int textOffset = 0;
    TextBox dialogBuffer;
    private int scrollPhase = 0;
    public boolean messageActive = false;
    /**
     * charProgress, textLength and currentText are shared by setDialogText, setMessageText and
     * renderDialog, so only one of these text modes should run at a time.
     */
    int charProgress = 0;
    int textLength;
    String currentText;
    public boolean dialogVisible = false;
    public static int killedCount = 0;
    public static int killTarget = 0;
    public boolean moveFlag = false;
    public int moveX;
    public int moveY;
    /**
     * pathTiles holds map cell indexes and pathSteps holds vertical lifts. advancePath reads both
     * at pathIndex, so while a path is active they need one entry per dialogue line shown.
     */
    public static boolean pathActive = false;
    public static int[] pathTiles;
    public static int[] pathSteps;
    public static int pathIndex = 0;
    static int pathAnimTick = 0;
    static int pathCurrent;
    static int pathOffsetY;
    /**
     * trailX holds map cell indexes and trailY holds lifts in pixels. The arrays are created with
     * room for ten points.
     */
    int[] trailX;
    int[] trailY;
    int trailCount = 0;
    int trailLimit = 0;
    public boolean trailActive = false;
    int trailTick = 0;
    /**
     * Background style for drawTextBox, set by startTimedMove. -1 and any value outside 0 to 2 use
     * a translucent black fill instead of a solid one.
     */
    public int boxType = -1;
    public boolean sceneReady = false;
    /**
     * cameraX and cameraY hold a reference tile for updateState cases 3 and 4. targetX and targetY
     * hold a pixel goal for case 8, and cursorX and cursorY hold a pixel point for case 16.
     */
    public int cameraX;
    public int cameraY;
    public int targetX;
    public int targetY;
    public int cursorX;
    public int cursorY;
    static boolean cursorActive = false;
    private int sceneParam = 0;
    private int creditTick = 0;
    private boolean creditsActive = false;
    private int creditPhase = 0;

    /**
     * Builds the cache only when the static field is still null, then prepares every scene
     * animation.
     */
    public StageScreen(GameMain owner) {
        this.owner = owner;
        if (resources == null)
            resources = new SpriteCache(this, "jqdata", 30);
        initScenes();
    }

    /**
     * Each scene takes its resource, two ints and one record of BattleScreen.seqData, so seqData
     * must already be loaded. The world scene alone uses BattleScreen.RESFIGHT and record 130
     * instead of the shared cache.
     */
    public void initScenes() {
        introScene = new Animation(resources, 0, 0);
        introScene.setData(BattleScreen.seqData.getData(), BattleScreen.seqData.getRecordOffset(0));
        battleScene = new Animation(resources, 1, 4);
        battleScene.setData(BattleScreen.seqData.getData(), BattleScreen.seqData.getRecordOffset(1));
        shopScene = new Animation(resources, 2, 29);
        shopScene.setData(BattleScreen.seqData.getData(), BattleScreen.seqData.getRecordOffset(2));
        campScene = new Animation(resources, 3, 45);
        campScene.setData(BattleScreen.seqData.getData(), BattleScreen.seqData.getRecordOffset(3));
        menuScene = new Animation(resources, 4, 59);
        menuScene.setData(BattleScreen.seqData.getData(), BattleScreen.seqData.getRecordOffset(4));
        worldScene = new Animation(BattleScreen.RESFIGHT, 130, 870);
        worldScene.setData(BattleScreen.seqData.getData(), BattleScreen.seqData.getRecordOffset(130));
        dialogScene = new Animation(resources, 5, 92);
        dialogScene.setData(BattleScreen.seqData.getData(), BattleScreen.seqData.getRecordOffset(5));
        endScene = new Animation(resources, 6, 92);
        endScene.setData(BattleScreen.seqData.getData(), BattleScreen.seqData.getRecordOffset(6));
    }

    /**
     * Maps 0 to 6 to the matching fields and 7 to worldScene. Any other index keeps the previous
     * scene, which is still null if no scene was chosen before.
     */
    public void selectScene(int index) {
        switch (index) {
            case 0:
                currentScene = introScene;
                break;
            case 1:
                currentScene = battleScene;
                break;
            case 2:
                currentScene = shopScene;
                break;
            case 3:
                currentScene = campScene;
                break;
            case 4:
                currentScene = menuScene;
                break;
            case 5:
                currentScene = dialogScene;
                break;
            case 6:
                currentScene = endScene;
                break;
            case 7:
                currentScene = worldScene;
                break;
        }
        // Rewinds the chosen animation so it always plays from its first frame.
        currentScene.frameIndex = 0;
    }

    public boolean isSceneDone() {
        return currentScene.isFinished();
    }

    public void clearRedraw() {
        needsRedraw = false;
    }

    /**
     * Draws one cutscene frame and advances it. The world scene is drawn over the live map, and
     * every other scene over a black 240x320 screen.
     */
    public void paintScene(Graphics graphics) {
        if (currentScene == worldScene) {
            owner.map.paint(0, 0);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }
        if (currentScene == dialogScene) {
            // Before frame 46 it draws a frame and a corner image, then narrows the clip to the
            // band from y 56 to 235, so the animation shows only there. After frame 47 it draws
            // full-screen frame 105 instead. Frames 46 and 47 get neither.
            if (currentScene.frameIndex < 46) {
                graphics.setClip(0, 0, 240, 320);
                UiImages.newPicImages.getImage(45);
                UiImages.newPicImages.drawFrame(0, 37, 20);
                GameMain.getMiscPics().getImage(29);
                GameMain.getMiscPics().drawFrame(237, 317, 40);
                graphics.setClip(0, 56, 240, 179);

            } else if (currentScene.frameIndex > 47) {
                graphics.setClip(0, 0, 240, 320);
                UiImages.newPicImages.getImage(105);
                UiImages.newPicImages.drawFrame(0, 0, 20);
            }
        } else if (currentScene == endScene) {
            graphics.setClip(0, 0, 240, 320);
            UiImages.newPicImages.getImage(105);
            UiImages.newPicImages.drawFrame(0, 0, 20);
        }
        if (currentScene == dialogScene && currentScene.frameIndex < 49) {


        }
        // Draws at the screen centre (120,160), then moves to the next frame.
        currentScene.draw(120, 160, 20, 0, -1);
        if (currentScene == dialogScene && currentScene.frameIndex < 49) {


        }
        currentScene.nextFrame();
    }

    /**
     * Lighter repaint used by updateState while the host is busy. It draws no backgrounds and does
     * nothing unless needsRedraw is set.
     */
    public void paintOverlay(Graphics graphics) {
        if (!needsRedraw)
            return;
        if (currentScene == worldScene) {
            owner.map.paint(0, 0);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }
        currentScene.draw(120, 160, 20, 0, -1);
        currentScene.nextFrame();
    }

    /**
     * Maps a resource kind to its bank. For battle-loaded kinds the id is passed through with a
     * fixed second argument, and kinds 4 to 6 pick illustrations 0 to 2 (kind 5 gives
     * getIllustration(1)). Unknown kinds return null.
     */
    public Resource loadResource(int id, int kind) {
        switch (kind) {
            case 0:
                return owner.battle.loadResource(id, 18);
            case 1:
                return owner.battle.loadResource(id, 19);
            case 2:
                return owner.battle.loadResource(id, 21);
            case 3:
                return GameMain.getMenuBank();
            case 4:
            case 5:
            case 6:
                return GameMain.getIllustration(kind - 4);
            case 7:
                return owner.battle.loadResource(id, 22);
            case 8:
                return UiImages.newPicImages;
            case 9:
                return owner.battle.loadResource(id, 27);
            case 10:
                return GameMain.getHeadBank();
            case 11:
                return owner.battle.loadResource(id, 16);
            case 12:
                return owner.battle.loadResource(id, 33);
            default:
                return null;
        }
    }

    /**
     * Per-frame driver for ordinary dialogue. It does nothing while the credits use the same text
     * fields, or when no dialogue or buffer is set.
     */
    public void updateDialog() {
        if (creditsActive)
            return;
        if (!dialogActive)
            return;
        if (textBuffer == null)
            return;
        // drawTextBox may clear dialogActive when the reader presses past the last page of this
        // line.
        drawTextBox(textBuffer.getLine(dialogStep), charIndex);
        if (!dialogActive) {
            if (dialogStep < dialogTotal) {
                nextStage();
                return;
            }
            System.out.println(new StringBuffer().append("dlgIndex:").append(currentStage).toString());

            // Stage-specific effects once the whole run has been read. Stage 48 adds a third of
            // each stat with integer division, so life 100 becomes 133.
            if (currentStage == 48) {
                GameMain.setLife(GameMain.life + GameMain.life / 3);
                GameMain.setAttack(GameMain.attack + GameMain.attack / 3);
                GameMain.setDefense(GameMain.defense + GameMain.defense / 3);
            } else if (currentStage == 15 && dialogTotal > 2) {
                showTipAt("存档功能已开启", 20);
            } else if (currentStage == 4 && dialogTotal > 3) {
                System.out.println("aaaqwer");
                owner.showGuide = true;
            }

            // Hides the path marker and releases the host state for every finished run.
            pathActive = false;
            owner.host.endCurrentState();
        }
        charIndex++;
    }

    /**
     * The same line loop as updateDialog, used only during credits.
     */
    public void updateScrollText() {
        if (!creditsActive)
            return;
        if (!dialogActive)
            return;
        if (textBuffer == null)
            return;
        drawTextBox(textBuffer.getLine(dialogStep), charIndex);
        if (!dialogActive) {
            if (dialogStep < dialogTotal) {
                nextStage();
                return;
            }
            // Ending the last line moves the credits from phase 1 to phase 2, where updateCutscene
            // fades to black.
            creditTick = 0;
            creditPhase++;
        }
        charIndex++;
    }

    /**
     * Loads the three tip images the first time. On IOException the error is printed and the tip
     * is still shown, with whatever images loaded.
     */
    public static void showTip(String text) {
        if (tipImage == null) {
            try {
                tipImage = Image.createImage("/tip.png");
                tipImage2 = Image.createImage("/tip2.png");
                tipImage3 = Image.createImage("/tip3.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        showTipAt(text, 20);
    }

    /**
     * Reloads stream 11 + stage on every call, with no currentStage shortcut, then shows line
     * index as a tip. If loading fails the previous buffer text is used.
     */
    public static void showDialogAt(int stage, int index) {
        try {
            if (textBuffer == null)
                textBuffer = new TextBox();
            textBuffer.setTextFromStream(MainCanvas.rawBank.openFrameStream(11 + stage));
            currentStage = stage;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (tipImage == null) {
            try {
                tipImage = Image.createImage("/tip.png");
                tipImage2 = Image.createImage("/tip2.png");
                tipImage3 = Image.createImage("/tip3.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        showTipAt(textBuffer.getLine(index), 20);
    }

    /**
     * Same loading as showDialogAt, but the line goes to a yes/no box whose answer updateState
     * case 13 polls.
     */
    public static void showMessageAt(int stage, int index) {
        try {
            if (textBuffer == null)
                textBuffer = new TextBox();
            textBuffer.setTextFromStream(MainCanvas.rawBank.openFrameStream(11 + stage));
            currentStage = stage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        showConfirmBox(textBuffer.getLine(index));
    }

    /**
     * Shows the text in a two-button confirm dialog with white text over the tip images.
     */
    public static void showConfirmBox(String text) {
        if (tipImage == null) {
            try {
                tipImage = Image.createImage("/tip.png");
                tipImage2 = Image.createImage("/tip2.png");
                tipImage3 = Image.createImage("/tip3.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Dialog.setBackgroundWithOverlay(tipImage2, 0x00, 100, 6, 6, tipImage3);
        Dialog.setTextStyle(0xFFFFFF);
        Dialog.showConfirm(text, "是", "否");
    }

    /**
     * duration goes straight to Dialog.showText. Callers here pass 20 or -1.
     */
    public static void showTipAt(String text, int duration) {
        if (tipImage == null) {
            try {
                tipImage = Image.createImage("/tip.png");
                tipImage2 = Image.createImage("/tip2.png");
                tipImage3 = Image.createImage("/tip3.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Dialog.setBackgroundWithOverlay(tipImage2, 0x00, 100, 6, 6, tipImage3);
        Dialog.setTextStyle(0xFFFFFF);
        Dialog.showText(text, duration);
    }

    /**
     * Starts a run of dialogue lines startIndex to endIndex, inclusive, from stream 11 + stage.
     * The stream is reloaded only when the buffer is new or the stage differs.
     */
    public static void startStage(int stage, int startIndex, int endIndex) {
        System.out.println(new StringBuffer().append("index:").append(stage).append(",sl:").append(startIndex).append(",el:").append(endIndex).toString());
        try {
            if (textBuffer == null) {
                textBuffer = new TextBox();
                textBuffer.setTextFromStream(MainCanvas.rawBank.openFrameStream(11 + stage));
                currentStage = stage;
            } else if (stage != currentStage) {
                textBuffer.setTextFromStream(MainCanvas.rawBank.openFrameStream(11 + stage));
                currentStage = stage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textBuffer.setSeparator("|", true);
        // charIndex 0 makes the next drawTextBox parse the new line and replay its entry
        // animation.
        dialogStep = startIndex;
        dialogTotal = endIndex;
        charIndex = 0;
        dialogActive = true;

        Log.log("200==" + TextBox.stringWidth("开", true));
        // Width of one wide glyph sets the wrap width. A glyph 16 pixels wide gives 200 / 16 = 12
        // characters per line.
        charsPerLine = 200 / TextBox.stringWidth("开", true);

        // Each started line also moves the path marker one entry along, if a path is active.
        advancePath();
    }

    /**
     * Moves to the following line and restarts its per-line frame count.
     */
    public static void nextStage() {
        dialogStep++;
        charIndex = 0;
        dialogActive = true;
        advancePath();
    }

    public static Image loadTipImage(String path) {
        return null;
    }

    /**
     * Returns the text before the first full-width or ASCII colon: "Ann：Hi" gives "Ann". Without a
     * colon it returns "".
     */
    public static String extractSpeaker(String text) {
        String result = "";
        for (int index = 0; index < text.length(); index++) {
            if (new StringBuffer().append(text.charAt(index)).append("").toString().equals("：") || new StringBuffer().append(text.charAt(index)).append("").toString().equals(":")) {
                result = text.substring(0, index);
                return result;
            }
        }
        return result;
    }

    /**
     * Parses the 4-character prefix of a line, so a non-numeric prefix throws
     * NumberFormatException. "0203" gives mode 203.
     */
    public void setTextMode(String text) {
        int mode = Integer.parseInt(text);
        if (mode == 0)
            textMode = 0;
        textMode = mode;
    }

    /**
     * Splits textMode into a group (hundreds) and a 1-based frame (rest). Mode 203 gives group 2
     * and sprite 76 + 2 = 78. Mode 0 and groups outside 1 to 4 draw nothing.
     */
    public void drawFace(int x, int y, boolean flip) {
        if (textMode == 0)
            return;
        int group = textMode / 100;
        int frame = textMode % 100 - 1;
        int anchorX = flip ? 40 : 36;
        int anchorY = flip ? 0 : 2;
        switch (group) {
            case 1:
                resources.getSprite(88 + frame);
                resources.drawFrame(x, y, anchorX, anchorY);
                break;
            case 2:
                resources.getSprite(76 + frame);
                resources.drawFrame(x, y, anchorX, anchorY);
                break;
            case 3:
                resources.getSprite(80 + frame);
                resources.drawFrame(x, y, anchorX, anchorY);
                break;
            case 4:
                resources.getSprite(84 + frame);
                resources.drawFrame(x, y, anchorX, anchorY);
                break;
        }
    }

    /**
     * Draws one frame of the dialogue box for the current line; step counts frames since the line
     * began. On step 0 it splits a raw line such as "0101Bob:Hello" into mode 101, speaker "Bob"
     * and body "Hello".
     */
    public void drawTextBox(String text, int step) {

        GameScreen.gfx.setColor(0);
        // Case 1 adds animation 35 and an NPC frame over black. Cases 0 and 2 are plain black, and
        // other values darken the scene with a translucent fill.
        switch (boxType) {
            case 0:
                GameScreen.gfx.fillRect(0, 0, 240, 320);
                break;
            case 1:
                GameScreen.gfx.setColor(0);
                GameScreen.gfx.fillRect(0, 0, 240, 320);
                Animation anim = (Animation) BattleScreen.spriteSets.elementAt(35);
                anim.draw(100, 213, 20, 0, -1);
                anim.nextFrame();
                GameMain.getNpcBank().getImage(4);
                GameMain.getNpcBank().drawFrame(140, 213, 33);
                break;
            case 2:
                GameScreen.gfx.fillRect(0, 0, 240, 320);
                break;
            default:
                ImageFilter.fillAlpha(0, 0, 240, 320, 0, 30);
                break;
        }

        int boxY;
        int top = 20 + 2 * GameScreen.fontHeight;
        boxY = top;
        int slideX = 0;
        if (step == 0) {
            setTextMode(text.substring(0, 4));
            tipText = extractSpeaker(text.substring(4));// 说话人
            // Skips the 4-digit prefix, the speaker and one separator character. If no colon was
            // found, this drops the first body character instead.
            tipName = parseHighlight(text.substring(4 + tipText.length() + 1));
            // Rounds the body length up to whole lines: 30 characters at 12 per line gives 2 + 1 =
            // 3 pages.
            tipPages = tipName.length() / charsPerLine + (tipName.length() % charsPerLine == 0 ? 0 : 1);
            pageOffset = 0;
            portrait = loadTipImage(tipText);
            if (portrait != null) {
                portraitWidth = portrait.getWidth();
                portraitHeight = portrait.getHeight();
            }
        }
        boolean leftSpeaker = dialogStep % 2 == 1;

        // Group 1 faces put the speaker on the other side, and all other modes use the default
        // side.
        boolean toLeft;
        if (textMode == 0)
            toLeft = true;
        else if (textMode / 100 == 1)
            toLeft = false;
        else
            toLeft = true;
        int faceY = toLeft ? 0 : 240 - portraitWidth;

        // Animate the text box entry
        if (step < 4)
            boxY = step * 74 / 3;
        if (step < 3) {
            slideX = toLeft ? 240 - (step + 1) * 240 / 4 : (step + 1) * 240 / 4 - 240;
            int portraitX = toLeft ? -(3 - step) * portraitWidth / 4 : 240 - step * portraitWidth / 4 - portraitWidth;
        }
        int unusedOffset;
        if (step >= 3 && step <= 5) {
            unusedOffset = slideX + (step % 2 == 0 ? 3 : -3);
            int shakeX = toLeft ? -unusedOffset : 240 + unusedOffset - portraitWidth;
        }

        if (boxY > top) {
            int lowY = top;
        }

        if (tipImage == null) {
            try {
                tipImage = Image.createImage("/tip.png");
                tipImage2 = Image.createImage("/tip2.png");
                tipImage3 = Image.createImage("/tip3.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        unusedOffset = 0;
        // Face x is 235 on the default side and 5 otherwise, with the face bottom placed above the
        // box.
        drawFace(toLeft ? 235 : 5, 320 - top - portraitHeight, toLeft);
        MainCanvas.stage.drawDialog(GameScreen.gfx, 0, 0, true, tipText, !toLeft);
        int extraLines = 0;
        // The y start moves up one font line per pageOffset, because drawWrappedText places line i
        // at y + i * fontHeight. The two visible lines therefore stay at the same screen height.
        drawWrappedText(GameScreen.gfx, tipName, 20, 300 - (GameScreen.fontHeight + extraLines) * 2 - pageOffset * (GameScreen.fontHeight + extraLines), charsPerLine, pageOffset);
        // Keys count only after frame 5, so the entry frames cannot be skipped. With 3 pages the
        // first press moves pageOffset from 0 to 2, and the next ends the line because 2 + 2 >= 3.
        if (step > 5 && (GameScreen.lastKey == 53 || GameScreen.lastKey == -5 || GameScreen.lastKey == -6 || GameScreen.lastKey == 1001)) {

            if (pageOffset + 2 >= tipPages)
                dialogActive = false;
            else
                pageOffset += 2;
        }
    }

    /**
     * Finds the first '|' marker, which is a level digit followed by a length character, and
     * removes the three marker characters. "ab|12cdef" gives "abcdef" with level 1 highlighting
     * the 2 characters from index 2. A character from 'a' upward gives 10 and more, so 'c' means
     * 12.
     */
    public static String parseHighlight(String text) {// 文字中的描红处理
        String result = "";
        // Stops one short of the end, so a '|' as the last character is kept as text. A marker
        // with fewer than two characters after it throws.
        for (int index = 0; index < text.length() - 1; index++) {
            if (text.substring(index, index + 1).equals("|")) {
                highlightStart = index;
                highlightLevel = Integer.parseInt(text.substring(index + 1, index + 2));
                if (text.charAt(index + 2) >= 97 && text.charAt(index + 2) <= 255)// a
                    highlightLength = text.charAt(index + 2) - 97 + 10;
                else
                    highlightLength = Integer.parseInt(text.substring(index + 2, index + 3));
                result = new StringBuffer().append(result).append(text.substring(0, highlightStart)).toString();
                result = new StringBuffer().append(result).append(text.substring(highlightStart + 3)).toString();
                hasHighlight = true;
                result = new StringBuffer().append(result).append("").toString();
                return result;
            }
        }
        // Without a marker the text is returned unchanged and later draws use no highlight.
        hasHighlight = false;
        result = text;
        return result;
    }


    /**
     * Draws up to two wrapped lines starting at startLine. Highlighted text is drawn one character
     * at a time with a fixed advance equal to one wide glyph's width, so mixed-width text can
     * misplace characters.
     */
    @SuppressWarnings("static-access")
    public static final void drawWrappedText(Graphics graphics, String text, int x, int y, int lineWidth, int startLine) {
        int index;
        if (text.length() <= lineWidth) {
            if (hasHighlight) {
                for (index = 0; index < text.length(); index++) {
                    TextBox.drawOutlinedString(text.substring(index, index + 1), index >= highlightStart && index < highlightStart + highlightLength ? highlightColors[highlightLevel] : 16510917, 4263694, x + TextBox.stringWidth("确", textVisible) * index, y, 20, textVisible);
                }
            } else
                TextBox.drawOutlinedString(text, 16510917, 4263694, x, y, 20, textVisible);
            return;
        }
        // The bound allows one extra index, but a full last line breaks first: with 24 characters
        // and 12 per line, index 1 holds exactly 12, is drawn, and the loop stops.
        for (index = startLine; index < text.length() / lineWidth + 1; index++) {
            // Caps each call at two lines: startLine and the one after it.
            if (index - startLine > 1)
                break;
            if (hasHighlight) {
                String highlightText;// 当前行字串
                String linePrefix;
                // The remaining tail fits, so it is the last line. The highlight test uses the
                // absolute index j + index * lineWidth.
                if (text.substring(index * lineWidth).length() <= lineWidth) {
                    linePrefix = "";
                    highlightText = text.substring(index * lineWidth);
                    for (int j = 0; j < highlightText.length(); j++) {
                        TextBox.drawOutlinedString(highlightText.substring(j, j + 1), j + index * lineWidth >= highlightStart && j + index * lineWidth < highlightStart + highlightLength ? highlightColors[highlightLevel] : 16510917, 4263694, x + TextBox.stringWidth("确", textVisible) * j, y + GameScreen.fontHeight * index, 20, textVisible);
                    }
                    break;
                }
                linePrefix = text.substring(index * lineWidth, (index + 1) * lineWidth);
                highlightText = new StringBuffer().append(linePrefix).append(" ").toString();
                for (int j = 0; j < highlightText.length() - 1; j++) {
                    TextBox.drawOutlinedString(highlightText.substring(j, j + 1), j + index * lineWidth >= highlightStart && j + index * lineWidth < highlightStart + highlightLength ? highlightColors[highlightLevel] : 16510917, 4263694, x + TextBox.stringWidth("确", textVisible) * j, y + GameScreen.fontHeight * index, 20, textVisible);
                }
                continue;
            }
            // Plain text path, with the same last-line check and the same absolute line offset.
            if (text.substring(index * lineWidth).length() <= lineWidth) {
                TextBox.drawOutlinedString(text.substring(index * lineWidth), 16510917, 4263694, x, y + GameScreen.fontHeight * index, 20, textVisible);
                break;
            }
            TextBox.drawOutlinedString(text.substring(index * lineWidth, (index + 1) * lineWidth), 16510917, 4263694, x, y + GameScreen.fontHeight * index, 20, textVisible);
        }
    }

    /**
     * Restarts the effect timer; the bob phase in effectTick is not reset.
     */
    public static void startEffect(int effect) {
        effectActive = true;
        effectType = effect;
        effectTimer = 0;
    }

    /**
     * Draws two stacked misc images beside the hero. Type 2 is above, 4 left, 6 right and 8 at the
     * hero, and each bobs with bobOffsets. Other types draw nothing, but the tick still advances.
     */
    public void drawEffect(boolean flag) {
        if (!effectActive)
            return;
        Resource res = GameMain.getMiscPics();
        switch (effectType) {
            case 2:
                res.getImage(3 + 17);
                res.draw(Coords.toScreenX(GameMain.hero.pixelX), -60 + Coords.toScreenY(GameMain.hero.pixelY) + GameMain.bobOffsets[effectTick % 4], 33, 6);
                res.getImage(3 + 13);
                res.draw(Coords.toScreenX(GameMain.hero.pixelX), -3 + -60 + Coords.toScreenY(GameMain.hero.pixelY) + GameMain.bobOffsets[effectTick % 4], 33, 0);
                break;
            case 4:
                res.getImage(3 + 17);
                res.draw(-25 + Coords.toScreenX(GameMain.hero.pixelX) + GameMain.bobOffsets[effectTick % 4], -30 + Coords.toScreenY(GameMain.hero.pixelY), 10, 3);
                res.getImage(3 + 14);
                res.draw(-25 + Coords.toScreenX(GameMain.hero.pixelX) + GameMain.bobOffsets[effectTick % 4] - 3, Coords.toScreenY(GameMain.hero.pixelY) - 30, 10, 0);
                break;
            case 6:
                res.getImage(3 + 17);
                res.draw(25 + Coords.toScreenX(GameMain.hero.pixelX) + GameMain.bobOffsets[effectTick % 4], -30 + Coords.toScreenY(GameMain.hero.pixelY), 6, 0);
                res.getImage(3 + 15);
                res.draw(25 + Coords.toScreenX(GameMain.hero.pixelX) + GameMain.bobOffsets[effectTick % 4] + 3, Coords.toScreenY(GameMain.hero.pixelY) - 30, 6, 0);
                break;
            case 8:
                res.getImage(3 + 17);
                res.draw(Coords.toScreenX(GameMain.hero.pixelX), Coords.toScreenY(GameMain.hero.pixelY) + GameMain.bobOffsets[effectTick % 4], 17, 5);
                res.getImage(3 + 16);
                res.draw(Coords.toScreenX(GameMain.hero.pixelX), 3 + Coords.toScreenY(GameMain.hero.pixelY) + GameMain.bobOffsets[effectTick % 4], 17, 0);
                break;
        }
        effectTick++;
        effectTick &= 0xFFFF;
    }

    /**
     * Smaller variant with its own colours. Characters advance by DeviceCheck.charWidth, lines are
     * 19 pixels apart (18 * index + index), and there is no two-line cap, so every line from
     * startLine is drawn.
     */
    @SuppressWarnings("static-access")
    public static final void drawWrappedTextSmall(Graphics graphics, String text, int x, int y, int lineWidth, int startLine) {
        int index;
        if (text.length() <= lineWidth) {
            if (hasHighlight) {
                for (index = 0; index < text.length(); index++) {
                    // The single-line highlight path adds one extra pixel per character, which the
                    // multi-line paths do not.
                    TextBox.drawOutlinedString(text.substring(index, index + 1), index >= highlightStart && index < highlightStart + highlightLength ? highlightColors[highlightLevel] : 16580607, 19010, x + DeviceCheck.charWidth * index + index, y, 20, false);
                }
            } else
                TextBox.drawOutlinedString(text, 16580607, 19010, x, y, 20, false);
            return;
        }
        for (index = startLine; index < text.length() / lineWidth + 1; index++) {
            if (hasHighlight) {
                String highlightText;
                String linePrefix;
                if (text.substring(index * lineWidth).length() <= lineWidth) {
                    linePrefix = "";
                    highlightText = text.substring(index * lineWidth);
                    for (int k = 0; k < highlightText.length(); k++) {
                        TextBox.drawOutlinedString(highlightText.substring(k, k + 1), k + index * lineWidth >= highlightStart && k + index * lineWidth < highlightStart + highlightLength ? highlightColors[highlightLevel] : 16580607, 19010, x + DeviceCheck.charWidth * k, y + 18 * index + index, 20, false);
                    }
                    break;
                }
                linePrefix = text.substring(index * lineWidth, (index + 1) * lineWidth);
                for (int k = 0; k < linePrefix.length(); k++) {
                    TextBox.drawOutlinedString(linePrefix.substring(k, k + 1), k + index * lineWidth >= highlightStart && k + index * lineWidth < highlightStart + highlightLength ? highlightColors[highlightLevel] : 16580607, 19010, x + DeviceCheck.charWidth * k, y + 18 * index + index, 20, false);
                }
                continue;
            }
            if (text.substring(index * lineWidth).length() <= lineWidth) {
                TextBox.drawOutlinedString(text.substring(index * lineWidth), 16580607, 19010, x, y + 18 * index + index, 20, false);
                break;
            }
            TextBox.drawOutlinedString(text.substring(index * lineWidth, (index + 1) * lineWidth), 16580607, 19010, x, y + 18 * index + index, 20, false);
        }
    }

    /**
     * Starts the bars from zero width so they close over the screen.
     */
    public void startFade() {
        fading = true;
        fadeState = 0;
        fadeLevel = 0;
    }

    /**
     * Opens the bars from the current level; fadeLevel is left as it is.
     */
    public void startFadeOut() {
        fading = true;
        fadeState = 2;
    }

    /**
     * Draws 8 black bars centred at x = 32 * column + 16, each 2 * fadeLevel wide. At level 8, bar
     * 0 covers x 8 to 24, and at 16 the bars join across all 256 pixels, which covers the 240-wide
     * screen.
     */
    public void updateFade() {
        if (!fading)
            return;
        switch (fadeState) {
            case 0:
                fadeLevel++;
                // After 16 frames growth stops in state 1. The bars keep being drawn at full width
                // because fading stays true, and renderDialog and updateState case 2 test for this
                // hold.
                if (fadeLevel >= 16) {
                    fadeState++;
                    owner.host.endCurrentState();
                }
                break;
            case 2:
                fadeLevel--;
                // Closing is the only path that clears fading.
                if (fadeLevel <= 0) {
                    fading = false;
                    owner.host.endCurrentState();
                }
                break;
        }
        GameScreen.gfx.setColor(0);
        for (int column = 0; column < 8; column++) {
            GameScreen.gfx.fillRect(column * 32 + 16 - fadeLevel, 0, fadeLevel * 2, 320);
        }
    }

    /**
     * Per-frame entry point: runs the branch for pendingState, then every flag-gated update. They
     * run in a fixed order, so a later one paints over an earlier one.
     */
    public void updateState(Graphics graphics) {
        switch (pendingState) {
            case 0:
                if (MainCanvas.stageScreen.isSceneDone()) {
                    // The world scene also undoes the deferred tile flush set by openScenario case
                    // 7, returns the owner to state 1 and plays sound 7.
                    if (currentScene == worldScene) {
                        TileMap2.deferFlush = false;
                        this.owner.gotoState(1);
                        SoundPlayer2.play(7);
                    }
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                    clearRedraw();
                    System.out.println(" opera over");
                }
                break;
            case 1:
                renderDialog(graphics);
                break;
            case 2:
                // Waits until updateFade has reached its hold phase.
                if (fadeState == 1) {
                    this.owner.host.endCurrentState();
                }
                break;
            // Walks the hero in its current direction until it is more than one tile past the
            // saved tile. Direction 1 raises tileY, 0 lowers it, 3 raises tileX and 2 lowers it:
            // with cameraY 5 and direction 1 it stops at tileY 7.
            case 3:
                this.owner.hero.move(this.owner.hero.direction);
                if (this.owner.hero.direction == 1) {
                    if (this.owner.hero.tileY > cameraY + 1) {
                        this.owner.host.endCurrentState();
                        StageScreen.setState(-1);
                    }
                }
                if (this.owner.hero.direction == 2) {
                    if (this.owner.hero.tileX < cameraX - 1) {
                        this.owner.host.endCurrentState();
                        StageScreen.setState(-1);
                    }
                }
                if (this.owner.hero.direction == 3) {
                    if (this.owner.hero.tileX > cameraX + 1) {
                        this.owner.host.endCurrentState();
                        StageScreen.setState(-1);
                    }
                }
                if (this.owner.hero.direction == 0) {
                    if (this.owner.hero.tileY < cameraY - 1) {
                        this.owner.host.endCurrentState();
                        StageScreen.setState(-1);
                    }
                }
                break;
            // Walks to the tile in cameraX and cameraY, fixing the column first and then the row,
            // one move per frame.
            case 4:
                if (this.owner.hero.tileX != cameraX) {
                    this.owner.hero.direction = this.owner.hero.tileX < cameraX ? 3 : 2;
                    this.owner.hero.move(this.owner.hero.direction);
                } else if (this.owner.hero.tileY != cameraY) {
                    this.owner.hero.direction = this.owner.hero.tileY < cameraY ? 1 : 0;
                    this.owner.hero.move(this.owner.hero.direction);
                } else {
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                }
                break;
            case 5:
                if (Dialog.isBusy() == false) {
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                }
                break;
            case 6:
                if (!this.owner.firecell.animating) {
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                }
                break;
            // Once the skill animation ends, hands over to case 8 to move the actor.
            case 7:
                if (this.owner.firecell.animating == false) {
                    StageScreen.setState(8);
                }
                break;
            // Moves the actor up to 8 pixels per axis per frame, and the whole remainder once
            // closer than 8. From 20 pixels away it moves 8, 8, then 4 and finishes in that same
            // frame, because the test uses the distance measured before the move.
            case 8:
                int faceX = Math.abs(this.targetX - this.owner.firecell.posX);
                int faceY = Math.abs(this.targetY - this.owner.firecell.posY);
                this.owner.firecell.posX += this.owner.firecell.posX < this.targetX ? (faceX < 4 * 2 ? faceX : 4 * 2) : (faceX < 4 * 2 ? -faceX : -4 * 2);
                this.owner.firecell.posY += this.owner.firecell.posY < this.targetY ? (faceY < 4 * 2 ? faceY : 4 * 2) : (faceY < 4 * 2 ? -faceY : -4 * 2);
                if (faceX < 4 * 2 && faceY < 4 * 2) {
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                    this.owner.firecell = null;
                }
                break;
            case 9:
                Player2.activeSprite = BattleScreen.hurtAnim;
                if (Player2.activeSprite.isFinished()) {
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                }
                break;
            // Runs once: starts a battle with the tile id at the stored move target, clears that
            // tile to 0, remembers the cell and waits in case 11.
            case 10:
                moveFlag = true;
                this.owner.startBattle(Player2.getTileId(moveX, moveY));
                this.owner.hero.setTileId(moveX, moveY, 0);
                this.owner.battleCellX = moveX;
                this.owner.battleCellY = moveY;
                StageScreen.setState(11);
                break;
            case 11:
                // Finishes only after moveFlag has been cleared and the game state is back to 1.
                if (!moveFlag) {
                    if (GameMain.state == 1) {
                        this.owner.host.endCurrentState();
                        StageScreen.setState(-1);
                    }
                }
                break;
            case 12:
                if (!messageActive) {
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                }
                break;
            // lastFunc 41 trades 500 experience for 120 attack and 42 trades 500 gold for 120
            // defense. A shortfall shows a tip and reopens the shop. Case 14 then waits for the
            // tip to close.
            case 13:
                if (Dialog.isOkPressed()) {
                    Dialog.reset();
                    Dialog.close();
                    if (this.owner.host.lastFunc == 41) {
                        if (GameMain.experience < 500) {
                            showTipAt("经验不足！", -1);
                            this.owner.host.openShop();
                        } else {
                            GameMain.attack += 120;
                            GameMain.experience -= 500;
                            showTipAt("购买成功，攻击加120", -1);
                        }
                    }
                    if (this.owner.host.lastFunc == 42) {
                        if (GameMain.gold < 500) {
                            showTipAt("金币不足！", -1);
                            this.owner.host.openShop();
                        } else {
                            GameMain.defense += 120;
                            GameMain.gold -= 500;
                            showTipAt("购买成功，防御加120", -1);
                        }
                    }
                    setState(14);
                }
                // Cancel ends the step at once and goes back to the shop.
                if (Dialog.isCancelPressed()) {
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                    this.owner.host.openShop();
                    Dialog.reset();
                    Dialog.close();
                }
                break;
            case 14:
                if (Dialog.isBusy() == false) {
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                }
                break;
            case 15:
                if (this.owner.ground_spike.animating == false) {
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                }
                break;
            // Scrolls the map 8 pixels per frame until the cursor is inside the screen margins.
            // The hard screen limits are checked first, then the softer margins, which apply only
            // while the view is not at its far scroll limit.
            case 16:
                if (Coords.toScreenX(cursorX) < 64) {
                    this.owner.map.scrollX(-4 * 2);
                    Log.log("左超出");
                } else if (Coords.toScreenX(cursorX) >= 240) {
                    this.owner.map.scrollX(4 * 2);
                    Log.log("右超出");
                } else if (Coords.scrollX != this.owner.map.maxX - Coords.viewWidth - Coords.viewX && Coords.toScreenX(cursorX) > (240 - (16 * 2))) {
                    this.owner.map.scrollX(4 * 2);
                } else if (Coords.scrollX != this.owner.map.maxX - Coords.viewWidth - Coords.viewX && Coords.toScreenX(cursorX) < 32) {
                    this.owner.map.scrollX(-4 * 2);
                } else if (Coords.toScreenY(cursorY) < 32) {
                    this.owner.map.scrollY(-4 * 2);
                } else if (Coords.toScreenY(cursorY) > 288) {
                    this.owner.map.scrollY(4 * 2);
                } else if (Coords.scrollY != GameMain.endOffsetY - Coords.viewHeight - Coords.viewY && Coords.toScreenY(cursorY) > 272) {
                    this.owner.map.scrollY(4 * 2);
                } else if (Coords.scrollY != GameMain.endOffsetY - Coords.viewHeight - Coords.viewY && Coords.toScreenY(cursorY) < 48) {
                    this.owner.map.scrollY(-4 * 2);
                } else {
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                }
                break;
            case 17:
                if (!dialogVisible) {
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                }
                break;
            case 18:
                if (killedCount >= killTarget) {
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                }
                break;
            // Loading is driven elsewhere. At progress 5 the level is rebuilt, and at 100 play
            // resumes in state 1.
            case 20:
                if (MainCanvas.stage.loadingProgress == 5) {
                    this.owner.releaseResources();
                    this.owner.initLevel(true);
                }
                if (MainCanvas.stage.loadingProgress == 100) {
                    this.owner.host.endCurrentState();
                    this.owner.gotoState(1);
                }
                MainCanvas.stage.drawLoading(graphics);
                break;
            case 21:
                if (GameMain.lastRequestedState == 1) {
                    this.owner.host.endCurrentState();
                    pendingState = -1;
                }
                break;
        }
        // Repaints the cutscene overlay on any frame where the host is still busy, whatever the
        // state.
        if (MainCanvas.stageScreen != null && this.owner.host.isBusy()) {
            MainCanvas.stageScreen.paintOverlay(graphics);
        }
        if (pendingState == 17) {

        }
        updateFade();
        updatePathSprite();
        updateDialog();
        updateMessage();
        updateCutscene();
        updateScrollText();
        updateDialogText();
        updateFadeIn();
        updateCurtain();
        updateBlackScreen();
        updateFlash();
    }

    /**
     * While flushPending is set, draws the shop screen every frame until key 53, -5 or -6 is seen.
     */
    public void updateFlash() {
        if (!flushPending)
            return;
        MainCanvas.stage.drawShop();
        if (GameScreen.lastKey == 53 || GameScreen.lastKey == -5 || GameScreen.lastKey == -6) {
            flushPending = false;
            owner.host.endCurrentState();
        }
    }

    /**
     * Timeline on background frame 105: black for ticks 0 to 9, lightening from 100 to 10 over
     * ticks 10 to 19, white flashes on alternate tick pairs from 20, darkening again from 55, and
     * ending after tick 65.
     */
    public void updateFadeIn() {
        if (!blackActive)
            return;
        if (!blackStarted) {
            SoundPlayer2.play(13);
            blackStarted = true;
        }
        UiImages.newPicImages.getImage(105);
        UiImages.newPicImages.drawFrame(0, 0, 20);
        // The sound plays once per run because blackStarted stays true afterwards.
        if (stateTick < 10) {
            ImageFilter.fillAlpha(0, 0, 240, 320, 0, 100);
        } else if (stateTick < 20) {
            ImageFilter.fillAlpha(0, 0, 240, 320, 0, 100 - 10 * (stateTick - 10));
        } else if (GameScreen.inRange(stateTick, 20, 27)) {
            if (stateTick / 2 % 2 == 0) {
                ImageFilter.fillAlpha(0, 0, 240, 320, 16777215, 100);
            }
        } else if (GameScreen.inRange(stateTick, 55, 65)) {
            ImageFilter.fillAlpha(0, 0, 240, 320, 0, 10 * (stateTick - 45 - 10));
        } else if (stateTick > 65) {
            ImageFilter.fillAlpha(0, 0, 240, 320, 0, 100);
        }
        if (stateTick > 65) {
            owner.host.endCurrentState();
            setState(-1);
            blackActive = false;
        }
        stateTick++;
    }

    /**
     * sceneParam 0 shows an NPC frame on black and ends at tick 16. Otherwise it alternates black
     * and white for 4 ticks, shows centred frame 124 and ends at tick 21.
     */
    public void updateBlackScreen() {
        if (!curtainActive)
            return;
        if (sceneParam == 0) {
            GameScreen.gfx.setColor(0);
            GameScreen.gfx.fillRect(0, 0, 240, 320);
            GameMain.getNpcBank().getImage(4);
            GameMain.getNpcBank().drawFrame(140, 213, 33);
            if (stateTick > 15) {
                owner.host.endCurrentState();
                setState(-1);
                curtainActive = false;
            }
        } else {
            if (stateTick < 4) {
                GameScreen.gfx.setColor(stateTick % 2 == 0 ? 0 : 16777215);
                GameScreen.gfx.fillRect(0, 0, 240, 320);
            } else {
                GameScreen.gfx.setColor(0);
                GameScreen.gfx.fillRect(0, 0, 240, 320);
                UiImages.newPicImages.getImage(124);
                UiImages.newPicImages.drawFrame(120, 160, 33);
            }
            if (stateTick > 20) {
                owner.host.endCurrentState();
                setState(-1);
                curtainActive = false;
            }
        }
        stateTick++;
    }

    /**
     * sceneParam 0 flashes black and white for 6 ticks, then shows animation 35 and an NPC frame,
     * ending at tick 21. Otherwise it darkens 10 per tick and ends fully black at tick 10.
     */
    public void updateCurtain() {
        if (!endingActive)
            return;
        if (sceneParam == 0) {
            if (stateTick < 6) {
                GameScreen.gfx.setColor(stateTick % 2 == 0 ? 0 : 16777215);
                GameScreen.gfx.fillRect(0, 0, 240, 320);
            } else {
                GameScreen.gfx.setColor(0);
                GameScreen.gfx.fillRect(0, 0, 240, 320);
                Animation anim = (Animation) BattleScreen.spriteSets.elementAt(35);
                anim.draw(100, 213, 20, 0, -1);
                anim.nextFrame();
                GameMain.getNpcBank().getImage(4);
                GameMain.getNpcBank().drawFrame(140, 213, 33);
            }
            if (stateTick > 20) {
                owner.host.endCurrentState();
                setState(-1);
                endingActive = false;
            }
        } else {
            ImageFilter.fillAlpha(0, 0, 240, 320, 0, 10 * stateTick);
            if (stateTick >= 10) {
                owner.host.endCurrentState();
                setState(-1);
                endingActive = false;
            }
        }
        stateTick++;
    }

    /**
     * Typewriter draw of the first visible characters in white. A line that fits is centred on x;
     * longer text is left-aligned at x minus half a line width, 18 pixels per line.
     */
    public static void drawTextClipped(Graphics graphics, String text, int visible, int x, int y, int lineWidth) {
        if (visible > text.length())
            visible = text.length();
        graphics.setColor(16777215);
        if (text.length() <= lineWidth) {
            graphics.drawString(text.substring(0, visible), x - (text.length() * DeviceCheck.charWidth) / 2, y, 20);
        } else {
            int startX = x - (lineWidth * DeviceCheck.charWidth) / 2;
            // Breaks at the first line that holds the end of the visible prefix. With 30
            // characters, 12 per line and 15 visible, it draws characters 0 to 11, then 12 to 14,
            // and stops.
            for (int index = 0; index < text.length() / lineWidth + (text.length() % lineWidth == 0 ? 0 : 1); index++) {
                if (text.substring(0, visible).substring(index * lineWidth).length() <= lineWidth) {
                    graphics.drawString(text.substring(0, visible).substring(index * lineWidth), startX, y + 18 * index, 20);
                    break;
                }
                graphics.drawString(text.substring(0, visible).substring(index * lineWidth, (index + 1) * lineWidth), startX, y + 18 * index, 20);
            }
        }
    }

    /**
     * Resets the scroll so the text starts just below the screen at y 320 and renderDialog fades
     * it in from phase 0.
     */
    public void setPortrait(Image image, String text, int unused) {
        if (dialogBuffer == null)
            dialogBuffer = new TextBox();
        portraitImage = image;
        dialogBuffer.setText(text);
        textOffset = 320;
        scrollPhase = 0;
    }

    /**
     * Opens a full-screen text page: loads stream 11 + group, shows line index through
     * updateDialogText, and case 17 waits until it has faded out. Group 2, index 0 also stops the
     * music.
     */
    public void enterPage(int group, int index) {
        if (group == 2 && index == 0) {
            SoundPlayer2.stop();
        }
        owner.host.openMenu();
        owner.gotoState(5);
        try {
            if (textBuffer == null)
                textBuffer = new TextBox();
            textBuffer.setTextFromStream(MainCanvas.rawBank.openFrameStream(11 + group));
            currentStage = group;
        } catch (Exception e) {
            e.printStackTrace();
        }
        setDialogText(textBuffer.getLine(index));
        setState(17);
    }

    public void setDialogText(String text) {
        dialogVisible = true;
        currentText = text;
        textLength = text.length();
        charProgress = 0;
    }

    /**
     * Shows one character per 3 ticks, or per tick while key 53 or -5 is held, because progress
     * then rises by 3. For 20 characters the text is complete at 60, darkening starts after 70,
     * reaches 100 at 80, and the page closes at 81.
     */
    public void updateDialogText() {
        if (!dialogVisible)
            return;
        int width = 190;
        // Rough line count used to centre the block vertically, 18 pixels per line.
        int lines = currentText.length() / (width / DeviceCheck.charWidth) + 1;
        GameScreen.fillScreen(0);
        drawTextClipped(GameScreen.gfx, currentText, charProgress / 3, 120, 160 - (18 * (lines / 2 + 1)), width / DeviceCheck.charWidth);
        if (53 == GameScreen.heldKey || -5 == GameScreen.heldKey)
            charProgress += 3;
        else
            charProgress++;
        if (charProgress > textLength * 3 + 10) {
            ImageFilter.fillAlpha(0, 0, 240, 320, 0, (charProgress - textLength * 3 - 10) / 2 * 20);
            if (charProgress > textLength * 3 + 10 + 10) {
                ImageFilter.fillAlpha(0, 0, 240, 320, 0, 100);
                dialogVisible = false;
            }
        }
    }

    /**
     * Starts a wait that case 18 ends once killedCount reaches target; the count is raised outside
     * this class.
     */
    public void startWait(int target) {
        killedCount = 0;
        killTarget = target;
        owner.host.openMenu();
        setState(18);
    }

    public void setMessageText(String text) {
        messageActive = true;
        currentText = text;
        textLength = text.length();
        charProgress = 0;
    }

    /**
     * Types a single message near the top at y 40, with no key speed-up, and hides it 10 ticks
     * after the last character appears.
     */
    public void updateMessage() {
        if (!messageActive)
            return;
        drawTextClipped(GameScreen.gfx, currentText, charProgress / 3, 120, 40, 200 / DeviceCheck.charWidth);
        charProgress++;
        if (charProgress > textLength * 3 + 10) {
            messageActive = false;
        }
    }

    /**
     * Draws a centred image with text scrolling up over it. It pauses while the fade bars are in
     * their hold phase. Phases: fade in, scroll, fade out, then end on black.
     */
    public void renderDialog(Graphics graphics) {
        GameScreen.drawSprite(portraitImage, 120, 160, 3, 0);
        drawWrappedTextSmall(graphics, dialogBuffer.getLine(0), 20, textOffset, 200 / DeviceCheck.charWidth, 0);
        if (fading && fadeState == 1)
            return;
        // Phases 0 and 2 take five ticks each, at 20 alpha per tick.
        switch (scrollPhase) {
            case 0:
                ImageFilter.fillAlpha(0, 0, 240, 320, 0, 100 - charProgress * 20);
                if (charProgress * 20 >= 100) {
                    charProgress = 0;
                    scrollPhase++;
                }
                charProgress++;
                break;
            case 1:
                if (53 == GameScreen.heldKey || -5 == GameScreen.heldKey)
                    textOffset -= 5;
                else
                    textOffset -= 2;
                // The scroll ends when the last line leaves the top. For 60 characters at 12 per
                // line that is 5 * 18 = 90 pixels, so from 320 at 2 pixels per frame it takes 205
                // frames.
                if (textOffset + dialogBuffer.getLine(0).length() / (200 / DeviceCheck.charWidth) * 18 <= 0) {
                    charProgress = 0;
                    scrollPhase++;
                }
                break;
            case 2:
                ImageFilter.fillAlpha(0, 0, 240, 320, 0, charProgress * 20);
                if (charProgress * 20 >= 100) {
                    charProgress = 0;
                    scrollPhase++;
                }
                charProgress++;
                break;
            case 3:
                ImageFilter.fillAlpha(0, 0, 240, 320, 0, 100);
                owner.host.endCurrentState();
                setState(-1);
                break;
        }
    }

    public static void setState(int state) {
        pendingState = state;
    }

    /**
     * Stores the cell that updateState case 10 later starts a battle on.
     */
    public void setMoveTarget(int x, int y) {
        moveFlag = true;
        moveX = x;
        moveY = y;
    }

    /**
     * Plays a cutscene and waits for it in case 0. Scenario 0 plays the battle scene at index 1,
     * and 7 plays the world scene with deferred tile flushing and sound 13.
     */
    public void openScenario(int scenario) {
        owner.host.openMenu();
        needsRedraw = true;
        Log.log(scenario + "=剧情索引");
        switch (scenario) {
            case 0:
                MainCanvas.board.gotoState(5);
                MainCanvas.stageScreen.selectScene(1);
                setState(0);
                break;
            case 7:
                fading = false;
                TileMap2.deferFlush = true;
                MainCanvas.board.gotoState(5);
                MainCanvas.stageScreen.selectScene(scenario);
                setState(0);
                SoundPlayer2.play(13);
                break;
            default:
                fading = false;
                MainCanvas.board.gotoState(5);
                MainCanvas.stageScreen.selectScene(scenario);
                setState(0);
                break;
        }
    }

    /**
     * Choice 16 resets the owner and choice 5 plays sound 7. Every choice then finishes the event
     * and queues screen number choice.
     */
    public void handleChoice(int choice) {
        if (choice == 16) {
            owner.reset(false);
        } else if (choice == 5) {
            SoundPlayer2.play(7);
        }
        owner.host.finishEvent();
        owner.host.queueScreen(choice, false);
    }

    public void handleMenuAction(int action) {
        owner.host.openMenu();
        switch (action) {
            case 0:
                setState(1);
                MainCanvas.board.gotoState(5);
                break;
            case 1:
                setMessageText("受伤的莱恩与卡莲被吸入魔塔之中。");
                owner.lastRequestedState = 0;
                owner.isFlying = false;
                setState(12);
                break;
            case 3:
                try {
                    textBuffer = new TextBox();
                    textBuffer.setTextFromStream(MainCanvas.rawBank.openFrameStream(58));
                    // Stores 47 so that 11 + currentStage matches stream 58 and a later
                    // startStage(47, ...) does not reload it.
                    currentStage = 58 - 11;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                charProgress = 0;
                scrollPhase = 0;
                setPortrait(UiImages.newPicImages.getImage(105), textBuffer.getLine(3), 0);
                setState(1);
                MainCanvas.board.gotoState(5);
                break;
        }
    }

    public void startShow() {
        owner.host.openMenu();
        startFade();
    }

    public void startHide() {
        owner.host.openMenu();
        startFadeOut();
    }

    /**
     * After lastFunc 14 the level loads behind the loading screen of case 20; otherwise it loads
     * at once and play resumes.
     */
    public void enterStage(int stage) {
        if (owner.host.lastFunc == 14) {
            owner.host.openMenu();
            setState(20);
            MainCanvas.stage.initLoading();
            GameMain.currentLevel = stage;
            return;
        } else {
            GameMain.currentLevel = stage;
            owner.initLevel(true);
            owner.gotoState(1);
        }
    }

    /**
     * Map cells are numbered row by row, and tiles count from 1: with 11 columns, index 25 is
     * column 4, row 3.
     */
    public void moveCursorTo(int index) {
        this.owner.hero.setTile(index % this.owner.map.data.colCount + 1, index / this.owner.map.data.colCount + 1);
        this.owner.map.centerOn(this.owner.hero.pixelX, this.owner.hero.pixelY);
    }

    /**
     * Writes tile as the id of the given cell, then rebuilds the owner's cells.
     */
    public void selectTile(int index, int tile) {
        int tileBase = 0;
        for (int k = 100; k < 100 + 30; k++) {
            if (this.owner.battleResult(k) == tile) {
                tileBase = k;
                break;
            }
        }
        this.owner.hero.setTileId(index % this.owner.map.data.colCount + 1, index / this.owner.map.data.colCount + 1, tile);
        this.owner.initCells();
    }

    /**
     * Copies the tiles and restarts at the first entry. setPathSteps must supply lifts for at
     * least as many entries.
     */
    public static void setPlayPath(int[] path) {

        pathActive = true;
        pathTiles = new int[path.length];
        System.arraycopy(path, 0, pathTiles, 0, pathTiles.length);
        pathIndex = 0;
    }

    public static void advancePath() {
        if (!pathActive)
            return;
        pathCurrent = pathTiles[pathIndex];
        pathOffsetY = pathSteps[pathIndex];
        pathIndex++;
    }

    public void setPathSteps(int[] steps) {
        pathSteps = new int[steps.length];
        System.arraycopy(steps, 0, pathSteps, 0, pathSteps.length);
    }

    /**
     * Draws marker frame 32 above the current path cell, raised by its lift and bobbing, plus 0 to
     * 3 copies of frame 33 spaced 3 pixels apart. The count cycles every 2 ticks. Cells map to
     * pixels at 32 per tile.
     */
    public void updatePathSprite() {
        if (!pathActive)
            return;
        int col = pathCurrent % this.owner.map.data.colCount + 1;
        int row = pathCurrent / this.owner.map.data.colCount + 1;
        GameMain.getMiscPics().getImage(32);
        GameMain.getMiscPics().drawFrame(Coords.toScreenX(col * 32) - 20, -16 + Coords.toScreenY(row * 32) - pathOffsetY + GameMain.bobOffsets[pathAnimTick / 2 % 4], 33);
        GameMain.getMiscPics().getImage(33);
        for (int k = 0; k < pathAnimTick / 2 % 4; k++) {
            GameMain.getMiscPics().drawFrame(Coords.toScreenX(col * 32) - 20 - 3 + k * 3, -16 + Coords.toScreenY(row * 32) - pathOffsetY - 8 + GameMain.bobOffsets[pathAnimTick / 2 % 4], 33);
        }
        pathAnimTick++;
        pathAnimTick &= 0xFFFF;
    }

    /**
     * Appends a point and leaves trailActive cleared, so the points stay on screen until
     * startTrail is called. An eleventh point before a reset overflows the arrays.
     */
    public void addTrail(int x, int y) {
        if (trailX == null) {
            trailX = new int[10];
            trailY = new int[10];
        }
        trailX[trailCount] = x;
        trailY[trailCount] = y;
        trailCount++;
        trailActive = false;
    }

    public void startTrail(int limit) {
        owner.host.openMenu();
        trailTick = 0;
        trailLimit = limit;
        trailActive = true;
    }

    /**
     * Draws frame 20 at each stored cell centre, raised by its lift and bobbing at three times the
     * usual offset. After trailLimit ticks following startTrail, the points are dropped and the
     * host state ends.
     */
    public void updateTrail() {
        if (trailX == null)
            return;
        int col = pathCurrent % this.owner.map.data.colCount + 1;
        int row = pathCurrent / this.owner.map.data.colCount + 1;
        for (int k = 0; k < trailCount; k++) {
            col = trailX[k] % this.owner.map.data.colCount + 1;
            row = trailX[k] / this.owner.map.data.colCount + 1;
            GameMain.getMiscPics().getImage(20);
            GameMain.getMiscPics().draw(Coords.toScreenX(col * 32 - 16), Coords.toScreenY(row * 32 - 16) - trailY[k] + GameMain.bobOffsets[trailTick % 4] * 3, 33, 5);
        }
        trailTick++;
        if (trailActive && trailTick > trailLimit) {
            trailX = null;
            trailCount = 0;
            owner.host.endCurrentState();
        }
    }

    public void startTimedMove(int x, int y, int length, int type) {
        boxType = type;
        owner.host.openMenu();
        startStage(x, y, y + length - 1);
    }

    public void markSceneReady() {
        owner.host.openMenu();
        sceneReady = true;
    }

    /**
     * Saves the hero's tile as the reference that updateState case 3 walks away from.
     */
    public void saveCamera() {
        owner.host.openMenu();
        setState(3);
        cameraX = this.owner.hero.tileX;
        cameraY = this.owner.hero.tileY;
    }

    /**
     * Converts the cell index to a 1-based tile that case 4 walks the hero to.
     */
    public void enterTile(int index) {
        owner.host.openMenu();
        cameraX = index % this.owner.map.data.colCount + 1;
        cameraY = index / this.owner.map.data.colCount + 1;
        setState(4);
    }

    /**
     * Only id 49 or 50 with count 1 gives 85 attack or defense. Every call then shows line count
     * of stream 11 + id as a tip, and case 5 waits for it to close.
     */
    public void applyReward(int id, int count) {
        if (id == 49 && count == 1) // Attack bonus
            GameMain.setAttack(GameMain.getAttack() + 85);
        else if (id == 50 && count == 1) // Defense bonus
            GameMain.setDefense(GameMain.getDefense() + 85);
        owner.host.openMenu();
        setState(5);
        showDialogAt(id, count);
    }

    public void addMedal(int medal) {
        owner.host.openMenu();
        setState(5);
        showTip(new StringBuffer().append("获得徽章").append(medal).toString());
        GameMain.bonusPoints += medal;
    }

    /**
     * Sets the existing actor to kind 2 and waits in case 6 for its animation.
     */
    public void startAttack() {
        owner.host.openMenu();
        setState(6);
        this.owner.firecell.setKind(2);
    }

    /**
     * Sets the actor to kind 1; case 7 waits for its animation and case 8 then moves it to pixel
     * x, y.
     */
    public void startSkill(int x, int y) {
        owner.host.openMenu();
        setState(7);
        this.owner.firecell.setKind(1);
        targetX = x;
        targetY = y;
    }

    /**
     * Clears the cell's collision and places a new actor at the cell centre. With 11 columns and
     * 32-pixel tiles, index 25 gives (3 * 32 + 16, 2 * 32 + 16) = (112, 80).
     */
    public void spawnUnit(int index, int kind) {
        owner.host.openMenu();
        this.owner.map.data.cellCollision[index] = 0;
        setState(6);
        owner.firecell = new Actor(kind);
        owner.firecell.setPosition(index % this.owner.map.data.colCount * this.owner.map.data.tileWidth + 16, index / this.owner.map.data.colCount * this.owner.map.data.tileWidth + 16);
        owner.firecell.setKind(kind);
    }

    public void setUnitType(int kind) {
        owner.host.openMenu();
        this.owner.firecell.setKind(kind);
        setState(6);
        System.out.println("setType");
    }

    /**
     * Changes the existing ground actor's kind and waits in case 15 for its animation.
     */
    public void setUnitAt(int kind) {
        owner.host.openMenu();
        this.owner.ground_spike.setKind(kind);
        setState(15);
    }

    /**
     * Same placement as spawnUnit, but for the ground actor, waiting in case 15.
     */
    public void spawnAlly(int index, int kind) {
        owner.host.openMenu();
        this.owner.map.data.cellCollision[index] = 0;
        setState(15);
        owner.ground_spike = new Actor(kind);
        owner.ground_spike.setPosition(index % this.owner.map.data.colCount * this.owner.map.data.tileWidth + 16, index / this.owner.map.data.colCount * this.owner.map.data.tileWidth + 16);
        owner.ground_spike.setKind(kind);
    }

    /**
     * Sets the hero direction that case 3 walks in.
     */
    public void setActiveIndex(int direction) {
        this.owner.hero.direction = direction;
    }

    /**
     * Rewinds the hurt animation and makes it the player's sprite; case 9 waits for it to finish.
     */
    public void openShop() {
        owner.host.openMenu();
        Player2.activeSprite = BattleScreen.hurtAnim;
        Player2.activeSprite.frameIndex = 0;
        setState(9);
    }

    /**
     * Starts the battle sequence of cases 10 and 11 at the cell from setMoveTarget.
     */
    public void openMenu() {
        owner.host.openMenu();
        setState(10);
    }

    /**
     * State 19 has no branch in updateState, so the wait is run entirely by updateCurtain, which
     * also ends it.
     */
    public void startCounter(int n) {
        sceneParam = n;
        owner.host.openMenu();
        setState(19);
        stateTick = 0;
        endingActive = true;
    }

    /**
     * Same as startCounter, but the wait is run by updateBlackScreen.
     */
    public void startFadeAlt(int n) {
        sceneParam = n;
        owner.host.openMenu();
        setState(19);
        stateTick = 0;
        curtainActive = true;
    }

    public void endCurrentState() {
        owner.gotoState(1);
    }

    /**
     * Shows the yes/no box for a script line; case 13 handles the answer.
     */
    public void showTitle(int group, int index) {
        owner.host.openMenu();
        showMessageAt(group, index);
        setState(13);
    }

    /**
     * Puts the cursor at the tile's top-left pixel, clamped to 32 pixels inside the map bounds.
     * Case 16 scrolls until it is in view.
     */
    public void selectTarget(int index) {
        owner.host.openMenu();
        cursorX = index % this.owner.map.data.colCount * this.owner.map.data.tileWidth;
        cursorY = index / this.owner.map.data.colCount * this.owner.map.data.tileWidth;
        setState(16);
        cursorActive = true;
        if (cursorX < this.owner.map.minX + 32) {
            cursorX = this.owner.map.minX + 32;
        }
        if (cursorX > this.owner.map.maxX - 32) {
            cursorX = this.owner.map.maxX - 32;
        }
        if (cursorY < GameMain.startOffsetY + 32) {
            cursorY = GameMain.startOffsetY + 32;
        }
        if (cursorY > GameMain.endOffsetY - 32) {
            cursorY = GameMain.endOffsetY - 32;
        }
    }

    /**
     * Credits screen. lastFunc 93 shows a translucent frame and an NPC; otherwise an item and the
     * hero. In the second branch creditTick also rises inside the drawItem call, so fades there
     * advance two ticks per frame.
     */
    public void updateCutscene() {
        if (!creditsActive)
            return;
        if (this.owner.host.lastFunc == 93) {// 终章结束
            GameScreen.gfx.drawImage(GameMain.getMiscPics().getFrameWithAlpha(34, (byte) -1, 210 / 3), 120, 160, 3);
            GameMain.getNpcBank().getImage(0);
            GameMain.getNpcBank().drawFrame(120, 160, 33);
        } else {
            owner.drawItem(GameMain.getMiscPics().getImage(27), 120, 130, 1, creditTick++, true);
            this.owner.hero.drawPlayer(120, 190, 0);
        }
        switch (creditPhase) {
            case 0:
                ImageFilter.fillAlpha(0, 0, 240, 320, 0, 100 - creditTick * 20);
                if (creditTick * 20 >= 100) {
                    creditTick = 0;
                    creditPhase++;

                    if (this.owner.host.lastFunc == 93) {
                        // An end index below the start shows just one line: with start 4 and end
                        // 1, the dialogStep < dialogTotal test fails after the first line.
                        startStage(47, 4, 4 - 3);
                    } else {
                        startStage(45, 9, 9 - 8);
                    }
                }
                creditTick++;
                break;
            // Phase 1 is run by updateScrollText. Here the screen fades to black, and after
            // lastFunc 93 the game moves to state 7 and shows a final tip.
            case 2:
                ImageFilter.fillAlpha(0, 0, 240, 320, 0, creditTick * 20);
                if (creditTick * 20 >= 100) {
                    creditTick = 0;
                    creditPhase++;
                    if (this.owner.host.lastFunc == 93) {
                        this.owner.gotoState(7);
                        showTipAt("恭喜您，游戏已通关！", -1);
                    }
                    this.owner.host.endCurrentState();
                    StageScreen.setState(-1);
                    creditsActive = false;
                }
                creditTick++;
                break;
        }
    }

    /**
     * Starts the credits at phase 0 and switches the owner to state 5.
     */
    public void startEnding() {
        owner.host.openMenu();
        creditTick = 0;
        creditPhase = 0;
        creditsActive = true;
        this.owner.gotoState(5);
    }

    /**
     * Writes a raw collision value for a map cell.
     */
    public void setUnitStat(int index, int value) {
        this.owner.map.data.cellCollision[index] = value;
    }

}
