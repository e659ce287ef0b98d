/*
 * Starts the game: the first startApp shows the intro GameCanvas, and startGame swaps in a
 * GameScreen and runs it on a new thread. Both static fields point at the one MIDlet.
 */
package st;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameScreen;

/**
 * The MIDlet. The first startApp shows the intro canvas; the intro calls startGame() when it ends.
 */
public class STA extends MIDlet {

    public static STA instance;
    public static STA midlet;
    private boolean started;

    public STA() {
        instance = midlet = this;
    }

    protected void startApp() {
        // startApp runs again on each resume after a pause, and this flag stops a second intro
        // from being built then.
        if(started)
            return;
        started = true;
        Display.getDisplay(this).setCurrent(new GameCanvas(this));
    }

    /**
     * Hands over from the intro to the game canvas and starts its loop.
     */
    public void startGame() {
        GameScreen screen = new GameScreen();
        Display.getDisplay(this).setCurrent(screen);
        new Thread(screen).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
