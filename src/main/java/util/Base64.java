package util;

import java.util.Arrays;

public abstract class Base64 {

	private static final char[] CA = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	private static final int[] IA = new int[256];

	static {
		Arrays.fill(IA, -1);
		for (int i = 0, iS = CA.length; i < iS; i++)
			IA[CA[i]] = i;
		// Padding maps to zero so it adds no bits.
		IA['='] = 0;
	}

	// ****************************************************************************************
	// * char[] version
	// ****************************************************************************************

	/**
	 * Encodes a byte array into Base64 format.
	 * <p>
	 *
	 * @param in
	 *         An array containing the data bytes to be encoded.
	 * @param lineSep
	 *         If true, a "\r\n" line break is inserted after every 76 characters.
	 * @return A character array containing the Base64 encoded data.
	 */
	public static final char[] encodeToChar(byte[] in, boolean lineSep) {
		// A null or empty input returns an empty array.
		int     iLen = (in == null) ? 0 : in.length;
		if (iLen == 0)
			return new char[0];

		// With 4 input bytes, this gives 6 data chars and 8 chars once padded.
		int     oDataLen = (iLen * 4 + 2) / 3;    // output length without padding
		int     oLen = ((iLen + 2) / 3) * 4;      // output length including padding
		// Adds one CRLF per full 76-character line that has more output after it. With 58 input
		// bytes, oDataLen is 78 and oLen is 80, plus 2 separator chars. With 57 bytes there is no
		// separator.
		char[]  out = new char[oLen + (lineSep ? (((oDataLen - 1) / (19 * 4)) * 2) : 0)];
		int     ip = 0;
		int     iEnd = iLen / 3 * 3;
		int     op = 0;
		int     line = 0;
		int     i0, i1, i2, i3, o0, o1, o2, o3;

		while (ip < iEnd) {
			i0 = in[ip++] & 0xff;
			i1 = in[ip++] & 0xff;
			i2 = in[ip++] & 0xff;
			o0 = i0 >>> 2;
			o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			o3 = i2 & 0x3f;
			out[op++] = CA[o0];
			out[op++] = CA[o1];
			out[op++] = CA[o2];
			out[op++] = CA[o3];
			// The length check stops a CRLF from being written after the last group.
			if(lineSep && ++line == 19 && op < out.length-2) {
				out[op++] = '\r';
				out[op++] = '\n';
				line = 0;
			}
		}

		// One leftover byte gives two chars and "=="; two leftover bytes give three chars and "=".
		i3 = iLen % 3;
		if (i3 != 0) {
			i0 = in[ip++] & 0xff;
			i1 = i3 == 2 ? in[ip++] & 0xff : 0;
			o0 = i0 >>> 2;
			o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			o2 = (i1 & 0xf) << 2;
			out[op++] = CA[o0];
			out[op++] = CA[o1];
			out[op++] = i3 == 2 ? CA[o2] : '=';
			out[op++] = '=';
		}

		return out;
	}

	public static final String encodeToString(byte[] bytes, boolean lineSep) {
		return new String(encodeToChar(bytes, lineSep));
	}
}
