/*
 * Not MIDP: the stand-in platform's link to the Android side that does its work
 * (com.garsario.framework.core.AndroidPlatform). The javax stand-ins hold no Android code, so that
 * they run wherever javax classes are loaded (Robolectric loads them outside its Android sandbox);
 * the implementation is found through the thread's context class loader, the app's one.
 */
package javax.microedition.midlet;

import java.io.File;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public abstract class Platform {
	private static volatile Platform current;
	private static volatile ClassLoader loader;

	public static Platform get() {
		ClassLoader l = Thread.currentThread().getContextClassLoader();
		if (l == null) {
			l = Platform.class.getClassLoader();
		}
		if (current == null || loader != l) {
			try {
				current = (Platform) Class.forName("com.garsario.framework.core.AndroidPlatform", true, l).newInstance();
				loader = l;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return current;
	}

	/** An immutable image of encoded data (PNG), or null when it is none. */
	public abstract Image createImage(byte[] data, int offset, int length);

	/** A mutable image, opaque white. */
	public abstract Image createImage(int width, int height);

	/** An immutable copy of a region of src, turned as Graphics.drawRegion turns it. */
	public abstract Image createImage(Image src, int x, int y, int width, int height, int transform);

	public abstract Font getFont(int face, int style, int size);

	/** The app's bundled file at a path such as "/bin/x", or null. */
	public abstract InputStream getResourceAsStream(String path);

	/** Runs r on the UI thread. */
	public abstract void post(Runnable r);

	/** Where record stores are kept, or null when no app runs. */
	public abstract File getFilesDir();

	public abstract Player createPlayer(byte[] clip);

	/** The running MIDlet ended: its activity finishes. */
	public abstract void notifyDestroyed();

	public abstract void platformRequest(String url);
}
