/*
 * Checks the loaders and players with the game already at the main menu, so the banks the loader
 * filled can be read. Containers are also built in memory with body, whose additive key k is added
 * to the count, the offsets and every data byte, to check how the readers undo it. rgb reads
 * pixels for the colour checks, and state reads a private player by reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 5: what the loader reads from the data files, the sound bank, and the rules of the containers and Animation. */
public class ResourceTest {

    /**
     * One run to the main menu for the whole class fills the banks the tests read.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Play.toMainMenu();
    }

    /** As the loader left them: an image bank frame decodes to its PNG's size and recolours (theme 0 white, flag 100 grey); a raw bank entry reads as a text table; the bitmap font measures glyphs and draws. */
    @Test
    public void imageBankRawEntryAndFontLoad() throws Exception {
        Resource ui = UiImages.uiImages;
        Image frame = ui.getImage(7);
        // The frame's width equals getFrameY and its height getFrameX.
        assertEquals(ui.getFrameY(7), frame.getWidth());
        assertEquals(ui.getFrameX(7), frame.getHeight());
        int[] plain = rgb(frame);
        int[] white = rgb(ui.getFrame(7, (byte) 0)), grey = rgb(ui.getFrame(7, (byte) 100));
        boolean coloured = false;
        for (int i = 0; i < plain.length; i++) {
            // True once some pixel's blue and green bytes differ, so the frame is not already
            // grey.
            coloured |= (plain[i] & 0xFF) != (plain[i] >> 8 & 0xFF);
            // With theme 0, every pixel that is opaque in the plain frame is white, and every
            // transparent one stays 0.
            assertEquals(plain[i] >>> 24 == 0 ? 0 : 0xFFFFFF, white[i] >>> 24 == 0 ? 0 : white[i] & 0xFFFFFF);
            // With flag 100, blue equals green in every pixel.
            assertEquals(grey[i] & 0xFF, grey[i] >> 8 & 0xFF);
        }
        assertTrue(coloured);
        TextBox text = new TextBox();
        // Raw entry 11 read as text gives two lines, the first being floor 32's opening words.
        text.setTextFromStream(MainCanvas.rawBank.openFrameStream(11));
        assertEquals(2, text.getLineCount());
        assertEquals("0000旁白:勇者来到了魔塔的入口。", text.getLine(0));
        assertTrue(TextBox.charWidth('A', true) > 0);
        assertTrue(TextBox.charWidth('A', true) < TextBox.charWidth('勇', true));
        Image img = Image.createImage(24, 12);
        GameScreen.gfx = img.getGraphics();
        GameScreen.gfx.setColor(0);
        // Two glyphs are drawn in black on a 24x12 image. More than 10 black pixels show the font
        // drew something.
        TextBox.drawStringMaybeOutlined("勇A", 0, 0, 20, true);
        int ink = 0;
        int[] px = rgb(img);
        for (int i = 0; i < px.length; i++)
            if ((px[i] & 0xFFFFFF) == 0)
                ink++;
        assertTrue(ink > 10);
    }

    /** SoundPlayer2 over the sound files: at volume 0 music and effects stay silent; a volume starts the music asked for, and stop ends it. No audio line here, so the player's state is checked. */
    @Test
    public void soundSilentAtZeroMusicStartsAboveZero() throws Exception {
        SoundPlayer2.setVolume(0, 0);
        // At volume 0, a play leaves sound 7 unstarted.
        SoundPlayer2.play(7);
        assertNotEquals(Player.STARTED, state(7));
        // Raising the volume starts sound 7, the music asked for while silent.
        SoundPlayer2.setVolume(20, 0);
        assertEquals(Player.STARTED, state(7));
        // With the second volume argument 0, sound 3 does not start.
        SoundPlayer2.play(3);
        assertNotEquals(Player.STARTED, state(3));
        SoundPlayer2.stop();
        assertNotEquals(Player.STARTED, state(7));
    }

    /** Containers with the additive key k: type 0 undoes it, decodes a frame and gives null past the end; type 5 gives the blob and record starts; type 2 reads its region table (w, h) and sheet. */
    @Test
    public void containerReaders() throws Exception {
        byte[] box = bytes("/box.png"), button = bytes("/button.png");
        ImageCache images = new ImageCache();
        // Two PNGs with key 3. Record 1 is the button, 16 wide with frameX 8, and record 2 lies
        // past the end, so it is null.
        images.loadFromStream(body(3, new byte[][] {box, button}), -1);
        assertEquals(16, images.getImage(1).getWidth());
        assertEquals(8, images.getFrameX(1));
        assertNull(images.getImage(2));
        RawResource raw = new RawResource();
        // The records' bytes come back joined as 7, 8, 9, and record 1 starts at offset 2.
        raw.loadFromStream(body(2, new byte[][] {{7, 8}, {9}}));
        assertArrayEquals(new byte[] {7, 8, 9}, raw.getData());
        assertEquals(2, raw.getRecordOffset(1));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // The sheet body is a fixed header, then the PNG's length, then each PNG byte plus 3.
        o.write(new byte[] {3, 0, 6, 0, 0, 0, 0, 16, 16, 0, 4, 0, 2, 6, 5});
        o.writeInt(box.length);
        for (int i = 0; i < box.length; i++)
            o.writeByte(box[i] + 3);
        SpriteFrames sheet = new SpriteFrames();
        sheet.loadFromStream(new DataInputStream(new ByteArrayInputStream(b.toByteArray())), 1);
        assertEquals(16, sheet.getImage(1).getWidth());
        assertEquals(6, sheet.getFrameY(1));
        assertEquals(5, sheet.getFrameX(1));
    }

    /** Animation over a seqdata record (count, then one short per frame): isFinished on the last frame only, nextFrame wraps to 0, and update steps a cell's own frame. */
    @Test
    public void animationSequencing() {
        Animation a = new Animation(null, 0, 0);
        // Offset 1 skips the leading 9: the count is 3, then one short per frame (1, 2, 3).
        a.setData(new byte[] {9, 3, 0, 1, 0, 2, 0, 3}, 1);
        assertEquals(3, a.getFrameCount());
        a.nextFrame();
        assertFalse(a.isFinished());
        a.nextFrame();
        // Finished only on index 2, the last frame, and the next call wraps to 0.
        assertTrue(a.isFinished());
        a.nextFrame();
        assertEquals(0, a.frameIndex);
        // update on a new EntityView gives frame 0.
        assertEquals(0, a.update(new EntityView(null, 2, 0)).frame);
    }

    /** An image bank body with key k: u8 k, u16 count + k, the offsets plus k * i, the data plus k. */
    private static DataInputStream body(int k, byte[][] records) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(k);
        // Written as records + 1 + k: the offset table has one more entry than there are records.
        o.writeShort(records.length + 1 + k);
        // Offset i is written as start + k * i. For records of lengths 2 and 1 with k 3 this gives
        // 0, 5 and 9.
        for (int i = 0, off = 0; i <= records.length; off += i < records.length ? records[i].length : 0, i++)
            o.writeInt(off + k * i);
        for (int i = 0; i < records.length; i++)
            for (int j = 0; j < records[i].length; j++)
                o.writeByte(records[i][j] + k);
        return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    private static byte[] bytes(String name) throws Exception {
        InputStream in = String.class.getResourceAsStream(name);
        // Reads the whole resource, using available() as its length.
        byte[] data = new byte[in.available()];
        new DataInputStream(in).readFully(data);
        return data;
    }

    private static int[] rgb(Image img) {
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return px;
    }

    /** The state of the bank's player for a sound id (SoundPlayer2 keeps its players private). */
    private static int state(int id) throws Exception {
        // players is private, so reflection opens it to read one player's state.
        Field f = SoundPlayer2.class.getDeclaredField("players");
        f.setAccessible(true);
        return ((SoundPlayer[]) f.get(null))[id].player.getState();
    }
}
