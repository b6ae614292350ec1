/*
 * Bridges the mediation framework's reward-video adapter contract to the ad network SDK's reward
 * express ad. loadAd reads the placement id and starts an SDK load; on success the callback stores
 * the returned ad and sets isReady. showAd checks isReady() before attaching listeners and calling
 * show, and turns each SDK callback into the matching inherited call* notification. destroyAd
 * releases the stored ad and clears the flag, so a showAd after it reports not-ready. Every entry
 * point catches Throwable and turns SDK exceptions into framework errors, so they never escape to
 * the caller.
 */
package com.velrilio.honor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.hihonor.adsdk.base.AdSlot;
import com.hihonor.adsdk.base.api.reward.RewardAdLoadListener;
import com.hihonor.adsdk.base.api.reward.RewardExpressAd;
import com.hihonor.adsdk.base.api.reward.RewardItem;
import com.hihonor.adsdk.base.callback.AdListener;
import com.hihonor.adsdk.reward.RewardAdLoad;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class RewardAdAdapter extends WMCustomRewardAdapter {
    private static final String TAG = "honor.RewardAdAdapter";
    /**
     * Set only by a successful load callback and cleared only by destroyAd; getChannelObject
     * returns it, so it is null before the first success.
     */
    private RewardExpressAd msRewardVideoAd;
    private String placementId;

    /**
     * Kept apart from the ad reference because loadAd resets it while an older ad may still be
     * held, so isReady() stays false until the new request succeeds.
     */
    private boolean isReady = false;

    @Override
    public Object getChannelObject() {
        return msRewardVideoAd;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // Reset first so a reload, or a load that then fails, never leaves the previous ad
            // reported as ready.
            isReady = false;
            // A non-String value makes this cast throw, and a null serverExtras throws here too;
            // both reach the catch below and are reported with internal code 142.
            this.placementId = (String) serverExtras.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + this.placementId);
            // Null and empty ids are both rejected here with internal code 141, before any SDK
            // object is built.
            if (TextUtils.isEmpty(this.placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                // 此处在原框架默认信息后面追加了描述
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                WMAdapterError adapterError = new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage());
                this.callLoadFail(adapterError);
                return;
            }

            AdSlot adSlot = new AdSlot.Builder().setSlotId(this.placementId).build();
            // The listener runs asynchronously after loadAd returns; only its success path sets
            // msRewardVideoAd and isReady.
            RewardAdLoad rewardAdLoad = new RewardAdLoad.Builder().setAdSlot(adSlot).setRewardAdLoadListener(new RewardAdLoadListener() {
                //表示广告成功加载
                @Override
                public void onLoadSuccess(RewardExpressAd rewardExpressAd) {
                    LogFactory.getLogger().i(TAG, () -> " onAdReady");
                    msRewardVideoAd = rewardExpressAd;
                    isReady = true;
                    callLoadSuccess();
                }

                //表示广告请求失败
                @Override
                public void onFailed(String errorCode, String errorMsg) {
                    LogFactory.getLogger().i(TAG, () -> " onFailed " + errorCode + ":" + errorMsg);
                    // The SDK's string code and message are folded into the text as "code:msg",
                    // while the numeric code is always the framework's generic load error.
                    callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), errorCode + ":" + errorMsg));
                }
            }).build();
            rewardAdLoad.loadAd();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            // 此处在原框架默认信息后面追加了描述
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            WMAdapterError adapterError = new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage());
            this.callLoadFail(adapterError);
        }
    }

    @Override
    public boolean isReady() {
        // 根据 isReady 判断广告是否准备好.
        return msRewardVideoAd != null && isReady;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult result) {
        try {
            // A null result throws on field access and is caught here, so a bidding notice never
            // propagates an exception; win flag and price are only logged.
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> mediaExtra, Map<String, Object> networkExtra) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + this.placementId);
            // A not-ready ad is reported as a play error with the framework's not-ready code, and
            // the SDK is not called.
            if (isReady()) {
                // The ad listener is attached before show, so impression and click events from
                // this display reach callVideoAdShow and callVideoAdClick.
                this.msRewardVideoAd.setAdListener(new AdListener() {
                    //表示广告被点击
                    @Override
                    public void onAdClicked() {
                        LogFactory.getLogger().i(TAG, () -> " onAdClicked");
                        callVideoAdClick();
                    }

                    // 表示广告露出
                    @Override
                    public void onAdImpression() {
                        LogFactory.getLogger().i(TAG, () -> " onAdImpression");
                        callVideoAdShow();
                    }
                });
                this.msRewardVideoAd.show(activity, new RewardExpressAd.RewardAdStatusListener() {
                    @Override
                    public void onRewardAdClosed(boolean reward) {
                        // The reward flag is only logged; closing is reported the same way whether
                        // or not a reward was earned, and the reward itself comes from onRewarded.
                        LogFactory.getLogger().i(TAG, () -> " onRewardAdClosed： " + reward);
                        callVideoAdClosed();
                    }

                    @Override
                    public void onVideoError(int errorCode) {
                        LogFactory.getLogger().i(TAG, () -> " onVideoError:" + errorCode);
                        // The SDK's integer error code is passed straight through as the framework
                        // error code.
                        callVideoAdPlayError(new WMAdapterError(errorCode, "onRewardAdFailedToShow"));
                    }

                    @Override
                    public void onRewardAdOpened() {
                        // Opening is only logged; display is reported through onAdImpression
                        // instead.
                        LogFactory.getLogger().i(TAG, () -> " onRewardAdOpened");
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        LogFactory.getLogger().i(TAG, () -> " onRewarded");
                        // Always reports a granted reward; the RewardItem contents are not read.
                        callVideoAdReward(true);
                    }
                });
            } else {
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                this.callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable throwable) {
            // Exceptions from setAdListener or show become a show error with internal code 163;
            // that code goes in as a string in the second argument, and the exception message is
            // kept as the internal message.
            throwable.printStackTrace();
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常"); // 此处在原框架默认信息后面追加了描述
            error.setInternalMsg(throwable.getMessage());
            this.callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }

    }


    @Override
    public void destroyAd() {
        super.destroyAd();
        //主动销毁广告时释放渠道广告对象
        if (msRewardVideoAd != null) {
            msRewardVideoAd.release();
            msRewardVideoAd = null;
        }
        this.isReady = false;
    }


}
