package com.garsario;

import android.os.Environment;

import com.garsario.util.Utils;

/**
 * constants shared by the garsario libraries
 * */
public class JoyConstants {
	/**
	 * whether sdCard exists (the value Utils reads when it loads)
	 * */
	public static boolean is_exists_sdCard = Utils.is_exists_sdCard;
	/**
	 * the properties file on the sdCard that keeps the device's "userId"
	 * */
	public static String DEVICE_KEY_PATH = Environment.getExternalStorageDirectory().getPath() + "/joy/device.key";
}
