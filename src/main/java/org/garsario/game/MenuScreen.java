/*
 * Drives the in-game menu and shop screens through one static state machine. currentScreen picks
 * which paint method, pointer handler and key handler run. setScreen switches screens by calling
 * leaveScreen on the old screen and enterScreen on the new one, which reset cursors, rebuild lists
 * and load images. Touch input is mostly turned into key codes through game.keyPressed, so the key
 * handlers make the state changes, while the paint methods read the same static cursors and also
 * advance per-frame animations. A five-slot queue of achievement rewards is shown as a popup by
 * paintRewardPopup and dismissed through isRewardPending.
 */
package org.garsario.game;

import com.garsario.framework.plugin.cz.LTCharge;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	/**
	 * Incremented once per paint of the gift menu; its parity drives the blinking of entry 5.
	 */
	private static int frameTick;
	/**
	 * 0 while the settings tab strip has focus, 1 once the option list on screen 7 has focus.
	 */
	private static byte settingsPage;
	private static int petTab;
	/**
	 * Which confirmation or info panel is open on settings page 1; 0 means the option list itself
	 * has focus.
	 */
	private static byte settingsSub;
	/**
	 * Index into the current quest list, derived as rowCursor - 7 + listPage * 5.
	 */
	private static int itemCursor;
	/**
	 * Form slot (7..11) of the highlighted quest row, not a list index.
	 */
	private static int rowCursor;
	/**
	 * 0 while panel 25 slides in, 1 once the treasure summary is shown and can be confirmed.
	 */
	private static byte treasureState;
	/**
	 * Highlighted entry of menuItems on screen 28; wraps over all six entries.
	 */
	private static byte pageCursor;
	/**
	 * 0 for the menu list on screen 28, 1 for the gift panel.
	 */
	private static byte reserveState;
	/**
	 * First of the three gift rewards not yet unlocked, or -1 when all three are unlocked.
	 */
	private static byte rewardPick;
	private static byte levelCursor;
	private static byte functionCursor;
	private static byte chestCursor;
	private static byte chestStage;
	private static byte diamondCursor;
	/**
	 * Selects the slot screen behaviour: 0 sends an empty slot to class selection, other values
	 * load the chosen slot.
	 */
	public static byte touchMode;
	private static Image backImage;
	/**
	 * Set while painting the pet screen from the pet under petCursor; the pet key handler acts on
	 * it.
	 */
	private static Pet selectedPet;
	public static Item goods;
	public static short goodsCount;
	/**
	 * True while the diamond dialog is open; keys then go to handleDiamondKeys and taps to
	 * handleDiamondPointer.
	 */
	public static boolean showDialog;
	/**
	 * Contents of chest 7, used as the row list of exchange screen 16.
	 */
	private static Item[] itemList;
	public static byte storeKind;
	private static StringBuffer rewardText;
	private static Image scrollBarImage;
	public static Item item;
	public static short itemId;
	private static boolean confirmDelete;
	/**
	 * Pet bar keys in display order, with a spawned pet moved to index 0 by buildPetOrder.
	 */
	private static int[] petOrder;
	/**
	 * 1 makes screen 22 use panel 23 and shifts the chosen storageTab by 2.
	 */
	public static byte menuMode;
	private static Image backButtonImage;
	public static short shopItemId;
	public static int rewardAmount;
	private static Image backCheckImage;
	public static short goldAmount;
	/**
	 * Stage of screen 27: 0 slot panel sliding in, 1 slot list, 2 class panel sliding in, 3 class
	 * selection, 4 start option choice.
	 */
	private static byte skillMode;
	public static int itemCount;
	private static String infoText;
	private static Item hoveredItem;
	private static short buyCount;
	private static boolean tradePending;
	/**
	 * Highlighted save slot 0..2; GameSave.currentSlot is kept at subMode + 1.
	 */
	private static byte subMode;
	public static int textPage;
	private static Item rewardItem;
	/**
	 * Frames since the result tally finished sliding in; each threshold of ten reveals another
	 * line.
	 */
	private static short animTicks;
	private static boolean showFeature;
	private static String[] pageLines;
	/**
	 * Chosen class 0..3; class 0 needs no unlock, classes 1..3 index the charUnlock arrays at
	 * selectedIndex - 1.
	 */
	private static byte selectedIndex;
	public static int pageCount;
	/**
	 * While true, an overlay message owns the input and the next key or tap closes it.
	 */
	private static boolean showMessage;
	private static byte choiceIndex;
	public static int listPage;
	private static byte slotIndex;
	public static int rowCount;
	private static boolean hasUnlock;
	private static byte petStage;
	private static byte petSubStage;
	/**
	 * Screen that was current before the last setScreen; the function shop uses it to return to
	 * the screen that sent the player there.
	 */
	private static int previousScreen;
	/**
	 * Set by a diamond purchase so the next paint shows the purchase notice; cleared by the next
	 * confirmation.
	 */
	private static boolean purchased;
	private static byte petSlot;
	private static int storageSlot;
	private static boolean levelLocked;
	private static boolean functionBought;
	/**
	 * Count of frame draws on tab-strip screens; drives the flash colour toggle.
	 */
	private static int animCounter;
	private static byte petCount;
	private static int flashColor;
	private static byte storageStage;
	private static byte storageTab;
	private static byte choiceTab;
	/**
	 * Stage of result screen 17: 0 slide in, 1 tally, 2 retry prompt, 3 gift panel slide, 4 gift
	 * choice, 5 reward shown.
	 */
	private static byte gameStage;
	/**
	 * Pixels of the progress bar revealed during an unlock; the unlock is done when it equals the
	 * width of CGame.progressBarImage.
	 */
	private static int rewardProgress;
	private static byte giftChoice;
	private static int storagePages;
	/**
	 * 0 while the inventory tab strip has focus, 1 once the inventory panel has focus.
	 */
	private static byte skillStage;
	/**
	 * Current page of the inventory (16 cells) or storage (24 cells) grid.
	 */
	private static int pageIndex;
	/**
	 * Inventory focus: 0 category tabs, 1 item cells, 2 action popup.
	 */
	private static byte cursorMode;
	/**
	 * Panel opened from the inventory action popup: 0 popup itself, 1 level up, 2 details, 3
	 * unlock progress, 4 abandon confirmation, 5 trade confirmation.
	 */
	private static byte subAction;
	/**
	 * Skill screen focus: 0 tab strip, 1 skill grid, 2 learn confirmation.
	 */
	private static byte skillTab;
	/**
	 * Bag key of the exchange material under the cursor, updated while painting screen 16.
	 */
	private static int rankCursorKey;
	private static byte skillRow;
	private static byte skillCol;
	public static final String[] classNames = { "Blader", "Gunner", "Assassin",
			"Pirate" };
	/**
	 * Indexed by selectedIndex, in the same order as classNames.
	 */
	private static String[] classDescriptions = {
			"Blader, with wield a large sword, melee attack, high offensive power, high defensive power, slow movement speed, slow attack speed, high physical.",
			"Gunner, With carries guns, long-range attack, low offensive power, low defensive power, fast movement speed, fast attack speed, weak physical.",
			"Assassin, wears gloves, melee attack, normal offensive power, low defensive power, fast movement speed, fast attack speed, normal physical.",
			"Pirate. He is good at attacking and defense. He moves very fast. But he is lack of max MP.." };
	private static String deleteConfirmText = null;
	/**
	 * Per-class animation state arrays handed to paintSequence.
	 */
	private static short[][] classSprites;
	private static boolean initDone;
	/**
	 * x, y pairs per stage for the map marker, read at index currentStage << 1; seven pairs cover
	 * stages 0..6.
	 */
	private static int[] emptyList;
	private static byte petCursor;
	private static byte petSubCursor;
	/**
	 * Indexed by storageTab, so tab 0 buys, 1 sells, 2 deposits and 3 takes.
	 */
	private static final String[] storageActions;
	private static int itemCursorIndex;
	private static Item storageItem;
	/**
	 * Index 0 holds goods ids, 1..5 equipment ids grouped by GameData.recordStats[id][3]; rebuilt
	 * by buildStorageLists.
	 */
	private static short[][] storageIds;
	private static boolean bonusGranted;
	private static Item rewardGoods;
	/**
	 * Animation state passed to paintSequence; replaced by a fresh zeroed array whenever the
	 * selection changes.
	 */
	private static short[] pointerPos;
	private static int petPick;
	private static int itemPick;
	private static int actionPick;
	/**
	 * Inventory id lists by category, built by buildInventoryLists; index 1 holds owned items and
	 * 4 the category-2 bag items listed after them.
	 */
	private static int[][] partyIds;
	private static byte skillIndex;
	private static byte skillSlot;
	private static byte hotkeySlot;
	private static String messageText;
	private static byte settingsOption;
	/**
	 * Form slot for each settings option: 0 statistics, 1 completion, 2/3 autoheal on/off, 4/5
	 * music on/off, 6 return to main menu.
	 */
	private static byte[] settingsOptions;
	/**
	 * Screens on the tab strip; tab i maps to fixedIds[i + 1], and setScreen checks ids against
	 * this table.
	 */
	private static int[] fixedIds;
	public static int currentScreen;
	private static String exchangeSuccessText;
	private static String notEnoughMaterialText;
	/**
	 * Gold paid per exchange row, indexed by scrollOffset + cursorRow.
	 */
	private static final short[] rankCursorTile;
	private static int cursorRow;
	private static int scrollOffset;
	private static StringBuffer completionText;
	/**
	 * Achievement rows visible at once on screen 24.
	 */
	private static int partySlots;
	/**
	 * Five queued achievement ids; -1 marks a free slot.
	 */
	private static byte[] rewardQueue;
	/**
	 * Achievement id whose popup is showing, or -1 when none.
	 */
	public static byte pendingReward;
	private static boolean rewardShowing;
	public static int goldBonus;
	public static int treasureAmount;
	private static String rewardSummary;
	private static int colorNormal;
	private static int colorDim;
	private static int colorSelected;
	/**
	 * Bounds of slot 3 of form 28, taken in resetSubmenu and used to lay out the gift menu text.
	 */
	private static short[] panelRect;
	private static final String[] menuItems;
	private static boolean[] rewardAvailable;
	private static String[] tipTexts;
	private static boolean helpShown;
	/**
	 * Quest index lists: 0 holds quests of rank 1 or 99, 1 those of rank 100.
	 */
	private static int[][] petLists;
	/**
	 * Diamond balance spent in the class, level, function and chest shops.
	 */
	public static int diamonds;
	private static int[] charUnlockCost;
	public static boolean[] charUnlocked;
	private static byte levelCount;
	private static int[] levelCost;
	public static boolean[] levelUnlocked;
	private static byte functionCount;
	private static int functionCost;
	public static boolean[] functionFlags;
	private static byte chestCount;
	private static int[] chestCost;
	/**
	 * Highest diamond dialog option index; with 1 the dialog has two options.
	 */
	private static byte diamondMax;
	private static String dialogText;

	static {
		classSprites = new short[4][2];
		initDone = false;
		emptyList = new int[] { 8, 40, 24, 32, 40, 24, 56, 32, 72, 40, 88, 32, 104, 24 };
		petCursor = -1;
		petSubCursor = -1;
		storageActions = new String[] { "Buy", "Sell", "Deposit", "Take" };
		itemCursorIndex = -1;
		storageItem = null;
		storageIds = new short[6][];
		bonusGranted = false;
		rewardGoods = null;
		pointerPos = new short[2];
		petPick = -1;
		itemPick = -1;
		actionPick = -1;
		partyIds = new int[5][];
		skillIndex = -1;
		skillSlot = -1;
		hotkeySlot = -1;
		messageText = "";
		settingsOption = -1;
		settingsOptions = new byte[] { 3, 4, 9, 11, 8, 10, 5 };
		fixedIds = new int[] { 0, 1, 2, 4, 5, 24, 7 };
		currentScreen = 1;
		exchangeSuccessText = "Exchange successful.";
		notEnoughMaterialText = "You don't have enough material";
		rankCursorTile = new short[] { 500, 500, 500, 500, 500, 1000, 1000, 1000 };
		cursorRow = 0;
		scrollOffset = 0;
		completionText = new StringBuffer();
		partySlots = 3;
		rewardQueue = new byte[] { -1, -1, -1, -1, -1 };
		pendingReward = -1;
		rewardShowing = false;
		goldBonus = -1;
		treasureAmount = -1;
		rewardSummary = "";
		colorNormal = 16712194;
		colorDim = 26094;
		colorSelected = 5561855;
		panelRect = new short[4];
		menuItems = new String[] { "Ella", "Level", "Reset", "Chest stone",
				"Double EXP", "Get gift" };
		rewardAvailable = new boolean[3];
		tipTexts = new String[] {
				"You can go to the sea port of North wood to get Ella as your Pet.",
				" ", " " };
		helpShown = false;
		petLists = new int[2][];
		diamonds = 6;
		charUnlockCost = new int[] { 5, 5, 5 };
		charUnlocked = new boolean[] { false, false, false };
		levelCount = 4;
		levelCost = new int[] { 5, 5, 5, 5 };
		levelUnlocked = new boolean[] { false, false, false, false };
		functionCount = 6;
		functionCost = 5;
		functionFlags = new boolean[] { false, false, false, false, false,
				false };
		chestCount = 5;
		chestCost = new int[] { 1, 3, 5, 8, 12 };
		diamondMax = 1;
		dialogText = "";
	}

	/**
	 * Initialises screen 1 directly without leaveScreen, leaving previousScreen untouched.
	 */
	public MenuScreen() {
		enterScreen(1);
	}

	/**
	 * Puts the save-slot screen back to its first stage with the first slot and first start option
	 * highlighted, and passes the current back button image to GameUtil.loadImageIfMissing.
	 */
	public static void resetNavigation() {
		choiceIndex = 0;
		subMode = 0;
		skillMode = 0;
		diamondCursor = 0;
		backButtonImage = GameUtil.loadImageIfMissing("back", backButtonImage);
	}

	/**
	 * Stores id in the first free (-1) slot; when all five are taken the id is dropped. Example:
	 * {3,-1,-1,-1,-1} with id 7 becomes {3,7,-1,-1,-1}.
	 */
	public static void queueReward(byte id) {
		for (int i = 0; i < rewardQueue.length; i++) {
			if (rewardQueue[i] == -1) {
				rewardQueue[i] = id;
				break;
			}
		}
	}

	/**
	 * Both branches record the same transition; found only decides whether the id is printed.
	 * leaveScreen runs only when the screen changes, but enterScreen always runs, so setScreen
	 * with the current id reinitialises that screen. Example: from screen 1, setScreen(2) leaves
	 * 1, which has no cleanup, and enters 2, which rebuilds the inventory lists.
	 */
	public static void setScreen(int screen) {
		boolean found = false;
		for (int i = 0; i < fixedIds.length; i++) {
			if (fixedIds[i] == screen) {
				found = true;
				previousScreen = currentScreen;
				currentScreen = screen;
				break;
			}
		}
		if (!found) {
			System.out.println("" + screen + "");
			previousScreen = currentScreen;
			currentScreen = screen;
		}
		if (previousScreen != currentScreen)
			leaveScreen(previousScreen);
		enterScreen(currentScreen);
	}

	/**
	 * Paints screen 27 by skillMode. Stages 0 and 2 animate a panel sliding in and move to 1 and 3
	 * once InventoryPanel.slideIn reports it is done, so the interactive stages draw only after
	 * the slide ends.
	 */
	public static void paintMenuState(Graphics g) {
		switch (skillMode) {
		case 0:
			if (InventoryPanel.slideIn(g, 27, 0, 0, 0, 11))
				skillMode = 1;
			break;
		case 1:
			drawScreenFrame(g, 27);
			// Slots 2..4 of panel 27 hold the three save slots; subMode + 2 highlights the chosen
			// one, and handlePointer hit-tests the same slots.
			UiForm.drawStatefulIcon(g, 27, subMode + 2);
			for (int i = 0; i < 3; i++) {
				short[] r = UiForm.getBounds(27, i + 2);
				TextRenderer.drawWrapped(g, GameSave.slotLabels[i], 10, r[0]
						- UiForm.offsetX, r[1] - UiForm.offsetY - 10, r[2],
						r[3] + 10, 17, (subMode == i ? 60159 : 32896), -1);
			}
			// The delete hint and confirmation appear only for touchMode 0 or 1; the single |
			// evaluates both comparisons and gives the same result as ||.
			if ((touchMode == 0 | touchMode == 1)) {
				UiForm.drawLabel(g, "Tap to delete game data", 27, 10, 17,
						16711680, -1);
				if (confirmDelete) {
					drawScreenFrame(g, 29);
					UiForm.drawText(g, deleteConfirmText, 29, 4, 17,
							62203, -1, 0);
				}
			}
			if (showMessage)
				InventoryPanel.drawTitleBar(g, messageText);
			break;
		case 2:
			if (InventoryPanel.slideIn(g, 26, 0, 0, 13, 0))
				skillMode = 3;
			break;
		case 3:
			drawScreenFrame(g, 26);
			// Class portraits use slots 7..10 of panel 26, so selectedIndex + 7 picks the
			// highlighted one.
			UiForm.drawStatefulIcon(g, 26, selectedIndex + 7);
			UiForm.drawText(g, classNames[selectedIndex], 26, 4, 17,
					60159, -1, 0);
			UiForm.drawText(g, classDescriptions[selectedIndex], 26, 6,
					20, 60159, -1, 0);
			BoneAnimation.setPictures(CGame.actorSprites);
			UiForm.getBounds(26, selectedIndex + 7);
			// Each class actor is painted at the horizontal centre of its slot, 40 pixels below
			// the vertical centre; the selected class plays sequence 36 and the others sequence 0.
			for (int i = 0; i < 4; i++) {
				short[] r = UiForm.getBounds(26, (i + 7));
				if (i == selectedIndex) {
					CGame.classActors[i].paintSequence(g, 36, classSprites[i],
							(r[0] + r[2] / 2) - UiForm.offsetX, r[3] / 2
									+ r[1] + 40 - UiForm.offsetY, false);
				} else
					CGame.classActors[i].paintSequence(g, 0, classSprites[i],
							(r[0] + r[2] / 2) - UiForm.offsetX, r[3] / 2
									+ r[1] + 40 - UiForm.offsetY, false);
			}
			short[] r = UiForm.getBounds(26, 13);
			TimedEffect.drawDigits(g, CGame.digitImage, "" + diamonds
					+ "", r[0] - UiForm.offsetX, r[1] - UiForm.offsetY, 20, 10);
			// Lock icons cover slots 14..16 for classes 1..3 whose unlock flag is still false;
			// class 0 has no lock slot.
			for (int i = 0; i < 3; i++) {
				if (!charUnlocked[i]) {
					short[] lockRect = UiForm.getBounds(26, i + 14);
					g.drawImage(CGame.lockImage, lockRect[0] - UiForm.offsetX,
							lockRect[1] - UiForm.offsetY, 0);
				}
			}
			// The unlock notice takes precedence over the diamond dialog and reads charUnlockCost
			// at selectedIndex - 1; purchased is set only when a class 1..3 is bought, so the
			// index is in range.
			if (purchased) {
				drawScreenFrame(g, 36);
				UiForm.drawText(g, "Unlock Characters", 35, 2, 20,
						16777215, -1, 0);
				UiForm.drawText(g, "This character is unlocked, cost "
						+ charUnlockCost[selectedIndex - 1] + "  diamonds\u3002",
						35, 3, 17, 16777215, -1, 0);
			} else if (showDialog)
				paintDiamondMenu(g);
			break;
		case 4:
			drawScreenFrame(g, 30);
			UiForm.drawStatefulIcon(g, 30, choiceIndex + 2);
			break;
		default:
			break;
		}
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the top-left corner sits at (357, 197),
		// inside the rectangle handlePointer maps to key code 7.
		g.drawImage(backButtonImage, 357, 197, 20);
	}

	/**
	 * Draws every element of a form panel in order. While the game is in state 17 on a tab-strip
	 * screen it also advances animCounter, once per call, so a paint that draws several panels
	 * advances the flash faster.
	 */
	private static void drawScreenFrame(Graphics g, int panelId) {
		int count = UiForm.elements[panelId].length;
		for (int i = 0; i < count; i++)
			UiForm.drawIcon(g, panelId, i);
		if (CGame.gameState == 17
				&& (currentScreen == 1 || currentScreen == 2
						|| currentScreen == 4 || currentScreen == 5
						|| currentScreen == 24 || currentScreen == 7)) {
			animCounter++;
			// the highlight colour toggles every 8 frames
			if (animCounter % 8 == 0)
				if (flashColor == 255)
					flashColor = 16777215;
				else
					flashColor = 255;
		}
	}

	/**
	 * Draws the map marker from backImage. slotIndex cycles 0..5, one step per call, and lifts the
	 * 9x12 top part 7 + slotIndex pixels above the fixed 9x7 base. Anchor 33 is Graphics.HCENTER |
	 * Graphics.BOTTOM, so (x, y) is the bottom centre; with slotIndex 3 the top part ends 10
	 * pixels above y.
	 */
	private static void drawScreenRow(Graphics g, int x, int y) {
		if (slotIndex < 5)
			slotIndex++;
		else
			slotIndex = (byte) 0;
		g.drawRegion(backImage, 0, 0, 9, 12, 0, x, y - 7 - slotIndex, 33);
		g.drawRegion(backImage, 0, 12, 9, 7, 0, x, y, 33);
	}

	/**
	 * Draws every element of a panel shifted by (x, y), so a small popup panel can follow a cell
	 * of another form.
	 */
	public static void drawPanelAt(Graphics g, int panelId, int x, int y) {
		for (int i = 0; i < UiForm.elements[panelId].length; i++)
			UiForm.drawIconOffset(g, panelId, i, x, y);
	}

	/**
	 * Places the scroll thumb in a slot rectangle: the thumb moves down (height - 2) * page /
	 * pages pixels and is centred across. Example: a 102-pixel slot on page 1 of 4 puts it 25
	 * pixels from the top. pages must not be zero; callers pass 15 or a page count above one.
	 */
	private static void drawScrollBar(Graphics g, int panelId, int slot,
			int page, int pages) {
		// Loaded on first use and released again by closeScreen.
		scrollBarImage = GameUtil.loadImageIfMissing("scroll_bar", scrollBarImage);
		short[] r = UiForm.getBounds(panelId, slot);
		int y = r[1] - UiForm.offsetY + (r[3] - 2) * page / pages;
		int x = r[0] - UiForm.offsetX;
		g.drawImage(scrollBarImage, (r[2] - scrollBarImage.getWidth()) / 2
				+ x, y, 20);
	}

	/**
	 * Turns taps on screen 27 into key codes for game.keyPressed, so handleKeys makes the state
	 * changes. An open message turns any tap into key code 5. Lists follow a two-tap rule: the
	 * first tap on an entry moves the cursor, a tap on the entry already selected sends key code
	 * 5.
	 */
	public static void handlePointer(CGame game, int x, int y) {
		if (showMessage)
			game.keyPressed(5);
		else {
			switch (skillMode) {
			case 1:
				// While the delete confirmation is open only slots 5 and 6 of panel 29 respond,
				// and the method returns before the corner check at the end.
				if (confirmDelete) {
					if (InventoryPanel.hitTestSlot(29, 5, x, y)) {
						game.keyPressed(6);
						return;
					}
					if (InventoryPanel.hitTestSlot(29, 6, x, y))
						game.keyPressed(7);
					return;
				}
				if (InventoryPanel.hitTestSlot(27, 5, x, y)) {
					game.keyPressed(Canvas.KEY_NUM0);
					return;
				}
				if (InventoryPanel.hitTestSlot(27, 6, x, y)) {
					game.keyPressed(6);
					return;
				}
				for (byte i = 0; i < 3; i++) {
					if (InventoryPanel.hitTestSlot(27, (i + 2), x, y)) {
						if (subMode == i) {
							game.keyPressed(5);
							return;
						}
						subMode = i;
						return;
					}
				}
				break;
			case 3:
				if (purchased) {
					if (InventoryPanel.hitTestSlot(36, 4, x, y))
						game.keyPressed(5);
					return;
				}
				if (showDialog) {
					handleDiamondPointer(game, x, y);
					return;
				}
				// Slot 12 of panel 26 opens the diamond dialog with an empty dialogText, so
				// paintDiamondMenu shows only its fixed prompt.
				if (InventoryPanel.hitTestSlot(26, 12, x, y)) {
					dialogText = "";
					showDialog = true;
					return;
				}
				for (byte i = 0; i < 4; i++) {
					if (InventoryPanel.hitTestSlot(26, (i + 7), x, y)) {
						if (selectedIndex == i) {
							game.keyPressed(5);
							return;
						}
						selectedIndex = i;
						return;
					}
				}
				break;
			case 4:
				for (byte j = 0; j < 2; j++) {
					if (InventoryPanel.hitTestSlot(30, (j + 2), x, y)) {
						if (choiceIndex == j)
							game.keyPressed(5);
						else
							choiceIndex = j;
						break;
					}
				}
				if (GameUtil.isRectOnScreen(x, y, new short[] {})) {
					game.keyPressed(5);
				}
				break;
			default:
				break;
			}
			// The bottom-right corner sends key code 7; it is reached only by paths that leave the
			// switch with break rather than return.
			if (GameUtil.isPointInRect(x, y, 357, 197, 400, 240))
				game.keyPressed(7);
		}
	}

	/**
	 * Tells the caller whether a reward popup owns input. Returns false when nothing is pending or
	 * while HUD effect 4 is still running, true otherwise. Key mask 327680 clears the pending
	 * reward only after paintRewardPopup has drawn its first frame and reset rewardShowing; the
	 * call that clears it still returns true.
	 */
	public static boolean isRewardPending() {
		if (pendingReward < 0)
			return false;
		if (Effect.hudEffects[4] != null && !Effect.hudEffects[4].isFinished())
			return false;
		if (KeyState.isJustPressed(327680) && !rewardShowing) {
			pendingReward = (byte) -1;
			rewardShowing = false;
		}
		return true;
	}

	/**
	 * Key handler for screen 27; it does nothing while CGame.loading is set, and an open message
	 * only waits for key mask 131072 or 327680 to close it.
	 */
	public static void handleKeys() {
		if (!CGame.loading) {
			if (showMessage) {
				if (KeyState.isJustPressed(131072)
						|| KeyState.isJustPressed(327680)) {
					showMessage = false;
					messageText = "";
				}
			} else {
				// Synced on every call, before any branch reads it, so the slot calls below use
				// the highlighted slot; currentSlot - 1 indexes GameSave.slots.
				GameSave.currentSlot = (byte) (subMode + 1);
				switch (skillMode) {
				case 1:
					if (KeyState.isJustPressed(1)) {
						// Key mask 1 adds 2 modulo 3, one step back with wrap: 0 becomes 2, 2
						// becomes 1, 1 becomes 0. Key mask 2 adds 1 modulo 3.
						subMode = (byte) ((subMode += 2) % 3);
					} else if (KeyState.isJustPressed(2)) {
						subMode = (byte) (++subMode % 3);
					} else if (KeyState.isJustPressed(16)) {
						// Deletion is offered only for an occupied slot; the two operands differ
						// only in touchMode and together require touchMode 0 or 1.
						if (((touchMode == 0 && GameSave.slots[GameSave.currentSlot - 1] != null)
								| (touchMode == 1 && GameSave.slots[GameSave.currentSlot - 1] != null))) {
							deleteConfirmText = "Are you sure to delete the slot?";
							confirmDelete = true;
						}
					} else if (KeyState.isJustPressed(327680)) {
						// With touchMode 0 only an empty slot proceeds to class selection and an
						// occupied one shows a message; other modes load the slot, so an empty
						// slot is refused instead.
						if (touchMode == 0) {
							if (confirmDelete) {
								GameSave.clearSlot(GameSave.currentSlot);
								deleteConfirmText = null;
								confirmDelete = false;
							} else if (GameSave.slots[GameSave.currentSlot - 1] == null) {
								skillMode = 2;
								selectedIndex = 0;
								pointerPos = new short[2];
							} else {
								messageText = "The slot is in use!";
								showMessage = true;
							}
						} else {
							if (confirmDelete) {
								GameSave.clearSlot(GameSave.currentSlot);
								deleteConfirmText = null;
								confirmDelete = false;
							} else if (GameSave.slots[GameSave.currentSlot - 1] == null) {
								messageText = "The slot is empty!";
								showMessage = true;
							} else if (GameSave.slots[GameSave.currentSlot - 1].hasCheckpoint
									&& !GameSave.slots[GameSave.currentSlot - 1].checkpointCleared) {
								skillMode = 4;
								CGame.continuePrompt = true;
							} else {
								// loading keeps this handler idle during the reads, which run in
								// the order shown: the two middle reads depend on
								// GameSave.pendingBase and pendingExtended at the moment they are
								// tested, and record 1 is read between the slot reads before the
								// stage is entered.
								CGame.loading = true;
								GameSave.readRecord("", GameSave.currentSlot);
								if (GameSave.pendingBase) {
									GameSave.readRecord("", GameSave.currentSlot);
								}
								if (GameSave.pendingExtended) {
									GameSave.readRecord("", GameSave.currentSlot);
								}
								GameSave.readRecord("", GameSave.currentSlot);
								GameSave.readRecord("", (byte) 1);
								GameSave.readRecord("", GameSave.currentSlot);
								TitleScreen.returnToMenu();
								CGame.enterStage(CGame.currentStage);
								CGame.loading = false;
							}
						}
					} else if (KeyState.isJustPressed(131072)) {
						if (confirmDelete) {
							deleteConfirmText = null;
							confirmDelete = false;
						} else
							TitleScreen.returnToMenu();
					}
					break;
				case 3:
					if (showDialog)
						handleDiamondKeys();
					else if (KeyState.isJustPressed(4)) {
						// Key mask 4 adds 3 modulo 4, one class back with wrap, so 0 becomes 3;
						// pointerPos is replaced so the portrait animation starts over.
						selectedIndex = (byte) ((selectedIndex += 3) % 4);
						pointerPos = new short[2];
					} else if (KeyState.isJustPressed(8)) {
						selectedIndex = (byte) (++selectedIndex % 4);
						pointerPos = new short[2];
					} else if (KeyState.isJustPressed(327680)) {
						if (purchased)
							purchased = false;
						else if (selectedIndex > 0
								&& !charUnlocked[selectedIndex - 1]) {
							if (diamonds >= charUnlockCost[selectedIndex - 1]) {
								diamonds -= charUnlockCost[selectedIndex - 1];
								purchased = true;
								charUnlocked[selectedIndex - 1] = true;
								ChargeManager.save();
							} else {
								dialogText = "Unlock this character need "
										+ charUnlockCost[selectedIndex - 1]
										+ "  diamonds, and you have  "
										+ diamonds + "  diamonds\u3002";
								showDialog = true;
							}
						} else {
							TitleScreen.returnToMenu();
							// heroClass is set before the music calls, which select an effect set
							// from it; functionFlags[0] is cleared for the new game.
							CGame.heroClass = selectedIndex;
							MusicPlayer.reloadMusic();
							MusicPlayer.selectEffectSet(CGame.heroClass);
							functionFlags[0] = false;
							CGame.currentStage = 0;
							GameSave.readRecord("", (byte) 1);
							CGame.frameInterval = 50L;
							TitleScreen.menuFlag = false;
							CGame.setState((byte) 15);
						}
					} else if (KeyState.isJustPressed(131072)) {
						skillMode = 1;
					}
					break;
				case 4:
					// CGame.startOption is stored on both paths. touchMode 0 starts a new game
					// with the class picked earlier; other modes read the slot records and take
					// the hero class from stats[20] of the saved slot.
					if (KeyState.isJustPressed(327680)) {
						CGame.startOption = choiceIndex;
						if (touchMode == 0) {
							TitleScreen.returnToMenu();
							CGame.heroClass = selectedIndex;
							MusicPlayer.reloadMusic();
							MusicPlayer.selectEffectSet(CGame.heroClass);
							CGame.currentStage = 0;
							GameSave.readRecord("", (byte) 1);
							CGame.frameInterval = 50L;
							TitleScreen.menuFlag = false;
							CGame.setState((byte) 15);
						} else {
							TitleScreen.returnToMenu();
							CGame.currentStage = 0;
							GameSave.readRecord("", (byte) 1);
							GameSave.readRecord("", GameSave.currentSlot);
							GameSave.readRecord("", GameSave.currentSlot);
							GameSave.readRecord("", GameSave.currentSlot);
							CGame.heroClass = (byte) GameSave.slots[GameSave.currentSlot - 1].stats[20];
							MusicPlayer.reloadMusic();
							MusicPlayer.selectEffectSet(CGame.heroClass);
							CGame.frameInterval = 50L;
							TitleScreen.menuFlag = true;
							CGame.setState((byte) 15);
						}
					} else if (KeyState.isJustPressed(1)) {
						// With two options both key masks 1 and 2 just toggle between 0 and 1.
						choiceIndex = (byte) (++choiceIndex % 2);
					} else if (KeyState.isJustPressed(2)) {
						choiceIndex = (byte) (++choiceIndex % 2);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Per-screen setup run by setScreen and the constructor each time a screen becomes current: it
	 * resets cursors, rebuilds the lists that screen reads and loads its images. Screens without a
	 * case keep whatever state they had.
	 */
	private static void enterScreen(int screen) {
		switch (screen) {
		case 0:
			// Screen 0 parks every cursor frame at (69, 78) without the form offset, while screen
			// 1 moves only the first one, adjusted by the offset.
			for (int i = 0; i < InventoryPanel.cursorFrames.length; i++) {
				InventoryPanel.slotX[i] = 69;
				InventoryPanel.slotY[i] = 78;
			}
			break;
		case 1:
			InventoryPanel.slotX[0] = 69 - UiForm.offsetX;
			InventoryPanel.slotY[0] = 78 - UiForm.offsetY;
			backImage = GameUtil.loadImageIfMissing("maptar", backImage);
			break;
		case 2:
			buildInventoryLists();
			break;
		case 4:
			skillTab = 0;
			skillRow = 0;
			skillCol = 0;
			skillIndex = -1;
			skillSlot = -1;
			hotkeySlot = -1;
			break;
		case 5:
			buildPetOrder();
			break;
		case 7:
			settingsPage = 0;
			settingsSub = 0;
			settingsOption = -1;
			break;
		case 14:
			buildStorageLists();
			break;
		case 16:
			// Screen 16 uses the contents of chest 7 as its rows; paintRankScreen indexes it with
			// scrollOffset + cursorRow, so both start at 0.
			itemList = null;
			itemList = Item.getChestContents((byte) 7);
			cursorRow = 0;
			scrollOffset = 0;
			break;
		case 17:
			gameStage = (byte) 0;
			animTicks = (short) 0;
			break;
		case 22:
			choiceTab = (byte) 0;
			break;
		case 25:
			// Builds the summary from whichever rewards are set, where -1 and null mean none; each
			// entry ends with '&'. Example: goldBonus 50 and goods only give "Gold + 50&Goods +
			// name&".
			rewardSummary = "";
			if (goldBonus != -1)
				rewardSummary = rewardSummary + "Gold + " + goldBonus + "&";
			if (goods != null)
				rewardSummary = rewardSummary + "Goods + " + goods.getName() + "&";
			if (item != null)
				rewardSummary = rewardSummary + "Item  + " + item.getName() + "&";
			treasureState = (byte) 0;
			break;
		case 27:
			resetNavigation();
			break;
		case 28:
			resetSubmenu();
			CGame.arrowImage = GameUtil.loadImageIfMissing("arrow", CGame.arrowImage);
			break;
		case 31:
			initMapList();
			break;
		case 32:
			levelCursor = (byte) 0;
			diamondCursor = (byte) 0;
			break;
		case 33:
			functionCursor = (byte) 0;
			diamondCursor = (byte) 0;
			break;
		case 34:
			chestCursor = (byte) 0;
			diamondCursor = (byte) 0;
			showMessage = false;
			if (backButtonImage == null)
				backButtonImage = GameUtil.loadImageIfMissing("back", backButtonImage);
			break;
		default:
			break;
		}
	}

	/**
	 * Paints the current screen. The back images are reloaded whenever the back button image is
	 * null, which leaveScreen and closeScreen cause, and the button is drawn at the end over every
	 * screen. Several cases advance animations or set flags while drawing, so the timings below
	 * count paints.
	 */
	public static void paintScreen(Graphics g) {
		if (backButtonImage == null) {
			backButtonImage = GameUtil.loadImageIfMissing("back", backButtonImage);
			backCheckImage = GameUtil.loadImageIfMissing("back_ck", backCheckImage);
		}
		switch (currentScreen) {
		case 0:
			drawScreenFrame(g, 0);
			break;
		case 1:
			paintStatusScreen(g);
			break;
		case 2:
			paintPartyScreen(g);
			break;
		case 4:
			paintSkillScreen(g);
			break;
		case 5:
			paintPetScreen(g);
			break;
		case 7:
			if (settingsPage != settingsPage || settingsSub != 4) {
				drawScreenFrame(g, 7);
				drawScreenFrame(g, 0);
				UiForm.drawStatefulIcon(g, 0, 7);
				InventoryPanel.drawCursorAt(g, CGame.player.spiritAccumulator, 7, 13, true);
			}
			// Settings icon states: slot 8 or 10 shows the sound setting, slot 9 or 11 the
			// automatic potion setting.
			if (CGame.soundEnabled)
				UiForm.drawStatefulIcon(g, 7, 8);
			else
				UiForm.drawStatefulIcon(g, 7, 10);
			if (CGame.autoPotion)
				UiForm.drawStatefulIcon(g, 7, 9);
			else
				UiForm.drawStatefulIcon(g, 7, 11);
			switch (settingsPage) {
			case 0:
				InventoryPanel.drawSlots(g, 0, 7);
				break;
			case 1:
				// settingsOption indexes settingsOptions for the slot to highlight and must be
				// 0..6 on page 1; the key handler returns to page 0 as soon as it drops to -1.
				UiForm.drawStatefulIcon(g, 7, settingsOptions[settingsOption]);
				switch (settingsSub) {
				case 0:
					InventoryPanel.drawSlots(g, 7, settingsOptions[settingsOption]);
					break;
				case 1:
					drawScreenFrame(g, 29);
					// Option 4 asks to turn music on and 5 to turn it off, the same options the
					// key handler applies.
					UiForm.drawText(g, (settingsOption == 4 ? "Are you sure to turn on the music?"
							: "Are you sure to turn off the music?"), 29, 4, 17,
							62203, -1, 0);
					break;
				case 2:
					drawScreenFrame(g, 29);
					UiForm.drawText(g, (settingsOption == 2 ? "Are you sure to turn on autoheal?"
							: "Are you sure to turn off autoheal?"), 29, 4, 17,
							62203, -1, 0);
					break;
				case 3:
					drawScreenFrame(g, 29);
					UiForm.drawText(g,
							"Are you sure to return to main menu?", 29, 4, 17,
							62203, -1, 0);
					break;
				case 5:
					drawScreenFrame(g, 29);
					UiForm.drawText(g, infoText, 29, 4, 20, 62203, -1, 0);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case 14:
			paintStorageScreen(g);
			break;
		case 16:
			paintRankScreen(g);
			break;
		case 17:
			switch (gameStage) {
			case 0:
				if (InventoryPanel.slideIn(g, 17, 0, 0, 0, 14))
					gameStage = (byte) 1;
				break;
			case 1:
				drawScreenFrame(g, 17);
				// The tally reveals one line every ten paints: combo after 10, time after 20,
				// damage after 30, level after 40. bonusGranted, set with the last line, is what
				// lets key mask 327680 leave the tally. The Achievements calls repeat on every
				// paint past their threshold.
				if (++animTicks > 10) {
					UiForm.drawText(g, "" + CGame.player.peakRage
							+ " " + "Combo", 17, 2, 20, 62203, -1, 0);
					Achievements.updateProgress((byte) 1,
							CGame.player.peakRage);
				}
				if (animTicks > 20) {
					// Seconds are frames times the frame interval in milliseconds, divided by
					// 1000; 1500 frames at 50 ms give 75 seconds, shown as 1 and 15.
					int seconds = (int) (CGame.player.levelFrames
							* CGame.frameInterval / 1000L);
					UiForm.drawText(g, "" + seconds / 60 + "" + " "
							+ seconds % 60 + "" + " ", 17, 3, 20, 62203, -1, 0);
					Achievements.updateProgress((byte) 2, seconds);
				}
				if (animTicks > 30) {
					// Taking no damage prints "Unscathed" and unlocks achievement 0 instead of
					// showing a damage figure.
					if (CGame.player.totalDamageTaken == 0) {
						UiForm.drawText(g, "Unscathed", 17, 4, 20,
								62203, -1, 0);
						Achievements.unlock(CGame.hero, (byte) 0);
					} else
						UiForm.drawText(g, "" + CGame.player.totalDamageTaken
								+ "", 17, 4, 20, 62203, -1, 0);
				}
				if (animTicks > 40) {
					UiForm.drawText(g, "Level " + goodsCount, 17, 5, 20,
							62203, -1, 0);
					bonusGranted = true;
				}
				break;
			case 2:
				drawScreenFrame(g, 29);
				UiForm.drawText(g,
						"Try again?&Better evaluation means better reward.",
						29, 4, 17, 62203, -1, 0);
				break;
			case 3:
				if (InventoryPanel.slideIn(g, 18, 0, 0, 5, 0))
					gameStage = (byte) 4;
				break;
			case 4:
				drawScreenFrame(g, 18);
				UiForm.drawStatefulIcon(g, 18, giftChoice + 2);
				break;
			case 5:
				// Once the gift key handler has created rewardGoods the reward panel is shown; the
				// gold choice leaves it null and uses the message bar instead.
				if (rewardGoods != null) {
					drawScreenFrame(g, 25);
					UiForm.drawText(g, "Rewarded:", 25, 3, 17, 62203, -1,
							0);
					UiForm.drawText(g, rewardGoods.buildDescription(true),
							25, 4, 20, 62203, -1, 0);
					break;
				}
				if (showMessage)
					InventoryPanel.drawTitleBar(g, messageText);
				break;
			default:
				break;
			}
			break;
		case 22:
			paintChoiceScreen(g);
			break;
		case 24:
			paintStatsScreen(g);
			break;
		case 25:
			switch (treasureState) {
			case 0:
				if (InventoryPanel.slideIn(g, 25, 0, 0, 0, 11))
					treasureState = (byte) 1;
				break;
			case 1:
				drawScreenFrame(g, 25);
				UiForm.drawText(g, "Treasure: " + treasureAmount
						+ "Treasure", 25, 3, 17, 62203, -1, 0);
				UiForm.drawText(g, rewardSummary, 25, 4, 20, 62203, -1, 0);
				break;
			default:
				break;
			}
			break;
		case 27:
			paintMenuState(g);
			break;
		case 28:
			paintGiftScreen(g);
			break;
		case 29:
			drawScreenFrame(g, 25);
			UiForm.drawText(g, "Injured", 25, 3, 17, 62203, -1, 0);
			UiForm.drawText(g,
					"Injured, Back to Noah Seaport to take medication. &EXP-10% &Gold-10%",
					25, 4, 20, 62203, -1, 0);
			break;
		case 31:
			paintMapScreen(g);
			break;
		case 32: {
			drawScreenFrame(g, 32);
			UiForm.drawStatefulIcon(g, 32, levelCursor + 2);
			// The diamond count, then a lock over slots 7..10 for each level still locked.
			short[] levelRect = UiForm.getBounds(32, 11);
			TimedEffect.drawDigits(g, CGame.digitImage, "" + diamonds
					+ "", levelRect[0] - UiForm.offsetX, levelRect[1]
					- UiForm.offsetY, 20, 10);
			for (int i = 0; i < levelCount; i++) {
				if (!levelUnlocked[i]) {
					short[] lockRect = UiForm.getBounds(32, i + 7);
					g.drawImage(CGame.levelLockImage, lockRect[0] - UiForm.offsetX,
							lockRect[1] - UiForm.offsetY, 0);
				}
			}
			// Only one overlay is drawn: the purchase notice, else the diamond dialog, else the
			// locked-level notice.
			if (purchased) {
				drawScreenFrame(g, 36);
				UiForm.drawText(g, "Level Unlock", 35, 2, 20, 16777215,
						-1, 0);
				UiForm.drawText(g, "Level is unlocked, cost "
						+ levelCost[levelCursor] + "  diamonds\u3002", 35, 3, 17,
						16777215, -1, 0);
			} else if (showDialog)
				paintDiamondMenu(g);
			else if (levelLocked) {
				drawScreenFrame(g, 36);
				UiForm.drawText(g, "Level Unlock", 35, 2, 20, 16777215,
						-1, 0);
				UiForm.drawText(g, "Can't unlock/enter here", 35, 3, 17,
						16777215, -1, 0);
			}
			break;
		}
		case 33: {
			drawScreenFrame(g, 33);
			UiForm.drawStatefulIcon(g, 33, functionCursor + 2);
			short[] functionRect = UiForm.getBounds(33, 9);
			TimedEffect.drawDigits(g, CGame.digitImage, "" + diamonds
					+ "", functionRect[0] - UiForm.offsetX, functionRect[1]
					- UiForm.offsetY, 20, 10);
			if (purchased) {
				drawScreenFrame(g, 36);
				UiForm.drawText(g, "Buy Function", 35, 2, 20, 16777215,
						-1, 0);
				UiForm.drawText(g,
						"You have bought this function, and cost "
								+ functionCost + "  diamonds\u3002", 35, 3, 17,
						16777215, -1, 0);
			} else if (showDialog)
				paintDiamondMenu(g);
			else if (functionBought) {
				drawScreenFrame(g, 36);
				UiForm.drawText(g, "Buy Function", 35, 2, 20, 16777215,
						-1, 0);
				UiForm.drawText(g, "You have bought this function", 35,
						3, 17, 16777215, -1, 0);
			}
			break;
		}
		case 34: {
			drawScreenFrame(g, 34);
			UiForm.drawStatefulIcon(g, 34, chestCursor + 2);
			short[] chestRect = UiForm.getBounds(34, 8);
			TimedEffect.drawDigits(g, CGame.digitImage, "" + diamonds
					+ "", chestRect[0] - UiForm.offsetX, chestRect[1]
					- UiForm.offsetY, 20, 10);
			// The chest under the cursor is created anew on every paint as item chestCursor + 32,
			// so the description follows the cursor; leaveScreen(34) clears this shared reference.
			storageItem = Item.create((short) 1, (short) (chestCursor + 32));
			UiForm.drawText(g, storageItem.buildDescription(false), 34, 9,
					20, 62203, -1, 0);
			switch (chestStage) {
			case 1: {
				// The chest kind is the chest item's description parsed as an integer. Until the
				// bar is full each paint adds one pixel and picks a random item from that chest,
				// so the shown item changes every frame and the one picked last is what key mask
				// 327680 grants; a 60-pixel bar takes 60 paints.
				int chestKind = Integer.parseInt(storageItem.getDescription());
				if (rewardProgress < CGame.progressBarImage.getWidth()) {
					rewardProgress++;
					Item[] contents = Item.getChestContents((byte) chestKind);
					rewardItem = contents[GameUtil.randomInt(contents.length)];
				}
				drawScreenFrame(g, 19);
				UiForm.drawText(g, (rewardProgress < CGame.progressBarImage
						.getWidth() ? ("Unlocking" + storageItem.getName())
						: "You obtained"), 19, 2, 0, 62203, -1, 0);
				InventoryPanel.drawItemIcon(g, 19, 3, rewardItem.getSlot());
				short[] barRect = UiForm.getBounds(19, 4);
				g.drawRegion(CGame.progressBarImage, 0, 0, rewardProgress,
						CGame.progressBarImage.getHeight(), 0, barRect[0]
								- UiForm.offsetX, barRect[1] - UiForm.offsetY, 0);
				UiForm.drawText(g, rewardItem.getName(), 19, 5, 17,
						62203, -1, 0);
				break;
			}
			default:
				break;
			}
			// Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, so this copy's bottom-right corner is
			// at (400, 238).
			g.drawImage(backButtonImage, 400, 238, 40);
			if (purchased) {
				drawScreenFrame(g, 36);
				UiForm.drawText(g, "Buy Chest", 35, 2, 20, 16777215, -1,
						0);
				UiForm.drawText(g, "You have got this chest, and cost"
						+ chestCost[chestCursor] + "  diamonds\u3002", 35, 3,
						17, 16777215, -1, 0);
			} else if (showDialog)
				paintDiamondMenu(g);
			if (showMessage)
				InventoryPanel.drawTitleBar(g, messageText);
			break;
		}
		case 50:
			drawScreenFrame(g, 29);
			UiForm.drawText(g,
					"If you activate Ella as your companion, she will be able to collect items for you automatically, do you want to buy it now?",
					29, 4, 17, 62203, -1, 0);
			break;
		default:
			break;
		}
		// Drawn after every case so the button stays on top, inside the rectangle
		// handlePointerScreen maps to key code 7.
		g.drawImage(backButtonImage, 357, 197, 20);
	}

	/**
	 * Draws panelId positioned at the top-left of a slot of form formId, so an action popup sits
	 * against the chosen cell.
	 */
	private static void drawIconRow(Graphics g, int panelId, int formId,
			int slot) {
		short[] r = UiForm.getBounds(formId, slot);
		drawPanelAt(g, panelId, r[0], r[1]);
	}

	/**
	 * Pointer handler for every screen except 27. It turns taps into key codes for game.keyPressed
	 * and sets cursors directly only for selection. An open message turns any tap into key code 5,
	 * and the bottom-right corner sends key code 7 before anything else is checked.
	 */
	public static void handlePointerScreen(CGame game, int x, int y) {
		if (showMessage)
			game.keyPressed(5);
		else if (GameUtil.isPointInRect(x, y, 357, 197, 400, 240))
			game.keyPressed(7);
		else {
			if (cursorMode == 2 && subAction == 0 && subAction <= 0) {
				// While the inventory action popup is open, taps are tested only against its
				// entries, placed at the cell after the selected item (itemPick % 16 + 56 + 1),
				// with the panel and entry count chosen the same way paintPartyScreen and the key
				// handler choose them.
				int count = petPick == 0 ? 2
						: hoveredItem.getType() == 1
								&& hoveredItem.getCategory() == 2 ? 3 : 4;
				int slot = itemPick % 16 + 56 + 1;
				int panelId = hoveredItem.getType() == 1
						&& hoveredItem.getCategory() == 2 ? 20
						: petPick == 0 ? 9 : 8;
				for (int i = 0; i < count; i++) {
					if (InventoryPanel.hitTestSlotOffset(panelId, i + 2, 2,
							slot, x, y)) {
						if (actionPick == i) {
							game.keyPressed(6);
							return;
						}
						actionPick = i;
						return;
					}
				}
				// A tap in this lower-right area outside the popup entries sends key code 7.
				if (x > 350 && x < 400 && y > 200 && y < 240)
					game.keyPressed(7);
				return;
			}
			if (CGame.gameState == 17
					&& (currentScreen == 1 || currentScreen == 2
							|| currentScreen == 4 || currentScreen == 5
							|| currentScreen == 24 || currentScreen == 7)
					&& subAction <= 0) {
				// Slots 2..7 of panel 0 jump straight to fixedIds[1..6], i.e. screens 1, 2, 4, 5,
				// 24 and 7; screen 0 has no tab.
				for (int i = 0; i < 6; i++) {
					if (InventoryPanel.hitTestSlot(0, (i + 2), x, y)) {
						setScreen(fixedIds[i + 1]);
						return;
					}
				}
			}
			switch (currentScreen) {
			case 1:
				if (InventoryPanel.hitTestSlot(1, 19, x, y))
					game.keyPressed(7);
				break;
			case 2:
				// scrollTouched is recomputed on every tap and is true only while the tap is on
				// the scroll slot.
				if (InventoryPanel.hitTestSlot(2, 75, x, y))
					CGame.scrollTouched = true;
				else
					CGame.scrollTouched = false;
				if (subAction == 0 || cursorMode != 2) {
					// Tabs 16..19 select the category in petPick and put the item cursor back on
					// the first page with nothing picked.
					for (int i = 0; i < 4; i++) {
						if (InventoryPanel.hitTestSlot(2, i + 16, x, y)) {
							skillStage = 1;
							cursorMode = 0;
							itemPick = -1;
							petPick = i;
							pageIndex = 0;
							return;
						}
					}
				}
				if (skillStage == 1 && cursorMode != 2) {
					// The 16 cells 56..71 show one page; itemPick is page * 16 + cell, so cell 3
					// on page 2 is 35. A tap on the picked cell sends key code 5.
					for (int i = 0; i < 16; i++) {
						if (InventoryPanel.hitTestSlot(2, i + 56, x, y)) {
							cursorMode = 1;
							if (itemPick != (pageIndex << 4) + i) {
								itemPick = i + (pageIndex << 4);
								return;
							}
							game.keyPressed(5);
							return;
						}
					}
				}
				switch (subAction) {
				case 1:
					if (InventoryPanel.hitTestSlot(3, 8, x, y)) {
						game.keyPressed(6);
						return;
					}
					if (InventoryPanel.hitTestSlot(3, 2, x, y)) {
						game.keyPressed(6);
						return;
					}
					if (InventoryPanel.hitTestSlot(3, 3, x, y)) {
						game.keyPressed(7);
						return;
					}
					break;
				case 2:
					if (InventoryPanel.hitTestSlot(21, 2, x, y)) {
						game.keyPressed(7);
						return;
					}
					break;
				case 3:
					// The unlock result can only be collected once the progress bar is full.
					if (rewardProgress == CGame.progressBarImage.getWidth()
							&& InventoryPanel.hitTestSlot(19, 7, x, y)) {
						game.keyPressed(6);
						return;
					}
					break;
				case 4:
					if (InventoryPanel.hitTestSlot(29, 5, x, y)) {
						game.keyPressed(6);
						return;
					}
					if (InventoryPanel.hitTestSlot(29, 6, x, y)) {
						game.keyPressed(7);
						return;
					}
					break;
				case 5:
					if (InventoryPanel.hitTestSlot(29, 5, x, y)) {
						game.keyPressed(6);
						return;
					}
					if (InventoryPanel.hitTestSlot(29, 6, x, y)) {
						game.keyPressed(7);
						return;
					}
					break;
				default:
					break;
				}
				if (InventoryPanel.hitTestSlot(2, 36, x, y)) {
					game.keyPressed(6);
				} else if (InventoryPanel.hitTestSlot(2, 38, x, y))
					game.keyPressed(7);
				break;
			case 4:
				if (showFeature) {
					if (InventoryPanel.hitTestSlot(29, 5, x, y)) {
						game.keyPressed(6);
						break;
					}
					if (InventoryPanel.hitTestSlot(29, 6, x, y)) {
						game.keyPressed(7);
						break;
					}
				}
				if (skillTab != 2 && skillRow != 1) {
					// Skill cells sit at even slots 16, 18, ..., 30; a tap on the selected skill
					// sends key code 6, another selects it and moves focus to the grid.
					for (byte i = 0; i < 8; i++) {
						if (InventoryPanel.hitTestSlot(4, (i << 1) + 16, x, y)) {
							if (skillIndex - i == 0)
								game.keyPressed(6);
							else {
								skillIndex = i;
								skillTab = 1;
								skillRow = 0;
							}
						}
					}
				}
				switch (skillTab) {
				case 1:
					switch (skillRow) {
					case 1:
						switch (skillCol) {
						case 0: {
							// The skill action menu has 4 entries for skills 0..3 (panel 10) and 3
							// for skills 4..7 (panel 12), placed at the slot after the skill's
							// cell.
							int count = skillIndex < 4 ? 4 : 3;
							int panelId = skillIndex < 4 ? 10 : 12;
							for (byte i = 0; i < count; i++) {
								if (InventoryPanel.hitTestSlotOffset(panelId, i + 2,
										4, (skillIndex << 1) + 17, x, y)) {
									if (skillSlot - i == 0)
										game.keyPressed(6);
									else
										skillSlot = i;
								}
							}
							break;
						}
						case 1:
							if (InventoryPanel.hitTestSlot(21, 2, x, y)) {
								game.keyPressed(7);
								return;
							}
							break;
						case 2:
							for (byte i = 0; i < 4; i++) {
								if (InventoryPanel.hitTestSlot(11, i + 2, x, y)) {
									if (hotkeySlot - i == 0)
										game.keyPressed(5);
									else
										hotkeySlot = i;
								}
							}
							break;
						case 3:
							if (InventoryPanel.hitTestSlot(29, 5, x, y)) {
								game.keyPressed(6);
								return;
							}
							if (InventoryPanel.hitTestSlot(29, 6, x, y)) {
								game.keyPressed(7);
								return;
							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;
				case 2:
					if (InventoryPanel.hitTestSlot(29, 5, x, y)) {
						game.keyPressed(6);
						return;
					}
					if (InventoryPanel.hitTestSlot(29, 6, x, y)) {
						game.keyPressed(7);
						return;
					}
					break;
				default:
					break;
				}
				if (InventoryPanel.hitTestSlot(4, 4, x, y))
					game.keyPressed(6);
				else if (InventoryPanel.hitTestSlot(4, 3, x, y))
					game.keyPressed(7);
				break;
			case 5:
				if (petSubStage != 1) {
					// Slots 16..21 select up to six pets; a tap on the selected slot sends key
					// code 5 only if a pet exists there, that is when petCount is greater than the
					// index.
					for (byte i = 0; i < 6; i++) {
						if (InventoryPanel.hitTestSlot(5, i + 16, x, y)) {
							if (petCursor - i == 0) {
								if (petCount - i > 0)
									game.keyPressed(5);
								return;
							}
							petCursor = i;
							petStage = 1;
							petSubStage = (byte) 0;
							return;
						}
					}
				}
				switch (petSlot) {
				case 0:
					for (byte i = 0; i < 4; i++) {
						// The pet action menu sits at slot petCursor + 24, or slot 27 for the
						// sixth pet.
						if (InventoryPanel.hitTestSlotOffset(13, i + 2, 5,
								(petCursor == 5 ? 27 : petCursor + 24), x, y)) {
							if (petSubCursor - i == 0) {
								game.keyPressed(5);
								return;
							}
							petSubCursor = i;
							return;
						}
					}
					break;
				case 1:
					if (InventoryPanel.hitTestSlot(21, 2, x, y)) {
						game.keyPressed(7);
						return;
					}
					break;
				case 4:
					if (InventoryPanel.hitTestSlot(29, 5, x, y)) {
						game.keyPressed(6);
						return;
					}
					if (InventoryPanel.hitTestSlot(29, 6, x, y)) {
						game.keyPressed(7);
						return;
					}
					break;
				default:
					break;
				}
				if (InventoryPanel.hitTestSlot(5, 4, x, y))
					game.keyPressed(6);
				else if (InventoryPanel.hitTestSlot(5, 2, x, y))
					game.keyPressed(7);
				break;
			case 7:
				if (settingsPage != 1 || settingsSub == 0) {
					// Any of the seven options can be tapped; settingsOption is set to the tapped
					// option before key code 5 is sent.
					for (int i = 0; i < settingsOptions.length; i++) {
						if (InventoryPanel.hitTestSlot(7, settingsOptions[i], x, y)) {
							// options that already match the current setting are ignored
							if ((i == 2 && CGame.autoPotion) || (i == 3 && !CGame.autoPotion)
									|| (i == 4 && CGame.soundEnabled) || (i == 5 && !CGame.soundEnabled))
								return;
							settingsPage = (byte) 1;
							settingsOption = (byte) i;
							game.keyPressed(5);
							return;
						}
					}
				}
				switch (settingsSub) {
				case 1:
				case 2:
				case 3:
					if (InventoryPanel.hitTestSlot(29, 5, x, y)) {
						game.keyPressed(6);
						return;
					}
					if (InventoryPanel.hitTestSlot(29, 6, x, y)) {
						// The cancel button resets settingsOption to the option matching the
						// current setting before sending key code 7.
						switch (settingsSub) {
						case 1:
							if (CGame.soundEnabled)
								settingsOption = (byte) 4;
							else
								settingsOption = (byte) 5;
							break;
						case 2:
							if (CGame.autoPotion)
								settingsOption = (byte) 2;
							else
								settingsOption = (byte) 3;
							break;
						default:
							break;
						}
						game.keyPressed(7);
						return;
					}
					break;
				case 5:
					if (InventoryPanel.hitTestSlot(29, 5, x, y)) {
						game.keyPressed(6);
						return;
					}
					if (InventoryPanel.hitTestSlot(29, 6, x, y)) {
						game.keyPressed(7);
						return;
					}
					break;
				default:
					break;
				}
				if (InventoryPanel.hitTestSlot(7, 2, x, y))
					game.keyPressed(6);
				else if (InventoryPanel.hitTestSlot(7, 7, x, y))
					game.keyPressed(7);
				break;
			case 14:
				switch (storageStage) {
				case 0:
				case 1:
					for (int i = 0; i < 6; i++) {
						if (InventoryPanel.hitTestSlot(14, i + 9, x, y)) {
							storageStage = 0;
							storageSlot = i;
							itemCursorIndex = -1;
							break;
						}
					}
					// Storage cells 15..38 show 24 items per page; itemCursorIndex is page * 24 +
					// cell, so cell 5 on page 1 is 29.
					for (int i = 0; i < 24; i++) {
						if (InventoryPanel.hitTestSlot(14, i + 15, x, y)) {
							storageStage = 1;
							if (itemCursorIndex == pageIndex * 24 + i)
								game.keyPressed(6);
							else
								itemCursorIndex = (i + pageIndex * 24);
							break;
						}
					}
					break;
				case 2:
					if (InventoryPanel.hitTestSlot(15, 2, x, y)) {
						game.keyPressed(6);
						break;
					} else if (InventoryPanel.hitTestSlot(15, 3, x, y)) {
						game.keyPressed(7);
						break;
					} else if (InventoryPanel.hitTestSlot(29, 5, x, y)) {
						game.keyPressed(6);
						return;
					} else if (InventoryPanel.hitTestSlot(29, 6, x, y)) {
						game.keyPressed(7);
						return;
					} else if (InventoryPanel.hitTestSlot(15, 8, x, y)) {
						game.keyPressed(4);
						return;
					} else if (InventoryPanel.hitTestSlot(15, 9, x, y)) {
						game.keyPressed(3);
						return;
					} else if (InventoryPanel.hitTestSlot(15, 10, x, y))
						game.keyPressed(6);
					break;
				default:
					break;
				}
				if (InventoryPanel.hitTestSlot(14, 6, x, y))
					game.keyPressed(6);
				else if (InventoryPanel.hitTestSlot(14, 5, x, y))
					game.keyPressed(7);
				break;
			case 16:
				// Exchange rows are slots 7..14; cursorRow is relative to scrollOffset.
				for (int i = 0; i < 8; i++) {
					if (InventoryPanel.hitTestSlot(16, i + 7, x, y)) {
						if (cursorRow == i) {
							game.keyPressed(5);
							return;
						}
						cursorRow = i;
						return;
					}
				}
				if (InventoryPanel.hitTestSlot(16, 3, x, y))
					game.keyPressed(6);
				else if (InventoryPanel.hitTestSlot(16, 4, x, y))
					game.keyPressed(7);
				if (InventoryPanel.hitTestSlot(16, 49, x, y))
					CGame.scrollTouched = true;
				else
					CGame.scrollTouched = false;
				break;
			case 17:
				switch (gameStage) {
				case 1:
					if (InventoryPanel.hitTestSlot(17, 7, x, y))
						game.keyPressed(6);
					break;
				case 2:
					if (InventoryPanel.hitTestSlot(29, 5, x, y))
						game.keyPressed(6);
					else if (InventoryPanel.hitTestSlot(29, 6, x, y))
						game.keyPressed(7);
					break;
				case 4:
					for (int i = 0; i < 2; i++) {
						if (InventoryPanel.hitTestSlot(18, i + 2, x, y)) {
							// giftChoice has two values, so incrementing modulo 2 selects the
							// other, tapped entry.
							if (giftChoice == i)
								game.keyPressed(6);
							else
								giftChoice = (byte) ((++giftChoice) % 2);
							break;
						}
					}
					if (InventoryPanel.hitTestSlot(18, 7, x, y))
						game.keyPressed(5);
					break;
				case 5:
					if (InventoryPanel.hitTestSlot(25, 6, x, y))
						game.keyPressed(5);
					break;
				default:
					break;
				}
				break;
			case 22: {
				// Both modes offer two entries; a tap on the selected entry sends key code 6 and a
				// tap on the other sends key code 2 instead of setting choiceTab directly.
				if (menuMode == 0) {
					for (int i = 0; i < 2; i++) {
						if (InventoryPanel.hitTestSlot(22, i + 2, x, y)) {
							if (choiceTab == i)
								game.keyPressed(6);
							else
								game.keyPressed(2);
							break;
						}
					}
				} else {
					for (int i = 0; i < 2; i++) {
						if (InventoryPanel.hitTestSlot(23, i + 2, x, y)) {
							if (choiceTab == i)
								game.keyPressed(6);
							else
								game.keyPressed(2);
							break;
						}
					}
				}
				break;
			}
			case 24:
				for (byte i = 0; i < 3; i++) {
					if (InventoryPanel.hitTestSlot(6, i + 15, x, y)) {
						cursorRow = i;
						return;
					}
				}
				if (InventoryPanel.hitTestSlot(6, 7, x, y)) {
					game.keyPressed(6);
				} else if (InventoryPanel.hitTestSlot(6, 10, x, y)) {
					game.keyPressed(7);
				} else if (InventoryPanel.hitTestSlot(6, 21, x, y))
					CGame.scrollTouched = true;
				else
					CGame.scrollTouched = false;
				break;
			case 25:
				switch (treasureState) {
				case 1:
					if (InventoryPanel.hitTestSlot(25, 6, x, y))
						game.keyPressed(6);
					break;
				default:
					break;
				}
				break;
			case 28:
				if (InventoryPanel.hitTestSlot(28, 6, x, y)) {
					game.keyPressed(6);
				} else if (InventoryPanel.hitTestSlot(28, 5, x, y))
					game.keyPressed(7);
				break;
			case 29:
				if (InventoryPanel.hitTestSlot(25, 6, x, y)) {
					game.keyPressed(5);
				}
				break;
			case 31:
				// Tabs 5 and 6 switch lists, return to the first page and, when an entry exists at
				// itemCursor, wrap its description to 100 pixels and split it into pages of 7
				// lines, so 15 lines give 3 pages.
				if (InventoryPanel.hitTestSlot(31, 5, x, y)) {
					petTab = 0;
					listPage = 0;
					if (petLists[petTab] != null
							&& petLists[petTab].length > itemCursor) {
						pageLines = GameUtil.wrapText(
								Quest.quests[petLists[petTab][itemCursor]].describe(),
								Fonts.boldSmallFont, 100);
						pageCount = (pageLines.length % 7 == 0 ? pageLines.length / 7
								: pageLines.length / 7 + 1);
					}
					textPage = 0;
				} else if (InventoryPanel.hitTestSlot(31, 6, x, y)) {
					petTab = 1;
					listPage = 0;
					if (petLists[petTab] != null
							&& petLists[petTab].length > itemCursor) {
						pageLines = GameUtil.wrapText(
								Quest.quests[petLists[petTab][itemCursor]].describe(),
								Fonts.boldSmallFont, 100);
						pageCount = (pageLines.length % 7 == 0 ? pageLines.length / 7
								: pageLines.length / 7 + 1);
					}
					textPage = 0;
				}
				// Number of 5-row pages, rounded up: 11 quests give 3.
				rowCount = (petLists[petTab].length % 5 != 0 ? petLists[petTab].length / 5 + 1
						: petLists[petTab].length / 5);
				if (InventoryPanel.hitTestSlot(31, 12, x, y))
					CGame.questListTouched = true;
				else
					CGame.questListTouched = false;
				// Rows 7..11 map to itemCursor = row - 7 + listPage * 5; rowCursor keeps the slot
				// number used for highlighting.
				for (int i = 7; i < 12; i++) {
					if (InventoryPanel.hitTestSlot(31, i, x, y)) {
						itemCursor = i - 7 + listPage * 5;
						rowCursor = i;
						if (petLists[petTab] != null
								&& petLists[petTab].length > itemCursor) {
							pageLines = GameUtil.wrapText(
									Quest.quests[petLists[petTab][itemCursor]].describe(),
									Fonts.boldSmallFont, 100);
							pageCount = (pageLines.length % 7 == 0 ? pageLines.length / 7
									: pageLines.length / 7 + 1);
						}
						textPage = 0;
					}
				}
				if (InventoryPanel.hitTestSlot(31, 13, x, y))
					CGame.questTextTouched = true;
				else
					CGame.questTextTouched = false;
				break;
			case 32:
				// A notice takes all taps; otherwise the diamond dialog, the get-diamonds slot 6
				// and the four level slots are checked in that order.
				if (purchased || levelLocked) {
					if (InventoryPanel.hitTestSlot(36, 4, x, y))
						game.keyPressed(5);
				} else if (showDialog)
					handleDiamondPointer(game, x, y);
				else if (InventoryPanel.hitTestSlot(32, 6, x, y)) {
					dialogText = "";
					showDialog = true;
				} else {
					for (int i = 0; i < 4; i++) {
						if (InventoryPanel.hitTestSlot(32, i + 2, x, y)) {
							if (levelCursor == (byte) i)
								game.keyPressed(5);
							else
								levelCursor = (byte) i;
							break;
						}
					}
				}
				break;
			case 33:
				if (purchased || functionBought) {
					if (InventoryPanel.hitTestSlot(36, 4, x, y))
						game.keyPressed(5);
				} else if (showDialog)
					handleDiamondPointer(game, x, y);
				else if (InventoryPanel.hitTestSlot(33, 8, x, y)) {
					dialogText = "";
					showDialog = true;
				} else
					for (int i = 0; i < functionCount; i++) {
						if (InventoryPanel.hitTestSlot(33, i + 2, x, y)) {
							if (functionCursor == (byte) i)
								game.keyPressed(5);
							else
								functionCursor = (byte) i;
							break;
						}
					}
				break;
			case 34:
				// Slot 7 of panel 19 is the unlock panel's button and is checked before every
				// other overlay.
				if (InventoryPanel.hitTestSlot(19, 7, x, y)) {
					game.keyPressed(5);
					break;
				}
				if (purchased) {
					if (InventoryPanel.hitTestSlot(36, 4, x, y))
						game.keyPressed(5);
					break;
				}
				if (showDialog) {
					handleDiamondPointer(game, x, y);
					break;
				}
				if (InventoryPanel.hitTestSlot(34, 7, x, y)) {
					dialogText = "";
					showDialog = true;
					break;
				}
				for (int i = 0; i < chestCount; i++) {
					if (InventoryPanel.hitTestSlot(34, i + 2, x, y)) {
						if (chestCursor == (byte) i)
							game.keyPressed(5);
						else
							chestCursor = (byte) i;
						break;
					}
				}
				break;
			case 50:
				if (InventoryPanel.hitTestSlot(29, 5, x, y))
					game.keyPressed(6);
				else if (InventoryPanel.hitTestSlot(29, 6, x, y))
					game.keyPressed(7);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Key handler for every screen but 27, dispatched on currentScreen. On the tab-strip screens
	 * one pair of key masks steps to the previous screen and another to the next, and key mask
	 * 131072 returns to CGame.lastState, except that last state 19 goes to state 4.
	 */
	public static void handleKeysScreen() {
		switch (currentScreen) {
		case 0:
			setScreen(1);
			break;
		case 1:
			if (KeyState.isJustPressed(4) || KeyState.isJustPressed(32)) {
				setScreen(7);
			} else if (KeyState.isJustPressed(8) || KeyState.isJustPressed(128)) {
				// CGame.skipInventory makes the forward step skip the inventory and go to screen
				// 24.
				if (CGame.skipInventory)
					setScreen(24);
				else
					setScreen(2);
			} else if (KeyState.isJustPressed(131072)) {
				if (CGame.lastState == 19)
					CGame.setState((byte) 4);
				else
					CGame.setState(CGame.lastState);
			}
			break;
		case 2:
			// Cleared on every poll of screen 2 and set only by the trade confirmation below, so
			// leaveScreen keeps the inventory cursors only when the screen is left right after
			// that confirmation.
			tradePending = false;
			if (showMessage) {
				if (KeyState.isJustPressed(131072)
						|| KeyState.isJustPressed(327680)) {
					showMessage = false;
					messageText = "";
				}
				break;
			}
			switch (skillStage) {
			case 0:
				if (KeyState.isJustPressed(2) || KeyState.isJustPressed(327680)) {
					skillStage = 1;
					petPick = 0;
				} else if (KeyState.isJustPressed(131072)) {
					if (CGame.lastState == 19)
						CGame.setState((byte) 4);
					else
						CGame.setState(CGame.lastState);
				} else if (KeyState.isJustPressed(4) || KeyState.isJustPressed(32)) {
					setScreen(1);
				} else if (KeyState.isJustPressed(8) || KeyState.isJustPressed(128)) {
					setScreen(4);
				}
				break;
			case 1:
				switch (cursorMode) {
				case 0:
					if (KeyState.isJustPressed(4) || KeyState.isJustPressed(2048)) {
						if (petPick > 0)
							petPick--;
					} else if (KeyState.isJustPressed(8)
							|| KeyState.isJustPressed(8192)) {
						if (petPick < 3)
							petPick++;
					} else if (KeyState.isJustPressed(327680)
							|| KeyState.isJustPressed(2)) {
						cursorMode = 1;
						pageIndex = 0;
						itemPick = 0;
					} else if (KeyState.isJustPressed(131072)) {
						skillStage = 0;
						petPick = -1;
					}
					break;
				case 1:
					subAction = 0;
					if (KeyState.isJustPressed(4)) {
						if (itemPick > 0)
							itemPick--;
						if (itemPick < pageIndex << 4 && pageIndex > 0)
							pageIndex--;
					} else if (KeyState.isJustPressed(8)) {
						// In category 1 the list is equipment followed by category-2 bag items, so
						// its length is partyIds[1] plus partyIds[4]. The cursor stops on the last
						// cell of a page once it is past the list end; reaching a multiple of 16
						// turns the page.
						int count = petPick == 1 ? partyIds[1].length
								+ partyIds[4].length : partyIds[petPick].length;
						if (!(itemPick >= count && itemPick % 16 == 15))
							itemPick++;
						if (itemPick >= (pageIndex + 1) << 4)
							pageIndex++;
					} else if (KeyState.isJustPressed(1)) {
						// Rows hold 8 cells: an index below 8 hands focus back to the tabs;
						// otherwise the cursor moves 8 back and the page turns when it drops below
						// the page start, so 17 becomes 9 on page 0.
						if (itemPick < 8) {
							cursorMode = 0;
							itemPick = -1;
						} else if ((itemPick -= 8) < pageIndex << 4
								&& pageIndex > 0)
							pageIndex--;
					} else if (KeyState.isJustPressed(2)) {
						int count = petPick == 1 ? partyIds[1].length
								+ partyIds[4].length : partyIds[petPick].length;
						// Moving 8 forward is allowed from the first row of a page, or from the
						// second row when another page follows; with 20 items index 10 moves to 18
						// and page 1, with 16 items it stays.
						if (itemPick % 16 < 8 || (pageIndex + 1) << 4 < count)
							itemPick += 8;
						if (itemPick >= (pageIndex + 1) << 4)
							pageIndex++;
					} else if (KeyState.isJustPressed(327680)) {
						int count = petPick == 1 ? partyIds[1].length
								+ partyIds[4].length : partyIds[petPick].length;
						// The action popup opens only for categories 0 and 1, and only when the
						// cursor is on an actual item.
						if (petPick != 2 && petPick != 3 && itemPick < count) {
							cursorMode = 2;
							subAction = 0;
							actionPick = 0;
						}
					} else if (KeyState.isJustPressed(131072)) {
						cursorMode = 0;
						itemPick = -1;
						pageIndex = 0;
					}
					break;
				case 2: {
					int count;
					// Goods have 2 actions, category-2 items of type 1 have 3, other equipment 4.
					if (petPick == 0)
						count = 2;
					else if (hoveredItem.getType() == 1
							&& hoveredItem.getCategory() == 2)
						count = 3;
					else
						count = 4;
					switch (subAction) {
					case 0:
						if (KeyState.isJustPressed(1)) {
							if (--actionPick == -1)
								actionPick = count - 1;
						} else if (KeyState.isJustPressed(2)) {
							if (++actionPick == count)
								actionPick = 0;
						} else if (KeyState.isJustPressed(131072)) {
							cursorMode = 1;
							actionPick = -1;
						} else if (KeyState.isJustPressed(327680)) {
							// Goods: action 0 uses the item and shows the
							// ActionHandler.USE_MESSAGES entry for the result, then rebuilds the
							// lists, which also resets focus before the cursors are set back;
							// action 1 opens the abandon confirmation.
							if (petPick == 0) {
								switch (actionPick) {
								case 0:
									messageText = ActionHandler.USE_MESSAGES[CGame.player
											.useItem(hoveredItem)];
									showMessage = true;
									buildInventoryLists();
									skillStage = 1;
									cursorMode = 1;
									break;
								case 1:
									subAction = 4;
									break;
								default:
									break;
								}
							} else if (petPick == 1) {
								// Three-action items map to details, level up and unlock;
								// four-action items map to details, equip, level up and abandon.
								if (count == 3) {
									switch (actionPick) {
									case 0:
										subAction = 2;
										break;
									case 1:
										subAction = 1;
										break;
									case 2:
										subAction = 3;
										break;
									default:
										break;
									}
								} else {
									switch (actionPick) {
									case 0:
										subAction = 2;
										break;
									case 1: {
										int result = CGame.player.equipItem(hoveredItem);
										messageText = ActionHandler.EQUIP_MESSAGES[result];
										showMessage = true;
										// After equipping, result 1 keeps the popup open; any
										// other result returns focus to the item cells.
										if (result != 1)
											cursorMode = 1;
										break;
									}
									case 2:
										subAction = 1;
										break;
									case 3:
										subAction = 4;
										break;
									default:
										break;
									}
								}
							}
						}
						break;
					case 1:
						if (KeyState.isJustPressed(327680)) {
							int result = hoveredItem.tryLevelUp();
							messageText = Item.levelUpMessages[result];
							showMessage = true;
							buildInventoryLists();
							skillStage = 1;
							// The popup stays open only when the result is 1 and the item has type
							// 1.
							if (!(result == 1 && hoveredItem.getType() == 1))
								cursorMode = 1;
						} else if (KeyState.isJustPressed(131072))
							cursorMode = 1;
						break;
					case 2: {
						int total;
						// The details panel lets the cursor wrap over a total taken from the bag
						// size minus partyIds[4] for goods, or the owned items plus partyIds[4]
						// otherwise.
						if (petPick == 0)
							total = CGame.player.bagItems.size()
									- partyIds[4].length;
						else
							total = CGame.player.ownedItems.size()
									+ partyIds[4].length;
						if (KeyState.isJustPressed(4)) {
							if (--itemPick == -1)
								itemPick = total - 1;
						} else if (KeyState.isJustPressed(8)) {
							if (++itemPick == total)
								itemPick = 0;
						} else if (KeyState.isJustPressed(131072))
							cursorMode = 1;
						break;
					}
					case 3:
						// The unlocked item gets an enchantment parsed from the chest's
						// description, is added to owned items and one chest is consumed;
						// rewardProgress returns to 0 so the next unlock animates from the start.
						if (rewardProgress == CGame.progressBarImage.getWidth()
								&& KeyState.isJustPressed(327680)) {
							rewardProgress = 0;
							rewardItem.applyEnchant(Integer.parseInt(hoveredItem
									.getDescription()));
							CGame.player.addOwnedItem(rewardItem, false);
							CGame.player.consumeItem(hoveredItem, 1);
							buildInventoryLists();
							skillStage = 1;
							cursorMode = 1;
						}
						break;
					case 4:
						if (KeyState.isJustPressed(327680)) {
							// Type 1 items are removed with consumeItem and others with
							// removeOwnedItem; a false result shows the refusal message, and focus
							// returns to the item cells in both cases.
							if (hoveredItem.getType() == 1) {
								if (CGame.player.consumeItem(hoveredItem, 1))
									cursorMode = 1;
								else {
									messageText = "You're not allowed to abandon and equipped item!";
									showMessage = true;
									cursorMode = 1;
								}
							} else if (CGame.player.removeOwnedItem(hoveredItem, 1))
								cursorMode = 1;
							else {
								messageText = "You're not allowed to abandon and equipped item!";
								showMessage = true;
								cursorMode = 1;
							}
							buildInventoryLists();
							skillStage = 1;
						} else if (KeyState.isJustPressed(131072))
							cursorMode = 1;
						break;
					case 5:
						// Confirming closes the panel, sets tradePending and starts charge 0
						// through ChargeManager.
						if (KeyState.isJustPressed(327680)) {
							subAction = 0;
							tradePending = true;
							ChargeManager.selectCharge((byte) 0, false);
						} else if (KeyState.isJustPressed(131072))
							subAction = 0;
						break;
					default:
						break;
					}
					break;
				}
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case 4:
			handleSkillKeys();
			break;
		case 5:
			handlePetKeys();
			break;
		case 7:
			if (showMessage) {
				if (KeyState.isJustPressed(131072)
						|| KeyState.isJustPressed(327680))
					showMessage = false;
				break;
			}
			switch (settingsPage) {
			case 0:
				// Opening the list puts the cursor on option 0.
				if (KeyState.isJustPressed(327680) || KeyState.isJustPressed(2)) {
					settingsPage = 1;
					settingsSub = 0;
					settingsOption = 0;
				} else if (KeyState.isJustPressed(131072)) {
					if (CGame.lastState == 19)
						CGame.setState((byte) 4);
					else
						CGame.setState(CGame.lastState);
				} else if (KeyState.isJustPressed(4) || KeyState.isJustPressed(32)) {
					setScreen(24);
				} else if (KeyState.isJustPressed(8) || KeyState.isJustPressed(128)) {
					setScreen(1);
				}
				break;
			case 1:
				switch (settingsSub) {
				case 0:
					// Key mask 1 steps back and leaves the list when it passes option 0; key mask
					// 2 steps forward up to option 6. Masks 8 and 4 move sideways only within the
					// pairs 2/3 and 4/5.
					if (KeyState.isJustPressed(1)) {
						if (--settingsOption == -1)
							settingsPage = 0;
					} else if (KeyState.isJustPressed(2)) {
						if (settingsOption < settingsOptions.length - 1)
							settingsOption++;
					} else if (KeyState.isJustPressed(8)) {
						if (settingsOption == 2 || settingsOption == 4)
							settingsOption++;
					} else if (KeyState.isJustPressed(4)) {
						if (settingsOption == 3 || settingsOption == 5)
							settingsOption--;
					} else if (KeyState.isJustPressed(327680)) {
						switch (settingsOption) {
						// Builds the statistics text: max combo from Achievements.playStats[1],
						// then the current and total play time split by GameUtil.timeComponent
						// into components 2, 1 and 0.
						case 0: {
							settingsSub = 5;
							StringBuffer buffer = new StringBuffer();
							buffer.append("Max Combo:").append(Achievements.playStats[1])
									.append(" &").append("Game time: ")
									.append(GameUtil.timeComponent((byte) 2, CGame.hero.elapsedTime))
									.append("").append(" ")
									.append(GameUtil.timeComponent((byte) 1, CGame.hero.elapsedTime))
									.append("").append(" ")
									.append(GameUtil.timeComponent((byte) 0, CGame.hero.elapsedTime))
									.append("");
							buffer.append(" &").append("Total game time: ")
									.append(GameUtil.timeComponent((byte) 2, Achievements.playStats[0]))
									.append("").append(" ")
									.append(GameUtil.timeComponent((byte) 1, Achievements.playStats[0]))
									.append("").append(" ")
									.append(GameUtil.timeComponent((byte) 0, Achievements.playStats[0]))
									.append("");
							infoText = buffer.toString();
							break;
						}
						case 1:
							settingsSub = 4;
							buildCompletionText();
							break;
						case 2:
						case 3:
							settingsSub = 2;
							break;
						case 4:
						case 5:
							settingsSub = 1;
							break;
						case 6:
							settingsSub = 3;
							break;
						default:
							break;
						}
					} else if (KeyState.isJustPressed(131072)) {
						settingsPage = 0;
						settingsOption = -1;
					}
					break;
				case 1:
					if (KeyState.isJustPressed(327680)) {
						// Only options 4 and 5 change the sound flag; turning it off also stops
						// all music.
						if (settingsOption == 4) {
							CGame.soundEnabled = true;
							settingsSub = 0;
						} else if (settingsOption == 5) {
							CGame.soundEnabled = false;
							MusicPlayer.stopAll();
							settingsSub = 0;
						}
					} else if (KeyState.isJustPressed(131072))
						settingsSub = 0;
					break;
				case 2:
					if (KeyState.isJustPressed(327680)) {
						if (settingsOption == 2) {
							CGame.autoPotion = true;
							settingsSub = 0;
						} else if (settingsOption == 3) {
							CGame.autoPotion = false;
							settingsSub = 0;
						}
					} else if (KeyState.isJustPressed(131072))
						settingsSub = 0;
					break;
				case 3:
					if (KeyState.isJustPressed(327680)) {
						// Releases the game and requests garbage collection before switching to
						// state 2.
						CGame.releaseGame();
						System.gc();
						CGame.setState((byte) 2);
					} else if (KeyState.isJustPressed(131072))
						settingsSub = 0;
					break;
				case 5:
					if (KeyState.isJustPressed(131072)
							|| KeyState.isJustPressed(327680)) {
						settingsSub = 0;
						infoText = null;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case 14:
			handleStorageKeys();
			break;
		case 16:
			if (showMessage) {
				if (KeyState.isJustPressed(131072)
						|| KeyState.isJustPressed(327680)) {
					showMessage = false;
					messageText = "";
				}
				break;
			}
			if (KeyState.isJustPressed(131072)) {
				clearRank();
				CGame.setState(CGame.lastState);
			}
			if (KeyState.isJustPressed(1)) {
				// Key mask 1 moves up or, on row 0, scrolls up no further than 0; key mask 2 moves
				// down or, on row 7, scrolls no further than rankCursorTile.length - 8, which is 0
				// with eight prices.
				if (cursorRow <= 0) {
					if (--scrollOffset < 0)
						scrollOffset = 0;
				} else
					cursorRow--;
			} else if (KeyState.isJustPressed(2)) {
				if (cursorRow >= 7) {
					if (++scrollOffset + 8 > rankCursorTile.length)
						scrollOffset = rankCursorTile.length - 8;
				} else
					cursorRow++;
			} else if (KeyState.isJustPressed(327680)) {
				// An exchange costs 10 units of the material under rankCursorKey and pays the
				// row's gold, so a row priced 1000 turns 10 units into 1000 gold; the material is
				// removed from the bag when its count reaches 0.
				Item material = (Item) CGame.hero.bagItems.get("" + rankCursorKey + "");
				if (material != null && material.data[2] >= 10) {
					material.data[2] -= 10;
					CGame.hero.addGold(rankCursorTile[scrollOffset + cursorRow]);
					if (material.data[2] <= 0)
						CGame.hero.bagItems.remove("" + rankCursorKey + "");
					showMessage = true;
					messageText = exchangeSuccessText;
				} else {
					showMessage = true;
					messageText = notEnoughMaterialText;
				}
			}
			break;
		case 17:
			switch (gameStage) {
			case 1:
				// Once the tally is fully shown, stage 6 goes straight to the gift choice and
				// other stages to the retry prompt.
				if (bonusGranted && KeyState.isJustPressed(327680)) {
					if (CGame.currentStage == 6)
						gameStage = 4;
					else
						gameStage = 2;
				}
				break;
			case 2:
				// Retrying restarts the stage, resets actor options and the world, returns the
				// player to its start position, resets the hero's level state and clears the
				// followers; key mask 131072 moves on to the gift panel slide instead.
				if (KeyState.isJustPressed(65536)) {
					CGame.restartStage(CGame.currentStage);
					Actor.resetOptions();
					CGame.world.reset();
					CGame.player.props[8] = CGame.player.startX;
					CGame.player.props[9] = CGame.player.startY;
					CGame.setState((byte) 4);
					CGame.hero.resetLevelState();
					Pet.followers.removeAllElements();
				} else if (KeyState.isJustPressed(131072))
					gameStage = 3;
				break;
			case 4:
				if (KeyState.isJustPressed(4) || KeyState.isJustPressed(8)) {
					giftChoice = (byte) (++giftChoice % 2);
				} else if (KeyState.isJustPressed(327680)) {
					// Choice 0 pays goldAmount; choice 1 gives a bag item when itemId is not -1,
					// otherwise an owned item when shopItemId is not -1. Stage 5 follows either
					// way and shows the reward panel or the gold message.
					if (giftChoice == 0) {
						messageText = "You obtained" + goldAmount + " " + "Gold";
						CGame.player.addGold(goldAmount);
						showMessage = true;
					} else if (itemId != -1) {
						rewardGoods = Item.create((short) 1, itemId);
						CGame.player.addBagItem(rewardGoods, true);
					} else if (shopItemId != -1) {
						rewardGoods = Item.create((short) 0, shopItemId);
						CGame.player.addOwnedItem(rewardGoods, true);
					}
					gameStage = 5;
				}
				break;
			case 5:
				// Closing the gold message with any key, or the reward panel with key mask 327680,
				// returns to CGame.lastState.
				if (showMessage) {
					if (KeyState.isAnyPressed()) {
						showMessage = false;
						messageText = "";
						CGame.setState(CGame.lastState);
					}
				} else if (KeyState.isJustPressed(327680))
					CGame.setState(CGame.lastState);
				break;
			default:
				break;
			}
			break;
		case 22:
			handleChoiceKeys();
			break;
		case 24:
			if (KeyState.isJustPressed(1)) {
				if (cursorRow <= 0) {
					if (--scrollOffset < 0)
						scrollOffset = 0;
				} else
					cursorRow--;
			} else if (KeyState.isJustPressed(2)) {
				// Three rows are visible out of 18 entries; scrolling stops at 18 - partySlots =
				// 15, the same 15 passed to the scroll bar.
				if (cursorRow >= partySlots - 1) {
					if (++scrollOffset + partySlots > 18)
						scrollOffset = 18 - partySlots;
				} else
					cursorRow++;
			} else if (KeyState.isJustPressed(131072)) {
				resetAchievementView();
				CGame.setState((byte) 4);
			}
			break;
		case 25:
			handleTreasureKeys();
			break;
		case 28:
			if (showMessage) {
				if (KeyState.isJustPressed(131072)
						|| KeyState.isJustPressed(327680)) {
					showMessage = false;
					messageText = "";
				}
				break;
			}
			switch (reserveState) {
			case 0:
				if (KeyState.isJustPressed(327680)) {
					// Entry 5 opens the gift panel and entry 0 is refused while the pet bar holds
					// 6 or more pets. Entry 4 starts charge 1 only while it is valid and not
					// bought; other entries start charge pageCursor + 6, so entry 2 starts charge
					// 8. Mode and pay type become 17 on every branch that reaches them, including
					// entry 4's message.
					if (pageCursor == 5) {
						resetSubmenu();
						reserveState = 1;
					} else if (pageCursor == 0 && CGame.hero.petBar.size() >= 6) {
						CGame.tipText = "Your pet bar is full.";
						CGame.showTip = true;
					} else {
						if (pageCursor == 4) {
							if (ChargeManager.boolValid[1] && !ChargeManager.purchased[1])
								ChargeManager.selectCharge((byte) 1, false);
							else {
								showMessage = true;
								messageText = " ";
							}
						} else
							ChargeManager.selectCharge((byte) (pageCursor + 6), false);
						ChargeManager.mode = 17;
						ChargeManager.payType = 17;
					}
				} else if (KeyState.isJustPressed(131072)) {
					CGame.setState((byte) 4);
				} else if (KeyState.isJustPressed(1)) {
					// Adding length - 1 modulo length steps back with wrap, so from 0 the cursor
					// lands on 5.
					pageCursor = (byte) ((pageCursor += menuItems.length - 1) % menuItems.length);
				} else if (KeyState.isJustPressed(2)) {
					pageCursor = (byte) (++pageCursor % menuItems.length);
				} else if (KeyState.isJustPressed(4) && !helpShown) {
					helpShown = true;
				}
				break;
			case 1:
				if (KeyState.isJustPressed(327680)) {
					// A gift is granted only when rewardPick names a reward whose condition holds;
					// it is then marked unlocked and resetSubmenu moves rewardPick to the next
					// locked reward.
					if (rewardPick != -1 && rewardAvailable[rewardPick]) {
						switch (rewardPick) {
						case 0: {
							// Gift 0 gives item 29, the pet found for type -1 and five of item 47;
							// gifts 1 and 2 give fixed item bundles.
							Item petFood = Item.create((short) 1, (short) 29);
							CGame.hero.addBagItem(petFood, false);
							Pet pet = Pet.findPetByType(-1);
							CGame.player.addPet(pet);
							Item extra = Item.create((short) 1, (short) 47);
							CGame.hero.addItems(extra, 5, false);
							break;
						}
						case 1: {
							Item first = Item.create((short) 1, (short) 26);
							CGame.hero.addItems(first, 10, false);
							Item second = Item.create((short) 1, (short) 27);
							CGame.hero.addItems(second, 10, false);
							Item third = Item.create((short) 1, (short) 28);
							CGame.hero.addItems(third, 5, false);
							break;
						}
						case 2: {
							Item gift = Item.create((short) 1, (short) 36);
							CGame.hero.addItems(gift, 5, false);
							break;
						}
						default:
							break;
						}
						ChargeManager.unlocked[rewardPick] = true;
						CGame.tipText = " !";
						CGame.showTip = true;
						resetSubmenu();
						reserveState = 0;
					}
				} else if (KeyState.isJustPressed(131072)) {
					resetSubmenu();
					reserveState = 0;
				}
				break;
			default:
				break;
			}
			break;
		case 29:
			if (KeyState.isJustPressed(327680)) {
				// Injury costs 10 percent of gold (stats[10]) and of experience, rounded toward
				// zero, so 2345 gold loses 234; stats[2] is refilled from stats[3] before the
				// teleport.
				CGame.hero.addGold(-CGame.hero.stats[10] * 10 / 100);
				CGame.hero.addExperience(-CGame.hero.experience * 10 / 100);
				CGame.hero.stats[2] = CGame.hero.stats[3];
				// Spawn tiles become pixels as tile * 14 + tile / 2, so tile 10 becomes 145.
				CGame.teleport(3, (short) (CGame.currentMap.getSpawnX() * 14 + (CGame.currentMap
						.getSpawnX() >> 1)), (short) (CGame.currentMap.getSpawnY() * 14 + (CGame.currentMap
						.getSpawnY() >> 1)), 1, true);
			}
			break;
		case 31:
			if (KeyState.isJustPressed(131072))
				CGame.setState(CGame.lastState);
			break;
		case 32:
			if (showDialog) {
				handleDiamondKeys();
			} else if (KeyState.isJustPressed(4)) {
				// Level cursor moves are clamped to 0..levelCount - 1.
				if (--levelCursor <= 0)
					levelCursor = 0;
			} else if (KeyState.isJustPressed(8)) {
				if (++levelCursor >= levelCount - 1)
					levelCursor = (byte) (levelCount - 1);
			} else if (KeyState.isJustPressed(327680)) {
				if (purchased)
					purchased = false;
				else if (levelLocked)
					levelLocked = false;
				else if (!levelUnlocked[levelCursor]) {
					// Only the level at CGame.flags[51] - 2 can be bought or entered, so flags[51]
					// of 4 allows level 2; other levels show the locked notice. A purchase also
					// increments CGame.flags[7] and saves.
					if (levelCursor != CGame.flags[51] - 2)
						levelLocked = true;
					else if (diamonds >= levelCost[levelCursor]) {
						diamonds -= levelCost[levelCursor];
						purchased = true;
						levelUnlocked[levelCursor] = true;
						CGame.flags[7]++;
						ChargeManager.save();
					} else {
						dialogText = "Unlock this level need "
								+ levelCost[levelCursor]
								+ "  diamonds, and you have  " + diamonds
								+ "  diamonds\u3002";
						showDialog = true;
					}
				} else if (levelCursor != CGame.flags[51] - 2)
					levelLocked = true;
				else
					CGame.setState(CGame.lastState);
			} else if (KeyState.isJustPressed(131072)) {
				CGame.setState(CGame.lastState);
			}
			break;
		case 33:
			if (showDialog) {
				handleDiamondKeys();
			} else if (KeyState.isJustPressed(4)) {
				if (--functionCursor <= 0)
					functionCursor = 0;
			} else if (KeyState.isJustPressed(8)) {
				if (++functionCursor >= functionCount - 1)
					functionCursor = (byte) (functionCount - 1);
			} else if (KeyState.isJustPressed(327680)) {
				// After a purchase notice, confirming returns to the screen that sent the player
				// here when the function belongs to it: function 0 to the pet screen, function 4
				// to the skill screen.
				if (purchased) {
					if (functionCursor == 0 && previousScreen == 5)
						setScreen(5);
					else if (functionCursor == 4 && previousScreen == 4)
						setScreen(4);
					purchased = false;
				} else if (functionBought)
					functionBought = false;
				else if (!functionFlags[functionCursor]) {
					if (diamonds >= functionCost) {
						diamonds -= functionCost;
						purchased = true;
						// gold and level purchases can be bought again
						if (functionCursor != 2 && functionCursor != 3)
							functionFlags[functionCursor] = true;
						// Function 0 adds and assigns pet type 5, function 1 sets flag 52,
						// function 2 adds 10000 gold, and function 3 raises stats[0] by 10 and
						// stats[11] by 20, unlocking achievement 12 once stats[0] is at least 10.
						// Functions 4 and 5 only set their flag.
						switch (functionCursor) {
						case 0: {
							CGame.flags[53] = 1;
							Pet pet = Pet.findPetByType(5);
							CGame.hero.addPet(pet);
							CGame.hero.setPet(pet);
							CGame.petBought = true;
							break;
						}
						case 1:
							CGame.flags[52] = 1;
							break;
						case 2:
							CGame.player.addGold(10000);
							break;
						case 3:
							CGame.hero.stats[0] += 10;
							CGame.hero.stats[11] += 20;
							if (CGame.hero.stats[0] >= 10)
								Achievements.unlock(CGame.hero, (byte) 12);
							CGame.hero.recalcStats((byte) 4);
							break;
						default:
							break;
						}
						// After every function purchase the records are saved in the order shown,
						// then ChargeManager.save runs.
						GameSave.saveRecord("", GameSave.currentSlot);
						GameSave.saveRecord("", GameSave.currentSlot);
						GameSave.saveRecord("", 1);
						GameSave.saveRecord("", GameSave.currentSlot);
						ChargeManager.save();
					} else {
						dialogText = "Unlock this function need " + functionCost
								+ "  diamonds, and you have  " + diamonds
								+ "  diamonds\u3002";
						showDialog = true;
					}
				} else
					functionBought = true;
			} else if (KeyState.isJustPressed(131072)) {
				CGame.setState(CGame.lastState);
			}
			break;
		case 34:
			if (showMessage) {
				if (KeyState.isJustPressed(131072)
						|| KeyState.isJustPressed(327680)) {
					showMessage = false;
					messageText = "";
				}
				break;
			}
			if (showDialog) {
				handleDiamondKeys();
			} else if (KeyState.isJustPressed(4)) {
				if (++chestCursor >= chestCount)
					chestCursor = (byte) (chestCount - 1);
			} else if (KeyState.isJustPressed(8)) {
				if (--chestCursor <= 0)
					chestCursor = 0;
			} else if (KeyState.isJustPressed(327680)) {
				// The chest flow: a purchase sets purchased, the next key mask 327680 starts the
				// unlock animation (stage 1), and once the bar is full the picked item is
				// enchanted with the chest's parsed description and granted (stage 2).
				if (chestStage == 1) {
					if (rewardProgress == CGame.progressBarImage.getWidth()) {
						rewardProgress = 0;
						rewardItem.applyEnchant(Integer.parseInt(storageItem
								.getDescription()));
						// The item goes to the player when the menu was opened from state 4,
						// otherwise into the warehouse through TitleScreen.storeRecord.
						if (CGame.lastState == 4) {
							CGame.player.addOwnedItem(rewardItem, false);
							messageText = "";
						} else {
							TitleScreen.storeRecord(rewardItem);
							messageText = "In warehouse now";
						}
						chestStage = 2;
						showMessage = true;
					}
				} else if (purchased) {
					chestStage = 1;
					purchased = false;
				} else if (diamonds >= chestCost[chestCursor]) {
					diamonds -= chestCost[chestCursor];
					purchased = true;
				} else {
					dialogText = "Unlock this chest need  "
							+ chestCost[chestCursor]
							+ "  diamonds, and you have  " + diamonds
							+ "  diamonds\u3002";
					showDialog = true;
				}
			} else if (KeyState.isJustPressed(131072)) {
				CGame.setState(CGame.lastState);
			}
			break;
		case 50:
			// Confirming opens the function shop with ChargeManager mode and pay type 8.
			if (KeyState.isJustPressed(327680)) {
				setScreen(33);
				ChargeManager.mode = 8;
				ChargeManager.payType = 8;
			} else if (KeyState.isJustPressed(131072)) {
				CGame.setState(CGame.lastState);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Cleanup run by setScreen and closeScreen when a screen stops being current: it clears
	 * selections and reward data so the next visit starts empty, and drops images that enterScreen
	 * or paintScreen reload.
	 */
	private static void leaveScreen(int screen) {
		switch (screen) {
		case 0:
			backButtonImage = null;
			backCheckImage = null;
			break;
		case 2:
			// The inventory cursors survive leaving only while tradePending is set.
			if (!tradePending) {
				petPick = -1;
				itemPick = -1;
				actionPick = -1;
				hoveredItem = null;
				rewardItem = null;
				rewardProgress = 0;
				storagePages = 0;
				pageIndex = 0;
			}
			break;
		case 5:
			petCursor = 0;
			selectedPet = null;
			petStage = 0;
			break;
		case 14:
			storagePages = 0;
			pageIndex = 0;
			storageTab = 0;
			storageItem = null;
			storageSlot = 0;
			break;
		case 16:
			clearRank();
			break;
		// Clears the result figures and the gift choice so the next result starts with nothing
		// pending.
		case 17:
			BattleState.resultShown = false;
			goodsCount = 0;
			itemId = 0;
			shopItemId = 0;
			goldAmount = 0;
			giftChoice = 0;
			bonusGranted = false;
			rewardGoods = null;
			break;
		case 22:
			choiceTab = 0;
			menuMode = 0;
			break;
		case 24:
			resetAchievementView();
			break;
		case 25:
			// Resets the reward fields to the -1 and null markers that enterScreen(25) reads when
			// building the next summary.
			goldBonus = -1;
			treasureAmount = -1;
			goods = null;
			item = null;
			rewardSummary = null;
			rewardAmount = 0;
			itemCount = 0;
			break;
		case 27:
			pointerPos = new short[2];
			backButtonImage = null;
			break;
		case 31:
			pageLines = null;
			petTab = 0;
			rowCursor = 0;
			break;
		case 34:
			storageItem = null;
			backButtonImage = null;
			rewardProgress = 0;
			messageText = "";
			break;
		default:
			break;
		}
	}

	/**
	 * Shows queued rewards one at a time. With none pending, in state 4 and outside replay, the
	 * first queued id is taken, its slot freed, HUD effect 4 started and the device vibrated. When
	 * the effect is null or has lifetime 0, the first paint draws panel 25 100 pixels above its
	 * place and resets rewardShowing, letting isRewardPending clear it; later paints show the name
	 * and reward.
	 */
	public static void paintRewardPopup(Graphics g) {
		if (pendingReward < 0 && CGame.gameState == 4 && !KeyState.replaying) {
			for (int i = 0; i < rewardQueue.length; i++) {
				if (rewardQueue[i] >= 0) {
					pendingReward = rewardQueue[i];
					rewardShowing = true;
					Effect.addHudEffect((byte) 4, CGame.effectSprites, (short) 76, 200,
							120, null, (byte) 1);
					CGame.vibrate(3, 200);
					rewardQueue[i] = -1;
					break;
				}
			}
		}
		if (pendingReward >= 0
				&& (Effect.hudEffects[4] == null || Effect.hudEffects[4].lifetime == 0)) {
			if (rewardShowing) {
				drawPanelAt(g, 25, 0, -100);
				rewardShowing = false;
				CGame.vibrate(5, 400);
			} else {
				drawScreenFrame(g, 25);
				UiForm.drawText(g, Achievements.getDisplayName(pendingReward),
						25, 3, 17, 62203, -1, 0);
				UiForm.drawText(g, "Rewarded:&"
						+ Achievements.getReward(pendingReward), 25, 4, 20, 62203,
						-1, 0);
			}
		}
	}

	/**
	 * A tap on slot 6 of panel 25 sends key code 6.
	 */
	public static void handleRewardPointer(CGame game, int x, int y) {
		if (InventoryPanel.hitTestSlot(25, 6, x, y))
			game.keyPressed(6);
	}

	/**
	 * Runs the current screen's cleanup, resets the shared list cursor, drops every cached menu
	 * image so each is reloaded on next use and requests garbage collection; currentScreen itself
	 * is unchanged.
	 */
	public static void closeScreen() {
		leaveScreen(currentScreen);
		cursorRow = 0;
		scrollOffset = 0;
		CGame.arrowImage = null;
		backButtonImage = null;
		backCheckImage = null;
		backImage = null;
		scrollBarImage = null;
		System.gc();
	}

	/**
	 * Highlights slot 4 for option 0 or slot 6 for option 1 and puts dialogText first, which holds
	 * a shortfall message or is empty when the dialog is opened directly.
	 */
	public static void paintDiamondMenu(Graphics g) {
		drawScreenFrame(g, 35);
		if (diamondCursor == 0)
			UiForm.drawStatefulIcon(g, 35, 4);
		else
			UiForm.drawStatefulIcon(g, 35, 6);
		UiForm.drawText(g, "Get Diamonds", 35, 2, 20, 16777215, -1, 0);
		UiForm.drawText(g, dialogText
				+ "Please choose one of the following way to gain diamonds",
				35, 3, 17, 16777215, -1, 0);
	}

	/**
	 * Option 0 maps to slot 4 and option 1 to slot 6; a tap on the selected option sends key code
	 * 5, a tap on the other selects it, and slot 5 sends key code 7.
	 */
	public static void handleDiamondPointer(CGame game, int x, int y) {
		for (byte i = 0; i < 2; i++) {
			int slot;
			if (i == 1)
				slot = 2;
			else
				slot = 0;
			slot += 4;
			if (InventoryPanel.hitTestSlot(35, slot, x, y)) {
				if (diamondCursor == i) {
					game.keyPressed(5);
					break;
				}
				diamondCursor = i;
			}
		}
		if (InventoryPanel.hitTestSlot(35, 5, x, y))
			game.keyPressed(7);
	}

	/**
	 * The cursor is clamped to 0..diamondMax. Option 0 opens the offers wall of LTCharge and
	 * option 1 starts ChargeManager.charge; both close the dialog, as does key mask 131072.
	 */
	public static void handleDiamondKeys() {
		if (KeyState.isJustPressed(4)) {
			if (++diamondCursor >= diamondMax)
				diamondCursor = diamondMax;
		} else if (KeyState.isJustPressed(8)) {
			if (--diamondCursor <= 0)
				diamondCursor = 0;
		} else if (KeyState.isJustPressed(327680)) {
			switch (diamondCursor) {
			case 0:
				LTCharge.showOffersWall();
				showDialog = false;
				break;
			case 1:
				ChargeManager.charge.startCharge();
				showDialog = false;
				break;
			default:
				break;
			}
		} else if (KeyState.isJustPressed(131072))
			showDialog = false;
	}

	/**
	 * Shows three achievement names from scrollOffset, then the description and reward of entry
	 * cursorRow + scrollOffset. Entry 13 also appends completionText, which buildCompletionText
	 * fills; infoText serves as scratch and is cleared afterwards.
	 */
	private static void paintStatsScreen(Graphics g) {
		drawScreenFrame(g, 0);
		UiForm.drawStatefulIcon(g, 0, 6);
		InventoryPanel.drawCursorAt(g, CGame.player.spiritAccumulator, 7, 13, true);
		drawScreenFrame(g, 6);
		drawScrollBar(g, 6, 21, scrollOffset, 15);
		InventoryPanel.drawCursorAt(g, CGame.player.spiritAccumulator, 2, 73, true);
		UiForm.drawStatefulIcon(g, 6, cursorRow + 12);
		for (int i = 0; i < 3; i++) {
			infoText = Achievements.getDisplayName((byte) (scrollOffset + i));
			short[] r = UiForm.getBounds(6, i + 15);
			TextRenderer.drawWrapped(g, infoText, 2, r[0] - UiForm.offsetX,
					r[1] - UiForm.offsetY, r[2], r[3], 20, 62203, -1);
		}
		infoText = null;
		infoText = Achievements.getDescription((byte) (cursorRow + scrollOffset));
		if ((cursorRow + scrollOffset) == 13) {
			infoText = infoText + completionText.toString();
		}
		UiForm.drawText(g, infoText, 6, 18, 20, 62203, -1, 0);
		infoText = null;
		infoText = Achievements.getReward((byte) (cursorRow + scrollOffset));
		UiForm.drawText(g, infoText, 6, 19, 20, 62203, -1, 0);
		InventoryPanel.drawSlots(g, 0, 6);
	}

	/**
	 * Copies the pet bar keys into petOrder and counts them in petCount; the buffer holds six
	 * keys. The loop then swaps any spawned pet with index 0, so a single spawned pet ends up
	 * first.
	 */
	private static void buildPetOrder() {
		petCount = 0;
		int[] ids = new int[6];
		Enumeration enumeration = CGame.player.petBar.keys();
		while (enumeration.hasMoreElements()) {
			ids[petCount++] = Integer.parseInt((String) enumeration.nextElement());
		}
		petOrder = new int[petCount];
		System.arraycopy(ids, 0, petOrder, 0, petCount);
		// the summoned pet is moved to the front
		for (int i = 0; i < petCount; i++) {
			if (((Pet) CGame.player.petBar.get(String.valueOf(petOrder[i]))).spawned
					&& i != 0) {
				int tmp = petOrder[i];
				petOrder[i] = petOrder[0];
				petOrder[0] = tmp;
			}
		}
	}

	/**
	 * Draws pet screen 5. selectedPet is set from the pet under petCursor in the icon loop, after
	 * the detail section has used it, so the details come from the selection of the previous
	 * paint.
	 */
	private static void paintPetScreen(Graphics g) {
		drawScreenFrame(g, 5);
		drawScreenFrame(g, 0);
		UiForm.drawStatefulIcon(g, 0, 5);
		InventoryPanel.drawCursorAt(g, CGame.player.spiritAccumulator, 5, 43, true);
		if (petStage == 0)
			InventoryPanel.drawSlots(g, 0, 5);
		if (CGame.player.pet != null) {
			CGame.player.pet.drawPetIcon(g, 5, 29);
			// Of the five element markers, the one matching the pet's element (Pet.elementMap of
			// stats[17]) shows the pet's level and the others 0; stats[17] of -1 marks none.
			for (int i = 0; i < 5; i++) {
				int level = 0;
				if (CGame.player.pet.stats[17] != -1
						&& i == Pet.elementMap[CGame.player.pet.stats[17]])
					level = CGame.player.pet.stats[0];
				InventoryPanel.drawCursorAt(g, level, 5, i + 38, true);
			}
		}
		if (selectedPet != null) {
			short[] r = UiForm.getBounds(5, 30);
			BoneAnimation actor = selectedPet.getAnimation();
			actor.paintSequence(g, 1, pointerPos, r[0] + r[2] / 2 - UiForm.offsetX,
					r[3] / 2 + r[1] + 12 - UiForm.offsetY, false);
			InventoryPanel.drawCursorAt(g, selectedPet.stats[0], 5, 31, true);
			// Name tables are indexed with stats[17] + 1, so element -1 uses entry 0.
			UiForm.drawText(g, Pet.elementNames[selectedPet.stats[17] + 1],
					5, 33, 20, 16777215, -1, 0);
			UiForm.drawText(g, Pet.skillDescriptions[selectedPet.stats[17] + 1],
					5, 34, 20, 16777215, -1, 0);
			UiForm.drawText(g, Pet.skillNames[selectedPet.stats[17] + 1],
					5, 35, 20, 16777215, -1, 0);
			// Bar width is 127 * stats[15] / stats[16], so 30 of 120 gives 31 pixels.
			InventoryPanel.drawBar(g, 5, 37, 127, selectedPet.stats[15] * 127
					/ selectedPet.stats[16], 16695627, 8213508, 8, false);
			InventoryPanel.drawTextAt(g, "" + selectedPet.stats[15] + "/"
					+ selectedPet.stats[16], 5, 36);
		}
		UiForm.drawStatefulIcon(g, 5, petCursor + 16);
		for (int i = 0; i < petCount; i++) {
			Pet pet = (Pet) CGame.player.petBar.get(String.valueOf(petOrder[i]));
			short[] r = UiForm.getBounds(5, i + 23);
			pet.drawPetIcon(g, 5, i + 23);
			if (pet.spawned) {
				g.drawImage(CGame.equippedMark, r[0] + r[2] - UiForm.offsetX,
						r[3] + r[1] - UiForm.offsetY, 40);
			}
			if (i == petCursor)
				selectedPet = pet;
		}
		switch (petStage) {
		case 1:
			switch (petSubStage) {
			case 0:
				InventoryPanel.drawSlots(g, 5, petCursor + 23);
				break;
			case 1:
				switch (petSlot) {
				case 0:
					drawIconRow(g, 13, 5, petCursor == 5 ? 27 : petCursor + 24);
					UiForm.drawStatefulIconRelative(g, 13, petSubCursor + 2, 5,
							petCursor == 5 ? 27 : petCursor + 24);
					break;
				case 1:
					drawScreenFrame(g, 21);
					selectedPet.drawPetIcon(g, 21, 3);
					UiForm.drawText(g, selectedPet.getElementName(), 21, 4, 17,
							62203, -1, 0);
					UiForm.drawText(g, selectedPet.getSkillDescription(), 21, 5, 20,
							62203, -1, 0);
					break;
				case 4:
					drawScreenFrame(g, 29);
					UiForm.drawText(g, "Are you sure to abandon the pet?",
							29, 4, 17, 62203, -1, 0);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		if (showMessage)
			InventoryPanel.drawTitleBar(g, messageText);
	}

	private static void handlePetKeys() {
		if (showMessage) {
			if (KeyState.isJustPressed(131072)
					|| KeyState.isJustPressed(327680)) {
				showMessage = false;
				messageText = "";
			}
		} else {
			switch (petStage) {
			case 0:
				if (KeyState.isJustPressed(2) || KeyState.isJustPressed(327680)) {
					petStage = 1;
					petSubStage = 0;
					pointerPos = new short[2];
					petCursor = 0;
				} else if (KeyState.isJustPressed(131072)) {
					if (CGame.lastState == 19)
						CGame.setState((byte) 4);
					else
						CGame.setState(CGame.lastState);
				} else if (KeyState.isJustPressed(4) || KeyState.isJustPressed(32)) {
					setScreen(4);
				} else if (KeyState.isJustPressed(8) || KeyState.isJustPressed(128)) {
					setScreen(24);
				}
				break;
			case 1:
				switch (petSubStage) {
				case 0:
					if (KeyState.isJustPressed(4)) {
						if (petCursor > 0)
							petCursor--;
						pointerPos = new short[2];
					} else if (KeyState.isJustPressed(8)) {
						// petCursor runs over all six slots, including empty ones; confirming
						// opens the action menu only on an occupied slot.
						if (petCursor < 5)
							petCursor++;
						pointerPos = new short[2];
					} else if (KeyState.isJustPressed(327680)) {
						if (petCursor < petCount) {
							petSubStage = 1;
							petSlot = 0;
							petSubCursor = 0;
						}
					} else if (KeyState.isJustPressed(1)
							|| KeyState.isJustPressed(131072)) {
						petStage = 0;
						petCursor = -1;
					}
					break;
				case 1:
					switch (petSlot) {
					case 0:
						if (KeyState.isJustPressed(1)) {
							if (--petSubCursor == -1)
								petSubCursor = 3;
						} else if (KeyState.isJustPressed(2)) {
							if (++petSubCursor == 4)
								petSubCursor = 0;
						} else if (KeyState.isJustPressed(131072)) {
							petSubStage = 0;
						} else if (KeyState.isJustPressed(327680)) {
							// Menu entries 0..3 map to petSlot 1..4: details, summon, level up and
							// abandon.
							petSlot = (byte) (petSubCursor + 1);
						}
						break;
					case 1:
						if (KeyState.isJustPressed(4)) {
							if (--petCursor == -1)
								petCursor = (byte) (petCount - 1);
						} else if (KeyState.isJustPressed(8)) {
							if (++petCursor == petCount)
								petCursor = 0;
						} else if (KeyState.isJustPressed(131072)) {
							petSubStage = 0;
						}
						break;
					// Summon and level up act on the next poll without waiting for a key, then
					// show a message and close the menu.
					case 2:
						if (CGame.player.setPet(selectedPet))
							messageText = "Summoned!";
						else
							messageText = "Pet already summoned!";
						showMessage = true;
						petSubStage = 0;
						break;
					case 3:
						// Level up first tries item 4143; when that call does not return 0, a
						// second attempt uses item 4243.
						if (CGame.hero.useItemById(4143) == 0) {
							selectedPet.levelUp();
							if (selectedPet.stats[17] == -1
									&& selectedPet.stats[0] >= 5)
								messageText = "";
							else
								messageText = "";
						} else if (CGame.hero.useItemById(4243) == 1) {
							messageText = "";
						}
						showMessage = true;
						petSubStage = 0;
						break;
					case 4:
						if (KeyState.isJustPressed(327680)) {
							if (CGame.player.removePet(selectedPet)) {
								messageText = "Abandoned!";
								buildPetOrder();
							} else
								messageText = "You're not allowed to abandon a summoned pet!";
							showMessage = true;
							petSubStage = 0;
						} else if (KeyState.isJustPressed(131072)) {
							petSubStage = 0;
						}
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws storage screen 14. The item under itemCursorIndex comes from the catalogue when buying
	 * (tab 0), the player's bag or owned items when selling or depositing (tabs 1 and 2), and the
	 * warehouse when taking (tab 3). Slot 0 lists goods and slots 1..5 equipment groups.
	 */
	private static void paintStorageScreen(Graphics g) {
		drawScreenFrame(g, 14);
		UiForm.drawText(g, storageActions[storageTab], 14, 42, 20, 62203,
				-1, 0);
		InventoryPanel.drawCursorAt(g, CGame.player.spiritAccumulator, 14, 41, true);
		if (storageSlot != -1) {
			UiForm.drawStatefulIcon(g, 14, storageSlot + 9);
			if (itemCursorIndex != -1) {
				UiForm.drawStatefulIcon(g, 14, itemCursorIndex % 24 + 15);
				if (itemCursorIndex < storageIds[storageSlot].length) {
					if (storageTab == 0) {
						storageItem = Item.create(storageSlot == 0 ? (short) 1
								: (short) 0,
								storageIds[storageSlot][itemCursorIndex]);
					} else if (storageTab != 1 && storageTab != 2) {
						if (storageTab == 3) {
							storageItem = (Item) (storageSlot == 0 ? TitleScreen.records
									.get("" + storageIds[storageSlot][itemCursorIndex])
									: TitleScreen.savedRecords.get(""
											+ storageIds[storageSlot][itemCursorIndex]));
						}
					} else {
						storageItem = (Item) (storageSlot == 0 ? CGame.player.bagItems
								.get("" + storageIds[storageSlot][itemCursorIndex])
								: CGame.player.ownedItems.get(""
										+ storageIds[storageSlot][itemCursorIndex]));
					}
					if (storageItem != null) {
						// Selling shows half the value (subValue >> 1), which is what
						// handleStorageKeys pays.
						InventoryPanel.drawCursorAt(g,
								storageTab == 1 ? storageItem.getSubValue() >> 1
										: storageItem.getSubValue(), 14, 39, true);
						UiForm.drawText(g, (storageSlot != 0 ? "  "
								+ storageItem.getName() + "&" : "")
								+ storageItem.buildDescription(true), 14, 40, 20,
								62203, -1, 0);
					}
				}
			}
			// For goods the page count skips zero ids, which fill the unused tail of a list sized
			// to the whole bag; equipment lists are exact. Pages hold 24, so 25 entries make 2
			// pages.
			if (storageSlot == 0) {
				int count = 0;
				for (int i = 0; i < storageIds[storageSlot].length; i++) {
					if (storageIds[storageSlot][i] != 0)
						count++;
				}
				storagePages = count % 24 == 0 ? count / 24 : count / 24 + 1;
			} else {
				storagePages = storageIds[storageSlot].length % 24 == 0 ? storageIds[storageSlot].length / 24
						: storageIds[storageSlot].length / 24 + 1;
			}
			if (storagePages > 1)
				drawScrollBar(g, 14, 43, pageIndex, storagePages);
			for (int i = pageIndex * 24; i < storageIds[storageSlot].length
					&& i < (pageIndex + 1) * 24; i++) {
				Item entry = null;
				short icon;
				if (storageTab == 0) {
					icon = storageSlot == 0 ? GameData.articleStats[storageIds[storageSlot][i]][0]
							: GameData.recordStats[storageIds[storageSlot][i]][0];
				} else if (storageTab == 3) {
					entry = (Item) (storageSlot == 0 ? TitleScreen.records
							.get("" + storageIds[storageSlot][i])
							: TitleScreen.savedRecords.get(""
									+ storageIds[storageSlot][i]));
					icon = -1;
				} else if (storageTab != 1 && storageTab != 2) {
					icon = -1;
				} else {
					entry = (Item) (storageSlot == 0 ? CGame.player.bagItems
							.get("" + storageIds[storageSlot][i])
							: CGame.player.ownedItems.get(""
									+ storageIds[storageSlot][i]));
					icon = -1;
				}
				if (entry != null) {
					short slotIcon = entry.getSlot();
					int slot = i % 24 + 15;
					// A non-zero data[7] gets a filled background and data[6] of 1 adds the
					// equipped mark.
					if (entry.data[7] != 0) {
						short[] r = UiForm.getBounds(14, slot);
						g.setColor(16764536);
						g.fillRect(r[0] + 1 - UiForm.offsetX, r[1] + 1
								- UiForm.offsetY, r[2] - 2, r[3] - 2);
					}
					InventoryPanel.drawItemIcon(g, 14, slot, slotIcon);
					if (storageSlot == 0)
						InventoryPanel.drawTextAt(g, "" + entry.data[2] + "",
								14, slot);
					if (entry.data[6] == 1) {
						short[] r = UiForm.getBounds(14, slot);
						g.drawImage(CGame.equippedMark, r[0] + r[2]
								- UiForm.offsetX, r[3] + r[1] - UiForm.offsetY, 40);
					}
				} else
					InventoryPanel.drawItemIcon(g, 14, i % 24 + 15, icon);
			}
			if (storageStage == 0)
				InventoryPanel.drawSlots(g, 14, storageSlot + 9);
			else if (storageStage == 1)
				InventoryPanel.drawSlots(g, 14, itemCursorIndex % 24 + 15);
		}
		switch (storageStage) {
		case 2:
			if (storageSlot == 0) {
				drawScreenFrame(g, 15);
				UiForm.drawText(g, storageActions[storageTab], 15, 4, 17,
						62203, -1, 0);
				UiForm.drawText(g, storageItem.getName(), 15, 5, 17,
						62203, -1, 0);
				UiForm.drawText(g, "" + buyCount, 15, 6, 17, 62203, -1, 0);
				// Price preview: selling shows subValue * count / 2 and other actions subValue *
				// count, so 40 times 3 sells for 60.
				UiForm.drawText(g, storageTab == 1 ? ""
						+ storageItem.getSubValue() * buyCount / 2 : ""
						+ storageItem.getSubValue() * buyCount, 15, 7, 17, 62203,
						-1, 0);
				break;
			}
			drawScreenFrame(g, 29);
			UiForm.drawText(g, "Are you sure to "
					+ storageActions[storageTab] + "The item?", 29, 4, 17,
					62203, -1, 0);
			break;
		default:
			break;
		}
		if (showMessage)
			InventoryPanel.drawTitleBar(g, messageText);
	}

	/**
	 * Fills storageIds for storageTab: index 0 gets goods ids and 1..5 equipment ids grouped by
	 * GameData.recordStats[id][3], which must be 0..4. Each source is scanned once, groups keep
	 * encounter order and are trimmed to their counts.
	 */
	private static void buildStorageLists() {
		storageIds = new short[6][];
		switch (storageTab) {
		case 0: {
			// Buying lists goods from GameData.linkSecondary and groups the catalogue in
			// GameData.linkPrimary for storeKind.
			storageIds[0] = GameData.linkSecondary[storeKind];
			short[][] groups = new short[5][GameData.linkPrimary[storeKind].length];
			short[] counts = new short[5];
			for (int i = 0; i < groups[0].length; i++) {
				short id = GameData.linkPrimary[storeKind][i];
				short group = GameData.recordStats[id][3];
				groups[group][counts[group]++] = id;
			}
			for (int i = 0; i < 5; i++) {
				storageIds[i + 1] = new short[counts[i]];
				System.arraycopy(groups[i], 0, storageIds[i + 1], 0, counts[i]);
			}
			break;
		}
		case 1:
		case 2: {
			// Only category-0 bag items are listed; the array keeps the full bag size, so unused
			// trailing entries stay 0.
			storageIds[0] = new short[CGame.player.bagItems.size()];
			Enumeration enumeration = CGame.player.bagItems.elements();
			int count = 0;
			while (enumeration.hasMoreElements()) {
				Item entry = (Item) enumeration.nextElement();
				if (entry.getCategory() == 0) {
					storageIds[0][count] = entry.getKey();
					count++;
				}
			}
			short[][] groups = new short[5][CGame.player.ownedItems.size()];
			short[] counts = new short[5];
			Enumeration equipment = CGame.player.ownedItems.elements();
			while (equipment.hasMoreElements()) {
				Item entry = (Item) equipment.nextElement();
				short group = GameData.recordStats[entry.getIndex()][3];
				groups[group][counts[group]++] = entry.getKey();
			}
			for (int i = 0; i < 5; i++) {
				storageIds[i + 1] = new short[counts[i]];
				System.arraycopy(groups[i], 0, storageIds[i + 1], 0, counts[i]);
			}
			break;
		}
		case 3: {
			storageIds[0] = new short[TitleScreen.records.size()];
			Enumeration enumeration = TitleScreen.records.elements();
			int count = 0;
			while (enumeration.hasMoreElements()) {
				Item entry = (Item) enumeration.nextElement();
				if (entry.getCategory() == 0) {
					storageIds[0][count] = entry.getKey();
					count++;
				}
			}
			short[][] groups = new short[5][TitleScreen.savedRecords.size()];
			short[] counts = new short[5];
			Enumeration equipment = TitleScreen.savedRecords.elements();
			while (equipment.hasMoreElements()) {
				Item entry = (Item) equipment.nextElement();
				short group = GameData.recordStats[entry.getIndex()][3];
				groups[group][counts[group]++] = entry.getKey();
			}
			for (int i = 0; i < 5; i++) {
				storageIds[i + 1] = new short[counts[i]];
				System.arraycopy(groups[i], 0, storageIds[i + 1], 0, counts[i]);
			}
			break;
		}
		default:
			break;
		}
	}

	private static void paintChoiceScreen(Graphics g) {
		drawScreenFrame(g, menuMode == 1 ? 23 : 22);
		UiForm.drawStatefulIcon(g, menuMode == 1 ? 23 : 22, choiceTab + 2);
		if (showMessage)
			InventoryPanel.drawTitleBar(g, messageText);
	}

	private static void handleStorageKeys() {
		if (showMessage) {
			if (KeyState.isJustPressed(131072)
					|| KeyState.isJustPressed(327680)) {
				showMessage = false;
				messageText = "";
			}
			return;
		}
		switch (storageStage) {
		case 0:
			if (KeyState.isJustPressed(2) || KeyState.isJustPressed(327680)) {
				storageStage = 1;
				itemCursorIndex = 0;
			} else if (KeyState.isJustPressed(131072)) {
				if (CGame.lastState == 19)
					CGame.setState((byte) 4);
				else
					CGame.setState(CGame.lastState);
			} else if (KeyState.isJustPressed(4)) {
				// storageSlot wraps over the six lists.
				if (--storageSlot == -1)
					storageSlot = 5;
			} else if (KeyState.isJustPressed(8) && ++storageSlot == 6) {
				storageSlot = 0;
			}
			break;
		case 1:
			if (KeyState.isJustPressed(4)) {
				if (itemCursorIndex > 0)
					itemCursorIndex--;
				if (itemCursorIndex < pageIndex * 24 && pageIndex > 0)
					pageIndex--;
			} else if (KeyState.isJustPressed(8)) {
				// Same paging as the inventory, with 24 cells per page in rows of 8.
				if (!(itemCursorIndex >= storageIds[storageSlot].length && itemCursorIndex % 24 == 23))
					itemCursorIndex++;
				if (itemCursorIndex >= (pageIndex + 1) * 24)
					pageIndex++;
			} else if (KeyState.isJustPressed(1)) {
				if (itemCursorIndex < 8) {
					storageStage = 0;
					itemCursorIndex = -1;
				} else if ((itemCursorIndex -= 8) < pageIndex * 24
						&& pageIndex > 0)
					pageIndex--;
			} else if (KeyState.isJustPressed(2)) {
				if ((itemCursorIndex / 24 + 1) * 24 + 1 <= storageIds[storageSlot].length
						|| itemCursorIndex % 24 < 16)
					itemCursorIndex += 8;
				if (itemCursorIndex >= (pageIndex + 1) * 24
						&& pageIndex < storagePages)
					pageIndex++;
			} else if (KeyState.isJustPressed(327680)) {
				// Trading opens only on an existing item whose storageItem the last paint
				// resolved; the quantity starts at 1.
				if (itemCursorIndex < storageIds[storageSlot].length
						&& storageItem != null) {
					storageStage = 2;
					buyCount = 1;
				}
			} else if (KeyState.isJustPressed(131072)) {
				storageStage = 0;
				itemCursorIndex = -1;
			}
			break;
		case 2:
			if (KeyState.isJustPressed(327680)) {
				switch (storageTab) {
				case 0:
					// Buying needs gold strictly above the total price; goods are created per unit
					// from data[1], equipment adds the shown item once per unit.
					if (CGame.player.spiritAccumulator > storageItem.getSubValue() * buyCount) {
						for (int i = 0; i < buyCount; i++) {
							if (storageSlot == 0) {
								Item goodsItem = Item.create((short) 1,
										storageItem.data[1]);
								CGame.player.addBagItem(goodsItem, false);
							} else
								CGame.player.addOwnedItem(storageItem, false);
						}
						CGame.player.addGold(-storageItem.getSubValue() * buyCount);
						messageText = storageActions[storageTab] + "success!";
						showMessage = true;
						storageStage = 1;
					} else {
						messageText = "You don't have enough gold!";
						showMessage = true;
						storageStage = 1;
					}
					break;
				case 1:
					if (storageItem.data[2] >= buyCount) {
						if (storageSlot == 0)
							CGame.player.consumeItem(storageItem, buyCount);
						else if (!CGame.player.removeOwnedItem(storageItem, buyCount)) {
							showMessage = true;
							messageText = "You're not allowed to sell an equipped item!";
							return;
						}
						// A sale pays half the total rounded down, so subValue 75 times 3 gives
						// 112.
						CGame.player.addGold(storageItem.getSubValue() * buyCount >> 1);
						messageText = storageActions[storageTab] + "success!";
						showMessage = true;
						storageStage = 1;
					} else {
						messageText = "You don't have enough goods!";
						showMessage = true;
					}
					break;
				case 2:
					if (storageItem.data[2] >= buyCount) {
						if (storageSlot == 0) {
							CGame.player.consumeItem(storageItem, buyCount);
							TitleScreen.addScore(Item.create((short) 1,
									storageItem.data[1]), buyCount);
						} else {
							if (!CGame.player.removeOwnedItem(storageItem, buyCount)) {
								showMessage = true;
								messageText = "You're not allowed to deposit an equipped item!! ";
								return;
							}
							TitleScreen.storeRecord(storageItem);
						}
						messageText = storageActions[storageTab] + "success!";
						showMessage = true;
						storageStage = 1;
					} else {
						messageText = "You don't have enough item!";
						showMessage = true;
					}
					break;
				case 3:
					// Taking goods lowers the warehouse count, removes the record at zero and adds
					// buyCount bag items; taking equipment moves the record to owned items.
					if (storageItem.data[2] >= buyCount) {
						if (storageSlot == 0) {
							storageItem.data[2] -= buyCount;
							if (storageItem.data[2] <= 0)
								TitleScreen.records.remove(String
										.valueOf(storageItem.getKey()));
							Item goodsItem = Item.create((short) 1,
									storageItem.data[1]);
							for (int i = 0; i < buyCount; i++)
								CGame.player.addBagItem(goodsItem, false);
						} else {
							TitleScreen.savedRecords.remove(String
									.valueOf(storageItem.getKey()));
							CGame.player.addOwnedItem(storageItem, false);
						}
						messageText = storageActions[storageTab] + "success!";
						showMessage = true;
						storageStage = 1;
					}
					break;
				default:
					break;
				}
				// Lists are rebuilt after every confirmation attempt because entries and counts
				// may have changed.
				buildStorageLists();
			} else if (KeyState.isJustPressed(131072)) {
				storageStage = 1;
			} else if (storageSlot == 0 && KeyState.isJustPressed(4)) {
				// The quantity changes only for goods: it stays at least 1 and, except when
				// buying, at most the item's data[2] count.
				if (buyCount > 1)
					buyCount--;
			} else if (storageSlot == 0 && KeyState.isJustPressed(8)) {
				if (storageTab != 0) {
					short max = storageItem.data[2];
					if (buyCount < max)
						buyCount++;
				} else
					buyCount++;
			}
			break;
		default:
			break;
		}
	}

	private static void paintStatusScreen(Graphics g) {
		drawScreenFrame(g, 1);
		// addExperience(0) runs before experience is read; the bar is 128 * experience /
		// nextLevelExperience pixels, so 50 of 200 gives 32.
		CGame.hero.addExperience(0);
		InventoryPanel.drawBar(g, 1, 22, 128, 128 * CGame.hero.experience
				/ CGame.hero.nextLevelExperience, 1572608, 937480, 5, true);
		InventoryPanel.drawTextAt(g, "      " + CGame.hero.experience + "/"
				+ CGame.hero.nextLevelExperience, 1, 22);
		// The stats[2]/stats[3] and stats[4]/stats[5] pairs are drawn as 62-pixel bars with their
		// figures.
		InventoryPanel.drawBar(g, 1, 23, 62, 62 * CGame.player.stats[2]
				/ CGame.player.stats[3], 16718135, 7341844, 5, true);
		InventoryPanel.drawTextAt(g, "" + CGame.player.stats[2] + "/"
				+ CGame.player.stats[3], 1, 23);
		InventoryPanel.drawBar(g, 1, 24, 62, 62 * CGame.player.stats[4]
				/ CGame.player.stats[5], 16695627, 8213508, 5, true);
		InventoryPanel.drawTextAt(g, "" + CGame.player.stats[4] + "/"
				+ CGame.player.stats[5], 1, 24);
		InventoryPanel.drawCursorAt(g, CGame.player.stats[6], 1, 25, true);
		InventoryPanel.drawCursorAt(g, CGame.player.stats[7], 1, 26, true);
		InventoryPanel.drawCursorAt(g, CGame.player.stats2[7], 1, 27, true);
		InventoryPanel.drawCursorAt(g, CGame.player.stats[8], 1, 28, true);
		InventoryPanel.drawCursorAt(g, CGame.player.stats[0], 1, 29, true);
		InventoryPanel.drawCursorAt(g, CGame.player.spiritAccumulator, 1, 35, true);
		if (CGame.player.pet != null) {
			CGame.player.pet.drawPetIcon(g, 1, 36);
			if (CGame.player.pet != null) {
				for (int i = 0; i < 5; i++)
					InventoryPanel.drawSlotMarker(g,
							(CGame.player.pet.stats[17] != -1 && i == Pet.elementMap[CGame.player.pet.stats[17]]) ? CGame.player.pet.stats[0]
									: 0, 1, i + 30);
			}
		}
		drawScreenFrame(g, 0);
		UiForm.drawStatefulIcon(g, 0, 2);
		// Outside the field the marker uses the stage's point from emptyList, otherwise the hero
		// position divided by 16 (props >> 4); both are offset by (183, 83).
		if (!CGame.hero.inField)
			drawScreenRow(g, emptyList[CGame.currentStage << 1] + 183
					- UiForm.offsetX, emptyList[(CGame.currentStage << 1) + 1] + 83
					- UiForm.offsetY);
		else
			drawScreenRow(g, (CGame.hero.props[8] >> 4) + 183
					- UiForm.offsetX, (CGame.hero.props[9] >> 4) + 83
					- UiForm.offsetY);
		InventoryPanel.drawSlots(g, 0, 2);
		short[] r = UiForm.getBounds(1, 37);
		BoneAnimation actor = CGame.player.getAnimation();
		int x = r[0] + r[2] - 20 - UiForm.offsetX;
		// The player animation is drawn 20 pixels left of the right edge of slot 37, at its
		// bottom.
		actor.paintSequence(g, 0, pointerPos, x, r[3] + r[1] - UiForm.offsetY, true);
	}

	/**
	 * Screen 22 picks a trade action: choiceTab becomes storageTab, plus 2 in menuMode 1, so the
	 * two modes cover the four storageActions. Confirming opens storage screen 14, whose
	 * enterScreen builds the lists for that tab.
	 */
	private static void handleChoiceKeys() {
		if (showMessage) {
			if (KeyState.isJustPressed(131072)
					|| KeyState.isJustPressed(327680)) {
				showMessage = false;
				messageText = "";
			}
		} else if (KeyState.isJustPressed(1)) {
			if (--choiceTab == -1)
				choiceTab = 1;
		} else if (KeyState.isJustPressed(2)) {
			if (++choiceTab == 2)
				choiceTab = 0;
		} else if (KeyState.isJustPressed(327680)) {
			storageTab = choiceTab;
			if (menuMode == 1)
				storageTab += 2;
			setScreen(14);
		} else if (KeyState.isJustPressed(131072)) {
			if (CGame.lastState == 19)
				CGame.setState((byte) 4);
			else
				CGame.setState(CGame.lastState);
		}
	}

	private static void paintPartyScreen(Graphics g) {
		drawScreenFrame(g, 2);
		drawScreenFrame(g, 0);
		UiForm.drawStatefulIcon(g, 0, 3);
		// The comparison panel is marked empty unless an equipment item within the owned list is
		// picked.
		boolean empty = (petPick != 1 || itemPick == -1 || itemPick >= CGame.player.ownedItems
				.size());
		InventoryPanel.drawItemCompare(g, hoveredItem, 2, 39, empty);
		InventoryPanel.drawCursorAt(g, CGame.player.spiritAccumulator, 2, 73, true);
		InventoryPanel.drawItemSlot(g, 2, 51, CGame.player.stats[22]);
		InventoryPanel.drawItemSlot(g, 2, 52, CGame.player.stats[23]);
		InventoryPanel.drawItemSlot(g, 2, 53, CGame.player.stats[24]);
		InventoryPanel.drawItemSlot(g, 2, 54, CGame.player.stats[25]);
		InventoryPanel.drawItemSlot(g, 2, 55, CGame.player.stats[26]);
		// While the tab strip has focus the panel area is covered by a fill and hoveredItem is
		// cleared.
		if (skillStage == 0) {
			short[] r = UiForm.getBounds(2, 8);
			GameUtil.fillRect(g, r[0] - UiForm.offsetX, r[1] - UiForm.offsetY
					+ 5, 172, 85, -1728053248);
			hoveredItem = null;
		} else {
			UiForm.drawStatefulIcon(g, 2, petPick + 16);
			if (itemPick != -1)
				UiForm.drawStatefulIcon(g, 2, itemPick % 16 + 20);
			if (petPick != 1) {
				// Other categories show bag items, 16 per page, with their counts.
				storagePages = (partyIds[petPick].length % 16 == 0 ? partyIds[petPick].length / 16
						: partyIds[petPick].length / 16 + 1);
				if (storagePages > 1)
					drawScrollBar(g, 2, 75, pageIndex, storagePages);
				for (int i = pageIndex << 4; i < partyIds[petPick].length
						&& i < (pageIndex + 1) << 4; i++) {
					Item entry = (Item) CGame.player.bagItems.get(""
							+ partyIds[petPick][i]);
					int slot = i % 16 + 56;
					InventoryPanel.drawItemIcon(g, 2, slot, entry.getSlot());
					InventoryPanel.drawTextAt(g, "" + entry.data[2] + "", 2,
							slot);
					// hoveredItem is set while painting and the key handler acts on it, so actions
					// apply to the item drawn under the cursor.
					if (itemPick == i) {
						hoveredItem = entry;
						if (subAction != 2 && subAction != 1)
							UiForm.drawText(g, entry.buildDescription(true),
									2, 72, 20, 62203, -1, 0);
					}
				}
			} else {
				// Equipment and category-2 items share one index range, equipment first, then bag
				// items from partyIds[1].length; with 10 equipment items the first bag item is
				// index 10.
				storagePages = (partyIds[1].length + partyIds[4].length) % 16 == 0 ? (partyIds[1].length + partyIds[4].length) / 16
						: (partyIds[1].length + partyIds[4].length) / 16 + 1;
				if (storagePages > 1)
					drawScrollBar(g, 2, 75, pageIndex, storagePages);
				for (int i = pageIndex << 4; i < partyIds[1].length
						&& i < (pageIndex + 1) << 4; i++) {
					Item entry = (Item) CGame.player.ownedItems.get(""
							+ partyIds[1][i]);
					if (entry.data[7] != 0) {
						short[] r = UiForm.getBounds(2, i % 16 + 56);
						g.setColor(16764536);
						g.fillRect(r[0] - UiForm.offsetX, r[1] - UiForm.offsetY,
								r[2], r[3]);
					}
					InventoryPanel.drawItemIcon(g, 2, i % 16 + 56, entry.getSlot());
					if (entry.data[6] == 1) {
						short[] r = UiForm.getBounds(2, i % 16 + 56);
						g.drawImage(CGame.equippedMark, r[0] + r[2]
								- UiForm.offsetX, r[3] + r[1] - UiForm.offsetY, 40);
					}
					if (itemPick == i) {
						hoveredItem = entry;
						int color = hoveredItem.getType() == 0
								&& hoveredItem.data[7] != 0 ? 16764536 : 62203;
						if (cursorMode != 2 || subAction != 2 && subAction != 1)
							UiForm.drawText(g, entry.buildDescription(true),
									2, 72, 20, color, -1, 0);
					}
				}
				for (int i = 0; i < partyIds[4].length; i++) {
					if (partyIds[1].length + i >= pageIndex << 4
							&& partyIds[1].length + i < (pageIndex + 1) << 4) {
						Item entry = (Item) CGame.player.bagItems.get(""
								+ partyIds[4][i]);
						InventoryPanel.drawItemIcon(g, 2, (partyIds[1].length + i)
								% 16 + 56, entry.getSlot());
						if (itemPick == partyIds[1].length + i) {
							hoveredItem = entry;
							if (cursorMode != 2 || subAction != 2
									&& subAction != 1)
								UiForm.drawText(g,
										entry.buildDescription(true), 2, 72, 20,
										62203, -1, 0);
						}
					}
				}
			}
			if (cursorMode == 2) {
				switch (subAction) {
				case 0:
					if (hoveredItem.getType() == 1
							&& hoveredItem.getCategory() == 2) {
						drawIconRow(g, 20, 2, itemPick % 16 + 56 + 1);
						UiForm.drawStatefulIconRelative(g, 20, actionPick + 2, 2,
								itemPick % 16 + 56 + 1);
						break;
					}
					drawIconRow(g, petPick == 0 ? 9 : 8, 2, itemPick % 16 + 56 + 1);
					UiForm.drawStatefulIconRelative(g, petPick == 0 ? 9 : 8, actionPick + 2,
							2, itemPick % 16 + 56 + 1);
					break;
				case 1:
					drawScreenFrame(g, 3);
					InventoryPanel.drawItemIcon(g, 3, 4, hoveredItem.getSlot());
					UiForm.drawText(g, hoveredItem.getName(), 3, 5, 17,
							62203, -1, 0);
					UiForm.drawText(g, hoveredItem.getLevelInfo(), 3, 6,
							17, 62203, -1, 0);
					UiForm.drawText(g, hoveredItem.getEnhanceEffect(), 3,
							7, 17, 62203, -1, 0);
					break;
				case 2: {
					drawScreenFrame(g, 21);
					InventoryPanel.drawItemIcon(g, 21, 3, hoveredItem.getSlot());
					int color;
					if (hoveredItem.getType() == 0 && hoveredItem.data[7] != 0)
						color = 16764536;
					else
						color = 62203;
					StringBuffer buffer = new StringBuffer();
					if (hoveredItem.getType() != 0)
						buffer.append(hoveredItem.getName());
					else {
						buffer.append(hoveredItem.getName());
						buffer.append("Level");
						buffer.append(hoveredItem.data[4]);
						buffer.append(")");
						buffer.append("(");
						buffer.append(CGame.qualityNames[hoveredItem.data[11]]);
						buffer.append(")");
					}
					UiForm.drawText(g, buffer.toString(), 21, 4, 20,
							color, -1, 0);
					UiForm.drawText(g, hoveredItem.buildDescription(true),
							21, 5, 20, color, -1, 0);
					break;
				}
				case 3: {
					// Same unlock roulette as the chest shop: each paint until the bar is full
					// picks a random item from the chest kind parsed from the description.
					int chestKind = Integer.parseInt(hoveredItem.getDescription());
					if (rewardProgress < CGame.progressBarImage.getWidth()) {
						rewardProgress++;
						Item[] contents = Item.getChestContents((byte) chestKind);
						rewardItem = contents[GameUtil.randomInt(contents.length)];
					}
					drawScreenFrame(g, 19);
					UiForm.drawText(g, (rewardProgress < CGame.progressBarImage
							.getWidth() ? ("Unlocking" + hoveredItem.getName())
							: "You obtained"), 19, 2, 0, 62203, -1, 0);
					InventoryPanel.drawItemIcon(g, 19, 3, rewardItem.getSlot());
					short[] r = UiForm.getBounds(19, 4);
					g.drawRegion(CGame.progressBarImage, 0, 0, rewardProgress,
							CGame.progressBarImage.getHeight(), 0, r[0]
									- UiForm.offsetX, r[1] - UiForm.offsetY, 0);
					UiForm.drawText(g, rewardItem.getName(), 19, 5, 17,
							62203, -1, 0);
					break;
				}
				case 4:
					drawScreenFrame(g, 29);
					UiForm.drawText(g, "Are you sure to abandon the item?",
							29, 4, 17, 62203, -1, 0);
					break;
				case 5:
					drawScreenFrame(g, 29);
					UiForm.drawText(g, null, 29, 4, 17, 62203, -1, 0);
					break;
				default:
					break;
				}
			}
		}
		if (skillStage == 0)
			InventoryPanel.drawSlots(g, 0, 3);
		else if (cursorMode == 0 && petPick != -1)
			InventoryPanel.drawSlots(g, 2, petPick + 16);
		else if (cursorMode == 1)
			InventoryPanel.drawSlots(g, 2, itemPick % 16 + 20);
		if (showMessage)
			InventoryPanel.drawTitleBar(g, messageText);
	}

	/**
	 * Rebuilds partyIds from the player's items and hands focus back to the tab strip: 0 holds
	 * category-0 bag keys, 1 every owned item key, 2 category 4, 3 category 1 and 4 category 2.
	 * The local goodsCount hides the public field.
	 */
	private static void buildInventoryLists() {
		skillStage = 0;
		partyIds = new int[5][];
		Enumeration enumeration = CGame.player.bagItems.keys();
		int[] goodsIds = new int[CGame.player.bagItems.size()];
		int goodsCount = 0;
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			if (((Item) CGame.player.bagItems.get(key)).getCategory() == 0) {
				goodsIds[goodsCount] = Integer.parseInt(key);
				goodsCount++;
			}
		}
		partyIds[0] = new int[goodsCount];
		System.arraycopy(goodsIds, 0, partyIds[0], 0, goodsCount);
		Enumeration equipKeys = CGame.player.ownedItems.keys();
		int[] equipIds = new int[CGame.player.ownedItems.size()];
		int equipCount = 0;
		while (equipKeys.hasMoreElements()) {
			equipIds[equipCount] = Integer.parseInt((String) equipKeys.nextElement());
			equipCount++;
		}
		partyIds[1] = new int[equipCount];
		System.arraycopy(equipIds, 0, partyIds[1], 0, equipCount);
		// sorted is partyIds[1] itself, so it is reordered in place; order holds each item's
		// getIndex. Each pass moves the smallest remaining index from the end down to position i,
		// giving ascending order, and equal indexes are never swapped.
		int[] sorted = partyIds[1];
		int[] order = new int[sorted.length];
		for (int i = 0; i < order.length; i++)
			order[i] = ((Item) CGame.player.ownedItems.get("" + sorted[i]))
					.getIndex();
		for (int i = 1; i < sorted.length; i++) {
			for (int j = sorted.length - 1; j >= i; j--) {
				if (order[j] < order[j - 1]) {
					int tmp = order[j - 1];
					order[j - 1] = order[j];
					order[j] = tmp;
					tmp = sorted[j - 1];
					sorted[j - 1] = sorted[j];
					sorted[j] = tmp;
				}
			}
		}
		// equipped pieces go to the front of the list
		int accessoryCount = 0;
		// Each equipped piece in stats[22..26] that is not -1 is swapped to the next front
		// position, in slot order.
		for (int slot = 0; slot < 5; slot++) {
			if (CGame.player.stats[slot + 22] != -1) {
				for (int j = sorted.length - 1; j >= accessoryCount; j--) {
					if (sorted[j] == CGame.player.stats[slot + 22]) {
						int tmp = sorted[accessoryCount];
						sorted[accessoryCount] = sorted[j];
						sorted[j] = tmp;
						accessoryCount++;
						break;
					}
				}
			}
		}
		Enumeration chestKeys = CGame.player.bagItems.keys();
		int[] chestIds = new int[CGame.player.bagItems.size()];
		int chestCount = 0;
		while (chestKeys.hasMoreElements()) {
			String key = (String) chestKeys.nextElement();
			if (((Item) CGame.player.bagItems.get(key)).getCategory() == 4) {
				chestIds[chestCount] = Integer.parseInt(key);
				chestCount++;
			}
		}
		partyIds[2] = new int[chestCount];
		System.arraycopy(chestIds, 0, partyIds[2], 0, chestCount);
		Enumeration questKeys = CGame.player.bagItems.keys();
		int[] otherIds = new int[CGame.player.bagItems.size()];
		int questCount = 0;
		while (questKeys.hasMoreElements()) {
			String key = (String) questKeys.nextElement();
			if (((Item) CGame.player.bagItems.get(key)).getCategory() == 1) {
				otherIds[questCount] = Integer.parseInt(key);
				questCount++;
			}
		}
		partyIds[3] = new int[questCount];
		System.arraycopy(otherIds, 0, partyIds[3], 0, questCount);
		// otherIds is reused for category 2 once category 1 has been copied out.
		Enumeration boxKeys = CGame.player.bagItems.keys();
		int boxCount = 0;
		while (boxKeys.hasMoreElements()) {
			String key = (String) boxKeys.nextElement();
			if (((Item) CGame.player.bagItems.get(key)).getCategory() == 2) {
				otherIds[boxCount] = Integer.parseInt(key);
				boxCount++;
			}
		}
		partyIds[4] = new int[boxCount];
		System.arraycopy(otherIds, 0, partyIds[4], 0, boxCount);
	}

	private static void paintSkillScreen(Graphics g) {
		drawScreenFrame(g, 4);
		drawScreenFrame(g, 0);
		UiForm.drawStatefulIcon(g, 0, 4);
		// The description of the selected skill is shown here unless skillCol 1 shows it in the
		// details panel.
		if (skillIndex != -1 && skillCol != 1) {
			UiForm.drawStatefulIcon(g, 4, skillIndex + 7);
			UiForm.drawText(g, CGame.player.skills[skillIndex]
					.getDescription(), 4, 32, 20, 62203, -1, 0);
		}
		InventoryPanel.drawSlotMarker(g, CGame.player.stats[11], 4, 15);
		// Skill i's icon sits at slot 16 + 2i and its level marker at the odd slot after it;
		// locked skills get a lock image.
		for (int i = 0; i < 8; i++) {
			InventoryPanel.drawItemIcon(g, 4, (i << 1) + 16,
					CGame.player.skills[i].getIconId());
			InventoryPanel.drawSlotMarker(g, CGame.player.skills[i].getLevel(),
					4, (i << 1) + 16 + 1);
			if (!CGame.player.skills[i].isUnlocked()) {
				short[] r = UiForm.getBounds(4, (i << 1) + 16);
				g.drawImage(CGame.skillLockImage, r[0] - UiForm.offsetX, r[1]
						- UiForm.offsetY, 0);
			}
		}
		InventoryPanel.drawCursorAt(g, CGame.player.spiritAccumulator, 4, 33, true);
		switch (skillTab) {
		case 0:
			InventoryPanel.drawSlots(g, 0, 4);
			break;
		case 1:
			switch (skillRow) {
			case 0:
				if (skillIndex != -1)
					InventoryPanel.drawSlots(g, 4, (skillIndex << 1) + 16);
				break;
			case 1:
				switch (skillCol) {
				case 0:
					drawIconRow(g, skillIndex < 4 ? 10 : 12, 4,
							(skillIndex << 1) + 17);
					UiForm.drawStatefulIconRelative(g, skillIndex < 4 ? 10 : 12,
							skillSlot + 2, 4, (skillIndex << 1) + 17);
					break;
				case 1:
					drawScreenFrame(g, 21);
					InventoryPanel.drawItemIcon(g, 21, 3,
							CGame.player.skills[skillIndex].getIconId());
					UiForm.drawText(g, CGame.player.skills[skillIndex]
							.getName(), 21, 4, 17, 62203, -1, 0);
					UiForm.drawText(g, CGame.player.skills[skillIndex]
							.getDescription(), 21, 5, 20, 62203, -1, 0);
					break;
				case 2:
					drawIconRow(g, skillIndex < 4 ? 10 : 12, 4,
							(skillIndex << 1) + 17);
					UiForm.drawStatefulIconRelative(g, skillIndex < 4 ? 10 : 12,
							skillSlot + 2, 4, (skillIndex << 1) + 17);
					drawScreenFrame(g, 11);
					UiForm.drawStatefulIcon(g, 11, hotkeySlot + 2);
					break;
				case 3:
					drawScreenFrame(g, 29);
					UiForm.drawText(g,
							"Will you reset the skill level &Your skill will become level one after reset.",
							29, 4, 17, 62203, -1, 0);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			drawScreenFrame(g, 29);
			// The cost shown comes from the selected skill.
			UiForm.drawText(g,
					"Are you sure to learn the skill?&It will cost you "
							+ CGame.player.skills[skillIndex].getCost()
							+ " point skill point.", 29, 4, 17, 62203, -1, 0);
			break;
		default:
			break;
		}
		if (showMessage)
			InventoryPanel.drawTitleBar(g, messageText);
		if (showFeature) {
			drawScreenFrame(g, 29);
			UiForm.drawText(g, "This function will be used after purchase",
					29, 4, 17, 62203, -1, 0);
		}
	}

	private static void handleSkillKeys() {
		if (showMessage) {
			if (KeyState.isJustPressed(131072)
					|| KeyState.isJustPressed(327680))
				showMessage = false;
		} else if (showFeature) {
			if (KeyState.isJustPressed(327680)) {
				setScreen(33);
				skillRow = 0;
				showFeature = false;
			} else if (KeyState.isJustPressed(131072)) {
				showFeature = false;
			}
		} else {
			switch (skillTab) {
			case 0:
				if (KeyState.isJustPressed(327680) || KeyState.isJustPressed(2)) {
					skillTab = 1;
					skillIndex = 0;
				} else if (KeyState.isJustPressed(131072)) {
					if (CGame.lastState == 19)
						CGame.setState((byte) 4);
					else
						CGame.setState(CGame.lastState);
				} else if (KeyState.isJustPressed(4) || KeyState.isJustPressed(32)) {
					setScreen(2);
				} else if (KeyState.isJustPressed(8) || KeyState.isJustPressed(128)) {
					setScreen(5);
				}
				break;
			case 1:
				switch (skillRow) {
				case 0:
					if (KeyState.isJustPressed(327680)) {
						// A skill at level 0 that is still locked goes to the learn confirmation;
						// any other opens its action menu.
						if (CGame.player.skills[skillIndex].getLevel() == 0
								&& !CGame.player.skills[skillIndex].isUnlocked()) {
							skillTab = 2;
						} else {
							skillRow = 1;
							skillCol = 0;
							skillSlot = 0;
						}
					} else if (KeyState.isJustPressed(1)) {
						if (--skillIndex == -1)
							skillTab = 0;
					} else if (KeyState.isJustPressed(2)) {
						if (skillIndex < 7)
							skillIndex++;
					} else if (KeyState.isJustPressed(4)) {
						// Skills form two columns: 1..3 and 4..6 move across by 3, so 2 becomes 5
						// and back; 0 and 7 stay put.
						skillIndex = skillIndex != 7 && skillIndex > 3 ? (byte) (skillIndex - 3)
								: skillIndex;
					} else if (KeyState.isJustPressed(8)) {
						skillIndex = skillIndex != 0 && skillIndex < 4 ? (byte) (skillIndex + 3)
								: skillIndex;
					} else if (KeyState.isJustPressed(131072)) {
						skillTab = 0;
						skillIndex = -1;
					}
					break;
				case 1:
					switch (skillCol) {
					case 0:
						if (KeyState.isJustPressed(1)) {
							if (skillSlot > 0)
								skillSlot--;
						} else if (KeyState.isJustPressed(2)) {
							int count = skillIndex < 4 ? 4 : 3;
							if (skillSlot < count - 1)
								skillSlot++;
						} else if (KeyState.isJustPressed(327680)) {
							// Skills 0..3 have four actions (details, advance, a fixed "Locked!"
							// entry, reset) and 4..7 three (details, advance, reset). Reset on the
							// short list runs without the functionFlags[4] check the long list
							// makes.
							if (skillIndex < 4) {
								switch (skillSlot) {
								case 0:
									skillCol = 1;
									break;
								case 1:
									messageText = SkillNode.MESSAGES[CGame.player.skills[skillIndex]
											.advance()];
									showMessage = true;
									skillRow = 0;
									break;
								case 2:
									skillRow = 0;
									messageText = "Locked!";
									showMessage = true;
									break;
								case 3: {
									if (!functionFlags[4]) {
										showFeature = true;
										break;
									}
									// Reset sets skill points to (stats[0] - 1) * 2, so level 10
									// gives 18, reapplies achievement rewards 12, 15 and 16, and
									// rebuilds all eight skills from the even entries of the
									// class's GameData.chainPairs row before recalculating.
									CGame.hero.stats[11] = (short) (CGame.hero.stats[0] - 1 << 1);
									Achievements.applyReward(CGame.hero, (byte) 12);
									Achievements.applyReward(CGame.hero, (byte) 15);
									Achievements.applyReward(CGame.hero, (byte) 16);
									short[] table = GameData.chainPairs[CGame.hero.stats[20]];
									for (int i = 0; i < 8; i++) {
										CGame.hero.skills[i] = new SkillNode(table[i << 1], i);
									}
									CGame.hero.recalcStats((byte) 2);
									skillRow = 0;
									messageText = "Reset Skill successful!";
									showMessage = true;
									break;
								}
								default:
									break;
								}
							} else {
								switch (skillSlot) {
								case 0:
									skillCol = 1;
									break;
								case 1:
									messageText = SkillNode.MESSAGES[CGame.player.skills[skillIndex]
											.advance()];
									showMessage = true;
									skillRow = 0;
									break;
								case 2: {
									CGame.hero.stats[11] = (short) (CGame.hero.stats[0] - 1 << 1);
									Achievements.applyReward(CGame.hero, (byte) 12);
									Achievements.applyReward(CGame.hero, (byte) 15);
									Achievements.applyReward(CGame.hero, (byte) 16);
									short[] table = GameData.chainPairs[CGame.hero.stats[20]];
									for (int i = 0; i < 8; i++) {
										CGame.hero.skills[i] = new SkillNode(table[i << 1], i);
									}
									CGame.hero.recalcStats((byte) 2);
									skillRow = 0;
									messageText = "Reset Skill successful!";
									showMessage = true;
									break;
								}
								default:
									break;
								}
							}
						} else if (KeyState.isJustPressed(131072)) {
							skillRow = 0;
						}
						break;
					case 1:
						if (KeyState.isJustPressed(4)) {
							// In the details panel the cursor moves only onto a neighbouring skill
							// that is unlocked.
							if (skillIndex > 0
									&& CGame.player.skills[skillIndex - 1].isUnlocked())
								skillIndex--;
						} else if (KeyState.isJustPressed(8)) {
							if (skillIndex < 7
									&& CGame.player.skills[skillIndex + 1].isUnlocked())
								skillIndex++;
						} else if (KeyState.isJustPressed(131072)) {
							skillCol = 0;
						}
						break;
					case 2:
						if (KeyState.isJustPressed(1)) {
							if (hotkeySlot > 0)
								hotkeySlot--;
						} else if (KeyState.isJustPressed(2)) {
							if (hotkeySlot < 3)
								hotkeySlot++;
						} else if (KeyState.isJustPressed(131072)) {
							skillCol = 0;
						} else if (KeyState.isJustPressed(327680)) {
							CGame.player.skills[skillIndex].swapSlot(hotkeySlot);
							messageText = "Hot Key Set!";
							showMessage = true;
							skillCol = 0;
						}
						break;
					case 3:
						if (KeyState.isJustPressed(327680)) {
							CGame.player.skills[skillIndex].refund();
							skillRow = 0;
						} else if (KeyState.isJustPressed(131072)) {
							skillRow = 0;
						}
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 2:
				if (KeyState.isJustPressed(327680)) {
					if (CGame.player.skills[skillIndex].buy())
						messageText = "Learn skill successful";
					else
						messageText = "You don't have enough skill point!";
					skillTab = 1;
					showMessage = true;
				} else if (KeyState.isJustPressed(131072)) {
					skillTab = 1;
				}
				break;
			default:
				break;
			}
		}
	}

	private static void paintRankScreen(Graphics g) {
		drawScreenFrame(g, 16);
		int length = rankCursorTile.length;
		int row = cursorRow;
		if (scrollBarImage == null)
			scrollBarImage = GameUtil.loadImageIfMissing("scroll_bar", scrollBarImage);
		if (length > 8) {
			short[] barRect = UiForm.getBounds(16, 49);
			int x = barRect[0] - UiForm.offsetX;
			int top = barRect[1] - UiForm.offsetY;
			short height = barRect[3];
			// The thumb is drawn only with more than eight entries.
			int y = length <= 8 ? top : (height - height * 8 / length) * row + top;
			g.drawImage(scrollBarImage, (barRect[2] - scrollBarImage.getWidth())
					/ 2 + x, y, 20);
		}
		UiForm.drawStatefulIcon(g, 16, cursorRow + 7);
		UiForm.drawIcon(g, 16, cursorRow + 41);
		StringBuffer buffer = new StringBuffer();
		// Eight rows show items from scrollOffset with name and price from rankCursorTile;
		// itemList needs at least scrollOffset + 8 entries.
		for (int i = 0; i <= 7; i++) {
			buffer.delete(0, buffer.length());
			buffer.append(itemList[scrollOffset + i].getName());
			buffer.append("");
			InventoryPanel.drawItemIcon(g, 16, i + 15,
					itemList[scrollOffset + i].getSlot());
			short[] nameRect = UiForm.getBounds(16, i + 23);
			TextRenderer.drawTextColored(g, buffer.toString(), nameRect[0]
					+ (nameRect[2] >> 1) - UiForm.offsetX, nameRect[3]
					+ nameRect[1] - UiForm.offsetY, 33, 16777215);
			buffer.delete(0, buffer.length());
			buffer.append(rankCursorTile[scrollOffset + i]);
			short[] priceRect = UiForm.getBounds(16, i + 31);
			TextRenderer.drawTextColored(g, buffer.toString(), priceRect[0]
					+ (priceRect[2] >> 1) - UiForm.offsetX, priceRect[3]
					+ priceRect[1] - UiForm.offsetY, 33, 16777215);
		}
		buffer.delete(0, buffer.length());
		// The count is looked up with the key appended before rankCursorKey is refreshed, so it is
		// the count for the key stored on the previous paint.
		buffer.append(rankCursorKey);
		rankCursorKey = itemList[cursorRow + scrollOffset].getKey();
		Item owned = (Item) CGame.hero.bagItems.get(buffer.toString());
		short ownedCount = owned != null ? owned.data[2] : (short) 0;
		short[] countRect = UiForm.getBounds(16, 39);
		buffer.delete(0, buffer.length());
		buffer.append(ownedCount);
		TextRenderer.drawTextColored(g, buffer.toString(), countRect[0]
				+ (countRect[2] >> 1) - UiForm.offsetX, countRect[1]
				+ countRect[3] - UiForm.offsetY, 33, 16777215);
		short[] goldRect = UiForm.getBounds(16, 40);
		buffer.delete(0, buffer.length());
		String gold = buffer.append(CGame.hero.spiritAccumulator).toString();
		TextRenderer.drawTextColored(g, gold, goldRect[0] + (goldRect[2] >> 1)
				- UiForm.offsetX, goldRect[3] + goldRect[1] - UiForm.offsetY,
				33, 16777215);
		if (showMessage)
			InventoryPanel.drawTitleBar(g, messageText);
	}

	private static void clearRank() {
		itemList = null;
		cursorRow = 0;
		scrollOffset = 0;
	}

	/**
	 * Lists menuItems inside panelRect, one row per lineHeight + 10 pixels starting 10 below its
	 * top; the selected row gets colorSelected and an arrow on each side, anchored with
	 * Graphics.VCENTER and LEFT or RIGHT.
	 */
	private static void paintGiftScreen(Graphics g) {
		drawScreenFrame(g, 28);
		UiForm.drawText(g, "Back", 28, 5, 17, 62203, -1, 0);
		switch (reserveState) {
		case 0: {
			frameTick++;
			UiForm.drawText(g, " ", 28, 2, 17, 62203, -1, 0);
			UiForm.drawText(g, "", 28, 4, 17, 62203, -1, 0);
			int length = menuItems.length;
			for (int i = 0; i < length; i++) {
				int color = colorNormal;
				// the gift entry blinks while a reward is claimable
				if (i == 5) {
					if (hasUnlock && frameTick % 2 == 0 && color != 16777215)
						color = 16777215;
				} else
					color = colorDim;
				int textColor = i == pageCursor ? colorSelected : color;
				TextRenderer.drawTextColored(g, menuItems[i], panelRect[0]
						+ panelRect[2] / 2 - UiForm.offsetX, panelRect[1] + 10
						+ (TextRenderer.lineHeight + 10) * i - UiForm.offsetY,
						17, textColor);
				if (i == pageCursor) {
					g.drawImage(CGame.arrowImage, panelRect[0] - UiForm.offsetX,
							panelRect[1] + 15 + (TextRenderer.lineHeight + 10) * i
									- UiForm.offsetY, 6);
					g.drawImage(CGame.arrowImage, panelRect[0] + panelRect[2]
							- UiForm.offsetX, panelRect[1] + 15
							+ (TextRenderer.lineHeight + 10) * i - UiForm.offsetY,
							10);
				}
			}
			break;
		}
		case 1:
			UiForm.drawText(g, "Get gift", 28, 2, 17, 62203, -1, 0);
			UiForm.drawText(g, rewardText.toString(), 28, 3, 17, 62203,
					-1, 0);
			if (rewardPick != -1 && rewardAvailable[rewardPick])
				UiForm.drawText(g, " ", 28, 4, 17, 62203, -1, 0);
			break;
		default:
			break;
		}
		if (showMessage)
			InventoryPanel.drawTitleBar(g, messageText);
	}

	/**
	 * Counts tracked targets equal to -1 as done and writes the tally into completionText, so 3 of
	 * 8 gives "Completed3/8"; without tracked targets the old text stays.
	 */
	private static void buildCompletionText() {
		infoText = null;
		cursorRow = 0;
		scrollOffset = 0;
		if (CGame.hero.trackedTargets != null) {
			int i = CGame.hero.trackedTargets.length - 1;
			int done = 0;
			for (; i >= 0; i--) {
				if (CGame.hero.trackedTargets[i] == -1)
					done++;
			}
			completionText.delete(0, completionText.length());
			completionText.append("Completed");
			completionText.append(done);
			completionText.append("/");
			completionText.append(CGame.hero.trackedTargets.length);
			completionText.append("");
		}
	}

	/**
	 * Lists up to five quest titles from listPage * 5, marking rank 99 with "(Unsubmit)".
	 * itemCursor is recomputed from rowCursor and listPage; when it points at an entry, its
	 * wrapped description is shown seven lines per page from textPage * 7, with the two section
	 * header lines in their own colour.
	 */
	private static void paintMapScreen(Graphics g) {
		drawScreenFrame(g, 31);
		for (int i = 0; i < 2; i++) {
			if (petTab == i)
				UiForm.drawStatefulIcon(g, 31, i + 5);
		}
		int pages;
		if (petLists[petTab].length % 5 == 0)
			pages = petLists[petTab].length / 5;
		else
			pages = petLists[petTab].length / 5 + 1;
		rowCount = pages;
		if (pages > 1)
			drawScrollBar(g, 31, 12, listPage, rowCount);
		for (int i = 7; i < 12; i++) {
			if (i == rowCursor)
				UiForm.drawStatefulIcon(g, 31, i);
		}
		if (petTab == 0) {
			if (petLists[petTab] != null) {
				int index = listPage * 5;
				for (int slot = 7; index < petLists[petTab].length
						&& index < (listPage + 1) * 5 && slot < 12; slot++, index++) {
					StringBuffer buffer = new StringBuffer();
					buffer.append(Quest.quests[petLists[petTab][index]].title);
					if (Quest.quests[petLists[petTab][index]].rank == 99)
						buffer.append("(Unsubmit)");
					short[] r = UiForm.getBounds(31, slot);
					TextRenderer.drawTextColored(g, buffer.toString(), r[0]
							- UiForm.offsetX + 3, r[1] - UiForm.offsetY + 3, 20,
							62203);
				}
			}
		} else if (petLists[petTab] != null) {
			int index = listPage * 5;
			for (int slot = 7; index < petLists[petTab].length
					&& index < (listPage + 1) * 5 && slot < 12; slot++, index++) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(Quest.quests[petLists[petTab][index]].title);
				if (Quest.quests[petLists[petTab][index]].rank == 99)
					buffer.append("(Unsubmit)");
				short[] r = UiForm.getBounds(31, slot);
				TextRenderer.drawTextColored(g, buffer.toString(), r[0]
						- UiForm.offsetX + 3, r[1] - UiForm.offsetY + 3, 20, -1);
			}
		}
		if ((itemCursor = rowCursor - 7 + listPage * 5) < petLists[petTab].length) {
			if (pageCount > 1)
				drawScrollBar(g, 31, 13, textPage, pageCount);
			short[] r = UiForm.getBounds(31, 14);
			for (int i = textPage * 7; i < pageLines.length
					&& i < (textPage + 1) * 7; i++) {
				new StringBuffer(pageLines[i]);
				int x = r[0] - UiForm.offsetX + 3;
				int top = r[1] - UiForm.offsetY;
				if (!pageLines[i].equals(Quest.TEXT_QUEST_DESCRIPTION)
						&& !pageLines[i].equals(Quest.TEXT_QUEST_REWARD)) {
					TextRenderer.drawTextColored(g, pageLines[i], x, i % 7
							* (TextRenderer.lineHeight - 3) + top, 20, 60159);
				} else {
					TextRenderer.drawTextColored(g, pageLines[i], x, i % 7
							* (TextRenderer.lineHeight - 3) + top, 20, 9133567);
				}
			}
		}
	}

	/**
	 * Clears the scratch text and returns the achievement list to its first row.
	 */
	private static void resetAchievementView() {
		infoText = null;
		cursorRow = 0;
		scrollOffset = 0;
	}

	/**
	 * Grants the treasure on key mask 327680: gold, then goods (one through addBagItem and
	 * rewardAmount - 1 more through addItems), then itemCount copies of item. The target is marked
	 * with -1, and achievement 13 unlocks when the loop walks consecutive -1 entries up to the
	 * last index, that is when every target is collected.
	 */
	private static void handleTreasureKeys() {
		if (treasureState == 1 && KeyState.isJustPressed(327680)) {
			if (goldBonus != -1)
				CGame.player.addGold(goldBonus);
			if (goods != null) {
				CGame.hero.addBagItem(goods, true);
				if (rewardAmount > 1)
					CGame.hero.addItems(goods, rewardAmount - 1, false);
			}
			if (item != null) {
				for (int i = 0; i < itemCount; i++)
					CGame.player.addOwnedItem(item, true);
			}
			CGame.player.trackedTargets[CGame.player.targetIndex] = -1;
			for (int i = 0; i < CGame.hero.trackedTargets.length
					&& CGame.hero.trackedTargets[i] == -1; i++) {
				if (i == CGame.hero.trackedTargets.length - 1)
					Achievements.unlock(CGame.hero, (byte) 13);
			}
			CGame.setState(CGame.lastState);
		}
	}

	/**
	 * Rebuilds the gift state: rewardPick becomes the first reward of three not yet unlocked.
	 * Reward 2 needs saveValue 20 and reward 1 needs 10, and reward 0 needs charge 0 valid and
	 * bought. The hint shows the remaining amount rewardPick * 10 - saveValue, so pick 2 with
	 * saveValue 13 shows 7.
	 */
	private static void resetSubmenu() {
		pageCursor = 0;
		reserveState = 0;
		panelRect = UiForm.getBounds(28, 3);
		rewardPick = -1;
		for (int i = 0; i < 3; i++) {
			if (!ChargeManager.unlocked[i]) {
				rewardPick = (byte) i;
				break;
			}
		}
		rewardAvailable[2] = ChargeManager.saveValue >= 20
				&& !ChargeManager.unlocked[2];
		rewardAvailable[1] = ChargeManager.saveValue >= 10
				&& !ChargeManager.unlocked[1];
		rewardAvailable[0] = ChargeManager.boolValid[0]
				&& ChargeManager.purchased[0] && !ChargeManager.unlocked[0];
		hasUnlock = rewardAvailable[0] || rewardAvailable[1] || rewardAvailable[2];
		rewardText = new StringBuffer();
		if (rewardPick == -1)
			rewardText.append(" ");
		else {
			if (rewardPick == 1 || rewardPick == 2) {
				if (rewardPick * 10 - ChargeManager.saveValue <= 0)
					rewardText.append(" ");
				else {
					rewardText.append(" ");
					rewardText.append(rewardPick * 10 - ChargeManager.saveValue);
					rewardText.append(" ");
				}
			}
			rewardText.append(tipTexts[rewardPick]);
		}
	}

	/**
	 * Sorts quests into two lists: rank 1 or 99 into list 0, rank 100 into list 1; other ranks and
	 * empty entries are left out. The cursor returns to the first row (slot 7) and the first entry
	 * of the current tab is wrapped and paged.
	 */
	private static void initMapList() {
		CGame.questScroll = 0;
		petLists = new int[2][];
		int[][] lists = new int[2][Quest.quests.length];
		short[] counts = new short[2];
		for (int i = 0; i < Quest.quests.length; i++) {
			if (Quest.quests[i] != null) {
				if (Quest.quests[i].rank != 1 && Quest.quests[i].rank != 99) {
					if (Quest.quests[i].rank == 100)
						lists[1][counts[1]++] = i;
				} else
					lists[0][counts[0]++] = i;
			}
		}
		for (int i = 0; i < 2; i++) {
			petLists[i] = new int[counts[i]];
			System.arraycopy(lists[i], 0, petLists[i], 0, counts[i]);
		}
		listPage = 0;
		itemCursor = 0;
		rowCursor = 7;
		if (petLists[petTab] != null && petLists[petTab].length > itemCursor) {
			pageLines = GameUtil.wrapText(
					Quest.quests[petLists[petTab][itemCursor]].describe(),
					Fonts.boldSmallFont, 100);
			pageCount = (pageLines.length % 7 == 0 ? pageLines.length / 7
					: pageLines.length / 7 + 1);
		}
		textPage = 0;
	}
}
