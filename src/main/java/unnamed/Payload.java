/*
 * Holds either a size (kind 2, kept in value) or parallel key and value arrays (kind 1), with kind
 * recording which constructor ran.
 */
package unnamed;

public class Payload {

    public int kind;
    public int[] keys;
    public int[] values;
    public int value;
    public int index;

    public Payload(int size) {
        kind = -1;
        kind = 2;
        value = size;
    }

    public Payload(int keys[], int values[]) {
        kind = -1;
        kind = 1;
        this.keys = keys;
        this.values = values;
    }
}
