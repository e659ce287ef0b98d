package unnamed;

/**
 * Animation sequence contract.
 */
public interface Animatable {
    /**
     * Advances the sequence; getFrame reads the current frame and rewind restarts it.
     */
    void step(int screen);
    int getFrame();
    void rewind();
}
