/*
 * Keeps a cursor that each read moves on, so reads must follow the file's field order. After close
 * the array is gone, and any read throws.
 */
package unnamed;

/**
 * Reads the font file from a byte array: readByte is one unsigned byte, readChar two bytes
 * big-endian, and readVarInt an unsigned LEB128 number (7 bits per byte, low bits first, the top
 * bit set while more bytes follow). Reading past the end throws.
 */
public class BitReader {
    private byte[] data;
    private int pos = 0;

    public BitReader(byte[] data) {
        this.data = data;
    }

    public int readByte() {
        return data[pos++] & 0xFF;
    }

    public char readChar() {
        // The left readByte runs first, so the first byte is the high one: 0x01 0x02 gives 0x0102.
        return (char) (readByte() << 8 | readByte());
    }

    /**
     * Values below 128 take one byte. For example, 0xAC 0x02 gives 0x2C + (2 << 7) = 300.
     */
    public int readVarInt() {
        int value = 0;
        int shift = 0;
        int b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public void close() {
        data = null;
    }
}
