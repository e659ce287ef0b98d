/*
 * Turns a packed block of encoded images into Image objects on demand and keeps a bounded set of
 * them. loadFromStream reads the packed block, allocate sizes the slot arrays, and each get call
 * then either reuses a built frame or builds one with createFrame, which can recolor it by a
 * MainCanvas theme and fade it with ImageFilter. In direct mode frames are kept one per index;
 * otherwise a fixed number of slots is shared by id, flags and alpha, and the least recently used
 * slot is rebuilt. The last built or fetched image is held in the inherited image field that draw
 * and drawFrame paint.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageCache extends Resource
{
    /**
     * One built image per slot; in direct mode the slot number is the frame index itself.
     */
    protected Image[] frames;
    protected short[] frameIds;
    /**
     * Use rank per slot: 0 is the least recently used, count - 1 the most recent.
     */
    protected short[] lastUsed;
    protected byte[] modes;
    /**
     * Alpha per slot; together with frameIds and modes it forms the key a cached frame must match.
     */
    protected int[] params;
    protected byte[] data;
    /**
     * Frame i spans data from offsets[i] up to offsets[i + 1].
     */
    protected int[] offsets;
    protected boolean directMode;
    /**
     * When true, every request maps to frame 0, built from the whole data block.
     */
    protected boolean singleFrame;
    private int currentIndex;

    
    /**
     * Number of slots; zero or less means no caching, so each fetch builds a new frame.
     */
    protected short count;

    
    protected ImageCache()
    {
        this.currentIndex = 0;
        this.count = 0;
        this.directMode = false;
        this.singleFrame = false;
    }
    
    
    /**
     * Errors are only printed, so a failed load leaves the cache partly filled.
     */
    protected void loadFromStream(final DataInputStream in, final int count) {
        try {
            this.count = (short)count;
            this.readFrames(in);
            Log.log("Load Bin " + this.resourceName + " OK!");
        }
        catch (Exception error) {
            error.printStackTrace();
        }
    }
    
    /**
     * Afterwards createFrame can no longer build frames because data and offsets are gone; only
     * images still held in slots remain usable.
     */
    public void setLoop(final boolean clearData) {
        if (clearData) {
            this.reset();
        }
        this.data = null;
        this.offsets = null;
    }
    
    protected void readFrames(final DataInputStream in) {
        try {
            // The first byte is a key: it is subtracted from the stored frame total, from each
            // offset scaled by its position, and from every data byte. Example: key 3 and stored
            // total 13 give frameCount 10, and stored offset 106 at position 2 becomes 100.
            this.frameIndex = in.readUnsignedByte();
            this.frameCount = in.readUnsignedShort() - this.frameIndex;
            
            if (!this.directMode) {}
            // In direct mode, or when a negative count was passed, one slot per frame is made:
            // frameCount - 1, since the last offset only marks the end of the data.
            if (this.directMode || this.count < 0) {
                this.count = (short)(this.frameCount - 1);
            }

            this.offsets = new int[this.frameCount];
            for (int i = 0; i < this.frameCount; ++i) {
                this.offsets[i] = in.readInt() - this.frameIndex * i;
            }

            // The last offset equals the total data length.
            this.data = new byte[this.offsets[this.frameCount - 1]];
            in.readFully(this.data);
            for (int i = 0; i < this.data.length; ++i) {
                final byte[] data = this.data;
                final int n = i;
                data[n] -= (byte)this.frameIndex;
            }
            
            this.allocate();
            
        }catch (IOException err) {
            err.printStackTrace();
        }
    }
    
    
    protected void allocate()
    {
        
        // With count zero or negative no arrays are made, and fetchFrame then builds frames
        // without caching them.
        if (this.count > 0)
        {
            this.frames  = new Image[this.count];

            if (!directMode) {
                this.frameIds = new short[this.count];
                this.lastUsed = new short[this.count];
                this.modes = new byte[this.count];
                this.params = new int[this.count];
            }

            this.reset();
        }
    }
    
    
    /**
     * Returns the slot whose id, mode and param all match; otherwise rebuilds the first slot of
     * rank 0, the least recently used, falling back to slot 0.
     */
    protected short findOrCreateSlot(final int id, final byte mode, final int param) {
        for (short i = 0; i < this.count; ++i) {
            if (this.frameIds[i] == id && this.modes[i] == mode && this.params[i] == param) {
                return i;
            }
        }

        short index = 0;
        for (short i = 0; i < this.count; ++i) {
            if (this.lastUsed[i] == 0) {
                index = i;
                break;
            }
        }

        this.frames[index] = this.createFrame(id, mode, param);
        this.frameIds[index] = (short)id;
        this.modes[index] = mode;
        this.params[index] = param;

        return index;
    }
    
    public void reset()
    {
        this.image = null;
        if (this.directMode) {
            for (short i = 0; i < this.count; ++i) {
                this.frames[i] = null;
            }
        }
        else {
            // Id -1 never matches a requested frame index, so each slot is rebuilt on first use;
            // ranks restart as 0 to count - 1.
            for (short i = 0; i < this.count; ++i) {
                this.frameIds[i] = -1;
                this.lastUsed[i] = i;
                this.modes[i] = -1;
                this.params[i] = 100;
                this.frames[i] = null;
            }
        }
    }
    
    
    /**
     * In direct mode each frame is built once per index and kept; otherwise the request goes
     * through the slot cache with no recolor and full alpha.
     */
    public Image getImage(final int index) {
        this.currentIndex = index;
        if (this.directMode) {
            if (this.frames[this.singleFrame ? 0 : index] == null) {
                this.frames[this.singleFrame ? 0 : index] = this.createFrame(index, (byte)-1, 100);
            }
            this.image = this.frames[this.singleFrame ? 0 : index];
            return this.image;
        }
        return this.fetchFrame(index, (byte)-1, 100);
    }

    
    public Image getFrame(final int index, final byte flags) {
        this.currentIndex = index;
        return this.getFrameWithAlpha(index, flags, 100);
    }
    
    
    public Image getFrameWithAlpha(final int index, final byte flags, final int alpha) {
        this.currentIndex = index;
        // Direct mode ignores flags and alpha and returns the plain frame.
        if (this.directMode) {
            return this.getImage(index);
        }
        return this.fetchFrame(index, flags, alpha);
    }

    protected Image fetchFrame(int index, final byte flags, final int alpha) {
        this.currentIndex = index;
        if (this.singleFrame) {
            index = 0;
        }

        this.image = null;

        if (this.count > 0) {
            // Least recently used slot bookkeeping
            final short slot = this.findOrCreateSlot(index, flags, alpha);
            // The fetched slot becomes the most recent and every rank above its old rank drops by
            // one, keeping the ranks a permutation of 0 to count - 1. Example with count 3 and
            // ranks 0,1,2: fetching slot 0 gives 2,0,1, so slot 1 is evicted next.
            final short prevUsed = this.lastUsed[slot];
            this.lastUsed[slot] = this.count;

            for (short i = 0; i < this.count; ++i) {
                if (this.lastUsed[i] > prevUsed) {
                    final short[] lastUsed = this.lastUsed;
                    final short n = i;
                    --lastUsed[n];
                }
            }

            this.image = this.frames[slot];
        }
        else {
            this.image = this.createFrame(index, flags, alpha);
        }

        return this.image;
    }
    

    protected Image createFrame(final int index, final byte flags, final int alpha) {
        Image result = null;
        try {
            final int start = this.singleFrame ? 0 : this.offsets[index];
            // The frame length is the gap to the next offset; a zero gap yields null.
            final int length = this.singleFrame ? this.data.length : (this.offsets[index + 1] - this.offsets[index]);

            if (length == 0) {
                return null;
            }

            // Negative flags decode the bytes as they are, 100 uses the plain decoder, and any
            // other value indexes MainCanvas.themes, whose kind picks which replacement arguments
            // are passed.
            if (flags < 0) {
                result = Image.createImage(this.data, start, length);
            }
            else {
                try {
                    final byte[] buf = new byte[length];
                    System.arraycopy(this.data, start, buf, 0, length);

                    if (flags == 100) {
                        result = ImageDecoder.decode(buf);
                    }
                    else {
                        switch (MainCanvas.themes[flags].kind) {
                            case 0: {
                                result = ImageDecoder.decode(buf, MainCanvas.themes[flags].index, MainCanvas.themes[flags].value);
                                break;
                            }
                            case 1: {
                                result = ImageDecoder.decode(buf, MainCanvas.themes[flags].keys, MainCanvas.themes[flags].values);
                                break;
                            }
                            case 2: {
                                result = ImageDecoder.decode(buf, MainCanvas.themes[flags].value);
                                break;
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    // If decoding fails, the plain frame for the same index is returned instead,
                    // skipping the alpha step.
                    return this.getImage(index);
                }
            }

            if (alpha != 100) {
                result = ImageFilter.applyAlpha(result, alpha);
            }
        }
        catch (Exception ex2) {
            // Any other failure is logged and null is returned.
            Log.logPair("ERR " + this.resourceName, "createRawTemp @ " + index);
        }
        return result;
    }

    public int getFrameX(final int index) {
        // Reads a big-endian int from bytes 20 to 23 of the frame's record; the last index and
        // above return 0.
        return (index >= this.frameCount - 1) ? 0 : ((0xFF & this.data[this.offsets[index] + 23]) | (0xFF & this.data[this.offsets[index] + 22]) << 8 | (0xFF & this.data[this.offsets[index] + 21]) << 16 | (0xFF & this.data[this.offsets[index] + 20]) << 24);
    }
    
    public int getFrameY(final int index) {
        // Same as getFrameX, but from bytes 16 to 19.
        return (index >= this.frameCount - 1) ? 0 : ((0xFF & this.data[this.offsets[index] + 19]) | (0xFF & this.data[this.offsets[index] + 18]) << 8 | (0xFF & this.data[this.offsets[index] + 17]) << 16 | (0xFF & this.data[this.offsets[index] + 16]) << 24);
    }

    public void drawFrame(final int x, final int y, final int anchor) {
        GameScreen.gfx.drawImage(this.image, x, y, anchor);
    }

    public void draw(final int x, final int y, final int anchor, final int transform) {
        GameScreen.drawSprite(this.image, x, y, anchor, transform);
    }

    public DataInputStream openFrameStream(final int index) {
        return null;
    }


    /**
     * Returns the index of the most recent request, not a count.
     */
    public int getCellCount() {
        return this.currentIndex;
    }
    
    public int getRecordOffset(final int index) {
        return 0;
    }
    
    public byte[] getData() {
        return null;
    }
}
