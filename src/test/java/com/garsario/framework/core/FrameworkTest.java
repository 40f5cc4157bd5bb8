package com.garsario.framework.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import lt.resource.GRAS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** JoyLibActivity running a MIDlet, and the platform parts the game's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkTest {
	public static class TestActivity extends JoyLibActivity {
	}

	/** Records its lifecycle and what its canvas is handed; paints the screen blue. */
	public static class TestMIDlet extends MIDlet {
		static List<String> events = new ArrayList<String>();
		static TestMIDlet instance;
		final Canvas canvas = new Canvas() {
			protected void paint(Graphics g) {
				g.setColor(0x0000FF);
				g.fillRect(0, 0, getWidth(), getHeight());
			}

			protected void keyPressed(int keyCode) {
				events.add("key " + keyCode);
			}

			protected void pointerPressed(int x, int y) {
				events.add("pointer " + x + "," + y);
			}
		};

		public TestMIDlet() {
			instance = this;
		}

		public void startApp() {
			events.add("start");
			Display.getDisplay(this).setCurrent(canvas);
		}

		public void pauseApp() {
			events.add("pause");
		}

		public void destroyApp(boolean unconditional) {
			events.add("destroy");
			notifyDestroyed();
		}
	}

	private ActivityController<TestActivity> controller;

	@Before
	public void launch() {
		ActivityInfo info = new ActivityInfo();
		info.name = TestActivity.class.getName();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		info.metaData = new Bundle();
		info.metaData.putString("midlet", TestMIDlet.class.getName());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		TestMIDlet.events.clear();
		controller = Robolectric.buildActivity(TestActivity.class).setup();
	}

	@Test
	public void activityLifecycleRunsTheMIDletAndShowsItsCanvas() {
		TestActivity activity = controller.get();
		assertSame(activity, FrameworkContext.getInstance().getHost());
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(shot));
		assertEquals(0xFF0000FF, shot.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		View content = activity.findViewById(android.R.id.content);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + content.getWidth() / 2f, at[1] + content.getHeight() / 2f, 0));
		controller.pause().resume();
		controller.pause().stop().destroy();
		assertEquals(List.of("start", "key -1", "key 53", "pointer 200,120", "pause", "start", "pause", "destroy"), TestMIDlet.events);
		assertNull(FrameworkContext.getInstance().getHost());
	}

	@Test
	public void aMIDletThatEndsFinishesTheActivityOnce() {
		TestMIDlet.instance.destroyApp(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertEquals(List.of("start", "destroy", "pause"), TestMIDlet.events);
	}

	@Test
	public void recordStoreKeepsNumberedRecordsAcrossReopening() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("", true);
		assertEquals(1, rs.addRecord(new byte[] {9, 1, 2}, 1, 2));
		assertEquals(2, rs.addRecord(new byte[] {3}, 0, 1));
		rs.setRecord(1, new byte[] {4, 5, 6}, 0, 3);
		rs.closeRecordStore();
		rs = RecordStore.openRecordStore("", false);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] {4, 5, 6}, rs.getRecord(1));
		assertArrayEquals(new byte[] {3}, rs.getRecord(2));
		try {
			RecordStore.openRecordStore("RMS_FEE", false);
			fail();
		} catch (RecordStoreNotFoundException expected) {
		}
	}

	@Test
	public void grasHasNoStreamForAMissingFile() {
		assertNull(GRAS.getResourceAsStream("/bin/missing.bin"));
	}

	@Test
	public void playerStartsAgainAfterItsEnd() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Player p = Manager.createPlayer(new ByteArrayInputStream(new byte[] {1, 2, 3}), "audio/amr");
		p.realize();
		p.prefetch();
		p.setLoopCount(1);
		p.start();
		assertEquals(400, p.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(300, p.getState());
		p.start();
		assertEquals(400, p.getState());
		p.close();
	}
}
