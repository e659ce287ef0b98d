/*
 * Runs a hand-built block through ScriptVm and checks its static slots after each step.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 5: the rules of the event script's VM (an event run from the map is in EventTest). */
public class ScriptTest {

    /** A tiny block: ADD into slot 0; LOOP 3 over slot 1 += 2; JGT over a SETV of slot 2; a SUB whose negative opcode ends the step before the block does. */
    @Test
    public void vmArithmeticJumpLoopAndYield() {
        ScriptVm.initTables();
        byte[] ops = {10, 0, 0, 6, 10, 0, 0, 8, 33, 0, 35, 0, (byte) 0x8B, 0, 0, 1};
        byte[] types = {32, 32, 2, 32, 2, 32, 2, 32, 32, 32, 2, 32, 32, 32, 2};
        byte[] values = {5, 7, 0, 3, 1, 2, 1, 4, 1, 12, 2, 99, 1, 10, 3};
        ScriptVm vm = new ScriptVm(null);
        vm.setData(1, new short[] {0, 15}, ops, types, values);
        vm.start(0);
        // The first step stops at the negative opcode: slot 0 is 12 from the ADD, slot 1 is 3 × 2
        // = 6 from the loop, slot 2 stays 0 as the jump skips the SETV; the second step ends the
        // block.
        vm.step();
        assertArrayEquals(new int[] {12, 6, 0, -9}, ScriptVm.slots);
        assertFalse(vm.finished);
        vm.step();
        assertTrue(vm.finished);
    }
}
