package com.garsario.game101.en;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dradalio.main.WebActivity;
import com.garsario.framework.plugin.cz.LTCharge;
import com.garsario.pay.chargelib.ChargeListActivity;
import com.garsario.pay.chargelib.fortumo.FortumoChargeActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.garsario.game.CGame;
import org.garsario.game.ChargeManager;
import org.garsario.game.MenuScreen;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A charge from the game opens the pay screen; its answer reaches the game through HDWApp_en. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PurchaseTest {
	private ActivityController<HDWApp_en> controller;
	private HDWApp_en host;

	@Before
	public void start() throws Exception {
		Field field = com.garsario.pay.chargelib.ChargeManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
		LTCharge.getInstance().setStarted(false);
		Arrays.fill(ChargeManager.purchased, false);
		MenuScreen.diamonds = 0;
		controller = Robolectric.buildActivity(HDWApp_en.class).setup();
		host = controller.get();
		runUntil(() -> CGame.gameState == 2 && host.getIntent().getStringExtra("ChargeType") != null, 10000);
	}

	@After
	public void stop() {
		if (!host.isFinishing()) {
			controller.pause().stop().destroy();
		}
	}

	/** The game's charge point 1 (double experience) is chosen and its dialog confirmed. */
	private ShadowActivity.IntentForResult openPayScreen() throws Exception {
		synchronized (CGame.class) {
			ChargeManager.selectCharge((byte) 1, false);
		}
		assertEquals(19, CGame.gameState);
		tap(200, 120);
		runUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null, 3000);
		ShadowActivity.IntentForResult screen = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(ChargeListActivity.class.getName(), screen.intent.getComponent().getClassName());
		return screen;
	}

	@Test
	public void unpaidAnswersGrantNothingAndReturnToTheGame() throws Exception {
		for (String button : new String[] {"BUTTON_FORTUMO", "BUTTON_PAYPAL", null}) {
			ShadowActivity.IntentForResult screen = openPayScreen();
			ChargeListActivity list = Robolectric.buildActivity(ChargeListActivity.class, screen.intent).setup().get();
			if ("BUTTON_FORTUMO".equals(button)) {
				list.getWindow().getDecorView().findViewWithTag(button).performClick();
				ShadowActivity.IntentForResult fortumo = shadowOf(host).getNextStartedActivityForResult();
				assertEquals(1, fortumo.requestCode);
				Activity pay = Robolectric.buildActivity(FortumoChargeActivity.class, fortumo.intent).setup().get();
				shadowOf(host).receiveResult(fortumo.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
			} else if (button != null) {
				list.getWindow().getDecorView().findViewWithTag(button).performClick();
			}
			if (!list.isFinishing()) {
				list.onBackPressed();
			}
			shadowOf(host).receiveResult(screen.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
			runUntil(() -> CGame.gameState == 2 && !LTCharge.getInstance().isStarted(), 3000);
			assertFalse(ChargeManager.purchased[1]);
			assertEquals(0, MenuScreen.diamonds);
		}
	}

	@Test
	public void paidGrantsTheChargePointAndDiamondsAndSavesThem() throws Exception {
		ShadowActivity.IntentForResult screen = openPayScreen();
		ChargeListActivity list = Robolectric.buildActivity(ChargeListActivity.class, screen.intent).setup().get();
		list.getWindow().getDecorView().findViewWithTag("BUTTON_FORTUMO").performClick();
		ShadowActivity.IntentForResult fortumo = shadowOf(host).getNextStartedActivityForResult();
		// the test answers as a paid Fortumo charge would
		shadowOf(host).receiveResult(fortumo.intent, Activity.RESULT_OK,
				new Intent().putExtra("ChargeResult", "0").putExtra("credit_amount", "5"));
		list.onBackPressed();
		shadowOf(host).receiveResult(screen.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		runUntil(() -> CGame.gameState == 2 && !LTCharge.getInstance().isStarted(), 3000);
		assertTrue(ChargeManager.purchased[1]);
		assertEquals(5, MenuScreen.diamonds);
		synchronized (CGame.class) {
			ChargeManager.purchased[1] = false;
			MenuScreen.diamonds = 0;
			new ChargeManager();
		}
		assertTrue(ChargeManager.purchased[1]);
		assertEquals(5, MenuScreen.diamonds);
	}

	@Test
	public void goldFromTheAdWallGoesToThePlayer() throws Exception {
		tap(193, 20); // the title's chest shop, which makes a hero
		runUntil(() -> CGame.gameState == 17, 3000);
		synchronized (CGame.class) {
			CGame.player.setProps(new short[64]);
			CGame.player.initState();
		}
		int gold = CGame.player.stats[10];
		LTCharge.showOffersWall();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult wall = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(WebActivity.class.getName(), wall.intent.getComponent().getClassName());
		assertTrue(wall.intent.getStringExtra("responseURL").contains("/adva/wallva/"));
		shadowOf(host).receiveResult(wall.intent, Activity.RESULT_OK, new Intent().putExtra("GOLD", 100));
		assertEquals(gold + 100, CGame.player.stats[10]);
	}

	/** A touch at (x, y) of the game's 400x240 screen. */
	private void tap(int x, int y) throws Exception {
		View content = host.findViewById(android.R.id.content);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		float scale = Math.min(content.getWidth() / 400f, content.getHeight() / 240f);
		float sx = at[0] + (content.getWidth() - 400 * scale) / 2 + x * scale;
		float sy = at[1] + (content.getHeight() - 240 * scale) / 2 + y * scale;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long now = SystemClock.uptimeMillis();
			host.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, sx, sy, 0));
		}
	}

	private static void runUntil(BooleanSupplier done, int ms) throws InterruptedException {
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}
}
