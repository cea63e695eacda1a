/*
 * Pads a string on the right to a wanted length, and turns hex text into bytes.
 */
package com.valteren.whpe.qrcode.utils;

public class numberFormat {

    /** Pads str on the right with pad until it is length long. */
    public static String toWantLengthR(String str, int length, String pad) {
        StringBuilder sb = new StringBuilder(str);
        // The whole pad is appended each round, so the result can overshoot: "ab", 5, "00" gives
        // "ab0000". A str already that long comes back unchanged.
        while (sb.length() < length) {
            sb.append(pad);
        }
        return sb.toString();
    }

    /** Hex text (two characters a byte) to bytes. */
    public static byte[] HexToByteArr(String hex) {
        // Pairs are read from the start and an odd last character is dropped. For example, "0aff"
        // gives the bytes 10 and -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
