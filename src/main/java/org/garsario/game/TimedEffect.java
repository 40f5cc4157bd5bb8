/*
 * Plays a sprite animation a fixed number of times. render draws the current frame of
 * CGame.sprites[spriteIndex], advances the two-entry frames cursor, and counts down remaining each
 * time both entries are back at zero. A remaining of -1 repeats forever, and 0 means done.
 * drawDigits separately draws text from a strip image of equal-width glyphs.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TimedEffect {
  public   short[] frames;
    short spriteIndex;
    short frameIndex;
    int posX;
    int posY;
    int animSpeed;
    int offsetX;
    int offsetY;
    boolean mirrored;
    public int remaining;

    /**
     * Cell width is a tenth of the image width. Digits use their own cells, a space skips its
     * position, '/' and ':' use cell 10, '-' cell 11, '+' cell 13, '*' cell 14 and '#' cell 15.
     * Each character is placed at x plus width times its index, so skipped spaces still advance
     * the position. Example: "12:30" draws cells 1, 2, 10, 3, 0. Anchor 20 is TOP|LEFT.
     */
    public static final void drawDigits(Graphics graphics, Image image, String text, int x, int y, int digitHeightOverride, int startX) {
        int width = image.getWidth() / 10;
        int height = image.getHeight();
        int length = text.length();
        for (int index = 0; index != length; ++index) {
            int digit;
            switch (text.charAt(index)) {
                case 32: {
                    continue;
                }
                case 47:
                case 58: {
                    digit = 10;
                    break;
                }
                case 45: {
                    digit = 11;
                    break;
                }
                case 43: {
                    digit = 13;
                    break;
                }
                case 42: {
                    digit = 14;
                    break;
                }
                case 35: {
                    digit = 15;
                    break;
                }
                default: {
                    digit = text.charAt(index) - 48;
                }
            }
            graphics.drawRegion(image, width * digit, 0, width, height, 0, x + width * index, y, 20);
        }
    }

    /**
     * Zeroes the frame cursor, the same state isFinished treats as the end of a cycle.
     */
    public void reset() {
        clearFrames();
    }

    public TimedEffect(short sp, short fr, int dx, int dy, int ox, int oy, boolean mirror, int time, int speed) {
        frames = new short[2];
        spriteIndex = sp;
        frameIndex = fr;
        reset();
        posX = dx;
        posY = dy;
        offsetX = ox;
        offsetY = oy;
        mirrored = mirror;
        remaining = time;
        animSpeed = speed;
    }

    /**
     * Leaves remaining at 0, so render reports finished at once until reinit sets a time.
     */
    public TimedEffect() {
        frames = new short[2];
    }

    /**
     * Keeps offsetX, offsetY and animSpeed from earlier setup; only the listed fields change.
     */
    public void reinit(short sp, short fr, int dx, int dy, boolean mirror, int time) {
        spriteIndex = sp;
        frameIndex = fr;
        reset();
        posX = dx;
        posY = dy;
        mirrored = mirror;
        remaining = time;
    }

    public boolean isFinished() {
        return (frames[0] == 0 && frames[1] == 0);
    }

    /**
     * Returns true once remaining is 0. Nothing is drawn or advanced unless animSpeed is 100.
     * Example: with remaining 2, the effect draws two full cycles and returns true on the call
     * where the second cycle wraps.
     */
    public boolean render(Graphics graphics, int startX, int startY, int maxTime) {
        boolean finished = false;
        if (remaining == 0) {
            finished = true;
            return finished;
        }

        if (animSpeed == 100) {
            BoneAnimation animation = CGame.sprites[(int) spriteIndex];

            // Mirrored effects are drawn at world position minus the camera; others at startX and
            // startY plus their offsets.
            if (mirrored) {
                animation.drawFrame(graphics, frameIndex, frames[0], posX - CGame.cameraX, posY - CGame.cameraY, false);
            } else {
                animation.drawFrame(graphics, frameIndex, frames[0], startX + offsetX, startY + offsetY, false);
            }

            advanceFrame();
            if (isFinished()) {
                // A value of -1 is never decremented, so the effect repeats until it is replaced.
                if (remaining != -1) {
                    remaining--;
                }
                if (remaining == 0) {
                    finished = true;
                }
            }

        }
        return finished;
    }

    public void clearFrames() {
        frames[0] = 0;
        frames[1] = 0;
    }

    public void advanceFrame() {
        // The sprite's advance updates the frames array in place for this effect's frameIndex.
        CGame.sprites[(int) spriteIndex].advance(frameIndex, frames);
    }
}
