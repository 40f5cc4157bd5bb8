package com.garsario.biz;

import android.content.Context;
import android.util.Log;

import com.garsario.util.Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.NameValuePair;

/**
 * reports the device's details to the report server
 * */
public class PostBehavior {
	/**
	 * the report server's address; when null it is cha.pro's "reportServer"
	 * */
	public static String reportServer = null;

	/**
	 * posts the device's details on its own thread
	 * */
	public static void postData(final Context ctx) {
		new Thread() {
			public void run() {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				Utils.combineBasicInfo(ctx, Utils.getUid(ctx), nvps);
				post(ctx, nvps);
			}
		}.start();
	}

	/**
	 * posts the pairs as a form to the report server
	 * */
	public static void post(Context ctx, List<NameValuePair> nvps) {
		try {
			String server = reportServer;
			if (server == null) {
				Properties prop = new Properties();
				prop.load(ctx.getAssets().open("cha.pro"));
				server = prop.getProperty("reportServer");
			}
			StringBuilder form = new StringBuilder();
			for (NameValuePair nvp : nvps) {
				if (form.length() > 0) form.append('&');
				String value = nvp.getValue() == null ? "" : nvp.getValue();
				form.append(URLEncoder.encode(nvp.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(server).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			Log.d("PostBehavior", "report answered " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			Log.w("PostBehavior", "report not sent: " + e);
		}
	}
}
