/*
 * Bridges a rewarded video ad from the ad SDK into the framework's custom reward adapter. loadAd
 * checks the placementId and builds a RewardVideoAD with this object as its listener. It then
 * applies the orientation and a reward option carrying the framework's user id, and starts a
 * bidding or plain load. SDK callbacks drive the rest: onADLoad sets the ready flag and reports
 * success, while the show, reward, completion, click and close events map to the framework's video
 * callbacks. showAd plays the ad only while isReady() holds, which needs both the SDK object and
 * the flag.
 */
package com.velrilio.bayes;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mercury.sdk.core.rewardvideo.MercuryRewardOptions;
import com.mercury.sdk.core.rewardvideo.RewardVideoAD;
import com.mercury.sdk.core.rewardvideo.RewardVideoADListener;
import com.mercury.sdk.util.ADError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class RewardAdAdapter extends WMCustomRewardAdapter implements RewardVideoADListener {

    private static final String TAG = "bayes.RewardAdAdapter";
    /**
     * The SDK ad object, returned as the channel object. It is null until loadAd or
     * getBiddingToken creates it, and null again after destroyAd.
     */
    private RewardVideoAD byRewardVideoAd;
    private String placementId;
    /**
     * Set in onADLoad and cleared when a valid load starts. isReady() also needs byRewardVideoAd,
     * so destroyAd alone makes it return false.
     */
    private boolean isReady;

    @Override
    public Object getChannelObject() {
        return byRewardVideoAd;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, final Map<String, Object> serverExtra) {
        try {
            placementId = (String) serverExtra.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            // An empty placementId fails with internal code 141 before isReady is cleared or a new
            // SDK object is made, so state from an earlier load is left as it was.
            if (TextUtils.isEmpty(placementId)) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": \u4f20\u5165\u7684\u6e20\u9053\u4ee3\u7801\u4f4d\u7b49\u53c2\u6570\u4e3a\u7a7a");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }
            isReady = false;
            // Each valid load creates a new SDK object, replacing one made earlier, including one
            // made only for the bidding token.
            byRewardVideoAd = new RewardVideoAD(context, placementId, this);
            try {
                // Only the strings "0" and "1" match, giving orientation 2 and 1; any other value,
                // including a non-string, takes orientation 0. A failure here is dropped so
                // loading continues.
                Object playDirection = serverExtra.get("playDirection");
                if (!TextUtils.isEmpty(String.valueOf(playDirection))) {
                    if ("0".equals(playDirection)) {
                        byRewardVideoAd.setOrientation(2);
                    } else if ("1".equals(playDirection)) {
                        byRewardVideoAd.setOrientation(1);
                    } else {
                        byRewardVideoAd.setOrientation(0);
                    }
                }
            } catch (Throwable e) {
            }

            // The framework's user id goes into the reward options, which are set before the load
            // starts.
            MercuryRewardOptions rewardOptions = new MercuryRewardOptions.Builder()
                    .setUserID(getUserId())
                    .build();
            byRewardVideoAd.setRewardOptions(rewardOptions);
            // Bidding type 0 loads from the getHbResponseStr response; every other type loads
            // plainly.
            if (getBiddingType() == 0) {
                byRewardVideoAd.loadBiddingAd(getHbResponseStr());
            } else {
                byRewardVideoAd.loadAD();
            }
        } catch (Throwable e) {
            // Any exception while building, configuring or starting the load is reported as a load
            // failure with internal code 142 and the exception message appended.
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": \u8c03\u7528\u4e09\u65b9 load \u65b9\u6cd5\u5f02\u5e38\u5d29\u6e83: " + e.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        return byRewardVideoAd != null && isReady;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult wmBidResult) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + wmBidResult.isWin + ":" + wmBidResult.winEcpm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        // Creates the SDK object on demand only to read its SDK info for the token. The
        // placementId is not checked, and a later loadAd replaces this object.
        if (byRewardVideoAd == null) {
            String placementId = (String) serverExtra.get("placementId");
            byRewardVideoAd = new RewardVideoAD(context, placementId, this);
        }
        return AdapterProxy.getBiddingToken(byRewardVideoAd.getSDKInfo());
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> renderType, Map<String, Object> map) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // Calls the SDK only after onADLoad; otherwise the framework gets the not-ready play
            // error.
            if (isReady()) {
                byRewardVideoAd.showAD(activity);
            } else {
                callVideoAdPlayError(new WMAdapterError(TBError.ERROR_ADN_NOT_READY.getErrorCode(), TBError.ERROR_ADN_NOT_READY.getMessage()));
            }
        } catch (Throwable e) {
            // A throw from showAD becomes a play error whose second field is the internal code 163
            // as a string, with the exception message kept as the internal message.
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; \u6e20\u9053\u5c55\u793a\u5d29\u6e83\u5f02\u5e38");
            tbError.setInternalMsg(e.getMessage());
            callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // isReady is not cleared here, but isReady() still returns false once the SDK object is
        // null.
        if (null != byRewardVideoAd) {
            byRewardVideoAd.destroy();
            byRewardVideoAd = null;
        }
    }

    @Override
    public void onADLoad() {
        LogFactory.getLogger().i(TAG, () -> "onADLoad");
        // Bidding type 1 sends the eCPM as the bid price before the flag is set and load success
        // is reported; for example, an eCPM of 80 gives BidPrice("80").
        if (byRewardVideoAd != null && getBiddingType() == 1) {
            callLoadBiddingSuccess(new BidPrice(String.valueOf(byRewardVideoAd.getEcpm())));
        }
        isReady = true;
        callLoadSuccess();
    }

    @Override
    public void onVideoCached() {
        // Only logged; readiness comes from onADLoad, not from caching.
        LogFactory.getLogger().i(TAG, () -> "onVideoCached");
    }


    @Override
    public void onADShow() {
        LogFactory.getLogger().i(TAG, () -> "onADShow");
        callVideoAdShow();
    }

    @Override
    public void onReward() {
        LogFactory.getLogger().i(TAG, () -> "onReward");
        // Each SDK reward callback reports a granted reward (true) to the framework.
        callVideoAdReward(true);
    }

    @Override
    public void onVideoComplete() {
        LogFactory.getLogger().i(TAG, () -> "onVideoComplete");
        callVideoAdPlayComplete();
    }

    @Override
    public void onADClose() {
        LogFactory.getLogger().i(TAG, () -> "onADClose");
        callVideoAdClosed();
    }

    @Override
    public void onADExposure() {
        // Only logged; the show is reported from onADShow instead.
        LogFactory.getLogger().i(TAG, () -> "onADExposure");
    }

    @Override
    public void onADClicked() {
        LogFactory.getLogger().i(TAG, () -> "onADClicked");
        callVideoAdClick();
    }

    @Override
    public void onNoAD(ADError adError) {
        LogFactory.getLogger().i(TAG, () -> "onNoAD: " + (adError == null ? "null" : adError));
        // Passes the SDK's error code and message through unchanged; with none, the plain load error.
        callLoadFail(adError == null ? new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage())
                : new WMAdapterError(adError.code, adError.msg));
    }


}
