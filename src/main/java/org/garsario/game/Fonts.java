package org.garsario.game;

import javax.microedition.lcdui.Font;

public final class Fonts {
   public static final Font boldSmallFont = Font.getFont(0, 1, 8);
   public static final Font boldFont = Font.getFont(0, 1, 0);
   public static final Font largeFont = Font.getFont(64, 1, 16);
   public static final int topMargin;
   public static final int digitWidth;
   private static final int baseline;

   static {
      // The bare getFont call has no effect on these fields; topMargin and digitWidth need
      // TextRenderer's statics to be initialised first.
      Font.getFont(0, 0, 8);
      topMargin = TextRenderer.lineHeight + 8;
      digitWidth = TextRenderer.oneCharWidth;
      baseline = boldSmallFont.getBaselinePosition();
      // These local arrays are discarded when the initializer ends.
      int[] boxXs = {20, 33, 17};
      int[] colors = {65535, 0, 255, 16711935, 8421504, 32768, 65280, 8388608, 128, 8421376, 8388736, 16711680, 12632256, 32896, 16777215, 16776960};
   }
}
