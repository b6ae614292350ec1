/*
 * Plain holder for one pay channel as the SDK hands it to the host app, with no logic beyond
 * getters and setters.
 */
package com.torderix.tjsdk.entity;

/**
 * A pay channel of the user: 102 Alipay, 103 WeChat.
 */
public class PayChannelEntity {
    private String pwId;
    private String payWay;
    private String payWayName;
    /**
     * Unlike the string flags "1" in the server's channel bean, signed and defaultPay are booleans
     * here, and both are false until set.
     */
    private boolean signed;
    private boolean defaultPay;

    public String getPwId() {
        return pwId;
    }

    public void setPwId(String pwId) {
        this.pwId = pwId;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getPayWayName() {
        return payWayName;
    }

    public void setPayWayName(String payWayName) {
        this.payWayName = payWayName;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public boolean isDefaultPay() {
        return defaultPay;
    }

    public void setDefaultPay(boolean defaultPay) {
        this.defaultPay = defaultPay;
    }
}
