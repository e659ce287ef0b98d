/*
 * Runs the game's frame loop on a full-screen canvas: run() requests a repaint about every 70 ms,
 * and paint() hands the key state gathered by keyPressed and keyReleased to MainCanvas before
 * letting it draw the frame. Input lives in shared static fields and bitmasks that the event
 * methods fill and paint() clears once per frame. The static drawing helpers draw through gfx,
 * which is set only while paint() runs. A 36442-byte save image is loaded from and written back to
 * record 1 of a record store, and is read and written through packed addresses.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import st.STA;

public class GameScreen extends FullCanvas implements Runnable {

    /**
     * Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
     */
    public static Font font = Font.getFont(0, 0, 8);
    public static int fontHeight = font.getHeight();
    public static int screenWidth;
    public static int screenHeight;
    public static int lastKey;
    public static int heldKey;
    public static int releasedKey;
    public static int frameCounter;
    public static int tick;
    private static int pendingKey;
    private static MainCanvas engine;
    /**
     * This is the same sentinel the constructor stores in the key fields, and paint() compares
     * against it to mean that no key is waiting.
     */
    private static int noKeyValue = 0xfffffff;
    public static int tapCount;
    public static int holdCount;
    /**
     * paint() copies pressedNow here before clearing it, so during MainCanvas.paint this holds the
     * presses made since the previous frame.
     */
    public static int prevPressedMask;
    /**
     * A bit stays set from the press until the end of the frame that follows its release, so it
     * reads as held.
     */
    public static int pressedMask;
    public static int pressedNow;
    /**
     * Release bits wait here until the end of the next painted frame, which clears them together
     * with the matching pressedMask bits.
     */
    public static int releasedMask;
    /**
     * The pointer position, which callers reset; this canvas handles no pointer events.
     */
    public static int pointerX;
    public static int pointerY;
    private static boolean stopped;
    private static boolean paused;
    private static boolean pausedOnHide;
    private static boolean loadingFlag;
    public static Graphics gfx;
    private static Sprite sprite;
    private static Image blankImage;
    private Image bufferImage;
    private Graphics bufferGraphics;
    private Graphics bufferGraphics2;
    /**
     * Starts at 100; the sound prompt sets it to 0 or 20 and passes it to SoundPlayer2.setVolume.
     */
    public static int speed;
    private static Random random;
    public static boolean debugMode;
    public static boolean soundOn;
    /**
     * Image of record 1, null until loadData runs; every accessor below indexes it directly.
     */
    private static byte saveData[];

    /**
     * The engine is created first, so key events arriving afterwards have a handler;
     * setPaused(true) arms the pause screen for a later hide without pausing now.
     */
    public GameScreen() {
        bufferImage = null;
        bufferGraphics = null;
        bufferGraphics2 = null;
        engine = new MainCanvas(this);
        lastKey = 0xfffffff;
        heldKey = 0xfffffff;
        releasedKey = 0xfffffff;
        pendingKey = 0xfffffff;
        frameCounter = 0;
        prevPressedMask = 0;
        pressedMask = 0;
        pressedNow = 0;
        releasedMask = 0;
        stopped = false;
        random = new Random(System.currentTimeMillis());
        setPaused(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /**
     * Ignores every argument and returns -2; getFallbackResult behaves the same.
     */
    public static int getDefaultResult(int first, int second, int third, int fourth, int fifth) {
        return -2;
    }

    public static int getFallbackResult(int first, int second, int third, int fourth, int fifth) {
        return -2;
    }

    /**
     * The run loop checks the flag once per pass, so it ends after the current wait and the MIDlet
     * is then destroyed.
     */
    public static void stop() {
        stopped = true;
    }

    /**
     * Each pass sets a deadline 70 ms ahead, requests a repaint and sleeps in 10 ms steps until
     * the deadline, which caps the rate near 14 frames per second; leaving the loop, through
     * stop() or any exception, ends the application.
     */
    public synchronized void run() {
        try {
            do {
                if(stopped)
                    break;
                long l = System.currentTimeMillis() + 70L;
                repaint();
                while(l > System.currentTimeMillis())
                    try {
                        Thread.sleep(10L);
                    }
                    catch(Exception exception) {
                        // An interrupted sleep is only printed, and the wait goes on until the
                        // deadline.
                        exception.printStackTrace();
                    }
            } while(true);
        }
        catch(Exception ignored) {
        }
        STA.instance.notifyDestroyed();
    }

    public void showNotify() {
    }

    /**
     * Called from paint() when the pause screen receives key code -6.
     */
    protected static void resume() {
        paused = false;
        if(engine != null)
            engine.resumeGame();
    }

    /**
     * The argument decides whether a later hide shows the pause screen; any current pause is
     * cleared either way.
     */
    public static void setPaused(boolean enabled) {
        pausedOnHide = enabled;
        paused = false;
    }

    /**
     * Only the first hide of a pause stops the engine's sound; further hides are ignored until
     * resume() clears paused.
     */
    public void hideNotify() {
        if(paused)
            return;
        paused = true;
        if(engine != null)
            engine.stopSound();
    }

    /**
     * The raw code goes to pendingKey for the next frame and to heldKey until a release is
     * processed, and frameCounter restarts so it counts frames since the latest press. mapKeyCode
     * returns a bit number, or a negative value for keys that have none.
     */
    protected void keyPressed(int keyCode) {
        pendingKey = keyCode;
        heldKey = keyCode;
        frameCounter = 0;
        engine.onKeyPressed(keyCode);
        int mappedKey = engine.mapKeyCode(keyCode);
        if(mappedKey > -1) {
            pressedNow |= 1 << mappedKey;
            pressedMask |= 1 << mappedKey;
        }
    }

    /**
     * The release does not clear pressedMask here; paint() does that after the engine has drawn,
     * so a key pressed and released between two frames still shows as pressed for one frame.
     */
    protected void keyReleased(int keyCode) {
        releasedKey = keyCode;
        engine.onKeyReleased(keyCode);
        int mappedKey = engine.mapKeyCode(keyCode);
        if(mappedKey > -1) {
            releasedMask |= 1 << mappedKey;
        }
    }

    private void updateInput() {
    }

    private void postFrame() {
    }

    /**
     * Per frame: set gfx, run the pause or loading branch if active, otherwise let the engine
     * switch screens, publish the pending key as lastKey, move pressedNow into prevPressedMask,
     * paint the engine, then clear handled releases and null gfx, so the static helpers work only
     * inside this method.
     */
    public void paint(Graphics graphics) {
        gfx = graphics;
        // The shared sprite is created once with a 10x10 blank image, which the helpers put back
        // after every draw.
        if(sprite == null) {
            blankImage = Image.createImage(10, 10);
            sprite = new Sprite(blankImage);
        }
        updateInput();
        // The clip and the fills use a fixed 240x320 area, not the measured screenWidth and
        // screenHeight.
        gfx.setClip(0, 0, 240, 320);
        gfx.setFont(font);
        // While paused by a hide with the pause screen armed, only that screen is drawn; key -6
        // resumes, and every key seen meanwhile is dropped so it never reaches the engine.
        if(paused && pausedOnHide) {
            LoadingScreen.drawPaused();
            if(pendingKey == -6)
                resume();
            pendingKey = noKeyValue;
            releasedKey = noKeyValue;
            heldKey = noKeyValue;
            return;
        }
        // In loading mode the engine only gets onHide; lastKey is still published and releases
        // still clear heldKey, but the bitmasks are left as they are.
        if(loadingFlag) {
            lastKey = pendingKey;
            pendingKey = noKeyValue;
            engine.onHide();
            frameCounter++;
            if(releasedKey != noKeyValue) {
                releasedKey = noKeyValue;
                heldKey = noKeyValue;
            }
            return;
        }
        engine.applyPendingScreen();
        lastKey = pendingKey;
        pendingKey = noKeyValue;
        prevPressedMask = pressedNow;
        // Only bits 0 to 19 are cleared, so mapped keys need bit numbers below 20 to be reset each
        // frame.
        for(int i = 0; i < 20; i++)
            pressedNow &= ~(1 << i);

        engine.paint(gfx);
        frameCounter++;
        // heldKey is kept until a frame has run after the release, then it and releasedKey both
        // return to the sentinel.
        if(releasedKey != noKeyValue) {
            releasedKey = noKeyValue;
            heldKey = noKeyValue;
        }
        // Example: a key on bit 3 released during this frame has bit 3 cleared here from both
        // releasedMask and pressedMask.
        for(int j = 0; j < 20; j++)
            if((releasedMask >> j & 1) > 0) {
                releasedMask &= ~(1 << j);
                pressedMask &= ~(1 << j);
            }

        postFrame();
        gfx = null;
    }

    /**
     * Leaves the current color set to c for later drawing.
     */
    public static void fillScreen(int c) {
        gfx.setColor(c);
        gfx.fillRect(0, 0, 240, 320);
    }

    /**
     * Narrows the clip to the w by h target box and draws the whole image shifted by (imgX, imgY),
     * so only that region shows; anchor 20 is TOP|LEFT. Example: imgX 16 and w 16 show the image's
     * second 16-pixel column at x. The previous clip is restored afterwards.
     */
    public static void drawRegion(Image image, int x, int y, int imgX, int imgY, int w, int h) {
        int saveX = gfx.getClipX();
        int saveY = gfx.getClipY();
        int saveW = gfx.getClipWidth();
        int saveH = gfx.getClipHeight();
        gfx.clipRect(x, y, w, h);
        gfx.drawImage(image, x - imgX, y - imgY, 20);
        gfx.setClip(saveX, saveY, saveW, saveH);
    }

    /**
     * Untransformed images go to drawImage with the anchor as given; otherwise the anchor is
     * turned into a top-left position for the shared Sprite, since Sprite takes no anchor.
     */
    public static void drawSprite(Image image, int x, int y, int anchor, int trans) {
        if(trans == 0) {
            gfx.drawImage(image, x, y, anchor);
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int dx = x;
        int dy = y;
        // Masks 0xd and 0x32 keep the horizontal (LEFT 4, HCENTER 1, RIGHT 8) and vertical (TOP
        // 16, VCENTER 2, BOTTOM 32) anchor bits; transforms 4 to 7 rotate by 90 or 270 degrees, so
        // the drawn width is the image height. Example: a 20x10 image with RIGHT|TOP and transform
        // 5 gives dx = x - 10.
        switch(anchor & 0xd) {
            default:
                break;
            case 8:
                dx -= trans >= 4 ? h : w;
                break;
            case 1:
                dx -= trans >= 4 ? h >> 1 : w >> 1;
                break;
        }
        switch(anchor & 0x32) {
            default:
                break;
            case 2:
                dy -= trans >= 4 ? w >> 1 : h >> 1;
                break;
            case 32:
                dy -= trans >= 4 ? w : h;
                break;
        }
        // The image is installed as one full-size frame, and afterwards the blank image and
        // identity transform are restored so the sprite keeps no reference to the caller's image.
        sprite.setImage(image, w, h);
        sprite.setTransform(trans);
        sprite.setPosition(dx, dy);
        sprite.paint(gfx);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawSpriteDefault(Image image, int x, int y, int trans) {
        // Anchor 20 is TOP|LEFT.
        drawSprite(image, x, y, 20, trans);
    }

    /**
     * Uses the same anchor handling as drawSprite but without swapping axes, then Sprite transform
     * 2 (TRANS_MIRROR) flips left to right.
     */
    public static void drawSpriteMirrorH(Image image, int x, int y, int anchor) {
        int w = image.getWidth();
        int h = image.getHeight();
        int dx = x;
        int dy = y;
        sprite.setImage(image, w, h);
        switch(anchor & 0xd) {
            default:
                break;
            case 8:
                dx -= w;
                break;
            case 1:
                dx -= w >> 1;
                break;
        }
        switch(anchor & 0x32) {
            default:
                break;
            case 2:
                dy -= h >> 1;
                break;
            case 32:
                dy -= h;
                break;
        }
        sprite.setTransform(2);
        sprite.setPosition(dx, dy);
        sprite.paint(gfx);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawSpriteMirrorV(Image image, int x, int y, int anchor) {
        int w = image.getWidth();
        int h = image.getHeight();
        int dx = x;
        int dy = y;
        sprite.setImage(image, w, h);
        switch(anchor & 0xd) {
            default:
                break;
            case 8:
                dx -= w;
                break;
            case 1:
                dx -= w >> 1;
                break;
        }
        switch(anchor & 0x32) {
            default:
                break;
            case 2:
                dy -= h >> 1;
                break;
            case 32:
                dy -= h;
                break;
        }
        // Transform 1 is TRANS_MIRROR_ROT180, which flips top to bottom.
        sprite.setTransform(1);
        sprite.setPosition(dx, dy);
        sprite.paint(gfx);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    /**
     * Returns a value from i to j inclusive: for (3, 5) the remainder is 0 to 2, and adding 3
     * gives 3 to 5. When j is i - 1 the modulus is zero and the division throws.
     */
    public static int randomInt(int i, int j) {
        return Math.abs(random.nextInt()) % (j - i + 1) + i;
    }

    /**
     * Past the end it wraps to 0 or sticks at size - 1. Example with size 4: index 3 gives 0 when
     * wrapping and 3 otherwise.
     */
    public static int nextIndex(int index, int size, boolean wrap) {
        if(++index >= size)
            index = wrap ? 0 : size - 1;
        return index;
    }

    /**
     * Below 0 it gives size - 1 when wrapping and 0 otherwise.
     */
    public static int prevIndex(int index, int size, boolean wrap) {
        if(--index < 0)
            index = wrap ? size - 1 : 0;
        return index;
    }

    /**
     * Both bounds are inclusive.
     */
    public static boolean inRange(int v, int lo, int hi) {
        if(v < lo)
            return false;
        return v <= hi;
    }

    /**
     * Overwrites record 1 with the whole save image, so loadData must have run first to create
     * that record and fill saveData; failures are logged, not thrown.
     */
    public static void saveData() {
        Log.log("RMS ---- SaveFile ");
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("mota_v2", true);
            if(recordStore == null)
                return;
            recordStore.setRecord(1, saveData, 0, saveData.length);
        }
        catch(Exception exception) {
            Log.logError(exception);
        }
        finally {
            // The store is closed on every path, and close errors are logged separately.
            try {
                if(recordStore != null)
                    recordStore.closeRecordStore();
            }
            catch(Exception exception) {
                Log.logError(exception);
            }
        }
        recordStore = null;
        Log.log("RMS ---- SaveFile END");
    }

    /**
     * The true argument creates the store when absent. On first run a zeroed 36442-byte record is
     * added, which becomes record 1 for saveData; otherwise record 1 is read back at its stored
     * length.
     */
    public static void loadData() {
        Log.log("RMS ---- LoadData");
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("mota_v2", true);
            if(recordStore == null)
                return;
            if(recordStore.getNumRecords() == 0) {
                Log.log("RMS ---- LoadData: FirstRun");
                saveData = null;
                saveData = new byte[36442];
                recordStore.addRecord(saveData, 0, 36442);
            } else {
                saveData = null;
                saveData = recordStore.getRecord(1);
            }
        }
        catch(Exception exception) {
            Log.logError(exception);
        }
        finally {
            try {
                if(recordStore != null)
                    recordStore.closeRecordStore();
            }
            catch(Exception exception) {
                Log.logError(exception);
            }
        }
        recordStore = null;
        Log.log("RMS ---- LoadData END");
    }

    // an address holds the byte offset in its upper bits and the value size in its low 4 bits
    public static byte readByte(int address) {
        // The size nibble is dropped and a single byte is read whatever size the address carries;
        // offsets past the image read as 0.
        address >>= 4;
        if(address < 36442)
            return saveData[address];
        else
            return 0;
    }

    /**
     * Reads sz = addr & 0xf bytes little-endian starting at element idx. Example: addr (100 << 4)
     * | 2 with idx 3 starts at byte 106, and bytes 0x34, 0xFF give 0xFF34, returned as the short
     * -204. Bytes past the image end are left out, and a start past it returns 0.
     */
    public static int readValue(int addr, int idx) {
        int v = 0;
        int sz = addr & 0xf;
        int p = (addr >> 4) + (idx * sz);
        if(p >= 36442) {
            return 0;
        } else {
            int i = p;
            int j = 0;
            do {
                if(i >= 36442 || j >= sz)
                    break;
                v |= (0xff & saveData[i]) << (j << 3);
                j++;
                i++;
            } while(true);
            // Sizes 0 and 1 sign-extend as a byte and size 2 as a short; larger sizes return the
            // assembled int, so 3-byte values are not sign-extended.
            if(sz <= 1)
                return (byte) v;
            return sz > 2 ? v : (short) v;
        }
    }

    /**
     * Writes past the image are silently ignored.
     */
    public static void writeByte(byte b, int address) {
        address >>= 4;
        if(address < 36442)
            saveData[address] = b;
    }

    /**
     * Stores the low sz bytes of v little-endian at element idx, the counterpart of readValue;
     * higher bits are dropped and bytes past the image end are skipped. Example: -204 with size 2
     * writes 0x34 then 0xFF.
     */
    public static void writeValue(int v, int addr, int idx) {
        int sz = addr & 0xf;
        int p = (addr >> 4) + (idx * sz);
        if(p >= 36442) {
            return;
        } else {
            int i = p;
            int j = 0;
            do {
                if(i >= 36442 || j >= sz)
                    break;
                saveData[i] = (byte)(0xff & v);
                v >>= 8;
                j++;
                i++;
            } while(true);
            return;
        }
    }

    static {
        // Runs at class load, before any constructor; random stays null until a GameScreen is
        // constructed, so randomInt needs one first.
        loadingFlag = false;
        sprite = null;
        blankImage = null;
        speed = 100;
        random = null;
        debugMode = false;
        soundOn = false;
    }
}
