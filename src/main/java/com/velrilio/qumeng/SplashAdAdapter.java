/*
 * Connects a mediation splash-ad adapter to the AiClkAdManager ad SDK. loadAd reads the placement
 * id, builds a request and hands it to the SDK. Its load callback stores the returned ad object,
 * marks the adapter ready, reports a bid price when bidding is on, and then reports load success.
 * showAd only renders after that load has succeeded, and it maps the SDK's click, show, skip and
 * time-over events onto splash callbacks. destroyAd releases the ad object and clears readiness,
 * and bid outcomes go to the shared Utils helper.
 */
package com.velrilio.qumeng;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.AdRequestParam;
import com.qumeng.advlib.core.IMultiAdObject;
import com.qumeng.advlib.core.IMultiAdRequest;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class SplashAdAdapter extends WMCustomSplashAdapter {

    private final static String TAG = "qumeng.SplashAdAdapter";
    private String placementId;
    /**
     * Set to true only in onADLoaded and cleared in destroyAd; isReady() also checks adObject, so
     * this flag alone never decides readiness.
     */
    private boolean isReady = false;
    /**
     * The loaded SDK ad, shared by getChannelObject, showAd, notifyBiddingResult and destroyAd; it
     * stays null before a successful load and after destroyAd.
     */
    private IMultiAdObject adObject;

    @Override
    public Object getChannelObject() {
        return adObject;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            // The id comes only from localExtra, and serverExtra is not read; a null map or a
            // non-String value throws, which the outer catch turns into a load failure.
            placementId = (String) localExtra.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            // A null or empty id fails at once, before any SDK request is created.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            Bundle bundle = new Bundle();

            AdRequestParam adRequestParam = new AdRequestParam.Builder()
                    .adslotID(placementId)
                    .adType(6)        // ad type used for splash requests
                    .extraBundle(bundle)
                    .adLoadListener(new AdRequestParam.ADLoadListener() {
                                        @Override
                                        public void onADLoaded(IMultiAdObject adObject) {

                                            LogFactory.getLogger().i(TAG, () -> " onADLoaded");
                                            // A null ad is reported as a load failure and is not
                                            // stored, so readiness stays false.
                                            if (adObject == null) {
                                                TBError error = TBError.ERROR_ADN_LOAD.copy();
                                                error.setInternalCode(143);
                                                error.setMessage(error.getMessage() + ": " + 143);
                                                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                                            } else {
                                                // The callback parameter shadows the field, so the
                                                // qualified name is needed to store it.
                                                SplashAdAdapter.this.adObject = adObject;
                                                SplashAdAdapter.this.isReady = true;

                                                // With bidding type 1, the price is reported before
                                                // load success. For example, an eCPM of 250 gives
                                                // "250", while 0 or a negative value gives "0".
                                                if (getBiddingType() == 1) {
                                                    String eCPM = SplashAdAdapter.this.adObject.getECPM() > 0 ? String.valueOf(SplashAdAdapter.this.adObject.getECPM()) : "0";
                                                    BidPrice bidPrice = new BidPrice(eCPM);
                                                    callLoadBiddingSuccess(bidPrice);
                                                }
                                                callLoadSuccess();
                                            }
                                        }

                                        @Override
                                        public void onAdFailed(String msg) {
                                            LogFactory.getLogger().i(TAG, () -> " onSplashLoadFail:" + msg);
                                            // The SDK's failure message is passed on as the error
                                            // text.
                                            callLoadFail(AdapterProxy.getAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), msg));
                                        }
                                    }
                    ).build();
            IMultiAdRequest multiAdRequest = AiClkAdManager.getInstance().createAdRequest();
            // Without a request object the SDK is never invoked, so a failure has to be reported
            // here or the load would never finish.
            if (multiAdRequest != null) {
                multiAdRequest.invokeADV(adRequestParam);
            } else {
                callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage() + ": multiAdRequest is null"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // Both conditions are required, so an adapter that was destroyed reports not ready even
        // though the flag was set earlier.
        return isReady && adObject != null;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        // A null adObject, before a load or after destroy, is handled in Utils by logging only.
        Utils.notifyBiddingResult(adObject, bidResult);
    }

    @Override
    public void showAd(ViewGroup viewGroup, Map<String, Object> extraInfo) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // Showing before a successful load, or after destroyAd, yields a not-ready show error
            // and no SDK call.
            if (isReady()) {
                adObject.showSplashView(viewGroup, new IMultiAdObject.SplashEventListener() {
                    @Override
                    public void onObClicked() {
                        callSplashAdClick();
                    }

                    @Override
                    public void onObShow() {
                        callSplashAdShow();
                    }

                    @Override
                    public void onObSkip() {
                        // A skip reports skipped and then closed; a time-over reports only closed.
                        callSplashAdSkipped();

                        callSplashAdClosed();
                    }

                    @Override
                    public void onObTimeOver() {
                        callSplashAdClosed();
                    }

                });
            } else {
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callSplashAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
            error.setInternalMsg(e.getMessage());
            // Here the internal code, as a string, fills the extra-code slot, unlike the load
            // paths, which use getExtraErrorCode.
            callSplashAdShowError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        // The parent cleanup runs first; the SDK object is then destroyed and nulled, so
        // getChannelObject returns null and isReady() is false.
        super.destroyAd();
        if (adObject != null) {
            adObject.destroy();
            adObject = null;
        }
        isReady = false;
    }
}
