// Stand-in for the WindMill SDK's reward info.
package com.velrilio.sdk.reward;

import java.util.UUID;

public class WMRewardInfo {
    private final String userId;
    private final String transId = UUID.randomUUID().toString();

    public WMRewardInfo(String userId) {
        this.userId = userId;
    }

    /**
     * Always true in this stub, whereas the SDK's reward info can report that no reward was
     * granted.
     */
    public boolean isReward() { return true; }

    public String getTrans_id() { return transId; }

    public String getUser_id() { return userId; }

    public String getThird_trans_id() { return null; }
}
