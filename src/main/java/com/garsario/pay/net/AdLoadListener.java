package com.garsario.pay.net;

import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

/**
 * reveals the close button once the banner has an ad
 * */
final class AdLoadListener implements AdListener {
	private AdMobView owner;

	AdLoadListener(AdMobView owner) {
		this.owner = owner;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		owner.closeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}
}
