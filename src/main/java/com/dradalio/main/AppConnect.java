package com.dradalio.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Properties;

/**
 * SDK初始化：第一次时从应用的设置文件cha.pro读取AdManager2的设置，每次读取设备信息到AdManager2.deviceInfo
 */
public final class AppConnect {
	/** 随请求发给服务器的用户数据 */
	public static String userData = "";
	private static AppConnect instance;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
			Properties settings = new Properties();
			try {
				settings.load(context.getAssets().open("cha.pro"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			AdManager2.appKey = settings.getProperty("appKey", AdManager2.appKey);
			AdManager2.adServerUrl = settings.getProperty("adServerUrl", AdManager2.adServerUrl);
			AdManager2.goodsServerUrl = settings.getProperty("goodsServerUrl", AdManager2.goodsServerUrl);
			AdManager2.appListId = settings.getProperty("appListId", AdManager2.appListId);
			AdManager2.marketListId = settings.getProperty("marketListId", AdManager2.marketListId);
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			AdManager2.deviceInfo.imei = tm.getDeviceId();
			AdManager2.deviceInfo.imsi = tm.getSubscriberId();
		} catch (SecurityException e) {// 没有READ_PHONE_STATE权限
			e.printStackTrace();
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		AdManager2.deviceInfo.netType = info == null ? "" : info.getTypeName();
		return instance;
	}

	/**
	 * 本设备在积分墙上赚到的货币，向广告服务器要；连接失败时为0
	 */
	public static int getCurrency() {
		try {
			return Integer.parseInt(AdApiClient.fetchUrlContent(AdManager2.adServerUrl + "/adva/currency/" + Base64.encode(WebLayout.buildRequestJson().toString().getBytes())));
		} catch (NumberFormatException e) {// 连接失败或服务器出错
			return 0;
		}
	}

	/**
	 * 让广告服务器花掉本设备的amount货币；花掉了时为true
	 */
	public static boolean spendCurrency(int amount) {
		JSONObject json = WebLayout.buildRequestJson();
		try {
			json.getJSONObject("data").put("currency", amount);
		} catch (JSONException e) {
		}
		return "succ".equals(AdApiClient.fetchUrlContent(AdManager2.adServerUrl + "/adva/spend/" + Base64.encode(json.toString().getBytes())));
	}

	/**
	 * 释放为宿主持有的：等待安装的接收器；下次getInstance重新读取设置
	 */
	public static synchronized void close() {
		instance = null;
		Downloader.unregisterReceiver();
	}
}
