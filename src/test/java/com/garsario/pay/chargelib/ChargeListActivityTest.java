package com.garsario.pay.chargelib;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;

import com.garsario.pay.chargelib.rule.ChargeRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChargeListActivityTest {
	private ViewGroup buttons(String types, boolean closeSMS) {
		Intent intent = new Intent().putExtra("chargeRule", new ChargeRule(types)).putExtra("closeSMS", closeSMS);
		ChargeListActivity screen = Robolectric.buildActivity(ChargeListActivity.class, intent).setup().get();
		return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void showsOneButtonPerChargeType() {
		ViewGroup list = buttons("0,1", false);
		assertEquals(2, list.getChildCount());
		assertEquals("BUTTON_PAYPAL", list.getChildAt(0).getTag());
		assertEquals("BUTTON_FORTUMO", list.getChildAt(1).getTag());
		assertEquals("BUTTON_FORTUMO", buttons("1", false).getChildAt(0).getTag());
		assertEquals(1, buttons("1,0", true).getChildCount());
	}
}
