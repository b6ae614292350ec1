/*
 * Base class for bayes native ad loaders. A subclass implements loadAd, getBiddingToken and
 * getChannelObject, fills nativeAdDataList and reports through AdListener. This class derives
 * readiness from that list and tears everything down in destroyAd.
 */
package com.velrilio.bayes;

import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class ByNativeAd {

    protected AdListener listener;
    protected WMCustomNativeAdapter nativeAdapter;
    /**
     * getNativeAdDataList returns this same list, not a copy. A non-empty list is what makes
     * isReady true.
     */
    protected List<WMCustomNativeAdData> nativeAdDataList = new ArrayList<>();

    public interface AdListener {

        void onNativeAdLoadSuccess(List<WMCustomNativeAdData> nativeAdDataList, Object obj);

        void onNativeAdFailToLoad(WMAdapterError error);
    }

    public ByNativeAd(WMCustomNativeAdapter customNativeAdapter, AdListener listener) {
        nativeAdapter = customNativeAdapter;
        this.listener = listener;
    }

    public abstract void loadAd(Context context, String unitId, Map<String, Object> localExtras, Map<String, Object> serverExtras);


    public boolean isExpressRender() {
        return false;
    }


    public boolean isReady() {
        return !nativeAdDataList.isEmpty();
    }

    public abstract Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public Map<String, Object> getMediaExtraOption() {
        // The default is an empty map that cannot be modified.
        return Collections.emptyMap();
    }

    /**
     * Drops the listener and adapter references so no further callbacks reach them, destroys each
     * ad data item, then empties the list, after which isReady returns false.
     */
    public void destroyAd() {
        if (listener != null) {
            listener = null;
        }
        if (nativeAdapter != null) {
            nativeAdapter = null;
        }
        for (WMCustomNativeAdData nativeAdData : nativeAdDataList) {
            nativeAdData.destroy();
        }
        nativeAdDataList.clear();
    }

    public List<WMCustomNativeAdData> getNativeAdDataList() {
        return nativeAdDataList;
    }

    public abstract Object getChannelObject();
}
