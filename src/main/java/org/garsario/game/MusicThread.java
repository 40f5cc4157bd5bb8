/*
 * Loads the "animation.mp3" resources into CGame's sprite tables on its own thread.
 */
package org.garsario.game;

final class MusicThread extends Thread {

	@Override
	public final void run() {
		TitleScreen.loadResources("animation.mp3", TitleScreen.freeSlots, CGame.sprites, CGame.spriteData);
	}
	
}
