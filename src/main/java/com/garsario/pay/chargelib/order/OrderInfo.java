package com.garsario.pay.chargelib.order;

import com.paypal.android.MEP.PayPalInvoiceData;

/**
 * One order: what is bought, by whom, for how much.
 */
public class OrderInfo {

	private String gameId;
	private String userId;
	private float amount;
	private String description;
	private PayPalInvoiceData invoiceData;

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public PayPalInvoiceData getInvoiceData() {
		return invoiceData;
	}

	public void setInvoiceData(PayPalInvoiceData invoiceData) {
		this.invoiceData = invoiceData;
	}
}
