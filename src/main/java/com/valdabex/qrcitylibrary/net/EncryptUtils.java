package com.valdabex.qrcitylibrary.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class EncryptUtils {
    /** Hex MD5 of the text's UTF-8 bytes. */
    public static String getMD5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The text a Base64 token holds once unwrapped with the RSA public key. */
    public static String decrypt(String token, String publicKey) throws Exception {
        return new String(RSAUtils.decryptByPublicKey(Base64.decode(token.getBytes("UTF-8")), publicKey), StandardCharsets.UTF_8);
    }
}
