package app.packet.crypto;

import java.math.BigInteger;

public class BigIntegerConverter {
    /** The value as exactly 32 unsigned big-endian bytes (r and s of the SM2 signature). */
    public static byte[] toByteArray(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[32];
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, out, 32 - length, length);
        return out;
    }
}
