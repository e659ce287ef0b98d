/*
 * Loads a type 1 resource whose frames live in separate numbered files, opening each frame's
 * stream on demand by index.
 */
package unnamed;

import java.io.DataInputStream;

// 类型1 资源: 每一帧的数据位于单独的资源文件 "/{name}_{NNN}" 中。

public class SpriteSheetResource extends ImageCache {
    public SpriteSheetResource() {
        directMode = false;
    }

    public void readFrames(DataInputStream dis) {
        try {
            int maxCell = dis.readUnsignedShort();
            super.readFrames(dis);
            // Set after super.readFrames so the count from the leading unsigned short wins: a
            // value of 9 gives 10 frames.
            frameCount = maxCell + 1;
        } catch (Exception e) { e.printStackTrace(); }
    }

    private static String formatIndex(int n) {
        // Pads to three digits: 7 gives "007" and 42 gives "042"; values of 1000 and above stay
        // unpadded.
        if (n < 10) return "00" + n;
        if (n < 100) return "0" + n;
        return "" + n;
    }

    public DataInputStream openFrameStream(int frameIdx) {
        try {
            return new DataInputStream("".getClass().getResourceAsStream("/" + resourceName + "_" + formatIndex(frameIdx)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
