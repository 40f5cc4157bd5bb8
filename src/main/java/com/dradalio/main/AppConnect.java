package com.dradalio.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * SDK初始化：读取设备信息到AdManager2.deviceInfo
 */
public final class AppConnect {
	/** 随请求发给服务器的用户数据 */
	public static String usrdate = "";
	private static AppConnect instance;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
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
}
