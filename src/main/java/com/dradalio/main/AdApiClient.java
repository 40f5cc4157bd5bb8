package com.dradalio.main;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 访问广告和商品服务器
 */
final class AdApiClient {

	/**
	 * GET url的内容；服务器出错时为null，连接失败时为"lose"
	 */
	static String fetchUrlContent(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "lose";
		}
	}

	/**
	 * 把送出的商品数量[{vgood_id, scnt}]存到商品服务器；成功时为"succ"，不返回null
	 */
	static String saveGoods(JSONArray goods) {
		JSONObject json = WebLayout.buildRequestJson();
		try {
			json.getJSONObject("data").put("goods", goods);
		} catch (JSONException e) {
		}
		String response = fetchUrlContent(AdManager2.goodsServerUrl + "/idva/goodsave/" + Base64.encode(json.toString().getBytes()));
		return response == null ? "lose" : response;
	}
}
