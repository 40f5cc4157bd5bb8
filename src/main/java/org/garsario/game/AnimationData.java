/*
 * Parses a packed animation record from a DataInputStream into parallel short, int and byte
 * arrays, and loads a chosen subset of such records, plus the frame sets they use, from one
 * resource. load reads an offset table and sorts the wanted ids. It reads matching records in
 * stream order and skips the rest by byte length. It then sets one bit per frame set named by the
 * loaded records through markUsed, and reads only those frame sets, skipping the others. release
 * later drops the bulk tables but keeps the entry ids, links and offset tables that markUsed and
 * getPicture need.
 */
package org.garsario.game;

import java.io.DataInputStream;
import java.io.IOException;

import lt.resource.GRAS;

public final class AnimationData {

    public AnimationData() {
    }

    /**
     * Fields are read in a fixed order, so each count must be followed by exactly the bytes it
     * announces, or every later field shifts; counts are signed and used directly as array sizes.
     */
    private void read(DataInputStream datainputstream)
        throws IOException {
        // The entry count sizes four per-entry tables; entryIndexes starts as a copy of each id
        // and is what getPicture uses to pick a picture.
        entryCount = datainputstream.readShort();
        entryIds = new short[entryCount];
        entryIndexes = new short[entryCount];
        entryNeighbours = new short[entryCount][];
        entryLinks = new short[entryCount][];
        for(int i = 0; i < entryCount; i++) {
            entryIds[i] = datainputstream.readShort();
            entryIndexes[i] = entryIds[i];
        }

        // Each neighbour list is prefixed by its own short count, while the link lists below use a
        // single byte count each.
        for(int j = 0; j < entryCount; j++) {
            short count = datainputstream.readShort();
            entryNeighbours[j] = new short[count];
            for(int k1 = 0; k1 < count; k1++)
                entryNeighbours[j][k1] = datainputstream.readShort();

        }

        for(int k = 0; k < entryCount; k++) {
            byte count = datainputstream.readByte();
            entryLinks[k] = new short[count];
            for(int l1 = 0; l1 < count; l1++)
                entryLinks[k][l1] = datainputstream.readShort();

        }

        flagCount = datainputstream.readShort();
        tileFlags = new int[flagCount];
        for(int l = 0; l < flagCount; l++)
            tileFlags[l] = datainputstream.readInt();

        tileCount = datainputstream.readShort();
        // Two bytes of tileData and one byte of tileLayer per tile, then tileCount + 1 shorts of
        // tileOffsets.
        tileData = new byte[tileCount << 1];
        datainputstream.readFully(tileData);
        tileLayer = new byte[tileCount];
        datainputstream.readFully(tileLayer);
        tileOffsets = new short[tileCount + 1];
        for(int i1 = 0; i1 < tileOffsets.length; i1++)
            tileOffsets[i1] = datainputstream.readShort();

        extraCount = datainputstream.readShort();
        extraFlags = new int[extraCount];
        for(int j1 = 0; j1 < extraCount; j1++)
            extraFlags[j1] = datainputstream.readInt();

        stateCount = datainputstream.readShort();
        stateLengths = new byte[stateCount];
        datainputstream.readFully(stateLengths);
        stateData = new byte[stateCount];
        datainputstream.readFully(stateData);
        // As with tileOffsets, one more offset is read than there are states.
        stateOffsets = new short[stateCount + 1];
        for(int k1 = 0; k1 < stateOffsets.length; k1++)
            stateOffsets[k1] = datainputstream.readShort();

        hitCount = datainputstream.readShort();
        // Two shorts per hitCount entry.
        stateSlots = new short[hitCount << 1];
        for(int l2 = 0; l2 < stateSlots.length; l2++)
            stateSlots[l2] = datainputstream.readShort();

        // Both counts come before either table, so the stream holds all gridCount * 4 shorts of
        // pointSlots and then all pathCount * 4 shorts of hitOffsets.
        gridCount = datainputstream.readShort();
        pathCount = datainputstream.readShort();
        pointSlots = new short[gridCount << 2];
        hitOffsets = new short[pathCount << 2];
        for(int i3 = 0; i3 < pointSlots.length; i3++)
            pointSlots[i3] = datainputstream.readShort();

        for(int i2 = 0; i2 < hitOffsets.length; i2++)
            hitOffsets[i2] = datainputstream.readShort();

        dataCount = datainputstream.readShort();
        // Five bytes per record, e.g. a dataCount of 3 reads 15 bytes.
        pointData = new byte[dataCount * 5];
        datainputstream.readFully(pointData);
        // pathSlots is not part of the stream; it is allocated zero-filled only when no array is
        // present yet.
        if(pathSlots == null)
            pathSlots = new short[entryCount];
        short pathCopy[] = new short[entryCount];
        System.arraycopy(pathSlots, 0, pathCopy, 0, entryCount);
    }

    /**
     * Bubble sort in place: each inner pass carries the smallest remaining value from the end down
     * to index i. For {3, 1, 2}, pass i=1 moves 1 forward to give {1, 3, 2}, and pass i=2 swaps 2
     * and 3 to give {1, 2, 3}.
     */
    private static void sortAscending(int values[]) {
        for(int i = 1; i < values.length; i++)
            for(int j = values.length - 1; j >= i; j--)
                if(values[j] < values[j - 1]) {
                    int k = values[j - 1];
                    values[j - 1] = values[j];
                    values[j] = k;
                }

    }

    /**
     * Reads the animations listed in ids into animations and the frame sets they reference into
     * frameSets, and returns the same animations array. ids is sorted in place, so the caller's
     * array is reordered. Any exception is printed, and the array is returned holding whatever had
     * been read up to that point.
     */
    public static AnimationData[] load(String path, int ids[], AnimationData animations[], FrameSet frameSets[]) {
        try {
            DataInputStream datainputstream = new DataInputStream(GRAS.getResourceAsStream(path));
            // one bit per frame set that the loaded animations reference
            long used[] = new long[frameSets.length / 64 + 1];
            // Header: i animation records and j frame sets, then i + 1 int offsets; record l spans
            // animationOffsets[l + 1] - animationOffsets[l] bytes.
            int i = datainputstream.readShort();
            int j = datainputstream.readShort();
            int animationOffsets[] = new int[i + 1];
            for(int l = 0; l < animationOffsets.length; l++)
                animationOffsets[l] = datainputstream.readInt();

            // Sorting lets one forward pass match slot numbers against ids with the single cursor
            // i1.
            sortAscending(ids);
            int i1 = 0;
            // With ids {2, 5}, slots 0 and 1 are skipped, slot 2 is read and i1 becomes 1 (clamped
            // to the last id), slots 3 and 4 are skipped and slot 5 is read. An empty ids skips
            // every stored slot; slots at or beyond the stored count i are neither skipped nor
            // read.
            for(int l1 = 0; l1 < animations.length; l1++)
                if(ids.length <= 0 || l1 != ids[i1]) {
                    if(l1 < i)
                        datainputstream.skip(animationOffsets[l1 + 1] - animationOffsets[l1]);
                } else {
                    animations[l1] = new AnimationData();
                    animations[l1].read(datainputstream);
                    if(++i1 >= ids.length - 1)
                        i1 = ids.length - 1;
                }

            // The frame-set table sits right after the animation records, so it is reached only if
            // every record above was read or skipped to its exact length.
            int frameSetOffsets[] = new int[j + 1];
            for(int k = 0; k < frameSetOffsets.length; k++)
                frameSetOffsets[k] = datainputstream.readInt();

            // Bits come only from the requested ids, so frame sets used by no requested animation
            // stay unread.
            for(int j1 = 0; j1 < ids.length; j1++)
                animations[ids[j1]].markUsed(used);

            // Frame set k1 is bit k1 % 64 of word k1 / 64, e.g. 70 is bit 6 of word 1; the loop
            // stops at whichever of frameSets or the stored count is shorter.
            for(int k1 = 0; k1 < frameSets.length && k1 < frameSetOffsets.length - 1; k1++)
                if((used[k1 / 64] & 1L << k1 % 64) != 0L)
                    frameSets[k1] = FrameSet.read(datainputstream);
                else
                    datainputstream.skip(frameSetOffsets[k1 + 1] - frameSetOffsets[k1]);

            datainputstream.close();
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
        return animations;
    }

    /**
     * Finds the position of id i in entryIds by linear search, then uses entryIndexes at that
     * position to pick from the static pictures array.
     */
    protected final FrameSet getPicture(int i) {
        int j;
        for(j = 0; j < entryCount && entryIds[j] != i; j++);
        return pictures[entryIndexes[j]];
    }

    /**
     * Keeps entryIds, entryIndexes, entryLinks and the offset arrays, so markUsed and getPicture
     * still work after release.
     */
    public final void release() {
        tileFlags = null;
        tileData = null;
        tileLayer = null;
        extraFlags = null;
        stateLengths = null;
        stateData = null;
        stateSlots = null;
        pointSlots = null;
        hitOffsets = null;
        pointData = null;
    }

    /**
     * Sets one bit for each entry id and each of its links; used needs at least highest id / 64 +
     * 1 words, e.g. id 130 sets bit 2 of word 2.
     */
    public final void markUsed(long used[]) {
        for(int i = 0; i < entryIds.length; i++) {
            used[entryIds[i] / 64] |= 1L << entryIds[i] % 64;
            for(int j = 0; j < entryLinks[i].length; j++)
                used[entryLinks[i][j] / 64] |= 1L << entryLinks[i][j] % 64;

        }

    }

    public short entryCount;
    protected short entryIds[];
    protected short entryIndexes[];
    private short entryNeighbours[][];
    protected short entryLinks[][];
    private short flagCount;
    protected int tileFlags[];
    private short tileCount;
    protected byte tileData[];
    protected byte tileLayer[];
    protected short tileOffsets[];
    private short extraCount;
    protected int extraFlags[];
    private short stateCount;
    private byte stateLengths[];
    protected byte stateData[];
    protected short stateOffsets[];
    private short hitCount;
    protected short stateSlots[];
    private short gridCount;
    private short pathCount;
    protected short pointSlots[];
    protected short hitOffsets[];
    private short dataCount;
    private byte pointData[];
    protected short pathSlots[];
    /**
     * Shared by every instance; getPicture reads it, but nothing in this class assigns it.
     */
    public static FrameSet pictures[];
}
