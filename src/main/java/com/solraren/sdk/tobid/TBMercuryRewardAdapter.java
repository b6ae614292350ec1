/*
 * Loads and shows a Mercury rewarded video for the mediation framework's custom reward adapter.
 * loadAd first runs the shared Mercury init helper, whose callback supplies the slot id. Only then
 * is the RewardVideoAD built, given optional orientation and reward options from the extra maps,
 * and asked to load. Mercury listener events become the parent's call* notifications for load
 * success or failure, exposure, click, reward, completion and close. showAd, isReady and destroyAd
 * act on the ad held in mercuryAD, so they do nothing or report not-ready until a load has created
 * it. notifyBiddingResult passes a lost auction's price back to Mercury.
 */
package com.solraren.sdk.tobid;

import android.app.Activity;

import com.solraren.sdk.basic.itf.BYAbsCallBack;
import com.solraren.sdk.basic.util.BYLog;
import com.solraren.sdk.basic.util.BYStringUtil;
import com.solraren.sdk.cus.MercuryADNUtil;
import com.mercury.sdk.core.rewardvideo.MercuryRewardOptions;
import com.mercury.sdk.core.rewardvideo.MercuryRewardResult;
import com.mercury.sdk.core.rewardvideo.RewardVideoAD;
import com.mercury.sdk.core.rewardvideo.RewardVideoADListener;
import com.mercury.sdk.util.ADError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class TBMercuryRewardAdapter extends WMCustomRewardAdapter {
    /**
     * tag
     */
    String TAG = "[Mercury_ADN] " + "--" + getClass().getSimpleName() + "--";

    /**
     * 广告
     **/
    RewardVideoAD mercuryAD;

    /**
     * 广告是否加载成功
     **/
    boolean hasAdSuccess = false;

    /**
     * The whole load runs inside the init callback, so nothing is requested until the helper
     * invokes it with a slot id.
     */
    public void loadAd(Activity activity, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        /* 初始化 SDK */
        MercuryADNUtil.initMercuryTobidAdapter(serverExtra, this, new BYAbsCallBack<String>() {
            @Override
            public void invoke(String tobidSlotId) {
                // This outer try turns any throw from building the ad or starting the load into
                // callLoadFail, carrying ERROR_ADN_LOAD and the throwable's message.
                try {
                    mercuryAD = new RewardVideoAD(activity, tobidSlotId, new RewardVideoADListener() {
                        // 广告成功加载
                        public void onADLoad() {
                            BYLog.d(TAG + "onADLoad");
                            hasAdSuccess = true;

                            // The ecpm is read from the loaded ad and sent as text only when
                            // getBiddingType() returns 1: for example, 12.5 becomes "12.5" and 12
                            // becomes "12.0". callLoadSuccess follows in every case.
                            double price = mercuryAD.getEcpm();
                            BYLog.dev(TAG + " price = " + price);
                            // 竞价广告需要回传价格
                            if (getBiddingType() == 1) {
                                callLoadBiddingSuccess(new BidPrice(price + ""));
                            }
                            callLoadSuccess();
                        }

                        public void onVideoCached() {
                            BYLog.d(TAG + "onVideoCached");
                        }

                        public void onADShow() {
                            BYLog.d(TAG + "onADShow");
                        }

                        public void onReward() {
                            // 获奖励的回调
                            MercuryRewardResult rewardResult = null;
                            if (mercuryAD != null) {
                                rewardResult = mercuryAD.getRewardResult();
                            }
                            BYLog.dev(TAG + "onReward , result = " + rewardResult);

                            String rewardMsg = "奖励正常发放";
                            boolean rewardValid = true;
                            if (rewardResult != null && !rewardResult.isRewardValid) {
                                rewardValid = false;
                                rewardMsg = "奖励发放异常, errCode = " + rewardResult.errCode + " , errMsg = " + rewardResult.errMsg;
                            }
                            BYLog.d(TAG + "onReward , reward msg = " + rewardMsg);
                            callVideoAdReward(rewardValid);
                        }

                        public void onVideoComplete() {
                            BYLog.d(TAG + "onVideoComplete");
                            callVideoAdPlayComplete();
                        }

                        public void onADClose() {
                            BYLog.d(TAG + "onADClose");
                            callVideoAdClosed();
                        }

                        // Exposure is what reports the show to the framework. onADShow and
                        // onVideoCached only log.
                        public void onADExposure() {
                            BYLog.d(TAG + "onADExposure");
                            callVideoAdShow();
                        }

                        public void onADClicked() {
                            BYLog.d(TAG + "onADClicked");
                            // 广告被点击的回调
                            callVideoAdClick();
                        }

                        // The SDK's load failures come through this callback. A throw while
                        // building or loading the ad is caught below and fails the load.
                        public void onNoAD(ADError adError) {
                            // 广告加载失败的回调
                            BYLog.e(TAG + "onNoAD ，adError =" + adError);
                            // Failure handling is left to the shared helper, which is given this
                            // adapter and the raw ADError.
                            MercuryADNUtil.callToBidFailed(TBMercuryRewardAdapter.this, adError);
                        }
                    });

                    // Each option sits in its own try, so a bad value is printed and skipped and
                    // the load still starts. For example, an orientation of "landscape" fails
                    // Integer.parseInt and no orientation is set here.
                    try {
                        // setOrientation
                        String orientation = MercuryADNUtil.getTBExtStringByKey(serverExtra, localExtra, "mry_reward_orientation");
                        if (!BYStringUtil.isEmpty(orientation)) {
                            mercuryAD.setOrientation(Integer.parseInt(orientation));
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    try {
                        // setRewardOptions
                        // 奖励参数设置，仅在有参数时设置
                        String user_id = MercuryADNUtil.getTBExtStringByKey(serverExtra, localExtra, "mry_reward_option_user_id");
                        String reward_name = MercuryADNUtil.getTBExtStringByKey(serverExtra, localExtra, "mry_reward_option_reward_name");
                        String reward_amount = MercuryADNUtil.getTBExtStringByKey(serverExtra, localExtra, "mry_reward_option_reward_account");
                        String ext_custom = MercuryADNUtil.getTBExtStringByKey(serverExtra, localExtra, "mry_reward_option_ext_custom");

                        MercuryRewardOptions.Builder builder = new MercuryRewardOptions.Builder();
                        // hasParam keeps setRewardOptions from being called with an empty builder.
                        // It becomes true only when a field is actually applied.
                        boolean hasParam = false;
                        if (BYStringUtil.isNotEmpty(user_id)) {
                            builder.setUserID(user_id);
                            hasParam = true;
                        }
                        if (BYStringUtil.isNotEmpty(reward_name)) {
                            builder.setRewardName(reward_name);
                            hasParam = true;
                        }
                        if (BYStringUtil.isNotEmpty(reward_amount)) {
                            // A non-numeric amount is skipped without dropping the other fields:
                            // user id "u1" with amount "ten" still builds options that carry just
                            // the user id.
                            try {
                                builder.setRewardAmount(Integer.parseInt(reward_amount));
                                hasParam = true;
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                        if (BYStringUtil.isNotEmpty(ext_custom)) {
                            builder.setExtCustomInf(ext_custom);
                            hasParam = true;
                        }
                        if (hasParam) {
                            MercuryRewardOptions rewardOptions = builder.build();
                            mercuryAD.setRewardOptions(rewardOptions);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // 加载广告
                    mercuryAD.loadAD();
                    BYLog.d(TAG + "loadAD");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), throwable.getMessage()));
                }
            }
        });
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> extra, Map<String, Object> extraParams) {
        // showAD is called only if a load has created the ad, so a call made before loadAd's
        // callback ran does nothing. A throw from the SDK is printed, and no show error is
        // reported.
        try {
            if (mercuryAD != null) {
                mercuryAD.showAD(activity);
                BYLog.d(TAG + "show ");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public boolean isReady() {
        // This is false until the init callback has built the ad. After that, the SDK's isValid
        // decides.
        if (mercuryAD == null) {
            return false;
        }
        return mercuryAD.isValid();
    }

    @Override
    public void destroyAd() {
        try {
            if (mercuryAD != null) {
                mercuryAD.destroy();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Only a loss is sent back: the winning price string goes through caseStrToDouble into
     * sendLossWin. A win sends nothing, and without an ad nothing happens.
     */
    public void notifyBiddingResult(boolean win, String price, Map<String, Object> extra) {
        BYLog.d(TAG + "mercury 出价是否胜出：" + win + " ，胜出价格：" + price + " 分（人民币） ， extra = " + extra);
        if (!win) {
            // 竞价失败的胜出价，注意此处价格单位为 人民币的分
            if (mercuryAD != null) {
                mercuryAD.sendLossWin(MercuryADNUtil.caseStrToDouble(price));
            }
        }
    }

}
