/*
 * Lets callers parse records in place: getData returns the bank's own array, not a copy, and
 * getRecordOffset gives an index into it. Loading goes through ImageCache's reader with argument
 * 0.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Type 5: a data bank. The body is the image bank's (key, offsets, data), and record i is the
 * bytes from offsets[i] to offsets[i + 1]. Records are read in place, so no image slots exist.
 */
public class RawResource extends ImageCache {

    protected void loadFromStream(DataInputStream in) {
        loadFromStream(in, 0);
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The start of record index in getData().
     */
    public int getRecordOffset(int index) {
        return offsets[index];
    }
}
