/*
 * Loads and shows a splash ad from the ad SDK for the ADSplashLoader base. It follows the same
 * load, show, bidding and release path as the rewarded loader, keeping one OSETSplashAd in a
 * field. Showing also needs a container. The container is emptied and the ad is drawn into it,
 * using the Activity taken from the container's context.
 */
package cn.zalretro.adsuyi.adapter.adset;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.adapter.bean.ADExtraData;
import cn.zalretro.adsuyi.ad.adapter.loader.ADSplashLoader;
import cn.zalretro.adsuyi.adapter.adset.bidding.BiddingReporter;

import com.kc.openset.ad.listener.OSETSplashAdLoadListener;
import com.kc.openset.ad.listener.OSETSplashListener;
import com.kc.openset.ad.splash.OSETSplash;
import com.kc.openset.ad.splash.OSETSplashAd;

import java.util.ArrayList;

public class SplashAdLoader extends ADSplashLoader {

    /**
     * Null until a load succeeds and again after adapterRelease. Readiness, showing and bidding
     * all depend on it.
     */
    private OSETSplashAd mSplashAd;

    @Override
    public void adapterLoadAd(Context context, String appId, ADExtraData extraData) {
        if (context == null) {
            callFailed(70015, "context is null");
            return;
        }
        try {
            OSETSplash.getInstance().
                    setContext((Activity) context).setPosId(appId).loadAd(new OSETSplashAdLoadListener() {
                @Override
                public void onLoadSuccess(OSETSplashAd splashAd) {
                    if (splashAd != null) {
                        mSplashAd = splashAd;
                        callSuccess(ECPMUtil.getEcpm(mSplashAd));
                    }else {
                        callFailed(70020,"奇点开屏广告数据异常！");
                    }

                }

                @Override
                public void onLoadFail(String errorCode, String msg) {
                    // Every load failure is reported as 70002 with the SDK message. The SDK code
                    // is not parsed here.
                    callFailed(70002, msg);
                }
            });
        }catch(Exception e) {
            callFailed(70015, e.getMessage());
        }
    }

    @Override
    public void adapterShow(ViewGroup container) {
        try {
            // Both a usable ad and a non-null container are required. A ready ad with a null
            // container still fails as 70027, and the message then reads isReady=true.
            if (isReady() && null != container) {
                // Existing children are removed first, so the ad is not drawn over whatever the
                // container already held.
                container.removeAllViews();
                // If the container's context is not an Activity, the cast throws and the catch
                // below reports 70031.
                mSplashAd.showAd((Activity) container.getContext(),
                        container, new OSETSplashListener() {

                    // Closing the detail view is not forwarded.
                    @Override
                    public void onAdDetailViewClosed() {
                    }

                    @Override
                    public void onShow() {
                        callExpose();
                    }

                    @Override
                    public void onClick() {
                        callClick();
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
                            // A null or non-numeric show error code falls back to 70031.
                            callFailed(70031,msg);
                        }
                    }
                });
            } else {
                callFailed(70027,"奇点开屏广告显示失败，isReady="+isReady());
            }
        }catch(Exception e) {
            callFailed(70031,"奇点开屏广告显示异常："+e.getMessage());
        }
    }

    @Override
    public void adapterRelease() {
        // Destroying the ad and then clearing the field makes isReady false afterwards, and a
        // repeat call does nothing.
        if(mSplashAd != null) {
            mSplashAd.destroy();
            mSplashAd = null;
        }
    }

    public boolean isReady() {
        if (mSplashAd != null && mSplashAd.isUsable()) {
            return true;
        }
        return false;
    }

    @Override
    public void adapterBiddingResult(int result, ArrayList<Double> arrayList) {
        // Bidding results that arrive before a load or after release are ignored. Otherwise 99 is
        // reported as a win, and any other value is reported as a loss together with that value.
        if (mSplashAd == null) return;
        if (result == 99) {
            BiddingReporter.reportWin(mSplashAd, arrayList);
        }else {
            BiddingReporter.reportLoss(mSplashAd, result, arrayList);
        }
    }
}
