/*
 * Each test starts a new game through Play, walks the hero with go, checks his position with at,
 * and then steps frames and keys while reading GameMain's static state. GameMain.BattleOpen picks
 * the animated fight (true) or the quick map fight (false). fightRule calls the outcome and loss
 * functions directly with chosen numbers.
 */
package unnamed;

import static org.junit.Assert.*;

import static unnamed.Play.*;

import org.junit.Test;

/** Fights on floor 2 (monsters 100 at (3,5), 102 at (3,9), 101 at (9,5) unbeatable), the monster book, the fight rule. */
public class FightTest {

    /** A new game, the book item (8,10) on floor 32 when asked, then up the stairs to floor 2 at (5,12). */
    static void toFloor2(boolean book) throws Exception {
        Play.toMainMenu();
        Play.newGame();
        if (book) {
            go(-4, 2);
            go(-1, 2);
            closeDialog();
            go(-1, 1);
            go(-3, 2);
        }
        go(-1, book ? 9 : 10);
        assertEquals(2, GameMain.currentLevel);
        at(5, 12);
    }

    /** Job 9, animated: state 2 plays the blows, the result panel, then 5 takes exp and gold; the cell is cleared; life as the book says. */
    @Test
    public void animatedFight() throws Exception {
        // BattleOpen is set before the new game, so a bump here plays the animated fight in state
        // 2.
        GameMain.BattleOpen = true;
        toFloor2(false);
        go(-3, 3);
        go(-1, 3);
        at(2, 9);
        // The loss is taken from the book's rule before the fight, so the life check below
        // compares the fight with that prediction.
        int loss = MainCanvas.stage.calcLossValue(MainCanvas.board.battle.findSkillIndex(102));
        go(-4, 1);
        assertEquals(2, GameMain.state);
        // Waits up to 300 frames for life to move from its starting value of 1200.
        for (int i = 0; i < 300 && GameMain.life == 1200; i++)
            Play.frame();
        assertEquals(1200 - loss, GameMain.life);
        // Experience stays 0 until the result panel is confirmed with 5.
        assertEquals(0, GameMain.experience);
        Play.frames(2);
        for (int i = 0; i < 100 && !MainCanvas.stage.animating; i++)
            Play.frame();
        Play.press(53);
        assertEquals(1, GameMain.state);
        // After 5, monster 102 has given 8 exp and 15 gold, and its cell (3,9) now holds tile 0.
        assertEquals("8 15 0", GameMain.experience + " " + GameMain.gold + " " + Player2.getTileId(3, 9));
        at(2, 9);
        // A monster whose attack is below the defence is a free fight (simulateHit 1): it costs no life and never heals.
        go(-1, 4);
        GameMain.defense = 100;
        int life = GameMain.life;
        go(-4, 1);
        assertEquals(2, GameMain.state);
        for (int i = 0; i < 300 && GameMain.state == 2; i++)
            Play.press(i % 10 == 9 ? 53 : 0);
        assertEquals("1 0", GameMain.state + " " + Player2.getTileId(3, 5));
        // Life after the fight equals life before it, in spite of every blow that was shown.
        assertEquals(life, GameMain.life);
    }

    /** Job 9, quick: the book (key 1) lists the floor's monsters with their loss; the quick map battle takes that; 101 is refused. */
    @Test
    public void bookQuickFightAndRefused() throws Exception {
        toFloor2(true);
        GameMain.BattleOpen = false;
        Play.press(49);
        Play.untilState(96, 20);
        ArchiveScreen book = MainCanvas.stage;
        String listed = "";
        for (int i = 0; i < book.availableCount; i++)
            listed += BattleData.ids[book.recordIndexes[i]] + ":" + book.lossTexts[i] + " ";
        // 101 shows ??? because it cannot be beaten; 100 and 102 show their loss at the starting
        // attack and defence.
        assertEquals("100:损失：10 101:损失：？？？ 102:损失：60 ", listed);
        Play.press(-7);
        Play.untilState(1, 5);
        go(-3, 3);
        go(-1, 7);
        at(2, 5);
        Play.press(-4);
        assertEquals(1, GameMain.state);
        for (int i = 0; i < 100 && MainCanvas.board.battling; i++)
            Play.frame();
        // The quick fight with 100 costs its listed 10 life, from 1200 to 1190, and pays 5 exp and
        // 10 gold.
        assertEquals("1190 5 10 0", GameMain.life + " " + GameMain.experience + " " + GameMain.gold + " " + Player2.getTileId(3, 5));
        go(-1, 1);
        go(-4, 7);
        go(-2, 1);
        at(9, 4);
        assertTrue(tip(), tip().startsWith("能力不足"));
        // Refused: the monster stays on (9,5), and life and exp are unchanged.
        assertEquals("101 1190 5", Player2.getTileId(9, 5) + " " + GameMain.life + " " + GameMain.experience);
        closeDialog();
    }

    /** Rule: the fight outcome (4 = cannot win: no damage, or the loss takes all life; 3 costly; 2 fair; 1 free) and the loss value. */
    @Test
    public void fightRule() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        BattleScreen fight = MainCanvas.board.battle;
        // This case differs from the fair one below only in its second argument, 20 instead of 50,
        // and cannot be won. The next two lower only the first argument, to 10 and then 20, giving
        // cannot-win and then costly.
        assertEquals(4, fight.simulateHit(1200, 20, 50, 50, 60, 20, 100));
        assertEquals(4, fight.simulateHit(10, 50, 50, 50, 60, 20, 100));
        assertEquals(3, fight.simulateHit(20, 50, 50, 50, 60, 20, 100));
        assertEquals(2, fight.simulateHit(1200, 50, 50, 50, 60, 20, 100));
        // Raising the second argument to 100 makes the fight free.
        assertEquals(1, fight.simulateHit(1200, 100, 50, 50, 60, 20, 100));
        // battleResult gives 2, a fair fight, for monster 100 at the starting stats, and canBeat
        // is false for 101.
        assertEquals(2, MainCanvas.board.battleResult(100));
        assertFalse(MainCanvas.board.canBeat(101));
        // Each row is an attack, a defence and the value that calcLossValue(0) must return for
        // them.
        int[][] cases = { {50, 50, 10}, {30, 50, 40}, {20, 50, -1}, {50, 60, -2} };
        for (int i = 0; i < cases.length; i++) {
            GameMain.attack = cases[i][0];
            GameMain.defense = cases[i][1];
            assertEquals(cases[i][2], MainCanvas.stage.calcLossValue(0));
        }
    }
}
