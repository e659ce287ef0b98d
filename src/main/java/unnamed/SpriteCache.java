/*
 * Keeps a fixed number of AnimatedSprite objects, each built on demand for a group id from one
 * binary resource. The sprite last returned by getSprite() becomes current for the draw and size
 * methods, which do nothing, or return -1 or 0, when none is current.
 */
package unnamed;

public class SpriteCache {

    private AnimatedSprite[] slots;
    private AnimatedSprite current;
    private int capacity = 0;
    private int nextSlot = 0;
    private Resource binData;
    private ResourceLoader loader;

    public SpriteCache(ResourceLoader loader, String path, int capacity) {
        try {
            this.loader = loader;
            binData = Resource.load(path, 0);
        } catch (Exception e) {
            Log.log("error when new SimpleGroups's binData!"+e.getMessage());
        }
        this.capacity = capacity;
        slots = new AnimatedSprite[this.capacity];
        current = null;
    }

    public void drawFrame(int x, int y, int anchor, int flip) {
        if (current == null) {
            return;
        }
        // Passes theme -1 to drawAligned, which differs from drawFrameThemed with a negative
        // theme, since that uses drawFrames.
        current.drawAligned(x, y, anchor, flip, -1);
    }

    public void drawFrameThemed(int x, int y, int anchor, int flip, int theme) {
        if (current == null) {
            return;
        }
        // A negative theme draws through drawFrames and ignores anchor.
        if (theme < 0) {
            current.drawFrames(x, y, flip);
        } else {
            current.drawAligned(x, y, anchor, flip, theme);
        }
    }

    public int getWidth() {
        if (current != null) {
            return current.width;
        }
        return -1;
    }

    public int getHeight() {
        if (current != null) {
            return current.height;
        }
        return -1;
    }

    public int getOffsetX() {
        if (current != null) {
            return current.originX;
        }
        return 0;
    }

    public int getOffsetY() {
        if (current != null) {
            return current.originY;
        }
        return 0;
    }

    /**
     * Checks the current sprite, then the filled slots, then loads into the first empty slot,
     * replacing slot nextSlot only when all are full. With capacity 2, ids 7 and 8 fill slots 0
     * and 1, id 9 replaces 7 and moves nextSlot to 1, and id 10 then replaces 8.
     */
    public AnimatedSprite getSprite(int groupId) {
        if (current != null && current.extra == groupId) {
            return current;
        }
        for (int index = 0; index < capacity; index++) {
            if (slots[index] != null && slots[index].extra == groupId) {
                current = slots[index];
                return current;
            }
        }
        for (int index = 0; index < capacity; index++) {
            if (slots[index] == null) {
                slots[index] = new AnimatedSprite(loader,groupId);
                slots[index].load(binData.getData(), binData.getRecordOffset(groupId));
                current = slots[index];
                return current;
            }
        }
        // cache full: evict slots in round-robin order
        current = null;
        current = new AnimatedSprite(loader,groupId);
        current.load(binData.getData(), binData.getRecordOffset(groupId));
        // The old sprite is reset before its slot is reused; replacement ignores how recently a
        // slot was used.
        slots[nextSlot].reset();
        slots[nextSlot] = null;
        slots[nextSlot] = current;
        nextSlot++;
        nextSlot %= capacity;
        return current;
    }
}
