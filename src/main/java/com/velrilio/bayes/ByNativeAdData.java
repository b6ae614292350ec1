/*
 * Adapts one channel self-render native ad record to the mediation's WMCustomNativeAdData. The
 * constructor copies title, description, icon, logo, images, pattern type, CTA text and app
 * download details out of the channel object. bindViewForInteraction wraps the host view in a
 * NativeAdContainer and registers exposure, click and dislike handling. For video ads it also
 * creates the MediaView that bindMediaView later attaches and configures, so
 * bindViewForInteraction must run first. Video events reach the mediation through a
 * WMNativeAdMediaListenerWrapper, and destroy releases the channel ad, both views and the wrapper.
 */
package com.velrilio.bayes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.czhj.sdk.common.utils.ImageManager;
import com.mercury.sdk.core.config.VideoOption;
import com.mercury.sdk.core.model.MercuryDownloadInfModel;
import com.mercury.sdk.core.nativ.NativeADData;
import com.mercury.sdk.core.nativ.NativeADEventListener;
import com.mercury.sdk.core.nativ.NativeADMediaListener;
import com.mercury.sdk.core.widget.MediaView;
import com.mercury.sdk.core.widget.NativeAdContainer;
import com.mercury.sdk.util.ADError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.util.ViewUtil;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdMediaListenerWrapper;
import com.velrilio.sdk.natives.WMNativePrivacyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ByNativeAdData extends WMCustomNativeAdData {
    private NativeADData byNativeAd;
    private MediaView mediaView;
    private NativeAdContainer container;
    private WMNativeAdMediaListenerWrapper nativeAdMediaListenerWrapper;
    private String autoPlayMuted;
    private String autoPlayPolicy;
    /**
     * Lets the media listener wrapper poll playback position and duration from the channel ad;
     * both return -1 when the constructor was given no ad or destroy has already run.
     */
    private WMNativeAdMediaListenerWrapper.IVideoInfoFormChannel videoInfoFormChannel = new WMNativeAdMediaListenerWrapper.IVideoInfoFormChannel() {
        @Override
        public long getVideoProgress() {
            if (byNativeAd == null) {
                return -1;
            }
            return byNativeAd.getVideoCurrentPosition();
        }

        @Override
        public long getVideoDuration() {
            if (byNativeAd == null) {
                return -1;
            }
            return byNativeAd.getVideoDuration();
        }
    };

    @Override
    public Object getOriginNativeAdData() {
        return byNativeAd;
    }

    /**
     * Only the autoplay strings are stored when nativeAdData is null, so byNativeAd and the
     * wrapper stay null and every later method that checks byNativeAd does nothing.
     */
    public ByNativeAdData(Context context, NativeADData nativeAdData, String autoPlayMuted, String autoPlayPolicy) {
        this.autoPlayMuted = autoPlayMuted;
        this.autoPlayPolicy = autoPlayPolicy;

        if (nativeAdData == null) {
            return;
        }

        // Built with videoInfoFormChannel so that progress reporting can read position and
        // duration from this ad.
        nativeAdMediaListenerWrapper = new WMNativeAdMediaListenerWrapper(this, videoInfoFormChannel);
        byNativeAd = nativeAdData;
        final NativeADData nativeAd = byNativeAd;
        setTitle(nativeAd.getTitle());
        setDesc(nativeAd.getDesc());
        // The logo arrives asynchronously and may be set after the constructor returns; with a
        // null context or a failed load, no logo is set.
        if (context != null) {
            ImageManager.with(context)
                    .getBitmap(nativeAd.getADSourceLogo(), new ImageManager.BitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            setAdLogo(bitmap);
                        }

                        @Override
                        public void onBitmapLoadFailed() {
                        }
                    });
        }
        setIconUrl(nativeAd.getIconUrl());
        setExpressAdView(null);
        setIsExpressAd(false);
        setIsNativeDrawAd(false);
        // Whether the ad is an app download picks both the interaction type and one of two fixed
        // CTA texts.
        if (nativeAd.isAppAd()) {
            setInteractionType(1);
            setCTAText("开始下载");
        } else {
            setInteractionType(2);
            setCTAText("查看详情");
        }

        // Being a video takes priority over the channel's pattern type; for example, a video ad
        // reporting pattern 1 still gets 4, while a non-video with pattern 1 gets 2 and anything
        // other than 1 or 3 gets 0.
        if (nativeAd.isVideo()) {
            setAdPatternType(4);
        } else {
            switch (nativeAd.getAdPatternType()) {
                case 1:
                    setAdPatternType(2);
                    break;
                case 3:
                    setAdPatternType(3);
                    break;
                default:
                    setAdPatternType(0);
                    break;
            }
        }

        // The channel list is passed through as is, possibly null; the loop below substitutes an
        // empty list so it cannot throw on null.
        setImageUrlList(nativeAd.getImgList());

        List<WMImage> imageList = new ArrayList<>();
        for (final String s : nativeAd.getImgList() == null ? Collections.<String>emptyList() : nativeAd.getImgList()) {
            // Each image reads width and height from the ad when asked, so every entry reports the
            // same size. For video ads every entry returns the video cover image instead of its
            // own URL, and isValid always returns true.
            imageList.add(new WMImage() {
                @Override
                public int getHeight() {
                    return nativeAd.getPictureHeight();
                }

                @Override
                public int getWidth() {
                    return nativeAd.getPictureWidth();
                }

                @Override
                public String getImageUrl() {
                    if (nativeAd.isVideo()) {
                        return nativeAd.getVideoImage();
                    }
                    return s;
                }

                @Override
                public boolean isValid() {
                    return true;
                }
            });
        }
        setImageList(imageList);

        MercuryDownloadInfModel downloadAppInf = nativeAd.getDownloadAppInf();
        // Without download info from the channel, no app info is set.
        if (downloadAppInf != null) {
            WMNativePrivacyInfo privacyInfo = new WMNativePrivacyInfo(
                    downloadAppInf.name,
                    downloadAppInf.appver,
                    downloadAppInf.size,
                    downloadAppInf.bundle,
                    downloadAppInf.developer,
                    downloadAppInf.privacy_url,
                    "",
                    downloadAppInf.permission_url,
                    downloadAppInf.desc_url);
            setAppInfo(privacyInfo);
        }
    }

    /**
     * Any exception inside leaves the ad unbound and is reported as a show error.
     */
    @Override
    public void bindViewForInteraction(Context context, View nativeView, List<View> clickableViews, List<View> creativeViews, View dislikeView) {
        try {
            if (byNativeAd == null) {
                return;
            }
            // 视频广告设置MediaView
            if (byNativeAd.isVideo()) {
                // A new MediaView is made on every bind call, replacing any earlier one;
                // bindMediaView does nothing until this has happened.
                mediaView = new MediaView(context);
                // 将 mediaView 纳入clickableViews
                if (clickableViews == null) clickableViews = new ArrayList<>();
                clickableViews.add(mediaView);
            }

            // Creative views become clickable too, but only when a clickable list exists; for a
            // non-video ad with a null clickable list they are not registered.
            if (clickableViews != null && creativeViews != null && creativeViews.size() > 0) {
                clickableViews.addAll(creativeViews);
            }

            // The container takes the host view's place in its parent: the view is detached,
            // wrapped, and the container is appended to the old parent's children.
            container = new NativeAdContainer(nativeView.getContext());
            if (nativeView.getParent() != null) {
                ViewGroup parentView = ((ViewGroup) nativeView.getParent());
                parentView.removeView(nativeView);
                container.addView(nativeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                parentView.addView(container);
            } else {
                container.addView(nativeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The listener is set after binding, on the same channel ad object.
            byNativeAd.bindAdToView(context, container, clickableViews);
            byNativeAd.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    callNativeAdShow();
                }

                @Override
                public void onADClicked() {
                    callNativeAdClick();
                    if (byNativeAd != null) {
                        byNativeAd.pauseVideo();
                    }
                }

                @Override
                public void onADError(ADError adError) {
                }
            });

            if (dislikeView != null) {
                // Dislike reports flag 0, tag "bayes" and auto-close true, then stops the video.
                dislikeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callNativeAdDislikeSelect(0, "bayes", true);
                        if (byNativeAd != null) {
                            byNativeAd.stopVideo();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // String.valueOf keeps a null exception message from failing; it becomes the text
            // "null".
            callNativeAdShowError(new WMAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(), String.valueOf(e.getMessage())));
        }
    }

    @Override
    public void bindMediaView(final Context context, ViewGroup mediaViewRl) {
        try {
            // Non-video ads, and calls made before bindViewForInteraction, have no MediaView and
            // return here.
            if (byNativeAd == null || mediaView == null) {
                return;
            }
            // The view is added only when it has no parent, so a second call does not try to add
            // it again.
            if (mediaView.getParent() == null) {
                mediaViewRl.addView(mediaView);
            }
            // Autoplay is muted unless the setting is exactly "0"; a null or missing setting
            // therefore means muted.
            boolean autoPlayMuted = !"0".equals(this.autoPlayMuted);
            int autoPlayPolicy;
            // The policy string maps "NEVER" to 2, "WIFI" to 0, and anything else, null included,
            // to 1.
            if ("NEVER".equals(this.autoPlayPolicy)) {
                autoPlayPolicy = 2;
            } else if ("WIFI".equals(this.autoPlayPolicy)) {
                autoPlayPolicy = 0;
            } else {
                autoPlayPolicy = 1;
            }
            VideoOption videoOption = new VideoOption.Builder().setAutoPlayMuted(autoPlayMuted).setAutoPlayPolicy(autoPlayPolicy).build();
            // Init, loading and ready events are ignored; load, start, pause, resume, completion
            // and error are forwarded to the wrapper.
            byNativeAd.bindMediaView(mediaView, videoOption, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady() {

                }

                @Override
                public void onVideoLoaded(int duration) {
                    if (nativeAdMediaListenerWrapper != null) {
                        nativeAdMediaListenerWrapper.onVideoLoad();
                    }
                }

                @Override
                public void onVideoStart() {
                    if (nativeAdMediaListenerWrapper != null && byNativeAd != null) {
                        // Start passes the duration as the channel reports it at that moment.
                        nativeAdMediaListenerWrapper.onVideoStart(byNativeAd.getVideoDuration());
                    }
                }

                @Override
                public void onVideoPause() {
                    if (nativeAdMediaListenerWrapper != null) {
                        nativeAdMediaListenerWrapper.onVideoPause();
                    }
                }

                @Override
                public void onVideoResume() {
                    if (nativeAdMediaListenerWrapper != null) {
                        nativeAdMediaListenerWrapper.onVideoResume();
                    }
                }

                @Override
                public void onVideoCompleted() {
                    if (nativeAdMediaListenerWrapper != null) {
                        nativeAdMediaListenerWrapper.onVideoCompleted();
                    }
                }

                @Override
                public void onVideoError(ADError adError) {
                    // A copy is changed so the shared error constant keeps its message; for code 5
                    // and message "x" the suffix is "; onVideoError: 5; x".
                    TBError videoError = TBError.ERROR_ADN_SHOW.copy();
                    videoError.setMessage(videoError.getMessage() + (adError == null ? "; onVideoError" : String.format("; onVideoError: %d; %s", adError.code, adError.msg)));
                    if (nativeAdMediaListenerWrapper != null) {
                        nativeAdMediaListenerWrapper.onVideoError(
                                new WMAdapterError(videoError.getErrorCode(), videoError.getMessage()));
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void bindDislikeDialog(Activity activity) {
    }

    @Override
    public void setVideoMute(boolean mute) {
        if (byNativeAd == null) {
            return;
        }
        byNativeAd.setVideoMute(mute);
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int res) {
        // Does nothing when the ad or its image list is absent or empty.
        if (byNativeAd == null || byNativeAd.getImgList() == null || byNativeAd.getImgList().isEmpty()) {
            return;
        }
        List<String> imgList = byNativeAd.getImgList();
        // Only matching pairs are filled; with 3 image views and 2 URLs, the first two are loaded
        // and the third is left untouched.
        int total = Math.min(imageViews.size(), imgList.size());
        for (int i = 0; i < total; i++) {
            ImageView imageView = imageViews.get(i);
            String url = imgList.get(i);
            // A null view is skipped but still uses up its URL index; res serves as both the
            // placeholder and the error image.
            if (imageView != null) {
                ImageManager.with(context)
                        .load(url)
                        .placeholder(res)
                        .error(res)
                        .into(imageView);
            }
        }
    }

    @Override
    public void startVideo() {
        if (byNativeAd != null) {
            byNativeAd.startVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if (byNativeAd != null) {
            byNativeAd.pauseVideo();
        }
    }

    @Override
    public void resumeVideo() {
        if (byNativeAd != null) {
            byNativeAd.resumeVideo();
        }
    }

    @Override
    public void stopVideo() {
        if (byNativeAd != null) {
            byNativeAd.stopVideo();
        }
    }

    @Override
    public void setVideoProgressUpdateInterval(int interval) {
        // When no wrapper exists (a null ad at construction, or after destroy), one is created
        // without the video info channel.
        if (nativeAdMediaListenerWrapper == null) {
            nativeAdMediaListenerWrapper = new WMNativeAdMediaListenerWrapper(this);
        }
        nativeAdMediaListenerWrapper.setVideoProgressUpdateInterval(interval);
    }

    @Override
    public long getVideoDuration() {
        // Falls back to the base class value once the channel ad is gone.
        if (byNativeAd != null) {
            return byNativeAd.getVideoDuration();
        }
        return super.getVideoDuration();
    }

    @Override
    public void render() {
    }

    @Override
    public void destroy() {
        // The video is stopped before the channel ad is destroyed; afterwards every field is
        // cleared so later calls find null and return early.
        super.destroy();
        if (byNativeAd != null) {
            byNativeAd.stopVideo();
            byNativeAd.destroy();
            byNativeAd = null;
        }
        ViewUtil.removeChildFromParent(mediaView);
        mediaView = null;

        ViewUtil.removeChildFromParent(container);
        container = null;

        if (nativeAdMediaListenerWrapper != null) {
            nativeAdMediaListenerWrapper.destroy();
            nativeAdMediaListenerWrapper = null;
        }
        videoInfoFormChannel = null;
    }
}
