/*
 * Initializes the OSETSDK for the ADSuyi adapter layer. init first installs a custom controller
 * that answers the SDK's privacy questions from the ADSuyiInitConfig and supplies device values
 * from ADSuyiSdk, then starts SDK initialization. Success and failure reach the base class through
 * callInitSuccess and callInitFailed. The isInit flag is set only on the success callback and
 * makes later init calls return early. The adapter declares client bidding and no server bidding.
 */
package cn.zalretro.adsuyi.adapter.adset;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.adapter.ADBaseIniter;
import cn.zalretro.adsuyi.config.ADSuyiInitConfig;

import com.kc.openset.config.OSETSDK;
import com.kc.openset.config.controller.OSETCustomController;
import com.kc.openset.listener.OSETInitListener;

import java.util.List;

public class ADSuyiIniter extends ADBaseIniter {
    private static final String TAG = "ADSuyiIniter";
    /**
     * Set only in the asynchronous onSuccess, so a second init made before that callback arrives
     * still goes through.
     */
    private boolean isInit = false;

    @Override
    public String getAdapterVersion() {
        return OSETSDK.getInstance().getVersionName();
    }

    @Override
    public void init(Context context, String versionId, String appKey, final ADSuyiInitConfig adSuyiInitConfig) {
        if(isInit)
        {
            Log.d(TAG, "init: 重复初始化");
            return;
        }

        try{

            // Any exception from this point through the SDK init call is caught below and reported
            // as an init failure.
            Application application = (Application) context.getApplicationContext();

            // Each can* answer reads the config captured by this call at the moment the SDK asks,
            // not when the controller is created.
            OSETSDK.getInstance().setCustomController(new OSETCustomController() {

                @Override
                public boolean canReadLocation() {
                    return adSuyiInitConfig.isCanUseLocation();
                }

                @Override
                public Location getLocation() {
                    return ADSuyiSdk.getInstance().getLocation();
                }

                @Override
                public boolean canUseMacAddress() {
                    // Both the MAC address and the network state permission follow
                    // isCanUseWifiState.
                    return adSuyiInitConfig.isCanUseWifiState();
                }

                @Override
                public String getMacAddress() {
                    return ADSuyiSdk.getInstance().getMac();
                }

                @Override
                public boolean canUsePhoneState() {
                    return adSuyiInitConfig.isCanUsePhoneState();
                }

                @Override
                public String getImei() {
                    return ADSuyiSdk.getInstance().getImei();
                }

                @Override
                public boolean canUseOaid() {
                    return adSuyiInitConfig.isCanUseOaid();
                }

                @Override
                public String getOaid() {
                    return ADSuyiSdk.getInstance().getOAID();
                }

                @Override
                public boolean canUseNetworkState() {
                    return adSuyiInitConfig.isCanUseWifiState();
                }

                @Override
                public boolean canReadInstalledPackages() {
                    // The remaining permissions keep the controller's default answers.
                    return super.canReadInstalledPackages();
                }

                @Override
                public List<String> getInstalledPackages() {
                    return super.getInstalledPackages();
                }

                @Override
                public boolean canUsePersonalizedAd() {
                    return super.canUsePersonalizedAd();
                }

                @Override
                public boolean canUseStoragePermission() {
                    return super.canUseStoragePermission();
                }

                @Override
                public boolean canUseSensor() {
                    return super.canUseSensor();
                }

                @Override
                public String getAndroidId() {
                    return ADSuyiSdk.getInstance().getAndroidId();
                }

            });

            // versionId is the value handed to the SDK's init.
            OSETSDK.getInstance().init(application, versionId, new OSETInitListener() {
                @Override
                public void onSuccess() {
                    isInit = true;
                    callInitSuccess();
                }

                @Override
                public void onError(String error) {
                    // The error text is dropped and isInit stays false, so a later init call can
                    // try again.
                    callInitFailed();
                }
            });

        } catch (Exception e){

            // Setup exceptions are reported the same way as an SDK init error.
            callInitFailed();

        }

    }

    @Override
    public void setPersonalizedAdEnabled(boolean enabled) {
        super.setPersonalizedAdEnabled(enabled);
    }

    @Override
    public boolean isClientBid() {
        return true;
    }

    @Override
    public boolean isServerBid() {
        return false;
    }
}
