/*
 * Plays StageScreen's scenes on a headless game canvas: one test skips the opening with the right
 * soft key and watches the title animate, the other walks the new game's first talk page by page.
 * Both read StageScreen's fields after stepping frames with Play.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import st.STA;

/** Issue 7: the scenes StageScreen plays (opening, title) and a script event's speaker box. */
public class SceneTest {

    /** The right soft key ends the opening on screen 13 at once; the title scene then loops on screen 0 until a key. */
    @Test
    public void openingEndsOnRightSoftThenTitleLoops() throws Exception {
        toOpening();
        StageScreen stage = MainCanvas.stageScreen;
        assertSame(stage.dialogScene, stage.currentScene);
        Play.press(-7);
        // Screen 0 comes on the same press, with endScene current.
        assertEquals(0, MainCanvas.screenId);
        assertSame(stage.endScene, stage.currentScene);
        // The frame index must change within 13 frames while the screen stays 0, so the title
        // scene keeps animating instead of ending.
        int f = stage.currentScene.frameIndex;
        Play.frames(13);
        assertEquals(0, MainCanvas.screenId);
        assertNotEquals(f, stage.currentScene.frameIndex);
    }

    /** The new game's event 0 (op 42, two lines of group 0): the speaker box parses each line's speaker and words, ignores keys while it slides in, turns a page on 5 and ends the event. */
    @Test
    public void newGameTalkPagesOnKeyAndEnds() throws Exception {
        Play.toMainMenu();
        Play.press(-5);
        Play.until(6, 300);
        // Steps up to 100 frames until the talk opens, so the test does not hang on the slide
        // timing.
        for (int i = 0; i < 100 && !StageScreen.dialogActive; i++)
            Play.frame();
        // tipText holds the speaker and tipName the words.
        assertEquals("旁白", StageScreen.tipText);
        assertEquals("勇者来到了魔塔的入口。", StageScreen.tipName);
        // A 5 pressed while the box slides in is dropped, so dialogStep stays 0; six frames later
        // the same key turns the page.
        Play.press(53);
        assertEquals(0, StageScreen.dialogStep);
        Play.frames(6);
        Play.press(53);
        assertEquals(1, StageScreen.dialogStep);
        assertEquals("勇者", StageScreen.tipText);
        Play.frames(6);
        // A 5 on the last page closes the talk; three frames later event 0 is marked in collected.
        Play.press(53);
        assertFalse(StageScreen.dialogActive);
        Play.frames(3);
        assertTrue(MainCanvas.collected[0]);
    }

    /** A fresh game canvas on empty stores, run through the loading to the opening (screen 13). */
    private static void toOpening() throws Exception {
        Headless.init();
        Headless.stores.deleteStores();
        Play.sta = (STA) Headless.midlet(new STA());
        // Empty stores mean no saves; speed 0 is what the intro sets for sound off.
        GameScreen.speed = 0;
        Play.screen = new GameScreen();
        Headless.graphics();
        Play.until(13, 600);
    }
}
