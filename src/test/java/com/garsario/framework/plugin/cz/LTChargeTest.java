package com.garsario.framework.plugin.cz;

import static org.junit.Assert.*;

import android.app.Activity;

import com.garsario.pay.chargelib.ChargeManager;
import com.garsario.pay.loader.PluginLoader;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LTChargeTest {
	@Test
	public void initLoadsChaProAndExtractsThePlugin() throws Exception {
		Field field = ChargeManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
		Activity host = Robolectric.setupActivity(Activity.class);
		LTCharge.hostActivity = host;
		File plugin = new File(PluginLoader.getSoPath(host));
		plugin.delete();
		LTCharge.getInstance().initLTChargeLibrary();
		assertEquals("0,1", host.getIntent().getStringExtra("ChargeType"));
		assertEquals(host.getAssets().open("cha.so").available(), plugin.length());
	}
}
