package com.dradalio.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdWallTest {
	private static final String IMEI = "860000000000017";
	private final Application app = RuntimeEnvironment.getApplication();
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		server = new AdServer();
		AppConnect.getInstance(app); // the ad library reads its settings first, then the test points them at the stand-in
		AdManager2.adServerUrl = AdManager2.goodsServerUrl = server.url;
		AdManager2.appListId = "list7";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Idles the main looper until done, for at most 10 s. */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static List<String> texts(View view, List<String> out) {
		if (view instanceof TextView) out.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	/** Opens the wall as the game does: WebActivity with the address built from the device's JSON. */
	private WebActivity openWall() {
		AppConnect.getInstance(app);
		String url = AdManager2.adServerUrl + "/adva/wallva/" + Base64.encode(WebLayout.buildRequestJson().toString().getBytes());
		return Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("responseURL", url)).setup().get();
	}

	/** Follows the app link of the wall's page through the WebView's DownloadListener, as the WebView does. */
	public static void downloadFromWall(WebActivity wall) throws Exception {
		ShadowWebView web = shadowOf(wall.webView);
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(AdApiClient.fetchUrlContent(web.getLastLoadedUrl()));
		assertTrue(link.find());
		web.getDownloadListener().onDownloadStart(new URL(new URL(web.getLastLoadedUrl()), link.group(1)).toString(), "", "", "application/vnd.android.package-archive", AdServer.APP.length);
		await(() -> !Downloader.running);
	}

	private static View taskRow(DownLing ling, int index) {
		ListView list = (ListView) ((ViewGroup) ling.findViewById(android.R.id.content)).getChildAt(0);
		return list.getAdapter().getView(index, null, list);
	}

	private static File downloaded() {
		return new File(Environment.getExternalStorageDirectory(), "JuZiDownloads/" + AdManager2.appKey + "/" + AdServer.APP_NAME);
	}

	@Test
	public void wallLoadsTheAddressBuiltFromTheDevicesJson() throws Exception {
		WebActivity wall = openWall();
		String loaded = shadowOf(wall.webView).getLastLoadedUrl();
		String prefix = server.url + "/adva/wallva/";
		assertTrue(loaded, loaded.startsWith(prefix));
		JSONObject sent = new JSONObject(new String(Base64.decode(loaded.substring(prefix.length())))).getJSONObject("data");
		assertEquals(IMEI, sent.getString("imei"));
		assertEquals("list7", sent.getString("app_list_id"));
		assertTrue(AdApiClient.fetchUrlContent(loaded).contains("offers for list list7, device " + IMEI));
		assertTrue(shadowOf(wall.webView).getJavascriptInterface("juziwall") instanceof JuZiUrl);
	}

	@Test
	public void aDownloadTheWallLinksIsWrittenRecordedListedAsDoneAndInstalled() throws Exception {
		WebActivity wall = openWall();
		downloadFromWall(wall);
		assertArrayEquals(AdServer.APP, Files.readAllBytes(downloaded().toPath()));
		DownloadDb db = new DownloadDb(new File(AdUtils.getSdCardPath() + "/JuZiAD/JuZiDown.db"));
		assertEquals("已完成", db.getStatus("com.example.apkstore"));
		db.close();
		DownLing ling = Robolectric.buildActivity(DownLing.class).setup().get();
		assertEquals(1, ling.taskCount);
		assertEquals(Arrays.asList("任务1", AdServer.APP_NAME, "已完成"), texts(taskRow(ling, 0), new ArrayList<>()));
		Intent install = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(downloaded()), install.getData());
	}

	@Test
	public void withoutACardTheDownloadIsKeptOnThePhoneAndInstalledFromThere() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		WebActivity wall = openWall();
		downloadFromWall(wall);
		File kept = new File(app.getFilesDir(), "JuZiDownloads/" + AdManager2.appKey + "/" + AdServer.APP_NAME);
		assertArrayEquals(AdServer.APP, Files.readAllBytes(kept.toPath()));
		assertEquals(Uri.fromFile(kept), shadowOf(wall).getNextStartedActivity().getData());
	}

	@Test
	public void aDownloadThatFailsPartWayIsListedWithItsProgressAndResumes() throws Exception {
		server.failAfter = 30000;
		downloadFromWall(openWall());
		DownLing ling = Robolectric.buildActivity(DownLing.class).setup().get();
		View row = taskRow(ling, 0);
		assertEquals(Arrays.asList("任务1", AdServer.APP_NAME, "29kb/97kb"), texts(row, new ArrayList<>()));
		assertFalse(downloaded().exists());
		row.performClick();
		await(() -> !Downloader.running);
		assertEquals(Arrays.asList("", "bytes=30000-"), server.ranges);
		assertArrayEquals(AdServer.APP, Files.readAllBytes(downloaded().toPath()));
		await(() -> "已完成".equals(ling.statuses[0]));
	}

	@Test
	public void twoTapsOnTheOfferGiveOneCreditForItsInstall() throws Exception {
		WebActivity wall = openWall();
		downloadFromWall(wall);
		downloadFromWall(wall);
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver instanceof PackageAddedReceiver).count());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.apkstore")));
		await(() -> !server.credits.isEmpty());
		assertEquals("com.example.apkstore", server.credits.get(0).getString("package"));
		assertEquals(IMEI, server.credits.get(0).getString("imei"));
		assertEquals(1, server.credits.size());
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(wrapper.broadcastReceiver instanceof PackageAddedReceiver);
		}
	}
}
