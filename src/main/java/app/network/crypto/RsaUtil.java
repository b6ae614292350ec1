package app.network.crypto;

import android.util.Base64;

public class RsaUtil {
    /** Base64 text (as bytes) to the bytes it encodes. */
    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }
}
