/*
 * Registers the app's own native modules with React Native: createNativeModules builds a new
 * instance of each module on the given context, and createViewManagers adds no views.
 */
package com.cymeto.bustrip_tianjin;

import com.cymeto.bustrip_tianjin.ad.AdForceCloseModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // All eleven modules share the one ReactApplicationContext, and Arrays.asList gives a
        // fixed-size list that callers can read but not grow.
        return Arrays.<NativeModule>asList(
                new FlagSecureModule(reactContext),
                new AppLogMoudle(reactContext),
                new TJDTMoudle(reactContext),
                new ValdaBexBusModule(reactContext),
                new XiongAnMoudle(reactContext),
                new AdForceCloseModule(reactContext),
                new PayNativeMoudle(reactContext),
                new WechatMoudle(reactContext),
                new DyPayMoudle(reactContext),
                new BaiDuVoiceModule(reactContext),
                new BaiduTtsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An immutable shared empty list, since this package provides no native view types.
        return Collections.emptyList();
    }
}
