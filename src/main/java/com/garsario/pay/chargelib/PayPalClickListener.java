package com.garsario.pay.chargelib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garsario.pay.chargelib.paypal.PayPalCheckout;
import com.garsario.pay.chargelib.rule.ChargeRule;

/**
 * The PayPal button's click: checks out the order and closes the pay screen with the answer, in
 * the extras the host reads.
 */
final class PayPalClickListener implements View.OnClickListener {

	PayPalClickListener(ChargeListActivity chargelistactivity) {
		activity = chargelistactivity;
	}

	public final void onClick(View view) {
		boolean paid = PayPalCheckout.getInstance().checkout();
		Intent intent = new Intent();
		intent.putExtra("ChargeResult", String.valueOf(paid ? ChargeRule.PAID : ChargeRule.UNPAID));
		intent.putExtra("credit_amount", "0");
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	private ChargeListActivity activity;
}
