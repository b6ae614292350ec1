/*
 * Data holder for one ride-code authorisation. The getters and setters do no checks, so range and
 * consistency rules belong to the code that fills it.
 */
package com.torderix.tjsdk.entity;

/**
 * A ride-code authorisation: the SM2 key pair (hex) and the fields PacketBuilder writes; direction is its expiry (epoch ms).
 */
public class QRCodeDataEntity {
    private String pubKey;
    private String priKey;
    /**
     * A short holds -32768 to 32767, and so does keyIndex. A larger value cast in wraps around,
     * e.g. 40000 is stored as -25536.
     */
    private short qrVaildTime;
    private int bVaildTime;
    private short keyIndex;
    private int uVaildTimeHour;
    private String bAuthSign;
    private int appId;
    private int appOrgId;
    /**
     * useRange and ticType are signed bytes, -128 to 127, so a value such as 200 cast in is stored
     * as -56.
     */
    private byte useRange;
    private byte ticType;
    /**
     * Epoch milliseconds, on the same scale as System.currentTimeMillis(). The unset default 0 is
     * 1970, so any comparison with now sees it as past.
     */
    private long direction;
    /**
     * How many codes this authorisation allows, the same count TripValidateResult carries. It
     * defaults to 0.
     */
    private int buildCount;
    private boolean needRefresh;

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public String getPriKey() {
        return priKey;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
    }

    public short getQrVaildTime() {
        return qrVaildTime;
    }

    public void setQrVaildTime(short qrVaildTime) {
        this.qrVaildTime = qrVaildTime;
    }

    public int getbVaildTime() {
        return bVaildTime;
    }

    public void setbVaildTime(int bVaildTime) {
        this.bVaildTime = bVaildTime;
    }

    public short getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(short keyIndex) {
        this.keyIndex = keyIndex;
    }

    public int getuVaildTimeHour() {
        return uVaildTimeHour;
    }

    public void setuVaildTimeHour(int uVaildTimeHour) {
        this.uVaildTimeHour = uVaildTimeHour;
    }

    public String getbAuthSign() {
        return bAuthSign;
    }

    public void setbAuthSign(String bAuthSign) {
        this.bAuthSign = bAuthSign;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppOrgId() {
        return appOrgId;
    }

    public void setAppOrgId(int appOrgId) {
        this.appOrgId = appOrgId;
    }

    public byte getUseRange() {
        return useRange;
    }

    public void setUseRange(byte useRange) {
        this.useRange = useRange;
    }

    public byte getTicType() {
        return ticType;
    }

    public void setTicType(byte ticType) {
        this.ticType = ticType;
    }

    public long getDirection() {
        return direction;
    }

    public void setDirection(long direction) {
        this.direction = direction;
    }

    public int getBuildCount() {
        return buildCount;
    }

    public void setBuildCount(int buildCount) {
        this.buildCount = buildCount;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
