/* Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics: translucent polygons (every Graphics is one). */
package com.nokia.mid.ui;

public interface DirectGraphics {
	/** Fills the polygon in an ARGB colour, blended over what is there. */
	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
