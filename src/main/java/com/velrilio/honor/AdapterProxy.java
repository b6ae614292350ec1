/*
 * Initializes the ad network SDK for the mediation framework and reports the outcome through
 * callInitSuccess or callInitFail. initializeADN reads appId and apiKey from the given map and
 * captures the host's custom controller from the shared WindMillAd config. It then builds an
 * HnAdConfig whose privacy callbacks consult that controller each time the SDK asks. A hook,
 * callInitBefore, sees the builder before the app credentials are applied and the config is built.
 * The remaining overrides only log or return fixed version values.
 */
package com.velrilio.honor;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.hihonor.adsdk.base.HnAds;
import com.hihonor.adsdk.base.init.HnAdConfig;
import com.hihonor.adsdk.base.init.HnCustomController;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

public class AdapterProxy extends WMCustomAdapterProxy {
    private static final String TAG = "honor.AdapterProxy";

    /**
     * Host privacy controller captured during initializeADN. It stays null when the host config or
     * its controller is missing, and then every privacy callback below falls back to the
     * HnCustomController default.
     */
    private WMCustomController controller;

    @Override
    public void initializeADN(Context context, Map<String, Object> map) {
        // Any Throwable thrown during setup or SDK init is caught below and turned into
        // callInitFail, so nothing propagates to the caller.
        try {
            String appId = (String) map.get("appId");
            String apiKey = (String) map.get("apiKey");
            String wxAppId = WindMillAd.sharedAds().getWxOpenAppId();
            LogFactory.getDebugger().d(TAG, () -> "initializeADN Start ");

            // An empty or missing appId fails initialization before the SDK is configured. apiKey
            // is not checked and may be null. A value that is not a String makes the cast above
            // throw, which the outer catch handles.
            if (TextUtils.isEmpty(appId)) {
                String msg = "";
                TBError error = TBError.ERROR_ADN_INIT.copy();
                msg = error.getMessage() + "; 渠道AppId为空";
                error.setMessage(msg);
                callInitFail(error.getErrorCode(), error.getMessage());
                return;
            }

            // Privacy settings are taken from the host's custom controller, if any
            WMAdConfig adConfig = WindMillAd.sharedAds().getAdConfig();
            if (adConfig != null && adConfig.getCustomController() != null) {
                controller = adConfig.getCustomController();
            }

            // Each override in this controller checks the captured host controller at call time
            // and forwards to it; without one, the HnCustomController default applies. The SDK's
            // app-list and package-list queries are both answered by isCanUseAppList.
            HnAdConfig.Builder builder = new HnAdConfig.Builder()
                    .setSupportMultiProcess(WindMillAd.sharedAds().isSupportMultiProcess())
                    .setWxOpenAppId(wxAppId)
                    .setCustomController(new HnCustomController() {
                        @Override
                        public boolean isCanUseLocation() {
                            if (controller != null) return controller.isCanUseLocation();
                            return super.isCanUseLocation();
                        }

                        @Override
                        public Location getLocation() {
                            if (controller != null) return controller.getLocation();
                            return super.getLocation();
                        }

                        @Override
                        public boolean isCanUsePhoneState() {
                            if (controller != null) return controller.isCanUsePhoneState();
                            return super.isCanUsePhoneState();
                        }

                        @Override
                        public String getDevImei() {
                            if (controller != null) return controller.getDevImei();
                            return super.getDevImei();
                        }

                        @Override
                        public boolean isCanUseWifiState() {
                            if (controller != null) return controller.isCanUseWifiState();
                            return super.isCanUseWifiState();
                        }

                        @Override
                        public boolean isCanUseWriteExternal() {
                            if (controller != null) return controller.isCanUseWriteExternal();
                            return super.isCanUseWriteExternal();
                        }

                        @Override
                        public boolean alist() {
                            if (controller != null) return controller.isCanUseAppList();
                            return super.alist();
                        }

                        @Override
                        public boolean isCanUseWriteLogToDisk() {
                            if (controller != null) return controller.isCanUseWriteExternal();
                            return super.isCanUseWriteLogToDisk();
                        }

                        @Override
                        public boolean isCanGetAllPackages() {
                            if (controller != null) return controller.isCanUseAppList();
                            return super.isCanGetAllPackages();
                        }

                        @Override
                        public boolean isCanUseAndroidId() {
                            if (controller != null) return controller.isCanUseAndroidId();
                            return super.isCanUseAndroidId();
                        }

                        @Override
                        public String getDevOaid() {
                            if (controller != null) return controller.getDevOaid();
                            return super.getDevOaid();
                        }
                    });

            // The hook runs before appId and appKey are set, so those two values are applied last,
            // after anything the hook does to the builder.
            callInitBefore(builder);

            HnAdConfig configAd = builder
                    .setAppId(appId)
                    .setAppKey(apiKey)
                    .build();

            // Success is reported as soon as init returns; no SDK callback is awaited before
            // callInitSuccess.
            HnAds.get().init(context, configAd);

            callInitSuccess();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            String msg = "";
            // The throwable's message goes only into the internal message; callInitFail receives
            // the error code and the extended public message.
            TBError error = TBError.ERROR_ADN_INIT.copy();
            msg = error.getMessage() + "; " + "渠道初始化崩溃异常";
            error.setMessage(msg);
            error.setInternalMsg(throwable.getMessage());
            callInitFail(error.getErrorCode(), error.getMessage());
            return;
        }
    }

    /**
     * 当Windmill框架中隐私权限发生变化时，通知给到渠道，渠道可根据需要强制执行
     */
    @Override
    public void notifyPrivacyStatusChange() {
        // Only logs the change; nothing is sent to the SDK here. The callbacks installed in
        // initializeADN read the captured controller on each SDK query.
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyPrivacyStatusChange");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These are fixed constants reported to the mediation framework; none is read from the bundled
     * SDK at runtime.
     */
    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }

    @Override
    public String getNetworkSdkVersion() {
        return "1.0.40.300";
    }
}
