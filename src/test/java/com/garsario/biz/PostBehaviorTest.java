package com.garsario.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.garsario.pay.net.PostBehaviorStatusThread;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class PostBehaviorTest {
	private ReportServer server;

	@After
	public void stop() {
		server.stop();
		PostBehavior.reportServer = null;
	}

	@Test
	public void launchReportsReachTheReportServer() throws Exception {
		server = new ReportServer();
		PostBehavior.reportServer = server.url();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

		new PostBehaviorStatusThread(app, 1).start();
		PostBehavior.postData(app);

		Map<String, String> a = server.reports.poll(10, TimeUnit.SECONDS);
		Map<String, String> b = server.reports.poll(10, TimeUnit.SECONDS);
		assertNotNull(a);
		assertNotNull(b);
		// the status thread's report carries status 1, postData's none
		assertEquals("1", a.containsKey("status") ? a.get("status") : b.get("status"));
		assertFalse(a.containsKey("status") && b.containsKey("status"));
		assertEquals("356938035643809", a.get("IMEI"));
		assertEquals("356938035643809", b.get("IMEI"));
	}
}
