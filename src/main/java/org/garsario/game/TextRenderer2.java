package org.garsario.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static text helpers built on one small font; metrics are fixed once in the static initializer,
 * and each is cast to byte.
 */
public final class TextRenderer2 {
   private static Font font = Font.getFont(0, 0, 8);
   public static final byte oneCharWidth;
   public static final byte lineHeight;
   private static byte halfLineHeight;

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
      // A negative outline colour skips the outline, so -1 means plain text.
      if(outlineColor >= 0) {
         // drawString does not accept VCENTER: move up by half a line and anchor at TOP instead
         if((anchor & 2) != 0) {
            y -= halfLineHeight;
            anchor = anchor & -3 | 16;
         }

         // Four copies offset by one pixel form the outline and must be drawn before the main text
         // so it stays on top.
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
      // One pixel is taken off the font height; halfLineHeight depends on this, so it must be
      // computed after it.
      lineHeight = (byte)(font.getHeight() - 1);
      halfLineHeight = (byte)(lineHeight >> 1);
   }
}
