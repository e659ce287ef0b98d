/*
 * Holds checks fixed at class load: a low-memory flag and the pixel width of one wide glyph in the
 * current font.
 */
package unnamed;

public class DeviceCheck {

    public static boolean lowMemory = Runtime.getRuntime().totalMemory() < 0xc3500L;
    public static final boolean supportsUnicode = true;
    public static final int charWidth;

    static {
        // Reads GameScreen.gfx, which is set only inside GameScreen.paint, so this class must
        // first be touched while a frame is being painted.
        charWidth = GameScreen.gfx.getFont().stringWidth("\u5bbd");
    }
}
