package com.garsario.framework.core;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.DirectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** MIDP drawing as the game uses it, read back from the Bitmap drawn on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	private static final int A = 0xFFFF0000, B = 0xFF00FF00, C = 0xFF0000FF, D = 0xFFFFFF00, WHITE = 0xFFFFFFFF;
	private final Image screen = Image.createImage(40, 40);
	private final Graphics g = screen.getGraphics();

	private int at(int x, int y) {
		return ((AndroidImage) screen).bitmap.getPixel(x, y);
	}

	@Test
	public void anchorsPlaceImagesAndTheHighByteOfAColourIsIgnored() {
		Image red = Image.createImage(4, 2);
		Graphics r = red.getGraphics();
		r.setColor(0x00FF0000);
		r.fillRect(0, 0, 4, 2);
		g.drawImage(red, 10, 10, Graphics.HCENTER | Graphics.VCENTER);
		assertEquals(A, at(8, 9));
		assertEquals(A, at(11, 10));
		assertEquals(WHITE, at(12, 10));
		assertEquals(WHITE, at(8, 11));
		g.drawImage(red, 30, 30, Graphics.BOTTOM | Graphics.RIGHT);
		assertEquals(A, at(26, 28));
		assertEquals(WHITE, at(30, 30));
		g.drawImage(red, 0, 20, 0);
		assertEquals(A, at(0, 20));
		assertEquals(WHITE, at(4, 20));
	}

	@Test
	public void setClipReplacesTheClip() {
		g.setColor(0);
		g.setClip(0, 0, 5, 5);
		g.setClip(10, 10, 5, 5);
		g.fillRect(0, 0, 40, 40);
		assertEquals(WHITE, at(2, 2));
		assertEquals(0xFF000000, at(10, 10));
		assertEquals(0xFF000000, at(14, 14));
		assertEquals(WHITE, at(15, 15));
		assertEquals(10, g.getClipX());
		assertEquals(5, g.getClipHeight());
		DirectUtils.getDirectGraphics(g).fillPolygon(new int[] {20, 30, 30, 20}, 0, new int[] {10, 10, 20, 20}, 0, 4, 0x80000000);
		assertEquals(WHITE, at(25, 15));
		g.setClip(0, 0, 40, 40);
		DirectUtils.getDirectGraphics(g).fillPolygon(new int[] {20, 30, 30, 20}, 0, new int[] {10, 10, 20, 20}, 0, 4, 0x80000000);
		assertEquals(0xFF7F7F7F, at(25, 15) | 0x010101);
		assertEquals(0, g.getColor());
	}

	@Test
	public void drawRegionTurnsTheRegionByEachTransform() {
		// the region (1, 1, 2, 2) of a 3x3 image is A B / C D; the rest is white
		Image src = Image.createImage(3, 3);
		Graphics s = src.getGraphics();
		int[] colours = {A, B, C, D};
		for (int i = 0; i < 4; i++) {
			s.setColor(colours[i]);
			s.fillRect(1 + i % 2, 1 + i / 2, 1, 1);
		}
		// top-left, top-right, bottom-left, bottom-right after each transform
		int[][] turned = {{A, B, C, D}, {C, D, A, B}, {B, A, D, C}, {D, C, B, A}, {A, C, B, D}, {C, A, D, B}, {B, D, A, C}, {D, B, C, A}};
		for (int t = 0; t < 8; t++) {
			g.setColor(0);
			g.fillRect(0, 0, 40, 40);
			g.drawRegion(src, 1, 1, 2, 2, t, 10, 10, Graphics.TOP | Graphics.LEFT);
			assertArrayEquals("transform " + t, turned[t], new int[] {at(10, 10), at(11, 10), at(10, 11), at(11, 11)});
			assertEquals(0xFF000000, at(12, 10));
			assertEquals(0xFF000000, at(10, 12));
		}
		// a turned 2x1 region is 1x2, anchored by its turned size; a region off the image is clipped
		g.drawRegion(src, 1, 1, 2, 1, 5, 30, 30, Graphics.BOTTOM | Graphics.RIGHT);
		assertEquals(A, at(29, 28));
		assertEquals(B, at(29, 29));
		g.drawRegion(src, 2, 2, 3, 3, 0, 0, 0, 0);
		assertEquals(D, at(0, 0));
		assertEquals(0xFF000000, at(1, 0));
	}
}
