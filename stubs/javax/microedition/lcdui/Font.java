/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.Font: a typeface and size measured and drawn with
 * android.graphics.Paint. Only the members the code calls.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
	final Paint paint = new Paint();

	private Font(int style, int size) {
		paint.setTypeface((style & 1) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		// MIDP sizes: 8 small, 0 medium, 16 large; pixel sizes suit the 400x240 screen
		paint.setTextSize(size == 8 ? 12 : size == 16 ? 18 : 14);
	}

	/** Faces (system, monospace, proportional) all use the default typeface; style 1 is bold. */
	public static Font getFont(int face, int style, int size) {
		return new Font(style, size);
	}

	public int stringWidth(String s) {
		return Math.round(paint.measureText(s));
	}

	public int charWidth(char c) {
		return Math.round(paint.measureText(String.valueOf(c)));
	}

	public int getHeight() {
		return paint.getFontMetricsInt(null);
	}

	public int getBaselinePosition() {
		return -paint.getFontMetricsInt().ascent;
	}
}
