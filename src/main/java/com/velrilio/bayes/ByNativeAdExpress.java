/*
 * Loads template (express) native ads through the channel's NativeExpressAD and serves as that
 * object's listener. onADLoaded wraps each returned view in a ByNativeExpressAdData, appends it to
 * the inherited nativeAdDataList and reports success with an eCPM. Later exposure, render, click
 * and close callbacks name only the view, so getTarget finds the matching wrapper in that list and
 * forwards the event to it. getBiddingToken may create the channel object before loadAd, which
 * then replaces it.
 */
package com.velrilio.bayes;

import android.content.Context;

import com.mercury.sdk.core.config.ADSize;
import com.mercury.sdk.core.config.VideoOption;
import com.mercury.sdk.core.nativ.NativeExpressAD;
import com.mercury.sdk.core.nativ.NativeExpressADListener;
import com.mercury.sdk.core.nativ.NativeExpressADView;
import com.mercury.sdk.util.ADError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.List;
import java.util.Map;

public class ByNativeAdExpress extends ByNativeAd implements NativeExpressADListener {
    private NativeExpressAD byExpressAd;

    public ByNativeAdExpress(WMCustomNativeAdapter adapter, AdListener listener) {
        super(adapter, listener);
    }

    @Override
    public Object getChannelObject() {
        return byExpressAd;
    }

    @Override
    public void loadAd(Context context, String slotId, Map<String, Object> localMap, Map<String, Object> serverMap) {
        // A new channel object is created on every load, replacing one made by getBiddingToken;
        // one ad is requested with muted autoplay and policy 0.
        byExpressAd = new NativeExpressAD(context, slotId, new ADSize(0, 0), this);
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build();
        byExpressAd.setVideoOption(videoOption);
        byExpressAd.loadAD(1);
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localMap, Map<String, Object> serverMap) {
        // Creates the channel object only if none exists, using placementId from the server map,
        // so it can report its SDK info.
        if (byExpressAd == null) {
            String slotId = (String) serverMap.get("placementId");
            byExpressAd = new NativeExpressAD(context, slotId, new ADSize(0, 0), this);
        }
        return AdapterProxy.getBiddingToken(byExpressAd.getSDKInfo());
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (byExpressAd != null) {
            byExpressAd.destroy();
            byExpressAd = null;
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // A null or empty result is turned into a load failure with internal code 143.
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
        // The first non-zero eCPM is kept; views reporting 0, 120, 80 give "120", and all zeros
        // give "0".
        int ecpm = 0;
        for (int i = 0; i < list.size(); ++i) {
            NativeExpressADView expressADView = list.get(i);
            if (expressADView == null) {
                continue;
            }
            if (ecpm == 0) {
                ecpm = expressADView.getEcpm();
            }
            // Null views are skipped; each wrapper is appended to the inherited list, which is
            // passed whole to the listener.
            nativeAdDataList.add(new ByNativeExpressAdData(expressADView));
        }
        if (listener != null) {
            listener.onNativeAdLoadSuccess(nativeAdDataList, String.valueOf(ecpm));
        }
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
        // getTarget returns null for unknown views, and the event is then dropped.
        ByNativeExpressAdData adData = getTarget(view);
        if (adData != null) {
            adData.callNativeAdShow();
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
        ByNativeExpressAdData adData = getTarget(view);
        if (adData != null) {
            // The view's measured size at render time is reported as the rendered size.
            adData.callNativeAdRenderSuccess(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView view) {
        ByNativeExpressAdData adData = getTarget(view);
        if (adData != null) {
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setMessage(error.getMessage() + "; onRenderFail");
            adData.callNativeAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
        }
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
        ByNativeExpressAdData adData = getTarget(view);
        if (adData != null) {
            adData.callNativeAdClick();
        }
    }

    @Override
    public void onADClosed(NativeExpressADView view) {
        ByNativeExpressAdData adData = getTarget(view);
        if (adData != null) {
            // A close is reported as a dislike selection with flag 0, tag "bayes" and auto-close
            // true.
            adData.onAdClose(0, "bayes", true);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView view) {

    }

    @Override
    public void onNoAD(ADError adError) {
        if (listener != null) {
            listener.onNativeAdFailToLoad(new WMAdapterError(adError.code, adError.msg));
        }
    }

    private ByNativeExpressAdData getTarget(NativeExpressADView adView) {
        if (adView == null) {
            return null;
        }
        // Linear search matching the view by equals against each express wrapper's origin object;
        // entries of other types are skipped.
        for (WMCustomNativeAdData adData : nativeAdDataList) {
            if (adData instanceof ByNativeExpressAdData) {
                ByNativeExpressAdData expressAdData = (ByNativeExpressAdData) adData;
                if (adView.equals(expressAdData.getOriginNativeAdData())) {
                    return expressAdData;
                }
            }
        }
        return null;
    }
}
