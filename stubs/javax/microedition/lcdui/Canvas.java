/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.Canvas on a 400x240 screen. paint() draws into a
 * frame image, on the caller's thread in serviceRepaints() or on the UI thread after repaint();
 * the host's view shows the frame and hands in keys and touches (the dispatch and drawFrame
 * members, which are not MIDP's). Only the members the code calls.
 */
package javax.microedition.lcdui;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.midlet.Platform;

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

	private final Image frame = Image.createImage(400, 240);
	/** Held while painting and while handing in events, so they run one at a time as in MIDP. */
	private final Object lock = new Object();
	private final AtomicBoolean pending = new AtomicBoolean();
	private final Runnable service = new Runnable() {
		public void run() {
			serviceRepaints();
		}
	};
	private volatile Runnable onFrame;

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
			Platform.get().post(service);
		}
	}

	/** Paints now, on the calling thread, if a repaint is pending. */
	public final void serviceRepaints() {
		synchronized (lock) {
			if (!pending.getAndSet(false)) {
				return;
			}
			paint(frame.getGraphics());
		}
		Runnable r = onFrame;
		if (r != null) {
			r.run();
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

	/** Host: a touch at (x, y) in canvas pixels; action as Android's MotionEvent: 0 down, 1 up, 2 move. */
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

	/** Host: draws the last frame at (0, 0) of g; onFrame runs after each new frame. */
	public final void drawFrame(Graphics g, Runnable onFrame) {
		this.onFrame = onFrame;
		synchronized (lock) {
			g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
}
