/*
 * Initializes the Qumeng ad SDK for the mediation layer. Device-identifier, app-list and location
 * queries from the SDK are routed to the host's WMCustomController when one is configured, and
 * otherwise to QMCustomControl's defaults. initializeADN has to run before the banner and
 * interstitial adapters ask AiClkAdManager's singleton for ad requests, and it reports the outcome
 * through callInitSuccess or callInitFail. The banner and interstitial adapters share
 * getAdapterError to turn Qumeng's error strings into WMAdapterError values.
 */
package com.velrilio.qumeng;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.text.TextUtils;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.IQLocation;
import com.qumeng.advlib.core.QMConfig;
import com.qumeng.advlib.core.QMCustomControl;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterProxy extends WMCustomAdapterProxy {
    private final static String TAG = "qumeng.AdapterProxy";
    /**
     * Assigned in initializeADN and read by the QMCustomControl callbacks each time they run.
     * While it is null, every callback falls back to its super implementation. It is only
     * assigned, never cleared, so a later initializeADN without a controller keeps the earlier
     * one.
     */
    private WMCustomController controller;

    @Override
    public void initializeADN(Context context, Map<String, Object> adapterConfig) {
        try {
            String appId = (String) adapterConfig.get("appId");
            LogFactory.getDebugger().d(TAG, () -> {
                return "initializeADN Start ";
            });
            WMAdConfig wmAdConfig = WindMillAd.sharedAds().getAdConfig();
            if (wmAdConfig != null && wmAdConfig.getCustomController() != null) {
                controller = wmAdConfig.getCustomController();
            }
            // Every override below follows the same rule: ask the controller if one is present,
            // otherwise use the SDK default. The callbacks read the field at call time rather than
            // a captured copy, so they always consult the current controller.
            QMConfig.Builder qmConfigBuilder = new QMConfig.Builder().customControl(new QMCustomControl() {
                @Override
                public boolean isCanUsePhoneState() {
                    if (controller != null) {
                        return controller.isCanUsePhoneState();
                    }
                    return super.isCanUsePhoneState();
                }

                @Override
                public boolean isCanUseAndroidId() {
                    if (controller != null) {
                        return controller.isCanUseAndroidId();
                    }
                    return super.isCanUseAndroidId();
                }

                @Override
                public boolean isCanUseAppList() {
                    if (controller != null) {
                        return controller.isCanUseAppList();
                    }
                    return super.isCanUseAppList();
                }

                @Override
                public List<PackageInfo> getAppList() {
                    if (controller != null) {
                        return controller.getInstalledPackages();
                    }
                    return super.getAppList();
                }

                @Override
                public String getAndroidId() {
                    if (controller != null) {
                        return controller.getAndroidId();
                    }
                    return super.getAndroidId();
                }

                @Override
                public String getDevImei() {
                    if (controller != null) {
                        return controller.getDevImei();
                    }
                    return super.getDevImei();
                }

                @Override
                public String getMacAddress() {
                    if (controller != null) {
                        return controller.getMacAddress();
                    }
                    return super.getMacAddress();
                }

                @Override
                public String getOaid() {
                    if (controller != null) {
                        return controller.getDevOaid();
                    }
                    return super.getOaid();
                }

                @Override
                public boolean isCanUseOaid() {
                    if (controller != null) {
                        return TextUtils.isEmpty(controller.getDevOaid());
                    }
                    return super.isCanUseOaid();
                }

                @Override
                public IQLocation getQLocation() {
                    // A null location falls through to the SDK default instead of being wrapped,
                    // because QMLocation's getters dereference the wrapped Location directly.
                    if (controller != null && controller.getLocation() != null) {
                        return new QMLocation(controller.getLocation());
                    }
                    return super.getQLocation();
                }
            });
            // The base class receives the builder before build(context), so any settings it adds
            // reach the config passed to init; calling it after build would have no effect.
            callInitBefore(qmConfigBuilder);
            // Any throwable from config building or SDK init lands in the catch below and becomes
            // an init failure instead of propagating to the host.
            AiClkAdManager.getInstance().init(qmConfigBuilder.build(context));
            callInitSuccess();
        } catch (Throwable th) {
            th.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_INIT.copy();
            // The crash note is appended to the error message and the throwable's message goes
            // into the internal message; only the error code and message are passed to
            // callInitFail.
            tbError.setMessage(tbError.getMessage() + "; 渠道初始化崩溃异常");
            tbError.setInternalMsg(th.getMessage());
            callInitFail(tbError.getErrorCode(), tbError.getMessage());
        }
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public String getNetworkSdkVersion() {
        // Asked of the SDK on every call rather than cached.
        return AiClkAdManager.getSdkVersion();
    }

    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }

    @Override
    public void notifyPrivacyStatusChange() {
        try {
            LogFactory.getLogger().i(TAG, () -> {
                return "notifyPrivacyStatusChange";
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the Qumeng error string as JSON with err_code, reason_code and err_msg. A
     * WMAdapterError(errCode, reasonCode as text, errMsg) is built only when err_msg is non-empty;
     * a missing code reads as 0. Example: {"err_code":5,"reason_code":7,"err_msg":"x"} gives (5,
     * "7", "x"). A null or empty string, non-JSON text such as "timeout" (its JSONException is
     * caught), or JSON without err_msg falls back to (adSdkError, the raw string).
     */
    public static WMAdapterError getAdapterError(int adSdkError, String qumengError) {
        WMAdapterError ret = null;
        try {
            if (!TextUtils.isEmpty(qumengError)) {
                JSONObject qmErrJson = new JSONObject(qumengError);
                int errCode = qmErrJson.optInt("err_code");
                int reasonCode = qmErrJson.optInt("reason_code");
                String errMsg = qmErrJson.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    ret = new WMAdapterError(errCode, String.valueOf(reasonCode), errMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == null) {
            ret = new WMAdapterError(adSdkError, qumengError);
        }
        return ret;
    }

     /**
      * Adapts an Android Location to the SDK's IQLocation interface. It is a non-static inner
      * class, and its getters read the wrapped Location on each call.
      */
     class QMLocation implements IQLocation {
        private Location location;

        public QMLocation(Location location) {
            this.location = location;
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public int getType() {
            return 1;
        }
    }
}
