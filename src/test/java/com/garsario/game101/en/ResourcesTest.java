package com.garsario.game101.en;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void resourcesLoadUnderRsNumbers() {
		Context context = RuntimeEnvironment.getApplication();
		assertNotNull(LayoutInflater.from(context).inflate(R.layout.main, null));
		assertNotNull(context.getDrawable(R.drawable.btn_close));
		assertNotNull(context.getDrawable(R.drawable.fortumo));
		assertNotNull(context.getDrawable(R.drawable.fortumo_ck));
		assertEquals("btn_close", context.getResources().getResourceEntryName(R.drawable.btn_close));
		assertFalse(context.getString(R.string.app_name).isEmpty());
	}
}
