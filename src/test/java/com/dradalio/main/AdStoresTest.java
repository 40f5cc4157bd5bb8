package com.dradalio.main;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdStoresTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void adDatabaseKeepsAndDeletesAnAd() {
		AdDatabase db = new AdDatabase(context);
		db.saveAd("ad7", 1234, new byte[] {1, 2, 3}, 1);
		assertArrayEquals(new byte[] {1, 2, 3}, db.getPicture("ad7"));
		assertEquals(Integer.valueOf(1234), db.getLength("ad7"));
		assertEquals(Integer.valueOf(1), db.getFinish("ad7"));
		assertTrue(db.deleteAd("ad7"));
		assertNull(db.getPicture("ad7"));
		assertEquals(Integer.valueOf(0), db.getLength("ad7"));
		db.close();
	}

	@Test
	public void virtualGoodsDbKeepsARecordAcrossReopening() {
		VirtualGoodsDb db = new VirtualGoodsDb(context);
		db.saveRecord("g1", 99, "{\"code\":\"000\"}".getBytes(), 1);
		db.close();
		db = new VirtualGoodsDb(context);
		assertEquals("{\"code\":\"000\"}", new String(db.getResponsePic("g1")));
		assertEquals(Integer.valueOf(99), db.getAdLength("g1"));
		assertEquals(Integer.valueOf(1), db.getIsFinish("g1"));
		assertEquals(Integer.valueOf(0), db.getIsFinish("none"));
		db.deleteRecord("g1");
		assertNull(db.getResponsePic("g1"));
	}

	@Test
	public void base64DecodesPaddedTextAndRefusesBadInput() {
		assertEquals("{\"code\":\"000\"}", new String(Base64.decode("eyJjb2RlIjoiMDAwIn0=")));
		assertEquals("ab", new String(Base64.decode("Y W\nI=")));
		assertNull(Base64.decode("abc"));
		assertNull(Base64.decode(null));
	}
}
