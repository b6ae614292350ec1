/*
 * Connects the host mediation layer to the BeiZis SDK. initializeADN reads the app id from the
 * server parameters and captures the host's WMCustomController if one is configured. It then calls
 * BeiZis.init with a BeiZiCustomController that answers the SDK's privacy queries from that
 * controller, and reports the result through callInitFail or callInitSuccess.
 * notifyPrivacyStatusChange passes the host's personalized-ad switch to BeiZis, and the version
 * getters report the adapter and SDK versions. The two static helpers support bidding: one wraps
 * the SDK bid token, and the other turns a WMBidResult into a win or loss info map.
 */
package com.velrilio.adscope;

import android.content.Context;
import android.text.TextUtils;

import com.beizi.fusion.BeiZiCustomController;
import com.beizi.fusion.BeiZis;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class AdapterProxy extends WMCustomAdapterProxy {
    private static final String TAG = "adscope.AdapterProxy";
    /**
     * Host controller captured by initializeADN. When the host config has none, the field is not
     * overwritten, so it stays null or keeps the value from an earlier call.
     */
    private WMCustomController controller;

    @Override
    public void initializeADN(Context context, Map<String, Object> serverParams) {
        try {
            // The cast means a non-String appId throws ClassCastException, and a null serverParams
            // throws NullPointerException; the outer catch reports both as init failures.
            String adScopeAppKey = (String) serverParams.get("appId");
            LogFactory.getDebugger().d(TAG, () -> "initializeADN Start ");

            // 检查appKey
            if (TextUtils.isEmpty(adScopeAppKey)) {
                // Works on a copy of ERROR_ADN_INIT, appends the empty-id reason to its message,
                // and returns before BeiZis.init is reached.
                TBError tbError = TBError.ERROR_ADN_INIT.copy();
                tbError.setMessage(tbError.getMessage() + "; 渠道AppId为空");
                callInitFail(tbError.getErrorCode(), tbError.getMessage());
                return;
            }

            // Read before init so the callbacks below can consult the controller.
            WMAdConfig adConfig = WindMillAd.sharedAds().getAdConfig();
            if (adConfig != null && adConfig.getCustomController() != null) {
                controller = adConfig.getCustomController();
            }

            // call before
            callInitBefore(null);
            // 初始化SDK
            BeiZis.init(context, adScopeAppKey, new BeiZiCustomController(){
                // Each override reads the controller field at query time, not at init time, and
                // falls back to the SDK default while it is null. A later initializeADN that
                // captures a new controller therefore changes the answers given to the SDK.
                @Override
                public boolean isCanUseLocation() {
                    if (controller != null) {
                        return controller.isCanUseLocation();
                    }
                    return super.isCanUseLocation();
                }

                @Override
                public boolean isCanUseWifiState() {
                    if (controller != null) {
                        return controller.isCanUseWifiState();
                    }
                    return super.isCanUseWifiState();
                }

                @Override
                public boolean isCanUsePhoneState() {
                    if (controller != null) {
                        return controller.isCanUsePhoneState();
                    }
                    return super.isCanUsePhoneState();
                }

                @Override
                public String getDevOaid() {
                    if (controller != null) {
                        return controller.getDevOaid();
                    }
                    return super.getDevOaid();
                }

                @Override
                public String getOaidVersion() {
                    return super.getOaidVersion();
                }

                @Override
                public boolean isCanUseOaid() {
                    if (controller != null) {
                        return controller.isCanUseOaid();
                    }
                    return super.isCanUseOaid();
                }

                @Override
                public boolean forbidSensor() {
                    if (controller != null) {
                        // The SDK asks whether sensors are forbidden, so the host's permission is
                        // inverted: isCanUseSensor true gives forbidSensor false.
                        return !controller.isCanUseSensor();
                    }
                    return super.forbidSensor();
                }
            });

            // Success is reported as soon as BeiZis.init returns, without waiting for any SDK
            // callback.
            callInitSuccess();
        } catch (Throwable e) {
            e.printStackTrace();
            // Any Throwable from parameter reading, config lookup or BeiZis.init ends here. The
            // exception text goes into the internal message, and the public message gets a fixed
            // suffix.
            TBError tbError = TBError.ERROR_ADN_INIT.copy();
            tbError.setMessage(tbError.getMessage() + "; 渠道初始化崩溃异常");
            tbError.setInternalMsg(e.getMessage());
            callInitFail(tbError.getErrorCode(), tbError.getMessage());
        }
    }

    /**
     * notifyPrivacyStatusChange 为渠道SDK提供当前个性化广告的开关状态。
     */
    @Override
    public void notifyPrivacyStatusChange() {
        try {
            // Reads the current switch from WindMillAd on every call; exceptions are printed and
            // swallowed.
            BeiZis.setSupportPersonalized(WindMillAd.sharedAds().isPersonalizedAdvertisingOn());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }

    @Override
    public String getNetworkSdkVersion() {
        return BeiZis.getSdkVersion();
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    /**
     * Looks up the SDK bid token for the placementId in serverParams and returns it under the
     * single key token. HashMap stores the value exactly as returned, even null.
     */
    protected static Map<String, String> getBiddingToken(Context context, Map<String, Object> nativeParams, Map<String, Object> serverParams) {
        String placementId = (String) serverParams.get("placementId");
        String bidToken = BeiZis.getBidToken(placementId);
        Map<String, String> map = new HashMap<>();
        map.put("token", bidToken);
        return map;
    }

    /**
     * A null result yields an empty map. Example: a win with winEcpm 300 gives winPrice 300,
     * highestLossPrice 300 and adnId other. A loss with winEcpm 300 and a non-null loseReason
     * gives winPrice 300, adnId other and lossReason 1; lossReason is always the string 1,
     * whatever loseReason holds.
     */
    protected static Map<String, Object> buildBiddingInfo(WMBidResult wmBidResult) {
        Map<String, Object> map = new HashMap<>();
        if (wmBidResult == null) return map;
        if (wmBidResult.isWin) {
            map.put("winPrice", wmBidResult.winEcpm);
            map.put("highestLossPrice", wmBidResult.winEcpm);
            map.put("adnId", "other");
        } else {
            map.put("winPrice", wmBidResult.winEcpm);
            map.put("adnId", "other");
            if (wmBidResult.loseReason != null) {
                map.put("lossReason", "1");
            }
        }
        return map;
    }

}
