package com.garsario.framework.plugin.cz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dradalio.main.WebActivity;
import com.garsario.pay.chargelib.ChargeListActivity;
import com.garsario.pay.chargelib.ChargeManager;
import com.garsario.pay.chargelib.fortumo.FortumoChargeActivity;
import com.garsario.pay.chargelib.rule.ChargeRule;
import com.garsario.pay.loader.PluginLoader;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LTChargeTest {
	private Activity host;
	private LTCharge charge;

	@Before
	public void setUp() throws Exception {
		Field field = ChargeManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
		host = Robolectric.setupActivity(Activity.class);
		LTCharge.hostActivity = host;
		charge = LTCharge.getInstance();
		charge.setStarted(false);
		charge.initLTChargeLibrary();
	}

	/** What the host does with a pay screen's answer (HDWApp_en.onActivityResult, case 1). */
	private void answer(Intent data) {
		charge.setResultCode(data == null ? 5000 : Integer.parseInt(data.getStringExtra("ChargeResult")));
	}

	@Test
	public void initLoadsChaProAndExtractsThePlugin() throws Exception {
		File plugin = new File(PluginLoader.getSoPath(host));
		plugin.delete();
		charge.initLTChargeLibrary();
		assertEquals("0,1", host.getIntent().getStringExtra("ChargeType"));
		assertEquals(host.getAssets().open("cha.so").available(), plugin.length());
	}

	@Test
	public void fortumoChargeOpensThePayScreenAndAnswersUnpaid() {
		charge.startCharge();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(charge.isStarted());
		assertTrue(charge.isRunning());
		ShadowActivity.IntentForResult list = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(ChargeListActivity.class.getName(), list.intent.getComponent().getClassName());
		assertEquals(1, list.requestCode);

		ChargeListActivity screen = Robolectric.buildActivity(ChargeListActivity.class, list.intent).setup().get();
		screen.getWindow().getDecorView().findViewWithTag("BUTTON_FORTUMO").performClick();
		ShadowActivity.IntentForResult fortumo = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(FortumoChargeActivity.class.getName(), fortumo.intent.getComponent().getClassName());
		assertEquals(1, fortumo.requestCode);

		FortumoChargeActivity pay = Robolectric.buildActivity(FortumoChargeActivity.class, fortumo.intent).setup().get();
		assertTrue(pay.isFinishing());
		assertEquals("0", shadowOf(pay).getResultIntent().getStringExtra("credit_amount"));
		answer(shadowOf(pay).getResultIntent());
		assertFalse(charge.isRunning());
		assertFalse(charge.chargeSuccess());
		assertTrue(charge.isStarted());
	}

	@Test
	public void payPalAnswersUnpaid() {
		charge.startCharge();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		ChargeListActivity screen = Robolectric.buildActivity(ChargeListActivity.class, intent).setup().get();
		screen.getWindow().getDecorView().findViewWithTag("BUTTON_PAYPAL").performClick();
		assertTrue(screen.isFinishing());
		answer(shadowOf(screen).getResultIntent());
		assertFalse(charge.isRunning());
		assertFalse(charge.chargeSuccess());
	}

	@Test
	public void firstAnswerCountsAndAPaidOneIsSuccess() {
		charge.setPrice(2, "paid&thanks");
		charge.startCharge();
		charge.setResultCode(ChargeRule.PAID);
		answer(null); // the pay screen closing after the Fortumo answer
		assertFalse(charge.isRunning());
		assertTrue(charge.chargeSuccess());
		charge.setStarted(false);
		assertFalse(charge.isStarted());
	}

	@Test
	public void offersWallOpensTheAdWall() {
		LTCharge.showOffersWall();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult wall = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(WebActivity.class.getName(), wall.intent.getComponent().getClassName());
		assertEquals(505, wall.requestCode);
		assertTrue(wall.intent.getStringExtra("responseURL").contains("/adva/wallva/"));
	}
}
