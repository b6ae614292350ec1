/*
 * Wraps a view already rendered by the SDK as host native ad data marked as express, not draw,
 * with interaction and pattern types set to 0. Binding, dislike and video methods do nothing, so
 * the SDK view is left to handle them. render reports the view's measured size as a render
 * success, and destroy drops the view reference after the base cleanup.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.util.List;

public class BzNativeExpressAdData extends WMCustomNativeAdData {
    private View bzNativeAd;

    public BzNativeExpressAdData(View bzNativeAd) {
        // With a null view, no flags are set, render does nothing and getOriginNativeAdData
        // returns null.
        if (bzNativeAd != null) {
            this.bzNativeAd = bzNativeAd;
            setExpressAdView(bzNativeAd);
            setIsExpressAd(true);
            setIsNativeDrawAd(false);
            setInteractionType(0);
            setAdPatternType(0);
        }
    }

    @Override
    public void bindViewForInteraction(Context context, View viewRoot, List<View> clickViews, List<View> creativeViews, View dislikeView) {
        // 渠道方自己处理
    }

    @Override
    public void bindMediaView(Context context, ViewGroup mGroup) {
        // 渠道方自己处理
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int placeHolder) {
    }

    @Override
    public void render() {
        if (bzNativeAd != null) {
            // The size comes from the last layout pass, so a view not yet measured reports 0 by 0.
            callNativeAdRenderSuccess(bzNativeAd, bzNativeAd.getMeasuredWidth(), bzNativeAd.getMeasuredHeight());
        }
    }

    // destroy
    @Override
    public void destroy() {
        super.destroy();
        if (bzNativeAd != null) {
            bzNativeAd = null;
        }
    }

    //NativeDrawAd

    @Override
    public void bindDislikeDialog(Activity activity) {
        // 渠道方自己处理
    }

    @Override
    public void startVideo() {
        // 渠道方自己处理
    }

    @Override
    public void stopVideo() {
        // 渠道方自己处理
    }

    @Override
    public void pauseVideo() {
        // 渠道方自己处理
    }

    @Override
    public void resumeVideo() {
        // 渠道方自己处理
    }

    @Override
    public Object getOriginNativeAdData() {
        return bzNativeAd;
    }
}
