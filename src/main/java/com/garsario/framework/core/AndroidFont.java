package com.garsario.framework.core;

import android.graphics.Paint;
import android.graphics.Typeface;

import javax.microedition.lcdui.Font;

/**
 * A Font measured and drawn with a Paint; every face is the default typeface, in pixel sizes that
 * suit the 400x240 screen.
 */
class AndroidFont extends Font {
	final Paint paint = new Paint();

	AndroidFont(int style, int size) {
		paint.setTypeface((style & 1) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		paint.setTextSize(size == 8 ? 12 : size == 16 ? 18 : 14);
	}

	@Override
	public int stringWidth(String s) {
		return Math.round(paint.measureText(s));
	}

	@Override
	public int charWidth(char c) {
		return Math.round(paint.measureText(String.valueOf(c)));
	}

	@Override
	public int getHeight() {
		return paint.getFontMetricsInt(null);
	}

	@Override
	public int getBaselinePosition() {
		return -paint.getFontMetricsInt().ascent;
	}
}
