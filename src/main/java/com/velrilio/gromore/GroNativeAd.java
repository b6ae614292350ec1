/*
 * Abstract base for native ad loaders that fill nativeAdDataList and report to an AdListener for a
 * WMCustomNativeAdapter. Subclasses implement loading, the win and loss calls and the extra info.
 * The base class derives readiness from the list being non-empty and tears everything down in
 * destroyAd.
 */
package com.velrilio.gromore;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class GroNativeAd {

    protected List<WMCustomNativeAdData> nativeAdDataList = new ArrayList<>();
    protected WMCustomNativeAdapter nativeAdapter;
    protected AdListener listener;

    public GroNativeAd(WMCustomNativeAdapter nativeAdapter, AdListener listener) {
        this.nativeAdapter = nativeAdapter;
        this.listener = listener;
    }

    public abstract void loadAd(AdSlot.Builder adSlotBuilder, TTAdNative adNative, Context context, Map<String, Object> localParams, Map<String, Object> serverParams);

    public boolean isReady() {
        return !nativeAdDataList.isEmpty();
    }

    public List<WMCustomNativeAdData> getNativeAdDataList() {
        return nativeAdDataList;
    }

    /**
     * Drops the listener and adapter, then destroys each data item and clears the list. Afterwards
     * those fields are null and isReady is false.
     */
    public void destroyAd() {
        if (listener != null) {
            listener = null;
        }
        if (nativeAdapter != null) {
            nativeAdapter = null;
        }
        for (WMCustomNativeAdData data : nativeAdDataList) {
            data.destroy();
        }
        nativeAdDataList.clear();
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public Object getChannelObject() {
        return null;
    }

    public abstract Map<String, Object> getMediaExtraInfo();

    public abstract void loss(double winECPM, String reason, String winBidder);

    public abstract void win(double winEcpm);

    public boolean isExpressRender() {
        return false;
    }

    public interface AdListener {
        void onNativeAdLoadSuccess(List<WMCustomNativeAdData> dataList, Object channel);

        void onNativeAdFailToLoad(WMAdapterError error);
    }

}
