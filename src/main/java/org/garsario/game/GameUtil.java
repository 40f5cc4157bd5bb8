/*
 * Static helpers for text layout and drawing (manual word wrap, a scrolling marquee, outlined
 * text), fixed-point angle maths on 256-step angles backed by lookup tables filled in a static
 * initializer, random rolls over one shared Random, rectangle tests on short arrays,
 * length-prefixed array serialization on data streams, big-endian integer unpacking and PNG
 * loading from /bin/. The rectangle helpers take {x1, y1, x2, y2}, while drawWrappedText reads x,
 * y, width and height from indices 1 to 4. drawScrollingText keeps its position in static fields
 * keyed by the last text drawn, so only one marquee advances at a time; both it and
 * drawWrappedText reset the clip to a 400 by 240 area when done.
 */
package org.garsario.game;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil
{
    /**
     * Pixels the drawScrollingText marquee has moved left; it is negative while the text re-enters
     * from the right.
     */
    private static int             scrollOffset;

    /**
     * Each row omits exactly one of the five codes, the one cyclically before its first entry, so
     * findCodeIndex finds no match for that code in that row.
     */
    private static final byte[][]  codeTable;

    static 
    {
        final String[] strings = new String[5];
        strings[0] = "";
        strings[1] = "";
        strings[2] = "";
        strings[3] = "";
        strings[4] = "";
        // Row r (a pet type) lists the elements 0..4 starting with its own.
        codeTable = new byte[][] {{0, 1, 2, 3}, {1, 2, 3, 4}, {2, 3, 4, 0}, {3, 4, 0, 1}, {4, 0, 1, 2}};
    }

    /**
     * Shared by randomInt, rollChance and randomInRange.
     */
    private static Random          random   = new Random();
    /**
     * Last text given to drawScrollingText; a different text restarts the marquee at offset 0.
     */
    private static String          scrollText = "";
    /**
     * 33 entries cover angles 0 to 32, the first eighth of a turn, which is all computeAngle needs
     * because it folds every vector into that octant.
     */
    private static final short[]   arcTable           = new short[33];
    /**
     * 65 entries cover 0 to 64 inclusive, so both ends of the quarter turn are present.
     */
    private static final short[]   cosTable           = new short[65];
    private static final short[]   sinTable           = new short[65];

    // Angles run 256 to a turn from +x towards +y, values are scaled by 4096. arcTable holds the
    // tangents of the first eighth. sinFixed gives the x step and cosFixed the y step (their signs
    // are the cosine's and the sine's), so sinTable holds the cosines of the first quarter and
    // cosTable the sines.
    static
    {
        for (int i = 0; i <= 64; i++)
        {
            final double a = i * Math.PI / 128;
            if (i <= 32)
            {
                // This ends with arcTable[32] = 4096, the tangent of 45 degrees and the largest
                // ratio computeAngle ever looks up.
                arcTable[i] = (short) Math.round(Math.tan(a) * 4096);
            }
            sinTable[i] = (short) Math.round(Math.cos(a) * 4096);
            cosTable[i] = (short) Math.round(Math.sin(a) * 4096);
        }
    }

    /**
     * Splits a millisecond count: unit 0 gives seconds within the minute, 1 minutes within the
     * hour, 2 whole hours, and any other unit 0. Example: 3725000 ms is 3725 s, giving 5, 2 and 1.
     */
    public static int timeComponent(final byte unit, final long millis)
    {
        final long seconds = millis / 1000L;
        switch (unit)
        {
            case 0:
                return (int) (seconds % 60L);
            case 1:
                return (int) (seconds % 3600L / 60L);
            case 2:
                return (int) (seconds / 3600L);
            default:
                return 0;
        }
    }

    /**
     * Returns a value in [0, bound) for a positive bound; a zero bound returns 0 instead of
     * dividing by zero.
     */
    public static final int randomInt(final int bound)
    {
        if (bound == 0)
        {
            return 0;
        }
        return Math.abs(GameUtil.random.nextInt()) % bound;
    }

    /**
     * Returns the position of code in codeTable[row]. A row outside 0..4 yields 3, and a code
     * missing from the row yields 0, the same as a match at position 0. Example: row 2 is {2, 3,
     * 4, 0}, so code 0 gives 3 and code 1, which is absent, gives 0.
     */
    public static final int findCodeIndex(final int row, final int code)
    {
        if (row < 0 || row > 4)
        {
            return 3;
        }
        for (int i = 0; i < 4; ++i)
        {
            if (GameUtil.codeTable[row][i] == code)
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * Word-wraps and draws text inside the box rect[1..4] = x, y, width, height, one line every
     * lineHeight + 2 pixels, shifted down by offsetY. Returns the y just below the last line
     * drawn, or 0 if none was drawn. Width is estimated as the width of "1" per character, not
     * measured glyph by glyph.
     */
    public static final int drawWrappedText(final Graphics graphics,
            final String text, final int offsetY, final short[] rect, final int anchor,
            final int color)
    {
        graphics.setClip(rect[1], rect[2], rect[3], rect[4]);
        short lastY = 0;
        int stringWidth = 0;
        int lineStart = 0;
        String line = null;
        short x = rect[1];
        short y = rect[2];
        final short maxWidth = rect[3];
        for (int i = 0; i < text.length(); ++i)
        {
            // Running estimate: every character, spaces and '&' included, adds the width of "1".
            stringWidth += graphics.getFont().stringWidth("1");
            // '&' forces a break and is itself dropped: the line is text from lineStart up to, but
            // not including, i.
            if (text.charAt(i) == '&')
            {
                line = text.substring(lineStart, i - 1 + 1);
                lineStart = i + 1;
                stringWidth = 0;
            } else
            {
                if (text.charAt(i) == ' ')
                {
                    // rest is everything after this space; the next word is its text up to the
                    // following space, or all of it when no space follows.
                    final String rest = text
                            .substring(i + 1, i + 1 + text.length() - (i + 1));
                    if (rest != null && rest.length() > 0)
                    {
                        final int spaceIndex = rest.indexOf(' ');
                        if (spaceIndex >= 0)
                        {
                            int newWidth;
                            // If the estimate so far, which already counts this space, plus the
                            // next word and a space would exceed the width, break after this
                            // space, so the line ends with the space.
                            if ((newWidth = stringWidth
                                    + graphics
                                            .getFont().stringWidth(
                                                    new StringBuffer().append(
                                                            rest
                                                                    .substring(
                                                                            0,
                                                                            spaceIndex))
                                                            .append(" ")
                                                            .toString())) > maxWidth)
                            {
                                newWidth = 0;
                                line = text.substring(lineStart, i + 1);
                                stringWidth = newWidth;
                                lineStart = i + 1;
                            }
                        }
                        else
                        {
                            // The same test when the next word is the last one. Example with every
                            // character 6 wide and width 30: in "ab cd" the space brings the
                            // estimate to 18, "cd " adds 18, and 36 > 30, so "ab " is drawn and
                            // "cd" starts the next line.
                            int newWidth;
                            if ((newWidth = stringWidth
                                    + graphics
                                            .getFont().stringWidth(
                                                    new StringBuffer()
                                                            .append(rest)
                                                            .append(" ")
                                                            .toString())) > maxWidth)
                            {
                                newWidth = 0;
                                line = text.substring(lineStart, i + 1);
                                stringWidth = newWidth;
                                lineStart = i + 1;
                            }
                        }
                    }
                } else
                {
                    // A word wider than the box is split mid-word: i steps back so this character
                    // is read again as the first of the next line, and the current line ends
                    // before it.
                    if (stringWidth > maxWidth)
                    {
                        --i;
                        line = text.substring(lineStart, i + 1);
                        stringWidth = 0;
                        lineStart = i + 1;
                    }
                    else if (i == text.length() - 1)
                    {
                        // The final character flushes whatever remains as the last line.
                        line = text.substring(lineStart, i + 1);
                        stringWidth = 0;
                    }
                }
            }
            // A line made ready by any branch is drawn at once, and y advances one row.
            if (line != null)
            {
                // Each line's position comes from TextRenderer.getAnchorPoint over a one-row box
                // at the current y with the full box width.
                final short[] anchorPoint = TextRenderer.getAnchorPoint(
                        new short[] { x, y, rect[3],
                                (short) (TextRenderer.lineHeight + 2) }, anchor,
                        false);
                TextRenderer.drawTextColored(graphics, line,
                        anchorPoint[0], anchorPoint[1] + offsetY, anchor, color);
                lastY = (short) (TextRenderer.lineHeight + 2 + y);
                line = null;
                y = lastY;
            }
        }
        // Restores a full 400 by 240 clip, not the caller's earlier clip.
        graphics.setClip(0, 0, 400, 240);
        return lastY;
    }

    /**
     * Reads length bytes starting at offset as a big-endian integer. Lengths 1 and 2 are
     * sign-extended, 3 stays unsigned and 4 fills the int. Example: {0x01, 0x02} gives 258, and
     * {0xFF, 0xFE} gives -2.
     */
    public static final int readPackedInt(final byte[] data,
            final int offset, final int length)
    {
        int value = 0;
        for (int i = length - 1; i >= 0; --i)
        {
            // Byte i is moved up by shift bits, so data[offset] is the most significant; '-' binds
            // tighter than '<<'.
            final int shift = length - i - 1 << 3;
            // Masking with 0xFF << shift drops the sign extension a negative byte carries once it
            // is widened to int.
            value |= 0xFF << shift & data[offset + i] << shift;
        }
        switch (length)
        {
            case 1:
                value = (byte) value;
                break;
            case 2:
                value = (short) value;
                break;
        }
        return value;
    }

    /**
     * Loads /bin/<name>.png; any exception, such as a missing resource, yields null.
     */
    public static final Image loadImage(final String name)
    {
        Image image = null;
        try
        {
            image = Image.createImage(new StringBuffer().append("/bin/")
                    .append(name).append(".png").toString());
        }
        catch (final Exception ex) {}
        return image;
    }

    /**
     * Loads /bin/<name>.png only when image is null and otherwise returns image unchanged. Only
     * IOException is caught, so a failed load returns null while other exceptions propagate.
     */
    public static final Image loadImageIfMissing(final String name,
            final Image image)
    {
        if (image == null)
        {
            try
            {
                return Image.createImage(new StringBuffer().append("/bin/")
                        .append(name).append(".png").toString());
            }
            catch (final IOException ex) {}
        }
        return image;
    }

    public static final void fillRect(final Graphics graphics, final int x,
            final int y, final int width, final int height, final int color)
    {
        // Fills through Nokia's DirectGraphics as a four-point polygon, so color is read as ARGB
        // and the fill can be translucent.
        DirectUtils.getDirectGraphics(graphics).fillPolygon(
                new int[] { x, x + width, x + width, x }, 0,
                new int[] { y, y, y + height, y + height }, 0, 4, color);
    }

    /**
     * Draws one line of text moving left by 3 pixels per call, clipped to a box 3 pixels narrower
     * than width.
     */
    public static final void drawScrollingText(final Graphics graphics,
            final String text,
            final int x, final int y, final int width, final int height)
    {
        if (text == null || text == "")
        {
            return;
        }
        // A different text restarts the marquee at offset 0, while the same text keeps its
        // position.
        if (!GameUtil.scrollText.equals(text))
        {
            GameUtil.scrollOffset = 0;
            GameUtil.scrollText = text;
        }
        graphics.setClip(x, y, width - 3, height);
        TextRenderer.drawTextColored(graphics, text, x
                - GameUtil.scrollOffset,
                y, 20, graphics.getColor());
        GameUtil.scrollOffset += 3;
        // Once the text has scrolled fully past the left edge, measured in Fonts.boldSmallFont, it
        // restarts at -width and enters from the right edge. Example: with width 100 and text 150
        // wide, offsets 0, 3, ..., 150 are drawn, then 153 exceeds 150 and the next draw is at x +
        // 100.
        if (GameUtil.scrollOffset > Fonts.boldSmallFont.stringWidth(text))
        {
            GameUtil.scrollOffset = -width;
        }
        graphics.setClip(0, 0, 400, 240);
    }

    /**
     * Draws a 1-pixel outline by drawing the text in outlineColor shifted left, right, down and
     * up, then in color on top; a negative outlineColor draws the text plain.
     */
    public static void drawOutlinedText(final Graphics graphics,
            final String text, int x, final int y, final int anchor, final int color,
            final int outlineColor)
    {
        // x == -1 centers the text horizontally
        if (x == -1)
        {
            // Centring assumes a 400-pixel-wide screen and measures with Fonts.boldSmallFont.
            x = (400 - Fonts.boldSmallFont.stringWidth(text)) / 2;
        }
        if (outlineColor >= 0)
        {
            TextRenderer.drawTextColored(graphics, text, x + 1, y, anchor,
                    outlineColor);
            TextRenderer.drawTextColored(graphics, text, x - 1, y, anchor,
                    outlineColor);
            TextRenderer.drawTextColored(graphics, text, x, y + 1, anchor,
                    outlineColor);
            TextRenderer.drawTextColored(graphics, text, x, y - 1, anchor,
                    outlineColor);
        }
        TextRenderer.drawTextColored(graphics, text, x, y, anchor, color);
    }

    /**
     * Writes a signed-short count and then each int; readIntArray reads the same layout, so the
     * count must stay within 32767 to read back.
     */
    public static final void writeIntArray(final int[] values,
            final DataOutputStream dataOutputStream)
            throws IOException
    {
        final int length = values.length;
        dataOutputStream.writeShort(length);
        for (int i = 0; i < length; ++i)
        {
            dataOutputStream.writeInt(values[i]);
        }
    }

    /**
     * Moves both corners of {x1, y1, x2, y2} by (dx, dy) in place; a null rect is ignored.
     */
    public static void offsetRect(final short[] rect, final int dx,
            final int dy)
    {
        if (rect != null)
        {
            rect[0] += dx;
            rect[1] += dy;
            rect[2] += dx;
            rect[3] += dy;
        }
    }

    /**
     * Same layout as writeIntArray, with shorts: a signed-short count, then each value, read back
     * by readShortArray.
     */
    public static final void writeShortArray(final short[] values,
            final DataOutputStream dataOutputStream)
            throws IOException
    {
        final int length = values.length;
        dataOutputStream.writeShort(length);
        for (int i = 0; i < length; ++i)
        {
            dataOutputStream.writeShort(values[i]);
        }
    }

    /**
     * Grows rect in place to the bounding box of both rectangles; each is taken to have x1 <= x2
     * and y1 <= y2.
     */
    public static final void unionRect(final short[] rect, final short[] other)
    {
        final int minX = Math.min(rect[0], other[0]);
        final int maxX = Math.max(rect[2], other[2]);
        final int minY = Math.min(rect[1], other[1]);
        final int maxY = Math.max(rect[3], other[3]);
        rect[0] = (short) minX;
        rect[1] = (short) minY;
        rect[2] = (short) maxX;
        rect[3] = (short) maxY;
    }

    /**
     * True with probability percent/100.
     */
    public static final boolean rollPercent(final int percent)
    {
        return rollChance(percent, 100);
    }

    /**
     * A percent at or below 0 never passes, and one at or above total always passes; otherwise a
     * draw in [0, total) passes when below percent, so rollChance(3, 10) passes on draws 0, 1 and
     * 2, three times in ten.
     */
    public static final boolean rollChance(final int percent, final int total)
    {
        if (percent <= 0)
        {
            return false;
        }
        if (percent >= total)
        {
            return true;
        }
        return Math.abs(GameUtil.random.nextInt()) % total < percent;
    }

    /**
     * The test is inclusive, and either corner may be the larger on each axis.
     */
    public static final boolean isPointInRect(final int x, final int y,
            final int x1, final int y1, final int x2, final int y2)
    {
        return ((x1 > x2) ? (x <= x1 && x >= x2) : (x >= x1 && x <= x2)) && ((y1 > y2) ? (y <= y1 && y >= y2) : (y >= y1 && y <= y2));
    }

    /**
     * Tests whether the point (x, y) lies in rect {x1, y1, x2, y2}, with left and top inclusive
     * and right and bottom exclusive. Example: for {0, 0, 10, 10}, (9, 9) is inside and (10, 5) is
     * not.
     */
    public static final boolean isRectOnScreen(final int x,
            final int y, final short[] rect)
    {
        final int width = rect[2] - rect[0];
        final int height = rect[3] - rect[1];
        // OR-ing the two sizes gives a negative result when either is negative, and such a rect
        // contains no point.
        if ((width | height) < 0)
        {
            return false;
        }
        final short left = rect[0];
        final short top = rect[1];
        if (x < left || y < top)
        {
            return false;
        }
        final int right = width + left;
        final int bottom = height + top;
        return (right < left || right > x) && (bottom < top || bottom > y);
    }

    /**
     * True only when both corners coincide; a zero-width but tall rect does not count as empty
     * here.
     */
    public static final boolean isEmptyRect(final short[] rect)
    {
        return rect[0] == rect[2] && rect[1] == rect[3];
    }

    /**
     * All edges are inclusive, so rectangles that only touch count as intersecting; a null
     * argument gives false.
     */
    public static final boolean rectsIntersect(final short[] rect,
            final short[] other)
    {
        return rect != null && other != null && rect[0] <= other[2] && other[0] <= rect[2] && rect[1] <= other[3] && other[1] <= rect[3];
    }

    /**
     * Reads the layout written by writeIntArray: a signed-short count, then that many ints.
     */
    public static final int[] readIntArray(final DataInputStream dataInputStream)
            throws IOException
    {
        final short count = dataInputStream.readShort();
        final int[] values = new int[count];
        for (int i = 0; i < count; ++i)
        {
            values[i] = dataInputStream.readInt();
        }
        return values;
    }

    /**
     * 文字换行
     * 
     * @param text
     *            文本
     * @param font
     *            字体
     * @param maxWidth
     *            最大宽度
     * @return 换行后的文本数组
     */
    public static String[] wrapText(final String text, final Font font,
            final int maxWidth)
    {
        // Splits text into lines no wider than maxWidth. '|' forces a break and is dropped; a
        // space breaks the line when the next word would not fit; and a line that one more
        // character would overflow is cut mid-word. The word lookahead measures with font, while
        // the per-character check uses BitmapFont.textWidth plus TextRenderer.oneCharWidth.
        final Vector lines = new Vector(10, 5);
        final StringBuffer lineBuffer = new StringBuffer();
        String[] wrappedText = null;

        final int len = text.length();
        int i = 0;
        while (i < len)
        {
            int textWidth = 0;
            final char c = text.charAt(i);

            if (c == ' ')
            {
                textWidth = font.stringWidth(lineBuffer.toString());
                // lastWord is the whole remainder after the space; its part up to the next space
                // is the next word.
                final String lastWord = text.substring(i + 1, i + 1
                        + text.length() - (i + 1));
                if (lastWord != null && lastWord.length() > 0)
                {
                    // 单词与单词相加的字符串长
                    final int temp = lastWord.indexOf(' ');
                    if (temp >= 0)
                    {
                        if (textWidth
                                + font
                                        .stringWidth(new StringBuffer().append(
                                                lastWord.substring(0, temp))
                                                .append(" ").toString()) > maxWidth)
                        {
                            // The line is pushed without this space; the space is then appended
                            // below, so the new line begins with it.
                            lines.addElement(lineBuffer.toString());
                            lineBuffer.delete(0, lineBuffer.length());// 清空字符串
                        }
                    } else
                    {
                        if (textWidth
                                + font.stringWidth(new StringBuffer().append(
                                        lastWord).append(" ").toString()) > maxWidth)
                        {
                            lines.addElement(lineBuffer.toString());
                            lineBuffer.delete(0, lineBuffer.length());// 清空字符串
                        }
                    }
                }
            }

            // 如果遇到换行符，直接加入字符串数组中
            if (c == '|')
            {
                // '|' ends the line even when it is empty, so "a||b" yields "a", "" and "b".
                lines.addElement(lineBuffer.toString());
                lineBuffer.delete(0, lineBuffer.length());// 清空字符串
            } else
            {
                final int oneCharWidth = TextRenderer.oneCharWidth;

                textWidth = BitmapFont.textWidth(lineBuffer.toString());
                // One more fixed-width character would overflow, so the line so far is pushed and
                // this character starts the next one, which splits long words.
                if (textWidth + oneCharWidth > maxWidth)
                {
                    lines.addElement(lineBuffer.toString());
                    lineBuffer.delete(0, lineBuffer.length());// 清空字符串
                }
                lineBuffer.append(c); // 添加一个字符
            }

            i++; // 取出下一个文本
        }

        // 将剩余的文本加入数组
        if (i == len && lineBuffer.length() > 0)
        {
            // Flushes the last partial line; a text ending in '|' adds nothing more here.
            lines.addElement(lineBuffer.toString());
        }

        // 将没个字符穿数插入到字符串数组中
        final int size = lines.size();
        // With no lines, as for empty text, the method returns null, not an empty array.
        if (size > 0)
        {
            wrappedText = new String[size];
            for (i = 0; i < size; ++i)
            {
                wrappedText[i] = (String) lines.elementAt(i);
            }
        }

        return wrappedText;
    }

    /**
     * Reads the layout written by writeShortArray: a signed-short count, then that many shorts.
     */
    public static final short[] readShortArray(final DataInputStream dataInputStream)
            throws IOException
    {
        final short count = dataInputStream.readShort();
        final short[] values = new short[count];
        for (int i = 0; i < count; ++i)
        {
            values[i] = dataInputStream.readShort();
        }
        return values;
    }

    /**
     * Integer square root rounded down by Newton's method, starting from value itself and stopping
     * when a step no longer decreases; non-positive input gives 0. Example: 10 steps through 10, 5
     * and 3, then 3 again, so it returns 3.
     */
    public static final int isqrt(final int value)
    {
        if (value > 0)
        {
            int guess = value;
            while (true)
            {
                final int next;
                if ((next = (value / guess + guess >> 1)) >= guess)
                {
                    return guess;
                }
                if (next <= 0)
                {
                    return next;
                }
                guess = next;
            }
        }
        return 0;
    }

    // Angle of the vector (dx, dy), 256 steps per full turn
    public static final int computeAngle(final int dx, final int dy)
    {
        int result;
        // A zero vector has no direction and returns 0.
        if (dx == 0 && dy == 0)
        {
            result = 0;
        }
        else
        {
            final int absX = (dx >= 0) ? dx : (-dx);
            final int absY = (dy >= 0) ? dy : (-dy);
            int angle;
            // Works in the first octant: the smaller component over the larger, times 4096, is at
            // most 4096 and maps to 0..32 through arcTable, and steeper vectors use 64 minus the
            // mirrored lookup. Example: (0, 5) gives 64 - 0 = 64.
            if (absX >= absY)
            {
                angle = findTableIndex((absY << 12) / absX);
            }
            else
            {
                angle = 64 - findTableIndex((absX << 12) / absY);
            }
            // The signs then place the angle in its quadrant: (1, -1) looks up index 32 and
            // becomes 256 - 32 = 224, and (-3, 0) becomes 128 - 0 = 128.
            if (dx >= 0)
            {
                if (dy >= 0)
                {
                    result = angle;
                }
                else
                {
                    result = 256 - angle;
                }
            }
            else if (dy >= 0)
            {
                result = 128 - angle;
            }
            else
            {
                result = 128 + angle;
            }
        }
        return result;
    }

    /**
     * Shrinks rect in place to its intersection with clip, both as {x1, y1, x2, y2}. Without
     * overlap the width or height goes negative, leaving x2 < x1 or y2 < y1. Example: {0, 0, 10,
     * 10} clipped by {5, 5, 20, 20} becomes {5, 5, 10, 10}, and clipped by {20, 0, 30, 10} it
     * becomes {20, 0, 10, 10}.
     */
    public static final void clipRect(final short[] rect, final short[] clip)
    {
        final short x1 = rect[0];
        final short y1 = rect[1];
        final short x2 = clip[0];
        final short y2 = clip[1];
        final long right1 = x1 + (rect[2] - rect[0]);
        final long bottom1 = y1 + (rect[3] - rect[1]);
        final long right2 = x2 + (clip[2] - clip[0]);
        final long bottom2 = y2 + (clip[3] - clip[1]);
        final short left = (x1 >= x2) ? x1 : x2;
        final short top = (y1 >= y2) ? y1 : y2;
        final long width = ((right1 > right2) ? right2 : right1) - left;
        final long height = ((bottom1 > bottom2) ? bottom2 : bottom1) - top;
        long clampedWidth;
        if (width < -2147483648L)
        {
            clampedWidth = -2147483648L;
        }
        else
        {
            clampedWidth = width;
        }
        long clampedHeight;
        if (height < -2147483648L)
        {
            clampedHeight = -2147483648L;
        }
        else
        {
            clampedHeight = height;
        }
        rect[0] = left;
        rect[1] = top;
        rect[2] = (short) (rect[0] + clampedWidth);
        rect[3] = (short) (rect[1] + clampedHeight);
    }

    /**
     * Returns true only when inner has positive width and height and lies wholly inside outer,
     * with no edge past outer's; any negative size gives false. Example: outer {0, 0, 10, 10}
     * contains {2, 2, 10, 10}, giving true, but gives false for {2, 2, 11, 5} and for the
     * zero-width {2, 2, 2, 5}.
     */
    public static final boolean rectsSeparated(final short[] outer,
            final short[] inner)
    {
        final short x1 = outer[0];
        final short y1 = outer[1];
        final int width1 = outer[2] - outer[0];
        final int height1 = outer[3] - outer[1];
        final short x2 = inner[0];
        final short y2 = inner[1];
        final int width2 = inner[2] - inner[0];
        final int height2 = inner[3] - inner[1];
        if ((width1 | height1 | width2 | height2) < 0)
        {
            return false;
        }
        if (x2 < x1 || y2 < y1)
        {
            return false;
        }
        final int right1 = width1 + x1;
        final int right2 = width2 + x2;
        // With sizes non-negative, right2 <= x2 means inner has zero width, and right1 >= x1
        // always holds, so this branch returns false.
        if (right2 <= x2)
        {
            if (right1 >= x1 || right2 > right1)
            {
                return false;
            }
        }
        else if (right1 >= x1 && right2 > right1)
        {
            return false;
        }
        final int bottom1 = height1 + y1;
        final int bottom2 = height2 + y2;
        // The same test on the vertical axis: zero height, or a bottom edge past outer's, gives
        // false.
        if (bottom2 <= y2)
        {
            if (bottom1 >= y1 || bottom2 > bottom1)
            {
                return false;
            }
        }
        else if (bottom1 >= y1 && bottom2 > bottom1)
        {
            return false;
        }
        return true;
    }

    // Binary search in arcTable for the entry closest to value
    private static final int findTableIndex(final int value)
    {
        int low = 0;
        int step = 16;
        int mid = 16;
        int high = 32;
        // Five halvings of step (8, 4, 2, 1, 0) narrow low and high around value, and the pass
        // with step 0 settles the last bracket. Example: value 0 moves high through 16, 8, 4, 2
        // and 1 with low left at 0, and 0 is returned since arcTable[0] is exact.
        while (step > 0)
        {
            step >>= 1;
            if (GameUtil.arcTable[mid] > value)
            {
                high = mid;
                mid -= step;
            }
            else
            {
                low = mid;
                mid += step;
            }
        }
        // Returns the nearer bracketing index; a tie goes to low.
        return (GameUtil.arcTable[high] - value < value - GameUtil.arcTable[low]) ? high : low;
    }

    /**
     * Returns radius times the cosine of angle, the x step, scaled back by 4096. Angles fold into
     * 0..64 by symmetry, and the sign is negative for 64 < angle < 192. Angle must be in 0..256,
     * and a radius up to 524287 keeps the product in int. Example: radius 100 gives 100 at 0, 0 at
     * 64 and -100 at 128.
     */
    public static final int sinFixed(final int radius, final int angle)
    {
        final int folded = (angle >= 128) ? (256 - angle) : angle;
        final int index = (folded > 64) ? (128 - folded) : folded;
        final int value = GameUtil.sinTable[index] * radius >> 12;
        return (angle > 64 && angle < 192) ? (-value) : value;
    }

    /**
     * Returns radius times the sine of angle, the y step, negative for angles above 128. Example:
     * radius 100 gives 100 at 64, 0 at 128 since cosTable[0] is 0, and -100 at 192.
     */
    public static final int cosFixed(final int radius, final int angle)
    {
        final int folded = (angle >= 128) ? (256 - angle) : angle;
        final int index = (folded > 64) ? (128 - folded) : folded;
        final int value = GameUtil.cosTable[index] * radius >> 12;
        return (angle > 128) ? (-value) : value;
    }

    /**
     * 在指定的区间产生随机数
     * 
     * @param min
     *            最小值
     * @param max
     *            最大值
     * @return 区间内的随机数
     */
    public static int randomInRange(final int min, final int max)
    {
        // Inclusive at both ends: max - min + 1 choices offset by min, so 3 and 5 give 3, 4 or 5.
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }
}
