/*
 * Holds four int counters and a BattleScreen owner set at construction; other code reads and
 * changes them only through static methods that take the instance, and the two that change the
 * remaining count return the new value.
 */
package unnamed;

class Stepper {

	private int step;
	private int remaining;
	private int total;
	private int delay;
	private final BattleScreen owner;

	public Stepper(BattleScreen owner, int remaining, int total, int delay, int step) {
		this.owner = owner;
		this.delay = delay;
		this.total = total;
		this.remaining = remaining;
		this.step = step;
	}

	static int getStep(Stepper instance) {
		return instance.remaining;
	}

	static int getRemaining(Stepper instance) {
		return instance.total;
	}

	static int getTotal(Stepper instance) {
		return instance.delay;
	}

	static int getDelay(Stepper instance) {
		return instance.step;
	}

	static int decreaseRemaining(Stepper instance, int delta) {
		return instance.remaining -= delta;
	}

	static int setRemaining(Stepper instance, int value) {
		return instance.remaining = value;
	}
}
