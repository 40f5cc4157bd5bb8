package com.garsario.pay.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobViewTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private AdMobView showWith(int simState, String iso, String operator) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(simState);
		shadowOf(tm).setSimCountryIso(iso);
		shadowOf(tm).setSimOperator(operator);
		AdMobView view = new AdMobView(activity);
		view.show();
		return view;
	}

	/** runs the main looper for as long as the delayed show takes, and a little more */
	private static void waitForTheDelayedShow() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aReadySimOutsideChinaShowsTheBannerAndItsCloseButtonClosesIt() throws Exception {
		AdMobView view = showWith(TelephonyManager.SIM_STATE_READY, "de", "26201");
		waitForTheDelayedShow();

		assertTrue(view.container.isAttachedToWindow());
		assertSame(view.container, view.adView.getParent());
		assertEquals(View.VISIBLE, view.closeButton.getVisibility());

		view.closeButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.container.isAttachedToWindow());
		view.destroy();
	}

	@Test
	public void noSimOrAChineseOneShowsNothing() throws Exception {
		AdMobView noSim = showWith(TelephonyManager.SIM_STATE_ABSENT, "de", "26201");
		AdMobView chineseIso = showWith(TelephonyManager.SIM_STATE_READY, "cn", "46000");
		AdMobView chineseOperator = showWith(TelephonyManager.SIM_STATE_READY, "hk", "46001");
		waitForTheDelayedShow();

		assertNull(noSim.container);
		assertNull(chineseIso.container);
		assertNull(chineseOperator.container);
	}
}
