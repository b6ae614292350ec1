/*
 * Adapts one template-rendered ad item from the network SDK to the mediation layer's native ad
 * data model. The constructor copies the text fields and maps the SDK's interaction and pattern
 * codes to mediation values. It also collects non-empty image URLs, wraps a new FrameLayout as the
 * express view and forwards video events. render binds the SDK ad into that container and reports
 * render success, after which SDK exposure, click and close callbacks become show, click and
 * dislike events. Video controls delegate to the SDK object, the manual binding methods do
 * nothing, and destroy releases the SDK object.
 */
package com.velrilio.meishu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meishu.sdk.core.ad.recycler.ExpressMediaListener;
import com.meishu.sdk.core.ad.recycler.RecyclerAdData;
import com.meishu.sdk.core.ad.recycler.RecylcerAdInteractionListener;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.util.ArrayList;
import java.util.List;

public class MsExpressAdData extends WMCustomNativeAdData {
    /**
     * Created only when the constructor gets a non-null context. It serves both as the express
     * view handed to the mediation layer and as the only clickable view passed to bindAdToView.
     */
    private FrameLayout adContainer;
    /**
     * Null when the constructor received null, and again after destroy. Every later use checks for
     * null first, so those calls then do nothing.
     */
    private RecyclerAdData nativeExpressAd;

    /**
     *模板渲染
     * @param context
     * @param nativeAd
     */
    public MsExpressAdData(Context context, RecyclerAdData nativeAd) {
        super();
        // A null nativeAd leaves every field at its superclass default and registers no listener.
        if (nativeAd != null) {
            nativeExpressAd = nativeAd;
            // 对应的字段按照规范填入
            setTitle(nativeAd.getTitle());
            setDesc(nativeAd.getDesc());
            setIconUrl(nativeAd.getIconUrl());

            // 新建一个容器作为模板广告的View
            if (context != null) {
                adContainer = new FrameLayout(context);
                setExpressAdView(adContainer);
            }

            setIsExpressAd(true);
            setIsNativeDrawAd(false);
            // 0 = 浏览，1 = 下载
            switch (nativeAd.getInteractionType()) {
                case 0:
                    setInteractionType(2);//网页广告
                    setCTAText("查看详情");
                    break;
                case 1:
                    setInteractionType(1);//下载广告
                    setCTAText("开始下载");
                    break;
                default:
                    setInteractionType(0);//未知广告
                    break;
            }
            //广告类别
            switch (nativeAd.getAdPatternType()) {
                case 1:
                    setAdPatternType(2);
                    break;
                case 2:
                    setAdPatternType(4);
                    break;
                case 11:
                    setAdPatternType(1);
                    break;
                case 12:
                    setAdPatternType(2);
                    break;
                case 13:
                    setAdPatternType(3);
                    break;

                default:
                    setAdPatternType(0);
                    break;
            }

            List<String> imageUrlList = new ArrayList<>();
            List<WMImage> imgList = new ArrayList<>();
            // Null or empty URLs are skipped and order is kept. For example, three URLs with an
            // empty middle one give two entries in both lists.
            for (String imgUrl : nativeAd.getImgUrls()) {
                if (!TextUtils.isEmpty(imgUrl)) {
                    imageUrlList.add(imgUrl);
                    // Every image reports the ad-level width and height, read from the SDK object
                    // at call time, and always claims to be valid.
                    imgList.add(new WMImage() {
                        @Override
                        public int getHeight() {
                            return nativeAd.getHeight();
                        }

                        @Override
                        public int getWidth() {
                            return nativeAd.getWidth();
                        }

                        @Override
                        public String getImageUrl() {
                            return imgUrl;
                        }

                        @Override
                        public boolean isValid() {
                            return true;
                        }
                    });
                }
            }
            setImageList(imgList);
            setImageUrlList(imageUrlList);

            //添加视频广告回调
            nativeExpressAd.setExpressMediaListener(new ExpressMediaListener() {

                //视频可以播放的回调
                @Override
                public void onVideoLoaded() {
                    callNativeAdVideoLoad();
                }

                //视频开始播放回调
                @Override
                public void onVideoStart() {
                    callNativeAdVideoStart();
                }

                //视频暂停回调
                @Override
                public void onVideoPause() {
                    callNativeAdVideoPause();
                }

                //视频播放完成回调
                @Override
                public void onVideoCompleted() {
                    callNativeAdVideoCompleted();
                }

                //视频播放失败回调
                @Override
                public void onVideoError(int code, String message) {
                    // The SDK code and message are appended to the ERROR_ADN_SHOW template. For
                    // example, code 5 with message "x" adds "; onVideoError: 5; x".
                    TBError err_copy = TBError.ERROR_ADN_SHOW.copy();
                    err_copy.setMessage(err_copy.getMessage() + String.format("; onVideoError: %d; %s", code, message));
                    callNativeAdVideoError(new WMAdapterError(err_copy.getErrorCode(), err_copy.getMessage()));
                }

                //视频继续播放回调
                @Override
                public void onVideoResume() {
                    callNativeAdVideoResume();
                }

            });
        }
    }

    @Override
    public Object getOriginNativeAdData() {
        return this.nativeExpressAd;
    }

    @Override
    public void render() {
        // Does nothing when the ad was null, when no context was supplied, or after destroy.
        if (nativeExpressAd != null && adContainer != null) {
            //绑定广告view到容器中，并监听回调
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adContainer);
            // Binding uses the container's own context. Render success is reported as soon as
            // bindAdToView returns, with the container's measured size at that moment, and
            // onAdRenderFailed can still report a show error afterwards.
            nativeExpressAd.bindAdToView(adContainer.getContext(), adContainer, clickableViews,
                    new RecylcerAdInteractionListener() {
                        @Override
                        public void onAdRenderFailed() {
                            TBError err_copy = TBError.ERROR_ADN_SHOW.copy();
                            err_copy.setMessage(err_copy.getMessage() + "; onAdRenderFailed");
                            callNativeAdShowError(new WMAdapterError(err_copy.getErrorCode(), err_copy.getMessage()));
                        }

                        @Override
                        public void onAdExposure() {
                            callNativeAdShow();
                        }

                        @Override
                        public void onAdClicked() {
                            callNativeAdClick();
                        }

                        @Override
                        public void onAdClosed() {
                            // A close from the SDK is reported as a dislike selection, not as a
                            // separate close event.
                            callNativeAdDislikeSelect(0, "meishu", true);
                        }
                    });

            //渲染完成后回调
            callNativeAdRenderSuccess(adContainer, adContainer.getMeasuredWidth(), adContainer.getMeasuredHeight());
        }

    }

    /**
     * 开始播放视频
     */
    @Override
    public void startVideo() {
        // The four video controls only delegate to the SDK object, and they become no-ops once
        // destroy has cleared it.
        if (nativeExpressAd != null) {
            nativeExpressAd.startVideo();
        }
    }

    /**
     * 暂停播放视频
     */
    @Override
    public void pauseVideo() {
        if (nativeExpressAd != null) {
            nativeExpressAd.pauseVideo();
        }
    }

    /**
     * 继续播放视频
     */
    @Override
    public void resumeVideo() {
        if (nativeExpressAd != null) {
            nativeExpressAd.resumeVideo();
        }
    }

    /**
     * 停止播放视频
     */
    @Override
    public void stopVideo() {
        if (nativeExpressAd != null) {
            nativeExpressAd.stopVideo();
        }
    }

    /**
     * The manual binding hooks are empty; for this ad, views are bound only through bindAdToView
     * in render.
     */
    @Override
    public void bindViewForInteraction(Context context, View view, List<View> clickViews, List<View> creativeViews, View dislikeView) {
    }

    @Override
    public void bindDislikeDialog(Activity activity) {
    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaView) {

    }

    @Override
    public void bindImageViews(Context adViewLayout, List<ImageView> imageViews, int logoLayoutSize) {
    }

    @Override
    public void destroy() {
        // The SDK object is destroyed and both references are dropped, so later render and video
        // calls do nothing.
        super.destroy();
        if (nativeExpressAd != null) {
            nativeExpressAd.destroy();
            nativeExpressAd = null;
        }

        if (adContainer != null) {
            adContainer = null;
        }
    }
}
