/*
 * Adapts one Mercury NativeExpressADView to the WMNativeAdData form the mediation layer expects,
 * as an express ad whose content the SDK view draws itself. The view and the custom native adapter
 * arrive through the constructor. render, destroy and getExpressAdView pass straight to the view,
 * and getNetworkId asks the adapter. Video events reach a caller through a bridge built in
 * setMediaListener, while the interaction and dislike listeners are only kept in fields. The
 * material getters answer null or 0 and the bind methods do nothing, because the view carries the
 * title, images and media.
 */
package com.solraren.sdk.tobid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mercury.sdk.core.nativ.NativeExpressADView;
import com.mercury.sdk.core.nativ.NativeExpressMediaListener;
import com.mercury.sdk.util.ADError;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMImage;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdData.DislikeInteractionCallback;
import com.velrilio.sdk.natives.WMNativeAdData.NativeADMediaListener;
import com.velrilio.sdk.natives.WMNativeAdRender;

import java.util.List;

public class TBMercuryNativeExpressItem extends WMNativeAdData {
    private static final String TAG = "[MercuryNativeExpressItem] ";
    Context mContext;

    public DislikeInteractionCallback dislikeInteractionCallback;
    WMCustomNativeAdapter adAdapter;
    /**
     * The Mercury view that carries the ad. render, destroy, getExpressAdView and setMediaListener
     * all check it for null and then do nothing, so an item built with a null view renders and
     * destroys as no-ops and exposes no view.
     */
    NativeExpressADView expressADView;
    WMNativeAdData.NativeAdInteractionListener nativeAdInteractionListener;

    public TBMercuryNativeExpressItem(NativeExpressADView expressADView, WMCustomNativeAdapter adapter) {
        this.expressADView = expressADView;
        this.adAdapter = adapter;
    }

    public boolean isNativeDrawAd() {
        return false;
    }

    /**
     * Reports the adapter's channel id as the network id. With no adapter it returns 0 instead of
     * throwing.
     */
    public int getNetworkId() {
        if (adAdapter != null){
            return adAdapter.getChannelId();
        }
        return 0;
    }

    @Override
    public boolean isExpressAd() {
        return true;
    }

    @Override
    public View getExpressAdView() {
        if (expressADView != null) {
            return expressADView;
        }
        return null;
    }

    @Override
    public void render() {
        if (expressADView != null) {
            expressADView.render();
        }
    }

    public void setInteractionListener(NativeAdInteractionListener nativeAdInteractionListener) {
        this.nativeAdInteractionListener = nativeAdInteractionListener;
    }

    /**
     * Hands back the listener stored by setInteractionListener, or null if none was set.
     */
    public NativeAdInteractionListener getTBADEventListener() {
        return this.nativeAdInteractionListener;
    }

    /**
     * Wraps the given listener in a NativeExpressMediaListener and registers it on the view. The
     * wrapper keeps the listener passed in this call. A null listener still installs the wrapper,
     * which then drops every event.
     */
    public void setMediaListener(NativeADMediaListener nativeADMediaListener) {
        if (expressADView != null) {
            expressADView.setMediaListener(new NativeExpressMediaListener() {
                @Override
                public void onVideoInit(NativeExpressADView adView) {
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoLoad();
                    }
                }

                // Loading and ready have no counterpart on the caller's listener, so these two
                // events stop at the bridge. onVideoInit is what the caller sees as onVideoLoad.
                public void onVideoLoading(NativeExpressADView adView) {
                }

                public void onVideoReady(NativeExpressADView adView, long l) {
                }

                public void onVideoStart(NativeExpressADView adView) {
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoStart();
                    }
                }

                public void onVideoPause(NativeExpressADView adView) {
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoPause();
                    }
                }

                public void onVideoComplete(NativeExpressADView adView) {
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoCompleted();
                    }
                }

                // Every Mercury video error is reported as the single WindMillError.ERROR_AD_PLAY,
                // so the ADError's own code and message do not reach the caller.
                public void onVideoError(NativeExpressADView adView, ADError adError) {
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoError(WindMillError.ERROR_AD_PLAY);
                    }
                }

                public void onVideoResume(NativeExpressADView adView) {
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoResume();
                    }
                }
            });
        }
    }


    /**
     * The activity is not used. Only the callback is kept, in the public field.
     */
    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback dislikeInteractionCallback) {
        this.dislikeInteractionCallback = dislikeInteractionCallback;
    }

    public void destroy() {
        if (expressADView != null) {
            expressADView.destroy();
        }
    }

    public void setDownloadListener(AppDownloadListener appDownloadListener) {

    }

    /**
     * From here down, the material getters answer null or 0 because an express ad holds its
     * content inside the view and not as separate fields.
     */
    @Override
    public List<WMImage> getImageList() {
        return null;
    }

    public void connectAdToView(Activity activity, WMNativeAdContainer wmNativeAdContainer, WMNativeAdRender wmNativeAdRender) {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDesc() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public int getAdPatternType() {
        return 0;
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public List<String> getImageUrlList() {
        return null;
    }

    @Override
    public String getCTAText() {
        return null;
    }

    /**
     * Like connectAdToView, the bind methods take no action for this express item, so views passed
     * in get no click or media wiring from here.
     */
    @Override
    public void bindViewForInteraction(Context context, View adView, List<View> clickaViews, List<View> creativeViews, View brandView) {

    }

    @Override
    public void bindImageViews(Context context, List<ImageView> list, int placeholderId) {

    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaContainer) {

    }
}
