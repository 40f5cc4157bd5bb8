/*
 * Reads the flyer binary resource as five length-prefixed tables in a fixed order and keeps only
 * the last two in static fields. Each table starts with a short group count. Each group then has a
 * short record count followed by fixed-width records. The stream has no markers, so the read order
 * must match the file layout exactly. On a read failure the stack trace is printed, and fields not
 * yet assigned keep their earlier values, which are null on a first load.
 */
package org.garsario.game;

import java.io.DataInputStream;
import java.io.IOException;

import lt.resource.GRAS;

public final class FlyerDataLoader {
	static short[][] byteTable;
	static short[][][] tripleTable;

	public static void load() {
		DataInputStream stream = null;
		try {
			stream = new DataInputStream(GRAS.getResourceAsStream("/bin/flyer.bin"));
			// the first three tables are read only to advance the stream
			readTriples(stream);
			readSpriteEntries(stream);
			readFiveShortGroups(stream);
			byteTable = readByteTable(stream);
			tripleTable = readTripleGroups(stream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static short[][] readByteTable(DataInputStream in) throws IOException {
		short[][] result;
		// Each group's count is a number of byte pairs, so the array is twice that length. A count
		// of 3 reads 6 signed bytes, each widened to a short.
		int count = in.readShort();
		result = new short[count][];
		for (int i = 0; i < count; i++) {
			short[] pairs = new short[in.readShort() << 1];
			for (int j = 0; j < pairs.length; j++) {
				pairs[j] = in.readByte();
			}
			result[i] = pairs;
		}
		return result;
	}

	/**
	 * Each record is three shorts. The result is discarded by load; the call only moves the stream
	 * past this table.
	 */
	private static short[][][] readTriples(DataInputStream in) throws IOException {

		short[][][] result;
		int count = in.readShort();
		result = new short[count][][];
		for (int i = 0; i < count; i++) {
			short[][] triples = new short[in.readShort()][];
			for (int j = 0; j < triples.length; j++) {
				triples[j] = new short[] { in.readShort(), in.readShort(), in.readShort() };
			}
			result[i] = triples;
		}
		return result;

	}

	/**
	 * Each record is 14 shorts. Field 4 is rewritten from degrees into a 256-step angle; the other
	 * fields are kept as read.
	 */
	private static short[][][] readSpriteEntries(DataInputStream in) throws IOException {

		short[][][] result;
		int count = in.readShort();
		result = new short[count][][];
		for (int i = 0; i < count; i++) {
			short[][] entries = new short[in.readShort()][];
			for (int j = 0; j < entries.length; j++) {
				short[] entry = new short[14];
				entry[0] = in.readShort();
				entry[1] = in.readShort();
				entry[2] = in.readShort();
				entry[3] = in.readShort();
				entry[4] = in.readShort();
				// degrees converted to a 256-step angle
				if (entry[4] < 0)
					entry[4] = (short) (entry[4] + 360);
				// Worked example: -90 first becomes 270, then 256 - (270*256/360) = 256 - 192 =
				// 64. An input of 0 yields 256, because no wrap to 0 is applied. Values below -360
				// stay negative after the single +360.
				entry[4] = (short) (256 - ((entry[4] << 8) / 360));

				entry[5] = in.readShort();
				entry[6] = in.readShort();
				entry[7] = in.readShort();
				entry[8] = in.readShort();
				entry[9] = in.readShort();
				entry[10] = in.readShort();
				entry[11] = in.readShort();
				entry[12] = in.readShort();
				entry[13] = in.readShort();
				entries[j] = entry;
			}
			result[i] = entries;
		}
		return result;

	}

	/**
	 * Each record is five shorts; this table is read only to reach the next one.
	 */
	private static short[][][] readFiveShortGroups(DataInputStream in) throws IOException {


		short[][][] result;
		int count = in.readShort();
		result = new short[count][][];
		for (int i = 0; i < count; i++) {
			short[][] entries = new short[in.readShort()][];
			for (int j = 0; j < entries.length; j++) {
				entries[j] = new short[] { in.readShort(), in.readShort(),in.readShort(), in.readShort(), in.readShort() };
			}
			result[i] = entries;
		}
		return result;

	}

	/**
	 * Same layout as readTriples: three shorts per record. The result is kept in tripleTable.
	 */
	private static short[][][] readTripleGroups(DataInputStream in) throws IOException {

		short[][][] result;
		int count = in.readShort();
		result = new short[count][][];
		for (int i = 0; i < count; i++) {
			short[][] triples = new short[in.readShort()][];
			for (int j = 0; j < triples.length; j++) {
				triples[j] = new short[] { in.readShort(), in.readShort(), in.readShort() };
			}
			result[i] = triples;
		}
		return result;

	}

}
