/*
 * Walks a new game to the trial gate (screen 122) and through its purchase screens, relying on
 * PaymentClient answering unpaid until the test sets paid. toGate() is the shared route: down to
 * floor 1, then up its stairs, where the gate stops the climb so the floor stays 1.
 */
package unnamed;

import static org.junit.Assert.*;

import static unnamed.Play.*;

import org.junit.Test;

/** Job 17 and the trial gate's rules (PaymentClient answers unpaid; only this test's own line sets paid). */
public class TrialTest {

    /** New game to floor 1 (floor 2's down stairs), then up its stairs: the gate, screen 122. */
    static void toGate() throws Exception {
        Play.newGame();
        // Ten steps up and one right reach floor 2's down stairs; state 1 is the map again after
        // the change.
        go(-1, 10);
        go(-4, 1);
        Play.untilState(1, 300);
        assertEquals(1, GameMain.currentLevel);
        go(-1, 1);
        Play.until(122, 300);
        assertEquals(1, GameMain.currentLevel);
    }

    /**
     * Up while not activated: trial-over 122 -> purchase 119 -> activating 121 -> unpaid answer 120
     * -> retry (122) / return (2); continue slot 0 to floor 1 and the gate again; answered paid, play
     * goes on (120 -> screen 6) and the stairs lead up to floor 2.
     */
    @Test
    public void gate() throws Exception {
        Play.toMainMenu();
        toGate();
        go(-6, 1);
        // -6 on the gate opens purchase 119, and another -6 activates; the unpaid answer 120
        // leaves demoMode on.
        assertEquals(119, MainCanvas.screenId);
        go(-6, 1);
        assertEquals(120, MainCanvas.screenId);
        assertTrue(MainCanvas.demoMode);
        go(-6, 1);
        assertEquals(122, MainCanvas.screenId);
        // Two -6 presses then -7 take the return choice back to the main menu 2.
        go(-6, 2);
        go(-7, 1);
        assertEquals(2, MainCanvas.screenId);
        Play.frames(40);
        // Continue loads slot 0, which resumes on floor 1 on screen 6.
        go(-2, 1);
        go(-5, 2);
        assertEquals("6 1", MainCanvas.screenId + " " + GameMain.currentLevel);
        go(-1, 1);
        Play.until(122, 300);
        go(-6, 1);
        // Set between the purchase screen and the activation, so this activation gets the paid
        // answer and demoMode turns off.
        PaymentClient.paid = true;
        go(-6, 1);
        assertEquals(120, MainCanvas.screenId);
        assertFalse(MainCanvas.demoMode);
        go(-6, 1);
        assertEquals("6 1", MainCanvas.screenId + " " + GameMain.state);
        // Now the stairs lead up to floor 2.
        go(-1, 1);
        Play.untilState(1, 300);
        assertEquals(2, GameMain.currentLevel);
        // After a restart to the opening demoMode is still off, so the activation outlives a new
        // GameScreen.
        Play.screen = new GameScreen();
        Play.until(13, 600);
        assertFalse(MainCanvas.demoMode);
    }

    /** Rule: no way up in the trial on the snapshot floors either (floor 32's stairs to 34 once event 9 is done). */
    @Test
    public void noWayUpFromFloor32() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        // Marks event 9 done, which opens floor 32's stairs to 34; the ten steps up still end at
        // the gate with the floor 32.
        MainCanvas.collected[9] = true;
        go(-1, 10);
        Play.until(122, 300);
        assertEquals(32, GameMain.currentLevel);
    }
}
