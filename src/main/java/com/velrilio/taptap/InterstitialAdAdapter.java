/*
 * Loads and shows a TapAd interstitial for one placement and maps its load, bidding, show and
 * interaction events to the WMCustomInterstitialAdapter callbacks. loadAd requires an Activity and
 * a non-empty placement id. It serializes serverExtras into the request and reuses one lazily
 * created TapAdNative. onInterstitialAdLoad keeps the newest ad, then reports a bid price when
 * getBiddingType() is 1 and then load success. showAd attaches this object as interaction listener
 * and shows only when isReady holds. destroyAd detaches and disposes the ad and the loader.
 */
package com.velrilio.taptap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.czhj.sdk.common.json.JSONSerializer;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapInterstitialAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdAdapter extends WMCustomInterstitialAdapter
        implements TapAdNative.InterstitialAdListener, TapInterstitialAd.InterstitialAdInteractionListener {
    private static final String TAG = "taptap.InterstitialAdAdapter";
    private String placementId;
    /**
     * Created on the first load, reused afterwards, and disposed and nulled by destroyAd.
     */
    private TapAdNative tapAdNative;
    /**
     * Holds the newest loaded ad; showAd and notifyBiddingResult act on it, and isReady needs it
     * non-null and valid.
     */
    private TapInterstitialAd tapInterstitialAd;

    @Override
    public Object getChannelObject() {
        return tapInterstitialAd;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        try {
            // A non-Activity context fails with internal code 140.
            if (!(context instanceof Activity)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(140);
                error.setMessage(error.getMessage() + ": 传入的 context 必须为 activity");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            placementId = (String) localExtras.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            // A null or empty placement id fails with internal code 141 before the loader is
            // created.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            // extra1 stays "" when serverExtras is null or serialization throws, and the load
            // still goes ahead.
            String extra1 = "";
            if (serverExtras != null) {
                try {
                    extra1 = JSONSerializer.Serialize(serverExtras);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (tapAdNative == null) {
                tapAdNative = TapAdManager.get().createAdNative(context);
            }
            // The request carries the int space id, the serialized server extras and the inherited
            // getUserId().
            AdRequest request = new AdRequest.Builder()
                    .withSpaceId(NumberUtils.parseInt(placementId))
                    .withExtra1(extra1)
                    .withUserId(getUserId())
                    .build();
            // The outcome arrives later through onInterstitialAdLoad or onError.
            tapAdNative.loadInterstitialAd(request, this);
        } catch (Throwable throwable) {
            // Setup failures fail the load with internal code 142 and the throwable's message
            // appended.
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        return tapInterstitialAd != null && tapInterstitialAd.isValid();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult wmBidResult) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + wmBidResult.isWin + ":" + wmBidResult.winEcpm);
            // No ad means nothing is sent. A win sends the winning eCPM as expect_cost_price and
            // the loss eCPM as highest_loss_price. A loss sends the winning eCPM as win_price with
            // fixed lose_reason 1 and adn_id 2. Errors are only printed.
            if (tapInterstitialAd != null) {
                Map<String, Object> mapParams = new HashMap<>();
                if (wmBidResult.isWin) {
                    mapParams.put("expect_cost_price", wmBidResult.winEcpm);
                    mapParams.put("highest_loss_price", wmBidResult.lossEcpm);
                    tapInterstitialAd.sendWinNotification(mapParams);
                } else {
                    mapParams.put("win_price", wmBidResult.winEcpm);
                    mapParams.put("lose_reason", 1);
                    mapParams.put("adn_id", 2);
                    tapInterstitialAd.sendLossNotification(mapParams);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void showAd(Activity context, HashMap<String, String> hashMap, Map<String, Object> mediaExtra) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // The listener is attached just before show, so interaction events reach this adapter
            // only for ads shown here. When not ready, an ERROR_ADN_NOT_READY play error is
            // reported instead.
            if (isReady()) {
                tapInterstitialAd.setInteractionListener(this);
                tapInterstitialAd.show(context);
            } else {
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable throwable) {
            // A crash while showing becomes a play error with internal code 163, passed as text in
            // the extra code slot.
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
        // The listener is cleared before dispose, so the disposed ad no longer refers to this
        // adapter.
        if (tapInterstitialAd != null) {
            tapInterstitialAd.setInteractionListener(null);
            tapInterstitialAd.dispose();
            tapInterstitialAd = null;
        }
        if (tapAdNative != null) {
            tapAdNative.dispose();
            tapAdNative = null;
        }
    }

    @Override
    public void onInterstitialAdLoad(TapInterstitialAd tapInterstitialAd) {
        LogFactory.getLogger().i(TAG, () -> "onInterstitialAdLoad: " + (tapInterstitialAd == null ? "null" : tapInterstitialAd));
        if (tapInterstitialAd == null) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        // An ad loaded earlier is released as destroyAd would.
        if (this.tapInterstitialAd != null && this.tapInterstitialAd != tapInterstitialAd) {
            this.tapInterstitialAd.setInteractionListener(null);
            this.tapInterstitialAd.dispose();
        }
        // From here on, isReady, showAd and bid notifications all refer to this newest ad.
        this.tapInterstitialAd = tapInterstitialAd;
        // With getBiddingType() 1, the price is bid_price from the media extra info, or "0" when
        // the map or key is missing. For example, 150 gives BidPrice("150"), reported before
        // callLoadSuccess.
        if (getBiddingType() == 1) {
            String bid_price = "0";
            Map<String, Object> mediaExtraInfo = this.tapInterstitialAd.getMediaExtraInfo();
            if (mediaExtraInfo != null) {
                Object priceObj = mediaExtraInfo.get("bid_price");
                if (priceObj != null) {
                    bid_price = String.valueOf(priceObj);
                }
            }
            callLoadBiddingSuccess(new BidPrice(bid_price));
        }
        callLoadSuccess();
    }

    @Override
    public void onError(int code, String message) {
        LogFactory.getLogger().i(TAG, () -> "onError: " + code + "; " + message);
        // The SDK's code and message are passed through unchanged.
        callLoadFail(new WMAdapterError(code, message));
    }

    @Override
    public void onAdShow() {
        LogFactory.getLogger().i(TAG, () -> "onAdShow");
    }

    @Override
    public void onAdClose() {
        LogFactory.getLogger().i(TAG, () -> "onAdClose");
        callVideoAdClosed();
    }

    @Override
    public void onAdError() {
        LogFactory.getLogger().i(TAG, () -> "onAdError");
        // A playback error is reported as ERROR_ADN_SHOW with a fixed suffix and, unlike the show
        // crash path, no internal code.
        TBError error = TBError.ERROR_ADN_SHOW.copy();
        error.setMessage(error.getMessage() + "; onVideoError");
        callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }

    @Override
    public void onAdValidShow() {
        LogFactory.getLogger().i(TAG, () -> "onAdValidShow");
        callVideoAdShow();
    }

    @Override
    public void onAdClick() {
        LogFactory.getLogger().i(TAG, () -> "onAdClick");
        callVideoAdClick();
    }
}
