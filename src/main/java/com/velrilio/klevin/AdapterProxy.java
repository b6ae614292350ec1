/*
 * Bridges the mediation layer's adapter contract to the Klevin SDK: it reports version numbers,
 * initializes the SDK with the app id taken from serviceExtras, and later pushes personalization
 * changes to it. During initialization it captures the host's custom controller, if one is
 * configured, into the controller field. The anonymous KlevinCustomController built in
 * initializeADN reads that field whenever the SDK asks a privacy question, so it answers with the
 * host's choice or falls back to the SDK default. Init outcomes are reported through
 * callInitSuccess or callInitFail, including a missing app id and any Throwable thrown during
 * setup.
 */
package com.velrilio.klevin;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinCustomController;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.listener.InitializationListener;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

public class AdapterProxy extends WMCustomAdapterProxy {
    private static final String TAG = "klevin.AdapterProxy";

    /**
     * Host compliance controller, assigned in initializeADN only when the host config provides
     * one; while null, every privacy callback uses the KlevinCustomController default.
     */
    private WMCustomController controller;

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    /**
     * 聚合层 SDK 版本号
     *
     * @return 聚合层 SDK 版本号
     */
    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }

    /**
     * 初始化三方SDK
     *
     * @param context         上下文环境
     * @param serviceExtras adn 初始化数据
     */
    @Override
    public void initializeADN(Context context, Map<String, Object> serviceExtras) {
        try {
            // A missing key yields null, which the emptiness check below handles; a non-String
            // value throws ClassCastException, which the outer catch reports as an init failure.
            String appId = (String) serviceExtras.get("appId");
            LogFactory.getDebugger().d(TAG, () -> "initializeADN Start ");

            // A null or empty app id fails before the SDK is touched, with a suffix appended to
            // the ERROR_ADN_INIT message.
            if (TextUtils.isEmpty(appId)) {
                TBError error = TBError.ERROR_ADN_INIT.copy();
                error.setMessage(error.getMessage() + "; 渠道AppId为空");
                callInitFail(error.getErrorCode(), error.getMessage());
                return;
            }

            //获取TG SDK通用控制合规配置
            WMAdConfig adConfig = WindMillAd.sharedAds().getAdConfig();
            // Both the config and its controller may be null; only a non-null controller
            // overwrites the field, so a value set by an earlier call survives when none is
            // configured now.
            if (adConfig != null && adConfig.getCustomController() != null) {
                controller = adConfig.getCustomController();
            }

            // Passes the app id, 0 as the direct download network type, console logging off, and
            // the host's personalization switch as it stands at this moment; the result comes back
            // through the InitializationListener below.
            KlevinManager.init(context, new KlevinConfig.Builder()
                            .appId(appId)
                            .directDownloadNetworkType(0)
                            .debugMode(false)//是否开启控制台日志，默认为不开启，true为开启，false为关闭
                            .personalizeEnabled(WindMillAd.sharedAds().isPersonalizedAdvertisingOn())//设置个性化广告开关
                            .customController(new KlevinCustomController() {
                                // Each of the six overrides reads the controller field when the
                                // SDK calls it, not when the builder runs, and returns the host's
                                // answer if a controller is set, otherwise the default from super.
                                @Override
                                public boolean isCanUseLocation() {
                                    if (controller != null) {
                                        return controller.isCanUseLocation();
                                    }
                                    return super.isCanUseLocation();
                                }

                                @Override
                                public Location getLocation() {
                                    if (controller != null) {
                                        return controller.getLocation();
                                    }
                                    return super.getLocation();
                                }

                                @Override
                                public boolean isCanUsePhoneState() {
                                    if (controller != null) {
                                        return controller.isCanUsePhoneState();
                                    }
                                    return super.isCanUsePhoneState();
                                }

                                @Override
                                public String getDevImei() {
                                    if (controller != null) {
                                        return controller.getDevImei();
                                    }
                                    return super.getDevImei();
                                }

                                @Override
                                public boolean isCanUseWifiState() {
                                    if (controller != null) {
                                        return controller.isCanUseWifiState();
                                    }
                                    return super.isCanUseWifiState();
                                }

                                @Override
                                public String getDevOaid() {
                                    if (controller != null) {
                                        return controller.getDevOaid();
                                    }
                                    return super.getDevOaid();
                                }
                            })
                            .build()
                    , new InitializationListener() {

                        @Override
                        public void onSuccess() {
                            callInitSuccess();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // The SDK's own code and message are passed up unchanged, whereas
                            // failures detected locally use the ERROR_ADN_INIT code.
                            callInitFail(code, msg);
                        }
                    });

        } catch (Throwable throwable) {
            // Any Throwable, whether from the cast or from SDK setup, becomes an init failure
            // instead of propagating; the throwable's message is kept as the internal message.
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_INIT.copy();
            error.setMessage(error.getMessage() + "; 渠道初始化崩溃异常");
            error.setInternalMsg(throwable.getMessage());
            callInitFail(error.getErrorCode(), error.getMessage());
        }
    }


    /**
     * @return 当前渠道 SDK 版本号
     */
    @Override
    public String getNetworkSdkVersion() {
        // Read directly from the SDK; this call has no exception handling.
        return KlevinManager.getVersion();
    }

    @Override
    public void notifyPrivacyStatusChange() {
        try {
            // Re-reads the host's current personalization flag and pushes it to the SDK; an
            // Exception is printed and swallowed, so on failure the SDK keeps its previous
            // setting.
            KlevinManager.setPersonalizeEnabled(WindMillAd.sharedAds().isPersonalizedAdvertisingOn());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
