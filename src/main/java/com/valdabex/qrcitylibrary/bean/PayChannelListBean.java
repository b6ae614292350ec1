/*
 * Server-side pay channel as parsed from JSON. It is read-only, since it has getters but no
 * setters.
 */
package com.valdabex.qrcitylibrary.bean;

/**
 * A pay channel: signState "1" signed; isDefault "1" the default.
 */
public class PayChannelListBean {
    private String pwId;
    private String payName;
    /**
     * Compare it with equals("1"). Any other value, null included, counts as not signed.
     */
    private String signState;
    private String isDefault;

    public String getPwId() {
        return pwId;
    }

    public String getPayName() {
        return payName;
    }

    public String getSignState() {
        return signState;
    }

    public String getIsDefault() {
        return isDefault;
    }
}
