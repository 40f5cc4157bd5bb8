package com.garsario.framework.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start (README): launches the manifest's launcher activity on an 800x480 landscape screen,
 * plays the script given as -Dscript (lines or ';'-separated: "key NAME" with an Android key name
 * such as DPAD_UP, DPAD_CENTER, MENU, BACK, 5, STAR; "tap X Y" in the game's 400x240 pixels;
 * "wait MS"), lets the game run after each step and writes the screen to target/start/NN.png.
 * Not a test: surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {
	private Activity activity;

	@Test
	public void start() throws Exception {
		// Robolectric's MediaPlayer plays any clip for a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main.setClassName(app, name)).setup().get();
		new File("target/start").mkdirs();
		String[] steps = ("wait 2000;" + System.getProperty("script", "")).split("[;\n]");
		for (int i = 0; i < steps.length; i++) {
			String[] w = steps[i].trim().split("\\s+");
			if (w[0].equals("key")) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				run(100);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				run(500);
			} else if (w[0].equals("tap")) {
				tap(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				run(100);
				tap(MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				run(500);
			} else if (w[0].equals("wait")) {
				run(Integer.parseInt(w[1]));
			} else if (!w[0].isEmpty()) {
				throw new IllegalArgumentException(steps[i]);
			}
			File png = new File(String.format("target/start/%02d.png", i));
			View screen = activity.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new android.graphics.Canvas(shot));
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("start: " + steps[i].trim() + " -> " + png + (activity.isFinishing() ? " (finished)" : ""));
		}
	}

	/** Lets the game's threads run for ms while the main looper keeps pace. */
	private void run(int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** A touch at (x, y) of the game's 400x240 screen, shown as large as fits in the content view. */
	private void tap(int action, int x, int y) {
		View content = activity.findViewById(android.R.id.content);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		float scale = Math.min(content.getWidth() / 400f, content.getHeight() / 240f);
		long now = SystemClock.uptimeMillis();
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
				at[0] + (content.getWidth() - 400 * scale) / 2 + x * scale, at[1] + (content.getHeight() - 240 * scale) / 2 + y * scale, 0));
	}
}
