/*
 * Registers WindMillNativeMediaView as a leaf view backed by WindMillSdkNativeMediaAdView, with no
 * props of its own. The native ad manager collects these from its container tree and fills the
 * first one with a video or an image.
 */
package com.velrilio.reactnative.views;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * <code>{@literal <WindMillNativeMediaView />}</code> 的 View 管理器。
 *
 * 用作广告媒体内容（视频或图片）的承载 View。
 */
public class WindMillSdkNativeMediaViewManager extends SimpleViewManager<WindMillSdkNativeMediaAdView> {

    public static final String REACT_CLASS = "WindMillNativeMediaView";

    @NonNull
    @Override
    protected WindMillSdkNativeMediaAdView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new WindMillSdkNativeMediaAdView(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
