package org.garsario.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

/**
 * The game's canvas on a 400x240 screen: it runs the frame loop (update, repaint, sleep the frame
 * interval), the top-level states (0 boot, 2 title, 4 play, 15 game start, 17 menus, 19 charge),
 * paints and hands on input by state, loads the game in steps that GameLoopThread drives, and
 * holds the tables the other classes share.
 */
public class CGame extends Canvas implements Runnable
{
	// ---- states and timing
	/** Top-level state: 0 boot loading, 2 title, 4 play, 15 game start, 17 menus, 19 charge. */
	public static byte gameState;
	/** The state before the last change; the menus return to it. */
	public static byte lastState;
	/** The state a charge (19) returns to. */
	public static byte returnState;
	/** Code to run once the stage is entered (314: remind of the active quest). */
	public static int stateCode;
	public static boolean loading;
	/** Milliseconds a frame lasts; the loop sleeps to it. */
	public static long frameInterval = 50L;
	public static final int frameMillis = 50;
	/** Frames in a second, the period of the once-a-second ticks. */
	public static long ticksPerSecond = 1000 / frameMillis;
	public static int frameCount;
	private static int loadProgress;
	private static int loadStepIndex;
	/** Game start (15): the intro story is playing. */
	private static boolean storyPlaying;
	/** The canvas whose loop runs while the MIDlet lives; a new one, or quitting, ends the old loop. */
	private static CGame instance;

	// ---- images, texts and colours the other screens draw
	public static Image progressBarImage, loadBarImage, digitImage, digitFont, lockImage, levelLockImage, skillLockImage,
			equippedMark, arrowImage, gaugeImage, blinkImageA, blinkImageB, dialogCoverImage, markerImage;
	public static String optionLabel = "";
	public static int optionLabelColor = 0xFFFFFF;
	public static short uiValue;
	/** Wrapped help or about text, shown over the title while set. */
	public static String[] infoLines;
	public static String[] helpTexts = {"Arrow keys or the pad move. 5 attacks. 1, 3, 7, 9, * and # use the skills. The right soft key opens the menu, where you equip, learn skills and save."};
	public static String[] aboutTexts = {"An action role-playing game. Version 1.0."};
	public static String[] qualityNames = {"Normal", "Hard"};
	public static String[] texts = {};
	public static Settings settings = new Settings();

	/** Choices that hold for the whole game. */
	public static final class Settings
	{
		public int difficulty;
	}

	// ---- animations and resources
	/** The game's animations (animation.mp3), by id; 0..3 are the classes. */
	public static BoneAnimation[] sprites, animations, classActors, mapTiles;
	/** The frame sets those animations draw with. */
	public static FrameSet[] spriteData, actorSprites;
	/** Frame sets of the title's res.bin. */
	public static FrameSet[] titleFrameSets;
	/** Animations loaded for play; the one below 4 is replaced by the class. */
	public static int[] playAnimationIds = {0, 4, 5, 6, 7, 8, 9, 10, 11, 69, 76};
	/** The effects animation (damage digits and bubbles). */
	public static short effectSprites = 5;
	/** The item-icon animation. */
	public static int currentActorIndex = 4;
	public static MusicPlayer soundPlayer;
	/** Emulator check, off on this host. */
	public static boolean o_6 = false;

	// ---- sound and options
	public static boolean soundEnabled = true;
	public static boolean settingsFlag;
	public static boolean autoPotion;
	public static byte heroClass;
	/** Hero template that applyHeroTemplate() gives a new player (from the stage data). */
	public static short[] heroTemplate;

	// ---- input
	public static int lastKeyBit;
	public static int keyState;
	public static int keyTimer;
	/** Keys that the touch being held has pressed; its release lets them go. */
	private static int pointerKeys;
	private static int dragY;

	// ---- the session: player, stage, actors, camera
	public static ActionHandler player, hero, actionHandler;
	public static ActionHandler[] players, players2, heroes;
	public static Actor[] actors;
	public static Actor mainActor;
	public static TileMap map, tileMap;
	public static Stage currentMap, world;
	public static int currentStage;
	public static int cameraX, cameraY;
	private static Actor cameraTarget;
	/** 15: the camera follows its target; 14: it stays (a spawner's arena). */
	private static int cameraMode;
	public static short[] viewRect, homeRect, playerBounds;
	public static int modeFlags, spriteCount;
	public static short[][] spawnPoints;
	public static byte[] classFlags, classTypes, actorKinds;
	public static short[] actorOrder, actorIds, dynamicOrder, enemyIndices, objectIndices, groupOneIds, groupTwoIds,
			groupThreeIds;
	public static int actorCount, dynamicCount, enemyCount, objectCount, groupOneCount, groupTwoCount, groupThreeCount;
	public static Spawner activeSpawner;
	public static Trigger activeTrigger;
	public static int activeEvent = -1;
	/** The stage's events by index: the trigger that starts it, its kind (0 the stage is cleared, 1 a way out) and the stage that follows. */
	private static short[][] events = {};
	/** The actor that each track of each scene moves. */
	private static short[][] sceneActors = {};
	/** The stage that the level result leads to, -1 while none is cleared. */
	private static int nextStage = -1;
	public static Vector floatingTexts = new Vector();
	public static int pickupCounter;
	private static int shakeLevel, shakeFrames, fadeAlpha;

	// ---- scripts and variables
	public static byte[][][] scripts = {};
	/** The scene playing, -1 while none. */
	public static int sceneIndex = -1, scriptFrame, scriptParam = -1;
	public static short scriptTime;
	/** Game and script variables; 7 is the continents unlocked, 31 the tutorial progress. */
	public static short[] gameVars, flags, progress, variables;
	/** 0 where the variable outlives the save slots (kept with the purchases). */
	public static byte[] gameVarTypes;
	public static int activeQuest;
	public static boolean storyFlag, extraFlag = true;

	// ---- flags of play and the menus
	public static byte startOption;
	public static boolean practiceMode, playerHurt, frozen, inDialog, inMenu, continuePrompt, skipInventory, petBought;
	public static boolean showNotice, showTip, blinkIconVisible;
	public static String noticeText, tipText;
	public static int blinkTick, statCursor, questScroll;
	public static boolean scrollTouched, questListTouched, questTextTouched;

	/** The stage being played: where the hero starts, in map cells. */
	public static final class Stage
	{
		public int spawnX, spawnY;

		public int getSpawnX()
		{
			return spawnX;
		}

		public int getSpawnY()
		{
			return spawnY;
		}

		/** The hero back at the start, the camera on him. */
		public void reset()
		{
			player.setPosition((short) (spawnX * map.getCellWidth()), (short) (spawnY * map.getCellHeight()));
			centerCamera(player.props[8] - 200, player.props[9] - 120);
		}
	}

	public CGame()
	{
		setFullScreenMode(true);
		gameState = 0;
		startLoading();
		instance = this;
		new Thread(this).start();
	}

	public void run()
	{
		while (instance == this && CMIDlet.instance != null)
		{
			final long start = System.currentTimeMillis();
			synchronized (CGame.class)
			{
				update();
			}
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(Math.max(1L, frameInterval - (System.currentTimeMillis() - start)));
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	// ---- loading
	/** Loads the next part in the background (boot, or a game start in state 15). */
	private static void startLoading()
	{
		loadProgress = 0;
		loadStepIndex = 0;
		loading = true;
		new GameLoopThread().start();
	}

	static int getLoadProgress()
	{
		return loadProgress;
	}

	/** One step of the loading; the step counts as done even if it throws. */
	static void loadStep()
	{
		final int steps = gameState == 15 ? 3 : 7;
		try
		{
			if (gameState == 15)
			{
				loadGameStep(loadStepIndex);
			}
			else
			{
				loadBootStep(loadStepIndex);
			}
		}
		finally
		{
			loadProgress = ++loadStepIndex * 100 / steps;
			loading = loadProgress < 100;
		}
	}

	private static void loadBootStep(final int step)
	{
		switch (step)
		{
		case 0:
			if (titleFrameSets != null)
			{
				break; // the tables outlive a canvas, and what the title has loaded into them
			}
			gameVars = flags = progress = variables = new short[100];
			gameVarTypes = new byte[100];
			for (int i = 0; i < gameVarTypes.length; i++)
			{
				gameVarTypes[i] = (byte) (i == 7 || i == 52 ? 0 : 1);
			}
			sprites = animations = classActors = mapTiles = new BoneAnimation[80];
			spriteData = actorSprites = new FrameSet[130];
			titleFrameSets = new FrameSet[8];
			actors = new Actor[64];
			players = players2 = heroes = new ActionHandler[1];
			map = tileMap = new TileMap();
			currentMap = world = new Stage();
			viewRect = new short[] {0, 0, 400, 240};
			homeRect = viewRect;
			playerBounds = new short[4];
			break;
		case 1:
			GameData.load();
			break;
		case 2:
			new UiForm();
			FlyerDataLoader.load();
			break;
		case 3:
			Quest.load(openResource("quest.bin"));
			break;
		case 4:
			new ChargeManager();
			GameSave.refreshLabels();
			break;
		case 5:
			MusicPlayer.reloadMusic();
			soundPlayer = new MusicPlayer();
			TouchKeys.loadImages();
			break;
		case 6:
			loadBarImage = GameUtil.loadImage("loadbar");
			progressBarImage = GameUtil.loadImage("progressbar");
			digitImage = GameUtil.loadImage("digits");
			digitFont = GameUtil.loadImage("UI_shuzi");
			lockImage = GameUtil.loadImage("lock");
			levelLockImage = GameUtil.loadImage("levellock");
			skillLockImage = GameUtil.loadImage("skilllock");
			equippedMark = GameUtil.loadImage("equipped");
			arrowImage = GameUtil.loadImage("arrow");
			gaugeImage = GameUtil.loadImage("gauge");
			blinkImageA = GameUtil.loadImage("blink1");
			blinkImageB = GameUtil.loadImage("blink2");
			markerImage = GameUtil.loadImage("marker");
			break;
		}
	}

	/** Game start: the animations of play, the saved hero of a continued game, the story of a new one. */
	private static void loadGameStep(final int step)
	{
		switch (step)
		{
		case 0:
			for (int i = 0; i < playAnimationIds.length; i++)
			{
				if (playAnimationIds[i] < 4)
				{
					playAnimationIds[i] = heroClass;
					break;
				}
			}
			TitleScreen.loadResources("animation.mp3", playAnimationIds, sprites, spriteData);
			BoneAnimation.setPictures(spriteData);
			InventoryPanel.ownerActor = sprites[currentActorIndex];
			break;
		case 1:
			if (TitleScreen.menuFlag)
			{
				setPlayer(ActionHandler.restoreFrom(GameSave.slots[GameSave.currentSlot - 1]));
				player.recalcStats((byte) 1); // what the save leaves out: the level's needs and the stat bonuses
			}
			else
			{
				setPlayer(null); // a new game's hero comes from the stage
			}
			break;
		case 2:
			if (!TitleScreen.menuFlag)
			{
				TitleScreen.resetStory();
				TitleScreen.loadStory();
			}
			break;
		}
	}

	/** A resource of the game's, "/bin/" + path. */
	static DataInputStream openResource(final String path)
	{
		return new DataInputStream(GRAS.getResourceAsStream("/bin/" + path));
	}

	/** Refreshes the save slots' labels for the slot screen. */
	static void refreshSlotLabels()
	{
		GameSave.refreshLabels();
	}

	/** Gives the new player the hero template's props; id -1 keeps the template's own. */
	static void applyHeroTemplate(final short[] template, final int id)
	{
		if (template != null)
		{
			final short[] props = new short[template.length];
			System.arraycopy(template, 0, props, 0, props.length);
			if (id >= 0)
			{
				props[1] = (short) id;
			}
			player.setProps(props);
		}
	}

	static boolean a_10()
	{
		return false;
	}

	static void setPlayer(final ActionHandler p)
	{
		player = hero = actionHandler = p;
		players[0] = p;
	}

	// ---- the state machine
	public static void setState(final byte s)
	{
		final byte old = gameState;
		if (old != s)
		{
			lastState = old;
			if (old == 17)
			{
				MenuScreen.closeScreen();
			}
			else if (old == 19)
			{
				ChargeManager.release();
			}
			if (s == 19)
			{
				returnState = old;
			}
		}
		gameState = s;
		inMenu = s == 17;
		lastKeyBit = 0;
		KeyState.reset();
		switch (s)
		{
		case 2:
			TitleScreen.enterMenu();
			break;
		case 15:
			TitleScreen.release();
			storyPlaying = false;
			startLoading();
			break;
		case 4:
			if (nextStage >= 0)
			{
				enterStage(nextStage);
			}
			break;
		}
	}

	private static void update()
	{
		KeyState.update();
		frameCount++;
		keyTimer = KeyState.pressed != 0 ? keyTimer + 1 : 0;
		switch (gameState)
		{
		case 0:
			if (loadProgress >= 100)
			{
				// a start begins at the menu, whatever screen the title showed when the last one ended
				setState((byte) 2);
				TitleScreen.returnToMenu();
				infoLines = null;
			}
			break;
		case 2:
			TitleScreen.update();
			break;
		case 15:
			if (loadProgress < 100)
			{
				break;
			}
			if (TitleScreen.menuFlag)
			{
				enterStage(startOption == 0 ? currentStage : 0);
			}
			else if (storyPlaying)
			{
				TitleScreen.updateStory();
			}
			else
			{
				storyPlaying = true;
			}
			break;
		case 4:
			updatePlay();
			break;
		case 17:
			MenuScreen.handleKeysScreen();
			break;
		case 19:
			ChargeManager.handleKey(keyState);
			break;
		}
	}

	private static void updatePlay()
	{
		if (MenuScreen.isRewardPending())
		{
			return;
		}
		if (KeyState.isJustPressed(0x20000))
		{
			MenuScreen.setScreen(1);
			setState((byte) 17);
			return;
		}
		for (int i = 0; i < actors.length; i++)
		{
			final Actor a = actors[i];
			if (a != null && a.hasFlag(8) && !a.hasFlag(8192))
			{
				if (a.updateState() && a instanceof ConditionTrigger)
				{
					// a condition that holds starts its event, once
					a.removeFlag(8);
					activeEvent = getEvent(a.props[1]);
				}
				else if (a instanceof KeySequenceScene && !KeySequenceScene.initialized)
				{
					// a key-sequence scene that becomes active takes the keys until it is done
					((KeySequenceScene) a).enter(a);
				}
				if (!(a instanceof MonsterActor || a instanceof EntityView))
				{
					// these two advance their own frame in updateState
					a.loadFrame();
				}
				a.updateDeath();
			}
			else if (a instanceof Spawner && activeSpawner == null && !a.hasFlag(8192)
					&& GameUtil.isRectOnScreen(player.props[8], player.props[9], a.fillHitbox()))
			{
				// the hero entering a spawner's box locks its arena
				((Spawner) a).start();
			}
		}
		if (sceneIndex >= 0)
		{
			// the scene: each actor with a track follows its keys, a time unit lasting three frames, until every track ends
			boolean playing = false;
			for (int i = 0; i < actors.length; i++)
			{
				if (actors[i] != null && actors[i].scriptIndex >= 0)
				{
					actors[i].updateScript();
					playing = true;
				}
			}
			scriptTime = (short) (++scriptFrame / 3);
			if (!playing)
			{
				sceneIndex = -1;
			}
		}
		if (activeEvent >= 0)
		{
			final short[] event = events[activeEvent];
			activeEvent = -1;
			runEvent(event);
			return;
		}
		if (activeSpawner != null && activeSpawner.hasFlag(8192))
		{
			activeSpawner = null;
			viewRect = homeRect = new short[] {0, 0, (short) map.totalWidth, (short) map.totalHeight};
		}
		if ((showNotice || showTip) && KeyState.isAnyPressed())
		{
			showNotice = showTip = false;
		}
		if (cameraTarget != null && cameraMode == 15)
		{
			moveCamera(cameraTarget.props[8] - 200, cameraTarget.props[9] - 120);
		}
		if (player != null && player.props != null)
		{
			playerBounds = player.getHitArea();
		}
		if (playerHurt)
		{
			playerHurt = false;
			vibrate(2, 200);
		}
	}

	// ---- painting
	protected void paint(final Graphics g)
	{
		synchronized (CGame.class)
		{
			g.setClip(0, 0, 400, 240);
			switch (gameState)
			{
			case 0:
				paintLoading(g);
				break;
			case 2:
				TitleScreen.paint(g);
				if (infoLines != null)
				{
					for (int i = 0; i < infoLines.length; i++)
					{
						TextRenderer.drawTextColored(g, infoLines[i], 10, 40 + i * (TextRenderer.lineHeight + 2), 20, 0xFFFFFF);
					}
				}
				break;
			case 15:
				if (storyPlaying)
				{
					TitleScreen.paintStory(g);
				}
				else
				{
					paintLoading(g);
				}
				break;
			case 4:
				drawBackground(g);
				drawHud(g);
				TouchKeys.drawKeys(g);
				MenuScreen.paintRewardPopup(g);
				if (showNotice)
				{
					InventoryPanel.drawTitleBar(g, noticeText);
				}
				else if (showTip)
				{
					InventoryPanel.drawTitleBar(g, tipText);
				}
				break;
			case 17:
				drawBackground(g);
				MenuScreen.paintScreen(g);
				break;
			case 19:
				ChargeManager.paint(g, (short) 0);
				break;
			}
		}
	}

	/** The hero's bars and level (HUD form 37: frame, HP bar, MP bar, level), and his skills on their keys. */
	private static void drawHud(final Graphics g)
	{
		UiForm.drawIcon(g, 37, 0);
		drawBar(g, 1, player.stats[2], player.stats[3], 0xE03C3C);
		drawBar(g, 2, player.stats[4], player.stats[5], 0x3C78E0);
		UiForm.drawLabel(g, "Lv " + player.stats[0], 37, 3, 20, 0xFFFFFF, 0);
		for (int i = 0; i < 4; i++)
		{
			for (int k = 0; k < TOUCH_KEYS.length; k++)
			{
				if (KeyState.keyToBit(TOUCH_KEYS[k][3]) == player.skillRequirements[i + 1][0])
				{
					sprites[currentActorIndex].drawFrame(g, player.skills[i].getIconId(), 0, TOUCH_KEYS[k][0], TOUCH_KEYS[k][1], false);
					if (!player.skills[i].isUnlocked())
					{
						g.drawImage(skillLockImage, TOUCH_KEYS[k][0], TOUCH_KEYS[k][1], Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
		}
	}

	private static void drawBar(final Graphics g, final int element, final int value, final int max, final int color)
	{
		final short[] r = UiForm.getBounds(37, element);
		g.setColor(color);
		g.fillRect(r[0] - UiForm.offsetX, r[1] - UiForm.offsetY, r[2] * Math.max(0, value) / Math.max(1, max), r[3]);
	}

	private static void paintLoading(final Graphics g)
	{
		clearScreen(g, 0);
		g.setColor(0xFFFFFF);
		g.drawRect(99, 219, 201, 9);
		g.fillRect(100, 220, loadProgress * 2, 8);
		TextRenderer.drawTextColored(g, "Loading " + loadProgress + "%", 200, 214, 33, 0xFFFFFF);
	}

	/** Clears the screen to the colour. */
	static void clearScreen(final Graphics g, final int color)
	{
		g.setClip(0, 0, 400, 240);
		g.setColor(color);
		g.fillRect(0, 0, 400, 240);
	}

	/** What lies behind a panel: the stage as it stands, or black before one is entered. */
	static void drawBackground(final Graphics g)
	{
		if (player != null && player.props != null && map.totalWidth > 0)
		{
			drawScene(g);
		}
		else
		{
			clearScreen(g, 0);
		}
	}

	/** The stage: map, actors by depth, effects, floating numbers, and the fade over them. */
	private static void drawScene(final Graphics g)
	{
		int shakeX = 0;
		if (shakeFrames > 0)
		{
			shakeFrames--;
			shakeX = (shakeFrames & 1) == 0 ? shakeLevel : -shakeLevel;
		}
		final int x = cameraX + shakeX;
		map.updateViewport(x, cameraY, false);
		map.render(g, x, cameraY);
		final Actor[] order = new Actor[actors.length];
		int n = 0;
		for (int i = 0; i < actors.length; i++)
		{
			final Actor a = actors[i];
			if (a != null && a.props != null && a.hasFlag(16) && !a.hasFlag(8192))
			{
				int j = n++;
				for (; j > 0 && order[j - 1].props[9] > a.props[9]; j--)
				{
					order[j] = order[j - 1];
				}
				order[j] = a;
			}
		}
		for (int i = 0; i < n; i++)
		{
			order[i].paint(g, order[i].props[8] - x, order[i].props[9] - cameraY);
		}
		Effect.renderEffects(g);
		for (int i = floatingTexts.size() - 1; i >= 0; i--)
		{
			if (((FloatingText) floatingTexts.elementAt(i)).draw(g))
			{
				floatingTexts.removeElementAt(i);
			}
		}
		if ((modeFlags & 1) != 0)
		{
			FireflyEffect.drawFireflies(g);
		}
		if (KeySequenceScene.initialized)
		{
			KeySequenceScene.instance.draw(g);
		}
		if (fadeAlpha > 0)
		{
			GameUtil.fillRect(g, 0, 0, 400, 240, fadeAlpha << 24);
			fadeAlpha = Math.min(255, fadeAlpha + 25);
		}
	}

	/**
	 * Draws a region of img; transform is the game's code (0 none, 4 mirrored; 2 and 5 flipped and
	 * turned half round; 1, 3, 6 and 7 turned a quarter), translated to the MIDP transform.
	 */
	static void drawRegion(final Graphics g, final Image img, final int sx, final int sy, final int w, final int h,
			final int dx, final int dy, final int anchor, final int transform)
	{
		g.drawRegion(img, sx, sy, w, h, TRANSFORMS[transform & 7], dx, dy, anchor);
	}

	private static final int[] TRANSFORMS = {0, 5, 1, 6, 2, 3, 4, 7};

	/** Draws frame effectId of the effects animation; true once a non-looping effect has run its course. */
	static boolean paintEffect(final Graphics g, final byte type, final int effectId, final int x, final int y,
			final boolean loop)
	{
		final BoneAnimation anim = sprites[effectSprites];
		if (anim == null)
		{
			return true;
		}
		final short[] cursor = effectCursors[effectId & 127];
		anim.paintSequence(g, effectId, cursor, x, y, false);
		return !loop && cursor[0] == 0 && cursor[1] == 0;
	}

	/** Where each effect's animation stands. */
	private static final short[][] effectCursors = new short[128][2];

	/** Shakes the scene by level pixels for ms milliseconds. */
	static void vibrate(final int level, final int ms)
	{
		shakeLevel = level;
		shakeFrames = (int) (ms / frameInterval);
	}

	/** Starts the fade to black over the scene. */
	static void fadeOut(final int kind)
	{
		fadeAlpha = 1;
	}

	// ---- input
	protected void keyPressed(final int keyCode)
	{
		synchronized (CGame.class)
		{
			final int code = keyCode < 0 && keyCode >= -7 ? -keyCode : keyCode;
			final int bit = KeyState.keyToBit(code);
			KeyState.pressed |= bit;
			KeyState.enqueue(KeyState.pressed);
			lastKeyBit = bit;
			keyState = code;
			TouchKeys.pressKey(code);
			if (KeySequenceScene.initialized)
			{
				KeySequenceScene.instance.handleKey(code);
			}
		}
	}

	protected void keyReleased(final int keyCode)
	{
		synchronized (CGame.class)
		{
			KeyState.pressed &= ~KeyState.keyToBit(keyCode < 0 && keyCode >= -7 ? -keyCode : keyCode);
		}
	}

	protected void pointerPressed(final int x, final int y)
	{
		synchronized (CGame.class)
		{
			final int before = KeyState.pressed;
			dragY = y;
			switch (gameState)
			{
			case 2:
				TitleScreen.handlePointer(this, x, y);
				break;
			case 4:
				if (MenuScreen.pendingReward >= 0)
				{
					MenuScreen.handleRewardPointer(this, x, y);
				}
				else
				{
					pressTouchKey(x, y);
				}
				break;
			case 17:
				MenuScreen.handlePointerScreen(this, x, y);
				break;
			case 19:
				if (GameUtil.isPointInRect(x, y, 357, 197, 400, 240))
				{
					keyPressed(7);
				}
				else
				{
					ChargeManager.pressConfirm(this);
				}
				break;
			}
			pointerKeys |= KeyState.pressed & ~before;
		}
	}

	/** The on-screen pad and keys of play (their centres as TouchKeys draws them). */
	private void pressTouchKey(final int x, final int y)
	{
		for (int i = 0; i < TOUCH_KEYS.length; i++)
		{
			final int[] k = TOUCH_KEYS[i];
			if (Math.abs(x - k[0]) <= k[2] && Math.abs(y - k[1]) <= k[2])
			{
				if (k[3] == 0)
				{
					MenuScreen.setScreen(31);
					setState((byte) 17);
				}
				else
				{
					keyPressed(k[3]);
				}
				return;
			}
		}
	}

	/** x, y, half size, key code (0: the quest list). */
	private static final int[][] TOUCH_KEYS = {{52, 175, 14, KEY_NUM2}, {30, 195, 14, KEY_NUM4}, {73, 195, 14, KEY_NUM6},
			{52, 216, 14, KEY_NUM8}, {365, 205, 30, KEY_NUM5}, {203, 223, 16, KEY_NUM1}, {237, 223, 16, KEY_NUM3},
			{271, 223, 16, KEY_NUM7}, {305, 223, 16, KEY_NUM9}, {169, 223, 16, KEY_STAR}, {135, 223, 16, KEY_POUND},
			{273, 11, 20, 7}, {380, 45, 15, 0}};

	protected void pointerDragged(final int x, final int y)
	{
		synchronized (CGame.class)
		{
			if (scrollTouched && Math.abs(y - dragY) >= 20)
			{
				final int key = y > dragY ? 2 : 1;
				keyPressed(key);
				keyReleased(key);
				dragY = y;
			}
			else if (questListTouched || questTextTouched)
			{
				final short[] r = UiForm.getBounds(31, questListTouched ? 12 : 13);
				final int count = questListTouched ? MenuScreen.rowCount : MenuScreen.pageCount;
				final int page = Math.max(0, Math.min(count - 1, (y + UiForm.offsetY - r[1]) * count / Math.max(1, r[3])));
				if (questListTouched)
				{
					MenuScreen.listPage = page;
				}
				else
				{
					MenuScreen.textPage = page;
				}
			}
		}
	}

	protected void pointerReleased(final int x, final int y)
	{
		synchronized (CGame.class)
		{
			KeyState.pressed &= ~pointerKeys;
			pointerKeys = 0;
			scrollTouched = questListTouched = questTextTouched = false;
			questScroll = 0;
		}
	}

	// ---- lifecycle
	/** Paused: music off, the touch keys hidden, the keys let go; play opens the menu. */
	protected void hideNotify()
	{
		synchronized (CGame.class)
		{
			MusicPlayer.stopAll();
			TouchKeys.setPaused(true);
			KeyState.reset();
			if (gameState == 4)
			{
				MenuScreen.setScreen(1);
				setState((byte) 17);
			}
		}
	}

	protected void showNotify()
	{
		synchronized (CGame.class)
		{
			TouchKeys.setPaused(false);
			if (soundEnabled && gameState == 2)
			{
				MusicPlayer.playMusic("mm.mid", -1);
			}
			if (map != null && map.totalWidth > 0)
			{
				map.updateViewport(cameraX, cameraY, true);
			}
		}
	}

	/** Quits: the loop and the sound stop, the purchases are saved, the MIDlet ends. */
	static void destroyGame()
	{
		instance = null;
		MusicPlayer.stopAll();
		ChargeManager.save();
		CMIDlet.instance.destroyApp(true);
	}

	/** Frees the game session (back to the title): actors, map, effects, menus, music. */
	static void releaseGame()
	{
		for (int i = 0; i < actors.length; i++)
		{
			actors[i] = null;
		}
		map.release();
		TileMap.loadedMask = null;
		floatingTexts.removeAllElements();
		Pet.followers.removeAllElements();
		MenuScreen.closeScreen();
		MusicPlayer.stopAll();
		mainActor = cameraTarget = null;
		activeSpawner = null;
		activeTrigger = null;
		setPlayer(null);
		map = tileMap = new TileMap();
	}

	// ---- stage, camera and actors
	/**
	 * Enters the stage from /bin/stage&lt;n&gt;.bin: its map, class table and actors, the hero at his
	 * place (a new game's hero made from the stage's hero), the camera on him; then play (4).
	 */
	static void enterStage(final int stage)
	{
		if (gameState == 2)
		{
			// a slot continued from the title: its hero and the animations of play load first (state 15)
			heroClass = (byte) GameSave.slots[GameSave.currentSlot - 1].stats[20];
			TitleScreen.menuFlag = true;
			startOption = 0;
			setState((byte) 15);
			return;
		}
		TitleScreen.release();
		MusicPlayer.stopAll();
		currentStage = stage;
		nextStage = -1;
		for (int i = 0; i < actors.length; i++)
		{
			actors[i] = null;
		}
		floatingTexts.removeAllElements();
		Pet.followers.removeAllElements();
		activeSpawner = null;
		activeTrigger = null;
		activeEvent = -1;
		sceneIndex = -1;
		KeySequenceScene.initialized = false;
		fadeAlpha = 0;
		try
		{
			loadStage(openResource("stage" + stage + ".bin"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		viewRect = homeRect = new short[] {0, 0, (short) map.totalWidth, (short) map.totalHeight};
		world.spawnX = heroTemplate[8] / map.getCellWidth();
		world.spawnY = heroTemplate[9] / map.getCellHeight();
		final boolean field = (modeFlags & 8) != 0;
		if (field)
		{
			// a field stage (mode flag 8): the hero walks it in field mode, his panel tracking its treasures
			int n = 0;
			final short[] treasures = new short[actors.length];
			for (int i = 0; i < actors.length; i++)
			{
				if (actors[i] instanceof StageTable)
				{
					treasures[n++] = (short) i;
				}
			}
			player.trackedTargets = new short[n];
			System.arraycopy(treasures, 0, player.trackedTargets, 0, n);
			player.alertVisible = n > 0;
		}
		player.setActive(field);
		follow(player, 15);
		centerCamera(player.props[8] - 200, player.props[9] - 120);
		saveGame();
		setState((byte) 4);
	}

	/**
	 * The stage file: map section, map file, its tile set count, mode flags; game variables the
	 * stage sets; the class table (flags, type, kind); the actors' props (the hero is class 0);
	 * the lists of enemies, objects, dynamic actors, actors that area hits reach, groups one to
	 * three; the events (a level result's with its gift, a walk's place and way); the texts; the scenes (each
	 * track: the actor it moves and its keys).
	 */
	private static void loadStage(final DataInputStream in) throws IOException
	{
		final int section = in.readByte();
		final String mapFile = in.readUTF();
		spriteCount = in.readShort();
		modeFlags = in.readByte();
		if (TileMap.sprites == null || TileMap.sprites.length != spriteCount)
		{
			TileMap.sprites = new FrameSet[spriteCount];
			TileMap.loadedMask = null;
		}
		TileMap.updateScaleMode();
		map.loadMap(section, mapFile);
		for (int n = in.readByte(); n > 0; n--)
		{
			gameVars[in.readByte()] = in.readShort();
		}
		final int classes = in.readUnsignedByte();
		classFlags = new byte[classes];
		classTypes = new byte[classes];
		actorKinds = new byte[classes];
		for (int i = 0; i < classes; i++)
		{
			classFlags[i] = in.readByte();
			classTypes[i] = in.readByte();
			actorKinds[i] = in.readByte();
		}
		final short[][] placed = new short[in.readUnsignedByte()][];
		for (int i = 0; i < placed.length; i++)
		{
			placed[i] = new short[in.readUnsignedByte()];
			for (int j = 0; j < placed[i].length; j++)
			{
				placed[i][j] = in.readShort();
			}
		}
		enemyIndices = readIds(in);
		enemyCount = enemyIndices.length;
		objectIndices = readIds(in);
		objectCount = objectIndices.length;
		dynamicOrder = readIds(in);
		dynamicCount = dynamicOrder.length;
		actorOrder = actorIds = readIds(in);
		actorCount = actorOrder.length;
		groupOneIds = readIds(in);
		groupOneCount = groupOneIds.length;
		groupTwoIds = readIds(in);
		groupTwoCount = groupTwoIds.length;
		groupThreeIds = readIds(in);
		groupThreeCount = groupThreeIds.length;
		events = new short[in.readByte()][];
		for (int i = 0; i < events.length; i++)
		{
			events[i] = new short[] {in.readShort(), in.readByte(), in.readShort()};
			if (events[i][1] == 0 || events[i][1] == 6)
			{
				// the level result's gift: gold for each level of the evaluation, its goods, its equipment;
				// a walk's place (x, y) and the way the walker faces there
				events[i] = new short[] {events[i][0], events[i][1], events[i][2], in.readShort(), in.readShort(), in.readShort()};
			}
		}
		texts = new String[in.readByte()];
		for (int i = 0; i < texts.length; i++)
		{
			texts[i] = in.readUTF();
		}
		scripts = new byte[in.readByte()][][];
		sceneActors = new short[scripts.length][];
		for (int i = 0; i < scripts.length; i++)
		{
			scripts[i] = new byte[in.readByte()][];
			sceneActors[i] = new short[scripts[i].length];
			for (int t = 0; t < scripts[i].length; t++)
			{
				sceneActors[i][t] = in.readShort();
				scripts[i][t] = new byte[in.readByte() * 9];
				in.readFully(scripts[i][t]);
			}
		}
		in.close();
		for (int i = 0; i < placed.length; i++)
		{
			final short[] props = placed[i];
			if (props[0] == 0)
			{
				heroTemplate = props;
				spawnPoints = new short[][] {props};
				if (player == null || player.props == null)
				{
					setPlayer(new ActionHandler());
					applyHeroTemplate(props, -1);
					player.setAngle(0, 0, 0); // his parts' angles, which the save keeps, start at 0
				}
				player.setPosition(props[8], props[9]);
				registerActor(player);
			}
			else
			{
				final Actor a = newActorOfClass(props[0]);
				a.setProps(props);
				if (a instanceof JumpingEnemy && a.hasFlag(16))
				{
					Pet.followers.addElement(a);
				}
			}
		}
		for (int i = 0; i < actors.length; i++)
		{
			if (actors[i] instanceof Spawner)
			{
				// a spawner's members: the actors its props 22 to 33 name (-1 for none)
				for (int k = 24; k < 36; k++)
				{
					if (actors[i].stats[k] > 0)
					{
						((Spawner) actors[i]).register(findActor(actors[i].stats[k]));
					}
				}
			}
		}
	}

	private static short[] readIds(final DataInputStream in) throws IOException
	{
		final short[] ids = new short[in.readByte()];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = in.readShort();
		}
		return ids;
	}

	/** The actor of a class id: 0 the hero, 1 Monster, 2 MonsterActor, 3 Minion, 4 Enemy, 5 Pet, 6 Spawner, 7 Trigger, 8 ConditionTrigger, 9 StageTable, 10 EntityView, 11 KeySequenceScene, 26 JumpingEnemy, 27 BounceAnimation. */
	private static Actor newActorOfClass(final int classId)
	{
		switch (classId)
		{
		case 0:
			return new ActionHandler();
		case 1:
			return new Monster();
		case 2:
			return new MonsterActor();
		case 3:
			return new Minion();
		case 4:
			return new Enemy();
		case 5:
			return new Pet();
		case 6:
			return new Spawner();
		case 7:
			return new Trigger();
		case 8:
			return new ConditionTrigger();
		case 9:
			return new StageTable();
		case 10:
			return new EntityView();
		case 11:
			return new KeySequenceScene();
		case 27:
			return new BounceAnimation();
		default:
			return new JumpingEnemy();
		}
	}

	/**
	 * Runs a stage event: 0 opens the level result, its evaluation and gift, and the stage that follows waits for its
	 * end; 1 enters that stage; 2 opens the shop that sells that list (GameData's links); 3 opens that menu screen; 4 takes that quest;
	 * 5 plays that scene; 6 has that actor walk to its place.
	 */
	private static void runEvent(final short[] event)
	{
		if (event[1] == 0)
		{
			nextStage = event[2];
			MenuScreen.setScreen(17);
			// the evaluation: a level, and one more each for a combo of ten, a clear in 30 whole seconds (as the result
			// shows them and Speed Killer counts them) and no damage;
			// the best one gives the equipment instead of the goods
			final int level = 1 + (player.peakRage >= 10 ? 1 : 0) + (player.levelFrames * frameInterval / 1000L <= 30 ? 1 : 0)
					+ (player.totalDamageTaken == 0 ? 1 : 0);
			MenuScreen.goodsCount = (short) level;
			MenuScreen.goldAmount = (short) (event[3] * level);
			MenuScreen.itemId = level < 4 ? event[4] : -1;
			MenuScreen.shopItemId = event[5];
			setState((byte) 17);
		}
		else if (event[1] == 1)
		{
			enterStage(event[2]);
		}
		else if (event[1] == 4)
		{
			Quest.quests[event[2]].rank = 1;
		}
		else if (event[1] == 5)
		{
			sceneIndex = event[2];
			scriptFrame = scriptTime = 0;
			for (int t = 0; t < scripts[sceneIndex].length; t++)
			{
				final Actor a = actors[sceneActors[sceneIndex][t]];
				a.scriptIndex = t;
				a.keyIndex = 0;
			}
		}
		else if (event[1] == 6)
		{
			actors[event[2]].spawn(event[3], event[4], event[5], false);
		}
		else
		{
			if (event[1] == 2)
			{
				MenuScreen.storeKind = (byte) event[2];
			}
			MenuScreen.setScreen(event[1] == 2 ? 22 : event[2]);
			setState((byte) 17);
		}
	}

	/** Saves the game into the current slot: the hero's record and the treasures taken. */
	static void saveGame()
	{
		GameSave.saveRecord("", GameSave.currentSlot);
		GameSave.saveRecord("RMS_TREASURE", GameSave.currentSlot);
	}

	/** Enters the stage again from its start (try again); the hero keeps what he has. */
	static void restartStage(final int stage)
	{
		enterStage(stage);
	}

	/** Moves the player to (x, y) of the stage, facing dir. */
	static void teleport(final int stage, final short x, final short y, final int dir, final boolean fade)
	{
		enterStage(stage);
		player.setPosition(x, y);
		player.setSubState((short) dir);
		centerCamera(x - 200, y - 120);
	}

	static void follow(final Actor target, final int mode)
	{
		cameraTarget = target;
		cameraMode = mode;
	}

	static void setMode(final int mode)
	{
		cameraMode = mode;
	}

	static void centerCamera(final int x, final int y)
	{
		moveCamera(x, y);
		if (map.totalWidth > 0)
		{
			map.updateViewport(cameraX, cameraY, true);
		}
	}

	/** The view's top left, kept inside the map. */
	private static void moveCamera(final int x, final int y)
	{
		cameraX = Math.max(0, Math.min(x, map.totalWidth - 400));
		cameraY = Math.max(0, Math.min(y, map.totalHeight - 240));
	}

	/** Keeps the player and the monsters inside rect (a spawner's arena). */
	static void lockArea(final short[] rect, final int mode)
	{
		viewRect = homeRect = new short[] {rect[0], rect[1], rect[2], rect[3]};
		cameraMode = mode;
	}

	/** Puts the actor at its slot; the hero is the main actor, a pet is the template of its type. */
	static void registerActor(final Actor a)
	{
		actors[a.props[1]] = a;
		if (a instanceof ActionHandler)
		{
			mainActor = a;
		}
		else if (a instanceof Pet)
		{
			Pet.petsByKey.put("" + a.props[1], a);
		}
	}

	static int findFreeActorSlot()
	{
		for (int i = 1; i < actors.length; i++)
		{
			if (actors[i] == null)
			{
				return i;
			}
		}
		return -1;
	}

	static Actor findActor(final int id)
	{
		return id >= 0 && id < actors.length ? actors[id] : null;
	}

	/** A copy of src in a free slot of the actor table. */
	static Actor spawnCopy(final Actor src, final boolean flag)
	{
		final int id = findFreeActorSlot();
		if (id < 0)
		{
			return null;
		}
		try
		{
			final Actor a = (Actor) src.getClass().newInstance();
			final short[] props = new short[src.props.length];
			System.arraycopy(src.props, 0, props, 0, props.length);
			props[1] = (short) id;
			a.setProps(props);
			return a;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** A new actor of the template class (26 an item drop, 27 a coin), from its first instance on the stage. */
	static Actor newActor(final int templateId)
	{
		for (int i = 0; i < actors.length; i++)
		{
			if (actors[i] != null && actors[i].props[0] == templateId)
			{
				return spawnCopy(actors[i], false);
			}
		}
		return null;
	}

	static Actor checkedCast(final Actor a, final boolean flag)
	{
		return a;
	}

	/** An actor that has been removed is dead. */
	static void checkDeath(final Actor a)
	{
		if (a.hasFlag(8192))
		{
			a.dead = true;
		}
	}

	/** The index of the event that the trigger starts, -1 for none. */
	static int getEvent(final int triggerId)
	{
		for (int i = 0; i < events.length; i++)
		{
			if (events[i][0] == triggerId)
			{
				return i;
			}
		}
		return -1;
	}

	/** op: 0 equal, 1 not equal, 2 less, 3 less or equal, 4 greater, 5 greater or equal. */
	static boolean compare(final int value, final int op, final int ref)
	{
		switch (op)
		{
		case 0:
			return value == ref;
		case 1:
			return value != ref;
		case 2:
			return value < ref;
		case 3:
			return value <= ref;
		case 4:
			return value > ref;
		default:
			return value >= ref;
		}
	}

	static short toShort(final byte hi, final byte lo)
	{
		return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
	}
}
