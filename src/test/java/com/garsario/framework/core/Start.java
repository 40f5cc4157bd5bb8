package com.garsario.framework.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.AdServer;
import standin.ReportServer;

/**
 * The start (README): launches the manifest's launcher activity on an 800x480 landscape screen,
 * plays the script given as -Dscript (lines or ';'-separated: "key NAME" with an Android key name
 * such as DPAD_UP, DPAD_CENTER, MENU, BACK, 5, STAR; "tap X Y" in the game's 400x240 pixels, or in
 * the screen's pixels when another activity is shown; "wait MS"), lets the game run after each step
 * and writes the screen to target/start/NN.png. An activity of the app that a shown one starts is
 * shown over it and gets the next steps; when it finishes, its result goes back to its caller.
 * The stand-in servers listen where the app's settings (assets/cha.pro) name them: the report
 * server at reportServer, the ad and goods server at adServerUrl (goodsServerUrl names the same);
 * what they received is printed at the end. Robolectric's WebView loads nothing: the driver fetches
 * the page that a shown activity's WebView was given, as the WebView would.
 * Not a test: surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Start.Callers.class)
public class Start {
	/** the activities shown, the top one first */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/** the start that opened each activity shown over the first */
	private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();

	/** Notes which activity starts each intent, so that the result goes back to it. */
	@Implements(Instrumentation.class)
	public static class Callers extends ShadowInstrumentation {
		static final Map<Intent, Activity> of = new HashMap<>();

		@Implementation
		@Override
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
			of.put(intent, target);
			return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
		}
	}

	@Test
	public void start() throws Exception {
		// Robolectric's MediaPlayer plays any clip for an hour (each turn of a looping one doubles its queued events)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Context app = RuntimeEnvironment.getApplication();
		Properties settings = new Properties();
		settings.load(app.getAssets().open("cha.pro"));
		ReportServer reports = new ReportServer(new URL(settings.getProperty("reportServer")).getPort());
		AdServer ads = new AdServer(new URL(settings.getProperty("adServerUrl")).getPort());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		screens.push(Robolectric.buildActivity(activityClass(launcher), main.setClassName(app, launcher.activityInfo.name)).setup());
		new File("target/start").mkdirs();
		String[] steps = ("wait 2000;" + System.getProperty("script", "")).split("[;\n]");
		for (int i = 0; i < steps.length; i++) {
			Activity activity = screens.peek().get();
			String[] w = steps[i].trim().split("\\s+");
			if (w[0].equals("key")) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				run(100);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				run(500);
			} else if (w[0].equals("tap")) {
				tap(activity, MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				run(100);
				tap(activity, MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				run(500);
			} else if (w[0].equals("wait")) {
				run(Integer.parseInt(w[1]));
			} else if (!w[0].isEmpty()) {
				throw new IllegalArgumentException(steps[i]);
			}
			follow(app);
			activity = screens.peek().get();
			File png = new File(String.format("target/start/%02d.png", i));
			View screen = activity.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new android.graphics.Canvas(shot));
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("start: " + steps[i].trim() + " -> " + png + " " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		}
		for (Map<String, String> report : reports.reports) {
			System.out.println("start: the report server received " + report);
		}
		for (String request : ads.requests) {
			System.out.println("start: the ad server received " + request);
		}
		System.out.println("start: the ad server's credits " + ads.credits + ", buys " + ads.buys + ", currency left " + ads.currency);
		reports.stop();
		ads.stop();
	}

	/**
	 * Shows each activity of the app that was started, over the top one; closes each finished one
	 * above the first, handing its result to the activity that started it.
	 */
	private void follow(Context app) throws Exception {
		for (boolean moved = true; moved; ) {
			ShadowActivity.IntentForResult started = shadowOf(screens.peek().get()).getNextStartedActivityForResult();
			ActivityController<? extends Activity> top = screens.peek();
			moved = started != null || screens.size() > 1 && top.get().isFinishing();
			if (started != null) {
				ResolveInfo to = app.getPackageManager().resolveActivity(started.intent, 0);
				if (to == null || !to.activityInfo.packageName.equals(app.getPackageName())) {
					System.out.println("start: not shown, not the app's: " + started.intent);
					continue;
				}
				top.pause().stop();
				screens.push(Robolectric.buildActivity(activityClass(to), started.intent).setup());
				requests.put(screens.peek().get(), started);
				System.out.println("start: opened " + to.activityInfo.name + ", request " + started.requestCode);
				WebView web = webView(screens.peek().get().getWindow().getDecorView());
				if (web != null) {
					String url = shadowOf(web).getLastLoadedUrl();
					System.out.println("start: its WebView loads " + url + ": " + new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8));
				}
			} else if (moved) {
				screens.pop();
				top.pause();
				screens.peek().restart();
				ShadowActivity.IntentForResult request = requests.remove(top.get());
				if (request.requestCode >= 0) {
					Activity caller = Callers.of.get(request.intent);
					shadowOf(caller).receiveResult(request.intent, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
					System.out.println("start: " + top.get().getClass().getSimpleName() + " answered " + shadowOf(top.get()).getResultCode() + " to " + caller.getClass().getSimpleName());
				}
				screens.peek().resume();
				top.stop().destroy();
			}
			run(moved ? 500 : 0);
		}
	}

	/** The first WebView in the view's tree, or null. */
	private static WebView webView(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView web = webView(((ViewGroup) view).getChildAt(i));
			if (web != null) {
				return web;
			}
		}
		return view instanceof WebView ? (WebView) view : null;
	}

	private static Class<? extends Activity> activityClass(ResolveInfo info) throws ClassNotFoundException {
		return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
	}

	/** Lets the game's threads run for ms while the main looper keeps pace. */
	private void run(int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * A touch at (x, y): on the game, of its 400x240 screen, shown as large as fits in the content
	 * view; on another activity, of the screen.
	 */
	private void tap(Activity activity, int action, int x, int y) {
		float sx = x, sy = y;
		if (activity instanceof JoyLibActivity) {
			View content = activity.findViewById(android.R.id.content);
			int[] at = new int[2];
			content.getLocationInWindow(at);
			float scale = Math.min(content.getWidth() / 400f, content.getHeight() / 240f);
			sx = at[0] + (content.getWidth() - 400 * scale) / 2 + x * scale;
			sy = at[1] + (content.getHeight() - 240 * scale) / 2 + y * scale;
		}
		long now = SystemClock.uptimeMillis();
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, sx, sy, 0));
	}
}
