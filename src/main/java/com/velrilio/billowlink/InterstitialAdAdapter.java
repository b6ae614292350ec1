/*
 * loadAd builds an Obtenia InterstitialAd for the placement, applies an optional bid floor and the
 * local extras, registers this object as ad listener and starts loading; onAdLoaded or
 * onAdLoadError then reports to WindMill. showAd attaches this object as download listener and
 * shows only when isReady holds. The show, click, complete, close and play-error callbacks map one
 * to one onto WindMill's video call methods. destroyAd detaches both listeners and drops the ad,
 * which makes isReady false.
 */
package com.velrilio.billowlink;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obtenia.sdk.download.AdDownloadListener;
import com.obtenia.sdk.http.common.AdError;
import com.obtenia.sdk.interstitial.InterstitialAd;
import com.obtenia.sdk.interstitial.InterstitialAdListener;
import com.czhj.sdk.common.json.JSONSerializer;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Bridges the Obtenia interstitial SDK into WindMill's custom interstitial adapter. It also listens
 * for download events so the first download start can be reported.
 */
public class InterstitialAdAdapter extends WMCustomInterstitialAdapter implements InterstitialAdListener, AdDownloadListener {

    private static final String TAG = "billowlink." + InterstitialAdAdapter.class.getSimpleName();
    private String placementId;
    /**
     * Replaced by each loadAd; null before the first load and after destroyAd, which
     * getChannelObject also returns as is.
     */
    private InterstitialAd jlInterstitialAd;

    @Override
    public Object getChannelObject() {
        return jlInterstitialAd;
    }
    @Override
    public void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            placementId = (String) serverExtras.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            // An empty placement id fails with internal code 141 and creates no ad.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            jlInterstitialAd = new InterstitialAd(context, placementId);
            // This inner try keeps a bad extra from stopping the load: a bidFloor that is not an
            // Integer throws ClassCastException, is caught here, and loading still goes on.
            try {
                Object bidFloor = serverExtras.get("bidFloor");
                if (bidFloor != null) {
                    jlInterstitialAd.setBidFloor((Integer) bidFloor);
                }
                if (localExtras != null) {
                    // The JSON is used only for the debug log; the map itself is what setExt
                    // receives.
                    String json = JSONSerializer.Serialize(localExtras);
                    LogFactory.getLogger().d(TAG, () -> " json " + json);
                    jlInterstitialAd.setExt(localExtras);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // The listener is set before loadAd so the load callbacks reach this adapter.
            jlInterstitialAd.setAdListener(this);
            jlInterstitialAd.loadAd();
        } catch (Throwable throwable) {
            // Any other throwable becomes a load failure with internal code 142.
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }
    @Override
    public boolean isReady() {
        // Once an ad exists, readiness is whatever the SDK's own isReady reports.
        return jlInterstitialAd != null && jlInterstitialAd.isReady();
    }
    @Override
    public Map<String, Object> getMediaExtraOption() {

        return super.getMediaExtraOption();
    }
    @Override
    public void notifyBiddingResult(WMBidResult biddingResult) {
        try {
            // Only logs the result; nothing is forwarded to the SDK.
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + biddingResult.isWin+":"+biddingResult.winEcpm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> customParams, Map<String, Object> localExtras) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            if (isReady()) {
                // The download listener is attached only at show time, so download events reach
                // this adapter only after a show.
                jlInterstitialAd.setAdDownloadListener(this);
                jlInterstitialAd.showAd(activity);
            } else {
                // A not-ready ad is reported as a play error with ERROR_ADN_NOT_READY, and the
                // SDK's showAd is skipped.
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
            error.setInternalMsg(e.getMessage());
            // Internal code 163 becomes the extra error code of the reported error.
            callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (jlInterstitialAd != null) {
            // Both listeners are cleared before destroy, then the field is nulled so isReady
            // returns false.
            jlInterstitialAd.setAdListener(null);
            jlInterstitialAd.setAdDownloadListener(null);
            jlInterstitialAd.destroy();
            jlInterstitialAd = null;
        }
    }

    @Override
    public void onAdPlayedCompleted() {
        LogFactory.getLogger().i(TAG, () -> "onAdPlayedCompleted");
        callVideoAdPlayComplete();
    }

    @Override
    public void onAdLoaded() {
        LogFactory.getLogger().i(TAG, () -> "onAdLoaded");
        // The eCPM stays 0 when the ad has already been destroyed by the time this callback runs.
        Integer ecpm = 0;
        if (jlInterstitialAd != null) {
            ecpm = jlInterstitialAd.getEcpm();
        }
        // When getBiddingType() returns 1, the eCPM is reported as the bid price before load
        // success; an eCPM of 120 becomes BidPrice "120".
        if (getBiddingType() == 1) {
            callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
        }
        callLoadSuccess();
    }

    @Override
    public void onAdLoadError(AdError adError) {
        LogFactory.getLogger().i(TAG, () -> "onAdLoadError: " + (adError == null ? "null" : adError));
        // A null error falls back to the generic load error code and message.
        callLoadFail(adError == null ? new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage())
                : new WMAdapterError(adError.getErrorCode(), adError.getErrorMessage()));
    }

    @Override
    public void onAdPlayError(AdError adError) {
        LogFactory.getLogger().i(TAG, () -> "onAdPlayError: " + (adError == null ? "null" : adError));
        TBError error = TBError.ERROR_ADN_SHOW.copy();
        // Example: code 3 with message "y" appends "; onAdPlayError: 3; y" to the base message.
        error.setMessage(error.getMessage() + (adError == null ? "; onAdPlayError" : String.format("; onAdPlayError: %d; %s", adError.getErrorCode(), adError.getErrorMessage())));
        callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }

    @Override
    public void onAdShown() {
        LogFactory.getLogger().i(TAG, () -> "onAdShown");
        callVideoAdShow();
    }

    @Override
    public void onAdClicked() {
        LogFactory.getLogger().i(TAG, () -> "onAdClicked");
        callVideoAdClick();
    }

    @Override
    public void onAdClosed() {
        LogFactory.getLogger().i(TAG, () -> "onAdClosed");
        callVideoAdClosed();
    }

    @Override
    public void onProgress(long l, long l1, String s) {

    }

    /**
     * Never reset, not even by destroyAd, so each adapter instance reports at most one download
     * start.
     */
    private boolean callStartDownload = false;

    @Override
    public void onStart(long l, long l1, String s) {
        // Later onStart calls, for the same download or another one, are ignored.
        if (!callStartDownload) {
            callStartDownload = true;
            callVideoAdDownload();
        }
    }

    @Override
    public void onPaused(long l, long l1, String s) {

    }

    @Override
    public void onFailed(Exception e, String s) {

    }

    @Override
    public void onCompleted(File file, String s) {

    }

    @Override
    public void onInstalled(String s, String s1) {

    }

    @Override
    public void onInstallStart(String s, String s1) {

    }

    @Override
    public void onAppOpen(String s, String s1) {

    }
}
