/*
 * Runs MicroEmulator without a window so that MIDP code can run inside JUnit. init builds one
 * 240x320 device and one emulator, registers them with DeviceFactory and MIDletBridge, and loads
 * game.jad into appProperties. midlet and graphics both call init first, so tests may call them in
 * either order. The static fields record what the game asked of the platform (a URL, an exit) for
 * tests to inspect and reset.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator without a window, for tests: a 240x320 J2SE device (images, fonts, graphics),
 * an in-memory record store and an emulator stand-in that answers the MIDlet's calls.
 * Resources read through String.class come from src/main|test/resources (surefire's --patch-module).
 */
public class Headless {

    /** The MIDlet properties, read from game.jad. */
    public static Hashtable appProperties = new Hashtable();
    /** The record stores of the run (kept across tests). */
    public static RecordStoreManager stores = new MemoryRecordStoreManager();
    /** The last URL given to platformRequest, and whether notifyDestroyed was called. */
    public static String lastRequest;
    /**
     * Set by notifyDestroyed and never cleared here; tests reset it themselves.
     */
    public static boolean destroyed;
    /** The image that graphics() draws into. */
    public static Image screen;
    private static boolean done;

    /** Sets the emulator up once per JVM. */
    public static synchronized void init() throws Exception {
        if (done)
            return;
        // Set before the setup runs, so a setup that throws is not tried again by later calls.
        done = true;
        final EmulatorContext context = new EmulatorContext() {
            InputMethod input = new J2SEInputMethod();
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();
            // This display component drops repaint requests and has no display image. Frames are
            // drawn only into the image that graphics() makes.
            DisplayComponent screen = new DisplayComponent() {
                public void addDisplayRepaintListener(DisplayRepaintListener l) { }
                public void removeDisplayRepaintListener(DisplayRepaintListener l) { }
                public MutableImage getDisplayImage() { return null; }
                public void repaintRequest(int x, int y, int w, int h) { }
            };
            public DisplayComponent getDisplayComponent() { return screen; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resources are looked up through Headless's own class.
            public InputStream getResourceAsStream(String name) { return Headless.class.getResourceAsStream(name); }
            // Only records the URL. Returning false tells the MIDlet it need not exit for the
            // request.
            public boolean platformRequest(String url) { lastRequest = url; return false; }
        };
        J2SEDevice device = new J2SEDevice();
        device.init(context, DeviceImpl.RESIZABLE_LOCATION);
        ((J2SEDeviceDisplay) context.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        DeviceFactory.setDevice(device);
        MicroEmulator emulator = new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return stores; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return (String) appProperties.get(key); }
            public InputStream getResourceAsStream(String name) { return context.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { destroyed = true; }
            public void destroyMIDletContext(MIDletContext c) { }
            // Returns 1, which grants every permission check.
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return context.platformRequest(url); }
        };
        // The record store manager is bound to this emulator before the MIDlet can open a store.
        stores.init(emulator);
        MIDletBridge.setMicroEmulator(emulator);
        BufferedReader jad = new BufferedReader(new FileReader("game.jad"));
        // Each line is split at its first colon and both sides are trimmed. For example,
        // "MIDlet-Name: X" becomes the key "MIDlet-Name" with the value "X". Lines with no colon,
        // or one at the start, are skipped.
        for (String line; (line = jad.readLine()) != null; )
            if (line.indexOf(':') > 0)
                appProperties.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
        jad.close();
    }

    /** Makes m (e.g. new STA()) the current MIDlet, also for calls from other threads. */
    public static MIDlet midlet(MIDlet m) throws Exception {
        init();
        // Registered so that the MIDlet's platform calls go to this MIDlet.
        MIDletBridge.setCurrentMIDlet(m);
        return m;
    }

    /** Makes a fresh off-screen 240x320 screen and returns its Graphics (for GameScreen.gfx, once it builds). */
    public static Graphics graphics() throws Exception {
        init();
        // Each call replaces screen with a fresh image. Play.frame paints into whichever image is
        // current.
        screen = Image.createImage(240, 320);
        return screen.getGraphics();
    }
}
