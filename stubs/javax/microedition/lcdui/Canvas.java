/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.Canvas on a 400x240 screen. paint() draws into a
 * frame Bitmap, on the caller's thread in serviceRepaints() or on the UI thread after repaint();
 * the host's view shows the frame and hands in keys and touches (the dispatch and drawFrame
 * members, which are not MIDP's). Only the members the code calls.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Canvas extends Displayable {
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	private static final Handler ui = new Handler(Looper.getMainLooper());
	private final Bitmap frame = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
	/** Held while painting and while handing in events, so they run one at a time as in MIDP. */
	private final Object lock = new Object();
	private final AtomicBoolean pending = new AtomicBoolean();
	private final Runnable service = new Runnable() {
		public void run() {
			serviceRepaints();
		}
	};
	private volatile View view;

	protected Canvas() {
	}

	public int getWidth() {
		return frame.getWidth();
	}

	public int getHeight() {
		return frame.getHeight();
	}

	/** The canvas always fills the screen. */
	public void setFullScreenMode(boolean mode) {
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	public final void repaint() {
		if (pending.compareAndSet(false, true)) {
			ui.post(service);
		}
	}

	/** Paints now, on the calling thread, if a repaint is pending. */
	public final void serviceRepaints() {
		synchronized (lock) {
			if (!pending.getAndSet(false)) {
				return;
			}
			paint(new Graphics(frame));
		}
		View v = view;
		if (v != null) {
			v.postInvalidate();
		}
	}

	/** Host: a key went down or up (MIDP key codes). */
	public final void dispatchKey(int keyCode, boolean down) {
		synchronized (lock) {
			if (down) {
				keyPressed(keyCode);
			} else {
				keyReleased(keyCode);
			}
		}
	}

	/** Host: a touch at (x, y) in canvas pixels; action as MotionEvent's: 0 down, 1 up, 2 move. */
	public final void dispatchPointer(int action, int x, int y) {
		synchronized (lock) {
			if (action == 0) {
				pointerPressed(x, y);
			} else if (action == 1) {
				pointerReleased(x, y);
			} else if (action == 2) {
				pointerDragged(x, y);
			}
		}
	}

	/** Host: draws the last frame into dst of the view that shows it (which is invalidated on each frame). */
	public final void drawFrame(View v, android.graphics.Canvas c, Rect dst) {
		view = v;
		synchronized (lock) {
			c.drawBitmap(frame, null, dst, null);
		}
	}
}
