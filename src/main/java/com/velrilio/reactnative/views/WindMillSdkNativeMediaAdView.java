/*
 * A bare FrameLayout created from a Context alone; its content is whatever views other code adds
 * to it.
 */
package com.velrilio.reactnative.views;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * JS 侧 <code>WindMillNativeMediaView</code> 对应的原生 View：广告媒体内容的容器。
 */
public class WindMillSdkNativeMediaAdView extends FrameLayout {

    public WindMillSdkNativeMediaAdView(@NonNull Context context) {
        super(context);
    }
}
