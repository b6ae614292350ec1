/*
 * Loads self-render native ads through the channel's NativeAD and serves as its listener. loadAd
 * keeps the context weakly, reads the autoplay settings from the server map and picks the load
 * call by bidding type. onADLoaded wraps each returned record in a ByNativeAdData that gets that
 * context and those settings, appends it to the inherited list and reports the first non-zero
 * eCPM.
 */
package com.velrilio.bayes;

import android.content.Context;

import com.mercury.sdk.core.nativ.NativeAD;
import com.mercury.sdk.core.nativ.NativeADData;
import com.mercury.sdk.core.nativ.NativeADListener;
import com.mercury.sdk.util.ADError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class ByNativeAdUnified extends ByNativeAd implements NativeADListener {
    private NativeAD byNativeAd;
    private WeakReference<Context> contextRef;
    private String autoPlayMuted;
    private String autoPlayPolicy;

    public ByNativeAdUnified(WMCustomNativeAdapter adapter, AdListener listener) {
        super(adapter, listener);
    }

    @Override
    public Object getChannelObject() {
        return byNativeAd;
    }

    @Override
    public void loadAd(Context context, String slotId, Map<String, Object> localMap, Map<String, Object> serverMap) {
        // A weak reference keeps this adapter from holding the context alive; if it has been
        // collected, the ad data gets null and skips its logo.
        contextRef = new WeakReference<>(context);
        byNativeAd = new NativeAD(context, slotId, this);
        autoPlayMuted = (String) serverMap.get("autoPlayMuted");
        autoPlayPolicy = (String) serverMap.get("autoPlayPolicy");
        final int biddingType = nativeAdapter.getBiddingType();
        // Bidding type 0 loads from the header-bidding response, 1 requests a single ad, and any
        // other value requests the adapter's ad count.
        if (biddingType == 0) {
            byNativeAd.loadBiddingAd(nativeAdapter.getHbResponseStr());
        } else if (biddingType == 1) {
            byNativeAd.loadAD(1);
        } else {
            byNativeAd.loadAD(nativeAdapter.getAdCount());
        }
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localMap, Map<String, Object> serverMap) {
        // Creates the channel object only if none exists, so the token can be built from its SDK
        // info before loading.
        if (byNativeAd == null) {
            String slotId = (String) serverMap.get("placementId");
            byNativeAd = new NativeAD(context, slotId, this);
        }
        return AdapterProxy.getBiddingToken(byNativeAd.getSDKInfo());
    }

    @Override
    public void destroyAd() {
        super.destroyAd();

        if (byNativeAd != null) {
            byNativeAd.destroy();
            byNativeAd = null;
        }
        if (contextRef != null) {
            contextRef = null;
        }
    }

    @Override
    public void onADLoaded(List<NativeADData> list) {
        // A null or empty result becomes a load failure with internal code 143.
        if (list == null || list.isEmpty()) {
            if (listener != null) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(143);
                error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
                WMAdapterError adapterError = new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage());
                listener.onNativeAdFailToLoad(adapterError);
            }
            return;
        }

        int ecpm = 0;
        for (int i = 0; i < list.size(); ++i) {
            NativeADData nativeADData = list.get(i);
            if (nativeADData == null) {
                continue;
            }
            // As in the express path, the first non-zero eCPM wins; records 0, 50 give "50".
            if (ecpm == 0) {
                ecpm = nativeADData.getECPM();
            }
            ByNativeAdData adData = new ByNativeAdData(contextRef != null ? contextRef.get() : null,
                    nativeADData, autoPlayMuted, autoPlayPolicy);
            nativeAdDataList.add(adData);
        }

        if (listener != null) {
            listener.onNativeAdLoadSuccess(nativeAdDataList, String.valueOf(ecpm));
        }
    }

    @Override
    public void onNoAD(ADError adError) {
        if (listener != null) {
            listener.onNativeAdFailToLoad(new WMAdapterError(adError.code, adError.msg));
        }
    }
}
