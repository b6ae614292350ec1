package com.valdabex.qrcitylibrary.net;

/**
 * Standard Base64 (RFC 4648, padded, one line).
 */
public class Base64 {
    public static byte[] decode(byte[] input) {
        return android.util.Base64.decode(input, android.util.Base64.NO_WRAP);
    }

    /** The Base64 of the text's UTF-8 bytes. */
    public static String encodeToString(String text) {
        return android.util.Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }
}
