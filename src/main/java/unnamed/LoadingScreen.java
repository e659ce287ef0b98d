/*
 * Draws the screens MainCanvas selects through screenId: a sound on/off prompt (4), a loading
 * animation followed by a progress bar (5), and a fade of shrinking squares (1). release() frees
 * each screen's resources once previousScreen names it. While the bar is shown, updateLoadProgress
 * alternates between starting a LoadTask thread for the next step and waiting for loadDone,
 * advancing 5 per step until it reaches 120. Loading state is static and the load methods are
 * synchronized on the class; screenManager comes from the constructor and must be set before any
 * of them run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen {

    /**
     * It is static so the static load methods can reach it; each construction replaces it.
     */
    private static MainCanvas screenManager;
    private static Resource sound = null;
    private Image soundPic;
    private int frame;
    private int stage;
    /**
     * Set to -100 when the progress passes 120; finishLoad picks its branch by whether this is at
     * least -1.
     */
    public static int state = 0;
    private int xOffsetsA[];
    private int xOffsetsB[];
    private int keyOffsets[];
    private int lookupOffsets[];
    private int baseColor;
    public static String text = "";
    private static int loadTarget = 0;
    /**
     * False from startLoad until endLoad; an odd progress step waits on it.
     */
    private static boolean loadDone = true;
    private static LoadTask loadThread;
    private static int loadProgress = 0;
    private static int unusedCounter = 0;

    public LoadingScreen(MainCanvas manager) {
        frame = 0;
        stage = 0;
        // packed positions: y in the upper 16 bits, x in the lower 16 bits
        xOffsetsA = (new int[] {
            0x5a0031, 0x230065, 0x1c0020, 0x410050
        });
        xOffsetsB = (new int[] {
            0x520034, 0x25005f, 0x230024, 0x410049
        });
        // One entry per animation step, read for each part i from 0 to 3: bit i shows the part,
        // bit 4+i picks its frame, bit 8+i takes its position from xOffsetsB instead of xOffsetsA,
        // and bits 12+2i and 13+2i pick a color nibble of baseColor.
        keyOffsets = (new int[] {
            0x58001, 0x58003, 0x5b013, 0x53033, 0x53037, 0x5303f, 0x930ff, 0xfffff
        });
        lookupOffsets = (new int[] {
            0x3a0039, 0x3c003c, 0x4e003d, 0x2a0049, 0x260048
        });
        // Four 4-bit values indexed by the 2-bit color fields, each added to
        // MainCanvas.paintLevel.
        baseColor = 0x3210;
        screenManager = manager;
        state = 0;
    }

    /**
     * Only screen 5 resets anything: stage 1 skips the animation and goes straight to the bar,
     * frame -2 gives two black frames first, and loadProgress -1 restarts the step sequence.
     */
    public void enterLoading() {
        switch(MainCanvas.screenId) {
            case 5:
                Log.logByte("Change to loading.", (byte)1);
                frame = 0;
                stage = 1;
                frame = -2;
                loadProgress = -1;
                return;
        }
    }

    public void render() {
        // Dispatches on the current screen; other screens draw nothing here.
        switch(MainCanvas.screenId) {
            case 4:
                drawSoundPrompt(GameScreen.gfx);
                return;

            case 5:
                GameScreen.fillScreen(0);
                drawLoading(GameScreen.gfx);
                return;

            case 1:
                drawFade();
                break;
        }
    }

    public void release() {
        // Runs for the screen just left, dropping the sound prompt image or the loading resource.
        switch(MainCanvas.previousScreen) {
            case 4:
                soundPic = null;
                return;

            case 5:
                if(sound != null) {
                    sound.reset();
                    sound = null;
                    System.gc();
                }
                break;
        }
    }

    private void drawLoading(Graphics graphics) {
        // The animation is drawn relative to (58, 82), and k1 = 3 frames show each step.
        int i = 58;
        int j = 82;
        int k1 = 3;
        if(frame < 0) {
            GameScreen.fillScreen(0);
            frame++;
            return;
        }
        // Stage 0 draws steps 0 to 7 over frames 0 to 21, a white flash at frame 22, then images 5
        // and 6 alternating every 3 frames until frame 36 has been drawn, after which stage 1
        // begins.
        if(stage == 0) {
            GameScreen.fillScreen(0);
            if(frame < 8 * k1 - (k1 - 1)) {
                for(int i1 = 0; i1 < 4; i1++)
                    if((keyOffsets[frame / k1] >> i1 & 1) != 0) {
                        sound.getFrame(keyOffsets[frame / k1] >> 4 + i1 & 1, (byte)(((baseColor >> ((keyOffsets[frame / k1] >> 12 + (i1 << 1)) & 3) * 4) & 0xf) + MainCanvas.paintLevel));
                        int k = (keyOffsets[frame / k1] >> 8 + i1 & 1) == 0 ? xOffsetsA[i1] : xOffsetsB[i1];
                        graphics.drawImage(sound.image, i + (k & 0xffff), j + (k >> 16) & 0xffff, 3);
                    }
            } else {
                sound.getImage(2);
                graphics.drawImage(sound.image, i + (lookupOffsets[0] & 0xffff), j + (lookupOffsets[0] >> 16 & 0xffff), 3);
                if(frame <= 8 * k1 - 2)
                    GameScreen.fillScreen(0xffffff);
                if(frame > 8 * k1 - 2) {
                    // Images 5 and 6 take positions lookupOffsets[3] and lookupOffsets[4].
                    int j1 = (frame / k1) % 2 == 0 ? 5 : 6;
                    sound.getImage(j1 + 0);
                    graphics.drawImage(sound.image, i + (lookupOffsets[j1 - 2] & 0xffff), j + (lookupOffsets[j1 - 2] >> 16 & 0xffff), 3);
                    sound.getImage(3);
                    graphics.drawImage(sound.image, i + (lookupOffsets[1] & 0xffff), j + (lookupOffsets[1] >> 16 & 0xffff), 3);
                    sound.getImage(4);
                    graphics.drawImage(sound.image, i + (lookupOffsets[2] & 0xffff), j + (lookupOffsets[2] >> 16 & 0xffff), 3);
                }
            }
            frame++;
            if(frame > 12 * k1) {
                frame = 0;
                stage = 1;
            }
        } else {
            // Stage 1 draws a 100-pixel bar centered on the 240-pixel width at y 216, filled to
            // the clamped progress; progress 45 fills 45 pixels, and values of 100 and above show
            // a full bar.
            int barW = 100;
            int i2 = j + 134;
            GameScreen.gfx.setColor(0x92329);
            GameScreen.gfx.fillRect((240 - barW) >> 1, i2, barW, 4);
            GameScreen.gfx.setColor(0x44b74);
            GameScreen.gfx.drawRect(((240 - barW) >> 1) - 1, i2 - 1, barW + 2, 6);
            GameScreen.gfx.setColor(0x2ec9c2);
            int progress = loadProgress;
            if(progress <= 0)
                progress = 1;
            if(progress > 100)
                progress = 100;
            GameScreen.gfx.fillRect((240 - barW) >> 1, i2, (barW * progress) / 100, 5);
            GameScreen.gfx.setColor(0x13808d);
            GameScreen.gfx.fillRect((240 - barW) >> 1, i2 + 3, (barW * progress) / 100, 2);
            updateLoadProgress();
        }
    }

    public static void drawPaused() {
        GameScreen.gfx.setColor(0);
        GameScreen.gfx.fillRect(0, 0, 240, 320);
        GameScreen.gfx.setColor(0xffffff);
        Graphics screen = GameScreen.gfx;
        // Anchor 0x10 | 1 is TOP|HCENTER, so the message is centered at x 120.
        screen.drawString("\u6E38\u620F\u6682\u505C\u4E2D...", 120, 151, 0 | 0x10 | 1);
        MainCanvas.drawBottomLeftText("\u7EE7\u7EED\u6E38\u620F", 0xfffff);
    }

    /**
     * Covers 16 by 21 cells of 16 pixels with black squares of side i + j + 19 - stage, capped at
     * 16 and centered in the cell, so as stage grows the squares shrink from the top-left corner
     * first. The last cell (15, 20) vanishes at stage 55, when the pass draws nothing and steps to
     * screen 0.
     */
    private void drawFade() {
        GameScreen.fillScreen(0xffffff);
        GameScreen.gfx.setColor(0);
        boolean finished = true;
        for(int i = 0; i < 16; i++)
            for(int j = 0; j < 21; j++) {
                int k = (i + j + 16) - stage + 3;
                int l = (i + j + 16) - stage + 3;
                if(k < 0 || l < 0)
                    continue;
                if(k > 16)
                    k = 16;
                if(l > 16)
                    l = 16;
                GameScreen.gfx.fillRect(i * 16 + ((16 - k) >> 1), j * 16 + ((16 - l) >> 1), k, l);
                finished = false;
            }

        stage++;
        if(finished)
            screenManager.step(0);
    }

    private void drawSoundPrompt(Graphics graphics) {
        GameScreen.fillScreen(0);
        // Keys are handled before drawing, so the prompt is still drawn on the frame that chooses:
        // -7 sets volume 0, while -6, -5 and 53 set 20, and either way the manager steps to screen
        // 13.
        switch(GameScreen.lastKey) {
            case -7:
                GameScreen.speed = 0;
                SoundPlayer2.setVolume(GameScreen.speed, GameScreen.speed);
                screenManager.step(13);
                break;
            case -6:
            case -5:
            case 53:
                GameScreen.speed = 20;
                SoundPlayer2.setVolume(GameScreen.speed, GameScreen.speed);
                screenManager.step(13);
                break;
        }
        // Image 7 of the "load" resource is copied out once and the resource is released; after a
        // failure soundPic stays null and the load is retried on the next frame.
        if(soundPic == null)
            try {
                Resource resource = Resource.load("load", 0);
                soundPic = resource.getImage(7);
                resource.reset();
                resource = null;
                System.gc();
            }
            catch(Exception exception) {
                Log.logByte((new StringBuffer()).append("err @ create sound pic : ").append(exception.getMessage()).toString(), (byte)3);
            }
        graphics.drawImage(soundPic, 120, 160, 0x20 | 1);
        graphics.setColor(0xffffff);
        graphics.drawString("\u5F00\u542F\u58F0\u97F3\uFF1F", 120, 165, 1 | 0x10);
        GameScreen.gfx.setColor(0xffffff);
        // The two labels sit in the bottom corners, anchored LEFT|BOTTOM and RIGHT|BOTTOM.
        GameScreen.gfx.drawString("\u662F", 3, 320, 4 | 0x20);
        GameScreen.gfx.drawString("\u5426", 237, 320, 8 | 0x20);
    }

    /**
     * The target and loadDone are set before the thread starts, so the new task sees them.
     */
    public static synchronized void startLoad(int target) {
        loadTarget = target;
        loadDone = false;
        loadThread = new LoadTask();
        (new Thread(loadThread)).start();
    }

    /**
     * Passes the finished target to the manager, then clears the target to -1.
     */
    public static synchronized void endLoad() {
        loadDone = true;
        screenManager.onScriptCommand(loadTarget);
        loadTarget = -1;
        loadThread = null;
    }

    /**
     * While state is at least -1 the target's phase is run and errors are only printed; once state
     * is -100 the target goes to MainCanvas.onScriptEvent instead.
     */
    public static final synchronized void finishLoad() {
        if(state >= -1) {
            try {
                screenManager.runPhase(loadTarget);
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }
        } else {
            MainCanvas.onScriptEvent(loadTarget);
        }
    }

    /**
     * Advances only when MainCanvas.pendingX is even. From -1 the steps run 4, 9, 14 and so on: an
     * even value starts a load for that number, and an odd one holds until loadDone. Once the
     * value is at least 120 (124 in this sequence) the manager steps to screen 13 and state
     * becomes -100.
     */
    private static void updateLoadProgress() {
        if(MainCanvas.pendingX % 2 == 0)
            try {
                if(loadProgress % 2 == 0)
                    startLoad(loadProgress);
                else
                if(!loadDone)
                    return;
            }
            catch(Exception exception) {
                // A failed start is logged, and progress still advances.
                Log.logPairByte("loading err:", exception.getMessage(), (byte)3);
            }
        if(loadProgress >= 120) {
            screenManager.step(13);
            state = -100;
        }
        if(MainCanvas.pendingX % 2 == 0)
            loadProgress += 5;
    }
}
