/*
 * Wraps one loaded picture-text feed ad from the network SDK as a WMCustomNativeAdData: the
 * constructor copies title, brand text, image URLs, video size and privacy fields into the base
 * class and attaches an ad listener that forwards impression, impression-failure and click events.
 * The binding methods then attach the ad to host views: bindViewForInteraction registers click
 * views, bindMediaView mounts the video view and relays playback events through
 * nativeAdMediaListenerWrapper, and bindImageViews loads image URLs into ImageViews. mNativeAd and
 * the wrapper are shared by all of these and are cleared by destroy, after which each method
 * guarded on mNativeAd does nothing.
 */
package com.velrilio.honor;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.czhj.sdk.common.utils.ImageManager;
import com.hihonor.adsdk.base.api.AdVideo;
import com.hihonor.adsdk.base.api.feed.PictureTextExpressAd;
import com.hihonor.adsdk.base.callback.AdListener;
import com.hihonor.adsdk.base.widget.base.open.ViewTagType;
import com.hihonor.adsdk.common.video.OnVideoPlayListener;
import com.hihonor.adsdk.picturetextad.PictureTextAdRootView;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdMediaListenerWrapper;
import com.velrilio.sdk.natives.WMNativePrivacyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *  荣耀信息流广告
 */
public class RyUnifiedAdData extends WMCustomNativeAdData {
    private static final String TAG = "honor.RyUnifiedAdData";
    /**
     * Null when the constructor received a null ad or after destroy; the null guards in the other
     * methods rely on this.
     */
    private PictureTextExpressAd mNativeAd;
    /**
     * Set only when the ad reports a video; setVideoMute uses it, while bindMediaView fetches its
     * own reference from the ad.
     */
    private AdVideo adVideo;
    //视屏播放时长
    private long videoDuration = -1;
    //视屏当前播放进度
    private long currentVideoPosition = -1;
    /**
     * Created in the constructor, or on demand in setVideoProgressUpdateInterval, and nulled by
     * destroy; the video callbacks skip forwarding once it is null.
     */
    private WMNativeAdMediaListenerWrapper nativeAdMediaListenerWrapper;


    /**
     * With a null ad the constructor returns at once, leaving mNativeAd and the wrapper null so
     * none of the base-class fields are filled.
     */
    public RyUnifiedAdData(Context context, PictureTextExpressAd ad) {
        if (ad == null) {
            return;
        }

        this.nativeAdMediaListenerWrapper = new WMNativeAdMediaListenerWrapper(this);
        this.mNativeAd = ad;

        //是否是视频广告
        if (mNativeAd.hasVideo()){
            adVideo = mNativeAd.getAdVideo();
        }

        // Starts an asynchronous logo fetch; the bitmap is set later, so the logo may still be
        // absent right after construction.
        setAdLogo(context);
        // The pattern type is computed from mNativeAd, so this call must come after the assignment
        // above.
        setAdPatternType(getAdPatternType());
        setInteractionType(0);
        setIsExpressAd(false);
        setIsNativeDrawAd(false);
        //广告点击文案
        setCTAText("查看详情");
        //广告标题
        setTitle(mNativeAd.getTitle());
        //广告描述
        setDesc(mNativeAd.getBrand());
        //设置图片列表
        setImageUrlList(mNativeAd.getImages());
        // getImageList returns null when the ad has no images, so the image list is then set to
        // null rather than to an empty list.
        setImageList(getImageList());
        //视屏高度
        setVideoHeight(ad.getVideoHeight());
        //视屏宽度
        setVideoWidth(ad.getVideoWidth());

        // The first image URL also serves as the icon URL; with no images the icon is left unset.
        List<String> imgList = mNativeAd.getImages();
        if (imgList != null && !imgList.isEmpty()) {
            setIconUrl(imgList.get(0));
        }
        // Impression and click events reach the base class only through this listener, so it has
        // to be attached before the ad is shown.
        ad.setAdListener(getAdListener());

        //应用隐私信息
        setAppInfo(new WMNativePrivacyInfo("", ad.getAppVersion(), ad.getPkgSizeBytes(), ad.getAppPackage(), ad.getDeveloperName(),
                ad.getPrivacyAgreementUrl(), "", ad.getPermissionsUrl(), ad.getHomePage()));
    }

    @Override
    public Object getOriginNativeAdData() {
        return mNativeAd;
    }

    /**
     * 设置视屏是否静音
     * @param mute
     */
    @Override
    public void setVideoMute(boolean mute) {
        // Ads without video have no AdVideo, so muting is then ignored.
        if (adVideo!=null){
            adVideo.setMuted(mute);
        }
    }

    /**
     * Video takes priority and returns 4 whatever the sub-type; otherwise sub-type 4 gives 2,
     * sub-types 5 and 10 give 1, sub-type 6 gives 3, and any other sub-type, or a null ad, gives
     * 0. Example: a non-video ad with sub-type 10 yields 1.
     */
    private int getAdPatternType() {
        if (mNativeAd != null) {
            if (mNativeAd.hasVideo()) {
                return 4;
            }
            switch (mNativeAd.getSubType()) {
                case 4:
                    return 2;
                case 5:
                case 10:
                    return 1;
                case 6:
                    return 3;
            }
        }
        return 0;
    }

    /**
     * Only impression, impression failure and click are forwarded to the base class; mini-app
     * start, close and skip are just logged.
     */
    private AdListener getAdListener() {
        return new AdListener() {
            @Override
            public void onMiniAppStarted() {
                LogFactory.getLogger().i(TAG, ()-> " onMiniAppStarted");
            }

            @Override
            public void onAdImpressionFailed(int code, String message) {
                LogFactory.getLogger().i(TAG, ()-> " onAdImpressionFailed:"+code+":"+message);
                // The SDK's code and message are passed through unchanged as the show error.
                callNativeAdShowError(new WMAdapterError(code, message));
            }

            @Override
            public void onAdImpression() {
                LogFactory.getLogger().i(TAG, ()-> " onAdImpression");
                callNativeAdShow();
            }

            @Override
            public void onAdClicked() {
                LogFactory.getLogger().i(TAG, ()-> " onAdClicked");
                callNativeAdClick();
            }

            @Override
            public void onAdClosed() {
                LogFactory.getLogger().i(TAG, ()-> " onAdClosed");
                //信息流不做关闭回调
            }

            @Override
            public void onAdSkip(int skipType) {
                LogFactory.getLogger().i(TAG, ()-> " onAdSkip");
            }

        };
    }

    /**
     * 设置广告logo
     */
    private void setAdLogo(Context context) {
        if (context != null && mNativeAd != null ) {
            // A failed load is ignored, leaving no logo set.
            ImageManager.with(context).getBitmap(mNativeAd.getLogo(), new ImageManager.BitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    setAdLogo(bitmap);
                }

                @Override
                public void onBitmapLoadFailed() {
                }
            });
        }
    }

    /**
     * Builds one WMImage per URL; each image reads the single ad-level width and height from
     * mNativeAd and reports itself as valid. Returns null, not an empty list, when the ad is null
     * or has no images.
     */
    private List<WMImage> getImageList() {
        if (mNativeAd != null) {
            List<WMImage> list = new ArrayList<>();
            List<String> imageList = mNativeAd.getImages();
            if (imageList != null && imageList.size() > 0) {
                for (int i = 0; i < imageList.size(); i++) {
                    // Copied into a local so each anonymous WMImage captures its own URL.
                    String url = imageList.get(i);
                    WMImage wmImage = new WMImage() {
                        @Override
                        public int getHeight() {
                            return mNativeAd.getImgHeight();
                        }

                        @Override
                        public int getWidth() {
                            return mNativeAd.getImgWidth();
                        }

                        @Override
                        public String getImageUrl() {
                            return url;
                        }

                        @Override
                        public boolean isValid() {
                            return true;
                        }
                    };
                    list.add(wmImage);
                }
                return list;
            }
        }
        return null;
    }

    /**
     * 绑定广告到View
     * @param context
     * @param container
     * @param creativeViewList
     * @param clickViewList
     * @param dislikeView
     */
    @Override
    public void bindViewForInteraction(final Context context, View container, List<View> creativeViewList, List<View> clickViewList, View dislikeView) {
        if (mNativeAd != null) {
            // A fresh root view is created on each call and given the ad, then the collected views
            // are registered on it.
            PictureTextAdRootView rootView = new PictureTextAdRootView(context);
            rootView.setAd(mNativeAd);
            // Creative and click views are merged into one list so both kinds are tagged and
            // registered the same way; null lists are skipped.
            List<View> allViewList = new ArrayList<>();
            if (creativeViewList != null) {
                allViewList.addAll(creativeViewList);
            }
            if (clickViewList != null) {
                allViewList.addAll(clickViewList);
            }

            for (View view : allViewList) {
                // Each view is tagged as a button for the SDK and given an empty click listener,
                // which in Android also marks the view clickable; this listener reports nothing
                // itself, and clicks reach callNativeAdClick only through onAdClicked.
                ViewTagType.BUTTON.setViewTag(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            rootView.registerViewForInteraction(allViewList);
            if (dislikeView != null) {
                dislikeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports a dislike at index 0 with a fixed reason string, passing true as
                        // the third argument.
                        callNativeAdDislikeSelect(0, "honor", true);
                    }
                });
            }
        }
    }
    /**
     * 绑定视频广告到View
     * @param context
     * @param mediaViewGroup
     */
    @Override
    public void bindMediaView(Context context, ViewGroup mediaViewGroup) {
        // Nothing is bound when the ad or the container is null, or when the ad has no video.
        if (mNativeAd != null && mediaViewGroup != null) {
            AdVideo adVideo = mNativeAd.getAdVideo();
            if (adVideo == null) {
                return;
            }
            //视屏播放监听
            adVideo.setVideoListener(new OnVideoPlayListener() {
                @Override
                public void onVideoPrepare() {
                    //视屏加载完成
                    if (nativeAdMediaListenerWrapper != null) {
                        nativeAdMediaListenerWrapper.onVideoLoad();
                    }
                }

                @Override
                public void onVideoStart() {
                    //视屏开始播放
                    if (nativeAdMediaListenerWrapper != null && mNativeAd != null) {
                        //这里的getVideoDuration单位是秒，而接口要求是毫秒
                        long duration =  mNativeAd.getVideoDuration() * 1000L;
                        // Example: a 15-second video reports 15, and the wrapper receives 15000
                        // ms.
                        nativeAdMediaListenerWrapper.onVideoStart(duration);
                    }
                }

                @Override
                public void onVideoPause() {
                    //视屏暂停播放
                    if (nativeAdMediaListenerWrapper != null) {
                        nativeAdMediaListenerWrapper.onVideoPause();
                    }
                }

                @Override
                public void onVideoResume() {
                    //视屏播放回复时
                    if (nativeAdMediaListenerWrapper != null) {
                        nativeAdMediaListenerWrapper.onVideoResume();
                    }
                }

                @Override
                public void onVideoEnd() {
                    //视频播放完成
                    if (nativeAdMediaListenerWrapper != null) {
                        nativeAdMediaListenerWrapper.onVideoCompleted();
                    }
                }

                @Override
                public void onVideoError(int errorCode, String errorMsg) {
                    //视屏播放异常回调
                    if (nativeAdMediaListenerWrapper != null) {
                        nativeAdMediaListenerWrapper.onVideoError(new WMAdapterError(errorCode, errorMsg));
                    }
                }

                @Override
                public void onProgressUpdate(long currentPosition, long cacheDuration, long currentDuration) {
                    //视屏播放进度回调
                    currentVideoPosition = currentPosition;
                    // The latest position and duration are cached in fields before forwarding, so
                    // they keep the last reported values even when the wrapper is null.
                    videoDuration = currentDuration;
                    if (nativeAdMediaListenerWrapper != null) {
                        nativeAdMediaListenerWrapper.onVideoProgressUpdate(currentPosition, currentDuration);
                    }
                }
            });

            // The video view may already sit in another parent, for example from an earlier bind;
            // Android allows a view only one parent, so it is detached first.
            View videoView = adVideo.getVideoView();

            if (videoView != null) {
                if (videoView.getParent() != null && videoView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) videoView.getParent()).removeView(videoView);
                }

                // Only once the view has no parent is the container cleared and the video added,
                // so the video becomes the container's sole child.
                if (videoView.getParent() == null) {
                    mediaViewGroup.removeAllViews();
                    mediaViewGroup.addView(videoView);
                }
            }
        }
    }

    /**
     * 设置视频进度回调间隔时间
     * @param value
     */
    @Override
    public void setVideoProgressUpdateInterval(int value) {
        // The wrapper is null when the constructor got a null ad or after destroy, so one is
        // created here before the interval is stored.
        if (nativeAdMediaListenerWrapper == null) {
            nativeAdMediaListenerWrapper = new WMNativeAdMediaListenerWrapper(this);
        }
        nativeAdMediaListenerWrapper.setVideoProgressUpdateInterval(value);
    }

    /**
     * 设置广告大图
     * @param context
     * @param adContainer
     * @param placeHolderRes
     */
    @Override
    public void bindImageViews(Context context, List<ImageView> adContainer, int placeHolderRes) {
        // adContainer is dereferenced directly, so it must not be null; a null ad or an empty list
        // returns without loading anything.
        if (mNativeAd == null || adContainer.isEmpty()) {
            return;
        }
        // Sub-types 4, 5 and 10 load only the first URL into the first ImageView; sub-type 6 fills
        // views pairwise up to the shorter list, so 3 images and 2 views load 2; other sub-types
        // load nothing. Empty URLs are skipped, and the placeholder serves for both loading and
        // error.
        switch (mNativeAd.getSubType()) {
            case 4:
            case 5:
            case 10:
                List<String> threeImages = mNativeAd.getImages();
                if (threeImages != null && threeImages.size() > 0) {
                    String url = threeImages.get(0);
                    if (!TextUtils.isEmpty(url)) {
                        ImageManager.with(context).load(url).placeholder(placeHolderRes).error(placeHolderRes).into(adContainer.get(0));
                    }
                }
                break;
            case 6:
                List<String> images = mNativeAd.getImages();
                if (images != null && images.size() > 0) {
                    int loopSize = Math.min(adContainer.size(), images.size());
                    for (int i = 0; i < loopSize; i++) {
                        String url = images.get(i);
                        if (!TextUtils.isEmpty(url)) {
                            ImageManager.with(context).load(url).placeholder(placeHolderRes).error(placeHolderRes).into(adContainer.get(i));
                        }
                    }
                }
                break;
        }
    }

    /***
     * 关闭广告，释放资源对象
     */
    @Override
    public void destroy() {
        // Releases the SDK ad and the wrapper and nulls both, so later calls hit the null guards;
        // a second call skips both releases.
        super.destroy();
        if (mNativeAd != null) {
            mNativeAd.release();
            mNativeAd = null;
        }
        if (nativeAdMediaListenerWrapper != null) {
            nativeAdMediaListenerWrapper.destroy();
            nativeAdMediaListenerWrapper = null;
        }
    }

    @Override
    public long getVideoDuration() {
        // The SDK reports seconds, so the value is scaled to milliseconds, turning 30 into 30000;
        // after destroy the base-class value is returned.
        if (mNativeAd != null) {
            return mNativeAd.getVideoDuration() * 1000L;
        }
        return super.getVideoDuration();
    }
}
