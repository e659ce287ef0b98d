/*
 * Copies a square ARGB sprite into a buffer with a one-pixel border, then marks zero-alpha pixels
 * beside each non-zero source pixel in outlineColor, giving a full outline or a one-sided diagonal
 * shadow.
 */
package unnamed;

class OutlineRenderer {

    static int[] pixels;
    static int stride;
    static int outlineColor = 0xFF000000;

    /**
     * The border keeps every neighbour index valid: for size 4, stride is 6 and the buffer 36, so
     * source pixel (3,3) lands at 28 and its lower-right neighbour at 35, the last index.
     */
    public static void allocate(int size) {
        stride = size + 2;
        pixels = new int[stride * stride];
    }

    public static void drawOutline(int[] src, int size, int mode) {
        int dst;
        // The buffer is sized only on first use, so later calls must pass the same size.
        if (pixels == null) {
            allocate(size);
        }
        for (dst = 0; dst < pixels.length; dst++) {
            pixels[dst] = 0;
        }
        int srcIndex = 0;
        dst = stride + 1;
        int unused = 0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (src[srcIndex + x] != 0) {
                    int temp = dst + x;
                    pixels[temp] = src[srcIndex + x];
                    // mode 4 marks all four neighbours, modes 0-3 a single diagonal neighbour
                    if (mode == 4) {
                        paintOutlinePixel(temp - 1);
                        paintOutlinePixel(temp + 1);
                        paintOutlinePixel(temp - stride);
                        paintOutlinePixel(temp + stride);
                    } else if (mode == 0) {
                        paintOutlinePixel((temp + stride) + 1);
                    } else if (mode == 1) {
                        paintOutlinePixel((temp + stride) - 1);
                    } else if (mode == 2) {
                        paintOutlinePixel((temp - stride) - 1);
                    } else if (mode == 3) {
                        paintOutlinePixel((temp - stride) + 1);
                    }
                }
            }
            srcIndex += size;
            dst += stride;
        }
    }

    static void paintOutlinePixel(int pos) {
        // Only zero-alpha pixels take the outline; source pixels written later in the scan
        // overwrite outline marks.
        if ((pixels[pos] & 0xFF000000) == 0) {
            pixels[pos] = outlineColor;
        }
    }
}
