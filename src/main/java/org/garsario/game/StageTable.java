package org.garsario.game;

public final class StageTable extends Actor
{
    @Override
    public final void initTable()
    {
        table = new int[20];
        table[14] = rawData[15];
        table[15] = rawData[16];
        table[16] = rawData[17];
        table[17] = rawData[18];
        table[18] = rawData[19];
        table[19] = rawData[20];
    }
    @Override
    public final boolean isLocked()
    {
        return false;
    }
    @Override
    public final byte[][] getExtraData()
    {
        return null;
    }
    @Override
    public final void reset() {}
}
