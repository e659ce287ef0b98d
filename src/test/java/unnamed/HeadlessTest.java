package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Proof that the headless setup draws, stores and reads resources. */
public class HeadlessTest {

    @Test
    public void drawsStoresAndReads() throws Exception {
        Graphics g = Headless.graphics();
        Image screen = Headless.screen;
        g.setColor(0xff0000);
        g.fillRect(0, 0, 240, 320);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("\u5854", 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Image.createRGBImage(new int[] {0xff00ff00}, 1, 1, true), 10, 10, Graphics.TOP | Graphics.LEFT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, 2), "png", png);
        g.drawImage(Image.createImage(png.toByteArray(), 0, png.size()), 20, 20, Graphics.TOP | Graphics.LEFT);
        int[] px = new int[3];
        screen.getRGB(px, 0, 1, 100, 100, 1, 1);
        screen.getRGB(px, 1, 1, 10, 10, 1, 1);
        screen.getRGB(px, 2, 1, 20, 20, 1, 1);
        assertEquals(0xffff0000, px[0]);
        assertEquals(0xff00ff00, px[1]);
        assertEquals(0xffff0000, px[2]);

        RecordStore rs = RecordStore.openRecordStore("headless", true);
        rs.addRecord(new byte[] {7}, 0, 1);
        assertEquals(7, RecordStore.openRecordStore("headless", false).getRecord(1)[0]);
        rs.closeRecordStore();
        RecordStore.deleteRecordStore("headless");

        assertEquals("ok", new DataInputStream("".getClass().getResourceAsStream("/headless.txt")).readLine());
        MIDlet m = Headless.midlet(new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean u) { }
        });
        assertEquals("0", m.getAppProperty("key"));
    }
}
