/*
 * Stand-in for MIDP 2.0 javax.microedition.midlet.MIDlet, run by the host activity
 * (com.garsario.framework.core.JoyLibActivity, FrameworkContext's host). The lifecycle methods are
 * public so that the host can call them. Only the members the code calls.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garsario.framework.core.FrameworkContext;
import com.garsario.framework.core.Host;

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
		final Host host = FrameworkContext.getInstance().getHost();
		if (host != null) {
			host.getHandler().post(new Runnable() {
				public void run() {
					host.getActivity().finish();
				}
			});
		}
	}

	/** Host: whether notifyDestroyed was called. */
	public final boolean isDestroyed() {
		return destroyed;
	}

	/** Opens the URL in the app that views it; false: the MIDlet need not exit first. */
	public final boolean platformRequest(String url) {
		Activity activity = FrameworkContext.getInstance().getHost().getActivity();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}
}
