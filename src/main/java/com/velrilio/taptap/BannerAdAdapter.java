/*
 * Loads a TapAd banner for one placement and relays its load, bidding and interaction events to
 * the WMCustomBannerAdapter callbacks. loadAd needs an Activity context, reuses one TapAdNative
 * and passes this object as the listener. onBannerAdLoad stores the ad and its view and attaches
 * this object for interaction events. It reports a bid price when getBiddingType() is 1 and then
 * reports load success. notifyBiddingResult forwards the auction outcome to the stored ad, and
 * destroyAd disposes the ad and the loader.
 */
package com.velrilio.taptap;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapBannerAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class BannerAdAdapter extends WMCustomBannerAdapter
        implements TapAdNative.BannerAdListener, TapBannerAd.BannerInteractionListener {
    private static final String TAG = "taptap.BannerAdAdapter";
    private String placementId;
    /**
     * Created on the first load and reused by later ones until destroyAd disposes and clears it.
     */
    private TapAdNative tapAdNative;
    /**
     * Set together with bannerView in onBannerAdLoad; isReady needs both non-null plus isValid().
     */
    private TapBannerAd tapBannerAd;
    private View bannerView;

    @Override
    public Object getChannelObject() {
        return tapBannerAd;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        try {
            // A non-Activity context fails with internal code 140 before any SDK object exists.
            if (!(context instanceof Activity)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(140);
                error.setMessage(error.getMessage() + ": 传入的 context 必须为 activity");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            // The placement id is read from localExtras and turned into an int space id by
            // NumberUtils.parseInt.
            placementId = (String) localExtras.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            if (tapAdNative == null) {
                tapAdNative = TapAdManager.get().createAdNative(context);
            }
            AdRequest request = new AdRequest.Builder()
                    .withSpaceId(NumberUtils.parseInt(placementId))
                    .build();
            // The outcome arrives later through onBannerAdLoad or onError on this object.
            tapAdNative.loadBannerAd(request, this);
        } catch (Throwable throwable) {
            // Setup failures, such as a non-String placementId, fail the load with internal code
            // 142 and the throwable's message.
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        return tapBannerAd != null && tapBannerAd.isValid() && bannerView != null;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult wmBidResult) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + wmBidResult.isWin + ":" + wmBidResult.winEcpm);
            // Nothing is sent before an ad loads. On a win, the winning eCPM goes as
            // expect_cost_price and the loss eCPM as highest_loss_price. On a loss, the winning
            // eCPM goes as win_price with fixed lose_reason 1 and adn_id 2. Failures are only
            // printed.
            if (tapBannerAd != null) {
                Map<String, Object> mapParams = new HashMap<>();
                if (wmBidResult.isWin) {
                    mapParams.put("expect_cost_price", wmBidResult.winEcpm);
                    mapParams.put("highest_loss_price", wmBidResult.lossEcpm);
                    tapBannerAd.sendWinNotification(mapParams);
                } else {
                    mapParams.put("win_price", wmBidResult.winEcpm);
                    mapParams.put("lose_reason", 1);
                    mapParams.put("adn_id", 2);
                    tapBannerAd.sendLossNotification(mapParams);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void destroyAd() {
        // Disposing and nulling tapAdNative makes the next loadAd create a fresh loader.
        super.destroyAd();
        if (bannerView != null) {
            bannerView = null;
        }
        if (tapBannerAd != null) {
            tapBannerAd.dispose();
            tapBannerAd = null;
        }
        if (tapAdNative != null) {
            tapAdNative.dispose();
            tapAdNative = null;
        }
    }

    @Override
    public void onBannerAdLoad(TapBannerAd tapBannerAd) {
        LogFactory.getLogger().i(TAG, () -> "onBannerAdLoad: " + (tapBannerAd == null ? "null" : tapBannerAd));
        // A null ad in the success callback counts as a load failure with internal code 143.
        if (tapBannerAd == null) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        this.tapBannerAd = tapBannerAd;
        this.tapBannerAd.setBannerInteractionListener(this);
        this.bannerView = this.tapBannerAd.getBannerView();
        // When getBiddingType() is 1, the price comes from the bid_price entry of the media extra
        // info, or "0" if that map or key is missing. For example, a stored 150 becomes
        // BidPrice("150"). The bid callback always comes before callLoadSuccess.
        if (getBiddingType() == 1) {
            String bid_price = "0";
            Map<String, Object> mediaExtraInfo = this.tapBannerAd.getMediaExtraInfo();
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
        // The SDK's own code and message are passed through unchanged.
        callLoadFail(new WMAdapterError(code, message));
    }

    @Override
    public void onAdShow() {
        LogFactory.getLogger().i(TAG, () -> "onAdShow");
    }

    @Override
    public void onAdClose() {
        LogFactory.getLogger().i(TAG, () -> "onAdClose");
        callBannerAdClosed();
    }

    @Override
    public void onAdClick() {
        LogFactory.getLogger().i(TAG, () -> "onAdClick");
        callBannerAdClick();
    }

    @Override
    public void onAdValidShow() {
        LogFactory.getLogger().i(TAG, () -> "onAdValidShow");
        callBannerAdShow();
    }
}
