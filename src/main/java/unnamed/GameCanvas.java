/*
 * Runs an intro on its own thread before the game starts: a two-second splash, then a menu
 * repainted every 200 ms until the left or right key is chosen, then a short slot animation
 * stepped row by row through the frames table. After that it drops its resources and calls
 * sta.startGame(). The key handler and the thread share the splashShown, menuShown, running and
 * hidden flags. The key choice also sets GameScreen.speed, which decides whether the intro sound
 * plays, and hideNotify() pauses the intro until the left key is pressed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

public class GameCanvas extends Canvas implements Runnable {

    private STA sta;
    private boolean leftHeld;
    private boolean menuShown;
    public boolean running;
    private boolean splashShown;
    private Image splashImage;
    private Image footerImage;
    int leftKey;
    int rightKey;
    private volatile Thread thread;
    long lastFrameTime;
    /**
     * Minimum spacing in milliseconds between animation steps; run() sleeps out the rest when a
     * step finishes sooner.
     */
    public static int frameDelay = 70;
    Image bonusIconA;
    Image bonusIconB;
    SoundPlayer animator;
    Image background;
    Image[] icons;
    /**
     * Row of frames being shown; run() advances it after each display time and drawScene() reads
     * it.
     */
    private int frameIndex;
    /**
     * Horizontal centres of the three slots used by drawScene().
     */
    int[] slotX;
    int[] slotOffsets;
    int[] spareBuffer;
    /**
     * Values matched against the type of a code-5 pair to choose which bonus picture drawScene()
     * draws.
     */
    int[] typeCodes;
    /**
     * One row per animation step: three (code, type) pairs for the slots, where code -1 leaves a
     * slot empty, followed by the step's display time in milliseconds.
     */
    int[][] frames;
    /**
     * Set by hideNotify(); while true, paint() shows only the pause screen and every key but the
     * left key is ignored.
     */
    private boolean hidden;

    /**
     * Loads the intro images and sound, fills the slot and frame tables, and starts the intro
     * thread with the splash and the sound question.
     */
    public GameCanvas(STA sta) {
        this.sta = sta;
        setFullScreenMode(true);
        splashImage = loadImage("splash");
        footerImage = loadImage("footer");
        background = loadImage("bg");
        icons = new Image[6];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = loadImage("icon" + i);
        }
        bonusIconA = loadImage("bonusA");
        bonusIconB = loadImage("bonusB");
        // The sound is optional: if it cannot be created, animator stays null and tickAnimator()
        // skips playing.
        try {
            animator = new SoundPlayer("intro");
        } catch (Exception e) {
        }
        slotX = new int[] { 60, 120, 180 };
        typeCodes = new int[] { 0, 1, 2 };
        frames = new int[][] {
            { 0, 0, -1, 0, -1, 0, 400 },
            { 0, 0, 1, 0, -1, 0, 400 },
            { 0, 0, 1, 0, 2, 0, 400 },
            { 5, 0, 5, 1, 5, 2, 1000 },
        };
        leftKey = -6;
        rightKey = -7;
        // Both flags start true, so run() shows the splash first and then waits in the menu loop;
        // a key pressed during the splash already ends the menu.
        splashShown = true;
        menuShown = true;
        // The thread starts only after every table is filled, since run() reads them.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * A missing image gives a blank one, so the intro still runs and hands over.
     */
    private static Image loadImage(String name) {
        try {
            return Image.createImage("/intro/" + name + ".png");
        } catch (Exception e) {
            return Image.createImage(1, 1);
        }
    }

    protected void sizeChanged(int width, int height) {
    }

    public void keyPressed(int keyCode) {
        // While paused, the left key only resumes and is not also taken as a menu choice.
        if(hidden) {
            if(keyCode==leftKey) {
                hidden = false;
            }
            return ;
        }
        // The left key starts with speed 20, so tickAnimator() plays the sound; the right key uses
        // speed 0, which keeps it silent. running is set before menuShown is cleared, so run()
        // leaves the menu loop straight into the animation loop instead of skipping it.
        if(menuShown) {
            if(keyCode==leftKey) {      //开始游戏
                leftHeld=true;
                GameScreen.speed = 20;
                running=true;
                menuShown=false;
            } else if(keyCode==rightKey) {
                leftHeld=false;
                GameScreen.speed = 0;
                running=true;
                menuShown=false;
                
            }
            System.out.println("!!!!!!!!!!!!!!!!~~~~~~~~~~~~"+GameScreen.speed);
        }
    }

    public void keyReleased(int keyCode) {

    }

    public void pointerPressed(int x, int y) {

    }

    public void pointerReleased(int x, int y) {

    }

    public void paint(Graphics g) {
        if(hidden) {
            drawPauseScreen(g);
            return ;
        }
        // The splash and menu branches assume a 240 by 320 screen, with the splash centred at the
        // top and the menu footer on the bottom edge.
        g.setClip(0, 0, 240, 320);
        if(splashShown) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(splashImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
        } else if(menuShown) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(splashImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(footerImage, 120, 320, Graphics.HCENTER | Graphics.BOTTOM);
        } else if(running) {
            drawScene(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        }
    }

    public synchronized void stopThread() {
        if (thread != null) {
            thread = null;
        }
    }

    public void run() {
        try {
            // Keys pressed during these two seconds are still handled, because menuShown is
            // already true.
            if(splashShown) {
                repaint();
                Thread.sleep(2000L);
                splashShown=false;
            }
            // Polls every 200 ms until keyPressed() clears menuShown.
            while(menuShown) {
                repaint();
                Thread.sleep(200L);
            }
            while(running) {
                // While hidden, the loop neither repaints nor advances, so the animation resumes
                // at the same frame.
                if (hidden) {
                    continue;
                }
                // Sound starts once, at the first frame, and only if a sound was loaded and speed
                // is non-zero.
                if(frameIndex==0) {
                    tickAnimator();
                }
                repaint();
                // column 6 of each frame holds its display time
                Thread.sleep(frames[frameIndex][6]);
                frameIndex++;
                // The first step only records the time. Later steps measure from the previous
                // step's end, and since each shown step already sleeps at least 400 ms, the 70 ms
                // frameDelay only matters if a display time is made shorter.
                if(lastFrameTime==0L) {
                    lastFrameTime = System.currentTimeMillis();
                } else {
                    long nowTime = System.currentTimeMillis();
                    long interval = nowTime - lastFrameTime;
                    if (interval < frameDelay) {
                        Thread.sleep(frameDelay - interval);
                    }
                    lastFrameTime = System.currentTimeMillis();
                }
                // After row 3 the loop ends; the four rows take 400+400+400+1000 = 2200 ms plus
                // drawing.
                if(frameIndex>=frames.length) {
                    running=false;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return;
        } finally {
            stopThread();
            releaseResources();
            sta.startGame();
        }
    }

    public void tickAnimator() {
        if (animator == null) {
            return;
        }
        // Sound errors are printed and ignored so the intro keeps running.
        try {
            if (GameScreen.speed != 0) {
                animator.playOnce();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the images, the sound and the tables once the intro ends so their memory can be
     * reclaimed; release() is still called if stop() throws.
     */
    public void releaseResources() {
        splashImage=null;
        footerImage=null;
        background=null;
        for (int index = 0; index < icons.length; index++) {
            icons[index] = null;
        }
        icons = null;
        bonusIconA = null;
        bonusIconB = null;
        if (animator != null) {
            try {
                animator.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            animator.release();
        }
        animator = null;
        slotX = null;
        slotOffsets = null;
        spareBuffer = null;
        frames = null;
    }

    public void drawScene(Graphics g) {
        g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(background, 0, 0, 0);
        // Slot i reads its picture code at column i*2 and its type at i*2+1. Codes 3 and 4 move a
        // picture to the left or right slot, and code 5 picks a bonus picture by type. For row 3,
        // {5,0,5,1,5,2}: slot 0 draws bonusIconA at x 60, slot 1 draws icons[5] at 120, and slot 2
        // draws bonusIconB at 179, one pixel further down.
        for(int i=0; i<3; i++) {
            if(frames[frameIndex][i*2] != -1) {
                int g_x = slotX[i];
                if(frames[frameIndex][i*2]==3) {
                    g_x = slotX[0];
                } else if(frames[frameIndex][i*2]==4) {
                    g_x = slotX[2];
                }
                if(frames[frameIndex][i*2] == 5) {
                    int[] bonusOffsetX = { 0, -1, -1 };
                    if(frames[frameIndex][i*2+1]==typeCodes[ 0 ]) {
                        g.drawImage(bonusIconA, g_x+bonusOffsetX[i], 154, Graphics.VCENTER | Graphics.HCENTER );
                    } else if(frames[frameIndex][i*2+1]==typeCodes[1]) {
                        g.drawImage(icons[frames[frameIndex][i*2]], g_x, 154, Graphics.VCENTER | Graphics.HCENTER);
                    } else if(frames[frameIndex][i*2+1]==typeCodes[2]) {
                        g.drawImage(bonusIconB, g_x+bonusOffsetX[i], 155, Graphics.VCENTER | Graphics.HCENTER );
                    }
                } else {
                    // Any other code indexes icons directly, so codes must stay within 0 to 5.
                    g.drawImage(icons[frames[frameIndex][i*2]], g_x, 154, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
    }

    public void drawPauseScreen(Graphics g) {
        g.setFont(GameScreen.font);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("游戏暂停中...", 120, 150, Graphics.HCENTER | Graphics.TOP );
        // The resume label sits at the bottom-left corner; keyPressed() resumes only on the left
        // key.
        g.drawString("继续游戏", 1, 319, Graphics.BOTTOM | Graphics.LEFT);
    }

    public void hideNotify() {
        // The platform calls this when the canvas leaves the screen; the flag pauses both painting
        // and the animation loop in run().
        hidden=true;
    }

}
