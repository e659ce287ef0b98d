/*
 * Plays a fresh game to the old man and presses 5 until each stage appears, checking the dialog
 * counters, the two tips, attack and bonus points along the way. Each loop stops after 30 presses,
 * so a stalled script fails an assertion instead of hanging. The last walk checks that meeting him
 * again starts nothing.
 */
package unnamed;

import static org.junit.Assert.*;

import static unnamed.Play.*;

import org.junit.Test;

/** The NPC event: the old man on floor 32 (event 3 at (3,5), data/script.txt block 3). */
public class EventTest {

    /** Job 11: bumping him shows his three dialogue pages on key 5, then attack +85 and 30 badges with tips; once only. */
    @Test
    public void oldMan() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        go(-1, 4);
        go(-3, 3);
        go(-1, 4);
        at(3, 6);
        assertTrue(MainCanvas.board.host.isBusy());
        // The dialog counters start at page 0 of 2 as soon as the bump opens the event.
        assertEquals("0/2", StageScreen.dialogStep + "/" + StageScreen.dialogTotal);
        for (int i = 0; i < 30 && StageScreen.dialogStep < 2; i++)
            Play.press(53);
        assertEquals(2, StageScreen.dialogStep);
        // Attack is still 50 after the pages; the +85 comes with the next tip, giving 135.
        assertEquals(50, GameMain.attack);
        for (int i = 0; i < 30 && !Dialog.isBusy(); i++)
            Play.press(53);
        assertEquals("攻击力增加85！", tip());
        assertEquals(135, GameMain.attack);
        for (int i = 0; i < 30 && GameMain.bonusPoints == 0; i++)
            Play.press(53);
        assertEquals("获得徽章30", tip());
        for (int i = 0; i < 30 && MainCanvas.board.host.isBusy(); i++)
            Play.press(53);
        // collected[3] marks event 3 as done, which the final walk then relies on.
        assertTrue(MainCanvas.collected[3]);
        go(-1, 1);
        assertFalse(MainCanvas.board.host.isBusy() || Dialog.isBusy());
        assertEquals("135 30", GameMain.attack + " " + GameMain.bonusPoints);
    }
}
