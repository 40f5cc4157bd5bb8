package com.garsario.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.garsario.JoyConstants;
import com.garsario.game101.en.HDWApp_en;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class PostBehaviorTest {
	private ReportServer server;
	private ActivityController<HDWApp_en> app;

	@After
	public void stop() {
		app.pause().stop().destroy();
		server.stop();
		PostBehavior.reportServer = null;
		JoyConstants.is_exists_sdCard = false;
	}

	@Test
	public void aStartOfTheAppSendsItsLaunchReportsToTheReportServer() throws Exception {
		server = new ReportServer();
		PostBehavior.reportServer = server.url();
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// a card whose device file lacks userId: the uid falls back to the preferences
		JoyConstants.is_exists_sdCard = true;
		File key = new File(JoyConstants.DEVICE_KEY_PATH);
		key.getParentFile().mkdirs();
		Files.write(key.toPath(), "other=1\n".getBytes());

		app = Robolectric.buildActivity(HDWApp_en.class).setup();

		Map<String, String> a = server.reports.poll(10, TimeUnit.SECONDS);
		Map<String, String> b = server.reports.poll(10, TimeUnit.SECONDS);
		assertNotNull(a);
		assertNotNull(b);
		// PostBehaviorStatusThread's report carries status 1, PostBehavior.postData's none
		assertEquals("1", a.containsKey("status") ? a.get("status") : b.get("status"));
		assertFalse(a.containsKey("status") && b.containsKey("status"));
		assertEquals("356938035643809", a.get("IMEI"));
		assertEquals("356938035643809", b.get("IMEI"));
	}
}
