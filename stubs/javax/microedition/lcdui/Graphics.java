/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.Graphics (and the Nokia DirectGraphics view of it),
 * drawing on an android.graphics.Canvas over a Bitmap. Only the members the code calls.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.nokia.mid.ui.DirectGraphics;

public class Graphics implements DirectGraphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final android.graphics.Canvas canvas;
	private final Paint fill = new Paint();
	private final Paint stroke = new Paint();
	private final Paint image = new Paint();
	private final Paint text = new Paint();
	private final int base;
	private int color;
	private Font font = Font.getFont(0, 0, 0);
	private int clipX, clipY, clipWidth, clipHeight;

	Graphics(Bitmap target) {
		canvas = new android.graphics.Canvas(target);
		base = canvas.save();
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
		stroke.setStrokeCap(Paint.Cap.SQUARE);
		setColor(0);
		setClip(0, 0, target.getWidth(), target.getHeight());
	}

	/** MIDP ignores the high byte: colours are always opaque. */
	public void setColor(int rgb) {
		color = rgb & 0xFFFFFF;
		fill.setColor(0xFF000000 | color);
		stroke.setColor(0xFF000000 | color);
	}

	public int getColor() {
		return color;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font f) {
		font = f;
	}

	/** Replaces the clip (no intersection with the previous one). */
	public void setClip(int x, int y, int w, int h) {
		canvas.restoreToCount(base);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		clipX = x;
		clipY = y;
		clipWidth = w;
		clipHeight = h;
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void fillRect(int x, int y, int w, int h) {
		if (w > 0 && h > 0) {
			canvas.drawRect(x, y, x + w, y + h, fill);
		}
	}

	/** The outline covers (w+1) x (h+1) pixels. */
	public void drawRect(int x, int y, int w, int h) {
		if (w >= 0 && h >= 0) {
			canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, stroke);
		}
	}

	/** Both end points are drawn. */
	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, stroke);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		canvas.drawBitmap(img.bitmap, left(x, img.getWidth(), anchor), top(y, img.getHeight(), anchor), image);
	}

	/**
	 * Draws the region (xSrc, ySrc, w, h) of src turned by one of the eight Sprite transforms (0 none,
	 * 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90,
	 * rotations clockwise, mirror first); the anchor applies to the turned region. A region that runs
	 * off the image is clipped and an empty one draws nothing.
	 */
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
		canvas.drawBitmap(src.bitmap, 0, 0, image);
		canvas.restore();
	}

	public void drawString(String s, int x, int y, int anchor) {
		text.set(font.paint);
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
