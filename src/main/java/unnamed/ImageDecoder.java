/*
 * Each decode overload sets up a mode for one shared pixel loop: a key table for palette or colour
 * swaps, a single colour for a tint, or neither for grey. recolour decodes the PNG, reads every
 * ARGB pixel, rewrites only the low 24 colour bits and builds a fresh image with alpha.
 * Transparent pixels therefore stay transparent in every mode.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Recolours a PNG frame for ImageCache: the disabled look, a one-colour tint, and the palette swaps
 * of MainCanvas.themes. The PNG is decoded, its pixels are mapped, and a new image with alpha is
 * made; alpha is kept as it was.
 */
public class ImageDecoder {

    /**
     * Flag 100, the disabled look: every pixel turns grey at its own brightness.
     */
    public static Image decode(byte[] buf) {
        return recolour(buf, null, null, -1);
    }

    /**
     * Theme kind 2: every pixel takes color (0xFFFFFF is the white flash).
     */
    public static Image decode(byte[] buf, int color) {
        return recolour(buf, null, null, color);
    }

    /**
     * Theme kind 1: a pixel whose colour is keys[i] takes values[i]; others are kept.
     */
    public static Image decode(byte[] buf, int[] keys, int[] values) {
        return recolour(buf, keys, values, -1);
    }

    /**
     * Theme kind 0: the colour of palette entry index (the PNG's PLTE chunk) is swapped for color.
     * A PNG without a palette throws, and ImageCache then falls back to the plain image.
     */
    public static Image decode(byte[] buf, int index, int color) {
        int p = 8;
        // Chunks are a length, a 4-letter type, the data and a CRC, so the next one is 12 bytes
        // past the data.
        while (buf[p + 4] != 'P' || buf[p + 5] != 'L' || buf[p + 6] != 'T' || buf[p + 7] != 'E') {
            // Example: after the 8-byte PNG signature, an IHDR chunk of length 13 moves p on by 25
            // to the next chunk.
            p += 12 + ((buf[p] & 0xFF) << 24 | (buf[p + 1] & 0xFF) << 16 | (buf[p + 2] & 0xFF) << 8 | buf[p + 3] & 0xFF);
        }
        // The 8 skips the PLTE length and type, and each entry is 3 bytes of RGB, so entry 2
        // starts 6 bytes into the data.
        p += 8 + index * 3;
        return decode(buf, new int[] {(buf[p] & 0xFF) << 16 | (buf[p + 1] & 0xFF) << 8 | buf[p + 2] & 0xFF}, new int[] {color});
    }

    private static Image recolour(byte[] buf, int[] keys, int[] values, int color) {
        Image image = Image.createImage(buf, 0, buf.length);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            int c = rgb[i] & 0xFFFFFF;
            // The key table takes precedence over color. A color of 0 or more tints only when keys
            // is null, and any negative color gives grey.
            if (keys != null) {
                for (int k = 0; k < keys.length; k++) {
                    if (c == keys[k]) {
                        // The first matching key wins, so a repeated key always uses its earliest
                        // value.
                        c = values[k];
                        break;
                    }
                }
            } else if (color >= 0) {
                c = color;
            } else {
                // The weights 30, 59 and 11 sum to 100, so white stays 255, while pure red gives
                // 255 * 30 / 100 = 76.
                int grey = ((c >> 16 & 0xFF) * 30 + (c >> 8 & 0xFF) * 59 + (c & 0xFF) * 11) / 100;
                c = grey << 16 | grey << 8 | grey;
            }
            rgb[i] = rgb[i] & 0xFF000000 | c;
        }
        return Image.createRGBImage(rgb, w, h, true);
    }
}
