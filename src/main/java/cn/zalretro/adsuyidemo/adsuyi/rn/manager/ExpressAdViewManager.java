/*
 * Registers ExpressAdView with React Native as the native component ExpressAdView and creates one
 * view for each JS instance. The posId, adWidth and adHeight props are forwarded to that view.
 * Widths and heights arrive from JS as dp values and are converted with ADSuyiDisplayUtil.dp2px
 * before the view sees them. Five top-prefixed native event names are mapped to the JS callback
 * props onNativeReceived through onNativeFailed.
 */
package cn.zalretro.adsuyidemo.adsuyi.rn.manager;

import android.util.Log;

import cn.zalretro.adsuyi.util.ADSuyiDisplayUtil;
import cn.zalretro.adsuyidemo.adsuyi.rn.views.ExpressAdView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class ExpressAdViewManager extends SimpleViewManager<ExpressAdView> {
    ReactApplicationContext mCallerContext;

    String TAG = "ExpressAdViewManager";

    public ExpressAdViewManager(ReactApplicationContext context){
        mCallerContext = context;
    }
    @Override
    protected ExpressAdView createViewInstance(ThemedReactContext reactContext) {
        ExpressAdView view = new ExpressAdView(reactContext);
        return view;
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each key is the native event name that a dispatched event must carry, and its
        // registrationName is the JS prop that receives it; for example, topNativeClicked reaches
        // the onNativeClicked handler.
        return MapBuilder.<String, Object>builder()
                .put("topNativeReceived", MapBuilder.of("registrationName", "onNativeReceived"))
                .put("topNativeExposed", MapBuilder.of("registrationName", "onNativeExposed"))
                .put("topNativeClicked", MapBuilder.of("registrationName", "onNativeClicked"))
                .put("topNativeClosed", MapBuilder.of("registrationName", "onNativeClosed"))
                .put("topNativeFailed", MapBuilder.of("registrationName", "onNativeFailed"))
                .build();
    }

    @ReactProp(name = "posId")
    public void setPosId(ExpressAdView view, String posId) {
        Log.e(TAG,"posId::"+posId);
        // The prop value goes to the view unchanged, so a missing posId in JS reaches the view as
        // null.
        view.setPosId((String) posId);
    }

    @ReactProp(name = "adWidth")
    public void setAdWidth(ExpressAdView view, int width){
        Log.d("adDisplay","android adWidth px:"+ADSuyiDisplayUtil.dp2px(width));
        // JS sizes are dp, so the view receives the dp2px result rather than the raw prop; the log
        // line shows that converted value.
        view.setAdWidth(ADSuyiDisplayUtil.dp2px(width));
    }


    @ReactProp(name = "adHeight")
    public void setAdHeight(ExpressAdView view, int height){
        Log.e("adDisplay","android adHeight px:"+ADSuyiDisplayUtil.dp2px(height));
        // Height follows the same dp to pixel path as width, so both dimensions share one unit
        // inside the view.
        view.setAdHeight(ADSuyiDisplayUtil.dp2px(height));
    }


    @Override
    public String getName() {
        // This name must match the component name JS resolves, or the component cannot be found.
        return "ExpressAdView";
    }
}
