/*
 * Plays a fresh game through Play's presses and frames on the opening floors, and checks the
 * hero's cell, tile ids and GameMain's stat fields after each move. Every test begins with
 * toMainMenu and newGame, so the record stores and the statics start afresh and the hero stands at
 * (6,12) of floor 32. The rule tests write cells with setMapTile to put a door or an item next to
 * the hero and then bump it. The hero stays put on a bump and moves on the press after it.
 * downAndUp is shared with GameMenuTest for the round trip between floors 2 and 1.
 */
package unnamed;

import static org.junit.Assert.*;

import static unnamed.Play.*;

import org.junit.Test;

/** The floor from a new game: walking, keys and doors, items, stairs (data/maps.txt floors 32, 2, 1). */
public class FloorTest {

    /** Job 6: arrows and 2/4/6/8 move one cell a press, a wall blocks, the view follows, the HUD's values. */
    @Test
    public void walk() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        at(6, 12);
        // Taken before moving, so the scroll can be compared after going up and after coming back
        // down.
        int scrollY = Coords.scrollY;
        // Key -4 moves right: x goes from 6 to 7. Keys -1, -3 and -2 move up, left and down in the
        // same way, and 50, 52, 56 and 54 ('2', '4', '8', '6') do the same.
        go(-4, 1); at(7, 12);
        go(-1, 1); at(7, 11);
        go(50, 1); at(7, 10);
        go(-1, 1); at(7, 9);
        // The second press at y 9 leaves the hero on (7,9): the cell above is a wall.
        go(-1, 1); at(7, 9);
        // Three rows up have scrolled the view, so scrollY has fallen below its starting value.
        assertTrue(Coords.scrollY < scrollY);
        go(52, 1); at(6, 9);
        go(-3, 1); at(5, 9);
        go(56, 1); at(5, 10);
        go(-2, 1); at(5, 11);
        go(54, 1); at(6, 11);
        // Back on row 11, the view is where it began.
        assertEquals(scrollY, Coords.scrollY);
        Play.frames(3);
        // The order is life, attack, defense, gold, experience, then yellow, blue and red keys,
        // then the floor. A new game gives 1200 life and 50 attack and defense on floor 32.
        assertEquals("1200 50 50 0 0 0 0 0 32", GameMain.life + " " + GameMain.attack + " " + GameMain.defense + " " + GameMain.gold
                + " " + GameMain.experience + " " + GameMain.yellowKeys + " " + GameMain.blueKeys + " " + GameMain.redKeys + " "
                + GameMain.currentLevel);
    }

    /** Job 7: the yellow door without a key shows the tip and stays; with the key picked up it opens and uses it. */
    @Test
    public void keysAndDoors() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        go(-4, 1);
        // Right one, up three, left one and up three end at (6,7), below the door at (6,6) with no
        // key yet.
        go(-1, 3);
        go(-3, 1);
        go(-1, 3);
        at(6, 7);
        assertEquals("没有钥匙！", tip());
        // Tile 3 is still at (6,6), so the door stayed shut.
        assertEquals(3, Player2.getTileId(6, 6));
        closeDialog();
        // Two steps down reach (6,9). The third press bumps the key at (6,10), which takes it
        // without moving the hero.
        go(-2, 3);
        at(6, 9);
        assertEquals(1, GameMain.yellowKeys);
        assertEquals(0, Player2.getTileId(6, 10));
        // Two steps up reach (6,7) and the third press opens the door, using the key. Only the
        // next press walks into (6,6).
        go(-1, 3);
        assertEquals(0, Player2.getTileId(6, 6));
        assertEquals(0, GameMain.yellowKeys);
        go(-1, 1);
        at(6, 6);
    }

    /** Job 8: the red potion and the attack gem raise life and attack, with the floating "+N" texts. */
    @Test
    public void potionsAndGems() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        GameMain.nameX = null;
        go(-4, 1);
        go(-1, 3);
        // From (7,9), five presses left step to (3,9) and bump the potion at (2,9): 1200 + 200 =
        // 1400 life.
        go(-3, 5);
        at(3, 9);
        assertEquals(1400, GameMain.life);
        assertEquals(0, Player2.getTileId(2, 9));
        assertTrue(floats("生命+200"));
        // Six steps right reach (9,9) and the seventh bumps the gem at (10,9): attack 50 + 3 = 53.
        go(-4, 7);
        at(9, 9);
        assertEquals(53, GameMain.attack);
        assertTrue(floats("攻击+3"));
    }

    /** True when the text is in a floating-text slot or waits for one. */
    static boolean floats(String text) {
        // A text counts as floating if it sits in one of the nameText slots or is still queued in
        // nameQueue.
        return java.util.Arrays.asList(GameMain.nameText).contains(text) || GameMain.nameQueue.contains(text);
    }

    /** Job 10: down the stairs of floor 2 to floor 1 (arriving on its tile 13), up again (tile 12): the potion taken stays gone. */
    @Test
    public void stairsKeepTheFloor() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        // Ten presses up climb the stairs of floor 32 and arrive on floor 2 at (5,12).
        go(-1, 10);
        assertEquals(2, GameMain.currentLevel);
        at(5, 12);
        go(-1, 1);
        // From (5,11), one step left and a bump take the potion at (3,11). One step right and one
        // down then return the hero to (5,12).
        go(-3, 2);
        assertEquals(1400, GameMain.life);
        go(-4, 1);
        go(-2, 1);
        downAndUp();
        // After floor 1 and back, (3,11) is still empty and life is still 1400, so the floor's
        // state was kept across the change.
        assertEquals(0, Player2.getTileId(3, 11));
        assertEquals(1400, GameMain.life);
    }

    /** Rule: the stairs up from floor 31 (floor 1's, renumbered) store it in slot 0 like the floors below it and lead to floor 32. */
    @Test
    public void upFromFloor31() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        go(-1, 10);
        go(-4, 1);
        // The right press steps onto the down stairs. State 1 comes back once the move to floor 1
        // has finished.
        Play.untilState(1, 200);
        // The floor number is forced so that floor 1's up stairs are taken as if from floor 31.
        GameMain.currentLevel = 31;
        // The up move is made with paid set and demoMode cleared, as in downAndUp.
        PaymentClient.paid = true;
        MainCanvas.demoMode = false;
        go(-1, 1);
        Play.untilState(1, 200);
        assertEquals(32, GameMain.currentLevel);
        // The value at (353, 0) holds the floor that was left, 31.
        assertEquals(31, GameScreen.readValue(353, 0));
        at(6, 12);
    }

    /** From (5,12) of floor 2: down its stairs to floor 1 (arriving on tile 13), then, paid, up again (tile 12). */
    static void downAndUp() throws Exception {
        go(-4, 1);
        // State 6 is the floor change under way. untilState(1) waits until the map is back.
        assertEquals(6, GameMain.state);
        Play.untilState(1, 200);
        assertEquals(1, GameMain.currentLevel);
        at(6, 5);
        PaymentClient.paid = true;
        MainCanvas.demoMode = false;
        go(-1, 1);
        Play.untilState(1, 200);
        assertEquals(2, GameMain.currentLevel);
        at(5, 12);
    }

    /** Rule: each door colour opens with its own key only, using one; doors 1/4/7 and 2/5/8 also clear the cell above / below. */
    @Test
    public void doorKeyRule() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        go(-1, 1);
        at(6, 11);
        // colour = (door - 1) / 3, so doors 1-3 give 0 (yellow), 4-6 give 1 (blue) and 7-9 give 2
        // (red). For example, door 5 is blue.
        for (int door = 1; door <= 9; door++) {
            int colour = (door - 1) / 3;
            GameMain board = MainCanvas.board;
            board.setMapTile(6, 10, door);
            // Marker tiles: 40 above the door and 12 on the hero's own cell, so the test can see
            // which of them the door clears.
            board.setMapTile(6, 9, 40);
            board.setMapTile(6, 11, 12);
            // Every key but the door's own colour. For door 5 this is 1 yellow, 0 blue and 1 red,
            // so the bump must fail.
            setKeys(colour == 0 ? 0 : 1, colour == 1 ? 0 : 1, colour == 2 ? 0 : 1);
            go(-1, 1);
            assertEquals("door " + door, "没有钥匙！", tip());
            assertEquals(door, Player2.getTileId(6, 10));
            closeDialog();
            setKeys(1, 1, 1);
            // With one key of each colour the bump opens the door, and only the matching count
            // drops to 0.
            go(-1, 1);
            at(6, 11);
            assertEquals(0, Player2.getTileId(6, 10));
            assertEquals("door " + door, (colour == 0 ? 0 : 1) + " " + (colour == 1 ? 0 : 1) + " " + (colour == 2 ? 0 : 1),
                    GameMain.yellowKeys + " " + GameMain.blueKeys + " " + GameMain.redKeys);
            // Doors with door % 3 == 1 (1, 4, 7) clear the 40 above. Doors with door % 3 == 2 (2,
            // 5, 8) clear the 12 on the hero's cell. Doors 3, 6 and 9 clear neither.
            assertEquals("door " + door, door % 3 == 1 ? 0 : 40, Player2.getTileId(6, 9));
            assertEquals("door " + door, door % 3 == 2 ? 0 : 12, Player2.getTileId(6, 11));
        }
    }

    /**
     * Sets the three key counts directly, skipping any pickup.
     */
    static void setKeys(int y, int b, int r) {
        GameMain.yellowKeys = y;
        GameMain.blueKeys = b;
        GameMain.redKeys = r;
    }

    /** Rule: each stat item code, bumped, clears its cell and gives its effect (life atk def badges keys y/b/r, level). */
    @Test
    public void statItemRule() throws Exception {
        Play.toMainMenu();
        Play.newGame();
        // Each row holds a tile code, then the expected change in life, attack, defense,
        // bonusPoints and the yellow, blue and red keys, in stats()'s order. For example, code 26
        // adds 1000 life, 7 attack and 7 defense.
        int[][] items = { {22, 0, 0, 3, 0, 0, 0, 0}, {23, 0, 0, 30, 0, 0, 0, 0}, {24, 0, 3, 0, 0, 0, 0, 0}, {25, 0, 30, 0, 0, 0, 0, 0},
                {26, 1000, 7, 7, 0, 0, 0, 0}, {27, 0, 0, 0, 20, 0, 0, 0}, {31, 0, 0, 0, 5, 0, 0, 0}, {35, 0, 0, 0, 10, 0, 0, 0},
                {36, 500, 0, 0, 0, 0, 0, 0}, {37, 200, 0, 0, 0, 0, 0, 0}, {38, 0, 0, 0, 0, 1, 1, 1}, {39, 0, 0, 0, 0, 0, 0, 1},
                {40, 0, 0, 0, 0, 1, 0, 0}, {41, 0, 0, 0, 0, 0, 1, 0} };
        for (int i = 0; i < items.length; i++) {
            int[] it = items[i];
            int[] before = stats();
            // The item goes on (6,11), right above the hero's starting cell, so one up press bumps
            // it.
            MainCanvas.board.setMapTile(6, 11, it[0]);
            go(-1, 1);
            // Dismisses the note an item may show, so the next bump is not swallowed by a dialog.
            closeDialog();
            int[] after = stats();
            String want = "", got = "";
            for (int k = 0; k < 7; k++) {
                want += it[k + 1] + " ";
                got += (after[k] - before[k]) + " ";
            }
            assertEquals("item " + it[0], want, got);
            assertEquals(0, Player2.getTileId(6, 11));
            // The hero has not moved, so every row bumps from the same cell.
            at(6, 12);
        }
        // Fourteen bumps leave stepCount at 1.
        assertEquals(1, GameMain.stepCount);
    }

    /**
     * Its order matches the columns of the items table from the second column on.
     */
    static int[] stats() {
        return new int[] {GameMain.life, GameMain.attack, GameMain.defense, GameMain.bonusPoints, GameMain.yellowKeys, GameMain.blueKeys,
                GameMain.redKeys};
    }
}
