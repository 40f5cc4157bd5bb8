package com.garsario.pay.net;

import android.view.View;

/**
 * removes the banner overlay from the window
 * */
final class CloseClickListener implements View.OnClickListener {
	private AdMobView owner;

	CloseClickListener(AdMobView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.windowManager.removeView(owner.container);
	}
}
