package org.garsario.game;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The town as a new game reaches it: its key-sequence greeting, the scene of a townsman, his walk, a lamp. */
public class TownTest extends GameTest {
	private ActionHandler hero;
	private Actor townsman;

	@Before
	public void enterTheTown() throws Exception {
		newGame();
		synchronized (CGame.class) {
			CGame.enterStage(3);
		}
		run(200);
		hero = CGame.player;
		townsman = CGame.actors[16];
	}

	@Test
	public void theKeySequenceSceneTakesItsKeysAndFinishes() throws Exception {
		assertTrue(KeySequenceScene.initialized);
		assertSame(CGame.actors[13], KeySequenceScene.instance);
		key(KeyEvent.KEYCODE_5);
		key(KeyEvent.KEYCODE_5);
		assertTrue("two of three keys", KeySequenceScene.initialized);
		key(KeyEvent.KEYCODE_5);
		runUntil(() -> !KeySequenceScene.initialized, 3000);
		assertTrue(CGame.actors[13].hasFlag(8192));
	}

	@Test
	public void aKeySequenceRowsHintTakesThatRowsSlot() throws Exception {
		KeySequenceScene scene = (KeySequenceScene) CGame.actors[13];
		Field animations = KeySequenceScene.class.getDeclaredField("animations");
		animations.setAccessible(true);
		synchronized (CGame.class) {
			// two rows of the greeting's texts: the first without a hint, the second with frame 1
			scene.props = Arrays.copyOf(scene.props, 25);
			scene.props[17] = 2;
			scene.props[22] = scene.props[19];
			scene.props[23] = scene.props[20];
			scene.props[24] = 1;
			scene.initState();
		}
		TimedEffect[] slots = (TimedEffect[]) animations.get(scene);
		assertNull(slots[0]);
		assertNotNull(slots[1]);
		assertNotNull("the closing effect", slots[2]);
	}

	@Test
	public void theScenesActorStandsAtItsKeysAndTheSceneEnds() throws Exception {
		assertFalse("hidden until his scene", townsman.hasFlag(16));
		walkRightUntil(() -> CGame.sceneIndex == 0);
		runUntil(() -> townsman.props[8] < 370 && townsman.props[8] > 270, 1000);
		assertTrue(townsman.hasFlag(16));
		runUntil(() -> CGame.sceneIndex < 0, 3000);
		assertEquals(260, townsman.props[8]);
		assertEquals(150, townsman.props[9]);
		assertTrue(CGame.scriptTime >= 11);
	}

	@Test
	public void anEnemyWalksToItsTarget() throws Exception {
		walkRightUntil(() -> townsman.props[3] == 100);
		runUntil(() -> townsman.props[3] == 0, 5000);
		assertEquals(150, townsman.props[8]);
		assertEquals(192, townsman.props[9]);
	}

	@Test
	public void anEntityViewsFrameFollowsVariable9() throws Exception {
		Actor lamp = CGame.actors[17];
		assertTrue(lamp instanceof EntityView);
		assertEquals("variable 9 below its 1", 0, lamp.props[7]);
		try {
			CGame.variables[9] = 1;
			run(200);
			assertEquals(1, lamp.props[7]);
			CGame.variables[9] = 2;
			run(200);
			assertEquals(2, lamp.props[7]);
		} finally {
			CGame.variables[9] = 0;
		}
	}
}
