/*
 * A FrameLayout, made clickable on creation, that carries an asset string; the native ad manager
 * finds these in its tree, and an asset of "dislike" makes one the dislike view instead of a click
 * target.
 */
package com.velrilio.reactnative.views;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * JS 侧 <code>WindMillNativeClickableView</code> 对应的原生 View，带有 asset 标注。
 */
public class WindMillSdkNativeClickableAdView extends FrameLayout {

    private String asset;

    public WindMillSdkNativeClickableAdView(@NonNull Context context) {
        super(context);
        setClickable(true);
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public String getAsset() {
        return asset;
    }
}
