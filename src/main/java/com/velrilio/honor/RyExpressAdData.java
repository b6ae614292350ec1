/*
 * Wraps one loaded picture-text express ad as a framework native ad item that renders itself. The
 * constructor copies the SDK's express view, pattern type and video handle into the base class. It
 * also installs a listener that forwards impression, impression-failure and click events.
 * bindDislikeDialog adds dislike-dialog forwarding, render hands the express view to the
 * framework, and destroy releases the SDK ad. Once destroy has run, mNativeAd is null, so render
 * and bindDislikeDialog do nothing.
 */
package com.velrilio.honor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hihonor.adsdk.base.api.AdVideo;
import com.hihonor.adsdk.base.api.feed.PictureTextExpressAd;
import com.hihonor.adsdk.base.bean.DislikeInfo;
import com.hihonor.adsdk.base.callback.AdListener;
import com.hihonor.adsdk.base.callback.DislikeItemClickListener;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.util.List;

public class RyExpressAdData extends WMCustomNativeAdData {
    private static final String TAG = "honor.RyExpressAdData";

    /**
     * Stays null when the constructor receives null; then no base-class fields are set, and every
     * method that checks it does nothing.
     */
    private PictureTextExpressAd mNativeAd;
    /**
     * Assigned only when the ad reports video, so setVideoMute does nothing for picture-only ads.
     */
    private AdVideo adVideo;

    @Override
    public Object getOriginNativeAdData() {
        return mNativeAd;
    }

    public RyExpressAdData(PictureTextExpressAd nativeAd) {
        if (nativeAd != null) {
            this.mNativeAd = nativeAd;
            if(mNativeAd.hasVideo()){
                adVideo = mNativeAd.getAdVideo();
            }
            this.setIsExpressAd(true);
            this.setIsNativeDrawAd(false);
            this.setExpressAdView(mNativeAd.getExpressAdView());
            // getAdPatternType reads mNativeAd, so this call must stay after the assignment above;
            // moved before it, the call would always yield 0.
            this.setAdPatternType(getAdPatternType());
            this.setInteractionType(0);
            // The listener is set at construction, so impression and click events are forwarded
            // even if render or bindDislikeDialog are never called.
            mNativeAd.setAdListener(getAdListener());
        }
    }

    @Override
    public void setVideoMute(boolean mute) {
        if(adVideo != null){
            adVideo.setMuted(mute);
        }
    }

    private AdListener getAdListener(){
        return new AdListener() {
            @Override
            public void onMiniAppStarted() {
                LogFactory.getLogger().i(TAG, () -> " onMiniAppStarted");
            }

            // 曝光失败回调
            @Override
            public void onAdImpressionFailed(int code, String message) {
                LogFactory.getLogger().i(TAG, () -> " onAdImpressionFailed:" + code + ":" + message);
                // An SDK impression failure reaches the framework as a show error carrying the
                // SDK's own code and message.
                callNativeAdShowError(new WMAdapterError(code, message));
            }

            // 表示广告露出
            @Override
            public void onAdImpression() {
                LogFactory.getLogger().i(TAG, () -> " onAdImpression");
                callNativeAdShow();
            }

            // 表示广告被点击
            @Override
            public void onAdClicked() {
                LogFactory.getLogger().i(TAG, () -> " onAdClicked");
                callNativeAdClick();
            }

            // 表示广告被关闭
            @Override
            public void onAdClosed() {
                // Closing and skipping are only logged; no framework callback is made for either.
                LogFactory.getLogger().i(TAG, () -> " onAdClosed");
            }

            @Override
            public void onAdSkip(int i) {
                LogFactory.getLogger().i(TAG, () -> " onAdSkip");
            }
        };
    }


    // 将渠道素材子类型映射为广告样式类型
    private int getAdPatternType(){
        // Video is checked before the sub type, so a video ad with sub type 4 returns 4, not 2;
        // without video, sub types 5 and 10 both map to 1, 4 to 2, 6 to 3, and any other value, or
        // a null ad, to 0.
        if(mNativeAd != null){
            if(mNativeAd.hasVideo()) return 4;
            switch (mNativeAd.getSubType()){
                case  4:
                    return 2;
                case 5:
                case 10:
                    return 1;
                case 6:
                    return 3;
                default:
                    return 0;
            }
        }
        return 0;
    }

    @Override
    public void bindImageViews( Context context, List<ImageView> list, int logoLayoutId){

    }

    @Override
    public void bindMediaView(Context context, ViewGroup container) {
    }

    @Override
    public void bindViewForInteraction(Context context, View view, List<View> clickViews, List<View> creativeViews, View logoLayout) {

    }

    @Override
    public void pauseVideo() {

    }

    @Override
    public void resumeVideo() {

    }

    @Override
    public void startVideo() {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void bindDislikeDialog(Activity activity) {

        // With no ad, or after destroy, no dislike listener is registered, so the framework gets
        // no dislike callbacks.
        if (mNativeAd != null) {
            mNativeAd.setDislikeClickListener(new DislikeItemClickListener() {
                @Override
                public void onFeedItemClick(int returnCode, DislikeInfo dislikeInfo, View view) {
                    LogFactory.getLogger().i(TAG, () -> " onFeedItemClick");
                    // Passes the SDK return code on with a fixed label and true; the DislikeInfo
                    // and view arguments are not read.
                    callNativeAdDislikeSelect(returnCode, "honor", true);
                }

                // Feed不喜欢闭窗
                @Override
                public void onCancel() {
                    LogFactory.getLogger().i(TAG, () -> " onCancel");
                    callNativeAdDislikeDismiss();
                }

                // Feed不喜欢弹窗打开
                @Override
                public void onShow() {
                    LogFactory.getLogger().i(TAG, () -> " onShow");
                    callNativeAdDislikeShow();
                }
            });
        }
    }

    @Override
    public void render() {
        // A null ad produces no callback at all, unlike a null express view, which is reported as
        // a show error below.
        if (this.mNativeAd != null) {
            View adViewView = mNativeAd.getExpressAdView();
            if (adViewView != null) {
                // Measured sizes are 0 until the view has been through a measure pass, so the
                // framework may receive 0 by 0 here.
                callNativeAdRenderSuccess(adViewView, adViewView.getMeasuredWidth(), adViewView.getMeasuredHeight());
            } else {
                // A missing view is reported as a show error, since there is nothing to show.
                callNativeAdShowError(new WMAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(), TBError.ERROR_ADN_SHOW.getMessage() + "; no express view"));
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Releasing then nulling means a second destroy skips the release, and later render calls
        // do nothing; adVideo is not cleared.
        if (mNativeAd != null) {
            mNativeAd.release();
            mNativeAd = null;
        }
    }

}
