package com.dradalio.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载的应用安装后，向广告服务器记下这次安装，然后注销自己
 */
final class PackageAddedReceiver extends BroadcastReceiver {
	private final String appName;

	PackageAddedReceiver(String appName) {
		this.appName = appName;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getData() == null || !appName.equals(intent.getData().getSchemeSpecificPart())) {
			return;
		}
		JSONObject json = WebLayout.buildRequestJson();
		try {
			json.getJSONObject("data").put("package", appName);
		} catch (JSONException e) {
		}
		final String url = AdManager2.adServerUrl + "/adva/install/" + Base64.encode(json.toString().getBytes());
		new Thread(new Runnable() {
			public void run() {
				AdApiClient.fetchUrlContent(url);
			}
		}).start();
		try {
			Downloader.context.unregisterReceiver(this);
		} catch (Exception e) {// 已经注销
			e.printStackTrace();
		}
	}
}
