/*
 * Node of fifteen byte links, each starting at -1, plus a level and a static shared pool.
 */
package org.garsario.game;

public final class SlotData {
    public byte[] links = new byte[15];
    public short level = 0;
    public static short count;
    public static SlotData[] pool;

    public SlotData() {
        for (int i = 0; i < 15; i++) {
            this.links[i] = -1;
        }
    }
}
