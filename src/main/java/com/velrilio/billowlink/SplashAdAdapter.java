/*
 * Adapts a third-party SplashAd to the mediation framework's custom splash adapter. loadAd checks
 * for an Activity context and a placementId, then builds the SplashAd with a floor price, a size
 * and extra info, and starts loading with this object as listener. The SDK's listener callbacks
 * are then turned into the base class's callLoadSuccess, callLoadFail and callSplashAd
 * notifications. showAd renders only once isReady reports a loaded ad. destroyAd detaches the
 * listener and drops the instance, so jlSplashAd is the state these calls share.
 */
package com.velrilio.billowlink;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.obtenia.sdk.http.common.AdError;
import com.obtenia.sdk.splash.SplashAd;
import com.obtenia.sdk.splash.SplashAdListener;
import com.czhj.sdk.common.json.JSONSerializer;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class SplashAdAdapter extends WMCustomSplashAdapter implements SplashAdListener {
    private static final String TAG = "billowlink.SplashAdAdapter";
    /**
     * Set in loadAd from serverExtra and passed to the SplashAd; showAd reads it again only for
     * logging.
     */
    private String placementId;
    /**
     * Null before loadAd creates it and after destroyAd clears it; isReady and onAdLoaded check
     * for null before using it.
     */
    private SplashAd jlSplashAd;

    @Override
    public Object getChannelObject() {
        return jlSplashAd;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> info, Map<String, Object> serverExtra) {
        try {
            // A SplashAd is built from an Activity, so any other Context fails fast with internal
            // code 140 and never reaches the SDK.
            if (!(context instanceof Activity)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(140);
                error.setMessage(error.getMessage() + ": 传入的 context 必须为 activity");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            placementId = (String) serverExtra.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            // A missing or empty placementId fails with internal code 141 before any SDK object is
            // created, since TextUtils.isEmpty treats null as empty.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            jlSplashAd = new SplashAd((Activity) context, placementId);
            // The full screen pixel size is the default ad size, for example 1080x2340; the info
            // keys below may replace either side.
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            // Errors in this block are only printed and the load below still runs. A bidFloor
            // stored as another type fails the Integer cast, and every step after the failing one
            // is skipped.
            try {
                Integer bidFloor = (Integer) serverExtra.get("bidFloor");
                if (bidFloor != null) {
                    jlSplashAd.setBidFloor(bidFloor);
                }

                // Size and ext are applied only when info is present; with null info the SDK
                // receives no explicit width and height.
                if (info != null) {
                    Integer adWidth = (Integer) info.get("ad_key_width");
                    // Zero counts as unset, so on a 1080x2340 screen an ad_key_height of 0 keeps
                    // the height at 2340; only non-zero values are parsed into the size.
                    if (adWidth != null && adWidth != 0) {
                        width = NumberUtils.parseInt(String.valueOf(adWidth));
                    }

                    Integer adHeight = (Integer) info.get("ad_key_height");
                    if (adHeight != null && adHeight != 0) {
                        height = NumberUtils.parseInt(String.valueOf(adHeight));
                    }
                    jlSplashAd.setWidthAndHeight(width, height);
                    String json = JSONSerializer.Serialize(info);
                    LogFactory.getLogger().d(TAG, () -> " json " + json);
                    jlSplashAd.setExt(info);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener must be set before loadAd so that the load result callbacks reach this
            // adapter.
            jlSplashAd.setAdListener(SplashAdAdapter.this);
            jlSplashAd.loadAd();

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
        // False before loadAd, after destroyAd, or while the SDK reports the ad as not yet ready.
        return jlSplashAd != null && jlSplashAd.isReady();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult winnerBiddingResult) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + winnerBiddingResult.isWin + ":" + winnerBiddingResult.winEcpm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAd(ViewGroup container, Map<String, Object> showMap) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            if (isReady()) {
                jlSplashAd.showAd(container);
            } else {
                // Showing before the ad is ready reports a show error instead of calling the SDK.
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callSplashAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
            error.setInternalMsg(e.getMessage());
            // The internal code 163 is passed as the extra code string, and the exception text
            // goes into the internal message rather than the reported message.
            callSplashAdShowError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (jlSplashAd != null) {
            // Detaching the listener first keeps late SDK callbacks away from this adapter, and
            // nulling the field makes isReady return false.
            jlSplashAd.setAdListener(null);
            jlSplashAd.destroy();
            jlSplashAd = null;
        }
    }

    @Override
    public void onAdLoaded() {
        LogFactory.getLogger().i(TAG, () -> "onAdLoaded");
        // The price stays 0 when the ad has already been destroyed.
        Integer ecpm = 0;
        if (jlSplashAd != null) {
            ecpm = jlSplashAd.getEcpm();
        }
        // For bidding type 1 the price is reported before load success; for example an ecpm of 350
        // becomes BidPrice "350".
        if (getBiddingType() == 1) {
            callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
        }
        callLoadSuccess();
    }

    @Override
    public void onAdLoadError(AdError adError) {
        LogFactory.getLogger().i(TAG, () -> "onAdLoadError: " + (adError == null ? "null" : adError));
        // A null error still fails the load, using the generic ERROR_ADN_LOAD code and message.
        callLoadFail(adError == null ? new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage())
                : new WMAdapterError(adError.getErrorCode(), adError.getErrorMessage()));
    }

    @Override
    public void onAdPlayError(AdError adError) {
        LogFactory.getLogger().i(TAG, () -> "onAdPlayError: " + (adError == null ? "null" : adError));
        TBError error = TBError.ERROR_ADN_SHOW.copy();
        // For example, code 5 with message "timeout" yields the base message followed by ";
        // onAdPlayError: 5; timeout".
        error.setMessage(error.getMessage() + (adError == null ? "; onAdPlayError" : String.format("; onAdPlayError: %d; %s", adError.getErrorCode(), adError.getErrorMessage())));
        callSplashAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }

    @Override
    public void onAdShown() {
        LogFactory.getLogger().i(TAG, () -> "onAdShown");
        callSplashAdShow();
    }

    @Override
    public void onAdClicked() {
        LogFactory.getLogger().i(TAG, () -> "onAdClicked");
        callSplashAdClick();
    }

    @Override
    public void onAdClosed() {
        LogFactory.getLogger().i(TAG, () -> "onAdClosed");
        callSplashAdClosed();
    }
}
