/*
 * Base for native ad loaders that collect mediation native ad data and report load results through
 * an AdListener. Subclasses fill nativeAdDataList while loading, and readiness means only that the
 * list is non-empty. destroyAd drops the listener and adapter, destroys every collected item and
 * empties the list, so isReady is false afterwards.
 */
package com.velrilio.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsScene;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class KsNativeAd {

    /**
     * Created empty in the constructor, so isReady and destroyAd can use it without a null check.
     */
    protected List<WMCustomNativeAdData> nativeAdDataList;

    protected WMCustomNativeAdapter nativeAdapter;
    protected AdListener listener;


    public interface AdListener {
        /**
         * Receives the loaded items together with a bid price passed as a string.
         */
        void onNativeAdLoadSuccess(List<WMCustomNativeAdData> customNativeAdDataList, String bidPrice);

        void onNativeAdFailToLoad(WMAdapterError wmAdapterError);
    }

    public KsNativeAd(WMCustomNativeAdapter nativeAdapter, AdListener listener) {
        this.nativeAdapter = nativeAdapter;
        this.listener = listener;
        this.nativeAdDataList = new ArrayList<>();
    }

    public abstract void loadAd(KsScene.Builder builder, Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void notifyBiddingResult(final WMBidResult result);

    public abstract Map<String, Object> getMediaExtraOption();

    public boolean isReady() {
        return !this.nativeAdDataList.isEmpty();
    }

    public void destroyAd() {

        if (this.listener != null) {
            this.listener = null;
        }
        if (this.nativeAdapter != null) {
            this.nativeAdapter = null;
        }


        // Each item is destroyed before the list is cleared, so no item stays referenced after
        // teardown.
        for (WMCustomNativeAdData ad : this.nativeAdDataList) {
            ad.destroy();
        }

        this.nativeAdDataList.clear();
    }

    public Object getChannelObject() {

        // The base returns null, which means no raw SDK object is available.
        return null;
    }
}
