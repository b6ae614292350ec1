// Stand-in for the WindMill SDK's per-network init listener.
package com.velrilio.sdk;

public interface WMNetworkInitListener {
    void onNetworkInitSuccess(int adnId);

    void onNetworkInitFailed(int adnId, int errorCode, String error);

    void onNetworkInitBefore(int adnId, Object extra);
}
