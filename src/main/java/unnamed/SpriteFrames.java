/*
 * Reads a frame table and a block of image bytes from a stream into the ImageCache fields, then
 * draws regions of the cached image. getImage and fetchFrame record the frame they were asked for,
 * and the draw methods use that frame's table entry, so one of them must run before drawing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class SpriteFrames extends ImageCache {

    private int currentFrame = 0;
    private int[] regionX;
    private int[] regionY;
    private int[] offsetX;
    private int[] offsetY;

    public SpriteFrames() {
        this.directMode = false;
        this.singleFrame = true;
    }

    /**
     * The stream holds a header byte, an unsigned short whose difference from the header is
     * frameCount, frameCount - 1 entries of two shorts and two bytes, then an int length and that
     * many bytes. A frames value of 0 or below counts as 1; an IOException is printed and leaves
     * the fields partly filled.
     */
    public void loadFromStream(DataInputStream stream, int frames) {
        try {
            if(frames <= 0)
                frames = 1;
            frameIndex = stream.readUnsignedByte();
            frameCount = stream.readUnsignedShort() - frameIndex;
            // A frameCount of 0 makes this -1, and the allocation then throws
            // NegativeArraySizeException, which is not caught here.
            int j = frameCount - 1;
            regionX = new int[j];
            regionY = new int[j];
            offsetX = new int[j];
            offsetY = new int[j];
            for(int i = 0; i < j; i++) {
                regionX[i] = stream.readUnsignedShort();
                regionY[i] = stream.readUnsignedShort();
                offsetX[i] = stream.readUnsignedByte();
                offsetY[i] = stream.readUnsignedByte();
            }

            data = new byte[stream.readInt()];
            stream.readFully(data);
            // stored bytes are shifted by the header byte
            for(int k1 = 0; k1 < data.length; k1++)
                data[k1] -= frameIndex;

            // allocate() must come after this so it sees count, which directMode forces to 1.
            count = (short)frames;
            if(!directMode)
                ;
            if(directMode)
                count = 1;
            allocate();
            Log.log((new StringBuffer()).append("Load Bin ").append(resourceName).append(" OK!").toString());
        }
        catch(IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    public Image getImage(int frame) {
        currentFrame = frame;
        return super.getImage(frame);
    }

    protected Image fetchFrame(int frame, byte type, int option) {
        currentFrame = frame;
        return super.fetchFrame(frame, type, option);
    }

    /**
     * Returns the second byte of the entry, while getFrameY returns the first.
     */
    public int getFrameX(int index) {
        return offsetY[index];
    }

    public int getFrameY(int index) {
        return offsetX[index];
    }

    /**
     * The current frame must index one of the frameCount - 1 table entries, otherwise the array
     * access throws.
     */
    public void drawFrame(int x, int y, int anchor) {
        ImageFilter.drawRegion(super.image, x, y, regionX[currentFrame], regionY[currentFrame], offsetX[currentFrame], offsetY[currentFrame], anchor);
    }

    public void draw(int x, int y, int anchor, int transform) {
        ImageFilter.drawRegionTransformed(super.image, x, y, regionX[currentFrame], regionY[currentFrame], offsetX[currentFrame], offsetY[currentFrame], anchor, transform);
    }
}
