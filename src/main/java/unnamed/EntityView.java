/*
 * Stores one cell's animation frame and a timer; the owner argument is not kept.
 */
package unnamed;

/**
 * The phase of one map cell's animation. One monster Animation is shared by every cell that shows
 * it, and Animation.update(view) plays it from the frame kept here.
 */
public class EntityView {
    public int frame;
    public int timer;

    public EntityView(GameMain owner, int frame, int timer) {
        this.frame = frame;
        this.timer = timer;
    }
}
