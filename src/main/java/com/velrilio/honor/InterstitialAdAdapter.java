/*
 * Loads an interstitial express ad for one placement and shows it on request. loadAd validates the
 * placement id from extra, builds an AdSlot carrying only that id and starts the SDK load; the
 * listener stores the ad and sets isReady before reporting success. showAd must come after a
 * successful load: it attaches an AdListener that maps SDK events to the framework's video
 * callbacks, then calls show on the given Activity. destroyAd releases the ad and clears the ready
 * state.
 */
package com.velrilio.honor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.hihonor.adsdk.base.AdSlot;
import com.hihonor.adsdk.base.api.interstitial.InterstitialAdLoadListener;
import com.hihonor.adsdk.base.api.interstitial.InterstitialExpressAd;
import com.hihonor.adsdk.base.callback.AdListener;
import com.hihonor.adsdk.interstitial.InterstitialAdLoad;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdAdapter extends WMCustomInterstitialAdapter {
    private static final String TAG = "honor.InterstitialAdAdapter";
    private InterstitialExpressAd expressAd;

    /**
     * Cleared at the start of each load and in destroyAd, and set only when the SDK delivers an
     * ad. isReady() also requires expressAd to be non-null, so a reload that is still pending
     * reports false.
     */
    private boolean isReady = false;
    private String placementId;

    @Override
    public Object getChannelObject() {
        return expressAd;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> info, Map<String, Object> extra) {
        try {
            isReady = false;
            placementId = (String) extra.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            // A missing or empty placement id fails the load with internal code 141 before the SDK
            // is called.
            if (TextUtils.isEmpty(placementId)) {
                String msg;
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                msg = error.getMessage() + ": 传入的渠道代码位等参数为空";
                error.setMessage(msg);
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            AdSlot.Builder slotBuilder = new AdSlot.Builder()
                    .setSlotId(placementId);

            // No width or height is set on this slot. The SDK result comes back only through the
            // listener attached here.
            new InterstitialAdLoad.Builder()
                    .setAdSlot(slotBuilder.build())
                    .setInterstitialAdLoadListener(new InterstitialAdLoadListener() {
                        @Override
                        public void onAdLoaded(InterstitialExpressAd interstitialExpressAd) {
                            LogFactory.getLogger().i(TAG, () -> " onAdReady");
                            // The ad is stored before the flag is set, so a showAd that follows
                            // callLoadSuccess finds both conditions of isReady() true.
                            expressAd = interstitialExpressAd;
                            isReady = true;
                            callLoadSuccess();
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            LogFactory.getLogger().i(TAG, () -> " onFailed " + code + ":" + message);
                            // The Honor code and message are joined as "code:message".
                            callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), code + ":" + message));
                        }
                    }).build().loadAd();
        } catch (Throwable throwable) {
            // Any Throwable while building or starting the load is reported as a load failure with
            // internal code 142 and its message appended.
            throwable.printStackTrace();
            String msg = "";
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            msg = error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage();
            error.setMessage(msg);
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        return expressAd != null && isReady;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult info) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + info.isWin + ":" + info.winEcpm);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void showAd(Activity context, HashMap<String, String> info, Map<String, Object> localExtra) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // The listener is attached at show time, so each show replaces it. Without a ready ad,
            // the framework gets ERROR_ADN_NOT_READY as a play error instead.
            if (isReady()) {
                expressAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        LogFactory.getLogger().i(TAG, () -> " onAdClicked");
                        callVideoAdClick();
                    }

                    @Override
                    public void onAdImpression() {
                        LogFactory.getLogger().i(TAG, () -> " onAdImpression");
                        callVideoAdShow();
                    }

                    @Override
                    public void onAdImpressionFailed(int code, String message) {
                        LogFactory.getLogger().i(TAG, () -> " onAdImpressionFailed:" + code + ":" + message);
                        // An impression failure is forwarded with the SDK's numeric code and
                        // message unchanged.
                        callVideoAdPlayError(new WMAdapterError(code, message));
                    }

                    @Override
                    public void onAdClosed() {
                        LogFactory.getLogger().i(TAG, () -> " onAdClosed");
                        callVideoAdClosed();
                    }

                    @Override
                    public void onAdSkip(int i) {
                        LogFactory.getLogger().i(TAG, () -> " onAdSkip");
                        // A skip reports callVideoAdSkipped; the integer argument is not used.
                        callVideoAdSkipped();
                    }

                    @Override
                    public void onMiniAppStarted() {
                        LogFactory.getLogger().i(TAG, () -> " onMiniAppStarted");
                    }
                });

                // show is called only after the listener is set, so the impression and any close
                // event reach the framework.
                expressAd.show(context);
            } else {
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            String msg = "";
            // A Throwable during show becomes a play error with internal code 163. That code is
            // also passed as a string in the middle argument of WMAdapterError.
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            msg = error.getMessage() + "; " + "渠道展示崩溃异常";
            error.setMessage(msg);
            error.setInternalMsg(throwable.getMessage());
            callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }


    @Override
    public void destroyAd() {
        // Releases the SDK ad and clears the flag. A second call finds expressAd null and only
        // resets the flag.
        super.destroyAd();
        if (expressAd != null) {
            expressAd.release();
            expressAd = null;
        }
        isReady = false;
    }

}
