/*
 * Registers the WindMillAd module and four view managers with React Native as a TurboReactPackage.
 * getModule builds the module only when asked for its exact name, createViewManagers supplies the
 * banner and native-ad views, and the info provider describes the module so it can be created
 * lazily as a TurboModule.
 */
package com.velrilio.reactnative;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;
import com.velrilio.reactnative.views.WindMillSdkBannerViewManager;
import com.velrilio.reactnative.views.WindMillSdkNativeAdViewManager;
import com.velrilio.reactnative.views.WindMillSdkNativeClickableViewManager;
import com.velrilio.reactnative.views.WindMillSdkNativeMediaViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindMillSdkPackage extends TurboReactPackage {

    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        if (WindMillSdkModule.NAME.equals(name)) {
            return new WindMillSdkModule(reactContext);
        }
        // Any other requested name gets null, meaning this package does not provide that module.
        return null;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each call builds a new list of fresh managers; the banner and native-ad managers take
        // the React context, while the media and clickable managers do not.
        List<ViewManager> viewManagers = new ArrayList<>();
        viewManagers.add(new WindMillSdkBannerViewManager(reactContext));
        viewManagers.add(new WindMillSdkNativeAdViewManager(reactContext));
        viewManagers.add(new WindMillSdkNativeMediaViewManager());
        viewManagers.add(new WindMillSdkNativeClickableViewManager());
        return viewManagers;
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return new ReactModuleInfoProvider() {
            @Override
            public Map<String, ReactModuleInfo> getReactModuleInfos() {
                Map<String, ReactModuleInfo> map = new HashMap<>();
                // These flags must agree with the module: hasConstants false matches its
                // @ReactModule annotation, isTurboModule true matches its TurboModule interface,
                // and needsEagerInit false lets it be built on first use.
                map.put(
                        WindMillSdkModule.NAME,
                        new ReactModuleInfo(
                                WindMillSdkModule.NAME,
                                WindMillSdkModule.class.getName(),
                                false, // canOverrideExistingModule
                                false, // needsEagerInit
                                false, // hasConstants
                                false, // isCxxModule
                                true // isTurboModule
                        ));
                return map;
            }
        };
    }
}
