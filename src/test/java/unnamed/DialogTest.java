/*
 * Runs the real dialog code headlessly through Play, after one newGame for the whole class. Each
 * test presses keys and steps frames, then checks Dialog's state, the TextBox line split and pixel
 * counts on Headless.screen or an off-screen image. The tests share one game and Dialog's static
 * state, so the choice test calls Dialog.reset before each box.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 5: the dialog box (Dialog over TextBox) on the map of a new game, and the TextBox rules it rests on. */
public class DialogTest {

    @BeforeClass
    public static void newGame() throws Exception {
        Play.toMainMenu();
        Play.newGame();
    }

    /**
     * A text box ignores keys while it opens, shows its text wrapped to the box, waits for 5 whatever the duration, and closes on it.
     * The text is made wider than the box in the device font as this machine measures it, and each line is as full as those widths allow.
     */
    @Test
    public void textDialogWrapsShowsAndClosesOnKey() throws Exception {
        // The box is the 240-pixel screen less 6 pixels on each side, 228 pixels.
        int boxWidth = 240 - 2 * 6;
        String text = "勇者来到了魔塔的入口，";
        while (TextBox.stringWidth(text, false) <= boxWidth)
            text += "塔里的怪物很危险，一定要小心前进。";
        // Bright pixels counted before the box opens, so the later check shows that the box added
        // lit text.
        int before = bright(Headless.screen);
        Dialog.showText(text, 20);
        // This press of 5 comes while the box opens and is ignored, so the box must still be up 30
        // frames later.
        Play.press(53);
        Play.frames(30);
        assertTrue(Dialog.isBusy());
        TextBox box = Dialog.getTextLayout();
        assertTrue(box.getLineCount() > 1);
        String joined = "";
        for (int i = 0; i < box.getLineCount(); i++) {
            assertTrue(TextBox.stringWidth(box.getLine(i), false) <= boxWidth);
            if (i + 1 < box.getLineCount())
                assertTrue(TextBox.stringWidth(box.getLine(i) + box.getLine(i + 1).charAt(0), false) > boxWidth);
            joined += box.getLine(i);
        }
        // Joining the lines gives back the text, so wrapping neither drops nor adds a character.
        assertEquals(text, joined);
        // More than 100 extra near-white pixels in the text band mean that the text was drawn.
        assertTrue(bright(Headless.screen) > before + 100);
        Play.press(53);
        Play.frames(5);
        assertFalse(Dialog.isBusy());
    }

    /** Type 1: the left soft key confirms and the right soft key cancels, each closing the box. */
    @Test
    public void choiceLeftSoftOkRightSoftCancel() throws Exception {
        int[] keys = {-6, -7};
        // k 0 presses the left soft key and k 1 the right, and each time exactly one of the two
        // flags must hold.
        for (int k = 0; k < 2; k++) {
            Dialog.reset();
            Dialog.showConfirm("是否返回主菜单？", "是", "否");
            // Six frames let the box finish opening before the key, because a box ignores keys
            // while it opens.
            Play.frames(6);
            Play.press(keys[k]);
            assertEquals(k == 0, Dialog.isOkPressed());
            assertEquals(k == 1, Dialog.isCancelPressed());
            Play.frames(5);
            assertFalse(Dialog.isBusy());
        }
    }

    /** TextBox: a line breaks where the next character would pass the pixel width and at the line separator; a colour tag ("|" and a palette index) takes no width, colours what follows it, and the same tag again ends the colour. */
    @Test
    public void textBoxWrapsAtPixelWidthAndTagsColour() throws Exception {
        int w = TextBox.stringWidth("勇者来到", false);
        TextBox box = new TextBox();
        box.setText("勇者来到了魔塔\n入口");
        // Width w fits exactly 勇者来到, so the first break falls before 了, and the newline forces a
        // third line.
        box.layoutLines(w, 100);
        assertArrayEquals(new String[] {"勇者来到", "了魔塔", "入口"}, lines(box));
        box.setText("勇者|00来到|00了");
        box.setLayoutWrapped(w, 100, false, "\\", "|", true, false);
        // The tags take no width, so 勇者|00来到 still fits in w, and |00了 starts the next line.
        assertArrayEquals(new String[] {"勇者|00来到", "|00了"}, lines(box));
        Image img = Image.createImage(w, 46);
        // GameScreen.gfx is pointed at a black off-screen image 46 pixels high, so the drawn text
        // can be counted.
        GameScreen.gfx = img.getGraphics();
        GameScreen.gfx.setColor(0);
        GameScreen.gfx.fillRect(0, 0, w, 46);
        box.setDefaultColor(0xFFFFFF);
        box.drawTextPaged(0, 0, 20, false, 5, true, true, 0, null);
        int half = TextBox.stringWidth("勇者", false);
        // The first tag colours 来到, so the columns of 勇者 hold no red while the rest of line one
        // does. The second line, from y 23, has none, because the second tag ended the colour.
        assertEquals(0, red(img, 0, 0, half));
        assertTrue(red(img, half, 0, w - half) > 0);
        assertEquals(0, red(img, 0, 23, w));
    }

    private static String[] lines(TextBox box) {
        String[] s = new String[box.getLineCount()];
        for (int i = 0; i < s.length; i++)
            s[i] = box.getLine(i);
        return s;
    }

    /** Near-white pixels in the band where the box shows its text. */
    private static int bright(Image img) {
        int n = 0;
        int[] rgb = new int[220 * 40];
        img.getRGB(rgb, 0, 220, 10, 140, 220, 40);
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] >> 16 & 0xFF) > 160 && (rgb[i] >> 8 & 0xFF) > 160 && (rgb[i] & 0xFF) > 160)
                n++;
        return n;
    }

    /** Reddish pixels in the 23-pixel text row at y, columns x .. x+w-1. */
    private static int red(Image img, int x, int y, int w) {
        int n = 0;
        int[] rgb = new int[w * 23];
        img.getRGB(rgb, 0, w, x, y, w, 23);
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] >> 16 & 0xFF) > 128 && (rgb[i] >> 8 & 0xFF) < 64)
                n++;
        return n;
    }
}
