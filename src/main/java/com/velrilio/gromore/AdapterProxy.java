/*
 * Connects the host WindMillAd SDK to the TT ad SDK (com.bytedance openadsdk) as a custom network
 * adapter. initializeADN builds a TTAdConfig from four inputs: the channel appId, the app label,
 * the personalization flag and a WMCustomController, when the host config supplies one. The TT
 * custom controller asks that controller about each kind of device data. It then starts the SDK
 * and reports the outcome through callInitSuccess or callInitFail. The built config is kept in
 * ttAdConfig so that notifyPrivacyStatusChange can later push an updated personalization flag. The
 * static helpers are shared with format adapters such as BannerAdAdapter to translate bidding
 * results, build extra-option maps and read the best eCPM.
 */
package com.velrilio.gromore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdapterProxy extends WMCustomAdapterProxy {
    private static final String TAG = "gromore.AdapterProxy";

    /**
     * Host privacy controller captured in initializeADN. While it is null, the overrides that read
     * it fall back to the superclass defaults. Those overrides read the field each time TT calls
     * them, so they follow later assignments.
     */
    private WMCustomController controller;

    @Override
    public void initializeADN(final Context context, Map<String, Object> options) {
        try {
            final String appId = (String) options.get("appId");
            LogFactory.getDebugger().d(TAG, () -> "initializeADN Start ");
            if (TextUtils.isEmpty(appId)) {
                TBError error = TBError.ERROR_ADN_INIT.copy();
                error.setMessage(error.getMessage() + "; 渠道AppId为空");
                callInitFail(error.getErrorCode(), error.getMessage());
                return;
            }

            String appName;
            // The app label is only passed into the config. Any lookup failure, including a label
            // that is not a String, falls back to "unknown" instead of failing init.
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                appName = (String) packageManager.getApplicationLabel(applicationInfo);
            } catch (Throwable thr) {
                appName = "unknown";
            }

            /**
             * [{"name":"personal_ads_type","value":"1"}]   允许个性化广告
             * [{"name":"personal_ads_type","value":"0"}]   不允许个性化广告
             */
            String data = "[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]";
            // Starts from the non-personalized payload and switches only when the host reports
            // personalization on. notifyPrivacyStatusChange rebuilds the same payload later.
            if (WindMillAd.sharedAds().isPersonalizedAdvertisingOn()) {
                data = "[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]";
            }

            WMAdConfig playableConfig = WindMillAd.sharedAds().getAdConfig();
            // The field is only overwritten when a controller exists, so a controller captured by
            // an earlier call is kept if the host config later has none.
            if (playableConfig != null && playableConfig.getCustomController() != null) {
                controller = playableConfig.getCustomController();
            }

            final TTAdConfig.Builder builder = new TTAdConfig.Builder().titleBarTheme(1).data(data).allowShowNotify(true).directDownloadNetworkType(4, 6, 5, 3, 2, 1);
            // The anonymous TTCustomController passes each device-data question to the host
            // controller when one is set, and otherwise to the TT defaults.
            builder.appId(appId).appName(appName).supportMultiProcess(WindMillAd.sharedAds().isSupportMultiProcess()).customController(new TTCustomController() {

                @Override
                public boolean isCanUseLocation() {
                    if (controller != null) {
                        return controller.isCanUseLocation();
                    }
                    return super.isCanUseLocation();
                }

                @Override
                public LocationProvider getTTLocation() {
                    // A TTLocation is built from the host latitude and longitude only when both
                    // the controller and its location are present.
                    if (controller != null && controller.getLocation() != null) {
                        return new TTLocation(controller.getLocation().getLatitude(), controller.getLocation().getLongitude());
                    }
                    return super.getTTLocation();
                }

                @Override
                public boolean alist() {
                    // alist is answered by the host's isCanUseAppList when a controller is set.
                    if (controller != null) {
                        return controller.isCanUseAppList();
                    }
                    return super.alist();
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
                public String getMacAddress() {
                    if (controller != null) {
                        return controller.getMacAddress();
                    }
                    return super.getMacAddress();
                }

                @Override
                public boolean isCanUseWriteExternal() {
                    if (controller != null) {
                        return controller.isCanUseWriteExternal();
                    }
                    return super.isCanUseWriteExternal();
                }

                @Override
                public String getDevOaid() {
                    if (controller != null) {
                        return controller.getDevOaid();
                    }
                    return super.getDevOaid();
                }

                @Override
                public boolean isCanUseAndroidId() {
                    if (controller != null) {
                        return controller.isCanUseAndroidId();
                    }
                    return super.isCanUseAndroidId();
                }

                @Override
                public String getAndroidId() {
                    if (controller != null) {
                        return controller.getAndroidId();
                    }
                    return super.getAndroidId();
                }

                @Override
                public boolean isCanUsePermissionRecordAudio() {
                    if (controller != null) {
                        return controller.isCanUsePermissionRecordAudio();
                    }
                    return super.isCanUsePermissionRecordAudio();
                }

                @Override
                public IMediationPrivacyConfig getMediationPrivacyConfig() {
                    // Returns a new privacy config on each call. isLimitPersonalAds reads the host
                    // flag live, so it tracks privacy changes without a rebuild.
                    return new MediationPrivacyConfig() {

                        @Override
                        public boolean isLimitPersonalAds() {
                            // Inverted because the host reports whether personalization is on,
                            // while this callback asks whether it is limited.
                            return !WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
                        }

                        @Override
                        public boolean isCanUseOaid() {
                            if (controller != null) {
                                return controller.isCanUseOaid();
                            }
                            return super.isCanUseOaid();
                        }
                    };
                }
            });

            try {
                // Guarded on its own, so a failure here is only printed and initialization
                // continues with the rest of the builder.
                builder.useMediation(true);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }

            // callInitBefore receives the builder before build, so anything it sets on the builder
            // becomes part of the config.
            callInitBefore(builder);

            // Stored so that notifyPrivacyStatusChange can update and resend this same config
            // object.
            ttAdConfig = builder.build();

            // If the TT SDK already reports ready, success is reported at once and init and start
            // are skipped, so this newly built config is not passed to init.
            if (TTAdSdk.isSdkReady()) {
                callInitSuccess();
            } else {
                // init registers the config. start then reports asynchronously through the
                // callback, which is the only place this branch reports success or failure.
                TTAdSdk.init(context, ttAdConfig);
                TTAdSdk.start(new TTAdSdk.Callback() {
                    @Override
                    public void success() {
                        LogFactory.getLogger().i(TAG, () -> "success");
                        callInitSuccess();
                    }

                    @Override
                    public void fail(int code, String message) {
                        LogFactory.getLogger().i(TAG, () -> "fail: " + code + ":" + message);
                        TBError error = TBError.ERROR_ADN_INIT.copy();
                        // The TT failure code and message are appended to the generic init error
                        // message so that both reach the host.
                        error.setMessage(error.getMessage() + (String.format("; 渠道初始化报错: %d; %s", code, message)));
                        callInitFail(error.getErrorCode(), error.getMessage());
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TBError error = TBError.ERROR_ADN_INIT.copy();
            error.setMessage(error.getMessage() + "; 渠道初始化崩溃异常");
            // The exception text goes into the internal message, while the host-facing message
            // gets a fixed crash note.
            error.setInternalMsg(t.getMessage());
            callInitFail(error.getErrorCode(), error.getMessage());
        }
    }

    /**
     * Null until initializeADN reaches build. While it is null, notifyPrivacyStatusChange does
     * nothing.
     */
    private TTAdConfig ttAdConfig;

    @Override
    public String getNetworkSdkVersion() {
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    @Override
    public void notifyPrivacyStatusChange() {
        // Does nothing before a config has been built. Otherwise it rewrites the personalization
        // payload on the stored config and pushes it to the SDK with updateAdConfig.
        if (ttAdConfig != null) {
            String data = "[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]";
            if (WindMillAd.sharedAds().isPersonalizedAdvertisingOn()) {
                data = "[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]";
            }
            ttAdConfig.setData(data);
            TTAdSdk.updateAdConfig(ttAdConfig);
        }
    }

    /**
     * Extracts the first run of digits after "reason:" and any spaces. For example, "load fail
     * reason: 40025" gives "40025". Returns an empty string for a null or empty msg or when there
     * is no match. BannerAdAdapter passes the result as the extra error code of load failures.
     */
    protected static String getReason(String msg) {
        String code = "";
        try {
            if (!TextUtils.isEmpty(msg)) {
                Pattern pattern = Pattern.compile("reason:[\\ ]*(\\d+)");
                Matcher matcher = pattern.matcher(msg);
                if (matcher.find()) {
                    code = matcher.group(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Translates the host's loss reason into the reason string passed to the TT loss call. Returns
     * null for a null reason and for any constant without a case below.
     */
    protected static String getTTReason(WMBidResult.LoseReason res) {
        if (res == null) {
            return null;
        }
        String reason = null;
        switch (res) {
            case LOW_FLOOR_PRICE:
                reason = "100";
                break;
            case CACHE_EXPIRED:
                reason = "201";
                break;
            case BID_FAIL:
                reason = "102";
                break;
            case TIMEOUT:
                reason = "2";
                break;
            case OTHER:
                reason = "1";
                break;
        }
        return reason;
    }

    /**
     * Wraps the "request_id" entry of extra in a new single-entry map. Returns null when extra is
     * null, when it has no such entry, or when the lookup throws.
     */
    protected static Map<String, Object> getRequestId(Map<String, Object> extra) {
        if (extra != null) {
            try {
                Object request_id = extra.get("request_id");
                if (request_id != null) {
                    Map<String, Object> info = new HashMap<>();
                    info.put("request_id", request_id);
                    return info;
                }
            } catch (Exception ignore) {

            }
        }
        return null;
    }

    /**
     * Builds a new HashMap on each call, holding GroHelper's SDK and plugin versions under
     * extra_sdk_version and extra_plugin_version, so callers can add entries to it.
     */
    public static Map<String, Object> getExtraOption() {
        Map<String, Object> info = new HashMap<>();
        info.put("extra_sdk_version", GroHelper.getSdkVersion());
        info.put("extra_plugin_version", GroHelper.getPluginVersion());
        return info;
    }

    /**
     * Reads the best eCPM that the TT mediation manager reports for the ad object, testing five ad
     * types in order. Returns "-1" for a null object, for an unlisted type, when the manager gives
     * no info, or when any call throws.
     */
    public static String getBestEcpm(Object object) {
        if (object == null) {
            return "-1";
        }
        MediationAdEcpmInfo info = null;

        String price = "-1";

        try {
            if (object instanceof TTRewardVideoAd) {
                info = ((TTRewardVideoAd) object).getMediationManager().getBestEcpm();
            } else if (object instanceof TTFullScreenVideoAd) {
                info = ((TTFullScreenVideoAd) object).getMediationManager().getBestEcpm();
            } else if (object instanceof CSJSplashAd) {
                info = ((CSJSplashAd) object).getMediationManager().getBestEcpm();
            } else if (object instanceof TTNativeExpressAd) {
                info = ((TTNativeExpressAd) object).getMediationManager().getBestEcpm();
            } else if (object instanceof TTFeedAd) {
                info = ((TTFeedAd) object).getMediationManager().getBestEcpm();
            }

            // Null info keeps the "-1" default instead of failing.
            if (info != null) {
                price = info.getEcpm();
            }

        } catch (Throwable t) {
            LogFactory.getLogger().e(TAG, () -> "getBestEcpm exception: " + t);
        }
        return price;
    }

    // Maps the winning network id to the channel name GroMore expects
    protected static String getTTChannel(int res) {
        // Returns null for any id without a case below, so the TT loss call then receives no
        // channel name.
        String reason = null;
        switch (res) {
            case 11:
                reason = "admob";
                break;
            case 21:
                reason = "bqt";
                break;
            case 16:
                reason = "ylh";
                break;
            case 19:
                reason = "kuai";
                break;
            case 5:
                reason = "applovin";
                break;
            case 7:
                reason = "is";
                break;
            case 15:
                reason = "fan";
                break;
            case 12:
                reason = "tapjoy";
                break;
        }
        return reason;
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }
}
