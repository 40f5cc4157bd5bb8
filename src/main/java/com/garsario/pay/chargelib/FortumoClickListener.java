package com.garsario.pay.chargelib;

import android.view.View;

/**
 * The Fortumo button's click: starts the Fortumo charge, which answers the host (request code 1).
 */
final class FortumoClickListener implements View.OnClickListener {

	FortumoClickListener(ChargeListActivity chargelistactivity) {
		activity = chargelistactivity;
	}

	public final void onClick(View view) {
		ChargeManager.getInstance(activity).startFortumoCharge();
	}

	private ChargeListActivity activity;
}
