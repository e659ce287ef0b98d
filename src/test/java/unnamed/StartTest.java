/*
 * Starts the STA MIDlet headlessly and follows it from startApp to the main menu, then checks that
 * hiding the game pauses it. The intro canvas sets GameScreen.speed from the soft key pressed and
 * hands the display to a GameScreen, and shown() polls the display for that hand-over. The first
 * test ends by stopping the game loops and clearing Headless.destroyed, a static the other tests
 * share.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import st.STA;

/** Job 1 (the MIDlet from startApp to the main menu) and job 18 (pause on hide). */
public class StartTest {

    /** Waits (at most 10 s) until the display shows something other than old. */
    private static Displayable shown(Display display, Displayable old) throws Exception {
        // Polls every 10 ms, up to 1000 times; it returns old or null if nothing new appears.
        for (int i = 0; i < 1000 && (display.getCurrent() == null || display.getCurrent() == old); i++)
            Thread.sleep(10);
        return display.getCurrent();
    }

    /**
     * startApp shows the intro canvas; the left soft key answers "sound on" (speed 20), the right one
     * "off" (0); after the splash and the intro frames the canvas hands over to a GameScreen, which
     * runs the first screen 56, the loading bar 5, the opening scene 13, the title 0 and the main menu 2.
     */
    @Test
    public void introToMainMenu() throws Exception {
        Headless.init();
        Headless.stores.deleteStores();
        STA sta = (STA) Headless.midlet(new STA());
        MIDletBridge.getMIDletAccess(sta).startApp();
        Display display = Display.getDisplay(sta);
        GameCanvas intro = (GameCanvas) shown(display, null);
        // Left soft key: sound on, speed 20.
        intro.keyPressed(-6);
        assertEquals(20, GameScreen.speed);
        Play.screen = (GameScreen) shown(display, intro);
        Headless.graphics();
        Play.frame();
        assertEquals(56, MainCanvas.screenId);
        Play.until(5, 2);
        Play.until(13, 600);
        Play.until(0, 600);
        // -5 leaves the title for the main menu 2.
        Play.press(-5);
        Play.until(2, 50);
        // A second intro canvas answers with the right soft key, giving speed 0, and hands over
        // another GameScreen, which the display then shows instead of Play.screen.
        new GameCanvas(sta).keyPressed(-7);
        assertEquals(0, GameScreen.speed);
        assertTrue(shown(display, Play.screen) instanceof GameScreen);
        // Ends the two game loops the hand-overs started.
        GameScreen.stop();
        // Waits up to 1 s for the MIDlet to be destroyed, plus 150 ms before asserting; the flag
        // is cleared so later tests start from false.
        for (int i = 0; i < 100 && !Headless.destroyed; i++)
            Thread.sleep(10);
        Thread.sleep(150);
        assertTrue(Headless.destroyed);
        Headless.destroyed = false;
    }

    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        Headless.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha so a black pixel reads 0.
        return rgb[0] & 0xffffff;
    }

    /** Job 18: hidden, the game shows the pause screen and drops keys until the left soft key resumes it. */
    @Test
    public void pauseOnHide() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        // After hideNotify, up and 5 are dropped: the hero stays on row 12 and the pause screen
        // leaves the sampled pixel black.
        Play.screen.hideNotify();
        Play.press(-1);
        Play.press(-5);
        Play.frames(4);
        assertEquals(12, GameMain.hero.tileY);
        assertEquals(0, pixel(120, 100));
        // The left soft key resumes; the same up now moves the hero to row 11 and the map is drawn
        // again.
        Play.press(-6);
        Play.press(-1);
        Play.frames(4);
        assertEquals(11, GameMain.hero.tileY);
        assertTrue(pixel(120, 100) != 0);
    }
}
