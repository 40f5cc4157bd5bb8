/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.Image: holds an android.graphics.Bitmap; a mutable
 * image (createImage(w, h)) has its own Graphics. Only the members the code calls.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lt.resource.GRAS;

public class Image {
	final Bitmap bitmap;
	private final boolean mutable;

	private Image(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	/** The image file at a resource path such as "/bin/x.png". */
	public static Image createImage(String name) throws IOException {
		InputStream in = GRAS.getResourceAsStream(name);
		if (in == null) {
			throw new IOException(name);
		}
		return createImage(in);
	}

	public static Image createImage(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		byte[] data = out.toByteArray();
		Bitmap b = decode(data, 0, data.length);
		if (b == null) {
			throw new IOException("not an image");
		}
		return new Image(b, false);
	}

	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap b = decode(data, offset, length);
		if (b == null) {
			throw new IllegalArgumentException("not an image");
		}
		return new Image(b, false);
	}

	/** A mutable image, opaque white at first. */
	public static Image createImage(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		return new Image(b, true);
	}

	/** An immutable copy of a region of src, turned by a Sprite transform as in Graphics.drawRegion. */
	public static Image createImage(Image src, int x, int y, int width, int height, int transform) {
		boolean turned = transform >= 4;
		Bitmap b = Bitmap.createBitmap(turned ? height : width, turned ? width : height, Bitmap.Config.ARGB_8888);
		new Graphics(b).drawRegion(src, x, y, width, height, transform, 0, 0, Graphics.TOP | Graphics.LEFT);
		return new Image(b, false);
	}

	private static Bitmap decode(byte[] data, int offset, int length) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeByteArray(data, offset, length, o);
	}

	public Graphics getGraphics() {
		if (!mutable) {
			throw new IllegalStateException("immutable image");
		}
		return new Graphics(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
