/*
 * Initializes the network SDK (AdSdk) for the mediation layer and reports the result through
 * callInitSuccess or callInitFail. initializeADN reads the appId from extMap and fails early when
 * it is empty. It then builds an MSAdConfig whose privacy and device-data hooks ask the host's
 * WMCustomController when one is configured, and fall back to the SDK's own defaults otherwise.
 * The controller field is shared between that method and the anonymous CustomController, whose
 * methods read it each time the SDK calls them. The other methods report version values to the
 * mediation layer.
 */
package com.velrilio.meishu;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.meishu.sdk.core.AdSdk;
import com.meishu.sdk.core.MSAdConfig;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

/**
 * 适配器proxy
 *
 */

public class AdapterProxy extends WMCustomAdapterProxy {

    private static final String TAG = "meishu.AdapterProxy";

    /**
     * Assigned only in initializeADN, and only when the global ad config carries a custom
     * controller. A call without one leaves any earlier value in place. While it is null, each
     * CustomController override below returns the superclass default.
     */
    private WMCustomController controller;

    /**
     * 渠道初始化
     *
     * @param context
     * @param extMap  渠道侧初始化需要的参数，如appId
     */
    @Override
    public void initializeADN(Context context, Map<String, Object> extMap) {
        // Any Throwable from here on is caught below and reported as an ERROR_ADN_INIT failure
        // rather than thrown to the caller. This includes a ClassCastException when appId is not a
        // String.
        try {
            // 渠道侧的appId
            String appId = (String) extMap.get("appId");
            // The value is passed unchanged to setWxAppid below, so a null here reaches the SDK
            // config as null.
            String wxOpenAppId = WindMillAd.sharedAds().getWxOpenAppId();

            LogFactory.getDebugger().d(TAG, () -> "initializeADN Start ");

            // A null or empty appId stops initialization before the SDK is touched. The failure
            // message is the template message with the missing-appId reason appended.
            if (TextUtils.isEmpty(appId)) {
                TBError err_copy = TBError.ERROR_ADN_INIT.copy();
                err_copy.setMessage(err_copy.getMessage() + "; 渠道AppId为空");
                callInitFail(err_copy.getErrorCode(), err_copy.getMessage());
                return;
            }

            // The controller is picked up before the builder is made, so enableOaid below already
            // sees it.
            WMAdConfig adConfig = WindMillAd.sharedAds().getAdConfig();
            if (adConfig != null && adConfig.getCustomController() != null) {
                controller = adConfig.getCustomController();
            }

            // With no controller, enableOaid receives true; with one, it follows isCanUseOaid().
            // setUseMediation(false) and downloadConfirm(1) are the same on every init.
            MSAdConfig.Builder builder = new MSAdConfig.Builder()
                    .enableDebug(WindMillAd.sharedAds().isDebugEnable())
                    .userId(WindMillAd.sharedAds().getUserId())
                    .setWxAppid(wxOpenAppId)
                    .setUseMediation(false)
                    .enableOaid(controller == null || controller.isCanUseOaid())
                    .downloadConfirm(1)
                    .customController(new MSAdConfig.CustomController() {
                        // Each override below follows one pattern: it asks the controller when
                        // present and otherwise returns the superclass value. The field is read at
                        // call time, not captured when the builder is made.
                        @Override
                        public String getOaid() {
                            if (controller != null) {
                                return controller.getDevOaid();
                            }
                            return super.getOaid();
                        }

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
                        public String getMacAddress() {
                            if (controller != null) {
                                return controller.getMacAddress();
                            }
                            return super.getMacAddress();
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

                        // The storage check maps to the controller's isCanUseWriteExternal, which
                        // has a different name from the SDK hook.
                        @Override
                        public boolean canUseStoragePermission() {
                            if (controller != null) {
                                return controller.isCanUseWriteExternal();
                            }
                            return super.canUseStoragePermission();
                        }

                        // The installed-packages check maps to the controller's isCanUseAppList.
                        @Override
                        public boolean canReadInstalledPackages() {
                            if (controller != null) {
                                return controller.isCanUseAppList();
                            }
                            return super.canReadInstalledPackages();
                        }

                        @Override
                        public boolean isCanUsePermissionRecordAudio() {
                            if (controller != null) {
                                return controller.isCanUsePermissionRecordAudio();
                            }
                            return super.isCanUsePermissionRecordAudio();
                        }
                    });

            // The base class receives the builder before appId is set and build() is called.
            // Whatever it sets on the builder therefore ends up in the config passed to
            // AdSdk.init.
            callInitBefore(builder);
            AdSdk.init(context, builder.appId(appId).build());

            // Success is reported as soon as AdSdk.init returns without throwing; no SDK callback
            // is awaited.
            callInitSuccess();

        } catch (Throwable e) {
            e.printStackTrace();
            // The Throwable's message is stored only as the internal message. callInitFail
            // receives the code and the template message with the crash reason appended.
            TBError err_copy = TBError.ERROR_ADN_INIT.copy();
            err_copy.setMessage(err_copy.getMessage() + "; 渠道初始化崩溃异常");
            err_copy.setInternalMsg(e.getMessage());
            callInitFail(err_copy.getErrorCode(), err_copy.getMessage());

        }
    }


    /**
     * 返回网盟sdk版本号
     */
    @Override
    public String getNetworkSdkVersion() {
        return AdSdk.getVersionName();
    }

    /**
     * 参考 BaseOnToBidCustomAdapterVersion 值
     */
    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    /**
     * Reports a fixed constant that is not derived from the SDK version returned by
     * getNetworkSdkVersion.
     */
    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }

    /**
     * 当用户隐私状态更新会回调这个方法
     */
    @Override
    public void notifyPrivacyStatusChange() {
       //若adn支持，需调用adn接口，否则无需实现此方法
    }

}
