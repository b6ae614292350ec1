/*
 * Bridges an interstitial ad from the ad SDK into the framework's custom interstitial adapter.
 * loadAd builds an InterstitialAD for the server-supplied placementId, registers this object as
 * its listener, and starts either a bidding load or a plain load. The SDK then calls back into the
 * listener methods, which turn receive, exposure, click, close and no-ad events into the
 * framework's call* notifications. The isReady flag links the load path to showAd. It is cleared
 * when a load starts, on no-ad and on destroy, and set only in onADReceive, so showAd plays the ad
 * only after a successful receive.
 */
package com.velrilio.bayes;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mercury.sdk.core.interstitial.InterstitialAD;
import com.mercury.sdk.core.interstitial.InterstitialADListener;
import com.mercury.sdk.util.ADError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdAdapter extends WMCustomInterstitialAdapter implements InterstitialADListener {

    private static final String TAG = "bayes.InterstitialAdAdapter";
    /**
     * The SDK ad object, returned as the channel object. It is null until loadAd or
     * getBiddingToken creates it, and null again after destroyAd.
     */
    private InterstitialAD byInterstitialAd;
    private String placementId;
    private boolean isReady;

    @Override
    public Object getChannelObject() {
        return byInterstitialAd;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, final Map<String, Object> serverExtra) {
        try {
            // Cleared before validation, so a reused adapter does not report ready from an earlier
            // load while this one is pending or has failed.
            isReady = false;
            placementId = (String) serverExtra.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            // A missing or empty placementId ends the load here with internal code 141, without
            // creating an SDK object.
            if (TextUtils.isEmpty(placementId)) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": \u4f20\u5165\u7684\u6e20\u9053\u4ee3\u7801\u4f4d\u7b49\u53c2\u6570\u4e3a\u7a7a");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }
            // Each valid load builds a fresh SDK object, replacing any one made earlier, including
            // one made only for getBiddingToken.
            byInterstitialAd = new InterstitialAD(context, placementId);
            byInterstitialAd.setAdListener(this);
            try {
                // Only the strings "0" and "1" match, giving orientation 2 and 1; any other value,
                // including a non-string, takes orientation 0. A failure here is dropped so the
                // load still goes ahead.
                Object playDirection = serverExtra.get("playDirection");
                if (!TextUtils.isEmpty(String.valueOf(playDirection))) {
                    if ("0".equals(playDirection)) {
                        byInterstitialAd.setOrientation(2);
                    } else if ("1".equals(playDirection)) {
                        byInterstitialAd.setOrientation(1);
                    } else {
                        byInterstitialAd.setOrientation(0);
                    }
                }
            } catch (Throwable e) {
            }
            // Bidding type 0 loads from the response string returned by getHbResponseStr; every
            // other type uses the plain load.
            if (getBiddingType() == 0) {
                byInterstitialAd.loadBiddingAd(getHbResponseStr());
            } else {
                byInterstitialAd.loadAD();
            }
        } catch (Throwable e) {
            // Any exception thrown while building or starting the load is reported as a load
            // failure with internal code 142 and the exception message appended.
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": \u8c03\u7528\u4e09\u65b9 load \u65b9\u6cd5\u5f02\u5e38\u5d29\u6e83: " + e.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }


    @Override
    public boolean isReady() {
        return byInterstitialAd != null && isReady;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult wmBidResult) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + wmBidResult.isWin + ":" + wmBidResult.winEcpm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        // Creates the SDK object on demand only to read its SDK info for the token. The
        // placementId is not checked here, and a later loadAd replaces this object.
        if (byInterstitialAd == null) {
            String placementId = (String) serverExtra.get("placementId");
            byInterstitialAd = new InterstitialAD(context, placementId);
            byInterstitialAd.setAdListener(this);
        }
        return AdapterProxy.getBiddingToken(byInterstitialAd.getSDKInfo());
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> renderType, Map<String, Object> map) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // Calls the SDK only after an ad was received; otherwise the framework gets the
            // not-ready play error.
            if (isReady()) {
                byInterstitialAd.show(activity);
            } else {
                callVideoAdPlayError(new WMAdapterError(TBError.ERROR_ADN_NOT_READY.getErrorCode(), TBError.ERROR_ADN_NOT_READY.getMessage()));
            }

        } catch (Throwable e) {
            // A throw from show becomes a play error whose second field is the internal code 163
            // as a string, with the exception message kept as the internal message.
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; \u6e20\u9053\u5c55\u793a\u5d29\u6e83\u5f02\u5e38");
            tbError.setInternalMsg(e.getMessage());
            callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }


    @Override
    public void destroyAd() {
        super.destroyAd();
        // Destroys and drops the SDK object, so isReady() returns false until a new load is
        // received.
        if (null != byInterstitialAd) {
            byInterstitialAd.destroy();
            byInterstitialAd = null;
        }
        isReady = false;
    }


    @Override
    public void onADReceive() {
        LogFactory.getLogger().i(TAG, () -> "onADReceive");
        isReady = true;
        // For bidding type 1, the SDK's eCPM is sent as the bid price before load success is
        // reported; for example, an eCPM of 150 becomes BidPrice("150").
        if (byInterstitialAd != null && getBiddingType() == 1) {
            callLoadBiddingSuccess(new BidPrice("" + byInterstitialAd.getEcpm()));
        }
        callLoadSuccess();
    }

    @Override
    public void onADOpened() {
        // Only logged; the show is reported from onADExposure instead.
        LogFactory.getLogger().i(TAG, () -> "onADOpened");

    }

    @Override
    public void onADClosed() {
        LogFactory.getLogger().i(TAG, () -> "onADClosed");
        callVideoAdClosed();
    }

    @Override
    public void onADLeftApplication() {
        LogFactory.getLogger().i(TAG, () -> "onADLeftApplication");
    }

    @Override
    public void onADExposure() {
        LogFactory.getLogger().i(TAG, () -> "onADExposure");
        callVideoAdShow();
    }

    @Override
    public void onADClicked() {
        LogFactory.getLogger().i(TAG, () -> "onADClicked");
        callVideoAdClick();
    }

    @Override
    public void onNoAD(ADError adError) {
        LogFactory.getLogger().i(TAG, () -> "onNoAD");
        // Clears readiness and passes the SDK's code and message through unchanged as the load
        // failure.
        isReady = false;
        callLoadFail(new WMAdapterError(adError.code, adError.msg));
    }


}
