/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.Display: one per MIDlet, holding the current
 * Displayable, which the host (com.garsario.framework.core.JoyLibActivity) puts on screen.
 */
package javax.microedition.lcdui;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.midlet.MIDlet;

public class Display {
	private static final Map<MIDlet, Display> displays = new WeakHashMap<MIDlet, Display>();
	private Displayable current;

	private Display() {
	}

	public static synchronized Display getDisplay(MIDlet m) {
		Display d = displays.get(m);
		if (d == null) {
			d = new Display();
			displays.put(m, d);
		}
		return d;
	}

	public Displayable getCurrent() {
		return current;
	}

	/** The canvas shown is told so (showNotify) and painted. */
	public void setCurrent(Displayable d) {
		current = d;
		if (d instanceof Canvas) {
			((Canvas) d).showNotify();
			((Canvas) d).repaint();
		}
	}
}
