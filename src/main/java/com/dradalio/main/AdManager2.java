package com.dradalio.main;

import android.app.Activity;

/**
 * 广告SDK的设置：应用密钥、服务器地址、列表id、设备信息。
 * 服务器地址是设置项，指向所用的广告服务器和商品服务器。设置由AppConnect.getInstance从应用的cha.pro读入。
 */
public final class AdManager2 {
	public static String appKey = "";
	public static String adServerUrl = "";
	public static String goodsServerUrl = "";
	public static String appListId = "";
	public static String marketListId = "";
	/** 离开商品商店时setResult的结果码 */
	public static int goodsResultCode = Activity.RESULT_FIRST_USER;
	/** 由AppConnect.getInstance填入 */
	public static final DeviceInfo deviceInfo = new DeviceInfo();

	public static final class DeviceInfo {
		public String imei;
		public String imsi;
		public String netType;
	}
}
