package com.garsario.framework.core;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An Image held in a Bitmap; a mutable one gives Graphics that draw on it.
 */
class AndroidImage extends Image {
	final Bitmap bitmap;
	private final boolean mutable;

	AndroidImage(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	@Override
	public Graphics getGraphics() {
		if (!mutable) {
			throw new IllegalStateException("immutable image");
		}
		return new AndroidGraphics(new android.graphics.Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}
}
