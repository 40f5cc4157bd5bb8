package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

/**
 * Stand-in for PayPal's checkout button (outside code that can't be had here): a plain button
 * with the word PayPal.
 */
public class CheckoutButton extends Button {

	CheckoutButton(Context context) {
		super(context);
		setText("PayPal");
	}
}
