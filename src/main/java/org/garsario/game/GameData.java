/*
 * Reads every static game table from one binary resource into static arrays, done once by load.
 * The file is a fixed run of sections: header names, entries, records, articles, lists, units,
 * links and stages. Each reader continues exactly where the previous one stopped, so the call
 * order in load must match the file layout. Numbers are big-endian and strings use
 * DataInputStream's length-prefixed UTF form. Each reader rethrows any failure unchecked; load
 * catches and prints Exceptions, so a read failure stops all later sections from being read.
 */
package org.garsario.game;

import java.io.DataInputStream;
import java.io.IOException;

import lt.resource.GRAS;

public final class GameData {

    private static int titleCount;
    private static String[] categoryNames;
    /**
     * One row per entry with three strings each, filled in file order.
     */
    public static String[][] entryTexts;
    public static short[][] entryStats;
    /**
     * Indexed [unit][category][4]. The middle dimension is sized from the header's category count,
     * so it depends on readHeader having run first.
     */
    public static short[][][] unitCategoryData;
    private static int categoryCount;
    private static String[] tagNames;
    public static String[][] recordTexts;
    public static short[][] entryValues;
    private static int markerCount;
    private static String[] titleNames;
    public static String[][] articleTexts;
    public static short[][] recordStats;
    private static String[] markerNames;
    public static String[][] unitTexts;
    public static short[][] recordValues;
    private static String[][] chainTexts;
    public static short[][] articleStats;
    private static String[][] linkTexts;
    public static short[][] articleValues;
    private static String[][] stageTexts;
    public static short[][] chainValues;
    /**
     * Each row holds a flat list of pairs, so its length is always even.
     */
    public static short[][] chainPairs;
    public static short[][] unitRefs;
    public static short[][] linkPrimary;
    public static short[][] linkSecondary;
    public static short[][] linkTertiary;
    private static short[][] markerData;
    private static short[][] entryRefs;
    private static short[][] entryPairs;
    private static short[][] recordRefs;
    private static short[][] articlePairs;
    private static short[][] unitStats;
    private static short[][] unitExtra;
    private static short[][] unitPairs;
    private static short[][] linkHeader;
    private static short[][] stageStats;
    private static short[][] stageRefs;
    private static short[][] stageValues;

    /**
     * Must complete before any public table is used. Calling it again rebuilds every table from
     * the start of the file.
     */
    public static void load() {
        Runtime.getRuntime().freeMemory();
        try {
            DataInputStream f;
            // The DataInputStream reads straight from this resource stream, so each section reader
            // advances the same shared position.
            f = new DataInputStream(GRAS.getResourceAsStream("/bin/gameData.bin"));
            int i;
            // section offset table, read past but not used
            int[] offsets;
            // The entry count is one byte. Its table holds one more int than that count, and every
            // int must be consumed to reach the header.
            offsets = new int[f.readByte() + 1];
            for (i = 0; i < offsets.length; i++) offsets[i] = f.readInt();
            // readHeader must run before readUnits, because it sets categoryCount, which sizes
            // each unit's category block.
            readHeader(f);
            readEntries(f);
            readRecords(f);
            readArticles(f);
            readLists(f);
            readUnits(f);
            readLinks(f);
            readStages(f);
            f.close();
        } catch (Exception e) {
            // An Error thrown by a reader is not an Exception, so it is not caught here and
            // escapes load.
            e.printStackTrace();
        }
    }

    /**
     * Four name lists, each prefixed by a signed one-byte count. The marker list also carries four
     * shorts per name, read right after that name.
     */
    private static void readHeader(DataInputStream f) {
        try {
            // A leading byte of the section is consumed and ignored.
            f.readByte();
            int i, j;
            // categoryCount is kept in a field because readUnits needs it later.
            categoryNames = new String[categoryCount = f.readByte()];
            for (i = 0; i < categoryCount; i++) categoryNames[i] = f.readUTF();
            tagNames = new String[f.readByte()];
            for (i = 0; i < tagNames.length; i++) tagNames[i] = f.readUTF();
            titleNames = new String[titleCount = f.readByte()];
            for (i = 0; i < titleCount; i++) titleNames[i] = f.readUTF();
            markerNames = new String[markerCount = f.readByte()];
            markerData = new short[markerCount][4];
            for (i = 0; i < markerCount; i++) {
                markerNames[i] = f.readUTF();
                for (j = 0; j < 4; j++) markerData[i][j] = f.readShort();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Reads a one-byte signed count and then that many shorts. A count of 0 yields an empty array,
     * never null.
     */
    private static short[] readShortArray(DataInputStream f) throws IOException {
        byte s;
        s = f.readByte();
        int i;
        short p[];
        p = new short[s];
        for (i = 0; i < s; i++) p[i] = f.readShort();
        return p;
    }

    /**
     * Each entry is three strings, twelve shorts, then three variable-length short arrays in the
     * fixed order refs, values, pairs.
     */
    private static void readEntries(DataInputStream f) {
        try {
            int s;
            s = f.readByte();
            // the count is stored as an unsigned byte
            if (s < 0) s += 256;
            int i;

            // The rows of entryTexts and entryStats are allocated here at fixed width. The three
            // jagged tables get their rows from the helper readers.
            entryTexts = new String[s][3];
            entryStats = new short[s][12];
            entryRefs = new short[s][];
            entryPairs = new short[s][];
            entryValues = new short[s][];

            for (i = 0; i < s; i++) {
                entryTexts[i][0] = f.readUTF();
                entryTexts[i][1] = f.readUTF();
                entryTexts[i][2] = f.readUTF();
                entryStats[i][0] = f.readShort();
                entryStats[i][1] = f.readShort();
                entryStats[i][2] = f.readShort();
                entryStats[i][3] = f.readShort();
                entryStats[i][4] = f.readShort();
                entryStats[i][5] = f.readShort();
                entryStats[i][6] = f.readShort();
                entryStats[i][7] = f.readShort();
                entryStats[i][8] = f.readShort();
                entryStats[i][9] = f.readShort();
                entryStats[i][10] = f.readShort();
                entryStats[i][11] = f.readShort();
                entryRefs[i] = readByteLengthShortArray(f);
                entryValues[i] = readShortArray(f);
                // Example: a stored 3 yields six shorts, which are three pairs.
                entryPairs[i] = readDoubledLengthShortArray(f);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // the stored length counts pairs, so twice as many shorts follow
    private static short[] readDoubledLengthShortArray(DataInputStream f) throws IOException {
        int s;
        s = f.readByte();
        // Doubling happens after the sign of the stored byte is kept, so only stored values 0–127
        // give a usable length.
        s <<= 1;
        int i;
        short p[];
        p = new short[s];
        for (i = 0; i < s; i++) p[i] = f.readShort();
        return p;
    }

    /**
     * Same layout as an entry but with nine stats and no pair list. Its count is a signed byte, so
     * the usable range is 0–127 records.
     */
    private static void readRecords(DataInputStream f) {
        try {
            int i;
            byte b0;
            b0 = f.readByte();
            recordTexts = new String[b0][3];
            recordStats = new short[b0][9];
            recordRefs = new short[b0][];
            recordValues = new short[b0][];
            for (i = 0; i < b0; i++) {
                recordTexts[i][0] = f.readUTF();
                recordTexts[i][1] = f.readUTF();
                recordTexts[i][2] = f.readUTF();
                recordStats[i][0] = f.readShort();
                recordStats[i][1] = f.readShort();
                recordStats[i][2] = f.readShort();
                recordStats[i][3] = f.readShort();
                recordStats[i][4] = f.readShort();
                recordStats[i][5] = f.readShort();
                recordStats[i][6] = f.readShort();
                recordStats[i][7] = f.readShort();
                recordStats[i][8] = f.readShort();
                recordRefs[i] = readByteLengthShortArray(f);
                recordValues[i] = readShortArray(f);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Reads the same layout as readShortArray: a one-byte length, then that many shorts.
     */
    private static short[] readByteLengthShortArray(DataInputStream f) throws IOException {
        byte s;
        s = f.readByte();
        int i;
        short p[];
        p = new short[s];
        for (i = 0; i < s; i++) p[i] = f.readShort();
        return p;
    }

    /**
     * Eight stats per article, followed by a value list and a pair list.
     */
    private static void readArticles(DataInputStream f) {
        try {
            int i;
            byte s;
            s = f.readByte();
            articleTexts = new String[s][3];
            articleStats = new short[s][8];
            articleValues = new short[s][];
            articlePairs = new short[s][];
            for (i = 0; i < s; i++) {
                articleTexts[i][0] = f.readUTF();
                articleTexts[i][1] = f.readUTF();
                articleTexts[i][2] = f.readUTF();
                articleStats[i][0] = f.readShort();
                articleStats[i][1] = f.readShort();
                articleStats[i][2] = f.readShort();
                articleStats[i][3] = f.readShort();
                articleStats[i][4] = f.readShort();
                articleStats[i][5] = f.readShort();
                articleStats[i][6] = f.readShort();
                articleStats[i][7] = f.readShort();
                articleValues[i] = readShortArray(f);
                articlePairs[i] = readDoubledLengthShortArray(f);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Each list stores one string, then two short-counted arrays. The second count is doubled
     * because it counts pairs.
     */
    private static void readLists(DataInputStream f) {
        try {
            int i, j, k;
            byte s;
            s = f.readByte();
            chainTexts = new String[s][2];
            chainValues = new short[s][8];
            chainPairs = new short[s][];
            for (i = 0; i < s; i++) {
                chainTexts[i][0] = f.readUTF();
                j = f.readShort();
                // The row's real length comes from the stored count and replaces the row allocated
                // with the table.
                chainValues[i] = new short[j];
                for (k = 0; k < j; k++) chainValues[i][k] = f.readShort();
                // The shift is applied to the int result, so a stored count up to 32767 doubles
                // without wrapping.
                j = f.readShort() << 1;
                chainPairs[i] = new short[j];
                for (k = 0; k < j; k++) chainPairs[i][k] = f.readShort();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Each unit is two strings, fifteen stats, a counted block of category rows, five extra
     * shorts, a pair list and a ref list, read in that order.
     */
    private static void readUnits(DataInputStream f) {
        try {
            int i, j, k;
            byte s;
            s = f.readByte();
            unitTexts = new String[s][2];
            unitStats = new short[s][15];
            unitCategoryData = new short[s][categoryCount][4];
            unitExtra = new short[s][5];
            unitPairs = new short[s][];
            unitRefs = new short[s][];
            for (i = 0; i < s; i++) {
                unitTexts[i][0] = f.readUTF();
                unitTexts[i][1] = f.readUTF();
                unitStats[i][0] = f.readShort();
                unitStats[i][1] = f.readShort();
                unitStats[i][2] = f.readShort();
                unitStats[i][3] = f.readShort();
                unitStats[i][4] = f.readShort();
                unitStats[i][5] = f.readShort();
                unitStats[i][6] = f.readShort();
                unitStats[i][7] = f.readShort();
                unitStats[i][8] = f.readShort();
                unitStats[i][9] = f.readShort();
                unitStats[i][10] = f.readShort();
                unitStats[i][11] = f.readShort();
                unitStats[i][12] = f.readShort();
                unitStats[i][13] = f.readShort();
                unitStats[i][14] = f.readShort();
                // The stored count of category rows must not exceed categoryCount, or the write
                // overruns the row. Rows past the count stay zero.
                j = f.readShort();
                for (k = 0; k < j; k++) {
                    unitCategoryData[i][k][0] = f.readShort();
                    unitCategoryData[i][k][1] = f.readShort();
                    unitCategoryData[i][k][2] = f.readShort();
                    unitCategoryData[i][k][3] = f.readShort();
                }
                // These five shorts follow the category block directly, so a wrong row count
                // misaligns everything after it.
                unitExtra[i][0] = f.readShort();
                unitExtra[i][1] = f.readShort();
                unitExtra[i][2] = f.readShort();
                unitExtra[i][3] = f.readShort();
                unitExtra[i][4] = f.readShort();
                j = f.readShort() << 1;
                unitPairs[i] = new short[j];
                for (k = 0; k < j; k++) unitPairs[i][k] = f.readShort();
                unitRefs[i] = readByteLengthShortArray(f);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Two strings and two header shorts, then three arrays, each prefixed by its own short count.
     */
    private static void readLinks(DataInputStream f) {
        try {
            int i, j, k;
            byte s;
            s = f.readByte();
            linkTexts = new String[s][2];
            linkHeader = new short[s][2];
            linkPrimary = new short[s][];
            linkSecondary = new short[s][];
            linkTertiary = new short[s][];
            for (i = 0; i < s; i++) {
                linkTexts[i][0] = f.readUTF();
                linkTexts[i][1] = f.readUTF();
                linkHeader[i][0] = f.readShort();
                linkHeader[i][1] = f.readShort();
                j = f.readShort();
                linkPrimary[i] = new short[j];
                for (k = 0; k < j; k++) linkPrimary[i][k] = f.readShort();
                j = f.readShort();
                linkSecondary[i] = new short[j];
                for (k = 0; k < j; k++) linkSecondary[i][k] = f.readShort();
                j = f.readShort();
                linkTertiary[i] = new short[j];
                for (k = 0; k < j; k++) linkTertiary[i][k] = f.readShort();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Two strings, sixteen stats, then a ref list and a value list, the same tail as records.
     */
    private static void readStages(DataInputStream f) {
        try {
            byte s;
            int i;
            s = f.readByte();
            stageTexts = new String[s][2];
            stageStats = new short[s][16];
            stageRefs = new short[s][];
            stageValues = new short[s][];
            for (i = 0; i < s; i++) {
                stageTexts[i][0] = f.readUTF();
                stageTexts[i][1] = f.readUTF();
                stageStats[i][0] = f.readShort();
                stageStats[i][1] = f.readShort();
                stageStats[i][2] = f.readShort();
                stageStats[i][3] = f.readShort();
                stageStats[i][4] = f.readShort();
                stageStats[i][5] = f.readShort();
                stageStats[i][6] = f.readShort();
                stageStats[i][7] = f.readShort();
                stageStats[i][8] = f.readShort();
                stageStats[i][9] = f.readShort();
                stageStats[i][10] = f.readShort();
                stageStats[i][11] = f.readShort();
                stageStats[i][12] = f.readShort();
                stageStats[i][13] = f.readShort();
                stageStats[i][14] = f.readShort();
                stageStats[i][15] = f.readShort();
                stageRefs[i] = readByteLengthShortArray(f);
                stageValues[i] = readShortArray(f);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // lets checked exceptions pass through without being declared
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // After erasure the cast does nothing, so the original throwable is thrown unchanged. The
        // declared return value is never produced; it only lets callers write a throw statement.
        throw (T)thrown;
    }
}
