package org.garsario.game;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** A new game through the app's own start: the stage, walking, its arena, fighting, the hero's death, the goal. */
public class PlayTest extends GameTest {
	private ActionHandler hero;
	private Actor crab;

	@Before
	public void startANewGame() throws Exception {
		newGame();
		hero = CGame.player;
		crab = CGame.actors[3];
	}

	private void hold(int code, int ms) throws Exception {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(ms);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(100);
	}

	/** The hero walks right into the beach's arena, where the crabs fight. */
	private void enterTheArena() throws Exception {
		for (int i = 0; i < 20 && CGame.activeSpawner == null; i++) {
			hold(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
		}
		assertNotNull(CGame.activeSpawner);
	}

	@Test
	public void aNewGameEntersTheStageWithTheHeroOnTheMap() throws Exception {
		assertEquals(0, CGame.currentStage);
		assertSame(hero, CGame.actors[0]);
		assertEquals(0, CGame.heroClass);
		assertEquals(1, hero.stats[0]);
		assertEquals(48, hero.props[8]);
		assertEquals(192, hero.props[9]);
		assertTrue(crab instanceof Monster);
		assertTrue(CGame.actors[5] instanceof Minion);
		// the hero is drawn at his place on the map: the first class's blue, green grass beside him
		int x = hero.props[8] - CGame.cameraX, y = hero.props[9] - CGame.cameraY;
		assertEquals(0xFF3A6FD8, pixel(x - 6, y - 4));
		assertEquals(0xFF3C8D2F, pixel(x, y - 70));
	}

	@Test
	public void holdingRightMovesTheHeroRight() throws Exception {
		int x = hero.props[8];
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 400);
		assertTrue(hero.props[8] > x + 20);
		assertEquals(192, hero.props[9]);
	}

	@Test
	public void theHeroEnteringTheArenaLocksItRestartsTheCountersAndTheCrabsFight() throws Exception {
		assertFalse("hidden until the arena locks", crab.hasFlag(16));
		synchronized (CGame.class) {
			hero.totalDamageTaken = 40;
			hero.levelFrames = 2000;
		}
		enterTheArena();
		assertEquals(0, hero.totalDamageTaken);
		assertTrue(hero.levelFrames < 20);
		assertArrayEquals(new short[] {64, 0, 640, 384}, CGame.viewRect);
		assertTrue(crab.hasFlag(16) && crab.hasFlag(8) && CGame.actors[4].hasFlag(8));
		hold(KeyEvent.KEYCODE_DPAD_LEFT, 1000);
		assertTrue("the hero stays inside", hero.props[8] >= 64);
	}

	@Test
	public void theMonstersAiWalksTowardTheHero() throws Exception {
		enterTheArena();
		int distance = crab.props[8] - hero.props[8];
		run(2000);
		assertTrue(crab.props[8] - hero.props[8] < distance - 20);
	}

	@Test
	public void aDistanceIsTheRootRoundedDown() {
		assertEquals(1, GameUtil.isqrt(3));
		assertEquals(2, GameUtil.isqrt(8));
		assertEquals(3, GameUtil.isqrt(9));
	}

	@Test
	public void anEffectWhosePlayerIsMissingIsMadeWhenPlayed() throws Exception {
		Field sets = MusicPlayer.class.getDeclaredField("effectSets");
		sets.setAccessible(true);
		Player[] set = ((Player[][]) sets.get(null))[CGame.hero.stats[20]];
		boolean sound = CGame.soundEnabled;
		try {
			CGame.soundEnabled = true;
			set[5] = null;
			CGame.soundPlayer.playEffect(5, 1);
			assertEquals(400, set[5].getState());
		} finally {
			CGame.soundEnabled = sound;
		}
	}

	@Test
	public void musicReloadsPastAPlayerThatWasNotMade() {
		MusicPlayer.soundPlayers[1] = null;
		MusicPlayer.reloadMusic();
		assertNotNull(MusicPlayer.soundPlayers[1]);
	}

	@Test
	public void anAttackOnAMonsterLowersItsHealthAndShowsTheNumber() throws Exception {
		enterTheArena();
		synchronized (CGame.class) {
			crab.setPosition((short) (hero.props[8] + 22), hero.props[9]);
		}
		int health = crab.stats[2];
		key(KeyEvent.KEYCODE_5);
		assertTrue(crab.stats[2] < health);
		// the damage is drawn in the effects' digits (frames 41..60) above the crab
		Field pool = Effect.class.getDeclaredField("worldEffects");
		Field frame = Effect.class.getDeclaredField("animId");
		pool.setAccessible(true);
		frame.setAccessible(true);
		boolean digits = false;
		for (Effect e : (Effect[]) pool.get(null)) {
			digits |= e != null && (short) frame.get(e) >= 41 && (short) frame.get(e) <= 60;
		}
		assertTrue(digits);
	}

	@Test
	public void aHitOnAMonsterTakesItsDamageOnce() throws Exception {
		synchronized (CGame.class) {
			((Monster) crab).critHit = false;
			int health = crab.stats[2];
			crab.canInteract(hero, crab.stats[7] + 10);
			assertEquals(health - 10, crab.stats[2]);
		}
	}

	@Test
	public void whileTheTutorialRunsAHitOfAllTheHerosHpLeavesOne() throws Exception {
		synchronized (CGame.class) {
			short progress = CGame.progress[31];
			CGame.progress[31] = 5;
			hero.canInteract(crab, hero.stats[2] - crab.stats[6] + hero.stats[7]);
			CGame.progress[31] = progress;
			assertEquals(1, hero.stats[2]);
		}
	}

	@Test
	public void aCrabsDropAgainstTheWallLandsInTheNearestFreeCell() throws Exception {
		enterTheArena();
		synchronized (CGame.class) {
			crab.setPosition((short) 200, (short) 366);
			crab.addHealth(-crab.stats[2]);
		}
		runUntil(() -> crab.hasFlag(8192), 5000);
		// three pixels below the crab is the bottom wall: its goods land in a free cell beside that place
		JumpingEnemy goods = (JumpingEnemy) Pet.followers.elementAt(1);
		assertFalse(goods instanceof BounceAnimation);
		runUntil(() -> goods.props[3] == 0, 3000);
		assertTrue(Math.abs(goods.props[8] - 200) <= 16 && Math.abs(goods.props[9] - 369) <= 16);
		assertFalse(CGame.map.isBlocked(goods.props[8], goods.props[9]));
	}

	@Test
	public void theHerosDeathOpensTheInjuredScreen() throws Exception {
		enterTheArena();
		synchronized (CGame.class) {
			hero.stats[2] = 1;
		}
		runUntil(() -> CGame.gameState == 17, 15000);
		assertEquals(29, MenuScreen.currentScreen);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("back in the town", 3, CGame.currentStage);
		assertEquals(4, CGame.gameState);
		assertEquals(hero.stats[3], hero.stats[2]);
	}

	@Test
	public void theLevelResultRatesTheRunItsGiftFollowsAndTheTownFollows() throws Exception {
		Field page = MenuScreen.class.getDeclaredField("gameStage");
		page.setAccessible(true);
		int[] levels = new int[2], golds = new int[2];
		for (int run = 0; run < 2; run++) {
			enterTheArena();
			synchronized (CGame.class) {
				// the first run hit and slow, the second (the arena restarts the counters) unscathed and fast
				if (run == 0) {
					hero.totalDamageTaken = 40;
					hero.levelFrames = 2000;
				}
				for (int id = 3; id <= 4; id++) {
					CGame.actors[id].addHealth(-CGame.actors[id].stats[2]);
				}
			}
			runUntil(() -> CGame.gameState == 17, 5000);
			assertEquals(17, MenuScreen.currentScreen);
			assertEquals(0, CGame.currentStage);
			levels[run] = MenuScreen.goodsCount;
			golds[run] = MenuScreen.goldAmount;
			// the result's lines, then trying again (MENU) the first time and not (BACK) the second
			for (int i = 0; i < 20 && (byte) page.get(null) != 2; i++) {
				key(KeyEvent.KEYCODE_DPAD_CENTER);
			}
			if (run == 0) {
				key(KeyEvent.KEYCODE_MENU);
				runUntil(() -> CGame.gameState == 4, 3000);
			}
		}
		assertEquals(1, levels[0]);
		assertEquals("unscathed and fast", 3, levels[1]);
		assertEquals("the stage's gold for each level", 3 * golds[0], golds[1]);
		int gold = hero.stats[10];
		// no to trying again, the gift's gold, its message
		for (int i = 0; i < 20 && CGame.gameState == 17; i++) {
			key((byte) page.get(null) == 2 ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_DPAD_CENTER);
		}
		assertEquals(gold + golds[1], hero.stats[10]);
		assertEquals(4, CGame.gameState);
		assertEquals(3, CGame.currentStage);
	}

	@Test
	public void aMonsterActorLosesHealthToAnAttack() throws Exception {
		Actor beast = CGame.actors[10];
		synchronized (CGame.class) {
			hero.setPosition((short) (beast.props[8] - 22), beast.props[9]);
		}
		int health = beast.stats[2];
		key(KeyEvent.KEYCODE_5);
		assertTrue(beast instanceof MonsterActor);
		assertTrue(beast.stats[2] < health);
	}

	@Test
	public void aMonsterActorAttacksTheHeroInItsRange() throws Exception {
		Actor beast = CGame.actors[10];
		synchronized (CGame.class) {
			hero.setPosition((short) (beast.props[8] + 22), beast.props[9]);
		}
		int health = hero.stats[2];
		boolean attacking = false;
		for (int t = 0; t < 4000 && hero.stats[2] == health; t += 20) {
			run(20);
			attacking |= beast.props[3] >= 2 && beast.props[3] <= 7;
		}
		assertTrue(attacking);
		assertTrue(hero.stats[2] < health);
		// the hit is the monster's: no crab has come near him
		for (int i = 3; i <= 4; i++) {
			assertTrue(Math.abs(CGame.actors[i].props[8] - hero.props[8]) > 40);
		}
	}

	/** The beach's MonsterActor, made to choose the volley each time, with the hero in its range (not its blast's). */
	private Actor volleyingBeast() {
		Actor beast = CGame.actors[10];
		synchronized (CGame.class) {
			beast.stats[20] = 100;
			hero.setPosition((short) (beast.props[8] - 50), beast.props[9]);
		}
		return beast;
	}

	/** The monster launches its volley, and the game goes on a second after it. */
	private void goesOnWithTheVolley(Actor beast) throws Exception {
		runUntil(() -> beast.props[3] == 5, 4000);
		int frames = CGame.frameCount;
		run(1000);
		assertTrue(CGame.frameCount > frames + 10);
	}

	@Test
	public void aMonsterActorsVolleyAtAHeroOnItsSpotPlaysOn() throws Exception {
		Actor beast = volleyingBeast();
		runUntil(() -> beast.props[3] == 2, 4000);
		synchronized (CGame.class) {
			hero.setPosition(beast.props[8], beast.props[9]);
		}
		goesOnWithTheVolley(beast);
	}

	@Test
	public void aSecondMonsterActorTakesNoPartInTheFirstOnesVolley() throws Exception {
		Actor beast = volleyingBeast();
		synchronized (CGame.class) {
			short[] props = beast.props.clone();
			props[1] = (short) CGame.findFreeActorSlot();
			props[8] += 200;
			new MonsterActor().setProps(props);
		}
		goesOnWithTheVolley(beast);
	}

	@Test
	public void backInTheChargeDialogReturnsToPlay() throws Exception {
		synchronized (CGame.class) {
			ChargeManager.selectCharge((byte) 1, false);
		}
		assertEquals(19, CGame.gameState);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(4, CGame.gameState);
		assertFalse(ChargeManager.purchased[1]);
	}
}
