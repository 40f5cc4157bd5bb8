/*
 * MIDlet lifecycle entry point. On the first start it refreshes text rendering, builds one CGame
 * screen and shows it; later starts show that same screen again. A pause is forwarded to the
 * screen, and destroy clears both static references.
 */
package org.garsario.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
	private static Displayable currentScreen;
	public static CMIDlet instance;

	public CMIDlet() {
		instance = this;
	}

	@Override
	public void destroyApp(boolean showError) {
		instance.notifyDestroyed();
		instance = null;
		currentScreen = null;
	}

	@Override
	public void pauseApp() {
		if (currentScreen instanceof CGame) {
			((CGame) currentScreen).hideNotify();
		}
	}

	@Override
	public void startApp() {
		// Resuming after a pause reuses the existing screen, so game state survives; only the
		// first start creates it.
		if (currentScreen == null) {
			TextRenderer.refresh();
			currentScreen = new CGame();
		}
		Display.getDisplay(instance).setCurrent(currentScreen);
	}
}
