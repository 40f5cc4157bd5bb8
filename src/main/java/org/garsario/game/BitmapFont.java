/*
 * Loads a bitmap font resource into static fields and measures text width from the loaded font
 * height. loadFont reads a height byte, a glyph count, one short per glyph into glyphOffsets, and
 * then a fixed-size bitmap block per glyph. textWidth needs loadFont to have run first; until then
 * fontHeight is 0 and every string measures 0.
 */
package org.garsario.game;

import java.io.DataInputStream;

import lt.resource.GRAS;

public final class BitmapFont {
    /**
     * Each glyph bitmap has fontHeight rows, and textWidth also uses this value as the advance for
     * a full-width character.
     */
    private static byte fontHeight;
    private static short[] glyphOffsets;
    private static byte[] glyphData;
    private static String fontPath = "/bin/font.bin";

    static {
        // Colour table built here but never stored.
        (new int[1][])[0] = new int[]{-4456704, -5570799, -6684894, -7798989, -8913084, -10027179, -11141274, -12255369,
                -13369464, -14483559, -15597654, -16711749};
    }

    protected static final short textWidth(String s) {
        short width = 0;
        for(int i = s.length() - 1; i >= 0; --i) {
            // Characters below 127 advance by half the height and all others by the full height;
            // with fontHeight 12, "Ab" gives 6 + 6 = 12, and "A" followed by a non-ASCII character
            // gives 6 + 12 = 18.
            width = (short)(s.charAt(i) < 127?width + (fontHeight >> 1):width + fontHeight);
        }
        return width;
    }

    protected static void loadFont() {
        try{
            // Any exception while opening or reading is caught below and only a message is
            // printed, so the fields may stay unset or be partly filled.
            DataInputStream stream = new DataInputStream(GRAS.getResourceAsStream(fontPath));
            fontHeight = stream.readByte();
            short glyphCount = stream.readShort();
            glyphOffsets = new short[glyphCount];
            for(int i = 0; i < glyphCount; ++i) {
                glyphOffsets[i] = stream.readShort();
            }
            // Each glyph takes fontHeight times ceil(fontHeight / 8) bytes; for height 12 that is
            // 12 * ((11 >> 3) + 1) = 24 bytes, so all glyphs fit in one flat array.
            glyphData = new byte[fontHeight * ((fontHeight - 1 >> 3) + 1) * glyphCount];
            for(int i = 0; i < glyphCount; ++i) {
                // One glyph at a time, each after the last.
                stream.readFully(glyphData, i * (glyphData.length / glyphCount), glyphData.length / glyphCount);
            }
            stream.close();
        }catch(Exception ex){
            System.out.println("\u701b\u6940\u7c31\u9352\u6fc6\ue78a\u9356\u6827\u3051\u7490\u30ef\u7d12");
        }
    }
}
