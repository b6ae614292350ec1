/*
 * Abstract base for a native ad loader. It holds the list of loaded ad items, the mediation
 * adapter it reports to, and a listener for load results. Subclasses implement loadAd and fill
 * nativeAdDataList. isReady and getNativeAdDataList read that same list, so the loader counts as
 * ready once at least one item has been added. The other getters return fixed defaults that
 * subclasses may override.
 */
package com.velrilio.billowlink;

import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class JlNativeAd {

    public interface AdListener {

        public void onNativeAdLoadSuccess(List<WMCustomNativeAdData> list, Object data);
        public void onNativeAdFailToLoad(WMAdapterError error);
    }

    /**
     * Shared with subclasses, which add items as loads succeed; callers get this live list, not a
     * copy.
     */
    protected List<WMCustomNativeAdData> nativeAdDataList = new ArrayList<>();
    protected WMCustomNativeAdapter nativeAdapter;
    protected AdListener listener;
    public JlNativeAd(WMCustomNativeAdapter am, AdListener ls) {
        nativeAdapter = am;
        listener = ls;
    }

    public abstract void loadAd(Context context, String str, Map<String, Object> map, Map<String, Object> map1);

    public Object getChannelObject() {
        return null;
    }

    public boolean isReady() {
        return !nativeAdDataList.isEmpty();
    }

    public List<WMCustomNativeAdData> getNativeAdDataList() {
        return nativeAdDataList;
    }

    public Map<String, Object> getMediaExtraOption() {
        return Collections.EMPTY_MAP;
    }

    public boolean isExpressRender() {
        return false;
    }

    /**
     * Drops both references first, so callbacks that check listener for null no longer reach it,
     * then destroys each item before emptying the list.
     */
    public void destroyAd() {

        if (null != listener)
            listener = null;

        if (null != nativeAdapter)
            nativeAdapter = null;

        for (WMCustomNativeAdData data : nativeAdDataList) {
            data.destroy();
        }
        nativeAdDataList.clear();
    }
}
