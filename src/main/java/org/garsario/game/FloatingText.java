/*
 * Draws short-lived outlined labels at a world position: a caption from a fixed table, an optional
 * number and an optional text. Each label rises every frame and expires on its 21st draw call. A
 * static count of live labels shifts each new label downward, so labels created together stack
 * instead of overlapping.
 */
package org.garsario.game;

import javax.microedition.lcdui.Graphics;

public final class FloatingText {

	/**
	 * Indexed directly by kind, so the kinds that draw a caption must stay below the table's
	 * length.
	 */
	private static String[] messages;

    static {
        GameUtil.loadImage("suzi");
        GameUtil.loadImage("tishiwenzi");
		messages = new String[] { "", "", "EXP+", "Gold+", "Obtain Goods:", "Obtain Item:", "No HP potion! !", "NO MP Potion! !", "", "", "Accepted:", "Finished:", "Submit:"};
    }

	private int age;
	private int kind;
	private int amount;
	private int x;
	private int baseY;
	private String text = "";
	private int y;
	private int velocityY = -10;
	private int acceleration = 1;
    /**
     * Both constructors increment this and draw decrements it on expiry, so it holds the number of
     * labels not yet expired.
     */
    private static byte liveCount;
    private static short textLineSpacing = 13;
    private static short amountLineSpacing = 13;

	public FloatingText(int kind, int amount, int x, int y) {
		this.kind = kind;
		this.amount = amount;
		// The 25-pixel left shift and 55-pixel lift put the label's anchor above and left of the
		// given point.
		this.x = x - 25;
		baseY = y - 55;
		// Example: with two labels already live, this one starts 2 × 13 = 26 pixels below baseY.
		this.y = baseY + liveCount * amountLineSpacing;
		liveCount++;
	}

	public FloatingText(int kind, String text, int x, int y) {
		this.kind = kind;
		this.text = text;
		this.x = x - 25;
		baseY = y - 55;
		this.y = baseY + liveCount * textLineSpacing;
		liveCount++;
	}

	/**
	 * True only for kinds 0–3 and 6–9. Kinds 4, 5 and 10 or higher return false.
	 */
	public final boolean isCounterKind() {
		return kind == 0 || kind == 1 || kind == 2 ||
			kind == 3 || kind == 6 || kind == 7 ||
			kind == 8 || kind == 9;
	}

	public final boolean draw(Graphics g) {
		boolean dead = false;
		int color1 = 0x5C0537;
        // Kind 13 draws no caption. Positions subtract the camera offset to turn world coordinates
        // into screen coordinates.
        if (kind != 13)
        { GameUtil.drawOutlinedText(g, messages[kind].trim(), x - CGame.cameraX, y - CGame.cameraY, 0, 0xFFADF9, 0x5C0537); }
        // A zero amount is never drawn. For kinds other than 13, the number sits 5 pixels past the
        // caption's width in the bold small font. Kind 13 has no caption, so it uses a fixed
        // 47-pixel offset.
        if (amount != 0) if (kind != 13) {
            GameUtil.drawOutlinedText(g, new StringBuffer().append(amount).append("").toString(), x + Fonts.boldSmallFont.stringWidth(messages[kind]) + 5 - CGame.cameraX, y - CGame.cameraY, 0, 0xFF658D, 0x5C0537);
        } else {
            GameUtil.drawOutlinedText(g, new StringBuffer().append(amount).append("").toString(), x + 47 - CGame.cameraX, y - CGame.cameraY, 0, 0xFF658D, 0x5C0537);
        }

        if (!text.equals("")) {
            int x0;
            switch (kind) {
                default:
                    x0 = x + 58 - CGame.cameraX;
                    break;

                case 5: // '\005'
                case 4: // '\004'
                    x0 = x + 80 - CGame.cameraX;
                    break;
            }
            // Kind 4 reuses the caption's colour pair. Every other kind uses a different pair.
            GameUtil.drawOutlinedText(g, text, x0, y - CGame.cameraY + 1, 0, kind == 4 ? 0xFFADF9 : 0xADDFFF, kind != 4 ? 0x051C5C : color1);
        }
		// Velocity starts at -10 and grows by 1 each frame until it reaches -1, then stays there.
		// Over frames 1–9 the label rises 10+9+…+2 = 54 pixels, then 1 pixel a frame through frame
		// 20, 65 in all. The 21st call returns true without moving it, and the caller must then
		// drop the label.
		age++;
		if(age > 20) {
			dead = true;
			liveCount--;
		} else {
			y += velocityY;
			if(velocityY != -1)
				velocityY += acceleration;
		}
		return dead;
	}
}
