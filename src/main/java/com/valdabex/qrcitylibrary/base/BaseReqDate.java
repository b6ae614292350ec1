package com.valdabex.qrcitylibrary.base;

import com.valdabex.qrcitylibrary.QRCodeUtil;

/**
 * Request body: the app's identity from QRCodeUtil.init, the user's session and the sign. Gson sends the fields and Signature signs the getters, so each field has exactly one getter.
 */
public class BaseReqDate {
    private String appid = QRCodeUtil.appid;
    private String androidId = QRCodeUtil.androidId;
    private String channel = QRCodeUtil.channel;
    private String appversion = QRCodeUtil.appversion;
    private String usersession;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppversion() {
        return appversion;
    }

    public String getUsersession() {
        return usersession;
    }

    public void setUsersession(String usersession) {
        this.usersession = usersession;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
