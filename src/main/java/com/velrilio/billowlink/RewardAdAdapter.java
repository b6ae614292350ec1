/*
 * Rewarded video adapter that the mediation layer drives. It loads and shows a single RewardedAd
 * from the network SDK and receives that ad's events directly as its listener. loadAd checks the
 * placement id, creates the ad, applies the floor price and server extras, registers the listener,
 * and starts the load. onAdLoaded reports an optional bid price and then load success. showAd
 * plays the ad only when it is ready. Playback, reward, click, close and error events are
 * forwarded one-to-one to the base class's video callbacks. destroyAd detaches and releases the
 * ad.
 */
package com.velrilio.billowlink;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obtenia.sdk.http.common.AdError;
import com.obtenia.sdk.rewarded.RewardedAd;
import com.obtenia.sdk.rewarded.RewardedAdListener;
import com.czhj.sdk.common.json.JSONSerializer;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class RewardAdAdapter extends WMCustomRewardAdapter implements RewardedAdListener {

    private static final String TAG = "billowlink.RewardAdAdapter";

    /**
     * Null until a load passes the placement check, and again after destroyAd; getChannelObject
     * and isReady read it.
     */
    private RewardedAd jlRewardedAd;
    private String placementId;


    @Override
    public Object getChannelObject() {
        return jlRewardedAd;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            placementId = (String) localExtra.get("placementId");

            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);

            // Fails the load immediately when the id is empty or missing, before any network ad is
            // created.
            if (TextUtils.isEmpty(placementId)) {

                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            jlRewardedAd = new RewardedAd(context, placementId);

            try {
                // Option errors, such as a non-Integer floor price, are printed by the inner
                // catch; the listener is still set and the load still starts.
                Object floorPrice = localExtra.get("bidFloor");
                if (null != floorPrice) {
                    Integer price = (Integer) floorPrice;
                    jlRewardedAd.setBidFloor(price);
                }

                if (serverExtra != null) {

                    // The JSON is only logged; the original map is what the ad receives.
                    String json = JSONSerializer.Serialize(serverExtra);

                    LogFactory.getLogger().i(TAG, () -> " json " + json);
                    jlRewardedAd.setExt(serverExtra);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Registered before loadAd so the load callbacks reach this adapter.
            jlRewardedAd.setAdListener(this);

            jlRewardedAd.loadAd();
        } catch (Throwable e) {
            e.printStackTrace();

            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": " + "调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // False until the ad exists and the network SDK reports it loaded.
        return jlRewardedAd != null && jlRewardedAd.isReady();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + bidResult.isWin + ":" + bidResult.winEcpm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> localMap, Map<String, Object> extraMap) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // When not ready, showAd reports a not-ready play error instead of calling into the
            // network SDK.
            if (isReady()) {
                jlRewardedAd.showAd(activity);
            } else {

                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable e) {
            e.printStackTrace();

            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; " + "渠道展示崩溃异常");
            error.setInternalMsg(e.getMessage());
            // The internal code is passed as a string in the extra-code slot, and the exception
            // message is kept separately as the internal message.
            callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();

        if (null != jlRewardedAd) {
            // The listener is detached before destroy, so events from the released ad do not reach
            // this adapter.
            jlRewardedAd.setAdListener(null);
            jlRewardedAd.destroy();
            jlRewardedAd = null;
        }
    }

    @Override
    public void onAdPlayedCompleted() {
        LogFactory.getLogger().i(TAG, () -> "onAdPlayedCompleted");
        callVideoAdPlayComplete();
    }

    @Override
    public void onAdRewarded() {
        LogFactory.getLogger().i(TAG, () -> "onAdRewarded");
        // The reward is always reported as granted; no amount or type is read from the network
        // SDK.
        callVideoAdReward(true);
    }

    @Override
    public void onAdLoaded() {
        LogFactory.getLogger().i(TAG, () -> "onAdLoaded");
        // Defaults to 0 if the ad has already been released; a null eCPM from the network SDK
        // would make the bid price "null".
        Integer ecpm = 0;
        if (null != jlRewardedAd) {
            ecpm = jlRewardedAd.getEcpm();
        }

        // When bidding type is 1, the bid price is reported before load success; an eCPM of 30 is
        // sent as "30".
        if (this.getBiddingType() == 1) {
            BidPrice price = new BidPrice(String.valueOf(ecpm));
            callLoadBiddingSuccess(price);
        }

        callLoadSuccess();
    }

    @Override
    public void onAdLoadError(AdError error) {
        LogFactory.getLogger().i(TAG, () -> "onAdLoadError: " + (error == null ? "null" : error));
        // A null error falls back to the generic load-error code and message.
        callLoadFail(error == null ? new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage())
                : new WMAdapterError(error.getErrorCode(), error.getErrorMessage()));
    }

    @Override
    public void onAdPlayError(AdError error) {
        LogFactory.getLogger().i(TAG, () -> "onAdPlayError: " + (error == null ? "null" : error));

        TBError tbError = TBError.ERROR_ADN_SHOW.copy();
        // Builds the message on a copy of the shared show error, so the constant is not changed;
        // for example "; onAdPlayError: 3; no fill" is appended.
        tbError.setMessage(tbError.getMessage() + ((error == null) ? "; onAdPlayError" : String.format("; onAdPlayError: %d; %s", error.getErrorCode(), error.getErrorMessage())));
        callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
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
}
