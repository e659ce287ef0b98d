/*
 * Decodes a layered sprite record from a big-endian byte array and draws its layers. load must run
 * first: it sets the size, the origin and four parallel per-layer arrays. drawFrames and
 * drawAligned then walk those arrays from the last layer to the first. For each layer they ask the
 * ResourceLoader for resource type 3 with that layer's source index and hand the chosen frame to
 * ImageFilter.drawFrame. Before load, or after reset, frameCount is 0 and both draw methods draw
 * nothing.
 */
package unnamed;

public class AnimatedSprite {
    private int frameCount;      // 帧数量
    /**
     * The low 12 bits pick the frame and bits 12 to 14 go to drawFrame as a per-layer value, so
     * 0x3005 gives frame 5 and value 3.
     */
    private int[] frameIds;      // 帧ID列表
    private int[] frameOffsetX;  // X偏移列表
    private int[] frameOffsetY;  // Y偏移列表
    private int[] frameSources;  // 帧资源索引
    private Resource currentFrame = null; // 当前帧资源
    private ResourceLoader spriteSource;

    protected int width;         // 动画宽度
    protected int height;        // 动画高度
    protected int originX;       // 原始X坐标
    protected int originY;       // 原始Y坐标
    protected int extra = 0; // 扩展标记

    protected AnimatedSprite(ResourceLoader spriteSource, int extra) {
        this.extra = extra;
        this.spriteSource = spriteSource;
    }

    /**
     * Setting frameCount to 0 is what stops the draw loops from touching the nulled arrays; load
     * must run again before anything is drawn.
     */
    protected void reset() {
        frameCount = 0;
        width = 0;
        height = 0;
        frameIds = null;
        frameOffsetX = null;
        frameOffsetY = null;
        currentFrame = null;
        frameSources = null;
        currentFrame = null;
    }

    protected void drawFrames(int x, int y, int flags) {
        // Walks from the last layer down, so layer 0 is drawn last.
        for (int i = frameCount - 1; i >= 0; i--) {
            int frameId = frameIds[i] & 4095;
            currentFrame = spriteSource.loadResource(3, frameSources[i]);
            // 资源16的11~17帧按 shakeOffset 换成另一组帧
            if (frameSources[i] == 16 && frameId >= 11 && frameId <= 17) {
                // For example frame 13 becomes 20 when shakeOffset is 1 and 27 when it is 2; any
                // other shakeOffset leaves it at 13.
                frameId += GameMain.shakeOffset == 1 ? 7 : (GameMain.shakeOffset == 2 ? 14 : 0);
            }
            currentFrame.getImage(frameId);
            ImageFilter.drawFrame(
                    currentFrame, frameOffsetX[i], this.frameOffsetY[i],
                    x, y, width, height, frameIds[i] >> 12 & 7, flags);
        }
    }

    // 按锚点对齐后逐层绘制
    protected void drawAligned(int x, int y, int align, int flags, int theme) {
        // Moves the anchor away from the top-left corner: with width 40, height 30 and align 33
        // (32 plus 1), y drops by 30 and x by 20.
        if ((align & 32) == 32) { // 底对齐
            y -= height;
        }
        if ((align & 8) == 8) { // 右对齐
            x -= width;
        }
        if ((align & 1) == 1) { // 水平居中
            x -= width >> 1;
        }
        if ((align & 2) == 2) { // 垂直居中
            y -= height >> 1;
        }
        // 图片分帧
        for (int i = frameCount - 1; i >= 0; i--) {
            int frameId = frameIds[i] & 4095;
            currentFrame = spriteSource.loadResource(3, frameSources[i]);
            currentFrame.getFrame(frameId, (byte) theme);
            ImageFilter.drawFrame(currentFrame, frameOffsetX[i], frameOffsetY[i], x, y, width, height, (frameIds[i] >> 12) & 7, flags);
        }
    }

    /**
     * Layout is a count byte, unsigned width and height, signed originX and originY, then 7 bytes
     * per layer (id, source byte, x and y offset), so two layers take 9 + 14 = 23 bytes. A read
     * past the end is only logged, and fields already assigned keep their new values.
     */
    protected void load(byte[] data, final int offset) {
        int index = offset;
        try {
            frameCount = readUnsignedByte(data, index++);
            width = readUnsignedShort(data, index);
            index += 2;
            height = readUnsignedShort(data, index);
            index += 2;
            originX = readShort(data, index);
            index += 2;
            originY = readShort(data, index);
            index += 2;
            frameIds = new int[frameCount];
            frameOffsetX = new int[frameCount];
            frameOffsetY = new int[frameCount];
            frameSources = new int[frameCount];
            for (int i = 0; i < frameCount; i++) {
                frameIds[i] = readUnsignedShort(data, index);
                index += 2;
                frameSources[i] = readUnsignedByte(data, index++);
                frameOffsetX[i] = readShort(data, index);
                index += 2;
                frameOffsetY[i] = readShort(data, index);
                index += 2;
            }
        } catch (Exception e) {
            Log.log(e.getMessage());
        }
    }

    public static int readUnsignedByte(byte[] data, final int offset) {
        return data[offset] & 255;
    }

    /**
     * Big-endian signed read: bytes 0xFF, 0xFE give -2, because the cast to short drops the upper
     * bits that the shifted first byte carries.
     */
    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] << 8) | (data[offset + 1] & 255));
    }

    public static int readUnsignedShort(byte[] data, final int offset) {
        // The same bytes read unsigned: 0xFF, 0xFE give 65534.
        return readShort(data, offset) & 0xFFFF;
    }

    protected static int readByte(byte[] data, final int offset) {
        return (int)data[offset];
    }
}
