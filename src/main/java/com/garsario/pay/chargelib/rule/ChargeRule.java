package com.garsario.pay.chargelib.rule;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The pay types that the pay screen offers, in order: 0 PayPal, 1 Fortumo. Also the codes that a
 * pay screen answers in "ChargeResult".
 */
public class ChargeRule implements Serializable {

	public static final int PAID = 0;
	public static final int UNPAID = 1;

	private ArrayList<Integer> chargeTypes = new ArrayList<Integer>();

	/**
	 * types is cha.pro's ChargeType: the type numbers separated by commas, e.g. "0,1".
	 */
	public ChargeRule(String types) {
		String[] parts = types.split(",");
		for (int i = 0; i < parts.length; i++) {
			chargeTypes.add(Integer.valueOf(parts[i].trim()));
		}
	}

	public ArrayList<Integer> getChargeTypes() {
		return chargeTypes;
	}
}
