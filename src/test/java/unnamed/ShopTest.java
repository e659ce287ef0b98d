/*
 * Buys from the shop state 98 by key presses and checks the tip text and the currencies: one test
 * reaches the merchant after EventTest's old man, the other opens the shop from the map with each
 * currency set to exactly one price. buy() hides whether an item first asks for a count.
 */
package unnamed;

import static org.junit.Assert.*;

import static unnamed.Play.*;

import org.junit.Test;

/** The shop (state 98): the merchant on floor 32 (event 4 at (9,5)) or -7 on the map; data/text/084.txt prices. */
public class ShopTest {

    /** Job 14: after the old man's 30 badges, the merchant's attack up (30 badges) is bought; defence up (100 exp) is refused. */
    @Test
    public void merchant() throws Exception {
        // Reuses EventTest's run so the hero holds the old man's 30 badges;
        // ArchiveScreen.cursorIndex is static, so it is set back to 0 before entering.
        new EventTest().oldMan();
        ArchiveScreen.cursorIndex = 0;
        go(-2, 1);
        go(-4, 6);
        go(-1, 2);
        Play.untilState(98, 20);
        Play.press(-2);
        Play.press(-5);
        assertEquals("购买成功！已自动使用。", tip());
        // All 30 badges are spent, and attack reads 140 afterwards.
        assertEquals("140 0", GameMain.attack + " " + GameMain.bonusPoints);
        closeDialog();
        Play.press(-4);
        Play.press(-5);
        assertEquals("经验不足，购买失败！", tip());
        // The refused buy leaves defence and the 0 experience untouched.
        assertEquals("50 0", GameMain.defense + " " + GameMain.experience);
        closeDialog();
        // The right soft key leaves the shop for the map state 1.
        Play.press(-7);
        Play.untilState(1, 5);
    }

    /** Presses 5 on the slot under the cursor (the count box of state 90 confirmed with 5 too), returns the tip shown. */
    static String buy() throws Exception {
        Play.press(-5);
        // Items paid in gold open the count box, which needs its own 5.
        if (GameMain.state == 90)
            Play.press(-5);
        String tip = tip();
        closeDialog();
        return tip;
    }

    /** Rule: each currency pays its own price (30 badges, 100 exp, 30 gold through the count box) and refuses below it. */
    @Test
    public void pricesRule() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        ArchiveScreen.cursorIndex = 0;
        // Each currency holds exactly one price, so the first buy of each succeeds and the second
        // finds 0 left and is refused.
        GameMain.bonusPoints = 30;
        GameMain.experience = 100;
        GameMain.gold = 30;
        Play.press(-7);
        Play.untilState(98, 20);
        Play.press(-2);
        assertEquals("购买成功！已自动使用。", buy());
        assertEquals("徽章不足，购买失败！", buy());
        assertEquals("55 0", GameMain.attack + " " + GameMain.bonusPoints);
        Play.press(-4);
        assertEquals("购买成功！已自动使用。", buy());
        assertEquals("经验不足，购买失败！", buy());
        assertEquals("55 0", GameMain.defense + " " + GameMain.experience);
        // Two steps right reach the gold item; after buying it the shop stays in state 98.
        Play.press(-4);
        Play.press(-4);
        assertEquals("购买成功，已自动使用！", buy());
        assertEquals(98, GameMain.state);
        assertEquals("金币不足，购买失败！", buy());
        // The 30 gold bought life up to 1400 and left 0 gold.
        assertEquals("1400 0", GameMain.life + " " + GameMain.gold);
    }
}
