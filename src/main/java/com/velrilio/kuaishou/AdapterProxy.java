/*
 * Initializes the KsAdSDK library for the host mediation framework and supplies static helpers for
 * bidding. initializeADN checks the appId, resolves an app name, applies the personalization flags
 * and builds an SdkConfig whose custom controller answers each privacy and device query from the
 * host's WMCustomController when one is configured, and otherwise from the SDK defaults. It then
 * initializes the SDK and reports success or failure, either through a start callback attached by
 * reflection or directly after init. The controller field is the shared state, written during init
 * and read later by the controller callbacks and getPackages. The static methods translate a
 * WMBidResult into a win or a loss for a BidResultCallback, and build request-id and bidding-token
 * maps.
 */
package com.velrilio.kuaishou;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;

import com.czhj.sdk.common.json.JSONSerializer;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterProxy extends WMCustomAdapterProxy {

    private final static String TAG = "kuaishou.AdapterProxy";
    /**
     * Host privacy controller; while it is null every query below falls back to the SDK's own
     * default answer.
     */
    private WMCustomController controller;

    /*
    ** 渠道初始化，使用下发的 AppId、AppKey 等参数，并回调初始化成功/失败
    */
    @Override
    public void initializeADN(Context context, final Map<String, Object> params) {
        // Stays "unknown" when neither the appName param nor the package label can be read.
        String appNameStr = "unknown";
        try {
            final String appId = (String) params.get("appId");
            // Only appId is checked for emptiness; appKey is passed to the builder exactly as
            // read.
            String appKey = (String) params.get("apiKey");

            LogFactory.getDebugger().d(TAG, () -> "initializeADN Start ");
            if (TextUtils.isEmpty(appId)) {
                TBError tbError = TBError.ERROR_ADN_INIT.copy();
                tbError.setMessage(tbError.getMessage() + "; 渠道AppId为空");
                callInitFail(tbError.getErrorCode(), tbError.getMessage());
                return;
            }


            // An explicit appName param wins, otherwise the package label is used; any exception
            // here, including a failed cast of the label, is ignored and keeps the fallback name.
            try {
                Object appName = params.get("appName");
                if (appName != null && !TextUtils.isEmpty((String) appName)) {
                    appNameStr = (String) appName;
                } else {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                    appNameStr = (String) packageManager.getApplicationLabel(applicationInfo);
                }
            } catch (Throwable ignored) {
            }

            // Both recommendation switches follow the host's personalization setting, and
            // notifyPrivacyStatusChange reapplies them later.
            KsAdSDK.setPersonalRecommend(WindMillAd.sharedAds().isPersonalizedAdvertisingOn());
            KsAdSDK.setProgrammaticRecommend(WindMillAd.sharedAds().isPersonalizedAdvertisingOn());

            WMAdConfig mAdConfig = WindMillAd.sharedAds().getAdConfig();
            // The field is only overwritten when a controller exists, so a controller kept from an
            // earlier call to this method stays in place.
            if (mAdConfig != null) {
                if (mAdConfig.getCustomController() != null) {
                    controller = mAdConfig.getCustomController();
                }
            }

            // SDK 是否支持 setStartCallback / start 启动方式
            boolean hasStart = true;

            final SdkConfig.Builder builder = new SdkConfig.Builder()
                    .appName(appNameStr)
                    .showNotification(true)
                    .customController(new KsCustomController() {
                        // Each override below follows the same rule: if a host controller is
                        // present its answer is returned, otherwise the call goes to the
                        // KsCustomController default.
                        @Override
                        public boolean canReadLocation() {
                            if (controller != null) {
                                return controller.isCanUseLocation();
                            }
                            return super.canReadLocation();
                        }

                        @Override
                        public Location getLocation() {
                            if (controller != null) {
                                return controller.getLocation();
                            }
                            return super.getLocation();
                        }

                        @Override
                        public boolean canUsePhoneState() {
                            if (controller != null) {
                                return controller.isCanUsePhoneState();
                            }
                            return super.canUsePhoneState();
                        }

                        @Override
                        public String getImei() {
                            if (controller != null) {
                                return controller.getDevImei();
                            }
                            return super.getImei();
                        }

                        @Override
                        public boolean canUseNetworkState() {
                            if (controller != null) {
                                return controller.isCanUseWifiState();
                            }
                            return super.canUseNetworkState();
                        }

                        @Override
                        public boolean canUseStoragePermission() {
                            if (controller != null) {
                                return controller.isCanUseWriteExternal();
                            }
                            return super.canUseStoragePermission();
                        }

                        @Override
                        public boolean canReadInstalledPackages() {
                            if (controller != null) {
                                return controller.isCanUseAppList();
                            }
                            return super.canReadInstalledPackages();
                        }

                        @Override
                        public List<String> getInstalledPackages() {
                            if (controller != null) {
                                // getPackages can return null, when the controller's list is null
                                // or empty or reading it throws.
                                return getPackages();
                            }
                            return super.getInstalledPackages();
                        }

                        @Override
                        public boolean canUseMacAddress() {
                            if (controller != null) {
                                return controller.isCanUseMacAddress();
                            }
                            return super.canUseMacAddress();
                        }

                        @Override
                        public String getMacAddress() {
                            if (controller != null) {
                                return controller.getMacAddress();
                            }
                            return super.getMacAddress();
                        }

                        @Override
                        public String getAndroidId() {
                            if (controller != null) {
                                return controller.getAndroidId();
                            }
                            return super.getAndroidId();
                        }

                        @Override
                        public boolean canUseOaid() {
                            if (controller != null) {
                                return controller.isCanUseOaid();
                            }
                            return super.canUseOaid();
                        }

                        @Override
                        public String getOaid() {
                            if (controller != null) {
                                return controller.getDevOaid();
                            }
                            return super.getOaid();
                        }

                    });

            try {
                // Looked up by reflection: if the builder has no setStartCallback or the call
                // throws, hasStart becomes false and success is reported right after KsAdSDK.init
                // instead of through this callback.
                Method method = builder.getClass().getMethod("setStartCallback", KsInitCallback.class);
                method.invoke(builder, new KsInitCallback() {
                    @Override
                    public void onSuccess() {
                        LogFactory.getLogger().i(TAG, () -> "onSuccess");
                        callInitSuccess();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LogFactory.getLogger().i(TAG, () -> "onFail");
                        TBError tbError = TBError.ERROR_ADN_INIT.copy();
                        tbError.setMessage(tbError.getMessage() + String.format("; 渠道初始化报错: %d; %s", errorCode, errorMsg));
                        callInitFail(tbError.getErrorCode(), tbError.getMessage());
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                hasStart = false;
            }
            // The hook receives the builder before appId and appKey are set and before the config
            // is built.
            callInitBefore(builder);

            KsAdSDK.init(context, builder.appId(appId).appKey(appKey).build());

            // On this path the final result comes from the KsInitCallback; only a failure to find
            // or invoke start is reported here.
            if (hasStart) {
                try {
                    Method method = KsAdSDK.class.getMethod("start");
                    method.invoke(null);
                } catch (Throwable tb) {
                    TBError tbError = TBError.ERROR_ADN_INIT.copy();
                    tbError.setMessage(tbError.getMessage() + "; 渠道初始化崩溃异常");
                    tbError.setInternalMsg(tb.getMessage());
                    callInitFail(tbError.getErrorCode(), tbError.getMessage());
                }
            } else {
                // With no start callback, success is reported as soon as init returns without
                // throwing.
                callInitSuccess();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_INIT.copy();
            tbError.setMessage(tbError.getMessage() + "; 渠道初始化崩溃异常");
            tbError.setInternalMsg(e.getMessage());
            callInitFail(tbError.getErrorCode(), tbError.getMessage());
        }
    }

    /*
    ** 返回渠道平台的AppId
    */

    @Override
    public String getChannelAppId() {
        return KsAdSDK.getAppId();
    }


    /**
     * Maps the controller's PackageInfo list to package names and skips null entries, so [a, null,
     * b] gives ["a", "b"]; it returns null with no controller, with a null or empty list, or when
     * an exception is thrown.
     */
    private List<String> getPackages() {

        try {
            if (controller != null) {
                List<PackageInfo> installedPackages = controller.getInstalledPackages();
                if (installedPackages != null && !installedPackages.isEmpty()) {
                    List<String> packages = new ArrayList<>();
                    for (int i = 0; i < installedPackages.size(); i++) {
                        PackageInfo p = installedPackages.get(i);
                        if (p != null) {
                            packages.add(p.packageName);
                        }
                    }
                    return packages;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /*
    **返回 Adapter 版本号
    */
    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    /*
    **返回渠道SDK 版本号
    */
    @Override
    public String getNetworkSdkVersion() {
        return KsAdSDK.getSDKVersion();
    }

    /*
     * 用户隐私政策变更时的接口回调
     */
    @Override
    public void notifyPrivacyStatusChange() {
        try {
            // Both recommend flags follow the user's choice, as at init.
            KsAdSDK.setPersonalRecommend(WindMillAd.sharedAds().isPersonalizedAdvertisingOn());
            KsAdSDK.setProgrammaticRecommend(WindMillAd.sharedAds().isPersonalizedAdvertisingOn());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将竞价失败原因转换为快手的失败原因码
     */
    protected static Integer getKSFailReasonCode(WMBidResult.LoseReason loseReason) {
        // A null reason maps to 0, the same code as any reason not listed below; for example
        // CACHE_EXPIRED gives 3.
        if (loseReason == null) {
            return 0;
        }
        Integer code = 0;
        switch (loseReason) {
            case LOW_FLOOR_PRICE:
                code = 1;
                break;
            case BID_FAIL:
                code = 2;
                break;
            case CACHE_EXPIRED:
                code = 3;
                break;
            case FILTER_PRODUCT:
                code = 4;
                break;
            default:
                break;
        }
        return code;
    }

    /*
     * 在竞价的广告返回竞价结果成功失败后，将竞胜出价和竞败出价等结果回调给渠道
     */
    public static void notifyBiddingResult(WMBidResult mBidResult, BidResultCallback callback) {
        // Null input returns silently, and the callback is not invoked.
        if (mBidResult == null || callback == null) {
            return;
        }

        try {
            if (mBidResult.isWin) {
                // Both prices are parsed from strings to long before they go to onWin.
                final long winEcpm = NumberUtils.parseLong(mBidResult.winEcpm);
                final long lossEcpm = NumberUtils.parseLong(mBidResult.lossEcpm);
                LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: isWin=true, winEcpm=" + winEcpm + ", lossEcpm=" + lossEcpm);
                callback.onWin(winEcpm, lossEcpm);
            } else {
                Integer failReason = getKSFailReasonCode(mBidResult.loseReason);
                AdExposureFailedReason reason = new AdExposureFailedReason();
                int adnType;
                // adnType is 1 only when adn is 19 and 2 otherwise; it appears in the log line
                // below.
                if (mBidResult.adn == 19) {
                    adnType = 1;
                } else {
                    adnType = 2;
                }

                int isShow;
                // A missing isShow or isClick is sent as 2; otherwise the enum's getValue is sent.
                if (mBidResult.isShow != null) {
                    isShow = mBidResult.isShow.getValue();
                } else {
                    isShow = 2;
                }

                int isClick;
                if (mBidResult.isClick != null) {
                    isClick = mBidResult.isClick.getValue();
                } else {
                    isClick = 2;
                }

                reason.setIsClick(isClick);
                reason.setIsShow(isShow);
                // Only the three listed adn codes get a specific name; every other code is sent as
                // "other".
                String adnName = "other";
                if (mBidResult != null) {
                    switch (mBidResult.adn) {
                        case 13:  //穿山甲
                            adnName = "chuanshanjia";
                            break;
                        case 16://广点通
                            adnName = "guangdiantong";
                            break;
                        case 21:  //百度
                            adnName = "baidu";
                            break;
                        default:
                            break;
                    }
                }
                reason.setAdnName(adnName);

                // Optional fields are set on the reason only when non-empty, so empty values leave
                // them unset.
                if (mBidResult != null && !TextUtils.isEmpty(mBidResult.adUserName)) {
                    reason.setAdUserName(mBidResult.adUserName);
                }
                if (mBidResult != null && !TextUtils.isEmpty(mBidResult.adTitle)) {
                    reason.setAdTitle(mBidResult.adTitle);
                }
                if (mBidResult != null && !TextUtils.isEmpty(mBidResult.winEcpm)) {
                    // Here winEcpm is parsed as int, while the win branch parses it as long.
                    reason.setWinEcpm(NumberUtils.parseInt(mBidResult.winEcpm));
                }
                // Final copies are needed because the lambda may only capture effectively final
                // locals, and these variables are reassigned above.
                final int finalAdnType = adnType;
                final int finalIsShow = isShow;
                final int finalIsClick = isClick;
                final String finalAdnName = adnName;
                LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: isWin=false, adnType=" + finalAdnType +
                        ", isShow=" + finalIsShow +
                        ", IsClick=" + finalIsClick +
                        ", ksFailReasonCode=" + failReason +
                        ", adnName=" + finalAdnName +
                        ", winEcpm=" + mBidResult.winEcpm +
                        ", adTitle=" + mBidResult.adTitle +
                        ", adUserName=" + mBidResult.adUserName);
                // The Integer reason code is unboxed to int for onLose.
                callback.onLose(failReason, reason);

            }

        } catch (Exception e) {
            // Any exception, including one thrown by the callback, is only logged.
            LogFactory.getLogger().e(TAG, () -> "notifyBiddingResult error: " + e.getMessage());
        }
    }

    //从参数中取 llsid 作为 request_id 返回
    public static Map<String, Object> getRequestId(Map<String, Object> params) {
        // For example, an llsid of 12345L yields {"request_id": "12345"}; null params or a missing
        // llsid yield null.
        if (params != null) {
            Object request_id = params.get("llsid");
            LogFactory.getLogger().d(TAG, () -> "getRequestId " + request_id);
            if (request_id != null) {
                Map<String, Object> requestIdKVS = new HashMap<String, Object>();
                requestIdKVS.put("request_id", request_id.toString());
                LogFactory.getLogger().d(TAG, () -> "getRequestId " + requestIdKVS);
                return requestIdKVS;
            }
        }
        return null;
    }

    protected static Map<String, String> getBiddingToken(Context context, Map<String, Object> mediaAdParams, Map<String, Object> customAdapterParams) {
        try {
            // A trailing "L" or "l" is stripped before parsing, so "123L" becomes "123"; a missing
            // placementId throws, and the method returns null.
            String placementId = (String) customAdapterParams.get("placementId");
            if (placementId.endsWith("L") || placementId.endsWith("l"))
                placementId = placementId.substring(0, placementId.length() - 1);
            Object playDirection = customAdapterParams.get("playDirection");
            // jumpType becomes 2 only when playDirection equals the String "1"; an Integer 1 does
            // not equal "1" and leaves it at 1.
            int jumpType = 1;
            if (playDirection != null && playDirection.equals("1")) {
                jumpType = 2;
            }
            Map<String, String> extendData = new HashMap<>();
            if (mediaAdParams != null) {
                try {
                    // The user id goes into its own key and is then removed from the caller's map,
                    // so the rest of that map is serialized as extraData without it; a failure
                    // here is caught and leaves extendData partly filled.
                    Object thirdUserId = mediaAdParams.get("TB_UserId");
                    if (thirdUserId != null) {
                        extendData.put("thirdUserId", (String) thirdUserId);
                    }
                    mediaAdParams.remove("TB_UserId");
                    extendData.put("extraData", JSONSerializer.Serialize(mediaAdParams));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The scene carries the orientation and the extra data, and the SDK uses it to produce
            // the bid request token.
            KsScene scene = new KsScene.Builder(NumberUtils.parseLong(placementId))
                    .screenOrientation(jumpType)
                    .rewardCallbackExtraData(extendData)
                    .build();
            // A non-empty token is returned under "sdkToken"; an empty token or any exception
            // gives null.
            String token = KsAdSDK.getLoadManager().getBidRequestTokenV2(scene);
            if (!TextUtils.isEmpty(token)) {
                Map<String, String> tokens = new HashMap<>();
                tokens.put("sdkToken", token);
                return tokens;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把竞价输赢结果回调出去，包括竞胜对手价和竞败方价格
     */
    public interface BidResultCallback {
        /**
         * Receives the parsed win price and the parsed loss price from notifyBiddingResult.
         */
        void onWin(long cmpEcpm, long lossEcpm);

        /**
         * Receives the mapped reason code from getKSFailReasonCode and the filled
         * AdExposureFailedReason.
         */
        void onLose(int failReasonCode, AdExposureFailedReason reason);
    }
}
