/*
 * Loads one native ad through the network SDK and relays its events to the mediation layer. loadAd
 * builds a fresh NativeAd, applies the floor price and size options, registers this object as its
 * listener, and starts the load. When onAdLoaded fires, it wraps the same NativeAd in a
 * JlNativeAdData, adds it to the shared list, and passes the list and eCPM to the listener.
 * Render, show, click, close and error callbacks are then fanned out to every item in that list. A
 * load error bypasses the listener and goes straight to the adapter.
 */
package com.velrilio.billowlink;

import android.content.Context;
import android.view.View;

import com.obtenia.sdk.http.common.AdError;
import com.obtenia.sdk.natives.NativeAd;
import com.obtenia.sdk.natives.NativeAdListener;
import com.czhj.sdk.common.json.JSONSerializer;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.Map;

public class JlNativeAdImpl extends JlNativeAd implements NativeAdListener {

    public JlNativeAdImpl(WMCustomNativeAdapter adapter, AdListener listener) {
        super(adapter, listener);
    }

    /**
     * Holds the current network ad between loadAd, the callbacks and destroyAd; each load replaces
     * it.
     */
    private NativeAd jlNativeAd;

    @Override
    public void loadAd(Context context, String placementId, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // Clears items from any earlier load, so isReady stays false until this load succeeds.
        nativeAdDataList.clear();

        jlNativeAd = new NativeAd(context, placementId);

        try {
            // A non-Integer floor price throws here; the catch below prints it and skips the
            // remaining options, but the load still starts.
            Object floorPrice = localExtra.get("bidFloor");
            if (null != floorPrice) {
                Integer price = (Integer) floorPrice;
                jlNativeAd.setBidFloor(price);
            }

            if (serverExtra != null) {

                // Defaults are raw pixel values; a server value is read as dp and converted, so
                // 360 on a density-2 screen gives 720 pixels.
                int width = 1280;
                Object value = serverExtra.get("ad_key_width");
                // A value of 0 keeps the default.
                if (value != null && ((Integer) value) != 0) {
                    width = UIUtils.dp2px(context, NumberUtils.parseInt(String.valueOf(value)));
                }

                int height = 720;
                value = serverExtra.get("ad_key_height");
                if (value != null && ((Integer) value) != 0) {
                    height = UIUtils.dp2px(context, NumberUtils.parseInt(String.valueOf(value)));
                }

                jlNativeAd.setWidthAndHeight(width, height);

                // The serialized result is discarded; the whole map is then passed to the network
                // ad as-is.
                JSONSerializer.Serialize(serverExtra);
                jlNativeAd.setExt(serverExtra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is attached before loadAd so that no callback from the load is missed.
        jlNativeAd.setAdListener(this);

        jlNativeAd.loadAd();
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (null != jlNativeAd) {
            jlNativeAd.setAdListener(null);
            jlNativeAd.destroy();
            jlNativeAd = null;
        }
    }

    @Override
    public void onAdRendered(View adContentView, int width, int height) {
        // The same render result is reported on every item in the list; with an empty list,
        // nothing is reported.
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            for (int i = 0; i < nativeAdDataList.size(); i++) {
                JlNativeAdData ttFeedDrawAdData = (JlNativeAdData) nativeAdDataList.get(i);
                ttFeedDrawAdData.callNativeAdRenderSuccess(adContentView, width, height);
            }
        }
    }

    @Override
    public void onAdRenderError(AdError error) {
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            // A null error appends only the label; otherwise the code and message are appended,
            // for example "; onAdPlayError: 5; timeout".
            tbError.setMessage(tbError.getMessage() + ((error == null) ? "; onAdPlayError" : String.format("; onAdPlayError: %d; %s", error.getErrorCode(), error.getErrorMessage())));
            for (int i = 0; i < nativeAdDataList.size(); i++) {
                JlNativeAdData ttFeedDrawAdData = (JlNativeAdData) nativeAdDataList.get(i);
                ttFeedDrawAdData.callNativeAdShowError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
            }
        }
    }


    @Override
    public void onAdLoaded() {
        // Stays 0 when no network ad exists; this value reaches the adapter as the bid price.
        Integer ecpm = 0;
        if (null != jlNativeAd) {
            ecpm = jlNativeAd.getEcpm();
        }

        // Each call adds another item wrapping the current network ad, which the next loadAd
        // clears.
        JlNativeAdData data = new JlNativeAdData(jlNativeAd);
        nativeAdDataList.add(data);
        if (null != listener) {
            listener.onNativeAdLoadSuccess(nativeAdDataList, ecpm);
        }
    }

    @Override
    public void onAdLoadError(AdError error) {
        // Goes to the adapter directly rather than through listener.onNativeAdFailToLoad, so that
        // method's logging is skipped.
        nativeAdapter.callLoadFail(new WMAdapterError(error.getErrorCode(), error.getErrorMessage()));
    }

    @Override
    public void onAdPlayError(AdError error) {
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setMessage(tbError.getMessage() + ((error == null) ? "; onAdPlayError" : String.format("; onAdPlayError: %d; %s", error.getErrorCode(), error.getErrorMessage())));
            for (int i = 0; i < nativeAdDataList.size(); i++) {
                JlNativeAdData ttFeedDrawAdData = (JlNativeAdData) nativeAdDataList.get(i);
                ttFeedDrawAdData.callNativeAdShowError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
            }
        }
    }

    @Override
    public void onAdShown() {
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            for (int i = 0; i < nativeAdDataList.size(); i++) {
                JlNativeAdData ttFeedDrawAdData = (JlNativeAdData) nativeAdDataList.get(i);
                ttFeedDrawAdData.callNativeAdShow();
            }
        }
    }

    @Override
    public void onAdClicked() {
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            for (int i = 0; i < nativeAdDataList.size(); i++) {
                JlNativeAdData ttFeedDrawAdData = (JlNativeAdData) nativeAdDataList.get(i);
                ttFeedDrawAdData.callNativeAdClick();
            }
        }
    }

    @Override
    public void onAdClosed() {
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            for (int i = 0; i < nativeAdDataList.size(); i++) {
                JlNativeAdData ttFeedDrawAdData = (JlNativeAdData) nativeAdDataList.get(i);
                // A close is reported on each item as a dislike selection with index 0 and the
                // fixed reason "billowlink".
                ttFeedDrawAdData.callNativeAdDislikeSelect(0, "billowlink", true);
            }
        }
    }

}
