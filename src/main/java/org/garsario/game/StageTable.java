/*
 * Actor that on init copies props entries 15 to 20 into stats slots 14 to 19 of a new 20-slot
 * array; its update returns false, its frame table is null and refresh does nothing.
 */
package org.garsario.game;

public final class StageTable extends Actor
{
    @Override
    public final void initState()
    {
        stats = new int[20];
        stats[14] = props[15];
        stats[15] = props[16];
        stats[16] = props[17];
        stats[17] = props[18];
        stats[18] = props[19];
        stats[19] = props[20];
    }
    @Override
    public final boolean updateLogic()
    {
        return false;
    }
    @Override
    public final byte[][] getFrameTable()
    {
        return null;
    }
    @Override
    public final void refreshState() {}
}
