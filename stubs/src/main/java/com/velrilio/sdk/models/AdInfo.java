// Stand-in for the WindMill SDK's ad info. Every ad comes from the one stand-in source: network 0,
// "stand-in", eCPM 0.
package com.velrilio.sdk.models;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdInfo {
    private final String placementId;
    private final int adType;
    private final String userId;
    private final String loadId = UUID.randomUUID().toString();

    public AdInfo(String placementId, int adType, String userId) {
        this.placementId = placementId;
        this.adType = adType;
        this.userId = userId;
    }

    /** The stand-in source's fields, as waterfall filters see them. */
    public static Map<String, String> sourceFields() {
        Map<String, String> fields = new HashMap<>();
        fields.put("networkId", "0");
        fields.put("networkName", "stand-in");
        fields.put("eCPM", "0");
        return fields;
    }

    public String getPlacementId() { return placementId; }

    /**
     * Returns the app's own placement id in this stub, whereas the SDK returns the id used by the
     * network that served the ad.
     */
    public String getNetworkPlacementId() { return placementId; }

    public int getNetworkId() { return 0; }

    public String getNetworkName() { return "stand-in"; }

    public String getGroupId() { return null; }

    public String getRuleId() { return null; }

    public int getAbFlag() { return 0; }

    public String geteCPM() { return "0"; }

    public String getCurrency() { return "CNY"; }

    public boolean isHeaderBidding() { return false; }

    public int getAdType() { return adType; }

    public int getNetwork_adType() { return adType; }

    public String getUserId() { return userId; }

    public String getLoadId() { return loadId; }

    public String getScene() { return null; }
}
