/*
 * Holds an SM2 public key as a BouncyCastle elliptic-curve point and returns it through
 * getPublicKey.
 */
package com.valdabex.qrcitylibrary.qrcode;

import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

public class SM2KeyPair {
    private final ECPoint publicKey;

    public SM2KeyPair(ECPoint publicKey, BigInteger privateKey) {
        this.publicKey = publicKey;
    }

    public ECPoint getPublicKey() {
        return publicKey;
    }
}
