/*
 * Registers the ADSuyi ad bridge with React Native: one native module for calls from JavaScript,
 * and view managers for express ads and splash ads.
 */
package cn.zalretro.adsuyidemo.adsuyi.rn;

import cn.zalretro.adsuyidemo.adsuyi.rn.manager.ExpressAdViewManager;
import cn.zalretro.adsuyidemo.adsuyi.rn.manager.SplashAdViewManager;
import cn.zalretro.adsuyidemo.adsuyi.rn.module.ADSuyiModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class ReactNativeAdmobilePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every module and view manager is built with the same application context that React
        // Native passes in.
        return Arrays.<NativeModule>asList(new ADSuyiModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new ExpressAdViewManager(reactContext),
                new SplashAdViewManager(reactContext));
    }
}
