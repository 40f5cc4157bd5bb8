package com.garsario.pay.chargelib.paypal;

import android.app.Activity;

import com.garsario.pay.chargelib.order.OrderInfo;
import com.paypal.android.MEP.PayPal;

/**
 * Pays the current order through PayPal.
 */
public final class PayPalCheckout {

	private static PayPalCheckout instance = null;

	private Activity activity;
	private OrderInfo orderInfo;
	private PayPal payPal;

	public static PayPalCheckout getInstance() {
		if (instance == null) {
			instance = new PayPalCheckout();
		}
		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void init() {
		payPal = PayPal.getInstance();
	}

	/**
	 * Returns true only when PayPal reports the order paid.
	 */
	public boolean checkout() {
		return payPal.checkout(orderInfo.getInvoiceData(), activity);
	}
}
