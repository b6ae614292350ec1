package cn.zalretro.adsuyidemo.adsuyi.rn.module;

import cn.zalretro.adsuyidemo.adsuyi.rn.manager.SendEventManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The package's native module: hands the React context to SendEventManager, through which
 * SplashAdActivity's events reach JS.
 */
public class ADSuyiModule extends ReactContextBaseJavaModule {

    public ADSuyiModule(ReactApplicationContext reactContext) {
        super(reactContext);
        SendEventManager.getInstance().setReactContext(reactContext);
    }

    @Override
    public String getName() {
        return "ADSuyiModule";
    }
}
