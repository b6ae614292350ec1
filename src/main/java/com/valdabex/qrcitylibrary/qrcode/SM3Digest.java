package com.valdabex.qrcitylibrary.qrcode;

/**
 * SM3 with the SM2 user hash Z.
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA); the digest is reset afterwards. */
    public byte[] getSM2Za(byte[] x, byte[] y, byte[] userId) {
        int bits = userId.length * 8;
        update((byte) (bits >> 8));
        update((byte) bits);
        update(userId, 0, userId.length);
        for (java.math.BigInteger value : new java.math.BigInteger[]{SM2.a, SM2.b, SM2.gx, SM2.gy}) {
            byte[] bytes = ByteConvertUtil.asUnsignedNByteArray(value, 32);
            update(bytes, 0, bytes.length);
        }
        update(x, 0, x.length);
        update(y, 0, y.length);
        byte[] z = new byte[32];
        doFinal(z, 0);
        return z;
    }
}
