package com.dradalio.main;

import static com.dradalio.main.AdWallTest.await;
import static com.dradalio.main.AdWallTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsShopTest {
	private AdServer server;
	private TheAdVirtualGoods shop;

	@Before
	public void setUp() throws Exception {
		server = new AdServer();
		AppConnect.getInstance(RuntimeEnvironment.getApplication()); // the ad library's settings, then the stand-in's address
		AdManager2.adServerUrl = AdManager2.goodsServerUrl = server.url;
		server.counts.put("102", 3);
		shop = Robolectric.buildActivity(TheAdVirtualGoods.class).setup().get();
		await(() -> shop.goodsTotal > 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private View row(int index) {
		ViewGroup scroll = (ViewGroup) ((ViewGroup) shop.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) scroll.getChildAt(0)).getChildAt(index);
	}

	/** Taps a good's row, confirms, and waits for the hint that the buy shows. */
	private String buy(int index) {
		row(index).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row(index).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		int toasts = ShadowToast.shownToastCount();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theShopListsTheGoodsTheServerSent() {
		assertEquals(Arrays.asList("金币x100    10    x0", "生命药水    20    x3"), texts((View) row(0).getParent(), new ArrayList<>()));
	}

	@Test
	public void buyingSendsItsIdAndShowsTheServersMessage() throws Exception {
		assertEquals("余额不足，请先赚取积分", buy(1));
		assertEquals("102", server.buys.get(0).getString("vgood_id"));
		Intent wall = shadowOf(shop).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals(shop.webUrl, wall.getStringExtra("responseURL"));

		server.currency = 100;
		assertEquals("购买成功：生命药水", buy(1));
		await(() -> "4".equals(shop.goodsCounts[1]));
		assertEquals(80, server.currency);
	}

	@Test
	public void aFailedConnectionShowsTheFailureHint() {
		server.stop();
		assertEquals("连接失败", buy(0));
	}

	@Test
	public void leavingTheShopReturnsEachGoodsCount() {
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(shop::isFinishing);
		assertEquals(AdManager2.goodsResultCode, shadowOf(shop).getResultCode());
		Bundle counts = shadowOf(shop).getResultIntent().getExtras();
		assertEquals("0", counts.getString("101"));
		assertEquals("3", counts.getString("102"));
		assertEquals(Integer.valueOf(0), server.counts.get("102"));
	}
}
