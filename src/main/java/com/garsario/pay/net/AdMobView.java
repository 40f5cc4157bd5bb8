package com.garsario.pay.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

public class AdMobView {
	AdView adView;
	RelativeLayout container;
	ImageButton closeButton;
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;
	public Activity mContext;
	Handler handler = new AdMobHandler(this);

	/**
	 * The window params are made non-focusable and wrap-content, so the overlay takes no keyboard
	 * focus from the activity.
	 */
	public AdMobView(Activity activity) {
		mContext = activity;
		windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}
	
	/**
	 * True only when the SIM is ready, its country ISO is neither "cn" nor empty, and the operator
	 * code does not start with "460". Any exception, such as a SIM operator shorter than three
	 * characters, yields false.
	 */
	private boolean isSimOutsideChinaReady(){
		boolean outsideChina = false;
		try{
			TelephonyManager simManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if(simManager.getSimState() != TelephonyManager.SIM_STATE_READY){
				outsideChina = false;
			}else{
				if(!simManager.getSimCountryIso().toLowerCase().equals("cn") 
						&& !simManager.getSimCountryIso().equals("")
						&& simManager.getSimCountryIso() != null){
					outsideChina = !simManager.getSimOperator().substring(0,3).equals("460");
				}else{
					outsideChina = false;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			outsideChina = false;
		}
		
		return outsideChina;
	}
	
	/**
	 * Calling this before any banner is built finds adView null; the catch absorbs that.
	 */
	public void destroy(){
		try{
			adView.destroy();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The banner is added only when the SIM check passes. Otherwise nothing is shown and adView
	 * stays unset.
	 */
	public void show(){
		try{
			if(isSimOutsideChinaReady())
				new DelayedShowThread(AdMobView.this).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
}
