package com.garsario.pay.chargelib.fortumo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsario.pay.chargelib.rule.ChargeRule;

/**
 * Stand-in for the Fortumo SMS payment, an outside billing service that can't be had here: it
 * sends no SMS and answers unpaid at once, with the extras the host reads ("ChargeResult" and
 * "credit_amount").
 */
public class FortumoChargeActivity extends Activity {

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Intent intent = new Intent();
		intent.putExtra("ChargeResult", String.valueOf(ChargeRule.UNPAID));
		intent.putExtra("credit_amount", "0");
		setResult(RESULT_OK, intent);
		finish();
	}
}
