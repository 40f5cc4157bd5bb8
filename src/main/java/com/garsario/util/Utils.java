package com.garsario.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.garsario.JoyConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * the util class 
 * */
public class Utils {
	/**
	 * save preferences params
	 * */
	public static final String JOY_SHARE_PREFERENCE = "joy_share";
	/**
	 * whether sdCard exists
	 * */
	public static boolean is_exists_sdCard = false;
	
	static{
		// Evaluated once when the class loads; later mounts or removals are not reflected.
		is_exists_sdCard = "mounted".equals(Environment.getExternalStorageState());
	}
	
	public static boolean IsNetworkAvailable(Context con) {
        try {
            ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Connected only when the active network reports both isConnected and the CONNECTED
            // state.
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()
                    && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.v("error", e.toString());
            e.printStackTrace();
        }

        return false;
    }
	
	/**
	 * get SaveDir
	 * */
	public static String getSaveDir(Context cnx, String path, boolean isSdCard) {
		try{
			if(path == null) path = "";
			// String.trim returns a new string, so path keeps any surrounding whitespace.
			path.trim();
			// Appends a trailing slash unless the path is empty or already ends in one. For
			// example, "a/b" becomes "a/b/".
			if(!path.equals("") && path.lastIndexOf("/") != (path.length() - 1))
				path += "/";
			
			String saveDir = "";
			if(isSdCard){
				saveDir = path;
			}else{
				// Internal storage ignores the path argument and always uses the package's files
				// directory.
				saveDir = Environment.getDataDirectory() + "/data/" + cnx.getApplicationContext().getPackageName() + "/files/";
			}

			File dir = new File(saveDir);
			if(!dir.exists()){
				dir.mkdirs();
			}
			return saveDir;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Returned only when something above throws, so callers must handle null.
		return null;
	}

	/**
	 * get imei
	 * */
	public static String getIMEI(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId(); // 取出IMEI
        if (imei == null) {
        	imei = "";
        }
        return imei;
	}
	
	/**
	 * get uid
	 * */
	public static String  getUid(Context ctx){
		String uid    = "";
		// The file on the SD card takes precedence. If it is missing, unreadable or has no
		// "userId", the value falls back to SharedPreferences, with "" when neither has one.
		if (JoyConstants.is_exists_sdCard) {
            try (InputStream isstr = new FileInputStream(new File(JoyConstants.DEVICE_KEY_PATH))) {
                Properties prop = new Properties();
                try {
                    prop.load(isstr);
                    uid  = prop.getProperty("userId", "");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                uid = "";
            }
        }
		// Reached with an empty uid when the card is not mounted or reading failed.
		if(uid.equals("")){
			SharedPreferences sh = ctx.getSharedPreferences(JOY_SHARE_PREFERENCE, Context.MODE_PRIVATE);
			uid  = sh.getString("userId", "");
		}
		return uid;
	}
	
	public static String getAppId(Context ctx){
		String appId = "";
		try (InputStream isstr = ctx.getAssets().open("cha.pro")) {
			Properties prop = new Properties();
			try {
				prop.load(isstr);
				// Yields null if the asset lacks "gameId"; "" only when the asset cannot be
				// opened.
				appId = prop.getProperty("gameId");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return appId;
	}
	
	/**
	 * get E-mail
	 * */
	public static String getEmail(Context ctx){
		String email = "";
		StringBuffer ownerEmail = new StringBuffer();
		try{
			// Without GET_ACCOUNTS this returns "". With it, each account name is followed by ";",
			// for example "a@x;b@y;", or "" for no accounts.
			if(ctx.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED){
				AccountManager accountManager = AccountManager.get(ctx);
				Account accounts[] = accountManager.getAccountsByType("com.google");
		        for(int i=0; i<accounts.length; i++){
		        	ownerEmail.append(accounts[i].name + ";");
		        }
		        return ownerEmail.toString();
			}
		}catch(Exception ex){
			// Errors are swallowed as well as exceptions, so any failure quietly yields "".
			;
		}catch(Error err){
			;
		}
		return email;
	}
	
	/**
	 * combine basePairs
	 * */
	public static void combineBasicInfo(Context ctx, String uid, List<NameValuePair> nvps)
	{  
			int size = nvps.size();
			try {
				TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(ctx.TELEPHONY_SERVICE);
				String operator = telMgr.getSimOperator();
				nvps.add(new BasicNameValuePair("operator", operator));
				nvps.add(new BasicNameValuePair("uid", uid));
				String imei = telMgr.getDeviceId();
				nvps.add(new BasicNameValuePair("IMEI", imei));
				String imsi = telMgr.getSubscriberId();
				nvps.add(new BasicNameValuePair("IMSI", imsi));
				String country = Locale.getDefault().getCountry();
				// The key is spelled "counrty"; the receiving side reads that exact name.
				nvps.add(new BasicNameValuePair("counrty", country));
				String language = Locale.getDefault().getLanguage();
				nvps.add(new BasicNameValuePair("language", language));
				nvps.add(new BasicNameValuePair("sdcard", String.valueOf(JoyConstants.is_exists_sdCard)));
				telMgr.getDeviceId();
				nvps.add(new BasicNameValuePair("screenType", getScreenType(ctx)));
				nvps.add(new BasicNameValuePair("androidVersion", String.valueOf(Build.VERSION.SDK_INT)));
			} catch (Exception e) {
				nvps.subList(size, nvps.size()).clear();
				nvps.add(new BasicNameValuePair("operator", "0000"));
				nvps.add(new BasicNameValuePair("uid", uid));
				nvps.add(new BasicNameValuePair("IMEI", "00000000"));
				nvps.add(new BasicNameValuePair("IMSI", "00000000"));
				nvps.add(new BasicNameValuePair("counrty", "0"));
				nvps.add(new BasicNameValuePair("language", "0"));
				nvps.add(new BasicNameValuePair("sdcard", "false"));
				nvps.add(new BasicNameValuePair("screenType", getScreenType(ctx)));
				nvps.add(new BasicNameValuePair("androidVersion", String.valueOf(Build.VERSION.SDK_INT)));
			}
			
			try(InputStream isstr = ctx.getAssets().open("cha.pro")){
				Properties prop = new Properties();
				prop.load(isstr);
				// Keys missing from cha.pro are still added, with null values.
				if(prop!=null){
					String channelId = prop.getProperty("channelId");
					String gameId = prop.getProperty("gameId");
					String cpId = prop.getProperty("cpId");
					String promoterId = prop.getProperty("promoterId");
					nvps.add(new BasicNameValuePair("channelId", channelId));
					nvps.add(new BasicNameValuePair("gameId", gameId));
					nvps.add(new BasicNameValuePair("cpId", cpId));
					nvps.add(new BasicNameValuePair("promoterId", promoterId));
				}
			}catch(Exception ex){
				// Used when the asset is missing or cannot be loaded.
				nvps.add(new BasicNameValuePair("channelId", "-1"));
				nvps.add(new BasicNameValuePair("gameId", "-1"));
				nvps.add(new BasicNameValuePair("cpId", "-1"));
				nvps.add(new BasicNameValuePair("promoterId", "-1"));
			}
	}
	
	/**
	 * Formatted as width*height*density, for example "480*800*1.5". It stays "0-0" if the display
	 * cannot be read.
	 */
	private static String getScreenType(Context ctx){
		String screenType = "0-0";
		
		try{
			WindowManager wm = (WindowManager)ctx.getSystemService(ctx.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			screenType = width + "*" + height + "*" + metrics.density;
		}catch(Exception ex){
			;
		}catch(Error err){
			;
		}
		
		return screenType;
	}

	public static int getSPType(Context ct) {
		int dstSPType = -1;		
		TelephonyManager telManager = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getSimOperator();
		/*
		 * 0-china mobile 1-china unicom 2-china telcom*/
		if (operator != null && operator != "") {
			// 46000 and 46002 both map to 0. Any other code, or no operator, stays -1.
			if (operator.equals("46000") || operator.equals("46002")) {
				dstSPType = 0;
			} else if (operator.equals("46001")) {
				dstSPType = 1;
			} else if (operator.equals("46003")) {
				dstSPType = 2;
			}
		}
		return dstSPType;
	}
	
	/**
	 * True exactly when getSPType returns 0, 1 or 2.
	 */
	public static boolean inMainland(Context ct){
		boolean isInMainland = false;
		try{
			switch(getSPType(ct)){
			case 0:
			case 1:
			case 2:
				isInMainland = true;
				break;
			case -1:
				isInMainland = false;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return isInMainland;
	}
	
	public static boolean hasSIMCard(Context ct){
		boolean hasSIM = false;
		TelephonyManager tm = (TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);
		// Every state except ABSENT, including UNKNOWN, counts as having a SIM. States not listed
		// leave the value false.
		switch(tm.getSimState()){
		case TelephonyManager.SIM_STATE_UNKNOWN:
			hasSIM = true;
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			hasSIM = true;
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			hasSIM = true;
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			hasSIM = true;
			break;
		case TelephonyManager.SIM_STATE_READY:
			hasSIM = true;
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			hasSIM = false;
			break;
		}
		return hasSIM;
	}
	
	public static String readSIMCard(Context ct){
		TelephonyManager tm = (TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);
		// The result joins fields with "@" in a fixed order: state, serial, SIM operator, SIM
		// operator name, country, network operator, network operator name and network type. Each
		// field is replaced by a fixed message when unavailable.
		StringBuffer sb = new StringBuffer();
		switch(tm.getSimState()){
		case TelephonyManager.SIM_STATE_UNKNOWN:
			sb.append("未知状态");
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			sb.append("需要NetworkPIN解锁");
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			sb.append("需要PIN解锁");
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			sb.append("需要PUK解锁");
			break;
		case TelephonyManager.SIM_STATE_READY:
			sb.append("良好");
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			sb.append("无卡");
			break;
		}
		
		if(tm.getSimSerialNumber() != null){
			sb.append("@" + tm.getSimSerialNumber().toString());
		}else{
			sb.append("@无法取得SIM卡号");
		}
		
		if(tm.getSimOperator().equals("")){
			sb.append("@无法取得供货商代码");
		}else{
			sb.append("@" + tm.getSimOperator().toString());
		}
		
		if(tm.getSimOperatorName().equals("")){
			sb.append("@无法取得供货商");
		}else{
			sb.append("@" + tm.getSimOperatorName().toString());
		}
		
		if(tm.getSimCountryIso().equals("")){
			sb.append("@无法取得国籍");
		}else{
			sb.append("@" + tm.getSimCountryIso().toString());
		}
		
		if(tm.getNetworkOperator().equals("")){
			sb.append("@无法取得网络运营商");
		}else{
			sb.append("@" + tm.getNetworkOperator());
		}
		
		if(tm.getNetworkOperatorName().equals("")){
			sb.append("@无法取得网络运营商名称");
		}else{
			sb.append("@" + tm.getNetworkOperatorName());
		}
		
		if(tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN){
			sb.append("@无法取得网络类型");
		}else{
			sb.append("@" + tm.getNetworkType());
		}
		
		return sb.toString();
	}
}
