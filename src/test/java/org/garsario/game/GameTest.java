package org.garsario.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garsario.game101.en.HDWApp_en;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app's launcher activity to the title menu, then plays keys and touches into it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class GameTest {
	protected ActivityController<HDWApp_en> controller;

	@Before
	public void start() throws Exception {
		// each start is as a new process would have it: no hero, no slot read yet, nothing achieved
		synchronized (CGame.class) {
			if (CGame.players != null) {
				CGame.setPlayer(null);
			}
			Arrays.fill(GameSave.slots, null);
			Arrays.fill(Achievements.achieved, false);
		}
		// Robolectric's MediaPlayer plays any clip for an hour (each turn of a looping one doubles its queued events)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(HDWApp_en.class).setup();
		// the menu is up once its buttons are drawn (PLAY, brown, in the right column)
		runUntil(() -> CGame.gameState == 2 && pixel(290, 31) == 0xFF7A3A10, 10000);
	}

	@After
	public void stop() {
		if (!controller.get().isFinishing()) {
			controller.pause().stop().destroy();
		}
	}

	/** PLAY, the empty first slot, the first class, the story passed by key 0: the beach stage. */
	protected void newGame() throws Exception {
		tap(340, 30);
		run(1000);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		run(500);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		runUntil(() -> CGame.gameState == 15, 3000);
		for (int i = 0; i < 10 && CGame.gameState == 15; i++) {
			key(KeyEvent.KEYCODE_0);
		}
		runUntil(() -> CGame.gameState == 4, 3000);
		for (int i = 0; i < 5 && MenuScreen.pendingReward >= 0; i++) {
			key(KeyEvent.KEYCODE_DPAD_CENTER); // an achievement's reward that earlier tests' play has earned
		}
	}

	/** The activity ends and starts again. */
	protected void restart() throws Exception {
		stop();
		start();
	}

	protected void key(int code) throws Exception {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(100);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(300);
	}

	/** The hero walks right, the key held, until done holds. */
	protected void walkRightUntil(BooleanSupplier done) throws Exception {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		runUntil(done, 5000);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		run(200);
	}

	/** A touch at (x, y) of the game's 400x240 screen. */
	protected void tap(int x, int y) throws Exception {
		float[] at = inWindow(x, y);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long now = SystemClock.uptimeMillis();
			controller.get().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
			run(200);
		}
	}

	/** The colour shown at (x, y) of the game's screen. */
	protected int pixel(int x, int y) {
		View screen = controller.get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(shot));
		float[] at = inWindow(x + 0.5f, y + 0.5f);
		return shot.getPixel((int) at[0], (int) at[1]);
	}

	/** The window's point where (x, y) of the game's 400x240 screen is shown, as large as fits in the content. */
	private float[] inWindow(float x, float y) {
		View content = controller.get().findViewById(android.R.id.content);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		float scale = Math.min(content.getWidth() / 400f, content.getHeight() / 240f);
		return new float[] {at[0] + (content.getWidth() - 400 * scale) / 2 + x * scale,
				at[1] + (content.getHeight() - 240 * scale) / 2 + y * scale};
	}

	/** Lets the game's threads run while the main looper keeps pace. */
	protected static void run(int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	protected static void runUntil(BooleanSupplier done, int ms) throws InterruptedException {
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 20) {
			run(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
