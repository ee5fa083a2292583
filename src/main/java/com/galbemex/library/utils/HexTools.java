package com.galbemex.library.utils;

/**
 * Hex text of byte arrays for the logs, and a membership test for arrays.
 */
public class HexTools {

    /**
     * "A5 04 B1 5A" for {0xA5, 0x04, 0xB1, 0x5A}; "" for null.
     */
    public static String Hex2String(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Whether array holds an element equal to value.
     */
    public static <T> boolean ArraysContain(T[] array, T value) {
        if (array == null) return false;
        for (T t : array) {
            if (t == null ? value == null : t.equals(value)) return true;
        }
        return false;
    }
}
