package com.garsario.framework.core;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Graphics over an Android Canvas: MIDP anchors, opaque colour, a clip that setClip replaces, the
 * eight drawRegion transforms, and Nokia's translucent polygons.
 */
class AndroidGraphics extends Graphics implements DirectGraphics {
	private final android.graphics.Canvas canvas;
	private final Paint fill = new Paint();
	private final Paint stroke = new Paint();
	private final Paint image = new Paint();
	private final Paint text = new Paint();
	private final int base;
	private int color;
	private Font font = Font.getFont(0, 0, 0);
	private int clipX, clipY, clipWidth, clipHeight;

	AndroidGraphics(android.graphics.Canvas canvas, int width, int height) {
		this.canvas = canvas;
		base = canvas.save();
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
		stroke.setStrokeCap(Paint.Cap.SQUARE);
		setColor(0);
		setClip(0, 0, width, height);
	}

	@Override
	public void setColor(int rgb) {
		color = rgb & 0xFFFFFF;
		fill.setColor(0xFF000000 | color);
		stroke.setColor(0xFF000000 | color);
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public void setFont(Font f) {
		font = f;
	}

	@Override
	public void setClip(int x, int y, int w, int h) {
		canvas.restoreToCount(base);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		clipX = x;
		clipY = y;
		clipWidth = w;
		clipHeight = h;
	}

	@Override
	public int getClipX() {
		return clipX;
	}

	@Override
	public int getClipY() {
		return clipY;
	}

	@Override
	public int getClipWidth() {
		return clipWidth;
	}

	@Override
	public int getClipHeight() {
		return clipHeight;
	}

	@Override
	public void fillRect(int x, int y, int w, int h) {
		if (w > 0 && h > 0) {
			canvas.drawRect(x, y, x + w, y + h, fill);
		}
	}

	@Override
	public void drawRect(int x, int y, int w, int h) {
		if (w >= 0 && h >= 0) {
			canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, stroke);
		}
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, stroke);
	}

	@Override
	public void drawImage(Image img, int x, int y, int anchor) {
		canvas.drawBitmap(((AndroidImage) img).bitmap, left(x, img.getWidth(), anchor), top(y, img.getHeight(), anchor), image);
	}

	@Override
	public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int xDest, int yDest, int anchor) {
		if (w <= 0 || h <= 0) {
			return;
		}
		boolean turned = transform >= 4;
		int dw = turned ? h : w;
		int dh = turned ? w : h;
		int x = left(xDest, dw, anchor);
		int y = top(yDest, dh, anchor);
		// (u, v) in the region maps to (a*u + b*v + c, d*u + e*v + f) in the turned region
		float a = 0, b = 0, c = 0, d = 0, e = 0, f = 0;
		switch (transform) {
		case 0: a = 1; e = 1; break;
		case 1: a = 1; e = -1; f = h; break;
		case 2: a = -1; c = w; e = 1; break;
		case 3: a = -1; c = w; e = -1; f = h; break;
		case 4: b = 1; d = 1; break;
		case 5: b = -1; c = h; d = 1; break;
		case 6: b = 1; d = -1; f = w; break;
		case 7: b = -1; c = h; d = -1; f = w; break;
		default: throw new IllegalArgumentException("transform " + transform);
		}
		Matrix m = new Matrix();
		m.setValues(new float[] {a, b, c, d, e, f, 0, 0, 1});
		m.preTranslate(-xSrc, -ySrc);
		m.postTranslate(x, y);
		canvas.save();
		canvas.clipRect(x, y, x + dw, y + dh);
		canvas.concat(m);
		canvas.drawBitmap(((AndroidImage) src).bitmap, 0, 0, image);
		canvas.restore();
	}

	@Override
	public void drawString(String s, int x, int y, int anchor) {
		text.set(((AndroidFont) font).paint);
		text.setColor(0xFF000000 | color);
		Paint.FontMetricsInt fm = text.getFontMetricsInt();
		int baseline;
		if ((anchor & BASELINE) != 0) {
			baseline = y;
		} else if ((anchor & BOTTOM) != 0) {
			baseline = y - fm.descent;
		} else if ((anchor & VCENTER) != 0) {
			baseline = y - (fm.descent - fm.ascent) / 2 - fm.ascent;
		} else {
			baseline = y - fm.ascent;
		}
		canvas.drawText(s, left(x, font.stringWidth(s), anchor), baseline, text);
	}

	/** Nokia DirectGraphics: fills the polygon in an ARGB colour, blended; the Graphics colour stays. */
	@Override
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		Path p = new Path();
		for (int i = 0; i < nPoints; i++) {
			if (i == 0) {
				p.moveTo(xPoints[xOffset], yPoints[yOffset]);
			} else {
				p.lineTo(xPoints[xOffset + i], yPoints[yOffset + i]);
			}
		}
		Paint paint = new Paint();
		paint.setColor(argbColor);
		canvas.drawPath(p, paint);
	}

	private static int left(int x, int w, int anchor) {
		return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
	}

	private static int top(int y, int h, int anchor) {
		return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
	}
}
