/*
 * Drives the game through Play's key helpers and checks saving: one test saves, changes the game
 * and loads through the menu states, then teleports, which auto-saves into slot 0; the other
 * writes three slots directly, restarts the canvas and reads each slot back. Both compare the
 * static game fields flattened by state() and slot() into strings, so one assertEquals covers many
 * fields at once.
 */
package unnamed;

import static org.junit.Assert.*;

import static unnamed.Play.*;

import org.junit.Test;

/** Job 13 (save/load through the game menu, the auto-save before a teleport) and the save layout. */
public class SaveTest {

    /**
     * Floor 2 (with the teleport skill from floor 32): save to slot 1 (menu 97 -> 94), take a potion,
     * load slot 1 (97 -> 95): cell, stats, keys and the potion come back. Teleporting then first
     * copies the current slot 1 into slot 0 and writes slot 0.
     */
    @Test
    public void saveLoadAndTeleportAutoSave() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        go(-1, 1);
        go(-3, 4);
        go(-1, 1);
        closeDialog();
        go(-1, 1);
        go(-4, 4);
        go(-1, 9);
        go(-1, 1);
        go(-4, 5);
        // Checkpoint before saving: floor 2, tile (8,11), 1700 life, one yellow key.
        assertEquals("2 8,11 1700 1", state());
        // -6 opens the game menu, one -2 step and -5 reach the save state 94, and the next -5
        // writes the slot.
        go(-6, 1);
        go(-2, 1);
        go(-5, 1);
        assertEquals(94, GameMain.state);
        go(-5, 1);
        assertEquals("存储成功！", Dialog.getTextLayout().getLine(0));
        closeDialog();
        // The walk left raises life from 1700 to 1900 with the potion, while floor and keys stay;
        // this is the change the load must undo.
        go(-7, 2);
        go(-3, 5);
        assertEquals("2 4,11 1900 1", state());
        // The same menu, but two -2 steps lead to the load state 95; -2 then -5 pick slot 1 and
        // load it.
        go(-6, 1);
        go(-2, 2);
        go(-5, 1);
        assertEquals(95, GameMain.state);
        go(-2, 1);
        go(-5, 1);
        // The row 11 tile ids are checked too, so the map cells come back from the save, not only
        // the hero's stats.
        assertEquals("2 8,11 1700 1", state());
        assertEquals("0 0 37", Player2.getTileId(6, 11) + " " + Player2.getTileId(9, 11) + " " + Player2.getTileId(3, 11));
        // Slot 1 is current and slot 0 is still unsaved, so only the teleport's copy can fill slot
        // 0.
        assertEquals(1, MainCanvas.currentSlot);
        assertFalse(MainCanvas.savedFlags[0]);
        ArchiveScreen.maxFloor = 2; // as if floor 2 had been climbed to: the trial has no way up
        // Key 55 is the MIDP number key 7; it opens the teleport state 100, and -5 confirms it.
        go(55, 1);
        assertEquals(100, GameMain.state);
        go(-5, 1);
        assertEquals(0, MainCanvas.currentSlot);
        assertTrue(MainCanvas.savedFlags[0]);
        // The stored values at 353 and 402 carry the floor and the cell, the cell packed as x in
        // the high byte and y in the low: (8,11) reads 8 << 8 | 11 = 2059.
        assertEquals(2, GameScreen.readValue(353, 0));
        assertEquals(8 << 8 | 11, GameScreen.readValue(402, 0));
    }

    /**
     * Rule: the three slots of "mota_v2" are independent, and each one's floor, stats, keys, skills,
     * flags (double exp, gold bag), level (200 stored in one byte) and event flags come back after a
     * restart, with the slot list (saved, level, floor).
     */
    @Test
    public void saveLayout() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        // Keeps each slot's expected string for the comparison after the restart.
        String[] saved = new String[3];
        for (int s = 0; s < 3; s++) {
            // Every field gets a value offset by s, so a slot read from the wrong place shows as a
            // mismatched digit; stepCount runs 200 to 202, above a signed byte's 127.
            GameMain.currentLevel = s + 1;
            GameMain.life = 1000 + s;
            GameMain.attack = 10 + s;
            GameMain.defense = 20 + s;
            GameMain.gold = 30 + s;
            GameMain.experience = 40 + s;
            GameMain.bonusPoints = 50 + s;
            GameMain.stepCount = 200 + s;
            GameMain.yellowKeys = s;
            GameMain.blueKeys = s + 1;
            GameMain.redKeys = s + 2;
            GameMain.isNongwu = s == 0;
            GameMain.isShanyao = s == 1;
            GameMain.flyUnlocked = s == 2;
            GameMain.isActing = s != 1;
            ArchiveScreen.firstItemBought = s == 1;
            GameMain.flag_666 = s == 2;
            ArchiveScreen.maxFloor = s + 4;
            // A new array per slot leaves only flag 10 + s set, so slot() renders 10--, -11- and
            // --12.
            MainCanvas.collected = new boolean[100];
            MainCanvas.collected[10 + s] = true;
            saved[s] = slot();
            // The second argument, s + 1, is what the slot list later shows as savedScores[s].
            MainCanvas.board.host.writeSave(s, s + 1);
        }
        // The slot list below is checked after this restart, not from the last loop pass.
        Play.screen = new GameScreen();
        Play.until(13, 600);
        for (int s = 0; s < 3; s++) {
            assertEquals("slot list " + s, "true " + (200 + s) + " " + (s + 1), MainCanvas.savedFlags[s] + " " + MainCanvas.savedSlots[s] + " "
                    + MainCanvas.savedScores[s]);
            // Overwrites the game fields with slot s, which slot() then flattens.
            MainCanvas.board.host.readSaveSlot(s);
            assertEquals("slot " + s, saved[s], slot());
        }
    }

    /**
     * The booleans are joined without spaces, e.g. truefalsefalsetrue, and the event flags 10 to
     * 12 show as their number or -.
     */
    static String slot() {
        String c = "";
        for (int i = 10; i < 13; i++)
            c += MainCanvas.collected[i] ? i : "-";
        return GameMain.currentLevel + " " + GameMain.life + " " + GameMain.attack + " " + GameMain.defense + " " + GameMain.gold + " "
                + GameMain.experience + " " + GameMain.bonusPoints + " " + GameMain.stepCount + " " + GameMain.yellowKeys + GameMain.blueKeys
                + GameMain.redKeys + " " + GameMain.isNongwu + GameMain.isShanyao + GameMain.flyUnlocked + GameMain.isActing + " "
                + ArchiveScreen.firstItemBought + GameMain.flag_666 + " " + ArchiveScreen.maxFloor + " " + c;
    }

    /**
     * Floor, hero cell, life and yellow keys, e.g. 2 8,11 1700 1.
     */
    static String state() {
        return GameMain.currentLevel + " " + GameMain.hero.tileX + "," + GameMain.hero.tileY + " " + GameMain.life + " " + GameMain.yellowKeys;
    }
}
