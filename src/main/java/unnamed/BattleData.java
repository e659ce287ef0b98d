/*
 * Parses the monster table once into parallel static arrays indexed by row, so one index i reads
 * one monster across all of them. The alias names are not copies: kinds is ids and amounts is hp,
 * so a write through one name shows through the other.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * The monsters' table, one row per monster, read from raw entry 8 by init. Each line is
 * id|name|life|attack|defense|exp|gold|special|death. Row r (r below 33) is the monster drawn
 * with sprite slot r. The second group of names shares the arrays of the first, under the names
 * the callers use.
 */
public class BattleData {

	public static int[] ids;
	public static String[] labels;
	public static int[] hp;
	public static int[] attack;
	public static int[] defense;
	public static int[] exp;
	public static int[] gold;
	public static int[] effects;
	public static int[] deathEffects;

	public static int[] kinds;
	public static int[] amounts;
	public static int[] totals;
	public static int[] thresholds;
	public static int[] expLabels;
	public static int[] goldLabels;
	public static int[] expGains;
	public static int[] goldGains;
	/** Read by BattleScreen.startBattle but not kept in the table: always 0. */
	public static int[] _speedForAttack;
	public static int[] _RangeForAttack;

	public static void init(DataInputStream stream) {
		TextBox table = new TextBox();
		table.setTextFromStream(stream);
		int n = table.getLineCount();
		kinds = ids = new int[n];
		labels = new String[n];
		amounts = hp = new int[n];
		totals = attack = new int[n];
		thresholds = defense = new int[n];
		expGains = expLabels = exp = new int[n];
		goldGains = goldLabels = gold = new int[n];
		effects = new int[n];
		deathEffects = new int[n];
		// _RangeForAttack is the very same array as _speedForAttack.
		_speedForAttack = _RangeForAttack = new int[n];
		for (int i = 0; i < n; i++) {
			// The added bar closes the ninth field, so every field is cut between two bars. A line
			// needs at least eight bars, or indexOf gives -1 and substring throws.
			String line = table.getLine(i) + "|";
			String[] f = new String[9];
			for (int k = 0, p = 0; k < 9; k++) {
				int q = line.indexOf('|', p);
				f[k] = line.substring(p, q);
				p = q + 1;
			}
			// A field that is not a number throws NumberFormatException out of init, and the rows
			// before it are already filled.
			ids[i] = Integer.parseInt(f[0]);
			labels[i] = f[1];
			hp[i] = Integer.parseInt(f[2]);
			attack[i] = Integer.parseInt(f[3]);
			defense[i] = Integer.parseInt(f[4]);
			exp[i] = Integer.parseInt(f[5]);
			gold[i] = Integer.parseInt(f[6]);
			effects[i] = Integer.parseInt(f[7]);
			deathEffects[i] = Integer.parseInt(f[8]);
		}
	}
}
