/*
 * Converts between bytes and standard Base64 text, using the A–Z, a–z, 0–9, '+' and '/' alphabet
 * with '=' padding. A static block fills ENCODE_TABLE (6-bit value to char) and DECODE_TABLE
 * (ASCII char to 6-bit value, or -1) once, and both encode and decode read them. encode turns each
 * 3-byte group into 4 chars and pads the last group. decode first compacts the input in place with
 * stripWhitespace, then reverses the mapping and returns null instead of throwing on any malformed
 * input.
 */
package com.prinolix.qrcode.yangquan.codec;

public class Base64Util {

    private static final char[] ENCODE_TABLE;

    private static final byte[] DECODE_TABLE;

    static {
        int idx;
        int chr;
        // DECODE_TABLE covers only ASCII 0..127, and every entry starts as -1, so any char not
        // listed below reads as invalid, including '=' and whitespace.
        DECODE_TABLE = new byte[128];
        ENCODE_TABLE = new char[64];
        for (idx = 0; idx < 128; idx++) {
            DECODE_TABLE[idx] = -1;
        }
        for (chr = 'Z'; chr >= 'A'; chr--) {
            DECODE_TABLE[chr] = (byte) (chr - 'A');
        }
        for (chr = 'z'; chr >= 'a'; chr--) {
            DECODE_TABLE[chr] = (byte) (26 + (chr - 'a'));
        }
        for (chr = '9'; chr >= '0'; chr--) {
            DECODE_TABLE[chr] = (byte) (52 + (chr - '0'));
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // ENCODE_TABLE is the inverse of DECODE_TABLE: index 0 is 'A', 26 is 'a', 52 is '0', 62 is
        // '+' and 63 is '/'.
        for (idx = 0; idx <= 25; idx++) {
            ENCODE_TABLE[idx] = (char) ('A' + idx);
        }
        chr = 0;
        for (idx = 26; idx <= 51; idx++, chr++) {
            ENCODE_TABLE[idx] = (char) ('a' + chr);
        }
        chr = 0;
        for (idx = 52; idx <= 61; idx++, chr++) {
            ENCODE_TABLE[idx] = (char) ('0' + chr);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';

    }

    /**
     * stripWhitespace skips only these four chars, so any other control char stays in the input
     * and makes decode fail.
     */
    private static boolean isWhitespace(char charValue) {
        switch (charValue) {
            case ' ':
            case '\r':
            case '\n':
            case '\t':
                return true;
            default:
                return false;
        }
    }

    private static boolean isPadding(char charValue) {
        return charValue == '=';
    }

    private static boolean isBase64Char(char charVal) {
        // The range test runs first so that chars at or above 128 never index past the 128-entry
        // table.
        return charVal < 128 && DECODE_TABLE[charVal] != -1;
    }

    /**
     * Returns null for null input and an empty string for an empty array.
     */
    public static String encode(byte[] plain) {
        if (plain == null) {
            return null;
        }
        int plain2Low4;
        int plain1Low2;
        int plain1High6;
        int plainBits = plain.length * 8;
        if (plainBits == 0) {
            return "";
        }
        // Output is 4 chars for each started 3-byte group. For example, 5 bytes give 40 bits, so
        // mainLength is 1, bits is 16 and outLength is 8: four chars, then three chars and one
        // '='.
        int bits = plainBits % 24;
        int mainLength = plainBits / 24;
        int outLength = ((bits != 0) ? mainLength + 1 : mainLength) * 4;
        char[] out = new char[outLength];
        int inIndex = 0;
        int outIndex = 0;
        int i;
        byte plain1;
        byte plain2;
        byte plain3;
        for (i = 0; i < mainLength; i++) {
            plain1 = plain[inIndex++];
            plain2 = plain[inIndex++];
            plain3 = plain[inIndex++];
            plain2Low4 = (plain2 & 0x0F);
            plain1Low2 = (plain1 & 0x03);

            // negative bytes get their sign-extended high bits cleared after the shift
            plain1High6 = ((plain1 & ~0x7F) == 0) ? (byte) (plain1 >> 2) : (byte) ((plain1 >> 2) ^ 0xC0);
            // The same masking applies to the 4- and 2-bit shifts. For plain2 = 0x80 (-128), -128
            // >> 4 is -8, and XOR with 0xF0 leaves 0x08 after the cast to byte, which is the
            // unsigned result.
            byte plain2High4 = ((plain2 & ~0x7F) == 0) ? (byte) (plain2 >> 4) : (byte) ((plain2 >> 4) ^ 0xF0);
            byte plain3High2 = ((plain3 & ~0x7F) == 0) ? (byte) (plain3 >> 6) : (byte) ((plain3 >> 6) ^ 0xFC);
            // The four chars take bits 7..2 of byte one; bits 1..0 of byte one with bits 7..4 of
            // byte two; bits 3..0 of byte two with bits 7..6 of byte three; and bits 5..0 of byte
            // three.
            out[outIndex++] = ENCODE_TABLE[plain1High6];
            out[outIndex++] = ENCODE_TABLE[plain2High4 | (plain1Low2 << 4)];
            out[outIndex++] = ENCODE_TABLE[plain3High2 | (plain2Low4 << 2)];
            out[outIndex++] = ENCODE_TABLE[plain3 & 0x3F];
        }
        // One leftover byte fills 12 bits. Its low 2 bits become the top of the second char, whose
        // low 4 bits stay zero, and two '=' follow.
        if (bits == 8) {
            plain1 = plain[inIndex];
            plain1Low2 = (plain1 & 0x03);
            plain1High6 = ((plain1 & ~0x7F) == 0) ? (byte) (plain1 >> 2) : (byte) ((plain1 >> 2) ^ 0xC0);
            out[outIndex++] = ENCODE_TABLE[plain1High6];
            out[outIndex++] = ENCODE_TABLE[plain1Low2 << 4];
            out[outIndex++] = '=';
            out[outIndex++] = '=';
        } else if (bits == 16) {
            plain1 = plain[inIndex];
            plain2 = plain[inIndex + 1];

            plain2Low4 = (plain2 & 0x0F);
            plain1Low2 = (plain1 & 0x03);

            plain1High6 = ((plain1 & ~0x7F) == 0) ? (byte) (plain1 >> 2) : (byte) ((plain1 >> 2) ^ 0xC0);
            byte plain2High4 = ((plain2 & ~0x7F) == 0) ? (byte) (plain2 >> 4) : (byte) ((plain2 >> 4) ^ 0xF0);
            out[outIndex++] = ENCODE_TABLE[plain1High6];
            out[outIndex++] = ENCODE_TABLE[plain2High4 | (plain1Low2 << 4)];
            out[outIndex++] = ENCODE_TABLE[plain2Low4 << 2];
            out[outIndex++] = '=';
        }
        return new String(out);
    }

    /**
     * Returns null for null input, for a stripped length that is not a multiple of 4, for any char
     * outside the alphabet, for misplaced or partial padding, and for nonzero unused bits before
     * padding. Whitespace-only input gives an empty array.
     */
    public static byte[] decode(String base64String) {
        if (base64String == null) {
            return null;
        }
        char[] base64Chars = base64String.toCharArray();
        // stripWhitespace overwrites the front of the copied char array, so only the first charLen
        // entries count afterward.
        int charLen = stripWhitespace(base64Chars);
        if (charLen % 4 != 0) {
            return null; // Length of Base64 encoded input string is not a multiple of 4.
        }
        if (charLen == 0) {
            return new byte[0];
        }

        int numberQuadruple = charLen / 4;
        // Sized for full groups only; when the last group is padded, a shorter array is copied out
        // instead.
        byte[] decodeValue = new byte[numberQuadruple * 3];
        char char1;
        char char2;
        char char3;
        char char4;
        byte byte1;
        byte byte2;
        byte byte3;
        byte byte4;
        int i = 0;
        int encodeIndex = 0;
        int decodeIndex = 0;
        // Every quadruple but the last must be four alphabet chars, so an '=' before the final
        // group fails here.
        for (i = 0; i < numberQuadruple - 1; i++) {
            char1 = base64Chars[encodeIndex++];
            char2 = base64Chars[encodeIndex++];
            char3 = base64Chars[encodeIndex++];
            char4 = base64Chars[encodeIndex++];

            if (!isBase64Char(char1) || !isBase64Char(char2) || !isBase64Char(char3) || !isBase64Char
                    (char4)) {
                return null;//Illegal character in Base64 encoded data.
            }
            byte1 = DECODE_TABLE[char1];
            byte2 = DECODE_TABLE[char2];
            byte3 = DECODE_TABLE[char3];
            byte4 = DECODE_TABLE[char4];

            // Each value is 0..63, so byte2 >> 4 yields its top 2 bits. The third byte keeps only
            // the low 8 bits: byte3 = 0x3F and byte4 = 0x3F give 0xFFF, truncated to 0xFF.
            decodeValue[decodeIndex++] = (byte) (byte1 << 2 | byte2 >> 4);
            decodeValue[decodeIndex++] = (byte) ((byte2 & 0xF) << 4 | ((byte3 >> 2) & 0xF));
            decodeValue[decodeIndex++] = (byte) (byte3 << 6 | byte4);
        }


        // The final quadruple is read on its own because it is the only one that may carry
        // padding.
        char1 = base64Chars[encodeIndex++];
        if (!isBase64Char(char1)) {
            return null;
        }
        char2 = base64Chars[encodeIndex++];
        if (!isBase64Char(char2)) {
            return null;
        }
        byte1 = DECODE_TABLE[char1];
        byte2 = DECODE_TABLE[char2];
        char3 = base64Chars[encodeIndex++];
        char4 = base64Chars[encodeIndex++];
        if (isBase64Char(char3) && isBase64Char(char4)) {
            byte3 = DECODE_TABLE[char3];
            byte4 = DECODE_TABLE[char4];
            decodeValue[decodeIndex++] = (byte) (byte1 << 2 | byte2 >> 4);
            decodeValue[decodeIndex++] = (byte) ((byte2 & 0xF) << 4 | ((byte3 >> 2) & 0xF));
            decodeValue[decodeIndex++] = (byte) (byte3 << 6 | byte4);
            return decodeValue;
        }
        if (isPadding(char3) && isPadding(char4)) {
            // last quadruple holds one byte
            if ((byte2 & 0xF) != 0) {
                return null;
            }
            // After the loop, i is numberQuadruple - 1 and decodeIndex is i * 3, so the new byte
            // lands right after the copied full groups.
            byte[] out = new byte[i * 3 + 1];
            System.arraycopy(decodeValue, 0, out, 0, i * 3);
            out[decodeIndex] = (byte) (byte1 << 2 | byte2 >> 4);
            return out;
        }
        if (isBase64Char(char3) && isPadding(char4)) {
            // last quadruple holds two bytes
            byte3 = DECODE_TABLE[char3];
            // With two data bytes, the low 2 bits of the third char are unused and must be zero.
            if ((byte3 & 0x03) != 0) {
                return null;
            }
            byte[] out = new byte[i * 3 + 2];
            System.arraycopy(decodeValue, 0, out, 0, i * 3);
            out[decodeIndex++] = (byte) (byte1 << 2 | byte2 >> 4);
            out[decodeIndex] = (byte) ((byte2 & 0xF) << 4 | ((byte3 >> 2) & 0xF));
            return out;
        }
        // Any other mix, such as '=' followed by an alphabet char, is rejected.
        return null;
    }

    /**
     * Moves the non-whitespace chars to the front in place, keeping their order, and returns their
     * count; a null array counts as 0.
     */
    private static int stripWhitespace(char[] array) {
        int pos = 0;
        if (array == null) {
            return pos;
        }
        int arraySize = array.length;
        for (int i = 0; i < arraySize; i++) {
            char c = array[i];
            if (!isWhitespace(c)) {
                array[pos++] = array[i];
            }
        }
        return pos;
    }
}
