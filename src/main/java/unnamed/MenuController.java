/*
 * Paints the whole 240 by 320 screen black and, in the same paint, asks its owner for step 5; open
 * does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 56, the first screen: draws one black frame, then hands over to the loading screen 5.
 */
public class MenuController {

    private MainCanvas owner;

    public MenuController(MainCanvas owner) {
        this.owner = owner;
    }

    public void open() {
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        owner.step(5);
    }
}
