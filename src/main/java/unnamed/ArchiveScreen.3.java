package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen state for a two-sided view with a scrollable list; it draws stat rows and handles keypad
 * navigation.
 */
public class ArchiveScreen {
    public MainCanvas game;
    public final byte kind;
    public final int variant;
    public int state;
    public int phase;
    public int timer;
    public int itemCount;
    public int scrollPixels;
    public int overlayOffset;
    public int animStep;
    public int selectedSide;
    public int direction;
    public int firstVisible;
    public String[] lines;
    public TextPainter labels2;
    public int arrowDir;

    /**
     * loadScreen(8) runs first, and lines must be non-null afterwards or the loop throws. Each
     * entry gets the same fixed text, prefixed by line i of labels2 when labels2 is set.
     */
    public void initLines() {
        loadScreen(8);
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "\u6d4b\u8bd5\u9636\u6bb5\u6d4b\u8bd5\u7528\u6d4b\u8bd5\u8bed\u53e5";
            if (labels2 != null)
                lines[i] = (new StringBuffer()).append(labels2.getLine(i)).append(lines[i]).toString();
        }
    }

    public int drawStatValue(Graphics graphics, int left, int top, int i, String s, boolean flag, boolean flag1) {
        int offsetBase = 0;
        // A null value is drawn as 1000.
        if (s == null)
            s = "1000";
        int w = 2;
        Image veinBg = UiImages.newPicImages.getImage(92);
        int val = 0;
        boolean valid = true;
        // "？？？" marks a hidden value, drawn as placeholder icons
        if (s.equals("\uff1f\uff1f\uff1f"))
            valid = false;
        else
            val = Integer.parseInt(s);
        int width;
        switch (i) {
        case 3: // '\003'
            if (flag) {
                Image img = UiImages.uiImages.getImage(46);
                graphics.drawImage(img, left, top, 20);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int j = 0; j < 3; j++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * j + left + img.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);
                } else {
                    // The start point is shifted right by the value's own rendered width, measured
                    // with the same style argument 4 that drawNumber receives.
                    drawNumber(graphics, Integer.parseInt(s), left + img.getWidth() + 2 + numberWidth(val, 4), top + img.getHeight() / 2 - numberHeight(4) / 2, 4);
                }
                // The advance is sized for a four-digit value ("1000") whatever val is, so rows of
                // different values line up. Case 4 reserves five digits (10000) instead.
                offsetBase = img.getWidth() + numberWidth(1000, 4) + 8;
            } else {
                graphics.drawImage(UiImages.uiImages.getImage(46), left, top, 20);
                // The returned image is discarded; the call is made before currentImage is read on
                // the next line, so keep these two calls in this order.
                UiImages.newPicImages.getImage(92);
                // In compact mode each stat takes a 25x13 tile from image 92 at source y = row *
                // 13. Here row 0 gives y 0; the other cases use 13, 39, 52, 78 and 91, which are
                // rows 1, 3, 4, 6 and 7.
                ImageClipper.drawRegion(UiImages.newPicImages.currentImage, left + UiImages.uiImages.getImageWidth(46) + 5, top, 0, 0, 25, 13, 20);
                // The x position stacks the icon, a 5 px gap, the 25 px tile, a 4 px gap and 36
                // more pixels. With a 16 px icon at left 0 the number starts at x 86.
                drawNumber(graphics, Integer.parseInt(s), 36 + left + UiImages.uiImages.getImageWidth(46) + 5 + 25 + 4, top + 3, 4);
                // The advance measures the value followed by "10000", so it grows with the length
                // of s plus five digit widths, plus 2 px.
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        case 4: // '\004'
            if (flag) {
                // Image 92 is treated here as 8 equal rows, and case 4 takes row 5. With a height
                // of 104, each row is 13 px and the source starts at y 65.
                GameScreen.drawRegion(veinBg, left, top, 0, (veinBg.getHeight() / 8) * 5, veinBg.getWidth(), veinBg.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int j1 = 0; j1 < 3; j1++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * j1 + left + veinBg.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + veinBg.getWidth() + 2 + numberWidth(val, 4), top + veinBg.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                width = veinBg.getWidth() + numberWidth(10000, 4);
                offsetBase = width;
            } else {
                GameScreen.gfx.setColor(0xffffff);
                String vs = "\u635f\u5931\uff1a";
                if (!flag1)
                    vs = "\u635f\u5931";
                TextPainter.drawStringMaybeOutlined((new StringBuffer()).append(vs).append(s).toString(), left, top, 20, true);
                offsetBase = measureText((new StringBuffer()).append(vs).append(1000).toString()) + 2;
            }
            break;

        case 5: // '\005'
            if (flag) {
                GameScreen.drawRegion(veinBg, left, top, 0, (veinBg.getHeight() / 8) * 4, veinBg.getWidth(), veinBg.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int k1 = 0; k1 < 3; k1++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * k1 + left + veinBg.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2 - numberHeight(4) / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + veinBg.getWidth() + 2 + numberWidth(val, 4), top + veinBg.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = veinBg.getWidth() + numberWidth(1000, 4);
            } else {
                UiImages.newPicImages.getImage(107);
                UiImages.newPicImages.drawCurrent(left, top, 20);
                UiImages.newPicImages.getImage(92);
                ImageClipper.drawRegion(UiImages.newPicImages.currentImage, left + UiImages.newPicImages.getImageWidth(107) + 5, top, 0, 52, 25, 13, 20);
                drawNumber(graphics, Integer.parseInt(s), 36 + left + UiImages.newPicImages.getImageWidth(107) + 5 + 25 + 4, 3 + top, 4);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        case 6: // '\006'
            if (flag) {
                GameScreen.drawRegion(veinBg, left, top, 0, (veinBg.getHeight() / 8) * 6, veinBg.getWidth(), veinBg.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int l1 = 0; l1 < 3; l1++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * l1 + left + veinBg.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + veinBg.getWidth() + 2 + numberWidth(val, 4), top + veinBg.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = veinBg.getWidth() + numberWidth(1000, 4);
            } else {
                UiImages.newPicImages.getImage(108);
                UiImages.newPicImages.drawCurrent(left, top, 20);
                UiImages.newPicImages.getImage(92);
                ImageClipper.drawRegion(UiImages.newPicImages.currentImage, left + UiImages.newPicImages.getImageWidth(108) + 5, top, 0, 78, 25, 13, 20);
                drawNumber(graphics, Integer.parseInt(s), 36 + left + UiImages.newPicImages.getImageWidth(108) + 5 + 25 + 4, top + 3, 4);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        case 7: // '\007'
            if (flag) {
                GameScreen.drawRegion(veinBg, left, top, 0, (veinBg.getHeight() / 8) * 5, veinBg.getWidth(), veinBg.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int i2 = 0; i2 < 3; i2++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * i2 + left + veinBg.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + veinBg.getWidth() + 2 + numberWidth(val, 4), top + veinBg.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = veinBg.getWidth() + numberWidth(1000, 4);
            } else {
                UiImages.newPicImages.getImage(106);
                UiImages.newPicImages.drawCurrent(left, top, 20);
                UiImages.newPicImages.getImage(92);
                ImageClipper.drawRegion(UiImages.newPicImages.currentImage, left + UiImages.newPicImages.getImageWidth(106) + 5, top, 0, 91, 25, 13, 20);
                drawNumber(graphics, Integer.parseInt(s), 36 + left + UiImages.newPicImages.getImageWidth(106) + 5 + 25 + 4, top + 3, 4);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        case 8: // '\b'
            if (flag) {
                GameScreen.drawRegion(veinBg, left, top, 0, (veinBg.getHeight() / 8) * 2, veinBg.getWidth(), veinBg.getHeight() / 8);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int j2 = 0; j2 < 3; j2++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * j2 + left + veinBg.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + veinBg.getWidth() + 2 + numberWidth(val, 4), top + veinBg.getHeight() / 8 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = veinBg.getWidth() + numberWidth(1000, 4);
            } else {
                GameScreen.gfx.setColor(0xffffff);
                String vs = "\u7b49\u7ea7\uff1a";
                if (!flag1)
                    vs = "\u7b49\u7ea7";
                TextPainter.drawStringMaybeOutlined((new StringBuffer()).append(vs).append(s).toString(), left, top, 20, true);
                offsetBase = measureText((new StringBuffer()).append(vs).append(10000).toString()) + 2;
            }
            break;

        case 1: // '\001'
            if (flag) {
                Image img = GameMain.getUiBank().getImage(16);
                graphics.drawImage(img, left, top, 20);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int k = 0; k < 3; k++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * k + left + img.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + img.getWidth() + 2 + numberWidth(val, 4), top + img.getHeight() / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = img.getWidth() + numberWidth(1000, 4) + 8;
            } else {
                graphics.drawImage(GameMain.getUiBank().getImage(16), left, top, 20);
                UiImages.newPicImages.getImage(92);
                ImageClipper.drawRegion(UiImages.newPicImages.currentImage, left + GameMain.getUiBank().getImageWidth(16) + 5, top, 0, 39, 25, 13, 20);
                drawNumber(graphics, Integer.parseInt(s), 36 + left + GameMain.getUiBank().getImageWidth(16) + 5 + 25 + 4, top + 3, 4);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        case 2: // '\002'
            if (flag) {
                Image img = UiImages.uiImages.getImage(38);
                graphics.drawImage(img, left, top, 20);
                if (!valid) {
                    GameScreen.gfx.setColor(0xffffff);
                    for (int l = 0; l < 3; l++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * l + left + img.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(s), left + img.getWidth() + 2 + numberWidth(val, 4), top + img.getHeight() / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = img.getWidth() + numberWidth(1000, 4) + 8;
            } else {
                graphics.drawImage(UiImages.uiImages.getImage(38), left, top, 20);
                UiImages.newPicImages.getImage(92);
                ImageClipper.drawRegion(UiImages.newPicImages.currentImage, left + UiImages.uiImages.getImageWidth(38) + 5, top, 0, 13, 25, 13, 20);
                drawNumber(graphics, Integer.parseInt(s), 36 + left + UiImages.uiImages.getImageWidth(38) + 5 + 25 + 4, top + 3, 4);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        default:
            break;
        }
        return offsetBase;
    }

    /**
     * Same contract as drawStatValue. In text mode the label is drawn in 0xfdff6a, then the value
     * in white immediately after the label's measured width.
     */
    public int drawStatLabel(Graphics graphics, int left, int top, int i, String label, boolean flag, boolean flag1) {
        int offsetBase = 0;
        if (label == null)
            label = "1000";
        int w = 2;
        Image array = UiImages.newPicImages.getImage(92);
        int val = 0;
        boolean valid = true;
        // "？？？" marks a hidden value, drawn as placeholder icons
        if (label.equals("\uff1f\uff1f\uff1f"))
            valid = false;
        else
            val = Integer.parseInt(label);
        String s;
        switch (i) {
        case 3: // '\003'
            if (flag) {
                graphics.drawImage(UiImages.uiImages.getImage(46), left, top, 20);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int j = 0; j < 3; j++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * j + left + UiImages.uiImages.getImage(46).getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                    // When hidden, the advance is the width of image 92 plus the text width of
                    // "10000", not the digit-strip width used when a value is shown.
                    offsetBase = array.getWidth() + measureText("10000");
                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + UiImages.uiImages.getImage(46).getWidth() + 2 + numberWidth(val, 4), top + UiImages.uiImages.getImage(46).getHeight() / 2 - numberHeight(4) / 2, 4);
                    offsetBase = GameMain.getUiBank().currentImage.getWidth() + numberWidth(1000, 4);
                }
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u9632\u5fa1\uff1a";
                if (!flag1)
                    s = "\u9632\u5fa1";
                // The colour set just above applies to the label only; it is switched to white
                // before the value is drawn.
                TextPainter.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextPainter.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        case 4: // '\004'
            if (flag) {
                // In this method image 92 is divided into 7 rows rather than 8. Case 4 takes row
                // 5, so a height of 91 gives 13 px rows starting at y 65.
                GameScreen.drawRegion(array, left, top, 0, (array.getHeight() / 7) * 5, array.getWidth(), array.getHeight() / 7);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int j1 = 0; j1 < 3; j1++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * j1 + left + array.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + array.getWidth() + 2 + numberWidth(val, 4), top + array.getHeight() / 7 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = array.getWidth() + numberWidth(10000, 4);
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u635f\u5931\uff1a";
                if (!flag1)
                    s = "\u635f\u5931";
                TextPainter.drawStringMaybeOutlined((new StringBuffer()).append(s).append(label).toString(), left, top, 20, true);
                // This width is an estimate of 11 px per character of label plus value. A
                // 2-character label and "1000" give 11 * 6 = 66.
                offsetBase = 11 * (label.length() + s.length());
            }
            break;

        case 5: // '\005'
            if (flag) {
                GameScreen.drawRegion(array, left, top, 0, (array.getHeight() / 7) * 4, array.getWidth(), array.getHeight() / 7);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int k1 = 0; k1 < 3; k1++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * k1 + left + array.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2 - numberHeight(4) / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + array.getWidth() + 2 + numberWidth(val, 4), top + array.getHeight() / 7 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = array.getWidth() + numberWidth(1000, 4);
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u7ecf\u9a8c\uff1a";
                if (!flag1)
                    s = "\u7ecf\u9a8c";
                TextPainter.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextPainter.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                offsetBase = 11 * (label.length() + s.length());
            }
            break;

        case 6: // '\006'
            if (flag) {
                GameScreen.drawRegion(array, left, top, 0, (array.getHeight() / 7) * 6, array.getWidth(), array.getHeight() / 7);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int l1 = 0; l1 < 3; l1++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * l1 + left + array.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + array.getWidth() + 2 + numberWidth(val, 4), top + array.getHeight() / 7 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = array.getWidth() + numberWidth(1000, 4);
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u91d1\u94b1\uff1a";
                if (!flag1)
                    s = "\u91d1\u94b1";
                TextPainter.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextPainter.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                offsetBase = 11 * (label.length() + s.length());
            }
            break;

        case 7: // '\007'
            if (flag) {
                GameScreen.drawRegion(array, left, top, 0, (array.getHeight() / 7) * 5, array.getWidth(), array.getHeight() / 7);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int i2 = 0; i2 < 3; i2++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * i2 + left + array.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + array.getWidth() + 2 + numberWidth(val, 4), top + array.getHeight() / 7 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = array.getWidth() + numberWidth(1000, 4);
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u5fbd\u7ae0\uff1a";
                if (!flag1)
                    s = "\u5fbd\u7ae0";
                TextPainter.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextPainter.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                offsetBase = 11 * (label.length() + s.length());
            }
            break;

        case 8: // '\b'
            if (flag) {
                GameScreen.drawRegion(array, left, top, 0, (array.getHeight() / 7) * 2, array.getWidth(), array.getHeight() / 7);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int j2 = 0; j2 < 3; j2++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * j2 + left + array.getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + array.getWidth() + 2 + numberWidth(val, 4), top + array.getHeight() / 7 / 2 - numberHeight(4) / 2, 4);
                }
                offsetBase = array.getWidth() + numberWidth(1000, 4);
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u7b49\u7ea7\uff1a";
                if (!flag1)
                    s = "\u7b49\u7ea7";
                TextPainter.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextPainter.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                offsetBase = 11 * (label.length() + s.length());
            }
            break;

        case 1: // '\001'
            if (flag) {
                graphics.drawImage(GameMain.getUiBank().getImage(16), left, top, 20);
                GameScreen.gfx.setColor(0xffffff);
                if (!valid) {
                    for (int k = 0; k < 3; k++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * k + left + GameMain.getUiBank().getImage(16).getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                    offsetBase = array.getWidth() + measureText("10000");
                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + GameMain.getUiBank().getImage(16).getWidth() + 2 + numberWidth(val, 4), top + GameMain.getUiBank().getImage(16).getHeight() / 2 - numberHeight(4) / 2, 4);
                    offsetBase = GameMain.getUiBank().currentImage.getWidth() + numberWidth(1000, 4);
                }
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u751f\u547d\uff1a";
                if (!flag1)
                    s = "\u751f\u547d";
                TextPainter.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextPainter.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                int s1 = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
                offsetBase = measureText((new StringBuffer()).append(label).append(10000).toString()) + 2;
            }
            break;

        case 2: // '\002'
            if (flag) {
                graphics.drawImage(UiImages.uiImages.getImage(38), left, top, 20);
                if (!valid) {
                    GameScreen.gfx.setColor(0xffffff);
                    for (int l = 0; l < 3; l++)
                        graphics.drawImage(UiImages.newPicImages.getImage(98), UiImages.newPicImages.getImage(98).getWidth() * l + left + UiImages.uiImages.getImage(38).getWidth() + 2, top + GameMain.getUiBank().currentImage.getHeight() / 2, 4 | 2);

                    offsetBase = array.getWidth() + measureText("10000");
                } else {
                    drawNumber(graphics, Integer.parseInt(label), left + UiImages.uiImages.getImage(38).getWidth() + 2 + numberWidth(val, 4), top + UiImages.uiImages.getImage(38).getHeight() / 2 - numberHeight(4) / 2, 4);
                    offsetBase = GameMain.getUiBank().currentImage.getWidth() + numberWidth(1000, 4);
                }
            } else {
                GameScreen.gfx.setColor(0xfdff6a);
                s = "\u653b\u51fb\uff1a";
                if (!flag1)
                    s = "\u653b\u51fb";
                TextPainter.drawStringMaybeOutlined(s, left, top, 20, true);
                GameScreen.gfx.setColor(0xffffff);
                TextPainter.drawStringMaybeOutlined(label, left + measureText(s), top, 20, true);
                offsetBase = measureText((new StringBuffer()).append(s).append(10000).toString()) + 2;
            }
            break;

        default:
            break;
        }
        return offsetBase;
    }

    /**
     * Handles the last key pressed. Each action accepts a negative key code or its numeric keypad
     * digit.
     */
    public void handleKey2() {
        switch (GameScreen.lastKey) {
        case -7:
        case 49: // '1'
            // Key -7 or '1' forwards event 1 to the board.
            game.board.onEvent(1);
            break;

        case -3:
        case 52: // '4'
            // This test reads selectedSide before it is changed below. Leaving side 1 starts the
            // slide with scrollPixels at -240, direction 2 and animStep reset to 0.
            if (selectedSide == 1) {
                scrollPixels = -240;
                direction = 2;
                animStep = 0;
            }
            selectedSide = GameScreen.prevIndex(selectedSide, 2, false);
            break;

        case -4:
        case 54: // '6'
            // Mirror of the left move: leaving side 0 starts the slide with overlayOffset at 240,
            // direction 1 and animStep reset to 0.
            if (selectedSide == 0) {
                overlayOffset = 240;
                direction = 1;
                animStep = 0;
            }
            selectedSide = GameScreen.nextIndex(selectedSide, 2, false);
            break;

        case -2:
        case 56: // '8'
            // The index range is itemCount - 1, which is 0 or negative when itemCount is 0 or 1.
            // The check below keeps firstVisible from going below 0.
            firstVisible = GameScreen.nextIndex(firstVisible, itemCount - 1, false);
            if (firstVisible < 0)
                firstVisible = 0;
            DebugLog.log((new StringBuffer()).append("starnum=").append(firstVisible).toString());
            // arrowDir records the last scroll direction: 2 after '8' or -2, 1 after '2' or -1.
            arrowDir = 2;
            break;

        case -1:
        case 50: // '2'
            // Same range and floor as the downward move, stepping the other way.
            firstVisible = GameScreen.prevIndex(firstVisible, itemCount - 1, false);
            if (firstVisible < 0)
                firstVisible = 0;
            DebugLog.log((new StringBuffer()).append("starnum=").append(firstVisible).toString());
            arrowDir = 1;
            break;

        default:
            break;
        }
    }
}
