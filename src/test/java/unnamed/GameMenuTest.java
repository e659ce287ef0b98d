/*
 * Drives the in-game menu and the skill keys from a fresh game, using Play's helpers and
 * FloorTest.downAndUp. menuRows moves listCursor with the down key to each row, checks the state
 * that row opens and comes back. skills and teleport first collect skill items with takeSkill,
 * then press the digit keys and check the states, tips and hero moves that follow.
 */
package unnamed;

import static org.junit.Assert.*;

import static unnamed.Play.*;

import org.junit.Test;

/** The game menu (-6, state 97), the skills on keys 1, 3, 7, 9 and the floor teleport (state 100). */
public class GameMenuTest {

    /** Job 12: each row opens its page (continue, load 94, save 95, status 91 with its tabs and its two-digit numbers two cells wide, settings 93) and returns; the last goes back to the title, from which a new game starts again. */
    @Test
    public void menuRows() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        go(-1, 1);
        // The state each row from 0 to 4 should reach. Row 0 resumes play, which is state 1, the
        // map.
        int[] pages = {1, 94, 95, 91, 93};
        for (int row = 0; row < 6; row++) {
            // Row 0 ends on the map, so the menu has to be reopened with -6 before the next row.
            if (GameMain.state != 97) {
                Play.press(-6);
                Play.untilState(97, 20);
            }
            Play.frames(5);
            // Presses down until the cursor is on the row, with at most six presses.
            for (int i = 0; i < 6 && MainCanvas.stage.listCursor != row; i++)
                Play.press(-2);
            Play.press(-5);
            // The last row opens a confirm rather than a page, so the loop stops and the confirm
            // is checked after it.
            if (row == 5)
                break;
            Play.untilState(pages[row], 10);
            Play.frames(5);
            if (row == 3) {
                // A two-digit number is twice as wide as a one-digit one, so it takes two cells.
                assertEquals("status digits", 2 * MainCanvas.stage.numberWidth(9, 2), MainCanvas.stage.numberWidth(10, 2));
                // Two right presses move the status tabs' focus to 2.
                Play.press(-4);
                Play.press(-4);
                assertEquals(2, MainCanvas.stage.focusState);
            }
            // Pages are left with -7. Row 0 is already back on the map.
            if (row > 0)
                Play.press(-7);
            Play.frames(2);
            assertTrue("row " + row, GameMain.state == 97 || GameMain.state == 1);
        }
        assertEquals("确定返回主菜单么？", tip());
        Play.frames(5);
        Play.press(-5);
        // Confirming leads back to screen 2, the title.
        Play.until(2, 100);
        Play.frames(40);
        Play.newGame();
        at(6, 12);
    }

    /** Picks the skill item at (x, 10) of floor 32 from (x, 11): the first bump shows its note, the second takes it. */
    static void takeSkill() throws Exception {
        go(-1, 1);
        closeDialog();
        go(-1, 1);
        // The tile above the hero's column being 0 shows the item was taken.
        assertEquals(0, Player2.getTileId(GameMain.hero.tileX, 10));
    }

    /** Key 9, then the frames of the hero's change of form. */
    static void fly() throws Exception {
        Play.press(57);
        // Runs frames while the hero's sprite is hurtAnim, up to 50 of them, so the change of form
        // has ended before the test goes on.
        for (int i = 0; i < 50 && Player2.activeSprite == BattleScreen.hurtAnim; i++)
            Play.frame();
    }

    /** Job 15: once their items are taken, 1 opens the book (96), 3 the look cursor (4), 7 is refused above floor 26, 9 flies over a wall. */
    @Test
    public void skills() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        // The route below visits four skill items on row 10 and ends at (10,11).
        go(-1, 1);
        go(-3, 2);
        takeSkill();
        go(-3, 2);
        takeSkill();
        go(-4, 6);
        takeSkill();
        go(-4, 2);
        takeSkill();
        at(10, 11);
        Play.press(49);
        Play.untilState(96, 20);
        Play.press(-7);
        Play.untilState(1, 5);
        Play.press(51);
        Play.untilState(4, 60);
        Play.press(51);
        Play.untilState(1, 5);
        Play.press(55);
        // Key 7 is refused here: floor 32 is above 26.
        assertEquals("此处无法使用传送技能！", tip());
        closeDialog();
        fly();
        assertTrue(GameMain.isFlying);
        // While flying, three up presses carry the hero from (10,11) to (10,8), past the wall.
        go(-1, 3);
        at(10, 8);
        assertEquals(50, GameMain.attack);
        go(-1, 1);
        fly();
        assertFalse(GameMain.isFlying);
        // With flight off, the down press is blocked and the hero stays on (10,7).
        go(-2, 1);
        at(10, 7);
    }

    /** Job 16: skill 7 on floor 2 (floors 1 and 2 reached) opens the floor list; floor 1 is entered through the transition. */
    @Test
    public void teleport() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        go(-1, 1);
        go(-3, 4);
        takeSkill();
        go(-4, 4);
        go(-1, 9);
        assertEquals(2, GameMain.currentLevel);
        FloorTest.downAndUp();
        Play.press(55);
        Play.untilState(100, 20);
        // -1 moves the floor list's cursor to floor 1 and -5 confirms it. State 6 is the floor
        // change, and state 1 follows when it is done.
        Play.press(-1);
        Play.press(-5);
        Play.untilState(6, 5);
        Play.untilState(1, 200);
        assertEquals(1, GameMain.currentLevel);
        at(4, 5);
    }
}
