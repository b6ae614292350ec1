/*
 * Initializes the Mercury SDK for the bayes network and reports the result through the mediation
 * init callbacks. initializeADN checks appId and apiKey, then captures the app's
 * WMCustomController from the global WindMillAd config. It installs a privacy controller that
 * consults that controller on each query, enables debug mode to match WindMillAd, signals
 * callInitBefore, starts the SDK and signals success. Any Throwable becomes an init failure. The
 * static getBiddingToken is used by the ad adapters to wrap SDK info into a token map.
 */
package com.velrilio.bayes;

import android.content.Context;
import android.text.TextUtils;

import com.mercury.sdk.core.config.MercuryAD;
import com.mercury.sdk.core.config.MercuryPrivacyController;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.HashMap;
import java.util.Map;

public class AdapterProxy extends WMCustomAdapterProxy {
    private static final String TAG = "bayes.AdapterProxy";
    /**
     * Assigned only when the config has a controller, so a later init without one keeps the
     * earlier value. The privacy callbacks read this field when the SDK queries them, not when
     * they are installed.
     */
    private WMCustomController controller;

    @Override
    public void initializeADN(Context context, Map<String, Object> info) {
        try {
            String appId = (String) info.get("appId");
            String apiKey = (String) info.get("apiKey");

            LogFactory.getDebugger().d(TAG, () -> "initializeADN Start ");
            // If either credential is missing or empty, init fails with ERROR_ADN_INIT and the SDK
            // is never started.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey)) {
                TBError tbError = TBError.ERROR_ADN_INIT.copy();
                tbError.setMessage(tbError.getMessage() + "; 渠道AppId 或 AppKey为空");
                callInitFail(tbError.getErrorCode(), tbError.getMessage());
                return;
            }

            //初始化获取在 API 中设置的 WMCustomController
            WMAdConfig adConfig = WindMillAd.sharedAds().getAdConfig();
            if (adConfig != null && adConfig.getCustomController() != null) {
                controller = adConfig.getCustomController();
            }
            // Each device or permission query goes to the app's controller when one was captured
            // and otherwise falls back to the SDK's default behaviour.
            MercuryAD.setMercuryPrivacyCustomController(new MercuryPrivacyController() {

                @Override
                public boolean isCanUsePhoneState() {
                    if (controller != null) {
                        return controller.isCanUsePhoneState();
                    } else {
                        return super.isCanUsePhoneState();
                    }
                }

                @Override
                public String getDevImei() {
                    if (controller != null) {
                        return controller.getDevImei();
                    } else {
                        return super.getDevImei();
                    }
                }

                @Override
                public String getDevAndroidID() {
                    if (controller != null) {
                        return controller.getAndroidId();
                    } else {
                        return super.getDevAndroidID();
                    }
                }

                @Override
                public boolean isCanUseWifiState() {
                    if (controller != null) {
                        return controller.isCanUseWifiState();
                    } else {
                        return super.isCanUseWifiState();
                    }
                }

                @Override
                public String getDevMac() {
                    if (controller != null) {
                        return controller.getMacAddress();
                    } else {
                        return super.getDevMac();
                    }
                }

                @Override
                public String getDevOaid() {
                    if (controller != null) {
                        return controller.getDevOaid();
                    }
                    return super.getDevOaid();
                }

                // GAID is not delegated, so the SDK default always applies here.
                @Override
                public String getDevGaid() {
                    return super.getDevGaid();
                }
            });

            MercuryAD.setDebug(WindMillAd.sharedAds().isDebugEnable());
            // callInitBefore runs after the privacy controller and debug flag are set and before
            // initSDK. Success is signalled only if initSDK returns without throwing.
            callInitBefore(null);
            MercuryAD.initSDK(context, appId, apiKey);
            callInitSuccess();
        } catch (Throwable e) {
            // The failure message gains a crash note, and the exception message is kept as the
            // internal message.
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_INIT.copy();
            tbError.setMessage(tbError.getMessage() + "; 渠道初始化崩溃异常");
            tbError.setInternalMsg(e.getMessage());
            callInitFail(tbError.getErrorCode(), tbError.getMessage());
        }
    }


    @Override
    public void notifyPrivacyStatusChange() {
    }

    /**
     * 当前渠道的 SDK 版本的字符串返回，如 3.4.4
     */
    @Override
    public String getNetworkSdkVersion() {
        return MercuryAD.getVersion();
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }

    /**
     * Wraps non-empty SDK info as {"sdkInfo": sdkInfo}. For example, "abc" gives a one-entry map,
     * while null or "" gives null, meaning no token.
     */
    public static Map<String, String> getBiddingToken(String sdkInfo) {
        if (!TextUtils.isEmpty(sdkInfo)) {
            Map<String, String> tokenMap = new HashMap<>();
            tokenMap.put("sdkInfo", sdkInfo);
            return tokenMap;
        }
        return null;
    }
}
