/*
 * initializeADN checks the server-supplied appId and the context type, then builds an
 * ObteniaAdConfig and starts ObteniaAdSdk.init, reporting the outcome through callInitSuccess or
 * callInitFail. The privacy answers in that config come from the controller field, captured from
 * WindMill's shared ad config during initializeADN, and each answer reads the field when the SDK
 * calls it rather than being copied at build time. Every failure path, including any throwable,
 * ends in callInitFail with a copy of ERROR_ADN_INIT and an appended note. The remaining overrides
 * report fixed or SDK-provided version values to WindMill.
 */
package com.velrilio.billowlink;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obtenia.sdk.ObteniaAdSdk;
import com.obtenia.sdk.InitialListener;
import com.obtenia.sdk.config.ObteniaAdConfig;
import com.obtenia.sdk.config.ObteniaCustomController;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

/**
 * Initializes the Obtenia SDK for WindMill and forwards WindMill's privacy controller settings into
 * it.
 */
public class AdapterProxy extends WMCustomAdapterProxy {

    private static final String TAG = "billowlink." + AdapterProxy.class.getSimpleName();
    /**
     * Set only when WindMill's config supplies a controller; otherwise it keeps any earlier value,
     * and while it is null the overrides below fall back to defaults.
     */
    private WMCustomController controller;

    @Override
    public void initializeADN(Context context, Map<String, Object> serverExtras) {
        try {
            // A value that is not a String throws ClassCastException here, which the outer catch
            // turns into an init failure.
            String appId = (String) serverExtras.get("appId");
            LogFactory.getDebugger().d(TAG, () -> "initializeADN Start ");
            // A missing or empty appId fails init before any SDK call is made.
            if (TextUtils.isEmpty(appId)) {
                TBError error = TBError.ERROR_ADN_INIT.copy();
                error.setMessage(error.getMessage() + "; 渠道AppId为空");
                callInitFail(error.getErrorCode(), error.getMessage());
                return;
            }

            // Init is only attempted with an Application context, since ObteniaAdSdk.init takes an
            // Application.
            if (!(context instanceof Application)) {
                TBError error = TBError.ERROR_ADN_INIT.copy();
                error.setMessage(error.getMessage() + "; context类型必须为Application");
                callInitFail(error.getErrorCode(), error.getMessage());
                return;
            }
            WMAdConfig adConfig = WindMillAd.sharedAds().getAdConfig();
            // Both the config and its controller must be present; if either is missing the field
            // is left unchanged.
            if (adConfig != null && adConfig.getCustomController() != null) {
                controller = adConfig.getCustomController();
            }
            // Falls back to "unknown" if the application label cannot be read.
            String pn = getAppName(context);
            // Debug output is off and allowNotify is on; the custom controller built here answers
            // the SDK's privacy questions.
            ObteniaAdConfig mAdConfig = new ObteniaAdConfig.Builder()
                    .withAppId(appId)
                    .withAppName(pn)
                    .withDebug(false)
                    .withAllowNotify(true)
                    .withCustomController(new ObteniaCustomController() {

                        @Override
                        public boolean isCanUseLocation() {
                            // With no controller, each controller-backed permission check returns
                            // true and each device identifier getter returns an empty string.
                            if (controller != null) {
                                return controller.isCanUseLocation();
                            }
                            return true;
                        }

                        @Override
                        public boolean allowQueryAppList() {
                            if (controller != null) {
                                return controller.isCanUseAppList();
                            }
                            return true;
                        }

                        @Override
                        public boolean isCanUsePhoneState() {
                            if (controller != null) {
                                return controller.isCanUsePhoneState();
                            }
                            return true;
                        }

                        @Override
                        public String getImei() {
                            if (controller != null) {
                                // The IMEI, MAC address, OAID and Android ID are passed through
                                // from the controller exactly as it returns them.
                                return controller.getDevImei();
                            }
                            return "";
                        }

                        @Override
                        public boolean isCanUseWifiState() {
                            if (controller != null) {
                                return controller.isCanUseWifiState();
                            }
                            return true;
                        }

                        @Override
                        public String getMacAddress() {
                            if (controller != null) {
                                return controller.getMacAddress();
                            }
                            return "";
                        }

                        @Override
                        public boolean isCanUseWriteExternal() {
                            if (controller != null) {
                                return controller.isCanUseWriteExternal();
                            }
                            return true;
                        }

                        @Override
                        public String getOaid() {
                            if (controller != null) {
                                return controller.getDevOaid();
                            }
                            return "";
                        }

                        @Override
                        public boolean isCanUseAndroidId() {
                            if (controller != null) {
                                return controller.isCanUseAndroidId();
                            }
                            return true;
                        }

                        @Override
                        public String getAndroidId() {
                            if (controller != null) {
                                return controller.getAndroidId();
                            }
                            return "";
                        }

                        @Override
                        public boolean isPersonalizedAd() {
                            // Personalization is read from WindMill on every call and does not
                            // depend on the controller field.
                            return WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
                        }

                        @Override
                        public boolean isDownloadConfirmation() {
                            // Download confirmation is always requested, whatever the controller
                            // says.
                            return true;
                        }
                    })
                    .build();
            // The cast is covered by the instanceof check above; the SDK's success and error
            // callbacks are forwarded to WindMill.
            ObteniaAdSdk.init((Application) context, mAdConfig, new InitialListener() {
                @Override
                public void onSucceed() {
                    callInitSuccess();
                }

                @Override
                public void onError(String message) {
                    TBError error = TBError.ERROR_ADN_INIT.copy();
                    // The SDK's message is appended after the base message, separated by "; ".
                    error.setMessage(error.getMessage() + "; " + message);
                    callInitFail(error.getErrorCode(), error.getMessage());
                }
            });

        } catch (Throwable e) {
            // Throwables raised while building the config or calling init become an init failure,
            // with the exception message kept as the internal message.
            e.printStackTrace();
            TBError error = TBError.ERROR_ADN_INIT.copy();
            error.setMessage(error.getMessage() + "; 渠道初始化崩溃异常");
            error.setInternalMsg(e.getMessage());
            callInitFail(error.getErrorCode(), error.getMessage());
        }
    }


    /**
     * Reads the label through the PackageManager; any throwable, such as an unknown package or a
     * label that fails the String cast, leaves "unknown".
     */
    private String getAppName(Context context) {
        String appName = "unknown";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Throwable ignored) {

        }
        return appName;
    }


    /**
     * No action is taken on a privacy change; the controller overrides already read the field each
     * time they are called.
     */
    @Override
    public void notifyPrivacyStatusChange() {

    }

    @Override
    public String getNetworkSdkVersion() {
        // Reports the Obtenia SDK's own version name.
        return ObteniaAdSdk.getSdkVersionName();
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        // Fixed values reported to WindMill.
        return 2;
    }

    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }
}
