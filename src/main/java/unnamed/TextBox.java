/*
 * Keeps text as an array of lines, fills it from a string or a length-prefixed UTF-8 stream,
 * rewraps it to a pixel width, and draws it in fixed, pixel-scrolled, line-scrolled, page-scrolled
 * or character-by-character styles. Lines may carry colour tags that begin with the separator
 * field and switch the graphics colour while drawing. The usual order is: set the text, call a
 * layout method to set width, height and wrapping, then call a draw method each frame. The draw
 * methods read the GameScreen key fields and move topLine or scrollOffset themselves; the boolean
 * font flag picks either the static bitmap font, which loadFont must have loaded, or
 * GameScreen.font.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import st.STA;

public class TextBox {

	private int lineCount;
	private String[] lines;
	private int width;
	private int height;
	/**
	 * Index of the first shown line in modes 2 and 3 and in the page renderer.
	 */
	private int topLine;
	/**
	 * Pixel offset for mode 1 scrolling; key handling keeps it between the negative overflow
	 * height and 0.
	 */
	private int scrollOffset;
	private int scrollBarWidth = 10;
	/**
	 * Prefix that starts an inline colour tag; null turns tag parsing off.
	 */
	private String separator;
	/**
	 * When true a tag holds a 2-digit decimal palette index, otherwise a 6-digit hex RGB value.
	 */
	private boolean usePalette;
	private int color;
	/**
	 * Colour that setColor goes back to when the same tag is seen twice in a row.
	 */
	private int previousColor;
	private int defaultColor;
	/**
	 * Number of raw characters, tags included, revealed so far on currentLine by renderPage.
	 */
	private int charPos;
	private int currentLine;
	/**
	 * renderPage reveals one more character after tickCount exceeds this, so with 5 it reveals one
	 * every 6 frames.
	 */
	private int blinkDelay = 5;
	private int tickCount;
	/**
	 * When positive, replaces height / lineHeight as the page size in renderPage.
	 */
	private int maxLines = 2;
	private static BitmapFont fontLoader;

	/**
	 * The font is created once for all boxes; if reading it throws, the error is printed and
	 * fontLoader stays non-null, so later calls do not retry.
	 */
	public static void loadFont() {
		if (fontLoader == null) {
			fontLoader = new BitmapFont();
			try {
				fontLoader.loadFromStream(STA.instance.getClass().getResourceAsStream("/font_.font"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the content with one unwrapped line and clears all scroll and reveal state; width,
	 * height and maxLines become 0, so a layout call must follow before drawing.
	 */
	public void setText(String text) {
		lineCount = 1;
		lines = new String[lineCount];
		lines[0] = text;
		topLine = 0;
		scrollOffset = 0;
		width = 0;
		height = 0;
		charPos = 0;
		currentLine = 0;
		tickCount = 0;
		maxLines = 0;
	}

	/**
	 * Read errors are logged and the state is reset anyway, leaving whatever lines readLines
	 * managed to set.
	 */
	public void setTextFromStream(DataInputStream stream) {
		try {
			readLines(stream);
		} catch (Exception ex) {
			Log.logPair("setText", "setText error!");
			ex.printStackTrace();
		}
		topLine = 0;
		scrollOffset = 0;
		width = 0;
		height = 0;
		charPos = 0;
		currentLine = 0;
		tickCount = 0;
		maxLines = 0;
	}

	/**
	 * Anchor 20 leaves x as the left edge; the chain below fills in spacing 5, no vertical packing
	 * and no colour tags.
	 */
	public void drawText(int x, int y, boolean currentFont, int mode) {
		drawTextAligned(x, y, 20, currentFont, mode);
	}

	public void drawTextAligned(int x, int y, int anchor, boolean currentFont, int mode) {
		drawTextWithStyle(x, y, anchor, currentFont, mode, null);
	}

	public void drawTextWithStyle(int x, int y, int anchor, boolean currentFont, int mode,
			DialogListener dialogListener) {
		drawTextFlags(x, y, anchor, currentFont, false, mode, dialogListener);
	}

	public void drawTextFlags(int x, int y, int anchor, boolean currentFont, boolean useSeparators, int mode,
			DialogListener dialogListener) {
		drawTextFlagsAligned(x, y, anchor, 5, currentFont, useSeparators, mode, dialogListener);
	}

	public void drawTextFlagsAligned(int x, int y, int anchor, int spacing, boolean currentFont, boolean useSeparators,
			int mode, DialogListener dialogListener) {
		drawTextPaged(x, y, anchor, false, spacing, currentFont, useSeparators, mode, dialogListener);
	}

	public void drawTextPaged(int x, int y, int anchor, boolean currentFont, int lineSpacing, boolean currentFont2,
			boolean useSeparators, int mode, DialogListener dialogListener) {
		int lineHeight = lineHeightWithPadding(currentFont, lineSpacing);
		int visibleLines = height / lineHeight;
		int startY = 0;
		int contentHeight = 0;
		if (!currentFont2) {
			// Shift binds after subtraction, so this is half the leftover space; e.g. height 100
			// and lineHeight 23 (18 + 5) give 4 visible lines and startY (100 - 92) >> 1 = 4.
			startY = height - visibleLines * lineHeight >> 1;
		}
		int currentY = startY;
		if (mode == 1) {
			// Clips to the box band across the full 240-pixel width so partly scrolled lines are
			// cut at the edges; the clip is reset to 240 x 320 after drawing.
			GameScreen.gfx.setClip(0, y + startY, 240, height - startY * 2);
		}
		resetColor();
		for (int i = 0; i < lineCount; i++) {
			int lineWidth = stringWidth(lines[i], currentFont);
			int drawX = x;
			// Anchor 17 centres each line on x and 24 right-aligns it on x; any other value keeps
			// x as the left edge.
			if (anchor == 17) {
				drawX += -(lineWidth >> 1);
			} else if (anchor == 24) {
				drawX += -lineWidth;
			}
			// A tagged line is drawn as runs between tags at an advancing x, and each tag's
			// characters are skipped, not drawn.
			if (separator != null) {
				int lineLength = lines[i].length();
				int sepLen = separatorSkip();
				int startPos = 0;
				int endPos = 0;
				while (endPos < lineLength) {
					endPos = lines[i].indexOf(separator, startPos);
					if (endPos == -1) {
						endPos = lineLength;
					}
					if (mode == 0) {
						if (i < topLine + visibleLines) {
							drawStringMaybeOutlined(lines[i].substring(startPos, endPos), drawX,
									y + currentY - contentHeight + lineHeight * i, 20, currentFont);
						}
					} else if (mode == 1) {
						// Draw only if the line's top is above the box bottom and its bottom, less
						// the spacing, is below the box top.
						if (y + startY + scrollOffset + lineHeight * i < y + height - startY
								&& scrollOffset + lineHeight * i + lineHeight - lineSpacing > 0) {
							currentY = startY + scrollOffset;
							drawStringMaybeOutlined(lines[i].substring(startPos, endPos), drawX,
									y + currentY - contentHeight + lineHeight * i, 20, currentFont);
						}
					} else if (mode == 2) {
						if (i >= topLine && i < topLine + visibleLines) {
							currentY = startY - lineHeight * topLine;
							drawStringMaybeOutlined(lines[i].substring(startPos, endPos), drawX,
									y + currentY - contentHeight + lineHeight * i, 20, currentFont);
						}
					} else if (mode == 3) {
						if (i >= topLine && i < topLine + visibleLines) {
							currentY = startY - lineHeight * topLine;
							drawStringMaybeOutlined(lines[i].substring(startPos, endPos), drawX,
									y + currentY - contentHeight + lineHeight * i, 20, currentFont);
						}
					}
					if (endPos < lineLength) {
						drawX += stringWidth(lines[i].substring(startPos, endPos), currentFont);
						startPos = endPos + sepLen;
						if (useSeparators) {
							// The substring is the whole tag, prefix included; parseColorTag
							// strips the prefix.
							setColor(parseColorTag(lines[i].substring(endPos, startPos)));
						}
					}
				}
				continue;
			}
			if (mode == 0) {
				if (i >= topLine + visibleLines) {
					continue;
				}
			} else if (mode == 1) {
				if (y + startY + scrollOffset + lineHeight * i >= y + height - startY
						|| scrollOffset + lineHeight * i + lineHeight - lineSpacing <= 0) {
					continue;
				}
				currentY = startY + scrollOffset;
			} else if (mode == 2) {
				if (i < topLine || i >= topLine + visibleLines) {
					continue;
				}
				currentY = startY - lineHeight * topLine;
			} else if (mode == 3) {
				if (i < topLine || i >= topLine + visibleLines) {
					continue;
				}
				currentY = startY - lineHeight * topLine;
			}
			drawStringMaybeOutlined(lines[i], drawX, y + currentY - contentHeight + lineHeight * i, 20, currentFont);
		}
		if (mode == 1) {
			GameScreen.gfx.setClip(0, 0, 240, 320);
		}
		// The scroll bar and key scrolling only apply when the text has more lines than fit and
		// the mode scrolls.
		if (lineCount > visibleLines && mode != 0) {
			if (dialogListener == null) {
				int barX = x;
				if (anchor == 17) {
					barX += -(width >> 1);
				} else if (anchor == 24) {
					barX += -width;
				}
				if (mode == 1) {
					// In mode 1 the bar values are pixels: offset, visible height and total text
					// height.
					drawScrollBar(barX + width, y + startY, scrollBarWidth, height - startY * 2, Math.abs(scrollOffset),
							height - startY * 2, lineCount * lineHeight - lineSpacing);
				} else if (mode == 2) {
					drawScrollBar(barX + width, y + startY, scrollBarWidth, height - startY * 2, topLine, visibleLines,
							lineCount);
				} else if (mode == 3) {
					// Mode 3 rounds the total up to whole pages, e.g. 10 lines with 4 visible
					// count as 3 pages, so 12.
					drawScrollBar(barX + width, y + startY, scrollBarWidth, height - startY * 2, topLine, visibleLines,
							(lineCount / visibleLines + (lineCount % visibleLines > 0 ? 1 : 0)) * visibleLines);
				}
			}
			// Uses heldKey once GameScreen.frameCounter exceeds 5, otherwise lastKey.
			int key = GameScreen.frameCounter > 5 ? GameScreen.heldKey : GameScreen.lastKey;
			switch (key) {
			// Key codes -2 and 56 move towards later text.
			case -2:
			case 56:
				if (mode == 1) {
					scrollOffset -= 5;
					// Lowest offset is visible height minus text height; e.g. 92 visible pixels
					// and 6 lines of 23 less 5 spacing (133) give -41.
					if (scrollOffset < height - startY * 2 - (lineCount * lineHeight - lineSpacing)) {
						scrollOffset = height - startY * 2 - (lineCount * lineHeight - lineSpacing);
					}
				} else if (mode == 2) {
					topLine++;
					if (topLine + visibleLines >= lineCount) {
						// Stops where the last line sits at the bottom of the box.
						topLine = lineCount - visibleLines;
					}
				} else if (mode == 3) {
					topLine += visibleLines;
					if (topLine >= lineCount) {
						// A page step past the end is undone, so topLine stays on the last page
						// start.
						topLine -= visibleLines;
					}
				}
				break;
			case -1:
			case 50:
				if (mode == 1) {
					scrollOffset += 5;
					if (scrollOffset > 0) {
						scrollOffset = 0;
					}
				} else if (mode == 2) {
					topLine--;
					if (topLine < 0) {
						topLine = 0;
					}
				} else if (mode == 3) {
					topLine -= visibleLines;
					if (topLine < 0) {
						topLine = 0;
					}
				}
				break;
			}
		}
	}

	public void drawTextPagedDefault(int x, int y, int anchor, boolean currentFont, boolean useSeparators,
			boolean freeze, int mode) {
		drawTextPagedAligned(x, y, anchor, 5, currentFont, useSeparators, freeze, mode);
	}

	public void drawTextPagedAligned(int x, int y, int anchor, int lineSpacing, boolean currentFont, boolean useSeparators,
			boolean freeze, int mode) {
		drawTextPagedSwitch(x, y, anchor, false, lineSpacing, currentFont, useSeparators, freeze, mode);
	}

	/**
	 * Only mode 1 draws anything, through renderPage; other modes do nothing.
	 */
	public void drawTextPagedSwitch(int x, int y, int anchor, boolean currentFont, int lineSpacing, boolean currentFont2,
			boolean useSeparators, boolean freeze, int mode) {
		switch (mode) {
		case 1:
			renderPage(x, y, anchor, currentFont, lineSpacing, currentFont2, useSeparators, freeze);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the page from topLine through plain gfx.drawString, so the font flag only affects
	 * widths and line height. With freeze, lines before currentLine are shown whole, currentLine
	 * up to charPos and later lines not at all, and the reveal advances each call; without freeze
	 * the whole page is shown and marked as revealed.
	 */
	private void renderPage(int x, int y, int anchor, boolean currentFont, int lineSpacing, boolean currentFont2,
			boolean useSeparators, boolean freeze) {
		int lineHeight = lineHeightWithPadding(currentFont, lineSpacing);
		int visibleLines = maxLines > 0 ? maxLines : height / lineHeight;
		int startY = 0;
		int contentHeight = 0;
		if (!currentFont2) {
			startY = height - visibleLines * lineHeight >> 1;
		}
		int currentY = startY;
		resetColor();
		for (int i = 0; i < lineCount; i++) {
			int lineWidth = stringWidth(lines[i], currentFont);
			int drawX = x;
			if (anchor == 17) {
				drawX += -(lineWidth >> 1);
			} else if (anchor == 24) {
				drawX += -lineWidth;
			}
			if (separator != null) {
				int lineLength = lines[i].length();
				int sepLen = separatorSkip();
				int startPos = 0;
				int endPos = 0;
				while (endPos < lineLength) {
					endPos = lines[i].indexOf(separator, startPos);
					if (endPos == -1) {
						endPos = lineLength;
					}
					if (i >= topLine && i < topLine + visibleLines) {
						currentY = startY - lineHeight * topLine;
						if (freeze) {
							if (i < currentLine) {
								GameScreen.gfx.drawString(lines[i].substring(startPos, endPos), drawX,
										y + currentY - contentHeight + lineHeight * i, 20);
							} else if (i == currentLine && charPos >= startPos) {
								if (charPos >= endPos) {
									GameScreen.gfx.drawString(lines[i].substring(startPos, endPos), drawX,
											y + currentY - contentHeight + lineHeight * i, 20);
								} else {
									GameScreen.gfx.drawString(lines[i].substring(startPos, charPos), drawX,
											y + currentY - contentHeight + lineHeight * i, 20);
								}
							}
						} else {
							GameScreen.gfx.drawString(lines[i].substring(startPos, endPos), drawX,
									y + currentY - contentHeight + lineHeight * i, 20);
						}
					}
					if (endPos < lineLength) {
						drawX += stringWidth(lines[i].substring(startPos, endPos), currentFont);
						startPos = endPos + sepLen;
						if (useSeparators) {
							setColor(parseColorTag(lines[i].substring(endPos, startPos)));
						}
					}
				}
				continue;
			}
			if (i >= topLine && i < topLine + visibleLines) {
				currentY = startY - lineHeight * topLine;
				if (freeze) {
					if (i < currentLine) {
						GameScreen.gfx.drawString(lines[i], drawX, y + currentY - contentHeight + lineHeight * i, 20);
					} else if (i == currentLine) {
						GameScreen.gfx.drawString(lines[i].substring(0, charPos), drawX,
								y + currentY - contentHeight + lineHeight * i, 20);
					}
				} else {
					GameScreen.gfx.drawString(lines[i], drawX, y + currentY - contentHeight + lineHeight * i, 20);
				}
			}
		}
		if (freeze) {
			tickCount++;
			if (tickCount > blinkDelay) {
				charPos++;
				tickCount = 0;
			}
		} else {
			// Marks the page as fully revealed so the next confirm key turns the page.
			currentLine = topLine + visibleLines;
		}
		// Nothing more to reveal when the page or the text has been fully revealed.
		if (currentLine >= topLine + visibleLines || currentLine >= lineCount) {
			return;
		}
		int lineLength = lines[currentLine].length();
		// If the reveal lands exactly on a tag start it jumps past the tag, so hidden tag
		// characters take no reveal time.
		if (separator != null) {
			int sepLen = separatorSkip();
			int startPos = 0;
			int endPos = 0;
			while (endPos < lineLength) {
				endPos = lines[currentLine].indexOf(separator, startPos);
				if (endPos == -1) {
					endPos = lineLength;
				}
				if (endPos < lineLength) {
					startPos = endPos + sepLen;
				}
				if (charPos == endPos) {
					charPos += sepLen;
				}
			}
		}
		// A finished line moves the reveal on to the next line from its start.
		if (charPos >= lineLength) {
			charPos = 0;
			currentLine++;
		}
	}

	/**
	 * Only mode 1 reacts to keys, through scrollByKey.
	 */
	public void handleKey(boolean freeze, int mode) {
		switch (mode) {
		case 1:
			scrollByKey(freeze);
			break;
		default:
			break;
		}
	}

	private void scrollByKey(boolean freeze) {
		int step = 2;
		int key = GameScreen.lastKey;
		switch (key) {
		case -5:
		case 53:
			if (freeze) {
				if (currentLine >= topLine + step) {
					charPos = 0;
					tickCount = 0;
					topLine += step;
					if (topLine >= lineCount) {
						topLine = 0;
						currentLine = 0;
					}
				} else {
					currentLine = topLine + step;
				}
			} else {
				topLine += step;
				if (topLine >= lineCount) {
					// Without freeze a step past the last line is undone.
					topLine -= step;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Format: unsigned-short line count, one unsigned byte per line giving its length in
	 * characters, an int byte count, then that many UTF-8 bytes. Lengths are summed into offsets
	 * into the decoded string, e.g. lengths 3 and 5 give offsets 0, 3, 8. The stream is closed
	 * here on success.
	 */
	private void readLines(DataInputStream stream) {
		try {
			lineCount = stream.readUnsignedShort();
			Log.logLong("lines", lineCount);
			short[] lineOffsets = new short[lineCount + 1];
			for (int i = 1; i <= lineCount; i++) {
				lineOffsets[i] = (short) (stream.readUnsignedByte() + lineOffsets[i - 1]);
			}
			int totalLength = stream.readInt();
			byte[] buffer = new byte[totalLength];
			stream.readFully(buffer, 0, totalLength);
			String fullText = new String(buffer, 0, totalLength, "UTF-8");
			lines = new String[lineCount];
			for (int i = 0; i < lineCount; i++) {
				lines[i] = fullText.substring(lineOffsets[i], lineOffsets[i + 1]);
			}
			buffer = null;
			lineOffsets = null;
			fullText = null;
			stream.close();
			Log.logPair("Load", "Text File End, Lines = " + lineCount);
			// The temporary buffers are dropped before asking for a garbage collection.
			System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also used by reflowText to install the tag prefix; null means lines carry no tags.
	 */
	public void setSeparator(String separator, boolean usePalette) {
		this.separator = separator;
		this.usePalette = usePalette;
	}

	// Length of a colour tag: the separator followed by 2 palette digits or 6 hex digits.
	private int separatorSkip() {
		return separator.length() + (usePalette ? 2 : 6);
	}

	/**
	 * The layout chain fills in defaults: hard breaks on newline, no tags, palette tags and
	 * joining the current lines with the break string.
	 */
	public void layoutLines(int width, int height) {
		layoutWithSeparator(width, height, "\n");
	}

	public void layoutWithSeparator(int width, int height, String separator) {
		layoutWithSeparatorFlag(width, height, separator, true);
	}

	public void layoutWithSeparatorFlag(int width, int height, String separator, boolean flag) {
		layoutWithBreak(width, height, separator, null, flag);
	}

	public void layoutWithBreak(int width, int height, String separator, String breakToken, boolean flag) {
		setLayout(width, height, separator, breakToken, true, flag);
	}

	/**
	 * Stores the box size and rewraps the current lines to the new width with the bitmap-font flag
	 * off.
	 */
	public void setLayout(int width, int height, String separator, String breakToken, boolean usePalette, boolean flag) {
		this.width = width;
		this.height = height;
		reflow(width, separator, breakToken, usePalette, flag);
	}

	public void setLayoutWrapped(int width, int height, boolean currentFont, String separator, String breakToken,
			boolean usePalette, boolean flag) {
		this.width = width;
		this.height = height;
		reflowText(width, currentFont, separator, breakToken, usePalette, flag);
	}

	public void reflow(int width, String separator, String breakToken, boolean usePalette, boolean flag) {
		reflowText(width, false, separator, breakToken, usePalette, flag);
	}

	/**
	 * Joins the current lines, with the break string between them when flag is true, then rewraps
	 * the result. The break string marks hard line breaks, while breakToken becomes the tag
	 * prefix; null selects plain wrapping, otherwise tag characters are left out of the width. The
	 * content must already be set, since lines is read here.
	 */
	public void reflowText(int width, boolean currentFont, String separator, String breakToken, boolean usePalette,
			boolean flag) {
		String joinedText = "";
		for (int i = 0; i < lineCount; i++) {
			joinedText += lines[i];
			if (flag && i != lineCount - 1) {
				joinedText += separator;
			}
		}
		for (int i = 0; i < lines.length; i++) {
			lines[i] = null;
		}
		lines = null;
		setSeparator(breakToken, usePalette);
		if (breakToken == null) {
			lines = splitWrapped(joinedText, separator, width, currentFont);
		} else {
			lines = wrapText(joinedText, separator, width, currentFont);
		}
		lineCount = lines.length;
	}

	/**
	 * A tag equal to the current colour switches back to the previous one, so a repeated tag acts
	 * as open and close; e.g. from white, FF0000 turns red, and a second FF0000 turns white again.
	 */
	private void setColor(int color) {
		if (this.color == color) {
			this.color = previousColor;
		} else {
			previousColor = this.color;
			this.color = color;
		}
		GameScreen.gfx.setColor(this.color);
	}

	/**
	 * Hex tags parse base 16 and palette tags parse a decimal index; digits that do not parse
	 * throw NumberFormatException. An out-of-range index returns the current colour, which
	 * setColor then treats as a closing tag.
	 */
	private int parseColorTag(String str) {
		String value = str.substring(separator.length());
		if (!usePalette) {
			return Integer.parseInt(value, 16);
		}
		int index = Integer.parseInt(value);
		if (index >= 0 && index < ColorPalette.colors.length) {
			return ColorPalette.colors[index];
		}
		return color;
	}

	/**
	 * Each draw pass starts from defaultColor so tag toggling begins fresh every frame.
	 */
	private void resetColor() {
		color = defaultColor;
		GameScreen.gfx.setColor(color);
	}

	/**
	 * Greedy pixel-width wrap that also breaks at each separator and skips separatorSkip
	 * characters at each tag without adding width, keeping the tags in the text. When a character
	 * pushes the width past the limit it is moved to the next line; e.g. width 20 with 6-pixel
	 * characters turns "abcdef" into "abc" and "def". Empty text gives one empty line, and a
	 * trailing separator gives a trailing empty line.
	 */
	private String[] wrapText(String text, String separator, int width, boolean currentFont) {
		Vector result = new Vector();
		int textLength = text.length();
		int sepLength = separator.length();
		int currentPos = 0;
		int endPos = 0;
		if (textLength == 0) {
			result.addElement(text);
		}
		while (endPos < textLength) {
			endPos = text.indexOf(separator, currentPos);
			if (endPos == -1) {
				endPos = textLength;
			}
			int nextColorTag = text.indexOf(this.separator, currentPos);
			if (nextColorTag == -1) {
				nextColorTag = textLength;
			}
			boolean fits = false;
			while (!fits) {
				int charIdx = currentPos;
				int lineW = 0;
				while (lineW < width && charIdx < endPos) {
					if (charIdx < nextColorTag) {
						lineW += charWidth(text.charAt(charIdx), currentFont);
						charIdx++;
					} else {
						charIdx += separatorSkip();
						nextColorTag = text.indexOf(this.separator, charIdx);
						if (nextColorTag == -1) {
							nextColorTag = textLength;
						}
					}
				}
				// A segment ends only when measuring reached the break with width to spare; the
				// separator is then skipped so it never appears in a line.
				if (charIdx == endPos && lineW <= width) {
					fits = true;
				} else if (lineW > width) {
					charIdx--;
				}
				result.addElement(text.substring(currentPos, charIdx));
				if (fits && charIdx < textLength) {
					charIdx += sepLength;
				}
				currentPos = charIdx;
			}
		}
		String[] arr = new String[result.size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (String) result.elementAt(i);
		}
		return arr;
	}

	/**
	 * Splits at each separator, defaulting to newline, without wrapping; empty text yields one
	 * empty string and a trailing separator yields a trailing empty string.
	 */
	public static String[] splitLines(String text, String separator) {
		Vector result = new Vector();
		if (separator == null) {
			separator = "\n";
		}
		int textLength = text.length();
		int sepLength = separator.length();
		int endPos = 0;
		int currentPos = 0;
		if (textLength == 0) {
			result.addElement(text);
		}
		while (endPos < textLength) {
			endPos = text.indexOf(separator, currentPos);
			if (endPos == -1) {
				endPos = textLength;
			}
			result.addElement(text.substring(currentPos, endPos));
			currentPos = endPos + sepLength;
		}
		String[] arr = new String[result.size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (String) result.elementAt(i);
		}
		return arr;
	}

	/**
	 * Same greedy wrap as wrapText without tag skipping, so tag characters count towards the
	 * width.
	 */
	public static String[] splitWrapped(String text, String separator, int width, boolean currentFont) {
		Vector result = new Vector();
		if (separator == null) {
			separator = "\n";
		}
		int textLength = text.length();
		int sepLength = separator.length();
		int currentPos = 0;
		int endPos = 0;
		if (textLength == 0) {
			result.addElement(text);
		}
		while (endPos < textLength) {
			endPos = text.indexOf(separator, currentPos);
			if (endPos == -1) {
				endPos = textLength;
			}
			boolean fits = false;
			while (!fits) {
				int charIdx = currentPos;
				int lineW = 0;
				while (lineW < width && charIdx < endPos) {
					lineW += charWidth(text.charAt(charIdx), currentFont);
					charIdx++;
				}
				if (charIdx == endPos && lineW <= width) {
					fits = true;
				} else if (lineW > width) {
					charIdx--;
				}
				result.addElement(text.substring(currentPos, charIdx));
				if (fits && charIdx < textLength) {
					charIdx += sepLength;
				}
				currentPos = charIdx;
			}
		}
		String[] arr = new String[result.size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (String) result.elementAt(i);
		}
		return arr;
	}

	/**
	 * Draws with the graphics context's current font.
	 */
	public static void drawStringAt(String text, int x, int y, int anchor) {
		drawStringMaybeOutlined(text, x, y, anchor, false);
	}

	/**
	 * Draws text in color with a one-pixel outline in outlineColor: four copies one pixel left,
	 * right, up and down, then the text itself. The boolean picks the bitmap font.
	 */
	public static void drawOutlinedString(String text, int color, int outlineColor, int x, int y, int anchor,
			boolean currentFont) {
		// The outline copies use outlineColor, then the colour is switched before the centre copy
		// so the text sits on top.
		GameScreen.gfx.setColor(outlineColor);
		drawStringMaybeOutlined(text, x - 1, y, anchor, currentFont);
		drawStringMaybeOutlined(text, x + 1, y, anchor, currentFont);
		drawStringMaybeOutlined(text, x, y - 1, anchor, currentFont);
		drawStringMaybeOutlined(text, x, y + 1, anchor, currentFont);
		GameScreen.gfx.setColor(color);
		drawStringMaybeOutlined(text, x, y, anchor, currentFont);
	}

	/**
	 * Draws once, with the bitmap font when the flag is true (loadFont must have run), otherwise
	 * with the graphics context.
	 */
	public static void drawStringMaybeOutlined(String text, int x, int y, int anchor, boolean currentFont) {
		if (currentFont) {
			fontLoader.drawString(GameScreen.gfx, text, x, y, anchor);
		} else {
			GameScreen.gfx.drawString(text, x, y, anchor);
		}
	}

	private void drawScrollBar(int x, int y, int width, int height, int topLine, int visibleLines, int totalLines) {
		drawScrollBarGraphics(x, y, width, height, topLine, visibleLines, totalLines, defaultColor);
	}

	/**
	 * Draws triangular arrows at both ends, a track between them and a thumb sized and placed in
	 * proportion to the view. Width 10 and height 92 give arrows of 5, a track of 80, and with 4
	 * of 12 visible a thumb of 4 * 76 / 12 = 25; topLine 4 places it at 4 * 51 / 8 = 25. Values
	 * may be lines or pixels; totalLines must exceed visibleLines.
	 */
	public static void drawScrollBarGraphics(int x, int y, int width, int height, int topLine, int visibleLines,
			int totalLines, int color) {
		// Rounds half the width up so odd widths still get a pointed arrow.
		int arrowSize = width / 2 + width % 2;
		int trackHeight = height - arrowSize * 2 - 2;
		int thumbHeight = visibleLines * (trackHeight - 4) / totalLines;
		int thumbPos = topLine * (trackHeight - 4 - thumbHeight) / (totalLines - visibleLines);
		GameScreen.gfx.setColor(16760066);
		for (int i = 0; i < arrowSize; i++) {
			GameScreen.gfx.drawLine(x + i, y + arrowSize - 1 - i, x + width - 1 - i, y + arrowSize - 1 - i);
			GameScreen.gfx.drawLine(x + i, y + height - arrowSize + i, x + width - 1 - i, y + height - arrowSize + i);
		}
		GameScreen.gfx.drawRect(x, y + arrowSize + 1, width - 1, trackHeight - 1);
		GameScreen.gfx.setColor(16770461);
		GameScreen.gfx.fillRect(x + 2, y + arrowSize + 1 + 2 + thumbPos, width - 4, thumbHeight);
	}

	/**
	 * Out-of-range indexes give an empty string.
	 */
	public String getLine(int lineIndex) {
		if (lineIndex >= 0 && lineIndex < lineCount) {
			return lines[lineIndex];
		}
		return "";
	}

	public int getLineCount() {
		return lineCount;
	}

	public static int charWidth(char chr, boolean currentFont) {
		if (currentFont) {
			return fontLoader.getWidth(chr);
		}
		return GameScreen.font.charWidth(chr);
	}

	/**
	 * Bitmap text width is the sum of its glyph widths; otherwise GameScreen.font measures it.
	 */
	public static int stringWidth(String str, boolean currentFont) {
		if (currentFont) {
			int width = 0;
			for (int i = 0; i < str.length(); i++) {
				width += charWidth(str.charAt(i), currentFont);
			}
			return width;
		}
		return GameScreen.font.stringWidth(str);
	}

	public static int lineHeight(boolean currentFont) {
		return lineHeightWithPadding(currentFont, 5);
	}

	/**
	 * Line pitch is the bitmap cell size or 18 pixels, plus the padding.
	 */
	public static int lineHeightWithPadding(boolean currentFont, int padding) {
		return (currentFont ? fontLoader.getCellSize() : 18) + padding;
	}

	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
	}

	/**
	 * Only renderPage reads this; 0 falls back to height / lineHeight.
	 */
	public void setMaxLines(int lines) {
		this.maxLines = lines;
	}

	public void setScrollBarWidth(int width) {
		scrollBarWidth = width;
	}
}
