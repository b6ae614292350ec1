/*
 * Initializes the TapAd SDK for the host mediation layer and reports the result through
 * callInitSuccess or callInitFail. initializeADN reads credentials and media details from the
 * extras map and fills in defaults. It captures the host's WMCustomController if one is
 * configured, then builds a TapAdConfig whose custom controller asks that controller first, when
 * one is set, for every privacy and device answer. The builder goes to callInitBefore before the
 * media id and key are added and the config is built. getData supplies the personalized-ads flag,
 * and the other overrides return fixed values.
 */
package com.velrilio.taptap;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;

import com.czhj.sdk.common.ClientMetadata;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdLocation;
import com.tapsdk.tapad.TapAdSdk;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterProxy extends WMCustomAdapterProxy {
    private static final String TAG = "taptap.AdapterProxy";
    /**
     * The anonymous TapAdCustomController reads this field on every call, not once. It is replaced
     * only by a non-null controller, so a controller captured earlier survives a later
     * initializeADN that finds none.
     */
    private WMCustomController controller;
    private TapAdConfig.Builder builder;

    @Override
    public void initializeADN(Context context, Map<String, Object> extras) {
        // Any throwable from here on is reported below as an init failure instead of propagating.
        // That includes a ClassCastException from a non-String extra, a null extras map and a
        // failure inside TapAdSdk.init.
        try {
            String appId = (String) extras.get("appId");
            String apiKey = (String) extras.get("apiKey");
            LogFactory.getDebugger().d(TAG, () -> "initializeADN Start ");
            // TextUtils.isEmpty treats null as empty, so a missing credential also fails. The
            // failure is reported before any builder exists.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey)) {
                TBError error = TBError.ERROR_ADN_INIT.copy();
                error.setMessage(error.getMessage() + "; 渠道AppId或AppKey为空");
                callInitFail(error.getErrorCode(), error.getMessage());
                return;
            }
            // A null or empty media_version becomes "1"; app_channel gets a fixed fallback the
            // same way below.
            String mediaVersion = (String) extras.get("media_version");
            if (TextUtils.isEmpty(mediaVersion)) {
                mediaVersion = "1";
            }
            String appChannel = (String) extras.get("app_channel");
            if (TextUtils.isEmpty(appChannel)) {
                appChannel = "ToBid";
            }
            // mediaName stays "unknown" if the lookup throws and the inner catch swallows the
            // error. This covers NameNotFoundException, and a ClassCastException when the label or
            // appName is not a String.
            String mediaName = "unknown";
            try {
                Object appName = extras.get("appName");
                if (appName == null || TextUtils.isEmpty((CharSequence) appName)) {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                    mediaName = (String) packageManager.getApplicationLabel(applicationInfo);
                } else {
                    mediaName = (String) appName;
                }
            } catch (Throwable ignored) {
            }

            WMAdConfig wmAdConfig = WindMillAd.sharedAds().getAdConfig();
            if (wmAdConfig != null) {
                WMCustomController customController = wmAdConfig.getCustomController();
                if (customController != null) {
                    controller = customController;
                }
            }
            builder = new TapAdConfig.Builder()
                    .withMediaName(mediaName)
                    .withMediaVersion(mediaVersion)
                    .withGameChannel(appChannel)
                    .enableDebug(WindMillAd.sharedAds().isDebugEnable())
                    .withData(getData())
                    .withCustomController(new TapAdCustomController() {
                        // Every override below asks the host controller when it is set and
                        // otherwise falls back.
                        @Override
                        public boolean isCanUseLocation() {
                            if (controller != null) {
                                return controller.isCanUseLocation();
                            }
                            return super.isCanUseLocation();
                        }

                        @Override
                        public TapAdLocation getTapAdLocation() {
                            // A TapAdLocation is built only from a non-null Location, copying
                            // latitude, longitude and accuracy; otherwise the superclass default
                            // is returned.
                            if (controller != null) {
                                Location location = controller.getLocation();
                                if (location != null) {
                                    return new TapAdLocation(
                                            location.getLatitude(),
                                            location.getLongitude(),
                                            location.getAccuracy()
                                    );
                                }
                            }
                            return super.getTapAdLocation();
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
                        public boolean isCanUseWriteExternal() {
                            if (controller != null) {
                                return controller.isCanUseWriteExternal();
                            }
                            return super.isCanUseWriteExternal();
                        }

                        @Override
                        public String getDevOaid() {
                            // The fallback here is ClientMetadata's OAID rather than the
                            // superclass default. It is also used when the controller returns an
                            // empty string.
                            if (controller != null) {
                                if (!TextUtils.isEmpty(controller.getDevOaid())) {
                                    return controller.getDevOaid();
                                }
                            }
                            return ClientMetadata.getInstance().getOAID();
                        }

                        @Override
                        public boolean isCanUseAndroidId() {
                            if (controller != null) {
                                return controller.isCanUseAndroidId();
                            }
                            return super.isCanUseAndroidId();
                        }

                        @Override
                        public boolean alist() {
                            if (controller != null) {
                                return controller.isCanUseAppList();
                            }
                            return super.alist();
                        }

                    });
            // callInitSuccess follows as soon as TapAdSdk.init returns without throwing. appId
            // goes through NumberUtils.parseLong and apiKey becomes the media key.
            callInitBefore(builder);
            TapAdSdk.init(context, builder.withMediaId(NumberUtils.parseLong(appId))
                    .withMediaKey(apiKey)
                    .build()
            );
            callInitSuccess();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_INIT.copy();
            error.setMessage(error.getMessage() + "; 渠道初始化崩溃异常");
            // The throwable's message is kept as the internal message, while the reported message
            // only gains a fixed crash suffix.
            error.setInternalMsg(throwable.getMessage());
            callInitFail(error.getErrorCode(), error.getMessage());
        }
    }

    @Override
    public String getNetworkSdkVersion() {
        return String.valueOf(TapAdSdk.getVersion());
    }

    /**
     * Builds the personalized ads setting ("personal_ads_type") as a JSON array for the TapAd config.
     */
    private String getData() {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "personal_ads_type");
            // With personalized advertising on, the result is
            // [{"name":"personal_ads_type","value":"1"}]; otherwise the value is "0". If building
            // the JSON throws, the caller receives "" instead.
            jsonObject.put("value", WindMillAd.sharedAds().isPersonalizedAdvertisingOn() ? "1" : "0");
            jsonArray.put(jsonObject);
            return jsonArray.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }

    @Override
    public void notifyPrivacyStatusChange() {

    }
}
