package com.garsario.pay.chargelib;

import android.view.View;

/**
 * The Fortumo button's click: starts the Fortumo charge, which answers the host (request code 1).
 */
final class AdConfig implements View.OnClickListener {

	AdConfig(ChargeListActivity chargelistactivity) {
		activity = chargelistactivity;
	}

	public final void onClick(View view) {
		ChargeManager.getInstance(activity).startFortumoCharge();
	}

	private ChargeListActivity activity;
}
