/*
 * Checks the main menu's rows end to end with Play's helpers: a new game with and without a save,
 * continue from slot 0, the options with their volume and animation toggle, the help and about
 * pages, exit, and the link row. Saves and options are checked across restart, which builds a new
 * GameScreen on the same record stores, so only what reached a store survives.
 */
package unnamed;

import static org.junit.Assert.*;

import static unnamed.Play.*;

import org.junit.Test;

/** Jobs 2-5: the main menu's new game, continue, options, help/about, more games and exit. */
public class MenuTest {

    /** Job 2: no save: straight to the tips and floor 32's opening words; with slot 0 saved: a confirm first. */
    @Test
    public void newGame() throws Exception {
        Play.toMainMenu();
        // Fire on the first row starts a new game. Screen 55 holds the tips before the map comes
        // up on screen 6.
        go(-5, 1);
        assertFalse(Dialog.isBusy());
        assertEquals(55, MainCanvas.screenId);
        Play.until(6, 300);
        assertEquals(32, GameMain.currentLevel);
        assertTrue(StageScreen.dialogActive);
        assertEquals("0000旁白:勇者来到了魔塔的入口。", StageScreen.textBuffer.getLine(StageScreen.dialogStep));
        Play.newGame();
        // Up to floor 2, then down its stairs to floor 1, which writes slot 0.
        go(-1, 10);
        go(-4, 1);
        Play.untilState(1, 300);
        assertTrue(MainCanvas.savedFlags[0]);
        // -6 opens the game menu. From its first row, one up press reaches the last row, and two
        // fires confirm going back to the title.
        go(-6, 1);
        go(-1, 1);
        go(-5, 2);
        Play.until(2, 50);
        Play.frames(40);
        go(-5, 1);
        // With slot 0 saved, a new game asks before starting over.
        assertEquals("是否重新开始游戏？", Dialog.getTextLayout().getLine(0));
        go(-5, 1);
        Play.until(6, 300);
        assertEquals(32, GameMain.currentLevel);
        assertEquals(0, StageScreen.dialogStep);
        assertTrue(StageScreen.dialogActive);
        // Starting over clears slot 0's flag.
        assertFalse(MainCanvas.savedFlags[0]);
    }

    /**
     * Job 3: floor 2 (a potion and a key taken), down to floor 1 (auto-saved to slot 0), a door opened
     * there; after a restart, continue with slot 0: floor, cell, stats, keys and the door come back.
     */
    @Test
    public void continueGame() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        go(-1, 11);
        go(-4, 5);
        go(-3, 3);
        go(-2, 1);
        go(-4, 1);
        Play.untilState(1, 300);
        go(-3, 1);
        go(-2, 1);
        assertEquals("0 0", GameMain.yellowKeys + " " + Player2.getTileId(5, 6));
        // Only what reached the record store comes back after this.
        restart();
        // One row down is continue, and two fires pick slot 0.
        go(-2, 1);
        go(-5, 2);
        assertEquals(6, MainCanvas.screenId);
        // Floor 1, cell (6,5), 1700 life, attack and defense 50, one yellow key, and tile 3 at
        // (5,6). These are the values at the autosave, before the key was spent on that door.
        assertEquals("1 6,5 1700 50 50 1 3", GameMain.currentLevel + " " + GameMain.hero.tileX + "," + GameMain.hero.tileY + " "
                + GameMain.life + " " + GameMain.attack + " " + GameMain.defense + " " + GameMain.yellowKeys + " " + Player2.getTileId(5, 6));
        assertTrue(MainCanvas.collected[9]);
    }

    /** Job 4: volume 0-3 (speed 0-60) and the battle-animation toggle; a restart keeps the toggle, read back from the record store. */
    @Test
    public void options() throws Exception {
        Play.toMainMenu();
        // Four rows down is the options row.
        go(-2, 4);
        go(-5, 1);
        assertEquals(3, MainCanvas.screenId);
        // Four right presses take the volume from 0 to 3 and the speed to 60, 20 per step. Four
        // left presses bring it back to 0.
        go(-4, 4);
        assertEquals(60, GameScreen.speed);
        go(-3, 4);
        assertEquals(0, GameScreen.speed);
        // Two right presses set the volume back up, one down press reaches the animation row, and
        // fire turns BattleOpen off before -7 returns.
        go(-4, 2);
        go(-2, 1);
        go(-5, 1);
        go(-7, 1);
        assertEquals(2, MainCanvas.screenId);
        assertFalse(GameMain.BattleOpen);
        // restart sets BattleOpen back to true, so false afterwards can only come from the record
        // store.
        restart();
        assertFalse(GameMain.BattleOpen);
        go(-2, 4);
        go(-5, 1);
        assertEquals(3, MainCanvas.screenId);
        assertEquals(1, MainCanvas.stage.soundOn);
    }

    /** Job 5: help and about open and return; exit asks, then the loop ends; more games: the URL, then the MIDlet quits. */
    @Test
    public void pagesAndExit() throws Exception {
        Play.toMainMenu();
        go(-2, 3);
        go(-5, 1);
        assertEquals(51, MainCanvas.screenId);
        assertEquals("【操作说明】", MainCanvas.stage.labels2.getLine(0));
        go(-7, 1);
        assertEquals(2, MainCanvas.screenId);
        go(-2, 2);
        go(-5, 1);
        assertEquals(52, MainCanvas.screenId);
        assertEquals("【关于游戏】", MainCanvas.stage.labels2.getLine(0));
        go(-7, 1);
        assertEquals(2, MainCanvas.screenId);
        go(-2, 1);
        go(-5, 1);
        assertEquals("确认退出？", Dialog.getTextLayout().getLine(0));
        go(-5, 1);
        Headless.destroyed = false;
        // Running the screen's loop on its own thread, after exit is confirmed, must end it and
        // call notifyDestroyed within a second.
        Thread loop = new Thread(Play.screen);
        loop.start();
        loop.join(1000);
        assertTrue(Headless.destroyed);
        Headless.destroyed = false;
        Headless.lastRequest = null;
        // Frames are still run by hand on the same screen after the loop has ended.
        Play.frames(10);
        go(-2, 3);
        go(-5, 1);
        // The link row passes a URL to platformRequest and then quits the MIDlet.
        assertEquals("http://games.portal.example/gamecms/go/jpgd", Headless.lastRequest);
        assertTrue(Headless.destroyed);
    }
}
