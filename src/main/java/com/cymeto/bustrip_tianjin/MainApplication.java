/*
 * Android application class for the app. It holds the React Native host with its four packages,
 * and in onCreate it sets up the two ad managers that the native modules later rely on.
 */
package com.cymeto.bustrip_tianjin;

import android.app.Application;

import cn.zalretro.adsuyidemo.adsuyi.rn.ReactNativeAdmobilePackage;

import com.cymeto.bustrip_tianjin.ad.AdForceCloseManager;
import com.cymeto.bustrip_tianjin.ad.AdQuickAppBlockManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import com.velrilio.reactnative.WindMillSdkPackage;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Built as a field initializer while the Application itself is constructed, so the host and
     * its package list already exist before onCreate runs.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // A new list is built on each call: the splash screen package, the app's own
            // AppPackage, and two further packages.
            return Arrays.asList(
                    new SplashScreenReactPackage(),
                    new AppPackage(),
                    new WindMillSdkPackage(),
                    new ReactNativeAdmobilePackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both must run before the React host builds the modules: AdForceCloseModule registers
        // with the manager only if it exists.
        AdForceCloseManager.initialize(this);
        AdQuickAppBlockManager.getInstance().install(this);
    }
}
