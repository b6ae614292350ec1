/*
 * Loads and shows a single rewarded video through the Klevin SDK and translates its callbacks into
 * the mediation base class's call* events. loadAd builds a request for one ad on a numeric
 * placement id, with the mute flag taken from mediaExtras. Success is signalled from
 * onVideoPrepared, which stores the ad in ykyRewardAd; onAdLoaded only logs. isReady, showAd,
 * getChannelObject and destroyAd all read that field. showAd registers this instance as the
 * display listener just before show, which routes the show, click, skip, reward, completion, close
 * and error callbacks here. destroyAd clears the listener and drops the ad.
 */
package com.velrilio.klevin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Klevin 激励视频
 */

public class RewardAdAdapter extends WMCustomRewardAdapter implements RewardAd.RewardAdLoadListener, RewardAd.RewardAdListener {
    private static final String TAG = "klevin.RewardAdAdapter";
    /**
     * Kept from the last loadAd and used only in the showAd log line.
     */
    private String placementId;

    /**
     * Set only by a non-null onVideoPrepared and cleared by destroyAd, so isReady stays false
     * until the video is prepared.
     */
    private RewardAd ykyRewardAd;


    @Override
    public Object getChannelObject() {
        return ykyRewardAd;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> serviceExtras, Map<String, Object> mediaExtras) {
        try {
            // A non-String value throws ClassCastException, which the catch below reports with
            // internal code 142.
            placementId = (String) mediaExtras.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);

            // A null or empty id fails with internal code 141 before any SDK call.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            Object muteStr = mediaExtras.get("autoPlayMuted");
            // Only the exact String "0" turns muting off: "0" gives mute false, while "1", a
            // missing key (null) or an Integer 0 all give mute true.
            boolean mute = !"0".equals(muteStr);
            RewardAdRequest.Builder builder = new RewardAdRequest.Builder();
            // The reward trigger value 5 is passed as is, and only one ad is requested; the string
            // placement id is converted to the SDK's long id.
            builder.autoMute(mute).setRewardTrigger(5)
                    .setPosId(NumberUtils.parseLong(placementId))
                    .setAdCount(1);
            // The outcome arrives later on this instance, through onVideoPrepared or
            // onAdLoadError.
            RewardAd.load(builder.build(), this);
        } catch (Throwable throwable) {
            // A throw from any step of building or issuing the request becomes a load failure with
            // internal code 142, and the throwable's message is appended.
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }


    @Override
    public boolean isReady() {
        // A stored ad is not enough; the SDK's own isValid check must also pass.
        return ykyRewardAd != null && ykyRewardAd.isValid();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> optionMap, Map<String, Object> mediaExtraOption) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // When not ready, show is not attempted and ERROR_ADN_NOT_READY is reported as a play
            // error.
            if (isReady()) {
                // The listener is attached before show so that this show's playback callbacks
                // reach this adapter.
                ykyRewardAd.setListener(this);
                ykyRewardAd.show();
            } else {
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable throwable) {
            // A crash during show is reported with internal code 163, which is also passed as the
            // string second argument of WMAdapterError.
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

        // The listener is cleared before the reference is dropped.
        if (ykyRewardAd != null) {
            ykyRewardAd.setListener(null);
            ykyRewardAd = null;
        }
    }

    /**
     * Auction 的返回值
     *
     * @param bidResult WMBidResult 的结构如下：
     *                  {
     *                  "isWin": true/false
     *                  "winEcpm":返回 K 点竞得媒体 ecpm
     *                  }
     */
    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        // The bidding result is only logged and is not forwarded to the SDK.
        try {
            //auction 竞价
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + bidResult.isWin + ":" + bidResult.winEcpm);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onVideoPrepared(RewardAd ad) {
        LogFactory.getLogger().i(TAG, () -> "onVideoPrepared: " + (ad == null ? "null" : ad));
        // This is where load success is decided: a null ad fails with internal code 143, and a
        // non-null ad is stored before callLoadSuccess.
        if (ad == null) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        ykyRewardAd = ad;
        callLoadSuccess();
    }

    @Override
    public void onAdLoadError(int errorCode, String errorMsg) {
        LogFactory.getLogger().i(TAG, () -> "onAdLoadError: " + errorCode + "; " + errorMsg);
        // The SDK's code and message are passed through unchanged, not mapped to ERROR_ADN_LOAD.
        callLoadFail(new WMAdapterError(errorCode, errorMsg));
    }

    @Override
    public void onAdLoaded(RewardAd ad) {
        // Load success is reported only from onVideoPrepared, so this callback neither stores the
        // ad nor notifies the mediation layer.
        LogFactory.getLogger().i(TAG, () -> "onAdLoaded: " + (ad == null ? "null" : ad));
        // Nothing to do
    }

    @Override
    public void onAdSkip() {
        LogFactory.getLogger().i(TAG, () -> "onAdSkip");
        callVideoAdSkipped();
    }

    @Override
    public void onReward() {
        LogFactory.getLogger().i(TAG, () -> "onReward");
        // The reward is always reported as granted, with no amount or other detail from the SDK.
        callVideoAdReward(true);
    }

    @Override
    public void onVideoComplete() {
        LogFactory.getLogger().i(TAG, () -> "onVideoComplete");
        callVideoAdPlayComplete();
    }

    @Override
    public void onAdShow() {
        LogFactory.getLogger().i(TAG, () -> "onAdShow");
        callVideoAdShow();
    }

    @Override
    public void onAdClick() {
        LogFactory.getLogger().i(TAG, () -> "onAdClick");
        callVideoAdClick();
    }

    @Override
    public void onAdClosed() {
        LogFactory.getLogger().i(TAG, () -> "onAdClosed");
        callVideoAdClosed();
    }

    @Override
    public void onAdError(int errorCode, String errorMsg) {
        LogFactory.getLogger().i(TAG, () -> "onAdError: " + errorCode + "; " + errorMsg);

        // Display-time errors carry the ERROR_ADN_SHOW code, and the SDK's values go into the
        // message; for example, errorCode 5 with msg "x" appends "; onAdError: 5; x".
        TBError error = TBError.ERROR_ADN_SHOW.copy();
        error.setMessage(error.getMessage() + String.format("; onAdError: %d; %s", errorCode, errorMsg));
        callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));

    }

    @Override
    public void onAdDetailClosed(int i) {
        // Only logged; no mediation event is raised.
        LogFactory.getLogger().i(TAG, () -> "onAdDetailClosed: " + i);
    }
}
