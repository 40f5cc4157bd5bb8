package com.garsario.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.garsario.JoyConstants;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void getUidTakesTheCardsFileFirstThenThePreferences() throws Exception {
		app.getSharedPreferences(Utils.JOY_SHARE_PREFERENCE, Context.MODE_PRIVATE).edit().putString("userId", "pref-7").commit();
		File key = new File(JoyConstants.DEVICE_KEY_PATH);
		key.getParentFile().mkdirs();
		FileWriter w = new FileWriter(key);
		w.write("userId=card-42\n");
		w.close();

		JoyConstants.is_exists_sdCard = true;
		assertEquals("card-42", Utils.getUid(app));
		JoyConstants.is_exists_sdCard = false;
		assertEquals("pref-7", Utils.getUid(app));
		JoyConstants.is_exists_sdCard = true;
		key.delete();
		assertEquals("pref-7", Utils.getUid(app));
	}

	@Test
	public void combineBasicInfoFillsItsFieldsFromTheDevice() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("26201");
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSubscriberId("262011234567890");
		Locale.setDefault(Locale.GERMANY);
		JoyConstants.is_exists_sdCard = true;

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		Utils.combineBasicInfo(app, "u1", nvps);
		Map<String, String> f = new HashMap<String, String>();
		for (NameValuePair p : nvps) f.put(p.getName(), p.getValue());

		assertEquals("26201", f.get("operator"));
		assertEquals("u1", f.get("uid"));
		assertEquals("356938035643809", f.get("IMEI"));
		assertEquals("262011234567890", f.get("IMSI"));
		assertEquals("DE", f.get("counrty"));
		assertEquals("de", f.get("language"));
		assertEquals("true", f.get("sdcard"));
		DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
		assertEquals(m.widthPixels + "*" + m.heightPixels + "*" + m.density, f.get("screenType"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), f.get("androidVersion"));
		assertTrue(f.keySet().containsAll(java.util.Arrays.asList("channelId", "gameId", "cpId", "promoterId")));
	}
}
