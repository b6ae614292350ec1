/*
 * Loads and shows a rewarded video from the ad SDK for the ADRewardLoader base. adapterLoadAd
 * keeps the loaded OSETRewardAd and reports its eCPM. adapterShow plays the ad only while isReady
 * holds, and forwards the SDK's show, click, reward, video-end and close events to the matching
 * base callbacks. adapterBiddingResult reports on the same stored ad, and adapterRelease destroys
 * it. Bidding results that arrive before a load or after release are therefore dropped.
 */
package cn.zalretro.adsuyi.adapter.adset;

import android.app.Activity;
import android.content.Context;

import cn.zalretro.adsuyi.ad.adapter.bean.ADExtraData;
import cn.zalretro.adsuyi.ad.adapter.loader.ADRewardLoader;
import cn.zalretro.adsuyi.adapter.adset.bidding.BiddingReporter;

import com.kc.openset.ad.listener.OSETRewardAdLoadListener;
import com.kc.openset.ad.listener.OSETRewardListener;
import com.kc.openset.ad.reward.OSETRewardAd;
import com.kc.openset.ad.reward.OSETRewardVideo;

import java.util.ArrayList;

public class RewardVodAdLoader extends ADRewardLoader {

    /**
     * Null until a load succeeds and again after adapterRelease. isReady, adapterShow and
     * adapterBiddingResult all read it.
     */
    private OSETRewardAd mOsetRewardAd;
    @Override
    public void adapterLoadAd(Context context, String appId, ADExtraData extraData) {
        if (context == null) {
            callFailed(70015, "context is null");
            return;
        }
        try {
            // A context that is not an Activity makes the cast throw, which the catch below
            // reports as 70015.
            OSETRewardVideo.getInstance().
                    setPosId(appId).setContext((Activity) context).
                    loadAd(new OSETRewardAdLoadListener() {
                        @Override
                        public void onLoadSuccess(OSETRewardAd rewardAd) {
                            if (rewardAd != null) {
                                mOsetRewardAd = rewardAd;
                                // Success carries only the eCPM from ECPMUtil. The ad itself stays
                                // in the field for adapterShow.
                                callSuccess(ECPMUtil.getEcpm(mOsetRewardAd));
                            }else {
                                callFailed(70020,"奇点激励广告数据异常！");
                            }

                        }

                        @Override
                        public void onLoadFail(String errorCode, String msg) {
                            try {
                                callFailed(Integer.parseInt(errorCode),msg);
                            }catch(Exception e) {
                                // A non-numeric code falls back to 70002, and the SDK message is
                                // kept.
                                callFailed(70002,msg);
                            }
                        }
                    });
        }catch (Exception e) {
            callFailed(70015,e.getMessage());
        }
    }

    @Override
    public void adapterShow(Context context) {
        try {
            // Showing needs a stored ad that the SDK reports as usable. Otherwise the show fails
            // with 70027, and the message includes the isReady value.
            if(isReady()) {
                mOsetRewardAd.showAd((Activity) context, new OSETRewardListener() {
                    @Override
                    public void onShow() {
                        callExpose();
                    }

                    @Override
                    public void onClick() {
                        callClick();
                    }

                    @Override
                    public void onReward() {
                        callReward();
                    }

                    // The end of the video is reported as video complete. The reward is reported
                    // separately, through onReward.
                    @Override
                    public void onVideoEnd() {
                        callVideoComplete();
                    }

                    // Video start and service responses are not forwarded to the base.
                    @Override
                    public void onVideoStart() {
                    }

                    @Override
                    public void onServiceResponse(int i) {

                    }

                    @Override
                    public void onClose() {
                        callClose();
                    }

                    @Override
                    public void onError(String errorCode, String msg) {
                        try {
                            callFailed(Integer.parseInt(errorCode),msg);
                        }catch(Exception e) {
                            // A null or non-numeric show error code becomes 70031, not the 70002
                            // used for load errors.
                            callFailed(70031,msg);
                        }
                    }
                });
            } else {
                callFailed(70027,"奇点激励广告显示失败，isReady="+isReady());
            }
        }catch(Exception e) {
            // Any exception while starting the show, including a failed cast of the context to
            // Activity, is reported as 70031 with its message.
            callFailed(70031,"奇点激励广告显示异常："+e.getMessage());
        }
    }

    @Override
    public void adapterRelease() {
        if(mOsetRewardAd != null) {
            // Destroying the ad and then clearing the field makes isReady false afterwards, and a
            // repeat call does nothing.
            mOsetRewardAd.destroy();
            mOsetRewardAd = null;
        }
    }

    public boolean isReady() {
        if (mOsetRewardAd != null && mOsetRewardAd.isUsable()) {
            return true;
        }
        return false;
    }

    @Override
    public void adapterBiddingResult(int result, ArrayList<Double> arrayList) {
        if (mOsetRewardAd == null) return;
        // A result of 99 is a win and any other value is a loss. Here the SDK ad object itself
        // goes to BiddingReporter, whereas the native infos pass getAdInfo().
        if (result == 99) {
            BiddingReporter.reportWin(mOsetRewardAd, arrayList);
        }else {
            BiddingReporter.reportLoss(mOsetRewardAd, result, arrayList);
        }
    }
}
