package org.garsario.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

/** The app starts to the title menu, whose items work by keys and touch. */
public class TitleTest extends GameTest {
	@Test
	public void helpShowsItsTextThenAKeyMovesOnToQuitWhichAsksThenEndsTheActivity() throws Exception {
		tap(340, 180);
		assertNotNull(CGame.infoLines);
		assertEquals("the help page", 0xFF1B2A49, pixel(10, 200));
		tap(378, 218);
		assertNull(CGame.infoLines);
		runUntil(() -> pixel(290, 31) == 0xFF7A3A10, 3000);
		// back on HELP; the next item is QUIT
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("the quit question", 0xFF3B1F1F, pixel(10, 200));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(controller.get().isFinishing());
		assertNull(CMIDlet.instance);
	}

	@Test
	public void optionsTurnTheMusicOffAndOn() throws Exception {
		assertTrue(CGame.soundEnabled);
		assertEquals(400, music().getState());
		tap(340, 105);
		tap(200, 141);
		assertFalse(CGame.soundEnabled);
		assertNotEquals(400, music().getState());
		tap(200, 99);
		assertTrue(CGame.soundEnabled);
		assertEquals(400, music().getState());
	}

	@Test
	public void aLinkOpensThroughPlatformRequest() throws Exception {
		tap(229, 20);
		Intent view = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http", view.getData().getScheme());
	}

	private static Player music() throws Exception {
		Field f = MusicPlayer.class.getDeclaredField("musicPlayer");
		f.setAccessible(true);
		return (Player) f.get(null);
	}
}
