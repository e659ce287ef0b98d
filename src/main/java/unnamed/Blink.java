package unnamed;

class Blink {

    static int frameCounter = 0;
    static long startTime = System.currentTimeMillis();

    static final short
        BLINK_HORIZONTAL = 0x0001,
        BLINK_ALTERNATE = 0x0004,
        BLINK_CONTINUOUS = 0x0008,
        BLINK_SCROLL = 0x1000;

    /**
     * adjusts an 8 bit channel
     * @param color complete color register
     * @param offset rightshift count
     * @param positive add / subtract
     * */
    private static int adjustChannel(int color, int offset, boolean positive) {
        int a = ((color >> offset) & 0xff);
        if (positive) {
            // Each step moves a channel by 8 and is skipped rather than clamped at the ends, so
            // 250 stays 250 when brightening.
            if (a + 8 <= 255) a += 8;
        } else {
            if (a >= 8) a -= 8;
        }
        return a << offset;
    }

    private static int adjustPixel(int color, boolean positive) {
        return (color & 0xff000000) |
            adjustChannel(color, 16, positive) |
            adjustChannel(color, 8, positive) |
            adjustChannel(color, 0, positive);
    }

    static boolean testFlag(int value, int flag) {
        return ((value & flag) != 0);
    }

    public static void animate(int[] pixels, int width, int height, int color, int mode) {
        int position = 0;
        int currentColor = color;
        //if continuous scrolling use counter
        final int halfHeight = height >> 1;
        // With BLINK_SCROLL the turn row advances one per call through the shared static counter
        // and wraps at height; otherwise it is halfHeight - 1, row 7 for height 16.
        final int rolloverPoint = testFlag(mode, BLINK_SCROLL)  ?
                frameCounter++ % height : halfHeight - 1;
        //determine initial direction
        boolean positive = !testFlag(mode, BLINK_HORIZONTAL) &&
                !testFlag(mode, BLINK_ALTERNATE);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                //if not transparent, draw blink frame
                int pos = position + j;
                // Any pixel with nonzero alpha takes the row colour; fully transparent pixels stay
                // 0.
                pixels[pos] = (pixels[pos] & 0xff000000) != 0 ? currentColor : 0x00000000;
            }
            //each row, step the color
            currentColor = adjustPixel(currentColor, positive);
            //if condition allows turn around, reverse
            if ((testFlag(mode, BLINK_SCROLL) ||
                    testFlag(mode, BLINK_CONTINUOUS) ||
                    testFlag(mode, BLINK_ALTERNATE)) && i == rolloverPoint)
                positive = !positive;
            position += width;
        }
    }
}
