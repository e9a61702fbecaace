/*
 * Turns bytes into lower-case hex, two characters per byte.
 */
package com.belletec.eventAnalyzer.f;

public final class HexUtils {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask is needed because bytes are signed: for -1 (0xFF), the shift gives -1, and
            // & 0xF turns it into 15, giving "ff".
            chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0xF];
            chars[i * 2 + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(chars);
    }
}
