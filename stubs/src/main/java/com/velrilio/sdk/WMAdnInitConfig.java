// Stand-in for the WindMill SDK's per-network init config.
package com.velrilio.sdk;

public class WMAdnInitConfig {
    private final int adnId;
    private final String appId;
    private final String appKey;

    public WMAdnInitConfig(int adnId) {
        this(adnId, null, null);
    }

    public WMAdnInitConfig(int adnId, String appId) {
        this(adnId, appId, null);
    }

    public WMAdnInitConfig(int adnId, String appId, String appKey) {
        this.adnId = adnId;
        this.appId = appId;
        this.appKey = appKey;
    }

    public int getAdnId() {
        return adnId;
    }

    public String getAppId() {
        return appId;
    }
}
