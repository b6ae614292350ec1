/*
 * Wraps one template ad view for the mediation. The view draws itself, so it is exposed as the
 * express view and render simply forwards to it. The binding, video and image methods do nothing.
 * ByNativeAdExpress locates this wrapper by its view and calls onAdClose, which reports a dislike
 * selection.
 */
package com.velrilio.bayes;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mercury.sdk.core.nativ.NativeExpressADView;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.util.List;

public class ByNativeExpressAdData extends WMCustomNativeAdData {
    private NativeExpressADView byNativeAd;

    @Override
    public Object getOriginNativeAdData() {
        return byNativeAd;
    }

    public ByNativeExpressAdData(NativeExpressADView nativeExpressADView) {

        // With a null view nothing is set, and render and destroy do nothing.
        if (nativeExpressADView == null) {
            return;
        }
        byNativeAd = nativeExpressADView;
        setExpressAdView(byNativeAd);
        setIsExpressAd(true);
        setIsNativeDrawAd(false);
        setInteractionType(0);
        // Channel pattern 1 maps to 2, 3 to 3 and 5 to 4, with anything else giving 0; unlike the
        // self-render path, no video check is made.
        switch (byNativeAd.getAdPatternType()) {
            case 1:
                setAdPatternType(2);
                break;
            case 3:
                setAdPatternType(3);
                break;
            case 5:
                setAdPatternType(4);
                break;
            default:
                setAdPatternType(0);
                break;
        }
    }

    @Override
    public void render() {
        if (byNativeAd != null) {
            byNativeAd.render();
        }
    }

    @Override
    public void bindViewForInteraction(Context context, View nativeView, List<View> clickableViews, List<View> creativeViews, View downloadDialogLayout) {
    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaViewRl) {
    }

    @Override
    public void bindDislikeDialog(Activity activity) {

    }

    public void onAdClose(int internalAdUnionFlag, String internalAdUnionTag, boolean isAutoClose) {
        callNativeAdDislikeSelect(internalAdUnionFlag, internalAdUnionTag, isAutoClose);
    }

    @Override
    public void startVideo() {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void resumeVideo() {
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int res) {
    }

    @Override
    public void destroy() {
        super.destroy();
        // The view is destroyed once and the field cleared, so a later render does nothing.
        if (byNativeAd != null) {
            byNativeAd.destroy();
            byNativeAd = null;
        }
    }
}
