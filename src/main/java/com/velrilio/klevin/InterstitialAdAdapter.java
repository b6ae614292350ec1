/*
 * Loads and shows a single interstitial through the Klevin SDK and translates the SDK's callbacks
 * into the mediation base class's call* events. loadAd requests one ad for a numeric placement id,
 * with this instance as the load listener. A non-null onAdLoaded stores the ad in
 * ykyInterstitialAd, which isReady, showAd, getChannelObject and destroyAd all read. showAd must
 * follow a successful load: it registers this instance as the display listener just before show,
 * and that is what routes onAdShow, onAdClick, onAdClosed and onAdError here. destroyAd clears the
 * listener and drops the ad.
 */
package com.velrilio.klevin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 插屏
 */

public class InterstitialAdAdapter extends WMCustomInterstitialAdapter implements InterstitialAd.InterstitialAdLoadListener, InterstitialAd.InterstitialAdListener {
    private static final String TAG = "klevin.InterstitialAdAdapter";
    /**
     * Set only by a non-null onAdLoaded and cleared by destroyAd; null means no ad is currently
     * held.
     */
    private InterstitialAd ykyInterstitialAd;

    /**
     * Kept from the last loadAd and used only in the showAd log line.
     */
    private String placementId;


    @Override
    public Object getChannelObject() {
        // The raw SDK ad object, which is null before a successful load and after destroyAd.
        return ykyInterstitialAd;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> serviceExtras, Map<String, Object> mediaExtras) {
        try {
            // The placement id comes from mediaExtras, not serviceExtras; a non-String value
            // throws ClassCastException, which the catch below reports with internal code 142.
            placementId = (String) mediaExtras.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);

            // A null or empty id fails with internal code 141 before any SDK call.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            com.tencent.klevin.ads.ad.InterstitialAdRequest.Builder builder = new com.tencent.klevin.ads.ad.InterstitialAdRequest.Builder();
            builder.setAdCount(1);
            // The SDK takes a long position id, so the string id is converted with
            // NumberUtils.parseLong.
            builder.setPosId(NumberUtils.parseLong(placementId));
            // The outcome arrives later on this instance, through onAdLoaded or onAdLoadError.
            InterstitialAd.load(builder.build(), this);
        } catch (Throwable throwable) {
            // A throw from any step of building or issuing the request becomes a load failure with
            // internal code 142, and the throwable's message is appended.
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // A stored ad is not enough; the SDK's own isValid check must also pass.
        return ykyInterstitialAd != null && ykyInterstitialAd.isValid();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        try {
            //auction 竞价
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + bidResult.isWin + ":" + bidResult.winEcpm);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> optionMap, Map<String, Object> mediaExtraOption) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // When not ready, show is not attempted and ERROR_ADN_NOT_READY is reported as a play
            // error.
            if (isReady()) {
                // The listener is attached before show so that this show's display callbacks reach
                // this adapter.
                ykyInterstitialAd.setListener(this);
                ykyInterstitialAd.show();
            } else {
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable throwable) {
            // A crash during show is reported with internal code 163, which is also passed as the
            // string second argument of WMAdapterError.
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
            error.setInternalMsg(throwable.getMessage());
            callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();

        // The listener is cleared before the reference is dropped.
        if (ykyInterstitialAd != null) {
            ykyInterstitialAd.setListener(null);
            ykyInterstitialAd = null;
        }
    }

    @Override
    public void onAdLoadError(int errorCode, String errorMsg) {
        LogFactory.getLogger().i(TAG, () -> "onAdLoadError: " + errorCode + "; " + errorMsg);
        // The SDK's code and message are passed through unchanged, not mapped to ERROR_ADN_LOAD.
        callLoadFail(new WMAdapterError(errorCode, errorMsg));
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        LogFactory.getLogger().i(TAG, () -> "onAdLoaded: " + (ad == null ? "null" : ad));
        // A null ad is treated as a load failure with internal code 143 rather than as a success.
        if (ad == null) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        ykyInterstitialAd = ad;
        callLoadSuccess();

    }

    @Override
    public void onAdShow() {
        LogFactory.getLogger().i(TAG, () -> "onAdShow");
        callVideoAdShow();
    }

    @Override
    public void onAdClick() {
        LogFactory.getLogger().i(TAG, () -> "onAdClick");
        callVideoAdClick();
    }

    @Override
    public void onAdClosed() {
        LogFactory.getLogger().i(TAG, () -> "onAdClosed");
        callVideoAdClosed();
    }

    @Override
    public void onAdError(int errorCode, String errorMsg) {
        LogFactory.getLogger().i(TAG, () -> "onAdError: " + errorCode + "; " + errorMsg);

        // Display-time errors carry the ERROR_ADN_SHOW code, and the SDK's values go into the
        // message; for example, errorCode 5 with msg "x" appends "; onAdError: 5; x".
        TBError error = TBError.ERROR_ADN_SHOW.copy();
        error.setMessage(error.getMessage() + String.format("; onAdError: %d; %s", errorCode, errorMsg));
        callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }

    @Override
    public void onAdDetailClosed(int i) {
        // Only logged; no mediation event is raised.
        LogFactory.getLogger().i(TAG, () -> "onAdDetailClosed: " + i);
    }
}
