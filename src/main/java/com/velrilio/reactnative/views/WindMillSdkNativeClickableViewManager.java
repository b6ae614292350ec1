/*
 * Exposes WindMillNativeClickableView to React Native as a container view. Each instance is a
 * WindMillSdkNativeClickableAdView, and the asset prop is stored on it unchanged. The native ad
 * manager's tree walk finds these wrappers and hands them to the ad SDK as click targets, except
 * one marked dislike.
 */
package com.velrilio.reactnative.views;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 *  <code>{@literal <WindMillNativeClickableView asset="cta" />}</code> 的 `ViewManager`。
 *
 * - click 部分：需要交给 SDK 识别的 JS View，例如按钮/图片/文字等元素，需用此标签包裹
 */
public class WindMillSdkNativeClickableViewManager extends ViewGroupManager<WindMillSdkNativeClickableAdView> {

    public static final String REACT_CLASS = "WindMillNativeClickableView";

    @NonNull
    @Override
    protected WindMillSdkNativeClickableAdView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new WindMillSdkNativeClickableAdView(reactContext);
    }

    @ReactProp(name = "asset")
    public void setAsset(WindMillSdkNativeClickableAdView view, String asset) {
        // 给布局类标注 asset 类型
        view.setAsset(asset);
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
