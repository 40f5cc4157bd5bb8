/* Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectUtils: the DirectGraphics view of a Graphics. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
	private DirectUtils() {
	}

	/** The same context: drawing through it draws on g. */
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return (DirectGraphics) g;
	}
}
