/*
 * Registers SplashAdView with React Native as the native component SplashAdView. Its adWidth and
 * adHeight props are converted from dp to pixels, and five top-prefixed splash events are mapped
 * to the onSplash callback props. JS drives the ad through commands: it sends loadAd with the
 * position id as the first argument, then showAd. receiveCommand routes each command id to the
 * matching view method.
 */
package cn.zalretro.adsuyidemo.adsuyi.rn.manager;

import android.util.Log;

import cn.zalretro.adsuyi.util.ADSuyiDisplayUtil;
import cn.zalretro.adsuyi.util.ADSuyiLogUtil;
import cn.zalretro.adsuyidemo.adsuyi.rn.views.SplashAdView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class SplashAdViewManager extends SimpleViewManager<SplashAdView> {
    ReactApplicationContext mCallerContext;

    String TAG = "SplashAdViewManager";
    /**
     * Command ids travel over the bridge as ints, and getCommandsMap publishes the names JS uses
     * to look these ids up.
     */
    private static final int COMMAND_LOAD_AD = 1;
    private static final int COMMAND_SHOW_AD = 2;
    private static final int COMMAND_RELEASE_AD = 3;

    public SplashAdViewManager(ReactApplicationContext context){
        mCallerContext = context;
    }
    @Override
    protected SplashAdView createViewInstance(ThemedReactContext reactContext) {
        SplashAdView splashAdView = new SplashAdView(reactContext);
        return splashAdView;
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // The keys are the exact event names a dispatched splash event must use, for example
        // topSplashSucced, which reaches onSplashSucced.
        return MapBuilder.<String, Object>builder()
                .put("topSplashSucced", MapBuilder.of("registrationName", "onSplashSucced"))
                .put("topSplashExposed", MapBuilder.of("registrationName", "onSplashExposed"))
                .put("topSplashClicked", MapBuilder.of("registrationName", "onSplashClicked"))
                .put("topSplashClosed", MapBuilder.of("registrationName", "onSplashClosed"))
                .put("topSplashFailed", MapBuilder.of("registrationName", "onSplashFailed"))
                .build();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Only loadAd (id 1) and showAd (id 2) are published, so these are the ids that JS can
        // look up by name.
        return MapBuilder.of(
                "loadAd",
                COMMAND_LOAD_AD,
                "showAd",
                COMMAND_SHOW_AD);
    }

    @Override
    public void receiveCommand(SplashAdView root, int commandId, ReadableArray args) {
        // Logs every incoming command id before dispatch.
        ADSuyiLogUtil.d("commandId : " + commandId);
        switch (commandId) {
            case COMMAND_LOAD_AD:
                // The first argument must be a string, the position id; for example, dispatching
                // loadAd with one posId string loads that position.
                root.loadAd(args.getString(0));
                break;
            case COMMAND_SHOW_AD:
                // The view is passed to its own showAd call as the argument.
                root.showAd(root);
                break;
            default:
                // Any id other than 1 or 2 ends here and throws instead of being silently ignored.
                throw new IllegalArgumentException(
                        "Unknown command: " + commandId);
        }
    }


    @ReactProp(name = "adWidth")
    public void setAdWidth(SplashAdView view, int width){
        Log.d("adDisplay","android adWidth px:"+ADSuyiDisplayUtil.dp2px(width));
        // The width is converted from dp once here, so the view stores pixels.
        view.setAdWidth(ADSuyiDisplayUtil.dp2px(width));
    }


    @ReactProp(name = "adHeight")
    public void setAdHeight(SplashAdView view, int height){
        Log.e("adDisplay","android adHeight px:"+ADSuyiDisplayUtil.dp2px(height));
        view.setAdHeight(ADSuyiDisplayUtil.dp2px(height));
    }

    @Override
    public String getName() {
        // This name must match the component name that JS resolves for the splash view.
        return "SplashAdView";
    }
}
