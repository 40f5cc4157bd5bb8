package org.garsario.game;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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

	@Test
	public void theTownsShopRefusesWithoutEnoughGoldThenSellsForGold() throws Exception {
		toTown();
		walkRightUntil(() -> CGame.gameState == 17);
		assertEquals(22, MenuScreen.currentScreen);
		ActionHandler hero = CGame.player;
		synchronized (CGame.class) {
			hero.addGold(-hero.spiritAccumulator); // the level result's gift spent
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER); // buy
		assertEquals(14, MenuScreen.currentScreen);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // the first goods: a small HP potion, 10 gold
		key(KeyEvent.KEYCODE_DPAD_CENTER); // one of them
		int gold = hero.spiritAccumulator;
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("You don't have enough gold!", message());
		assertEquals(gold, hero.spiritAccumulator);
		assertTrue(hero.bagItems.isEmpty());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		synchronized (CGame.class) {
			hero.addGold(100);
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("Buysuccess!", message());
		assertEquals(gold + 90, hero.spiritAccumulator);
		assertEquals(1, ((Item) hero.bagItems.get("" + Item.create((short) 1, (short) 0).getKey())).data[2]);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("back where the shop was opened", 4, CGame.gameState);
	}

	@Test
	public void equippingAHelmRaisesTheHerosDefense() throws Exception {
		newGame();
		ActionHandler hero = CGame.player;
		synchronized (CGame.class) {
			hero.addOwnedItem(Item.create((short) 0, (short) 20), false); // a bandana, defense +2
		}
		int defense = hero.stats[7];
		key(KeyEvent.KEYCODE_BACK); // the menu
		key(KeyEvent.KEYCODE_DPAD_RIGHT); // the bag
		for (int k : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER,
				KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
			key(k); // the equipment, its first piece, its actions, equip
		}
		assertEquals("Item equiped", message());
		assertEquals(defense + 2, hero.stats[7]);
	}

	@Test
	public void aSaveSurvivesANewStartAndContinueBringsBackGoldAndItems() throws Exception {
		newGame();
		synchronized (CGame.class) {
			CGame.player.addGold(345);
			CGame.player.addItems(Item.create((short) 1, (short) 4), 3, false);
			CGame.player.addOwnedItem(Item.create((short) 0, (short) 25), false);
		}
		toTownFromTheBeach(); // entering a stage saves the slot
		int gold = CGame.player.spiritAccumulator;
		restart();
		tap(340, 68); // RESUME
		run(1000);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // the first slot
		runUntil(() -> CGame.gameState == 4 && CGame.player != null, 5000);
		ActionHandler hero = CGame.player;
		assertEquals(gold, hero.spiritAccumulator);
		assertEquals(3, ((Item) hero.bagItems.get("" + Item.create((short) 1, (short) 4).getKey())).data[2]);
		assertEquals("the leather vest", 25, ((Item) hero.ownedItems.elements().nextElement()).getIndex());
		assertEquals(0, hero.stats[20]);
	}

	@Test
	public void aSaveThatIsNotWrittenReportsFailure() throws Exception {
		newGame();
		assertFalse("there is no record 0", GameSave.saveRecord("", 0));
		assertTrue(GameSave.saveRecord("", GameSave.currentSlot));
	}

	@Test
	public void theQuestTakenOnTheBeachIsListedAndBackReturnsToPlay() throws Exception {
		newGame();
		assertEquals(1, Quest.quests[1].rank);
		tap(380, 45); // the quest key
		assertEquals(31, MenuScreen.currentScreen);
		assertEquals("the active quest's row", 0xFFC8641E, pixel(20, 66));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(4, CGame.gameState);
	}

	@Test
	public void aWrappedTextEndingInASpaceStillDrawsItsLastLine() {
		Graphics g = Image.createImage(200, 40).getGraphics();
		assertEquals(TextRenderer.lineHeight + 3, TextRenderer.drawWrapped(g, "Gold + 50 ", 0, 0, 0, 200, 40, 20, 62203, -1));
	}

	@Test
	public void theFieldsHiddenTreasureIsFoundByThePanelAndTaken() throws Exception {
		toTown();
		while (CGame.currentStage == 3) { // past the town's shops, out to the field
			walkRightUntil(() -> CGame.gameState == 17 || CGame.currentStage != 3);
			while (CGame.gameState == 17) {
				key(KeyEvent.KEYCODE_BACK);
			}
		}
		ActionHandler hero = CGame.player;
		assertEquals(1, CGame.currentStage);
		assertTrue(hero.inField && hero.alertVisible);
		for (int i = 0; i < 40 && hero.targetIndex != 0; i++) {
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			run(60);
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
			run(60);
		}
		int gold = hero.spiritAccumulator;
		key(KeyEvent.KEYCODE_DPAD_CENTER); // the panel stands on the treasure: open it
		assertEquals(25, MenuScreen.currentScreen);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(4, CGame.gameState);
		assertEquals(-1, hero.trackedTargets[0]);
		assertTrue("its gold (and the reward for every treasure found)", hero.spiritAccumulator >= gold + 500);
		assertEquals(1, hero.ownedItems.size());
	}

	@Test
	public void returningToTheMainMenuReleasesTheGameAndShowsTheTitle() throws Exception {
		newGame();
		key(KeyEvent.KEYCODE_BACK); // the menu
		key(KeyEvent.KEYCODE_DPAD_LEFT); // settings
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		for (int i = 0; i < 6; i++) {
			key(KeyEvent.KEYCODE_DPAD_DOWN); // the last option: the main menu
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // yes
		assertEquals(2, CGame.gameState);
		assertNull(CGame.player);
		assertNull(CGame.actors[0]);
		runUntil(() -> pixel(290, 31) == 0xFF7A3A10, 5000);
	}

	private void toTown() throws Exception {
		newGame();
		toTownFromTheBeach();
	}

	/** Into the arena, the crabs beaten at once, the level result passed (no second try, the gold gift): the town. */
	private void toTownFromTheBeach() throws Exception {
		walkRightUntil(() -> CGame.activeSpawner != null);
		synchronized (CGame.class) {
			for (int id = 3; id <= 4; id++) {
				CGame.actors[id].addHealth(-CGame.actors[id].stats[2]);
			}
		}
		runUntil(() -> CGame.gameState == 17 && (boolean) menu("bonusGranted"), 8000);
		for (int k : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER,
				KeyEvent.KEYCODE_DPAD_CENTER}) {
			key(k);
			run(300);
		}
		runUntil(() -> CGame.gameState == 4 && CGame.currentStage == 3, 3000);
		// the rewards earned (the stage passed unscathed, and fast) pop up in play, each holding it until its key
		runUntil(() -> MenuScreen.pendingReward >= 0 && !(boolean) menu("rewardShowing"), 3000);
		assertEquals("the reward's panel", 0xFF4A2F6E, pixel(45, 100));
		for (int i = 0; i < 5 && MenuScreen.pendingReward >= 0; i++) {
			runUntil(() -> !(boolean) menu("rewardShowing"), 3000);
			key(KeyEvent.KEYCODE_DPAD_CENTER);
			run(1500);
		}
		assertEquals(-1, MenuScreen.pendingReward);
	}

	/** The message the menu shows. */
	private static String message() {
		return (String) menu("messageText");
	}

	private static Object menu(String field) {
		try {
			Field f = MenuScreen.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
