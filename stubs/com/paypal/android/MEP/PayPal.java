package com.paypal.android.MEP;

import android.content.Context;

/**
 * Stand-in for PayPal's mobile payments library (outside code that can't be had here), with the
 * members this app calls. It takes no payment: every checkout answers unpaid.
 */
public class PayPal {

	private static PayPal instance;

	public static PayPal getInstance() {
		if (instance == null) {
			instance = new PayPal();
		}
		return instance;
	}

	public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
		return new CheckoutButton(context);
	}

	/**
	 * Returns true when the invoice was paid; this stand-in never takes a payment.
	 */
	public boolean checkout(PayPalInvoiceData invoice, Context context) {
		return false;
	}
}
