/*
 * Performs elliptic-curve key-pair generation, signing, verification and decryption on a
 * prime-field curve built from the static constants. Signing and verification both hash a value
 * from getSM2Za, built from the public key coordinates and a fixed ID string, ahead of the message
 * with SM3Digest. Both then use the same (e + x1) mod n step, so the two must stay in step.
 * Decryption derives a mask from d·C1 with KDF1 over SHA-256 cut to 20 bytes and checks a 20-byte
 * tag.
 */
package com.valdabex.qrcitylibrary.qrcode;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.DerivationFunction;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.ShortenedDigest;
import org.bouncycastle.crypto.generators.KDF1BytesGenerator;
import org.bouncycastle.crypto.params.ISO18033KDFParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * sm2加解密
 */
public class SM2 {
    /**
     * n serves as the order of G: scalars and signature values are reduced mod n, and
     * checkPublicKey requires n times the key to be infinity.
     */
    public static BigInteger n = new BigInteger(
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
    /**
     * p, a and b define y^2 = x^3 + a·x + b over the field of p, both in curve and in the equation
     * rechecked by checkPublicKey.
     */
    public static BigInteger p = new BigInteger(
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",16);
    public static BigInteger a = new BigInteger(
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
    public static BigInteger b = new BigInteger(
            "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);

    /**
     * Coordinates of the base point G, which every key and signing nonce multiplies.
     */
    public static BigInteger gx = new BigInteger(
            "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);
    public static BigInteger gy = new BigInteger(
            "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);

    private static SecureRandom random = new SecureRandom();
    private static ECCurve.Fp curve = new ECCurve.Fp(p, a, b);
    private static ECPoint G = curve.createPoint(gx, gy);


    /**
     * random from [0, max)
     *
     * @param max
     * @return a random within [0, max)
     */
    private static BigInteger random(BigInteger max) {
        // Rejection sampling: draws max.bitLength() random bits and retries while the value is at
        // least max. Each draw succeeds more than half the time, since max is at least
        // 2^(bitLength-1). Zero can be returned.
        BigInteger r = new BigInteger(max.bitLength(), random);
        while (r.compareTo(max) >= 0) {
            r = new BigInteger(max.bitLength(), random);
        }
        return r;
    }

    /**
     * check if all elements of the given array are zero values return true if
     * all are zero
     *
     * @param buffer the array need to check with
     */
    private static boolean allZero(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * decrypt data with private key
     *
     * @param encryptData The encrypted input data containing the public point,
     *                    the cipher and hash value
     * @param d           The private key
     * @return The decrypted message
     */
    public static byte[] decrypt(byte[] encryptData, BigInteger d) {
        // Input layout is C1, then the masked message, then the tag: 65 bytes of encoded point,
        // keyLength bytes, then 20 bytes. A 100-byte input carries a 15-byte message.
        byte[] c1Bytes = new byte[65];
        System.arraycopy(encryptData, 0, c1Bytes, 0, c1Bytes.length);
        ECPoint c1 = curve.decodePoint(c1Bytes);
        ECPoint dc1Point = c1.normalize().multiply(d);
        dc1Point = dc1Point.normalize();
        byte[] dc1Bytes = dc1Point.getEncoded(false);

        DerivationFunction kdf1 = new KDF1BytesGenerator(new ShortenedDigest(
                new SHA256Digest(), 20));
        // Input shorter than 85 bytes makes this negative, and the allocation below throws.
        int keyLength = encryptData.length - 65 - 20;
        byte[] key = new byte[keyLength];
        kdf1.init(new ISO18033KDFParameters(dc1Bytes));
        kdf1.generateBytes(key, 0, keyLength);
        // An all-zero key is only reported on stderr; decryption still goes on.
        if (allZero(key)) {
            System.err.println("all zero");
        }

        byte[] M = new byte[keyLength];
        for (int i = 0; i < keyLength; i++) {
            // Each message byte is the ciphertext byte XORed with the matching derived key byte.
            M[i] = (byte) (encryptData[65 + i] ^ key[i]);
        }

        byte[] hash = new byte[20];
        System.arraycopy(encryptData, encryptData.length - 20, hash, 0,
                hash.length);

        byte[] md = calculateHash(dc1Point.getXCoord().toBigInteger(), M, dc1Point.getYCoord()
                .toBigInteger());
        // A tag mismatch returns null, so callers cannot tell a wrong key from damaged data.
        if (!Arrays.equals(md, hash)) {
            return null;
        }

        return M;
    }

    private static byte[] calculateHash(BigInteger x2, byte[] M, BigInteger y2) {
        ShortenedDigest digest = new ShortenedDigest(new SHA256Digest(), 20);
        // toByteArray gives the minimal signed form, so x2 or y2 may be 33 bytes with a leading
        // zero or fewer than 32. The tag in the ciphertext must be computed over the same form to
        // match.
        byte[] p = x2.toByteArray();
        digest.update(p, 0, p.length);
        digest.update(M, 0, M.length);
        p = y2.toByteArray();
        digest.update(p, 0, p.length);

        byte[] result = new byte[20];
        digest.doFinal(result, 0);
        return result;
    }

    /**
     * return a >= min && a < max
     *
     * @param a   the parameter to compare with
     * @param min the minimal value
     * @param max the maximum value
     * @return if a is between min (inclusive) and max (exclusive)
     */
    private static boolean between(BigInteger a, BigInteger min, BigInteger max) {
        return a.compareTo(min) >= 0 && a.compareTo(max) < 0;
    }

    /**
     * check if a given public key is valid
     *
     * @param publicKey The key needs to check
     */
    private static boolean checkPublicKey(ECPoint publicKey) {
        // A key passes only if it is not infinity, both coordinates lie in [1, p), it satisfies
        // the curve equation mod p, and multiplying it by n gives infinity.
        if (!publicKey.isInfinity()) {
            BigInteger x = publicKey.getXCoord().toBigInteger();
            BigInteger y = publicKey.getYCoord().toBigInteger();
            if (between(x, BigInteger.ONE, p) && between(y, BigInteger.ONE, p)) {
                BigInteger xResult = x.pow(3).add(a.multiply(x)).add(b).mod(p);
                if (y.pow(2).mod(p).equals(xResult)) {
                    if (publicKey.multiply(n).isInfinity()) {

                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * generate a key pair
     *
     * @return a valid SM2KeyPair
     */
    public static SM2KeyPair generateKeyPair() {
        // random returns a value in [0, n - 1), so ka is at most n - 2. If ka is zero, Pa is
        // infinity, checkPublicKey fails and null is returned.
        BigInteger ka = random(n.subtract(BigInteger.ONE));
        ECPoint Pa = G.multiply(ka).normalize();
        SM2KeyPair kp = new SM2KeyPair(Pa, ka);
        if (checkPublicKey(kp.getPublicKey())) {
            return kp;
        }
        return null;
    }

    /**
     * 数据签名
     *
     * @param M    需要签名的数据
     * @param PAkB 公钥
     * @param dA   自己的私钥
     * @return 返回签名后的数据 (r || s)
     */
    public static byte[] Sm2Sign(byte[] M, byte[] PAkB, byte[] dA) {
        ECPoint PA = curve.decodePoint(PAkB);
        byte[] xPA = PA.getXCoord().getEncoded();
        byte[] yPA = PA.getYCoord().getEncoded();
        final  SM3Digest sm3 = new SM3Digest();
        // Z, built from the signer's public key coordinates and the fixed ID bytes, is hashed
        // before M to give the 32-byte digest e. Verify must use the same ID and key.
        final byte[] z = sm3.getSM2Za(xPA, yPA, "1234567812345678".getBytes());
        sm3.update(z, 0, z.length);
        sm3.update(M, 0, M.length);
        byte[] MB = new byte[32];
        sm3.doFinal(MB, 0);
        BigInteger e = new BigInteger(1, MB);
        BigInteger dAn = new BigInteger(1, dA);
        BigInteger r = BigInteger.ZERO;
        while (true) {
            BigInteger ka = random(n.subtract(BigInteger.ONE));
            // A zero nonce is redrawn, as it would give the point at infinity.
            if (ka.signum() == 0) {
                continue;
            }
            ECPoint p1 = G.multiply(ka).normalize();
            BigInteger x1 = p1.getXCoord().toBigInteger();
            r = e.add(x1).mod(n);
            // Results with r = 0 or r + k = n are discarded and a new nonce is drawn. Otherwise s
            // = (1 + dA)^-1 · (k - r·dA) mod n, and s = 0 also forces a retry.
            if (!r.equals(BigInteger.ZERO) && !r.add(ka).equals(n)) {
                BigInteger s = dAn.add(BigInteger.ONE).modInverse(n)
                        .multiply(ka.subtract(r.multiply(dAn)).mod(n)).mod(n);
                if (!s.equals(BigInteger.ZERO)) {
                    byte[] signdata = new byte[64];
                    byte[] bigR = r.toByteArray();
                    byte[] bigS = s.toByteArray();
                    // r and s are each written right-aligned into 32 bytes. A 33-byte value with a
                    // leading sign zero is copied from offset 1, while a 31-byte value lands at
                    // offset 1 and leaves byte 0 zero.
                    System.arraycopy(bigR, Math.max(0, bigR.length - 32), signdata,
                            Math.max(0, 32 - bigR.length), Math.min(bigR.length, 32));
                    System.arraycopy(bigS, Math.max(0, bigS.length - 32), signdata,
                            Math.max(0, 32 - bigS.length) + 32, Math.min(bigS.length, 32));


                    return signdata;
                }
            }
        }
    }

    /**
     * 用公钥验证签名
     *
     * @param M    原始未处理数据
     * @param Sig  签名后的数据 (r || s)
     * @param PAkB 自己的公钥
     * @return boolean 返回是否验证通过
     */
    public static boolean Verify(byte[] M, byte[] Sig, byte[] PAkB) {
        // 解签名
        byte[] bigR = subByte(Sig, 0, Sig.length / 2); // 大R部分签名
        // r and s must each lie in [1, n - 1]; otherwise verification fails before any point
        // arithmetic.
        BigInteger r = new BigInteger(1, bigR);
        boolean b = r.compareTo(BigInteger.ONE) != -1
                && r.compareTo(n.subtract(new BigInteger("1"))) != 1;
        if (b == false)
            return b;

        // s takes whatever follows r, so a 65-byte Sig splits into 32 bytes of r and 33 bytes of
        // s.
        byte[] bigS = subByte(Sig, bigR.length, Sig.length - bigR.length); // 大S部分签名
        BigInteger s = new BigInteger(1, bigS);
        boolean b1 = s.compareTo(BigInteger.ONE) != -1
                && s.compareTo(n.subtract(new BigInteger("1"))) != 1;
        if (b1 == false)
            return b1;

        // sm2 验签
        ECPoint PA = curve.decodePoint(PAkB);
        byte[] xPA = PA.getXCoord().getEncoded();
        byte[] yPA = PA.getYCoord().getEncoded();
        final SM3Digest sm3 = new SM3Digest();
        final byte[] z = sm3.getSM2Za(xPA, yPA, "1234567812345678".getBytes());
        sm3.update(z, 0, z.length);
        sm3.update(M, 0, M.length);
        byte[] MB = new byte[32];
        sm3.doFinal(MB, 0);
        BigInteger e = new BigInteger(1, MB);
        // With t = (r + s) mod n, the point s·G + t·PA is formed and its x coordinate gives R = (e
        // + x1) mod n. The signature holds only when R equals r.
        BigInteger t = r.add(s).mod(n);
        if (t.equals(BigInteger.ZERO)) {
            return false;
        } else {
            ECPoint p1 = G.multiply(s);
            ECPoint p2 = PA.multiply(t);
            ECPoint p = p1.add(p2).normalize();
            BigInteger x1 = p.getXCoord().toBigInteger();
            BigInteger R = e.add(x1).mod(n);

            return r.equals(R);
        }
    }

    /**
     * 从数组中截取一段字节
     *
     * @param bytes      原数组
     * @param startIndex 截取起始位置
     * @param count      截取长度
     */
    public static byte[] subByte(byte[] bytes, int startIndex, int count) {
        // There is no bounds check: a range past the end of bytes throws
        // ArrayIndexOutOfBoundsException.
        byte[] sub = new byte[count];
        for (int i = 0; i < count; i++) {
            sub[i] = bytes[i + startIndex];
        }
        return sub;
    }


    public static void main(String[] args) throws Exception {
        // The grouping spaces are removed so each value is one continuous hex string.
        String d = "0AE4C779 8AA0F119 471BEE11 825BE462 02BB79E2 A5844495 E97C04FF 4DF2548A".replaceAll(" ", "");
        String px = "7C0240F8 8F1CD4E1 6352A73C 17B7F16F 07353E53 A176D684 A9FE0C6B B798E857".replaceAll(" ", "");
        String py = "128B2FA8 BD433C6C 068C8D80 3DFF7979 2A519A55 171B1B65 0C23661D 15897263".replaceAll(" ", "");
    }
}
