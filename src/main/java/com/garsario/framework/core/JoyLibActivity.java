package com.garsario.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Runs the MIDlet that the manifest names (meta-data "midlet" of the activity) and is
 * FrameworkContext's host while it lives: create, resume, pause and destroy become the MIDlet's
 * construction, startApp, pauseApp and destroyApp; the current Canvas is shown scaled to the
 * screen and gets the keys and touches.
 */
public class JoyLibActivity extends Activity implements Host {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MIDlet midlet;
	private Screen screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameworkContext.getInstance().setHost(this);
		screen = new Screen(this);
		try {
			String name = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData.getString("midlet");
			midlet = (MIDlet) Class.forName(name).newInstance();
		} catch (Exception e) {
			throw new RuntimeException("no MIDlet", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		midlet.startApp();
		// shown here, so that a layout the subclass set in onCreate gives way to the game
		Displayable current = Display.getDisplay(midlet).getCurrent();
		if (current instanceof Canvas) {
			screen.canvas = (Canvas) current;
			if (screen.getParent() == null) {
				setContentView(screen);
			}
			screen.invalidate();
		}
	}

	@Override
	protected void onPause() {
		midlet.pauseApp();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (!midlet.isDestroyed()) {
			midlet.destroyApp(true);
		}
		if (FrameworkContext.getInstance().getHost() == this) {
			FrameworkContext.getInstance().setHost(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return key(keyCode, event, true) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return key(keyCode, event, false) || super.onKeyUp(keyCode, event);
	}

	/** Hands a key to the canvas as a MIDP code (Nokia's negative ones for the pad and soft keys). */
	private boolean key(int keyCode, KeyEvent event, boolean down) {
		int code;
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			code = Canvas.KEY_NUM0 + keyCode - KeyEvent.KEYCODE_0;
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP: code = -1; break;
			case KeyEvent.KEYCODE_DPAD_DOWN: code = -2; break;
			case KeyEvent.KEYCODE_DPAD_LEFT: code = -3; break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: code = -4; break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER: code = -5; break;
			case KeyEvent.KEYCODE_MENU: code = -6; break;
			case KeyEvent.KEYCODE_BACK: code = -7; break;
			case KeyEvent.KEYCODE_STAR: code = Canvas.KEY_STAR; break;
			case KeyEvent.KEYCODE_POUND: code = Canvas.KEY_POUND; break;
			default: return false;
			}
		}
		if (screen.canvas == null) {
			return false;
		}
		if (event.getRepeatCount() == 0) {
			screen.canvas.dispatchKey(code, down);
		}
		return true;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Shows the canvas's frame as large as fits, centred on black; touches go back in canvas pixels. */
	private static final class Screen extends View {
		Canvas canvas;
		private final Rect frame = new Rect();
		private final Runnable invalidate = new Runnable() {
			public void run() {
				postInvalidate();
			}
		};

		Screen(Context context) {
			super(context);
		}

		private Rect frame() {
			int w = Math.min(getWidth(), getHeight() * canvas.getWidth() / canvas.getHeight());
			int h = w * canvas.getHeight() / canvas.getWidth();
			frame.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
			return frame;
		}

		@Override
		protected void onDraw(android.graphics.Canvas c) {
			Rect r = frame();
			c.drawColor(0xFF000000);
			c.translate(r.left, r.top);
			c.scale(r.width() / (float) canvas.getWidth(), r.height() / (float) canvas.getHeight());
			canvas.drawFrame(new AndroidGraphics(c, canvas.getWidth(), canvas.getHeight()), invalidate);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			Rect r = frame();
			if (r.isEmpty()) {
				return false;
			}
			canvas.dispatchPointer(e.getActionMasked(), (int) ((e.getX() - r.left) * canvas.getWidth() / r.width()),
					(int) ((e.getY() - r.top) * canvas.getHeight() / r.height()));
			return true;
		}
	}
}
