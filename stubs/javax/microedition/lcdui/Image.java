/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.Image; com.garsario.framework.core.AndroidImage
 * holds an Android Bitmap, and a mutable one has its own Graphics. Only the members the code calls.
 */
package javax.microedition.lcdui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.Platform;

public abstract class Image {
	/** The image file at a resource path such as "/bin/x.png". */
	public static Image createImage(String name) throws IOException {
		InputStream in = Platform.get().getResourceAsStream(name);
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
		Image img = Platform.get().createImage(out.toByteArray(), 0, out.size());
		if (img == null) {
			throw new IOException("not an image");
		}
		return img;
	}

	public static Image createImage(byte[] data, int offset, int length) {
		Image img = Platform.get().createImage(data, offset, length);
		if (img == null) {
			throw new IllegalArgumentException("not an image");
		}
		return img;
	}

	/** A mutable image, opaque white at first. */
	public static Image createImage(int width, int height) {
		return Platform.get().createImage(width, height);
	}

	/** An immutable copy of a region of src, turned by a Sprite transform as in Graphics.drawRegion. */
	public static Image createImage(Image src, int x, int y, int width, int height, int transform) {
		return Platform.get().createImage(src, x, y, width, height, transform);
	}

	/** Only a mutable image has one. */
	public abstract Graphics getGraphics();

	public abstract int getWidth();

	public abstract int getHeight();
}
