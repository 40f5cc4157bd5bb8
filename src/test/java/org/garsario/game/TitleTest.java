package org.garsario.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garsario.framework.core.JoyLibActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The app starts to the title menu, whose items work by keys and touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TitleTest {
	public static class GameActivity extends JoyLibActivity {
	}

	private ActivityController<GameActivity> controller;

	@Before
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityInfo info = new ActivityInfo();
		info.name = GameActivity.class.getName();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		info.metaData = new Bundle();
		info.metaData.putString("midlet", CMIDlet.class.getName());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		// the menu is up once its buttons are drawn (PLAY, brown, in the right column)
		runUntil(() -> CGame.gameState == 2 && pixel(290, 31) == 0xFF7A3A10, 10000);
	}

	@After
	public void stop() {
		if (!controller.get().isFinishing()) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void helpShowsItsTextThenAKeyMovesOnToQuitWhichAsksThenEndsTheActivity() throws Exception {
		tap(340, 180);
		assertNotNull(CGame.c_11);
		assertEquals("the help page", 0xFF1B2A49, pixel(10, 200));
		tap(378, 218);
		assertNull(CGame.c_11);
		runUntil(() -> pixel(290, 31) == 0xFF7A3A10, 3000);
		// back on HELP; the next item is QUIT
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("the quit question", 0xFF3B1F1F, pixel(10, 200));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(controller.get().isFinishing());
		assertNull(CMIDlet.instance);
	}

	@Test
	public void optionsTurnTheMusicOffAndOn() throws Exception {
		assertTrue(CGame.soundEnabled);
		assertEquals(400, music().getState());
		tap(340, 105);
		tap(200, 141);
		assertFalse(CGame.soundEnabled);
		assertNotEquals(400, music().getState());
		tap(200, 99);
		assertTrue(CGame.soundEnabled);
		assertEquals(400, music().getState());
	}

	@Test
	public void aLinkOpensThroughPlatformRequest() throws Exception {
		tap(229, 20);
		Intent view = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http", view.getData().getScheme());
	}

	private static Player music() throws Exception {
		Field f = MusicPlayer.class.getDeclaredField("musicPlayer");
		f.setAccessible(true);
		return (Player) f.get(null);
	}

	private void key(int code) throws Exception {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(100);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(300);
	}

	/** A touch at (x, y) of the game's 400x240 screen. */
	private void tap(int x, int y) throws Exception {
		View content = controller.get().findViewById(android.R.id.content);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		float scale = Math.min(content.getWidth() / 400f, content.getHeight() / 240f);
		float sx = at[0] + (content.getWidth() - 400 * scale) / 2 + x * scale;
		float sy = at[1] + (content.getHeight() - 240 * scale) / 2 + y * scale;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long now = SystemClock.uptimeMillis();
			controller.get().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, sx, sy, 0));
			run(200);
		}
	}

	/** The colour shown at (x, y) of the game's screen. */
	private int pixel(int x, int y) {
		View content = controller.get().findViewById(android.R.id.content);
		View screen = controller.get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(shot));
		int[] at = new int[2];
		content.getLocationInWindow(at);
		float scale = Math.min(content.getWidth() / 400f, content.getHeight() / 240f);
		return shot.getPixel((int) (at[0] + (content.getWidth() - 400 * scale) / 2 + (x + 0.5f) * scale),
				(int) (at[1] + (content.getHeight() - 240 * scale) / 2 + (y + 0.5f) * scale));
	}

	/** Lets the game's threads run while the main looper keeps pace. */
	private static void run(int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static void runUntil(BooleanSupplier done, int ms) throws InterruptedException {
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 20) {
			run(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
