/*
 * Runs one game-wide popup whose state lives entirely in static fields, so only one dialog exists
 * at a time. A show method (plain text, message by id, state animation, yes/no choice, list,
 * counter, or a queue of texts) fills the shared TextBox, sets type and contentHeight, and marks
 * the dialog active and opening. paint runs every frame: it grows the frame, draws the body for
 * the current type, reads GameScreen.lastKey and calls close. The closing animation then clears
 * active and may notify the Releasable stored by init. Callers poll isBusy, isOkPressed,
 * isCancelPressed, getSelectedIndex and getCounterValue, and init must run first because closing
 * can call the Releasable it stores.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Dialog {
    /**
     * Inner margins between the frame edge and its text. init ends by setting both to 6 through
     * setBackgroundWithOverlay, so the 7 here only holds before init.
     */
    private static int paddingX = 7;
    private static int paddingY = 7;
    /**
     * True from a show call until the closing animation drops the frame below zero height. While
     * it is false, paint draws no dialog and only advances any queued messages.
     */
    private static boolean active;
    /**
     * Selects the body paint draws: 0 text, 1 yes/no choice, 2 list, 3 counter, 4 message by id, 6
     * state animation. With 5, paint draws the archive soft key bar instead of a frame.
     */
    public static byte type;
    private static int depth;
    /**
     * Id given to showChoice, showList or showCounter, and -1 for text, message, animation and
     * showConfirm dialogs. When it is not -1, isOkPressed returns false and a confirmed close
     * calls the callback's stop instead.
     */
    private static int dialogId = -1;
    /**
     * Id of the last showMulti call. Once the whole queue has been shown, a value other than -1
     * makes advanceMulti call the callback's release.
     */
    private static int callbackId = -1;
    private static boolean hasTitle;
    /**
     * One text layout shared by every dialog type, so each show call replaces the text of the
     * dialog before it.
     */
    private static TextBox renderer = new TextBox();
    private static DialogListener listener;
    private static int frameCounter;
    /**
     * Number of paints before the dialog closes by itself; -1 means it waits for a confirm key
     * instead.
     */
    private static int timeout;
    /**
     * opening and closing drive the grow and shrink steps in paint. opened is true only while the
     * frame is at full size, and the body is drawn and keys are read only then.
     */
    private static boolean opening;
    private static boolean closing;
    private static boolean opened;
    /**
     * When true, paint keeps screenHeight as the frame height instead of fitting the frame to
     * contentHeight.
     */
    private static boolean fixedHeight = false;
    /**
     * Pixel height the body needs, computed by each show method. paint adds twice paddingY to it
     * to get the fitted frame height.
     */
    private static int contentHeight;
    private static String leftLabel;
    private static String rightLabel;
    /**
     * Counter value, held within minValue..maxValue by the key handling; showCounter starts it at
     * minValue.
     */
    private static int counterValue;
    private static int minValue;
    private static int maxValue;
    private static String[] options;
    /**
     * Messages queued by showMulti. multiIndex is the next one to show, and multiDuration is
     * handed to showText for each of them.
     */
    private static String[] pendingMessages = null;
    private static boolean multiActive = false;
    private static int multiIndex = 0;
    private static int multiDuration = 0;
    private static Image background;
    private static Image overlay;
    private static Image icon;
    private static int iconFrame;
    /**
     * Handed to drawFrame as its fill settings. When imageY is 100, imageX is the fill color;
     * otherwise both values go to ImageFilter.fillAlpha.
     */
    private static int imageX;
    private static int imageY;
    /**
     * Animated frame size. Show methods do not reset it, so each dialog grows from the size the
     * previous close left behind.
     */
    private static int curWidth;
    private static int curHeight;
    /**
     * Upper bounds for the frame, capped at 240 x 320 by setScreenSize. paint still centres the
     * frame in the fixed 240 x 320 area.
     */
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    /**
     * Set when a choice, list or counter is confirmed, or when a choice or list is cancelled. Only
     * reset clears these flags.
     */
    private static boolean okPressed;
    private static boolean cancelPressed;
    /**
     * Highlighted list row, which the up and down keys wrap within 0..options.length-1. Choice
     * dialogs set it to -1 when they close.
     */
    private static int selectedIndex;
    // 文字颜色
    private static int textColor;
    private static int normalColor;
    private static int selectedColor;

    private static int focusTimer;
    private static String primaryFont;
    private static String secondaryFont;
    private static boolean shadowFlag;
    private static boolean outlineFlag;
    /**
     * Passed to every TextBox.lineHeightWithPadding call, so it changes line height and thus every
     * layout size. close clears it, and only showAnimation and showMessageById set it.
     */
    private static boolean highlighted;
    private static int fontSize;
    /**
     * Set by init. paint calls stop after a confirmed dialog with an id, and advanceMulti calls
     * release after a queue with an id, so both need init to have run.
     */
    private static Releasable callback;
    private static int blinkFrame;
    /**
     * Counts 0 to 12 and wraps, one step per paint of the animation dialog. animFrame / 2 % 3
     * picks the highlighted dot.
     */
    private static int animFrame;
    /**
     * Line index into MainCanvas.stringsA for the message dialog. It is also the frame passed to
     * specialTipImages.getImage for the centred part of the header.
     */
    public static int textId = -1;


    public final static int[] PING_PONG = new int[] { 0, 1, 2, 1 };
    public static int lastKey = -1;
    /**
     * Loads the frame and button images and then applies the default style. An image that fails to
     * load is left null; a null button image just means drawIcon draws nothing.
     */
    public static void init(Releasable releasable) {
        callback = releasable;
        Image boxImage = null;
        Image buttonImage = null;

        try {
            boxImage = Image.createImage("/box.png");
            buttonImage = Image.createImage("/button.png");
        } catch (Exception ignored) {
        }

        setHighlighted(false);
        setFontSize(2);
        setFonts("|", "\\", true, false);
        setColors(20352, 0, 255, 16711680);
        setScreenSize(240, 320, false);
        setBackground(boxImage, 16777215, 95, 15, 15);
        setListener((DialogListener)null);
        setIcon(buttonImage);
        // The tip images are loaded only while StageScreen.tipImage is null and are shared through
        // StageScreen. An IOException is only printed and leaves the remaining images null.
        if (StageScreen.tipImage == null) {
            try {
                StageScreen.tipImage = Image.createImage("/tip.png");
                StageScreen.tipImage2 = Image.createImage("/tip2.png");
                StageScreen.tipImage3 = Image.createImage("/tip3.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Replaces the box image and 15 pixel padding set just above. The frame becomes tipImage2
        // with tipImage3 as the corner overlay, imageY 100 selects an opaque fill in color 0, and
        // padding becomes 6.
        setBackgroundWithOverlay(StageScreen.tipImage2, 0, 100, 6, 6, StageScreen.tipImage3);
        // Replaces the renderer's default color that setColors set above, so the order of these
        // two calls matters.
        setTextStyle(16777215);
    }



    /**
     * Opens a sample dialog picked by the last key, but only while no dialog or queue is running.
     * Using MIDP key codes, # opens the list, 0 the choice, * the text, 9 the counter and 7 a
     * three-message queue.
     */
    public static void showPrompt() {
        String[] list = {"000", "111", "222"};
        if (!isBusy()){
            switch (GameScreen.lastKey){
                case 35: showList(1, "以下选项：", list); break;
                case 48: showChoice(0, "是否返回主菜单？", "是", "否");break;
                case 42: showText("提示信息。按5返回", -1);break;
                case 57: showCounter(2, "数量", 0, 100);break;
                case 55: showMulti(3, list, 20);break;
            }
        }
    }

    public static int getDialogId() {
        return dialogId;
    }

    public static int getCallbackId() {
        return callbackId;
    }

    public static void setHighlighted(boolean value) {
        highlighted = value;
    }

    public static void setFontSize(int size) {
        fontSize = size;
    }

    public static void setFonts(String primary, String secondary, boolean shadow, boolean outline) {
        primaryFont = primary;
        secondaryFont = secondary;
        shadowFlag = shadow;
        outlineFlag = outline;
    }

    public static void setColors(int defaultColor, int text, int normal, int selected) {
        renderer.setDefaultColor(defaultColor);
        textColor = text;
        normalColor = normal;
        selectedColor = selected;
    }

    public static void setTextStyle(int color) {
        renderer.setDefaultColor(color);
    }

    public static void setListener(DialogListener dialogListener) {
        listener = dialogListener;
    }

    /**
     * Caps both sizes at 240 x 320. Passing fixed makes paint keep this height instead of fitting
     * the frame to the text.
     */
    public static void setScreenSize(int width, int height, boolean fixed) {
        screenWidth = Math.min(240, width);
        screenHeight = Math.min(320, height);
        fixedHeight = fixed;
    }

    public static void setBackground(Image image, int x, int y, int padX, int padY) {
        background = image;
        imageX = x;
        imageY = y;
        paddingX = padX;
        paddingY = padY;
    }

    /**
     * Same as setBackground but also stores the overlay. paint draws it on the frame corners once
     * the frame is as wide as the background image.
     */
    public static void setBackgroundWithOverlay(Image image, int x, int y, int padX, int padY, Image overlayImage) {
        background = image;
        overlay = overlayImage;
        imageX = x;
        imageY = y;
        paddingX = padX;
        paddingY = padY;
    }

    public static void setIcon(Image image) {
        icon = image;
    }

    /**
     * True while a dialog is on screen, including its closing animation. Also true while a
     * showMulti queue has not yet been finished by advanceMulti.
     */
    public static boolean isBusy() {
        return active || multiActive;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only dialogs with id -1 report a confirm here. For dialogs with an id, the confirm arrives
     * as the callback's stop when the closing animation ends.
     */
    public static boolean isOkPressed() {
        if (dialogId != -1) {
            return false;
        } else {
            return okPressed;
        }
    }

    public static boolean isCancelPressed() {
        return cancelPressed;
    }

    /**
     * Clears both result flags. For type 5 with a soft key sprite, it also resets and drops the
     * sprite and deactivates the dialog at once, with no closing animation.
     */
    public static void reset() {
        okPressed = false;
        cancelPressed = false;
        if( type == 5 && ArchiveScreen.softKeySprite != null ) {
            ArchiveScreen.softKeySprite.reset();
            ArchiveScreen.softKeySprite = null;
            active = false;
        }
    }
    /**
     * While no dialog is active, it only moves a showMulti queue forward. Otherwise it sizes and
     * animates the frame and draws it. Once the frame is fully open, it draws the body for type
     * and handles GameScreen.lastKey. Keys only call close; a later paint's closing branch
     * finishes the dialog.
     */
    public static void paint(Graphics g) {
        if (!active) {
            advanceMulti();
        } else {
            if (Dialog.type == 5) {
                ArchiveScreen.drawSoftKeyBar( 0 );
                // In soft key mode, -7 closes, and -6 first requests screen 7 and then closes.
                // Both clear selectedIndex.
                switch( GameScreen.lastKey ) {
                    case -7:
                        reset();
                        close();
                        selectedIndex = -1;
                        break;
                    case -6:
                        MainCanvas.requestScreen(7);
                        reset();
                        close();
                        selectedIndex = -1;
                        break;
                }

            } else {

                int width = screenWidth;
                int height = screenHeight;
                int frameX;
                // Fits the frame to the text: at most contentHeight plus both paddings, and at
                // least two lines plus both paddings. Example with paddingY 6 and a 20 pixel line:
                // content 60 gives 72, while content 20 gives 32, which is raised to 52.
                if (!fixedHeight) {
                    if (height > contentHeight + paddingY * 2) {
                        height = contentHeight + paddingY * 2;
                    }

                    getTextLayout();
                    if (height < TextBox.lineHeightWithPadding(highlighted, fontSize) * 2 + paddingY * 2) {
                        getTextLayout();
                        height = TextBox.lineHeightWithPadding(highlighted, fontSize) * 2 + paddingY * 2;
                    }
                }

                // Grows by a fifth of the target per paint, and opened turns true only when the
                // height passes the target. Example: height 100 goes 20, 40, 60, 80, 100; only the
                // sixth paint's 120 is clamped to 100, which sets opened and draws the body.
                if (opening) {
                    opened = false;
                    curWidth += width / 5;
                    if (curWidth > width) {
                        curWidth = width;
                    }

                    curHeight += height / 5;
                    if (curHeight > height) {
                        curHeight = height;
                        opened = true;
                        opening = false;
                    }
                } else if (closing) {
                    opened = false;
                    curWidth -= width / 5;
                    if (curWidth < 0) {
                        curWidth = 0;
                    }

                    curHeight -= height / 5;
                    if (curHeight < 0) {
                        curHeight = 0;
                        closing = false;
                        active = false;
                        if (dialogId != -1 && okPressed) {
                            reset();
                            callback.stop();
                        }

                        if (Dialog.type == 6) {
                            GameMain.changeAction(GameMain.pendingState);
                            GameMain.actionStarted = false;
                        }
                    }
                }

                // Centres the frame in a fixed 240 x 320 area regardless of screenWidth and
                // screenHeight.
                frameX = (240 - curWidth) / 2;
                int frameY = (320 - curHeight) / 2;
                drawFrame(g, background, imageX, imageY, frameX, frameY, curWidth, curHeight);
                // The corner overlay waits until the frame is at least as wide as the background
                // image.
                if (overlay != null && curWidth >= background.getWidth()) {
                    drawBorderImage(g, overlay, frameX, frameY, curWidth, curHeight);
                }

                // While animating, only the frame is drawn and no keys are handled.
                if (!opened) {
                    return;
                }

                int textY = frameY + paddingY;
                // Message dialogs move the text down by the header height taken from
                // specialTipImages frame 1.
                if (Dialog.type == 4) {
                    textY += UiImages.specialTipImages.getFrameX(1);
                }

                // When the frame is taller than the body needs, because of fixed height or the
                // two-line minimum, the body is centred vertically in the 320 pixel area instead.
                if (contentHeight + paddingY * 2 < height) {
                    textY = (320 - contentHeight) / 2;
                }

                switch(Dialog.type) {
                    case 0:
                        // Text is centred at x 120, half of the fixed 240 width. With timeout -1
                        // the dialog waits for 53 (the 5 key in MIDP) or -5. Otherwise it closes
                        // by itself after timeout paints, or earlier on those keys.
                        getTextLayout().drawTextPaged(120, textY, 17, highlighted, fontSize, true, true, 2, listener);
                        if (timeout == -1) {
                            drawIcon(g, frameX + curWidth - paddingX, frameY + curHeight - paddingY, 40);
                            if (GameScreen.lastKey == 53 || GameScreen.lastKey == -5) {
                                close();
                            }

                            return;
                        }

                        ++frameCounter;
                        if (frameCounter >= timeout) {
                            close();
                        }

                        drawIcon(g, frameX + curWidth - paddingX, frameY + curHeight - paddingY, 40);
                        if (GameScreen.lastKey == 53 || GameScreen.lastKey == -5) {
                            close();
                        }
                        break;
                    case 1:
                        g.setColor(16777215);
                        // A single line is centred at x 120; longer text is drawn from the left
                        // padding.
                        getTextLayout().drawTextPaged(getTextLayout().getLineCount() == 1 ? 120 : frameX + paddingX, textY, getTextLayout().getLineCount() == 1 ? 17 : 20, highlighted, fontSize, true, true, 2, listener);
                        g.setColor(16777215);
                        int leftX = frameX + paddingX;
                        int rightX = frameX + width - paddingX;
                        TextBox.drawStringAt(leftLabel, leftX, frameY + height - paddingY - 1 - 0, 36);
                        TextBox.drawStringAt(rightLabel, rightX, frameY + height - paddingY - 1 - 0, 40);
                        // Calls GameScreen.getDefaultResult with -6 for the left half of the frame
                        // and -7 for the right half, the same codes the switch below handles as
                        // confirm and cancel.
                        GameScreen.getDefaultResult(-6, frameX, frameY, curWidth / 2 - 1, curHeight);
                        GameScreen.getDefaultResult(-7, frameX + curWidth / 2 + 1, frameY, curWidth / 2 - 1, curHeight);
                        // -7 cancels and the other keys confirm; both clear selectedIndex. A
                        // choice therefore reports its answer only through okPressed,
                        // cancelPressed or the callback.
                        switch(GameScreen.lastKey) {
                            case -7:
                                cancelPressed = true;
                                close();
                                selectedIndex = -1;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                okPressed = true;
                                close();
                                selectedIndex = -1;
                                break;
                        }
                        break;
                    case 2:
                        int listY = textY;
                        // Options start below the title's lines plus a 5 pixel gap, matching what
                        // showList added to contentHeight.
                        if (hasTitle) {
                            getTextLayout().drawTextPaged(getTextLayout().getLineCount() == 1 ? 120 : frameX + paddingX, listY, getTextLayout().getLineCount() == 1 ? 17 : 20, highlighted, fontSize, true, true, 2, listener);
                            int lineCount = getTextLayout().getLineCount();
                            getTextLayout();
                            listY += lineCount * TextBox.lineHeightWithPadding(highlighted, fontSize) + 5;
                        }

                        for(int index = 0; index < options.length; ++index) {
                            g.setColor(index == selectedIndex ? selectedColor : normalColor);
                            TextBox.drawStringAt(options[index], 120, listY - 0, 17);
                            if (selectedIndex == index) {
                            }

                            // Each option's hit rectangle is its text width plus 10 pixels on each
                            // side, 13 pixels high and centred in the row. It is registered under
                            // 1000 + index.
                            int hitX = 120 - GameScreen.font.stringWidth(options[index]) / 2 - 10;
                            getTextLayout();
                            int hitY = listY + (TextBox.lineHeightWithPadding(highlighted, fontSize) - 13) / 2;
                            int hitWidth = GameScreen.font.stringWidth(options[index]) + 20;
                            getTextLayout();
                            GameScreen.getDefaultResult(1000 + index, hitX, hitY, hitWidth, 13);
                            getTextLayout();
                            listY += TextBox.lineHeightWithPadding(highlighted, fontSize);
                        }

                        // Confirm and cancel leave selectedIndex unchanged, so getSelectedIndex
                        // gives the chosen row afterwards. Up and down wrap: with three options,
                        // down from 2 goes to 0 and up from 0 goes to 2. 56 and 50 are the 8 and 2
                        // keys in MIDP.
                        switch(GameScreen.lastKey) {
                            case -7:
                                cancelPressed = true;
                                close();
                                break;
                            case -5:
                            case 53:
                                okPressed = true;
                                close();
                                break;
                            case -2:
                            case 56:
                                ++selectedIndex;
                                if (selectedIndex > options.length - 1) {
                                    selectedIndex = 0;
                                }
                                break;
                            case -1:
                            case 50:
                                --selectedIndex;
                                if (selectedIndex < 0) {
                                    selectedIndex = options.length - 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        int counterY = textY;
                        if (hasTitle) {
                            getTextLayout().drawTextPaged(getTextLayout().getLineCount() == 1 ? 120 : frameX + paddingX, counterY, getTextLayout().getLineCount() == 1 ? 17 : 20, highlighted, fontSize, true, true, 2, listener);
                            int titleLines = getTextLayout().getLineCount();
                            getTextLayout();
                            counterY += titleLines * TextBox.lineHeightWithPadding(highlighted, fontSize) + 5;
                        }

                        g.setColor(16711935);
                        TextBox.drawStringAt("" + counterValue, 120, counterY - 0, 17);
                        getTextLayout();
                        int lineHeight = TextBox.lineHeightWithPadding(highlighted, fontSize);
                        int arrowWidth = 40;
                        int arrowHeight = 13;
                        // The left half of the value row is registered as 52 and the right half as
                        // 54. Each half is registered only while the value can still move that
                        // way.
                        if (counterValue > minValue) {
                            GameScreen.getDefaultResult(52, 120 - curWidth / 2, counterY, curWidth / 2 - 1, lineHeight);
                        }

                        if (counterValue < maxValue) {
                            GameScreen.getDefaultResult(54, 121, counterY, curWidth / 2 - 1, lineHeight);
                        }

                        blinkFrame = (blinkFrame + 1) % 4;
                        g.setColor(textColor);
                        int confirmX = frameX + paddingX;
                        int backX = frameX + width - paddingX;
                        TextBox.drawStringAt("确认", confirmX, frameY + height - paddingY - 1 - 0, 36);
                        TextBox.drawStringAt("返回", backX, frameY + height - paddingY - 1 - 0, 40);
                        int labelY = frameY + height - paddingY - 1 - 0;
                        getTextLayout();
                        int confirmHitY = labelY - TextBox.lineHeightWithPadding(highlighted, fontSize);
                        getTextLayout();
                        int confirmHitWidth = TextBox.lineHeightWithPadding(highlighted, fontSize) * 2;
                        getTextLayout();
                        GameScreen.getDefaultResult(-5, confirmX, confirmHitY, confirmHitWidth, TextBox.lineHeightWithPadding(highlighted, fontSize));
                        getTextLayout();
                        int backHitX = backX - TextBox.lineHeightWithPadding(highlighted, fontSize) * 2;
                        int backLabelY = frameY + height - paddingY - 1 - 0;
                        getTextLayout();
                        int backHitY = backLabelY - TextBox.lineHeightWithPadding(highlighted, fontSize);
                        getTextLayout();
                        int backHitWidth = TextBox.lineHeightWithPadding(highlighted, fontSize) * 2;
                        getTextLayout();
                        GameScreen.getDefaultResult(-7, backHitX, backHitY, backHitWidth, TextBox.lineHeightWithPadding(highlighted, fontSize));
                        if (GameScreen.releasedKey != 268435455) {
                            focusTimer = 0;
                        }

                        // Once GameScreen.frameCounter exceeds 5, the held key is read instead of
                        // lastKey, so a held key can step the value on later paints. The value
                        // stays within minValue..maxValue; 54 and 52 are the 6 and 4 keys in MIDP.
                        switch(GameScreen.frameCounter > 5 ? GameScreen.heldKey : GameScreen.lastKey) {
                            default:
                                break;
                            case -7:
                                close();
                                break;
                            case -6:
                            case -5:
                            case 53:
                                okPressed = true;
                                close();
                                break;
                            case -4:
                            case 54:
                                if (counterValue < maxValue) {
                                    ++counterValue;
                                }
                                break;
                            case -3:
                            case 52:
                                if (counterValue > minValue) {
                                    --counterValue;
                                }
                        }
                        break;
                    case 4:
                        // Draws header frame 1 at the top and the frame chosen by textId centred
                        // on it. Each laid-out line is then drawn with an outline, one line height
                        // apart.
                        UiImages.specialTipImages.getImage(1);
                        UiImages.specialTipImages.drawFrame(120, frameY + paddingY, 17);
                        UiImages.specialTipImages.getImage(textId);
                        UiImages.specialTipImages.drawFrame(120, frameY + paddingY + UiImages.specialTipImages.getFrameX(1) / 2, 3);

                        for(int line = 0; line < getTextLayout().getLineCount(); ++line) {
                            String lineText = getTextLayout().getLine(line);
                            getTextLayout();
                            TextBox.drawOutlinedString(lineText, 1367990, 603304, 120, textY + line * TextBox.lineHeightWithPadding(highlighted, fontSize), 17, true);
                        }

                        // With timeout -1, the whole frame is registered as 53, and the dialog
                        // closes on 53 or -5. Otherwise it closes after timeout paints.
                        if (timeout == -1) {
                            drawIcon(g, frameX + curWidth - paddingX, frameY + curHeight - paddingY, 40);
                            GameScreen.getDefaultResult(53, frameX, frameY, curWidth, curHeight);
                            if (GameScreen.lastKey == 53 || GameScreen.lastKey == -5) {
                                close();
                            }

                            return;
                        }

                        ++frameCounter;
                        if (frameCounter >= timeout) {
                            close();
                        }
                        break;
                    case 6:
                        // Two slot images 91 pixels apart. The left slot shows the sprite for
                        // GameMain.lastRequestedState and the right the one for pendingState: 1
                        // picks walkUpSprite, 2 runLeftSprite and any other value upSprite.
                        int leftSlotX = 78;
                        int rightSlotX = 169;
                        int slotY = 180;
                        g.drawImage(UiImages.uiImages.getImage(23), leftSlotX, slotY, 1 | 2);
                        g.drawImage(UiImages.uiImages.getImage(23), rightSlotX, slotY, 1 | 2);
                        GameScreen.gfx.drawImage(GameMain.getMiscPics().getFrameWithAlpha(34, (byte)-1, 70), leftSlotX, slotY - 1 - 5, 3);
                        GameScreen.gfx.drawImage(GameMain.getMiscPics().getFrameWithAlpha(34, (byte)-1, 70), rightSlotX, slotY - 1 - 5, 3);
                        Animation leftAnim = GameMain.lastRequestedState == 1 ? Player2.walkUpSprite : (GameMain.lastRequestedState == 2 ? Player2.runLeftSprite : Player2.upSprite);
                        Animation rightAnim = GameMain.pendingState == 1 ? Player2.walkUpSprite : (GameMain.pendingState == 2 ? Player2.runLeftSprite : Player2.upSprite);
                        leftAnim.draw(leftSlotX, slotY - 5, 20, 0, -1);
                        rightAnim.draw(rightSlotX, slotY - 5, 20, 0, -1);
                        leftAnim.nextFrame();
                        rightAnim.nextFrame();

                        int dot;
                        // Draws three dots between the slots; the one at animFrame / 2 % 3 comes
                        // from newPicImages instead. Example: animFrame 5 gives 2, so the third
                        // dot is highlighted.
                        for(dot = 0; dot < 3; ++dot) {
                            if (dot != animFrame / 2 % 3) {
                                UiImages.uiImages.getImage(12);
                                UiImages.uiImages.draw(leftSlotX + 30 + dot * 10, slotY - 12, 3, 2);
                            }
                        }

                        for(dot = 0; dot < 3; ++dot) {
                            if (dot == animFrame / 2 % 3) {
                                UiImages.newPicImages.getImage(111);
                                UiImages.newPicImages.drawFrame(leftSlotX + 30 + dot * 10, slotY - 12, 3);
                            }
                        }

                        // Wraps after 12, so the values 0..12 give dot indices
                        // 0,0,1,1,2,2,0,0,1,1,2,2,0.
                        ++animFrame;
                        if (animFrame > 12) {
                            animFrame = 0;
                        }

                        if (timeout == -1) {
                            drawIcon(g, frameX + curWidth - paddingX, frameY + curHeight - paddingY, 40);
                            GameScreen.getDefaultResult(53, frameX, frameY, curWidth, curHeight);
                            if (GameScreen.lastKey == 53 || GameScreen.lastKey == -5) {
                                close();
                            }

                            return;
                        }

                        ++frameCounter;
                        if (frameCounter >= timeout) {
                            close();
                        }
                }

            }
        }
    }

    /**
     * Opens a plain text dialog with timeout -1, so it stays until a confirm key. The text wraps
     * to the frame width minus both paddings. contentHeight is the line count times the line
     * height, plus the icon height when there is an icon.
     */
    public static void showText(String text, int duration) {
        type = 0;
        dialogId = -1;
        ++depth;
        frameCounter = 0;
        timeout = -1;
        opening = true;
        closing = false;
        opened = false;
        active = true;
        int margin = 0;
        int maxWidth = screenWidth - paddingX * 2 - margin;
        int maxHeight = screenHeight - paddingY * 2;
        getTextLayout();
        // Keeps whole lines only. With screenHeight 320, paddingY 6 and a 20 pixel line, 308 / 20
        // gives 15 lines, so the layout gets 300 pixels.
        int maxLines = maxHeight / TextBox.lineHeightWithPadding(highlighted, fontSize);
        getTextLayout();
        layoutText(text, maxWidth, maxLines * TextBox.lineHeightWithPadding(highlighted, fontSize));
        int lineCount = getTextLayout().getLineCount();
        getTextLayout();
        contentHeight = lineCount * TextBox.lineHeightWithPadding(highlighted, fontSize);
        if (icon != null) {
            contentHeight += icon.getHeight();
        }

    }

    public static void hideTip(int timer) {
        Player2.debugFlag = false;
    }

    /**
     * Opens the state-change animation with a fixed 130 pixel body. With timer -1 it waits for a
     * key and adds room for the icon; otherwise it closes after timer paints.
     */
    public static void showAnimation(int timer) {
        setHighlighted(true);
        type = 6;
        dialogId = -1;
        ++depth;
        frameCounter = 0;
        timeout = timer;
        opening = true;
        closing = false;
        opened = false;
        active = true;
        contentHeight = 130;
        if (timer == -1 && icon != null) {
            contentHeight += icon.getHeight();
        }

    }

    /**
     * Opens a message dialog using line id of MainCanvas.stringsA. It measures with highlighted
     * forced true, and contentHeight adds the header height. The icon height is added only when
     * the dialog waits for a key.
     */
    public static void showMessageById(int id, int timer) {
        setHighlighted(true);
        type = 4;
        textId = id;
        dialogId = -1;
        ++depth;
        frameCounter = 0;
        timeout = timer;
        opening = true;
        closing = false;
        opened = false;
        active = true;
        String str = MainCanvas.stringsA.getLine(id);
        int doublePadding = paddingX * 2;
        int maxWidth = screenWidth - doublePadding - 0;
        int maxHeight = screenHeight - paddingY * 2;
        getTextLayout();
        int maxLines = maxHeight / TextBox.lineHeightWithPadding(true, fontSize);
        getTextLayout();
        layoutText(str, maxWidth, maxLines * TextBox.lineHeightWithPadding(true, fontSize));
        int lineCount = getTextLayout().getLineCount();
        getTextLayout();
        contentHeight = lineCount * TextBox.lineHeightWithPadding(true, fontSize) + UiImages.specialTipImages.getFrameX(1);
        if (timer == -1 && icon != null) {
            contentHeight += icon.getHeight();
        }

    }

    /**
     * A choice with id -1, so the answer is read through isOkPressed and isCancelPressed rather
     * than the callback.
     */
    public static void showConfirm(String text, String yesLabel, String noLabel) {
        showChoice(-1, text, yesLabel, noLabel);
    }

    /**
     * Lays out the question and reserves two more line heights for the yes and no labels drawn at
     * the bottom corners. frameCounter and timeout are left alone because a choice closes only on
     * a key.
     */
    public static void showChoice(int id, String text, String yesLabel, String noLabel) {
        type = 1;
        dialogId = id;
        ++depth;
        opening = true;
        closing = false;
        opened = false;
        active = true;
        leftLabel = yesLabel;
        rightLabel = noLabel;
        int doublePadding = paddingX * 2;
        int maxWidth = screenWidth - doublePadding - 0;
        int maxHeight = screenHeight - paddingY * 2;
        getTextLayout();
        int maxLines = maxHeight / TextBox.lineHeightWithPadding(highlighted, fontSize);
        getTextLayout();
        layoutText(text, maxWidth, maxLines * TextBox.lineHeightWithPadding(highlighted, fontSize));
        int lineCount = getTextLayout().getLineCount();
        getTextLayout();
        int textHeight = lineCount * TextBox.lineHeightWithPadding(highlighted, fontSize);
        getTextLayout();
        contentHeight = textHeight + TextBox.lineHeightWithPadding(highlighted, fontSize) * 2;
    }

    /**
     * items must not be null, since items.length is read. A null or empty title is skipped;
     * otherwise the title adds its lines plus 5 pixels. Example with a 20 pixel line: one title
     * line and three items give 20 + 5 + 60 = 85.
     */
    public static void showList(int id, String title, String[] items) {
        type = 2;
        dialogId = id;
        ++depth;
        selectedIndex = 0;
        opening = true;
        closing = false;
        opened = false;
        active = true;
        contentHeight = 0;
        hasTitle = false;
        if (title != null && !title.equals("")) {
            hasTitle = true;
            int doublePadding = paddingX * 2;
            int maxWidth = screenWidth - doublePadding - 0;
            int maxHeight = screenHeight - paddingY * 2;
            getTextLayout();
            int maxLines = maxHeight / TextBox.lineHeightWithPadding(highlighted, fontSize);
            getTextLayout();
            layoutText(title, maxWidth, maxLines * TextBox.lineHeightWithPadding(highlighted, fontSize));
            int lineCount = getTextLayout().getLineCount();
            getTextLayout();
            contentHeight = lineCount * TextBox.lineHeightWithPadding(highlighted, fontSize) + 5;
        }

        options = items;
        int baseHeight = contentHeight;
        int itemCount = items.length;
        getTextLayout();
        contentHeight = baseHeight + itemCount * TextBox.lineHeightWithPadding(highlighted, fontSize);
    }

    /**
     * The height is the title, plus one line and 5 pixels for the value, plus two lines for the
     * labels. Example with one title line of 20 pixels: 25 + 25 + 40 = 90. If min is above max,
     * the value stays at min because neither key can move it.
     */
    public static void showCounter(int id, String title, int min, int max) {
        type = 3;
        dialogId = id;
        ++depth;
        opening = true;
        closing = false;
        opened = false;
        active = true;
        contentHeight = 0;
        hasTitle = false;
        if (title != null && !title.equals("")) {
            hasTitle = true;
            int doublePadding = paddingX * 2;
            int maxWidth = screenWidth - doublePadding - 0;
            int maxHeight = screenHeight - paddingY * 2;
            getTextLayout();
            int maxLines = maxHeight / TextBox.lineHeightWithPadding(highlighted, fontSize);
            getTextLayout();
            layoutText(title, maxWidth, maxLines * TextBox.lineHeightWithPadding(highlighted, fontSize));
            int lineCount = getTextLayout().getLineCount();
            getTextLayout();
            contentHeight = lineCount * TextBox.lineHeightWithPadding(highlighted, fontSize) + 5;
        }

        int baseHeight = contentHeight;
        getTextLayout();
        int valueRowHeight = TextBox.lineHeightWithPadding(highlighted, fontSize) + 5;
        getTextLayout();
        contentHeight = baseHeight + (valueRowHeight + TextBox.lineHeightWithPadding(highlighted, fontSize) * 2);
        minValue = min;
        maxValue = max;
        counterValue = minValue;
    }

    public static int getCounterValue() {
        return counterValue;
    }

    /**
     * Only starts the shrink animation. active, and so isBusy, stays true until paint finishes the
     * close. It also clears highlighted, so the next dialog uses normal line height unless its
     * show method sets highlighted again.
     */
    public static void close() {
        --depth;
        frameCounter = 0;
        closing = true;
        opened = false;
        highlighted = false;
    }

    /**
     * With no image, it draws a filled rectangle with a border. Otherwise the image holds two
     * square tiles side by side: the left one for corners and the right one for edges, each drawn
     * with different transform arguments. Nothing is drawn until the frame is larger than two
     * tiles in both directions.
     */
    public static void drawFrame(Graphics g, Image image, int imageX, int imageY, int x, int y, int w, int h) {
        if (image == null) {
            g.setColor(16777215);
            g.fillRect(x, y, w - 1, h - 1);
            g.setColor(255);
            g.drawRect(x, y, w - 1, h - 1);
        } else {
            int tile = image.getWidth() / 2;
            if (w > tile * 2 && h > tile * 2) {
                // An imageY of 100 selects an opaque fill in imageX's color. Any other value is
                // passed to ImageFilter.fillAlpha together with imageX.
                if (imageY == 100) {
                    g.setColor(imageX);
                    g.fillRect(x, y, w, h);
                    if (type == 6) {
                        g.setClip(x, y, w, h);
                        UiImages.newPicImages.getImage(105);
                        UiImages.newPicImages.drawFrame(0, 0, 20);
                        ImageFilter.fillAlpha(x, y, w, h, 72506, 80);
                    }
                } else {
                    ImageFilter.fillAlpha(x, y, w, h, imageX, imageY);
                }

                int i;
                // Edge tiles run along the top and bottom, then the left and right sides, and the
                // corners are drawn last over them. Example: a 30 pixel wide image gives 15 pixel
                // tiles, so w 200 takes 13 tiles covering 195 pixels.
                for(i = 0; i < w / tile; ++i) {
                    ImageFilter.drawRegion(image, x + i * tile, y, tile, 0, tile, tile, 20);
                    ImageFilter.drawRegionTransformed(image, x + i * tile, y + h - tile, tile, 0, tile, tile, 0, 3);
                }

                for(i = 0; i < h / tile; ++i) {
                    ImageFilter.drawRegionTransformed(image, x, y + i * tile, tile, 0, tile, tile, 0, 6);
                    ImageFilter.drawRegionTransformed(image, x + w - tile, y + i * tile, tile, 0, tile, tile, 0, 7);
                }

                ImageFilter.drawRegion(image, x, y, 0, 0, tile, tile, 20);
                ImageFilter.drawRegionTransformed(image, x + w - tile, y, 0, 0, tile, tile, 0, 5);
                ImageFilter.drawRegionTransformed(image, x + w - tile, y + h - tile, 0, 0, tile, tile, 0, 3);
                ImageFilter.drawRegionTransformed(image, x, y + h - tile, 0, 0, tile, tile, 0, 6);
            }
        }
    }

    /**
     * Places the overlay at the four frame corners: at the top right with a plain drawImage, and
     * at the other three through the GameScreen sprite helpers.
     */
    private static void drawBorderImage(Graphics g, Image image, int x, int y, int w, int h) {
        g.drawImage(image, x + w, y, 40);
        GameScreen.drawSpriteMirrorH(image, x, y, 36);
        GameScreen.drawSpriteMirrorV(image, x + w, y + h, 24);
        GameScreen.drawSprite(image, x, y + h, 20, 3);
    }

    /**
     * The icon image holds two frames side by side. iconFrame counts 0..3, and iconFrame / 2 shows
     * each frame for two paints.
     */
    private static void drawIcon(Graphics g, int x, int y, int anchor) {
        if (icon != null) {
            int frameWidth = icon.getWidth() / 2;
            int frameHeight = icon.getHeight();
            ImageFilter.drawRegion(icon, x, y, iconFrame / 2 * frameWidth, 0, frameWidth, frameHeight, anchor);
            ++iconFrame;
            iconFrame %= 4;
        }

    }

    /**
     * Sets the shared TextBox text, then wraps it with the given size limits and the current
     * highlight, font, shadow and outline settings.
     */
    private static void layoutText(String text, int maxWidth, int maxHeight) {
        getTextLayout().setText(text);
        getTextLayout().setLayoutWrapped(maxWidth, maxHeight, highlighted, secondaryFont, primaryFont, shadowFlag, outlineFlag);
    }

    /**
     * Shows the first message at once; advanceMulti shows each next one after the previous dialog
     * closes. messages must hold at least one entry, because index 0 is read directly.
     */
    public static void showMulti(int id, String[] messages, int duration) {
        callbackId = id;
        pendingMessages = messages;
        multiActive = true;
        multiIndex = 0;
        multiDuration = duration;
        showText(pendingMessages[multiIndex], duration);
        ++multiIndex;
    }

    /**
     * Runs from paint only while no dialog is active. When the queue is used up, it clears the
     * queue; a callbackId other than -1 then triggers the callback's release and a log entry.
     */
    private static void advanceMulti() {
        if (multiActive) {
            if (multiIndex < pendingMessages.length) {
                showText(pendingMessages[multiIndex], multiDuration);
                ++multiIndex;
            } else {
                pendingMessages = null;
                multiIndex = 0;
                multiActive = false;
                if (callbackId != -1) {
                    callback.release();
                    Log.log("endMultiInfo");
                }
            }

        }
    }

    /**
     * Returns the same shared TextBox on every call.
     */
    public static TextBox getTextLayout() {
        return renderer;
    }

}
