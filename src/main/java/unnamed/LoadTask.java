/*
 * Calls finishLoad and then endLoad, so a step is marked done only after it has run.
 */
package unnamed;

/**
 * LoadingScreen's loader thread: runs the pending load step (MainCanvas.runPhase), then marks it
 * done so the bar goes on.
 */
public class LoadTask implements Runnable {

    public void run() {
        LoadingScreen.finishLoad();
        LoadingScreen.endLoad();
    }
}
