/*
 * Base type for loaded image and data resources: load opens the named classpath file, reads its
 * first byte as a format code and hands the rest of the stream to a matching subclass. The
 * subclass is returned with its name and type already set. getCellCount returns 0 unless a
 * subclass overrides it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * 游戏内图像/数据资源的抽象基类。
 * load 按资源文件的首字节格式创建对应的子类实例。
 */
public abstract class Resource {
    protected String resourceName;
    protected int frameIndex = 0;
    protected int frameCount = 0;
    /**
     * Holds the format byte that selected the subclass: 0, 1, 2 or 5.
     */
    public int type = 0;
    public Image image;

    public static Resource load(String name, int index) {
        DataInputStream dis = null;
        Resource r = null;
        try {
            // The leading slash makes the path absolute from the classpath root; a missing file
            // gives a null stream, so readByte fails and load returns null.
            dis = new DataInputStream("".getClass().getResourceAsStream("/" + name));
            byte format = dis.readByte();

            // Any other format code matches no case, so r stays null and null is returned after
            // the stream is closed.
            switch (format) {
            case 2: {
                r = new SpriteFrames();
                r.resourceName = name;
                r.type = format;
                ((SpriteFrames) r).loadFromStream(dis, index);
                break;
            }
            case 5: {
                r = new RawResource();
                r.resourceName = name;
                r.type = format;
                ((RawResource) r).loadFromStream(dis);
                break;
            }
            case 0: {
                ImageCache ic = new ImageCache();
                ic.resourceName = name;
                ic.type = format;
                ic.loadFromStream(dis, index);
                r = ic;
                break;
            }
            case 1: {
                SpriteSheetResource sm = new SpriteSheetResource();
                sm.resourceName = name;
                sm.type = format;
                sm.readFrames(dis);
                r = sm;
                break;
            }
            }

            try { dis.close(); } catch (Exception closeEx) {}
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return r;
    }

    // ---- 多态方法（默认行为）----
    public int getCellCount() { return 0; }

    public abstract void setLoop(boolean v);

    public abstract void reset();

    public abstract Image getFrame(int index, byte flip);

    public abstract Image getFrameWithAlpha(int index, byte flip, int alpha);

    public abstract Image getImage(int id);

    public abstract int getFrameX(int id);

    public abstract int getFrameY(int id);

    public abstract void drawFrame(int x, int y, int anchor);

    public abstract void draw(int x, int y, int anchor, int transform);

    public abstract DataInputStream openFrameStream(int frameIdx);

    public abstract int getRecordOffset(int frameIdx);

    public abstract byte[] getData();
}
