/*
 * Holds a part-based animation: a set of parts, each drawn from a picture in the shared static
 * pictures array, plus per-animation frame lists that place those parts. read fills every table
 * from a stream in a fixed order. Each frame is two shorts in frameData: the first packs a pose
 * index (bits 0-9) and a delay in ticks (bits 10-14), and the second packs layer, box, priority
 * and blend nibbles. paintStates picks each part's picture, drawFrame decodes the pose's part
 * words, and advance steps a two-short cursor of frame index and tick. setPictures must be called
 * before painting.
 */
package org.garsario.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class BoneAnimation {

    public BoneAnimation() {
    }

    /**
     * The reads for partLinks use a short count and those for partAlternates a byte count. Any
     * exception, checked or not, reaches the caller unchanged through sneakyThrow. copyStates at
     * the end allocates the zeroed partStates; the copy it returns is discarded.
     */
    public static BoneAnimation read(DataInputStream datainputstream) {
        try {
            BoneAnimation boneanimation = new BoneAnimation();
            boneanimation.partCount = datainputstream.readShort();
            boneanimation.partIds = new short[boneanimation.partCount];
            // currentPictures starts equal to partIds, so each part draws from its base picture
            // until paintStates picks an alternate.
            boneanimation.currentPictures = new short[boneanimation.partCount];
            boneanimation.partLinks = new short[boneanimation.partCount][];
            boneanimation.partAlternates = new short[boneanimation.partCount][];
            for(int i = 0; i < boneanimation.partCount; i++) {
                boneanimation.partIds[i] = datainputstream.readShort();
                boneanimation.currentPictures[i] = boneanimation.partIds[i];
            }

            for(int j = 0; j < boneanimation.partCount; j++) {
                short count = datainputstream.readShort();
                boneanimation.partLinks[j] = new short[count];
                for(int i1 = 0; i1 < count; i1++)
                    boneanimation.partLinks[j][i1] = datainputstream.readShort();

            }

            for(int k = 0; k < boneanimation.partCount; k++) {
                byte count = datainputstream.readByte();
                boneanimation.partAlternates[k] = new short[count];
                for(int j1 = 0; j1 < count; j1++)
                    boneanimation.partAlternates[k][j1] = datainputstream.readShort();

            }

            boneanimation.wordCount = datainputstream.readShort();
            boneanimation.sourceIds = new int[boneanimation.wordCount];
            for(int l = 0; l < boneanimation.wordCount; l++)
                boneanimation.sourceIds[l] = datainputstream.readInt();

            boneanimation.sequenceCount = datainputstream.readShort();
            // Two bytes of sequenceData per pose: getFrameRect uses the first as a shapeData group
            // and the second as a shapeWords group.
            boneanimation.sequenceData = new byte[boneanimation.sequenceCount << 1];
            datainputstream.readFully(boneanimation.sequenceData);
            // partSpans gives the number of part words per pose, and partOffsets gives where that
            // pose's words start in partWords.
            boneanimation.partSpans = new byte[boneanimation.sequenceCount];
            datainputstream.readFully(boneanimation.partSpans);
            boneanimation.partOffsets = new short[boneanimation.sequenceCount + 1];
            for(int i1 = 0; i1 < boneanimation.partOffsets.length; i1++)
                boneanimation.partOffsets[i1] = datainputstream.readShort();

            boneanimation.extraWords = datainputstream.readShort();
            boneanimation.partWords = new int[boneanimation.extraWords];
            for(int j2 = 0; j2 < boneanimation.extraWords; j2++)
                boneanimation.partWords[j2] = datainputstream.readInt();

            boneanimation.frameCount = datainputstream.readShort();
            // Per animation, frameIndices picks a five-byte frameInfo record, frameLengths is the
            // frame count and frameOffsets is where its frames start in frameData.
            boneanimation.frameIndices = new byte[boneanimation.frameCount];
            datainputstream.readFully(boneanimation.frameIndices);
            boneanimation.frameLengths = new byte[boneanimation.frameCount];
            datainputstream.readFully(boneanimation.frameLengths);
            boneanimation.frameOffsets = new short[boneanimation.frameCount + 1];
            for(int k1 = 0; k1 < boneanimation.frameOffsets.length; k1++)
                boneanimation.frameOffsets[k1] = datainputstream.readShort();

            boneanimation.stateCount = datainputstream.readShort();
            // Two shorts per frame, with stateCount frames across all animations.
            boneanimation.frameData = new short[boneanimation.stateCount << 1];
            for(int l2 = 0; l2 < boneanimation.frameData.length; l2++)
                boneanimation.frameData[l2] = datainputstream.readShort();

            boneanimation.gridCount = datainputstream.readShort();
            boneanimation.sizeCount = datainputstream.readShort();
            // Four shorts per group in both tables; all shapeData shorts come before all
            // shapeWords shorts in the stream.
            boneanimation.shapeData = new short[boneanimation.gridCount << 2];
            boneanimation.shapeWords = new short[boneanimation.sizeCount << 2];
            for(int i3 = 0; i3 < boneanimation.shapeData.length; i3++)
                boneanimation.shapeData[i3] = datainputstream.readShort();

            for(int i2 = 0; i2 < boneanimation.shapeWords.length; i2++)
                boneanimation.shapeWords[i2] = datainputstream.readShort();

            boneanimation.infoCount = datainputstream.readShort();
            boneanimation.frameInfo = new byte[boneanimation.infoCount * 5];
            datainputstream.readFully(boneanimation.frameInfo);
            boneanimation.copyStates();
            return boneanimation;
        }
        catch(Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Installs the picture array shared by every instance; part ids and alternates index into it.
     */
    public static void setPictures(FrameSet frameSets[]) {
        pictures = frameSets;
    }

    public static FrameSet[] getPictures() {
        return pictures;
    }

    public final int getFrameCount(int i) {
        return frameLengths[i];
    }

    /**
     * Low nibble of the frame's second short.
     */
    public final int getLayer(int i, int j) {
        return frameData[frameOffsets[i] + ((j << 1) + 1)] & 0xf;
    }

    /**
     * Ticks elapsed in animation i up to the cursor: the delays of all frames before cursor[0],
     * plus cursor[1]. With delays 3, 2, 4 and cursor {2, 1}, it returns 3 + 2 + 1 = 6.
     */
    public final int getFrameOffset(int i, short cursor[]) {
        int j = 0;
        for(int k = 0; k < cursor[0]; k++)
            j += frameData[frameOffsets[i] + (k << 1)] >> 10 & 0x1f;

        return cursor[1] + j;
    }

    public final void release() {
        sourceIds = null;
        sequenceData = null;
        partSpans = null;
        partWords = null;
        frameIndices = null;
        frameLengths = null;
        frameData = null;
        shapeData = null;
        shapeWords = null;
        frameInfo = null;
    }

    /**
     * Uses partStates, which read allocates zero-filled and nothing here changes, so each part
     * uses its base picture with a low byte of 0.
     */
    public final void paint(Graphics g, int i, int j, int k, int l, boolean flag) {
        paintStates(g, i, j, k, l, flag, partStates);
    }

    /**
     * A null states falls back to partStates. The chosen pictures stay in currentPictures after
     * the call, so a later drawFrame alone reuses them.
     */
    public final void paintStates(Graphics g, int i, int j, int k, int l, boolean flag, short states[]) {
        short activeStates[];
        if(states == null)
            activeStates = partStates;
        else
            activeStates = states;
        // high byte selects an alternate picture, low byte is passed to shareFrames
        for(int i1 = 0; i1 < partCount; i1++) {
            int j1 = activeStates[i1] >> 8 & 0xff;
            int k1 = activeStates[i1] & 0xff;
            // A high byte n above zero picks alternate n - 1 of the part; e.g. state 0x0203 uses
            // the part's second alternate and passes 3 to shareFrames.
            currentPictures[i1] = j1 != 0 ? partAlternates[i1][j1 - 1] : partIds[i1];
            // The chosen picture is given the base picture and the low byte, even when the chosen
            // picture is the base picture itself.
            pictures[currentPictures[i1]].shareFrames(pictures[partIds[i1]], k1);
        }

        drawFrame(g, i, j, k, l, flag);
    }

    /**
     * Draws the frame at cursor[0] and only then advances, so the next call draws the following
     * tick.
     */
    public final void paintSequence(Graphics g, int i, short cursor[], int j, int k, boolean flag) {
        paintStates(g, i, cursor[0], j, k, flag, partStates);
        advance((short)i, cursor);
    }

    /**
     * Same as paintSequence, but with part states supplied by the caller.
     */
    public final void paintSequenceAt(Graphics g, int i, short cursor[], int j, int k, boolean flag, short states[]) {
        paintStates(g, i, cursor[0], j, k, flag, states);
        advance((short)i, cursor);
    }

    /**
     * Counts one tick; when cursor[1] reaches the current frame's delay, it moves to the next
     * frame and wraps to frame 0 after the last. With delays 3 and 2, {0, 2} becomes {1, 0}, and
     * {1, 1} ends as {0, 0}.
     */
    public final void advance(short animation, short cursor[]) {
        cursor[1]++;
        if(cursor[1] >= (frameData[frameOffsets[animation] + (cursor[0] << 1)] >> 10 & 0x1f)) {
            cursor[1] = 0;
            cursor[0]++;
            if(cursor[0] >= frameLengths[animation])
                cursor[0] = 0;
        }
    }

    /**
     * Same bitmap layout as AnimationData.markUsed, over part ids and their alternates; partLinks
     * are not marked.
     */
    public final void markUsed(long used[]) {
        for(int i = 0; i < partIds.length; i++) {
            used[partIds[i] / 64] |= 1L << partIds[i] % 64;
            for(int j = 0; j < partAlternates[i].length; j++)
                used[partAlternates[i][j] / 64] |= 1L << partAlternates[i][j] % 64;

        }

    }

    /**
     * True when any of the layer, box, priority or blend nibbles is set.
     */
    public final boolean hasFlag(int i, int j) {
        return frameData[frameOffsets[i] + ((j << 1) + 1)] != 0;
    }

    /**
     * Allocates the zero-filled partStates on the first call and returns a separate copy each
     * time, so editing the copy leaves partStates unchanged.
     */
    public final short[] copyStates() {
        if(partStates == null)
            partStates = new short[partCount];
        short copy[] = new short[partCount];
        System.arraycopy(partStates, 0, copy, 0, partCount);
        return copy;
    }

    /**
     * Type 1 reads the pose's first sequenceData byte as a four-short group in shapeData, and type
     * 2 reads the second byte as a group in shapeWords; a byte of 3 copies shorts 12 to 15. The
     * result is a static buffer shared by all instances and overwritten by the next call of the
     * same type; any other type gives null.
     */
    public final short[] getFrameRect(byte type, int i, int j) {
        int k = frameData[frameOffsets[i] + (j << 1)] & 0x3ff;
        switch(type) {
        case 1:
            int l = (sequenceData[k << 1] & 0xff) << 2;
            System.arraycopy(shapeData, l, shapeDataRect, 0, 4);
            return shapeDataRect;

        case 2:
            int i1 = (sequenceData[(k << 1) + 1] & 0xff) << 2;
            System.arraycopy(shapeWords, i1, shapeWordsRect, 0, 4);
            return shapeWordsRect;
        }
        return null;
    }

    /**
     * Byte 0 of the animation's five-byte frameInfo record; getHeight reads byte 1 and getAnchor
     * byte 3, all as signed bytes.
     */
    public final int getWidth(int i) {
        return frameInfo[frameIndices[i] * 5];
    }

    public final int getBoxIndex(int i, int j) {
        return (frameData[frameOffsets[i] + ((j << 1) + 1)] & 0xf0) >> 4;
    }

    /**
     * Draws every part word of the pose named by frame j of animation i at (k, l), negating x
     * offsets when flag is set. Each part draws from the currentPictures entry of the part whose
     * id matches the high half of its sourceIds word, so it uses whatever pictures the last
     * paintStates chose, or the base ones.
     */
    public final void drawFrame(Graphics g, int i, int j, int k, int l, boolean flag) {
        int i1 = frameData[frameOffsets[i] + (j << 1)] & 0x3ff;
        for(int k1 = 0; k1 < partSpans[i1]; k1++) {
            // packed part word: bits 28-30 transform, 18-27 source, 9-17 signed x, 0-8 signed y
            int k2 = partOffsets[i1] + k1;
            int i2 = partWords[k2] >> 18 & 0x3ff;
            int j2 = partWords[k2] >> 9 & 0x1ff;
            int l2 = partWords[k2] & 0x1ff;
            int i3 = partWords[k2] >> 28 & 7;
            // Sign-extends the 9-bit offsets: 0x1FF becomes -1, and 0x100 becomes -256.
            if((j2 & 0x100) != 0)
                j2 |= 0xfffffe00;
            if((l2 & 0x100) != 0)
                l2 |= 0xfffffe00;
            // The high 16 bits name the part id, and the low 16 bits name the frame within that
            // part's picture.
            int j3 = sourceIds[i2] >> 16 & 0xffff;
            int k3 = 0xffff & sourceIds[i2];
            int l3 = 0;
            while(l3 < partCount && partIds[l3] != j3)
                l3++;
            FrameSet frameset = pictures[currentPictures[l3]];
            // Mirroring swaps transform codes 0 and 4 and codes 2 and 5, maps 1 to 6 and 3 to 7,
            // and reflects x, so a part at x 10 with width 16 is drawn at -26.
            if(flag) {
                if(i3 == 0)
                    i3 = 4;
                else
                if(i3 == 4)
                    i3 = 0;
                else
                if(i3 == 2)
                    i3 = 5;
                else
                if(i3 == 5)
                    i3 = 2;
                else
                if(i3 == 1)
                    i3 = 6;
                else
                if(i3 == 3)
                    i3 = 7;
                // Transforms 6 and 7 reflect using the frame's height instead of its width.
                if(i3 == 6 || i3 == 7)
                    j2 = -j2 - frameset.getHeight(k3);
                else
                    j2 = -j2 - frameset.getWidth(k3);
            }
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            frameset.draw(g, k3, k + j2, l + l2, 20, i3);
        }

    }

    public final int getHeight(int i) {
        return frameInfo[frameIndices[i] * 5 + 1];
    }

    public final int getPriority(int i, int j) {
        return (frameData[frameOffsets[i] + ((j << 1) + 1)] & 0xf00) >> 8;
    }

    public final int getAnchor(int i) {
        return frameInfo[frameIndices[i] * 5 + 3];
    }

    public final int getBlend(int i, int j) {
        return (frameData[frameOffsets[i] + ((j << 1) + 1)] & 0xf000) >> 12;
    }

    /**
     * Sum of all frame delays of animation i; e.g. delays 3, 2, 4 total 9.
     */
    public final int getTotalDuration(int i) {
        int j = 0;
        for(int k = 0; k < frameLengths[i]; k++)
            j += frameData[frameOffsets[i] + (k << 1)] >> 10 & 0x1f;

        return j;
    }

    /**
     * Bits 10-14 of the frame's first short; the mask also drops the sign bits carried in by the
     * shift.
     */
    public final int getDelay(int i, int j) {
        return frameData[frameOffsets[i] + (j << 1)] >> 10 & 0x1f;
    }

    // Rethrows any exception from read without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private short partCount;
    private short partIds[];
    /**
     * Picture index each part draws with, set by paintStates.
     */
    private short currentPictures[];
    private short partLinks[][];
    private short partAlternates[][];
    private short wordCount;
    private int sourceIds[];
    private short sequenceCount;
    private byte sequenceData[];
    private byte partSpans[];
    private short partOffsets[];
    private short extraWords;
    private int partWords[];
    public short frameCount;
    private byte frameIndices[];
    private byte frameLengths[];
    private short frameOffsets[];
    private short stateCount;
    private short frameData[];
    private short gridCount;
    private short sizeCount;
    private short shapeData[];
    private short shapeWords[];
    private short infoCount;
    private byte frameInfo[];
    private short partStates[];
    private static FrameSet pictures[];
    /**
     * Reused result buffers for getFrameRect, shared by all instances.
     */
    private static short shapeDataRect[] = new short[4];
    private static short shapeWordsRect[] = new short[4];

}
