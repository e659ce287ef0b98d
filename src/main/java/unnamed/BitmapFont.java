/*
 * Loads a packed one-bit font from bytes and draws its glyphs through MIDP Graphics. loadFromBytes
 * reads a header, per-glyph widths unless widths are fixed, a char table and the glyph bitmaps.
 * drawString sums the widths to apply anchor alignment, then calls drawChar for each character.
 * drawChar finds the glyph index by binary search, and renderGlyph expands its bits into the
 * shared pixels buffer, optionally passed through Blink and OutlineRenderer before drawRGB.
 * Nothing is drawn or measured until a load sets loaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class BitmapFont {

    byte format;
    char[] chars;
    boolean fixedWidth;
    short[] widths;
    int cellSize;
    byte defaultWidth;
    byte[][] bitmap;
    boolean loaded = false;
    int[] pixels;

    public int getCellSize() {
        return cellSize;
    }

    public void loadFromStream(InputStream stream) {
        try {
            byte[] bytes = new byte[stream.available()];
            new DataInputStream(stream).readFully(bytes);
            loadFromBytes(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadFromBytes(byte[] bytes) {
        BitReader reader = null;
        try {
            reader = new BitReader(bytes);
            format = (byte) reader.readByte();
            // Only the lowest bit of this flags byte is used.
            fixedWidth = ((byte) reader.readByte() & 1) != 0;
            cellSize = reader.readVarInt();
            defaultWidth = (byte) reader.readByte();

            int charCount = reader.readVarInt();

            //get widths
            if (!fixedWidth) {
                widths = new short[charCount];
                for (int i = 0; i < charCount; i++) {
                    // Widths take one signed byte each when cellSize is below 128, otherwise two
                    // bytes read as a char.
                    widths[i] = cellSize < 128 ?
                            (short) (byte) reader.readByte() :
                            (short) reader.readChar();
                }
            }

            //get chars
            chars = new char[charCount];
            for (int i = 0; i < charCount; i++) {
                // binarySearch relies on these chars being in ascending order.
                chars[i] = reader.readChar();
            }

            //get bitmap
            int height = charCount * cellSize;
            // Bytes per row is cellSize rounded up to whole bytes, e.g. cellSize 10 gives 1 + 1 =
            // 2.
            int width = cellSize / 8 + (cellSize % 8 > 0 ? 1 : 0);
            bitmap = new byte[height][width];
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    bitmap[i][j] = (byte) reader.readByte();
                }
            }

            //create pixel buffer
            pixels = new int[cellSize * cellSize];
            loaded = true;
        } catch (Exception e) {
            return;
        } finally {
            reader.close();
        }
    }

    private void renderGlyph(Graphics g, final int row, final int x, final int y, final int blinkMode, final int outlineColor) {
        //render bitmap data to pixel buffer at target
        int[] buffer = pixels;

        int stride= cellSize;
        // Alpha is forced opaque so set pixels show, while clear pixels stay 0 and are transparent
        // in drawRGB.
        final int r = g.getColor() | 0xff000000;
        int pos = 0;
        for (int i = row; i < row + cellSize; i++) {
            for (int j = 0; j < cellSize; j++) {
                // Bits are read most significant first, e.g. j = 9 tests byte 1 with mask 0x40.
                int mask = (bitmap[i][j / 8] & (1 << (8 - (j % 8) - 1)));
                pixels[pos + j] = mask != 0 ? r : 0;
            }
            pos += cellSize;
        }
        if (blinkMode > 0)  Blink.animate(pixels, cellSize, cellSize, r, blinkMode);
        if (outlineColor > -1) {
            OutlineRenderer.drawOutline(pixels, cellSize, outlineColor);
            // With an outline, the drawn square is OutlineRenderer's buffer at its own stride
            // instead of the glyph cell.
            buffer = OutlineRenderer.pixels;
            stride = OutlineRenderer.stride;
        }
        g.drawRGB(buffer, 0, stride, x, y, stride, stride, true);
    }

    static int binarySearch(char[] a, char key) {
        int low = 0;
        int high = a.length - 1;

        while (low <= high) {
            int mid = (low + high) >> 1;
            char midVal = a[mid];
            if (midVal < key) {
                low = mid + 1;
            } else if (midVal > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // A miss returns -(insertion point + 1), which is always negative, e.g. a key between a[0]
        // and a[1] gives -2.
        return -(low + 1);
    }

    //cache results of char searches for performance
    char lastChar;
    int lastIndex;
    int findIndex(char c) {
        // One-entry cache, so the repeated lookup in getWidth reuses the first result.
        int res = c == lastChar ? lastIndex : binarySearch(chars, c);
        lastChar = c;
        lastIndex = res;
        return res;
    }

    public int getWidth(char c) {
        if (!loaded) return 0;
        // Fixed-width fonts report defaultWidth for every char, even ones absent from the table.
        return fixedWidth ? defaultWidth :
                findIndex(c) < 0 ? 0 : widths[findIndex(c)];
    }

    public void drawChar(Graphics g, char c, int x, int y, int blinkMode, int outlineColor) {
        if (!loaded) return;
        int index = findIndex(c);
        if (index < 0) return;
        int row = index * cellSize;
        try {
            // Exceptions while rendering are swallowed, so a failing glyph simply draws nothing.
            renderGlyph(g, row, x, y, blinkMode, outlineColor);
        } catch (Exception e) { }
    }

    public void drawChar(Graphics g, char c, int x, int y) {
        drawChar(g, c, x, y, 0, -1);
    }

    public void drawString(Graphics g, String text, int x, int y, int rules) {
        if (text == null) return;
        char[] chars = text.toCharArray();
        int width = 0;
        for (int i = 0; i < chars.length; i++) {
            width += getWidth(chars[i]);
        }
        // RIGHT shifts x left by the total width and HCENTER by half of it, e.g. a width of 30
        // gives x -= 15. BOTTOM and VCENTER shift y by cellSize or half of it.
        if ((rules & Graphics.RIGHT) > 0)
            x -= width;
        else if ((rules & Graphics.HCENTER) > 0)
            x -= (width) >> 1;
        if ((rules & Graphics.BOTTOM) > 0)
            y -= cellSize;
        else if ((rules & Graphics.VCENTER) > 0)
            y -= (cellSize) >> 1;
        int x2 = 0;
        for (int i = 0; i < chars.length; i++) {
            drawChar(g, chars[i], x + x2, y);
            // Each glyph starts at the running sum of the earlier widths, so unknown chars take no
            // space.
            x2 += getWidth(chars[i]);
        }
    }
}
