/*
 * Static text helpers for MIDP Graphics with the small system font: wrapping a string into a box,
 * a looping marquee, outlined and coloured text, and anchor points. Font metrics are computed once
 * in the static block. drawWrapped and drawScrolling change the clip and restore it from one set
 * of static fields filled by saveClip, so these calls must not nest.
 */
package org.garsario.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
	private static int savedClipX;
	private static int savedClipY;
	private static int savedClipWidth;
	private static int savedClipHeight;

	private static String lastScrollText = "";
	private static short scrollOffset = 0;

	/**
	 * Face 0, style 0 and size 8 are the system face, plain style and small size.
	 */
	private static Font font = Font.getFont(0, 0, 8);
	public static final byte oneCharWidth;
	public static final byte lineHeight;
	private static byte halfLineHeight;

	public static int drawWrapped(Graphics g, String jLine, int yPos, int boxX, int boxY, int maxWidth, int maxHeight, int textAlign, int color, int outlineColor)
	{
		saveClip(g);
		int endY = 0;
		int currentY = boxY;
		String lineBuffer = null;
		int xPos = 0;
		int lineStart = 0;
		int drawX = boxX;

		// xPos is the width of the current line so far. A line ends at '&', which is dropped, or
		// at a space when the next word would overflow, in which case the space stays on the line.
		// It also ends mid-word when a character overflows; then i is stepped back so that
		// character starts the next line.
		for (int i = 0; i < jLine.length(); i++)
		{
			xPos += g.getFont().charWidth(jLine.charAt(i));
			if (jLine.charAt(i) == '&')
			{
				lineBuffer = jLine.substring(lineStart, i - 1 + 1);
				lineStart = i + 1;
				xPos = 0;
			}
			else if (jLine.charAt(i) == ' ')
			{
				String nextWord = jLine.substring(i + 1);
				if (nextWord != null && nextWord.length() > 0)
				{
					int spaceIndex = nextWord.indexOf(' ');
					if (spaceIndex >= 0)
					{
						if (g.getFont().stringWidth(nextWord.substring(0, spaceIndex) + " ") + xPos > maxWidth)
						{
							lineBuffer = jLine.substring(lineStart, i - 1 + 1 + 1);
							xPos = 0;
							lineStart = i + 1;
						}
					}
					else if (g.getFont().stringWidth(nextWord + " ") + xPos > maxWidth)
					{
						lineBuffer = jLine.substring(lineStart, i - 1 + 1 + 1);
						xPos = 0;
						lineStart = i + 1;
					}
				}
			}
			else if (xPos > maxWidth)
			{
				lineBuffer = jLine.substring(lineStart, i - 1 + 1);
				i -= 1;
				lineStart = i + 1;
				xPos = 0;
			}
			// The last character flushes whatever is left as a final line.
			if (lineBuffer == null && i == jLine.length() - 1)
			{
				lineBuffer = jLine.substring(lineStart, i - 1 + 1 + 1);
				xPos = 0;
			}

			if (lineBuffer != null)
			{
				g.setClip(boxX, boxY, maxWidth, maxHeight);
				// 17 (TOP|HCENTER) centres lines in the box and falls through to the draw, and 20
				// (TOP|LEFT) draws at boxX. Any other value advances lines without drawing.
				switch (textAlign)
				{
				case 17:
					drawX = boxX + (maxWidth >> 1);
				case 20:
					drawTextOutlined(g, lineBuffer, drawX, yPos + currentY, textAlign, color, outlineColor);
					break;
				default:
					break;
				}

				// Each line takes lineHeight + 3, so three lines with lineHeight 12 return 45. An
				// empty string returns 0.
				currentY += lineHeight + 3;
				lineBuffer = null;
				endY = currentY;
			}
		}
		restoreClip(g);
		return endY - boxY;
	}

	private static void saveClip(Graphics g)
	{
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
	}

	public final static void drawScrolling(Graphics g, String textToScroll, Rect clipArea, int textColor, int borderColor)
	{
		if (textToScroll != null && textToScroll != "")
		{
			if (!lastScrollText.equals(textToScroll))
			{
				// New text starts half a box width in from the left edge; with width 120 it is
				// drawn at x + 61.
				scrollOffset = (short)-(clipArea.width / 2);
				lastScrollText = textToScroll;
			}
			saveClip(g);
			g.setClip(clipArea.x, clipArea.y, clipArea.width - 3, clipArea.height);
			drawTextOutlined(g, textToScroll, clipArea.x - scrollOffset + 1, clipArea.y, 20, textColor, borderColor);
			// Moves the text 3 pixels left per call. Once it has scrolled past its full width, it
			// restarts one box width to the right and enters from the right edge.
			scrollOffset += 3;
			if (scrollOffset > BitmapFont.textWidth(textToScroll))
			{
				scrollOffset = (short)-clipArea.width;
			}
			restoreClip(g);
		}
	}

	public static short[] getAnchorPoint(short[] rect, int anchor, boolean screenMode)
	{
		// rect is {x, y, width, height}, so {10, 20, 40, 16} with HCENTER|BOTTOM gives {30, 36}.
		// HCENTER wins over RIGHT when both are set.
		short[] point = { rect[0], rect[1] };
		if ((anchor & Graphics.BOTTOM) != 0)
		{
			point[1] += rect[3];
		}
		if ((anchor & Graphics.HCENTER) != 0)
		{
			point[0] += rect[2] >> 1;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			point[0] += rect[2];
		}
		return point;
	}

	private static void restoreClip(Graphics g)
	{
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}

	public static final byte charWidth(char ch) {
		return (byte)font.charWidth(ch);
	}

	public static final void refresh() {
		BitmapFont.loadFont();
	}

	public static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
		graphics.drawString(text, x, y, anchor);
	}

	public static void drawTextColored(Graphics graphics, String text, int x, int y, int anchor, int color) {
		graphics.setColor(color);
		// drawString does not accept VCENTER: move up by half a line and anchor at TOP instead
		if((anchor & 2) != 0) {
			y -= halfLineHeight;
			anchor = anchor & -3 | 16;
		}

		drawText(graphics, text, x, y, anchor);
	}

	public static void drawTextOutlined(Graphics graphics, String text, int x, int y, int anchor, int color, int outlineColor) {
		// A negative outline colour skips the outline. The VCENTER shift is made here, before the
		// four one-pixel offset copies, so drawTextColored below sees TOP and does not shift
		// again.
		if(outlineColor >= 0) {
			// drawString does not accept VCENTER: move up by half a line and anchor at TOP instead
			if((anchor & 2) != 0) {
				y -= halfLineHeight;
				anchor = anchor & -3 | 16;
			}

			graphics.setColor(outlineColor);
			drawText(graphics, text, x + 1, y, anchor);
			drawText(graphics, text, x - 1, y, anchor);
			drawText(graphics, text, x, y + 1, anchor);
			drawText(graphics, text, x, y - 1, anchor);
		}

		drawTextColored(graphics, text, x, y, anchor, color);
	}

	static {
		oneCharWidth = (byte)font.stringWidth("1");
		// halfLineHeight, used for the VCENTER shift, is half of lineHeight rounded down.
		lineHeight = (byte)(font.getHeight() - 1);
		halfLineHeight = (byte)(lineHeight >> 1);
	}
}
