package com.valdabex.qrcitylibrary.bean;

import com.valdabex.qrcitylibrary.base.BaseResObject;

/**
 * The QR data: qrInfo (hex) and the SM2 key pair, each Base64 of RSA-wrapped bytes.
 */
public class ERWeiMaObject extends BaseResObject {
    private String qrInfo;
    private String pubKey;
    private String priKey;

    public String getQrInfo() {
        return qrInfo;
    }

    public String getPubKey() {
        return pubKey;
    }

    public String getPriKey() {
        return priKey;
    }
}
