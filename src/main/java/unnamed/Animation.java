/*
 * Keeps one play position over a shared table of frame offsets. setData fills the table, draw
 * picks the cache group for the current frame and draws it, and nextFrame or update move the
 * position on. Every method but the constructor needs setData first, because the table starts
 * null.
 */
package unnamed;

/**
 * Plays a frame sequence over a SpriteCache. A seqdata record is an unsigned byte frame count and
 * then one signed short per frame: frame f draws the cache group groupBase + offset[f]. One
 * nextFrame is one frame, and after the last frame the sequence starts again at 0.
 */
public class Animation {
    public int frameIndex = 0;
    private SpriteCache cache;
    private int seqId;
    private int groupBase;
    private short[] offsets;

    public Animation(SpriteCache cache, int seqId, int groupBase) {
        this.cache = cache;
        this.seqId = seqId;
        this.groupBase = groupBase;
    }

    /**
     * Reads the record at offset and rewinds to frame 0.
     */
    public void setData(byte[] data, int offset) {
        offsets = new short[AnimatedSprite.readUnsignedByte(data, offset)];
        for (int f = 0; f < offsets.length; f++) {
            // Frame f's short is at offset + 1 + 2f, so frame 2 of a record at 10 is read from
            // bytes 15 and 16.
            offsets[f] = AnimatedSprite.readShort(data, offset + 1 + f * 2);
        }
        frameIndex = 0;
    }

    /**
     * Theme -1 draws the plain images with (x, y) as the top-left corner, whatever the anchor;
     * theme 0 and up recolours them and honours the anchor (see SpriteCache.drawFrameThemed).
     */
    public void draw(int x, int y, int anchor, int transform, int theme) {
        // The return value is unused: the call selects the group that drawFrameThemed then draws,
        // so the two calls must stay in this order.
        cache.getSprite(groupBase + offsets[frameIndex]);
        cache.drawFrameThemed(x, y, anchor, transform, theme);
    }

    public void nextFrame() {
        frameIndex++;
        if (frameIndex >= offsets.length) {
            frameIndex = 0;
        }
    }

    public boolean isFinished() {
        // True while the last frame is current, for example index 3 of 4 frames; the next
        // nextFrame wraps to 0.
        return frameIndex == offsets.length - 1;
    }

    public int getFrameCount() {
        return offsets.length;
    }

    /**
     * Steps the sequence from the frame kept in view and stores the new frame back there. Cells
     * that start at the same frame stay in step, so the frame drawn before this call is theirs.
     */
    public EntityView update(EntityView view) {
        frameIndex = view.frame;
        nextFrame();
        view.frame = frameIndex;
        return view;
    }
}
