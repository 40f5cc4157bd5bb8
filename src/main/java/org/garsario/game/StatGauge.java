/*
 * Draws a SkeletonPlayer animation at an adjustable offset: setX and setY store the offset, and
 * paint passes it to draw with the current action and frame.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public final class StatGauge extends SkeletonPlayer {
	private int offsetX;
	private int offsetY;

	public StatGauge(AnimationData animation) {
		super(animation);
	}

	public final void setY(int i) {
		offsetY = i;
	}

	public final void setX(int i) {
		offsetX = i;
	}

	public StatGauge(AnimationData animation, int i, int j, int k) {
		super(animation);
		offsetX = 0;
		offsetY = 0;
		setAction(0);
	}

	public final void paint(Graphics graphics) {
		// The flag passed to draw is true only when getKind returns -1.
		draw(graphics, actionId, frameIndex, offsetX, offsetY, getKind() == -1, null);
	}
}
