/*
 * Stand-in for MIDP 2.0 javax.microedition.midlet.MIDlet, run by the host activity
 * (com.garsario.framework.core.JoyLibActivity). The lifecycle methods are public so that the host
 * can call them. Only the members the code calls.
 */
package javax.microedition.midlet;

public abstract class MIDlet {
	private volatile boolean destroyed;

	protected MIDlet() {
	}

	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	/** The MIDlet has ended: the host activity finishes, and does not call destroyApp again. */
	public final void notifyDestroyed() {
		destroyed = true;
		Platform.get().notifyDestroyed();
	}

	/** Host: whether notifyDestroyed was called. */
	public final boolean isDestroyed() {
		return destroyed;
	}

	/** Opens the URL in the app that views it; false: the MIDlet need not exit first. */
	public final boolean platformRequest(String url) {
		Platform.get().platformRequest(url);
		return false;
	}
}
