package com.dradalio.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

final class AdUtils {

	/**
	 * SD卡根目录，并建好数据库目录JuZiAD；没有SD卡时返回"null"
	 */
	static String getSdCardPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "null";
		}
		File root = Environment.getExternalStorageDirectory();
		new File(root, "JuZiAD").mkdirs();
		return root.getPath();
	}

	static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
