package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * Stand-in for PayPal's invoice line (outside code that can't be had here).
 */
public class PayPalInvoiceItem {

	private String id;
	private String name;
	private int quantity;
	private BigDecimal totalPrice;
	private BigDecimal unitPrice;

	public void setID(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}
}
