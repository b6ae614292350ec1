/*
 * Loads a Qumeng interstitial ad and shows it on an Activity, translating SDK callbacks into the
 * mediation base class's load, bidding, show, click, close, download and error callbacks. loadAd
 * stores the loaded ad and marks it ready. showAd has to follow a successful load, because it
 * checks isReady() and otherwise reports a not-ready error. destroyAd releases the ad and clears
 * readiness, so a later showAd reports not-ready until a new load succeeds.
 */
package com.velrilio.qumeng;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.AdRequestParam;
import com.qumeng.advlib.core.IAppDownloadListener;
import com.qumeng.advlib.core.IMultiAdObject;
import com.qumeng.advlib.core.IMultiAdRequest;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdAdapter extends WMCustomInterstitialAdapter {
    private final static String TAG = "qumeng.InterstitialAdAdapter";
    private String placementId;
    /**
     * Set true only when a non-null ad arrives and cleared at the start of each load and in
     * destroyAd. isReady() pairs it with a non-null adObject.
     */
    private boolean isReady = false;
    private IMultiAdObject adObject;

    @Override
    public Object getChannelObject() {
        return adObject;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localMap, Map<String, Object> serverMap) {
        try {
            // Cleared first so that a reload is reported as not-ready until its ad arrives.
            this.isReady = false;
            placementId = (String) serverMap.get("placementId");
            LogFactory.getLogger().i(TAG, () -> {
                return "loadAd: " + placementId;
            });
            // A missing or empty placement id fails at once with internal code 141, without
            // contacting the SDK.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            // Unlike the banner request, no container or ad count is set here, because rendering
            // happens later in showInteractionAd.
            AdRequestParam param = new AdRequestParam.Builder()
                    .adslotID(placementId)
                    .adType(2)
                    .adLoadListener(new AdRequestParam.ADLoadListener() {
                        @Override
                        public void onADLoaded(IMultiAdObject ad) {
                            LogFactory.getLogger().i(TAG, () -> {
                                return "onADLoaded";
                            });
                            // A null ad is reported as a load failure with internal code 143, and
                            // readiness stays false.
                            if (ad == null) {
                                TBError error = TBError.ERROR_ADN_LOAD.copy();
                                error.setInternalCode(143);
                                error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
                                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                                return;
                            }
                            adObject = ad;
                            isReady = true;
                            // When the bidding type is 1, the price goes out before
                            // callLoadSuccess, and a non-positive eCPM becomes "0". For example,
                            // 80 gives "80" and 0 gives "0".
                            if (getBiddingType() == 1) {
                                String ecpm = adObject.getECPM() > 0 ? String.valueOf(adObject.getECPM()) : "0";
                                callLoadBiddingSuccess(new BidPrice(ecpm));
                            }
                            callLoadSuccess();
                        }

                        @Override
                        public void onAdFailed(String errorStr) {
                            LogFactory.getLogger().i(TAG, () -> {
                                return "onAdFailed";
                            });
                            // The failure string is decoded by getAdapterError, with
                            // ERROR_ADN_LOAD's code as the fallback.
                            callLoadFail(AdapterProxy.getAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), errorStr));
                        }
                    })
                    .build();
            // This depends on the SDK singleton having been initialized. A null request becomes a
            // load failure instead of an exception.
            IMultiAdRequest multiAdRequest = AiClkAdManager.getInstance().createAdRequest();
            if (multiAdRequest != null) {
                multiAdRequest.invokeADV(param);
            } else {
                callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage() + ": multiAdRequest is null"));
            }
        } catch (Throwable th) {
            th.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            // A throwable during setup or dispatch is reported with internal code 142, and its
            // message is appended.
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + th.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // adObject is nulled by destroyAd, and the flag is cleared by each reload, so both checks
        // are needed.
        return adObject != null && isReady;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult wmBidResult) {
        // Passes the current adObject, which may be null before a successful load or after
        // destroyAd.
        Utils.notifyBiddingResult(adObject, wmBidResult);
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> localMap, Map<String, Object> serverMap) {
        try {
            LogFactory.getLogger().i(TAG, () -> {
                // placementId here is whatever the most recent loadAd stored.
                return "showAd: " + placementId;
            });
            // A true isReady() guarantees a non-null adObject for the calls below.
            if (isReady()) {
                adObject.setDownloadListener(new IAppDownloadListener() {
                    // The flag belongs to this listener instance, so callVideoAdDownload fires
                    // once per showAd, on the first progress callback, however many updates
                    // follow. Every other download state is ignored.
                    private boolean callStartDownload = false;

                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName) {
                        if (!callStartDownload) {
                            callStartDownload = true;
                            callVideoAdDownload();
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName) {
                    }

                    @Override
                    public void onDownloadFailed() {
                    }

                    @Override
                    public void onDownloadCompleted(String fileName) {
                    }

                    @Override
                    public void onInstalled(String appName) {
                    }
                });


                // Exposure, click and close are forwarded as show, click and close events. A
                // display failure is decoded by getAdapterError with ERROR_ADN_SHOW's code as the
                // fallback.
                adObject.showInteractionAd(activity, new AdRequestParam.ADInteractionListener() {

                    @Override
                    public void onAdClick() {
                        callVideoAdClick();
                    }

                    @Override
                    public void onADExposed() {
                        callVideoAdShow();
                    }

                    @Override
                    public void onAdFailed(String errorStr) {
                        callVideoAdPlayError(AdapterProxy.getAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(), errorStr));
                    }

                    @Override
                    public void onAdClose(Bundle bundle) {
                        callVideoAdClosed();
                    }
                });

            } else {
                // Showing before a successful load, or after destroyAd, reports
                // ERROR_ADN_NOT_READY with only its code and message.
                TBError tbError = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
            }
        } catch (Throwable th) {
            th.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            // A throwable during show is reported with internal code 163. Here the internal code
            // itself, as text, is passed as the error's second argument.
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; 渠道展示崩溃异常");
            tbError.setInternalMsg(th.getMessage());
            callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        // The base class is cleaned up first. Then the SDK object is destroyed and nulled so that
        // isReady and getChannelObject stop reporting it.
        super.destroyAd();
        if (adObject != null) {
            adObject.destroy();
            adObject = null;
        }
        isReady = false;
    }
}
