/*
 * Puts the screens' drawing calls through GameScreen.gfx, which must be set before any of them
 * runs. fillAlpha builds its translucent image once and reuses it while the same fill repeats, and
 * applyAlpha makes a new image on every call. drawFrame mirrors a layer's position and transform
 * before the Resource draws it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Drawing helpers on GameScreen.gfx: translucent fills, alpha on an image, image regions with a
 * transform, and one layer of an AnimatedSprite.
 */
public class ImageFilter {
    /**
     * The last fill image and the size, colour and percent it was built with; a change to any of
     * them rebuilds it.
     */
    private static Image fill;
    private static int fillWidth;
    private static int fillHeight;
    private static int fillColor;
    private static int fillPercent;

    /**
     * Fills the rectangle with rgb at pct percent opacity (100 is opaque). The fill image is kept
     * and drawn again while size, colour and pct stay the same.
     */
    public static void fillAlpha(int x, int y, int w, int h, int rgb, int pct) {
        if (fill == null || w != fillWidth || h != fillHeight || rgb != fillColor || pct != fillPercent) {
            int[] argb = new int[w * h];
            // The percent maps to an alpha of 0 to 255: 50 gives 127 and 100 gives 255.
            int pixel = (pct * 255 / 100) << 24 | rgb & 0xFFFFFF;
            for (int i = 0; i < argb.length; i++) {
                argb[i] = pixel;
            }
            fill = Image.createRGBImage(argb, w, h, true);
            fillWidth = w;
            fillHeight = h;
            fillColor = rgb;
            fillPercent = pct;
        }
        // Anchor 20 is TOP | LEFT, so (x, y) is the image's top-left corner.
        GameScreen.gfx.drawImage(fill, x, y, 20);
    }

    /**
     * Returns a copy whose alpha is scaled by pct/100.
     */
    public static Image applyAlpha(Image image, int pct) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < argb.length; i++) {
            // The unsigned shift keeps the alpha positive: alpha 0xFF at 50 percent gives 127.
            argb[i] = ((argb[i] >>> 24) * pct / 100) << 24 | argb[i] & 0xFFFFFF;
        }
        return Image.createRGBImage(argb, w, h, true);
    }

    /**
     * Draws the w x h region at (sx, sy) of image at (x, y).
     */
    public static void drawRegion(Image image, int x, int y, int sx, int sy, int w, int h, int anchor) {
        drawRegionTransformed(image, x, y, sx, sy, w, h, anchor, 0);
    }

    public static void drawRegionTransformed(Image image, int x, int y, int sx, int sy, int w, int h, int anchor, int t) {
        GameScreen.gfx.drawRegion(image, sx, sy, w, h, t, x, y, anchor);
    }

    /**
     * Draws the frame last selected in r as one sprite layer at (x + dx, y + dy) with transform t.
     * A non-zero flip mirrors the layer inside the sprite width w: it moves to w - dx - its width,
     * and the mirror is added to t (t below 4 toggles bit 2, above toggles bit 1).
     */
    public static void drawFrame(Resource r, int dx, int dy, int x, int y, int w, int h, int t, int flip) {
        // Example: sprite width 40, dx 4 and a layer 10 wide give dx 26, so the 4-pixel gap moves
        // from the left side to the right.
        if (flip != 0) {
            // getFrameY is the frame width and getFrameX its height; a quarter turn swaps them.
            dx = w - dx - (t >= 4 ? r.getFrameX(r.getCellCount()) : r.getFrameY(r.getCellCount()));
            // For example, t 0 becomes 2 and t 5 becomes 4.
            t = t < 4 ? t ^ 2 : t ^ 1;
        }
        // Anchor 20 places the layer by its top-left corner, as in fillAlpha.
        r.draw(x + dx, y + dy, 20, t);
    }
}
