// Stand-in for the WindMill SDK's native ad data. A template (express) ad renders into a placeholder
// view of its own; a self-rendered one gives its texts and binds the app's views: its click views
// and media report clicks, the dislike view closes it, image views get the placeholder image, and
// binding counts as the ad shown. No image or video is fetched.
package com.velrilio.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrilio.sdk.StandInAdView;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.List;

public class WMNativeAdData {
    public interface NativeAdInteractionListener {
        void onADExposed(AdInfo adInfo);

        void onADClicked(AdInfo adInfo);

        void onADRenderSuccess(AdInfo adInfo, View view, float width, float height);

        void onADError(AdInfo adInfo, WindMillError error);
    }

    public interface WMDislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    private static final int IMAGE_COLOR = Color.rgb(0xEF, 0x6C, 0x00);
    private final Context context;
    private final AdInfo adInfo;
    private final int index;
    private final boolean express;
    private NativeAdInteractionListener listener;
    private WMDislikeInteractionCallback dislikeCallback;
    private View expressView;

    public WMNativeAdData(Context context, String placementId, String userId, int index, boolean express) {
        this.context = context;
        this.adInfo = new AdInfo(placementId, 5, userId);
        this.index = index;
        this.express = express;
    }

    public AdInfo getAdInfo() { return adInfo; }

    public boolean isExpressAd() { return express; }

    public String getTitle() { return "原生广告 " + (index + 1); }

    public String getDesc() { return "原生广告的描述"; }

    public String getCTAText() { return "查看详情"; }

    /**
     * Icon and image URLs are always absent in this stub, whereas the SDK gives those of the
     * served creative.
     */
    public String getIconUrl() { return null; }

    public List<String> getImageUrlList() { return new ArrayList<>(); }

    public boolean isNativeDrawAd() { return false; }

    /** 2: a large image (4 would be a video). */
    public int getAdPatternType() { return 2; }

    public void setInteractionListener(NativeAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        if (!express) {
            listener.onADError(adInfo, new WindMillError(600005, "not a template ad"));
            return;
        }
        expressView = new StandInAdView(context, getTitle(), Color.rgb(0x2E, 0x7D, 0x32), () -> listener.onADClicked(adInfo), null);
        expressView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                listener.onADExposed(adInfo);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        listener.onADRenderSuccess(adInfo, expressView, -1, -2);
    }

    public View getExpressAdView() {
        return expressView;
    }

    public void setDislikeInteractionCallback(Activity activity, WMDislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    /**
     * Exposure is reported as soon as views are bound, not when they come on screen as the SDK's
     * impression does.
     */
    public void bindViewForInteraction(Context context, View container, List<View> clickViews, List<View> creativeViews, View dislikeView) {
        for (View view : clickViews) view.setOnClickListener(v -> listener.onADClicked(adInfo));
        for (View view : creativeViews) view.setOnClickListener(v -> listener.onADClicked(adInfo));
        if (dislikeView != null) {
            dislikeView.setOnClickListener(v -> {
                if (dislikeCallback == null) return;
                dislikeCallback.onShow();
                dislikeCallback.onSelected(0, "不感兴趣", false);
            });
        }
        listener.onADExposed(adInfo);
    }

    /** The "广告" mark: a small grey square. */
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    /**
     * Ignored in this stub, whereas the SDK places its ad logo with these params.
     */
    public void setAdLogoParams(FrameLayout.LayoutParams params) {
    }

    /**
     * Ignored in this stub, whereas the SDK applies these options to the media view's video.
     */
    public void setMediaViewOption(WMVideoOption option) {
    }

    public void bindMediaView(Context context, ViewGroup mediaLayout) {
        mediaLayout.removeAllViews();
        mediaLayout.addView(new StandInAdView(context, "视频", IMAGE_COLOR, () -> listener.onADClicked(adInfo), null));
    }

    /**
     * defaultImageRes is ignored and each view gets a solid 16×9 bitmap, whereas the SDK loads the
     * creative's images.
     */
    public void bindImageViews(Context context, List<ImageView> imageViews, int defaultImageRes) {
        for (ImageView imageView : imageViews) {
            Bitmap image = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            image.eraseColor(IMAGE_COLOR);
            imageView.setImageBitmap(image);
        }
    }
}
