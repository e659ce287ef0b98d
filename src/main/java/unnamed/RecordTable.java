/*
 * Holds per-item records parsed from pipe-separated label strings into parallel arrays, where
 * index i in every array describes the same item. parseRecords must run before anyUnlocked, which
 * reads weights, and initFlags before it too, since anyUnlocked loops over unlocked. isInGroup
 * checks an ID against the group row picked by ArchiveScreen.currentStage.
 */
package unnamed;

public class RecordTable {
    public MainCanvas game;

    // ---- Parsed parallel arrays (from item label strings) ----
    public int[] prices;
    public int[] rarities;
    public int[] levels;
    public String[] labels;
    public int[] ids;
    public String[] names;
    public int[] durations;
    public int[] scores;
    public int[] ranges;
    public int[] counts;
    public int[] limits;
    public int[] delays;
    public int[] weights;

    // ---- Group table: which item IDs belong to each stage ----
    public static final int[][] groupTable = {
        {1, 2, 6, 7}, {3}, {4, 5}, {8, 9, 10, 11, 12, 13, 14}, {15, 16, 17}, {18, 19, 20, 21}, {22, 23, 24}
    };

    public int selectedIndex = -1;
    public boolean[] unlocked; // 每条记录一个标志

    // ---- Helpers ----

    public static boolean isInGroup(int id) {
        // Stages outside the seven rows, such as 7 or -1, return false instead of indexing past
        // the table.
        if (ArchiveScreen.currentStage >= groupTable.length || ArchiveScreen.currentStage < 0) return false;
        // With stage 2 the row is {4, 5}, so id 5 returns true and id 3 returns false.
        for (int j = 0; j < groupTable[ArchiveScreen.currentStage].length; j++) {
            if (groupTable[ArchiveScreen.currentStage][j] == id) return true;
        }
        return false;
    }

    public RecordTable(MainCanvas game) {
        this.game = game;
    }

    /** 初始化 flag 数组 */
    public void initFlags() {
        MainCanvas.stage.initStrings();
        // Sized from itemCount after stage.initStrings() has run; all flags start false.
        unlocked = new boolean[MainCanvas.stage.itemCount];
    }

    /** 检查是否有任何物品被解锁 */
    public boolean anyUnlocked() {
        // Bounded by unlocked.length but uses weights[i] as an index into MainCanvas.collected, so
        // weights must hold valid indices into collected; returns at the first collected entry.
        for (int i = 0; i < unlocked.length; i++) {
            if (MainCanvas.collected[weights[i]]) return true;
        }
        return false;
    }

    /** 从 item label 解析到各个属性数组 */
    public void parseRecords() {
        String first = "";
        String rest = "";

        ids = new int[MainCanvas.stage.itemCount];
        names = new String[MainCanvas.stage.itemCount];
        labels = new String[MainCanvas.stage.itemCount];
        levels = new int[MainCanvas.stage.itemCount];
        rarities = new int[MainCanvas.stage.itemCount];
        prices = new int[MainCanvas.stage.itemCount];
        durations = new int[MainCanvas.stage.itemCount];
        scores = new int[MainCanvas.stage.itemCount];
        ranges = new int[MainCanvas.stage.itemCount];
        counts = new int[MainCanvas.stage.itemCount];
        limits = new int[MainCanvas.stage.itemCount];
        delays = new int[MainCanvas.stage.itemCount];
        weights = new int[MainCanvas.stage.itemCount];

        for (int i = 0; i < MainCanvas.stage.itemCount; i++) {
            // A label has thirteen pipe-separated fields: id, name, level, rarity, price,
            // duration, label, score, range, count, limit, delay, weight. Each step reads up to
            // the next pipe, then drops that field and its pipe; "3|a|2|1|100|30|b|5|4|1|9|0|7"
            // gives id 3, name "a", label "b" and weight 7.
            String label = MainCanvas.stage.labels[i];
            // A missing pipe makes indexOf return -1 and substring throw
            // StringIndexOutOfBoundsException, and a non-numeric field throws
            // NumberFormatException; neither is caught here.
            ids[i] = Integer.parseInt(label.substring(0, label.indexOf("|")));
            label = label.substring(label.indexOf("|") + 1, label.length());
            names[i] = label.substring(0, label.indexOf("|"));
            label = label.substring(label.indexOf("|") + 1, label.length());
            levels[i] = Integer.parseInt(label.substring(0, label.indexOf("|")));
            label = label.substring(label.indexOf("|") + 1, label.length());
            rarities[i] = Integer.parseInt(label.substring(0, label.indexOf("|")));
            label = label.substring(label.indexOf("|") + 1, label.length());
            prices[i] = Integer.parseInt(label.substring(0, label.indexOf("|")));
            label = label.substring(label.indexOf("|") + 1, label.length());
            durations[i] = Integer.parseInt(label.substring(0, label.indexOf("|")));
            label = label.substring(label.indexOf("|") + 1, label.length());
            labels[i] = label.substring(0, label.indexOf("|"));
            label = label.substring(label.indexOf("|") + 1, label.length());
            scores[i] = Integer.parseInt(label.substring(0, label.indexOf("|")));
            label = label.substring(label.indexOf("|") + 1, label.length());
            ranges[i] = Integer.parseInt(label.substring(0, label.indexOf("|")));
            label = label.substring(label.indexOf("|") + 1, label.length());
            counts[i] = Integer.parseInt(label.substring(0, label.indexOf("|")));
            label = label.substring(label.indexOf("|") + 1, label.length());
            limits[i] = Integer.parseInt(label.substring(0, label.indexOf("|")));
            label = label.substring(label.indexOf("|") + 1, label.length());
            delays[i] = Integer.parseInt(label.substring(0, label.indexOf("|")));
            label = label.substring(label.indexOf("|") + 1, label.length());
            // The last field has no trailing pipe, so the whole remainder is parsed.
            weights[i] = Integer.parseInt(label);
        }
    }
}
