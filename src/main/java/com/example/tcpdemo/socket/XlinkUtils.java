/*
 * Converts between hex text and bytes for the TCP link; hexStringToBytes reads digit pairs,
 * bytesToHexString writes two lowercase digits per byte.
 */
package com.example.tcpdemo.socket;

public class XlinkUtils {

	/** "aa01ff" -> {0xaa, 0x01, 0xff}; spaces are skipped */
	public static byte[] hexStringToBytes(String hex) {
		String s = hex.replace(" ", "");
		// Length rounds down: "abc" gives one byte, 0xab.
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** {0xaa, 0x01} -> "aa01" */
	public static String bytesToHexString(byte[] bytes, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(String.format("%02x", bytes[i] & 0xff));
		}
		return sb.toString();
	}
}
