/*
 * Stand-in for MIDP 2.0 javax.microedition.lcdui.Graphics; com.garsario.framework.core.AndroidGraphics
 * draws on an Android Canvas (and is the Nokia DirectGraphics too). Only the members the code calls.
 */
package javax.microedition.lcdui;

public abstract class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	/** MIDP ignores the high byte: colours are always opaque. */
	public abstract void setColor(int rgb);

	public abstract int getColor();

	public abstract Font getFont();

	public abstract void setFont(Font f);

	/** Replaces the clip (no intersection with the previous one). */
	public abstract void setClip(int x, int y, int w, int h);

	public abstract int getClipX();

	public abstract int getClipY();

	public abstract int getClipWidth();

	public abstract int getClipHeight();

	public abstract void fillRect(int x, int y, int w, int h);

	/** The outline covers (w+1) x (h+1) pixels. */
	public abstract void drawRect(int x, int y, int w, int h);

	/** Both end points are drawn. */
	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public abstract void drawImage(Image img, int x, int y, int anchor);

	/**
	 * Draws the region (xSrc, ySrc, w, h) of src turned by one of the eight Sprite transforms (0 none,
	 * 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90,
	 * rotations clockwise, mirror first); the anchor applies to the turned region. A region that runs
	 * off the image is clipped and an empty one draws nothing.
	 */
	public abstract void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int xDest, int yDest, int anchor);

	public abstract void drawString(String s, int x, int y, int anchor);
}
