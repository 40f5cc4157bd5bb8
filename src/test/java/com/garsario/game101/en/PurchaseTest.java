package com.garsario.game101.en;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dradalio.main.AdManager2;
import com.dradalio.main.AdWallTest;
import com.dradalio.main.WebActivity;
import com.garsario.framework.plugin.cz.LTCharge;
import com.garsario.pay.chargelib.ChargeListActivity;
import com.garsario.pay.chargelib.fortumo.FortumoChargeActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;

import org.garsario.game.CGame;
import org.garsario.game.ChargeManager;
import org.garsario.game.GameTest;
import org.garsario.game.MenuScreen;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AdServer;

/** A charge from the game opens the pay screen; its answer reaches the game through HDWApp_en. */
public class PurchaseTest extends GameTest {
	private HDWApp_en host;

	@Before
	@Override
	public void start() throws Exception {
		Field field = com.garsario.pay.chargelib.ChargeManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
		LTCharge.getInstance().setStarted(false);
		Arrays.fill(ChargeManager.purchased, false);
		MenuScreen.diamonds = 0;
		super.start();
		host = controller.get();
		runUntil(() -> host.getIntent().getStringExtra("ChargeType") != null, 10000);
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
	public void aGemPurchasesAnswerIsNotTheNextChargePointsOwn() throws Exception {
		tap(140, 20); // GET GEMS, BUY GEMS chosen and confirmed
		tap(269, 165);
		tap(269, 165);
		runUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null, 3000);
		ShadowActivity.IntentForResult gems = shadowOf(host).getNextStartedActivityForResult();
		Intent paid = new Intent().putExtra("ChargeResult", "0").putExtra("credit_amount", "5"); // as a paid charge would answer
		shadowOf(host).receiveResult(gems.intent, Activity.RESULT_OK, paid);
		assertEquals(5, MenuScreen.diamonds);
		ShadowActivity.IntentForResult screen = openPayScreen();
		run(500);
		assertEquals(19, CGame.gameState);
		assertFalse(ChargeManager.purchased[1]);
		shadowOf(host).receiveResult(screen.intent, Activity.RESULT_OK, paid);
		runUntil(() -> ChargeManager.purchased[1], 3000);
	}

	@Test
	public void anInstallFromTheWallThatFreeGemsOpensGivesItsGoldOnceOnAResumeWithAHero() throws Exception {
		Properties settings = new Properties();
		settings.load(host.getAssets().open("cha.pro"));
		assertEquals(settings.getProperty("adServerUrl"), AdManager2.adServerUrl); // read when the host started
		AdServer server = new AdServer();
		AdManager2.adServerUrl = AdManager2.goodsServerUrl = server.url;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			tap(140, 20); // GET GEMS, then FREE GEMS chosen and confirmed
			tap(131, 165);
			tap(131, 165);
			ShadowActivity.IntentForResult wall = shadowOf(host).getNextStartedActivityForResult();
			assertEquals(505, wall.requestCode);
			assertTrue(wall.intent.getStringExtra("responseURL").startsWith(server.url + "/adva/wallva/"));
			AdWallTest.downloadFromWall(Robolectric.buildActivity(WebActivity.class, wall.intent).setup().get());
			host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.apkstore")));
			runUntil(() -> server.currency == AdServer.APP_CURRENCY, 3000);
			controller.pause().resume(); // back at the title, with no hero: the currency stays on the server
			run(500);
			assertEquals(AdServer.APP_CURRENCY, server.currency);
			tap(193, 20); // the title's chest shop, which makes a hero
			runUntil(() -> CGame.gameState == 17, 3000);
			synchronized (CGame.class) {
				CGame.player.setProps(new short[64]);
				CGame.player.initState();
			}
			int gold = CGame.player.stats[10];
			controller.pause().resume();
			runUntil(() -> CGame.player.stats[10] == gold + AdServer.APP_CURRENCY, 3000);
			controller.pause().resume();
			run(500);
			assertEquals(gold + AdServer.APP_CURRENCY, CGame.player.stats[10]);
			assertEquals(0, server.currency);
		} finally {
			server.stop();
		}
	}
}
