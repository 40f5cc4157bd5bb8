package org.garsario.game;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.junit.Test;

/** The menus: shops, equipment and saves, reached through the app's own start. */
public class MenusTest extends GameTest {
	@Test
	public void theTitlesShopSellsAChestForDiamondsAndPutsWhatItHoldsInTheWarehouse() throws Exception {
		TitleScreen.savedRecords.clear();
		int diamonds = MenuScreen.diamonds;
		tap(193, 20);
		assertEquals(17, CGame.gameState);
		assertEquals(34, MenuScreen.currentScreen);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("the wooden chest costs a diamond", diamonds - 1, MenuScreen.diamonds);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		run(3500);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, TitleScreen.savedRecords.size());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, CGame.gameState);
	}
}
