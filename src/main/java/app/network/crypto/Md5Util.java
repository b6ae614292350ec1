/*
 * Hashes a string with MD5 and returns the digest as 32 uppercase hex characters, or null for null
 * input.
 */
package app.network.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String data) {
        if (data == null) {
            return null;
        }
        String re_md5 = null;
        StringBuffer buf = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text is hashed as that
            // charset's bytes.
            md.update(data.getBytes());
            byte b[] = md.digest();
            if (b != null) {
                buf = new StringBuffer(b.length * 2);
                for (int i = 0; i < b.length; i++) {
                    // Masking after the shift undoes sign extension. Byte 0xFF is -1, -1 >> 4 is
                    // -1, and & 0x0f gives 15, so both digits are 'F'.
                    buf.append(HEX_DIGITS[(b[i] >> 4) & 0x0f]);
                    buf.append(HEX_DIGITS[b[i] & 0x0f]);
                }
                re_md5 = buf.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return re_md5;
    }

    private static final char HEX_DIGITS[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
}
