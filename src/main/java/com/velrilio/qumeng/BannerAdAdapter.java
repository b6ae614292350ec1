/*
 * Loads one Qumeng banner into a FrameLayout that the adapter creates itself, and relays load,
 * bidding, exposure, click, close and error events to the mediation base class. loadAd builds an
 * AdRequestParam whose listener stores the loaded ad, binds it to the layout and reports success.
 * getBannerView then hands that same layout to the host. loadAd's callbacks, isReady,
 * notifyBiddingResult and destroyAd all share adObject and the ready flag, and destroyAd releases
 * the ad and clears readiness.
 */
package com.velrilio.qumeng;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.AdRequestParam;
import com.qumeng.advlib.core.IMultiAdObject;
import com.qumeng.advlib.core.IMultiAdRequest;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class BannerAdAdapter extends WMCustomBannerAdapter {
    private final static String TAG = "qumeng.BannerAdAdapter";
    private String placementId;
    /**
     * Set false at the start of each load and true only after a non-null ad arrives. isReady()
     * also requires adObject, so both must hold for the banner to count as ready.
     */
    private Boolean isReady = false;
    /**
     * Recreated by each loadAd that passes the placement check. Until then getBannerView returns
     * null.
     */
    private FrameLayout myLayout;
    //广告对象
    private IMultiAdObject adObject;

    @Override
    public Object getChannelObject() {
        return adObject;
    }

    @Override
    public View getBannerView() {
        return myLayout;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localMap, Map<String, Object> serverMap) {
        try {
            // Reset before anything else so that a reload reports not-ready until the new ad
            // arrives, even though the previous adObject is still held.
            this.isReady = false;
            // A value that is not a String throws ClassCastException here, which the outer catch
            // reports with internal code 142.
            placementId = (String) serverMap.get("placementId");
            LogFactory.getLogger().i(TAG, () -> {
                return "loadAd: " + placementId + ":" + 0 + ":" + 0;
            });
            // A missing or empty placement id fails at once with internal code 141, without
            // creating a layout or contacting the SDK.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            // This one layout serves as the request's container, as the bindView target and as
            // getBannerView's result, so the ad renders inside the view the host attaches.
            this.myLayout = new FrameLayout(context);
            AdRequestParam param = new AdRequestParam.Builder()
                    .adslotID(placementId)
                    .adType(3)
                    .adCount(1)
                    .adViewContainer(myLayout)
                    .adLoadListener(new AdRequestParam.ADLoadListener() {
                        @Override
                        public void onADLoaded(IMultiAdObject ad) {
                            LogFactory.getLogger().i(TAG, () -> {
                                return " onADLoaded";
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
                            // The ad is stored and marked ready before the listeners are attached
                            // and before any success is reported, so getChannelObject and isReady
                            // already see it when the host reacts to callLoadSuccess.
                            adObject = ad;
                            isReady = true;
                            adObject.setADStateListener(new IMultiAdObject.ADStateListener() {
                                @Override
                                public void onAdEvent(int i, Bundle bundle) {
                                    LogFactory.getLogger().i(TAG, () -> {
                                        return " eventType = " + i;
                                    });
                                    // Only event type 2 is forwarded, as a banner close; every
                                    // other event type is just logged.
                                    if (i == 2) {
                                        callBannerAdClosed();
                                    }
                                }
                            });

                            // Binding wires clicks, exposure and render failures. A render failure
                            // goes through getAdapterError with ERROR_ADN_SHOW's code as the
                            // fallback.
                            adObject.bindView(myLayout, new IMultiAdObject.ADEventListener() {
                                @Override
                                public void onAdClick() {
                                    LogFactory.getLogger().i(TAG, () -> {
                                        return " onAdClick";
                                    });
                                    callBannerAdClick();
                                }

                                @Override
                                public void onADExposed() {
                                    LogFactory.getLogger().i(TAG, () -> {
                                        return " onADExposed";
                                    });
                                    callBannerAdShow();
                                }

                                @Override
                                public void onAdFailed(String error) {
                                    LogFactory.getLogger().i(TAG, () -> {
                                        return " onAdFailed:" + error;
                                    });
                                    callBannerAdShowError(AdapterProxy.getAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(), error));
                                }
                            });
                            // The media listener is registered with empty callbacks, so video
                            // state changes are not relayed to the host.
                            adObject.setOnMediaStateListener(new IMultiAdObject.MediaStateListener() {
                                @Override
                                public void onVideoReady() {
                                }

                                @Override
                                public void onVideoStart() {
                                }

                                @Override
                                public void onVideoPause() {
                                }

                                @Override
                                public void onVideoResume() {
                                }

                                @Override
                                public void onVideoStop() {
                                }

                                @Override
                                public void onVideoCompleted() {
                                }
                            });

                            // When the bidding type is 1, the price goes out before
                            // callLoadSuccess, and a non-positive eCPM is sent as "0". For
                            // example, getECPM() of 150 gives "150" and -1 gives "0".
                            if (getBiddingType() == 1) {
                                String ecpm = adObject.getECPM() > 0 ? String.valueOf(adObject.getECPM()) : "0";
                                callLoadBiddingSuccess(new BidPrice(ecpm));
                            }
                            callLoadSuccess();

                        }

                        @Override
                        public void onAdFailed(String errorStr) {
                            LogFactory.getLogger().i(TAG, () -> {
                                return " onAdFailed:" + errorStr;
                            });
                            // The SDK's failure string is decoded by getAdapterError, with
                            // ERROR_ADN_LOAD's code as the fallback.
                            callLoadFail(AdapterProxy.getAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), errorStr));
                        }
                    })
                    .build();
            // The SDK singleton must already be initialized by AdapterProxy.initializeADN. A null
            // request is reported as a load failure rather than dereferenced.
            IMultiAdRequest multiAdRequest = AiClkAdManager.getInstance().createAdRequest();
            if (multiAdRequest != null) {
                multiAdRequest.invokeADV(param);
            } else {
                callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage() + ": multiAdRequest is null"));
            }
        } catch (Throwable th) {
            th.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            // A throwable during setup or request dispatch is reported with internal code 142, and
            // the throwable's message is appended.
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + th.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // Both checks are needed: destroyAd nulls adObject, and a reload clears the flag while the
        // old adObject is still held.
        return adObject != null && isReady;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult wmBidResult) {
        // Passes the current adObject, which is null before a successful load and after destroyAd.
        Utils.notifyBiddingResult(adObject, wmBidResult);
    }


    @Override
    public void destroyAd() {
        // The base class is cleaned up first. Then the SDK object is destroyed and nulled so that
        // getChannelObject and isReady stop reporting it.
        super.destroyAd();
        if (adObject != null) {
            adObject.destroy();
            adObject = null;
        }
        isReady = false;
    }
}
