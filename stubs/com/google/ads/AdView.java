/*
 * Stand-in for the legacy AdMob SDK's com.google.ads.AdView: a plain banner of the ad's size that
 * "receives" an ad on each load and reports it to its listener from the main looper; no network.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float dp = activity.getResources().getDisplayMetrics().density;
		setWidth((int) (size.width * dp));
		setHeight((int) (size.height * dp));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xF0, 0xC0, 0x40));
		setTextColor(Color.BLACK);
		setText("Ad");
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onReceiveAd(AdView.this);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
