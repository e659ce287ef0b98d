/*
 * Drives the game headless through Headless. toMainMenu builds the MIDlet and the screen and calls
 * restart, which runs the start-up screens to the main menu. press, go and until step it through
 * GameScreen.paint and the key handlers. Every test class calls toMainMenu first, since the other
 * helpers need screen and Headless.screen set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import st.STA;

/**
 * Plays the game as the MIDlet joins it (STA -> GameScreen -> MainCanvas), headless: one
 * GameScreen.paint is one frame, keys go through GameScreen.keyPressed/keyReleased.
 */
public class Play {

    /**
     * The MIDlet and the canvas that frame and press drive. Both are replaced by toMainMenu, and
     * screen also by restart.
     */
    public static STA sta;
    public static GameScreen screen;

    /** A new game canvas on empty record stores, silent, run to the main menu (screen 2). */
    public static void toMainMenu() throws Exception {
        Headless.init();
        // Empty stores, so no save or option carries over from an earlier test.
        Headless.stores.deleteStores();
        sta = (STA) Headless.midlet(new STA());
        Headless.graphics();
        restart();
    }

    /**
     * A new GameScreen on the record stores as they are, run to the main menu. The statics a new start has afresh
     * are put back first: the battle-animation toggle to its default, the volume to the sound answer "no".
     */
    public static void restart() throws Exception {
        // These statics outlive a GameScreen, so they are put back before a new one is built.
        GameMain.BattleOpen = true;
        GameScreen.speed = 0;
        screen = new GameScreen();
        // Screen 13 is the sound prompt. -7 answers no, and fire on screen 0 leads to the main
        // menu, screen 2. The 40 frames let it settle.
        until(13, 600);
        press(-7);
        until(0, 100);
        press(-5);
        until(2, 50);
        frames(40);
    }

    /** From the main menu: new game, through the loading tips, to the map (screen 6, state 1). */
    public static void newGame() throws Exception {
        press(-5);
        until(6, 300);
        // Presses '5' through the tips and the opening words until the map is in state 1 with
        // neither the host nor a dialog busy, up to 300 presses.
        for (int i = 0; i < 300 && !(GameMain.state == 1 && !MainCanvas.board.host.isBusy() && !Dialog.isBusy()); i++)
            press(53);
    }

    public static void frame() throws Exception {
        // One paint of the screen into Headless.screen is one game frame.
        screen.paint(Headless.screen.getGraphics());
    }

    public static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++)
            frame();
    }

    /** One press and release, each followed by a frame. */
    public static void press(int key) throws Exception {
        // A frame after the press and another after the release, so the game sees them in separate
        // frames.
        screen.keyPressed(key);
        frame();
        screen.keyReleased(key);
        frame();
    }

    /** Runs frames (giving the loader threads time) until the screen is shown. */
    public static void until(int screenId, int maxFrames) throws Exception {
        for (int i = 0; i < maxFrames && MainCanvas.screenId != screenId; i++) {
            frame();
            // The short sleep gives the game's loader threads time to run between frames.
            Thread.sleep(5);
        }
        assertTrue("screen " + screenId + " not reached, at " + MainCanvas.screenId, MainCanvas.screenId == screenId);
    }

    /** Runs frames until the board is in the state. */
    public static void untilState(int state, int maxFrames) throws Exception {
        for (int i = 0; i < maxFrames && GameMain.state != state; i++)
            frame();
        assertTrue("state " + state + " not reached, at " + GameMain.state, GameMain.state == state);
    }

    /** Presses key n times, each followed by the frames a step takes. */
    public static void go(int key, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            press(key);
            // Four frames after each press, the time a step takes before the next key counts.
            frames(4);
        }
    }

    /** The hero stands on cell (x, y). */
    public static void at(int x, int y) {
        assertEquals(x + "," + y, GameMain.hero.tileX + "," + GameMain.hero.tileY);
    }

    /** The first line of the open dialog, or null. */
    public static String tip() {
        // Null when no dialog is open, so a missing tip fails the comparison.
        return Dialog.isBusy() ? Dialog.getTextLayout().getLine(0) : null;
    }

    /** Closes the open dialogs with '5'. */
    public static void closeDialog() throws Exception {
        for (int i = 0; i < 100 && Dialog.isBusy(); i++)
            press(53);
    }
}
