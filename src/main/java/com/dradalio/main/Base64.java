/*
 * Converts bytes to and from standard Base64 text with '=' padding, using two lookup tables built
 * once in the static initializer. encode packs each group of three bytes into 24 bits and writes
 * four characters. decode removes whitespace, decodes every quartet but the last, then decodes the
 * last one on its own so it can handle padding. decode returns null for malformed input instead of
 * throwing.
 */
package com.dradalio.main;

public final class Base64 {

	private static final char[] ENCODE_TABLE;
	private static final byte[] DECODE_TABLE = new byte[128];

	static {
		int i;
		int j;
		for (i = 0; i < DECODE_TABLE.length; i++) {
			// -1 marks characters outside the alphabet, including '='.
			DECODE_TABLE[i] = -1;
		}
		for (i = 'A'; i <= 'Z'; i++) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (i = 'a'; i <= 'z'; i++) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
		for (i = '0'; i <= '9'; i++) {
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}

		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		ENCODE_TABLE = new char[64];

		for (i = 0; i <= 25; i++) {
			ENCODE_TABLE[i] = (char) ('A' + i);
		}
		for (i = 26, j = 0; i <= 51; i++, j++) {
			ENCODE_TABLE[i] = (char) ('a' + j);
		}
		for (i = 52, j = 0; i <= 61; i++, j++) {
			ENCODE_TABLE[i] = (char) ('0' + j);
		}

		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}
	private static boolean isBase64Char(char ch) {
		// Checking the range first keeps characters of 128 or more from indexing past the table.
		return ch < 128 && DECODE_TABLE[ch] != -1;
	}

	private static boolean isPadding(char ch) {
		return ch == '=';
	}

	public static String encode(byte[] data) {
		// Each started group of three bytes becomes four characters, so 4 bytes give (6 / 3) * 4 =
		// 8.
		StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b = (data[i] & 0xFF) << 16;
			if (i + 1 < data.length) b |= (data[i + 1] & 0xFF) << 8;
			if (i + 2 < data.length) b |= data[i + 2] & 0xFF;
			out.append(ENCODE_TABLE[b >> 18 & 0x3F]).append(ENCODE_TABLE[b >> 12 & 0x3F]);
			// When only one byte is left, the group ends in "==", and when two are left it ends in
			// a single "=".
			out.append(i + 1 < data.length ? ENCODE_TABLE[b >> 6 & 0x3F] : '=');
			out.append(i + 2 < data.length ? ENCODE_TABLE[b & 0x3F] : '=');
		}
		return out.toString();
	}

	public static byte[] decode(String base64Content) {
		byte[] byteContent = null;
		if (base64Content == null) {
			return null;
		}
		char[] content = base64Content.toCharArray();
		int len = 0;
		if (content != null) {
			len = content.length;
			int j = 0;
			// Keeps non-whitespace characters by moving them left within the same array, so len
			// becomes the count of characters kept.
			for (int i = 0; i < len; i++) {
				char c = content[i];
				boolean isDelimiter = (c == ' ' || c == '\r' || c == '\n' || c == '\t');
				if (!isDelimiter) {
					content[j++] = content[i];
				}
			}
			len = j;
		}
		if (len % 4 != 0) {
			return null;
		}
		int numberQuartet = len / 4;
		// Empty or whitespace-only input decodes to an empty array.
		if (numberQuartet == 0) {
			byteContent = new byte[0];
			return byteContent;
		}
		byte[] decodedData = new byte[numberQuartet * 3];
		char d1 = 0;
		char d2 = 0;
		char d3 = 0;
		char d4 = 0;
		int i = 0;
		int encodedIndex = 0;
		int dataIndex = 0;
		for (i = 0; i < numberQuartet - 1; i++) {
			d1 = content[encodedIndex++];
			d2 = content[encodedIndex++];
			d3 = content[encodedIndex++];
			d4 = content[encodedIndex++];

			if (isBase64Char(d1) && isBase64Char(d2) && isBase64Char(d3) && isBase64Char(d4)) {
				byte data1 = DECODE_TABLE[d1];
				byte data2 = DECODE_TABLE[d2];
				byte data3 = DECODE_TABLE[d3];
				byte data4 = DECODE_TABLE[d4];

				// For "TWFu", the values 19, 22, 5 and 46 give 77, 97 and 110, which are 'M', 'a'
				// and 'n'; the byte cast drops the high bits.
				decodedData[dataIndex++] = (byte) (data1 << 2 | data2 >> 4);
				decodedData[dataIndex++] = (byte) ((data2 & 0xF) << 4 | data3 >> 2 & 0xF);
				decodedData[dataIndex++] = (byte) (data3 << 6 | data4);
			} else {
				return null;
			}
		}
		d1 = content[encodedIndex++];
		d2 = content[encodedIndex++];
		if ((!isBase64Char(d1)) || (!isBase64Char(d2))) {
			return null;
		}
		byte data1 = DECODE_TABLE[d1];
		byte data2 = DECODE_TABLE[d2];

		char d5 = content[(encodedIndex++)];
		char d6 = content[encodedIndex];
		// With no padding, decodedData already has exactly the right length.
		if ((isBase64Char(d5)) && (isBase64Char(d6))) {
			byte data5 = DECODE_TABLE[d5];
			byte data6 = DECODE_TABLE[d6];
			decodedData[dataIndex++] = (byte) (data1 << 2 | data2 >> 4);
			decodedData[dataIndex++] = (byte) ((data2 & 0xF) << 4 | data5 >> 2 & 0xF);
			decodedData[dataIndex++] = (byte) (data5 << 6 | data6);
			return decodedData;
		}
		// "==" carries one byte, so the low four bits of the second character must be zero.
		if ((isPadding(d5)) && (isPadding(d6))) {
			if ((data2 & 0xF) != 0) {
				return null;
			}
			byteContent = new byte[i * 3 + 1];

			System.arraycopy(decodedData, 0, byteContent, 0, i * 3);
			// dataIndex equals i * 3 here, the first slot after the full quartets.
			byteContent[dataIndex] = ((byte) (data1 << 2 | data2 >> 4));

			return byteContent;
		}
		if ((!isPadding(d5)) && (isPadding(d6))) {
			byte data3 = DECODE_TABLE[d5];
			// A single '=' carries two bytes, so the low two bits of the third character must be
			// zero.
			if ((data3 & 0x3) != 0) {
				return null;
			}
			byteContent = new byte[i * 3 + 2];
			System.arraycopy(decodedData, 0, byteContent, 0, i * 3);
			byteContent[dataIndex] = ((byte) (data1 << 2 | data2 >> 4));
			byteContent[(dataIndex + 1)] = ((byte) ((data2 & 0xF) << 4 | data3 >> 2 & 0xF));
			return byteContent;
		}

		// Reached for invalid final characters or for '=' followed by a non-padding character.
		return null;
	}
}
