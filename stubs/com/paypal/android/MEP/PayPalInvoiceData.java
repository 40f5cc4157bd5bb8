package com.paypal.android.MEP;

import java.util.ArrayList;

/**
 * Stand-in for PayPal's invoice (outside code that can't be had here): the items of one payment.
 */
public class PayPalInvoiceData {

	private ArrayList<PayPalInvoiceItem> items = new ArrayList<PayPalInvoiceItem>();

	public void add(PayPalInvoiceItem item) {
		items.add(item);
	}
}
