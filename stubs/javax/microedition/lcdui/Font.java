/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.Font; com.garsario.framework.core.AndroidFont
 * measures with an Android Paint. Only the members the code calls.
 */
package javax.microedition.lcdui;

import javax.microedition.midlet.Platform;

public abstract class Font {
	/** Faces 0 system, 32 monospace, 64 proportional; style 1 bold; sizes 8 small, 0 medium, 16 large. */
	public static Font getFont(int face, int style, int size) {
		return Platform.get().getFont(face, style, size);
	}

	public abstract int stringWidth(String s);

	public abstract int charWidth(char c);

	public abstract int getHeight();

	public abstract int getBaselinePosition();
}
