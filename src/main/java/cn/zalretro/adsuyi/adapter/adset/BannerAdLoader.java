/*
 * Loads and shows banner ads from the OSET SDK in two stages: adapterLoadAd fetches an
 * OSETBannerAd, then renderBannerAdAndBindListener renders it. Only a successful render stores the
 * view and reports success with the ad's eCPM. adapterShow places the stored view into the
 * container, and the SDK's show, click, close and error events map to callExpose, callClick,
 * callClose and callFailed. adapterBiddingResult reports the bid outcome to the loaded ad, and
 * adapterRelease destroys it.
 */
package cn.zalretro.adsuyi.adapter.adset;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.adapter.bean.ADExtraData;
import cn.zalretro.adsuyi.ad.adapter.loader.ADBannerLoader;
import cn.zalretro.adsuyi.adapter.adset.bidding.BiddingReporter;

import com.kc.openset.ad.banner.OSETBanner;
import com.kc.openset.ad.banner.OSETBannerAd;
import com.kc.openset.ad.listener.OSETBannerAdLoadListener;
import com.kc.openset.ad.listener.OSETBannerListener;

import java.util.ArrayList;

public class BannerAdLoader extends ADBannerLoader {


    /**
     * Set on load success and cleared by adapterRelease; isReady, show and bidding all depend on
     * it.
     */
    private OSETBannerAd mOsetBannerAd;
    /**
     * Filled only on render success; until then adapterShow refuses to show.
     */
    private View mBannerAdView;

    @Override
    public void adapterLoadAd(final Context context, String platformPosId, ADExtraData adExtraData) {
        if (context == null) {
            callFailed(70015, "context is null");
            return;
        }

        try {
            // The context must be an Activity; any other type throws ClassCastException, which is
            // caught below and reported as 70015 with the exception message.
            OSETBanner.getInstance().setContext((Activity) context).setPosId(platformPosId).loadAd(new OSETBannerAdLoadListener() {
                @Override
                public void onLoadSuccess(OSETBannerAd ad) {
                    if (ad != null) {
                        mOsetBannerAd = ad;

                        // Success is not reported yet; it waits for the render callback.
                        renderBannerAdAndBindListener(context);

                    } else {
                        callFailed(70020, "奇点Banner广告数据异常！");
                    }
                }

                @Override
                public void onLoadFail(String code, String msg) {
                    // The SDK's own code is dropped, and every load failure is reported as 70002
                    // with the SDK message.
                    callFailed(70002, msg);
                }
            });
        } catch (Exception e) {
            callFailed(70015, e.getMessage());
        }

    }

    private void renderBannerAdAndBindListener(Context context) {
        if(mOsetBannerAd == null)
            return;

        try{

            mOsetBannerAd.render((Activity) context, new OSETBannerListener() {
                @Override
                public void onShow(View adView) {
                    callExpose();
                }

                @Override
                public void onRenderSuccess(View adView) {
                    mBannerAdView = adView;
                    // Uses the ad's eCPM as the price, or 0 if adapterRelease has already cleared
                    // the ad.
                    callSuccess(ECPMUtil.getEcpm(mOsetBannerAd));
                }

                @Override
                public void onError(String code, String msg) {
                    try{
                        // A numeric SDK code is passed through; a code such as "E12" fails to
                        // parse and is reported as 70031 with the same message.
                        callFailed(Integer.parseInt(code), msg);
                    } catch (Exception e){
                        callFailed(70031, msg);
                    }
                }

                @Override
                public void onClick(View adView) {
                    callClick();
                }

                @Override
                public void onClose(View adView) {
                    callClose();
                }
            });

        } catch (Exception e){

            callFailed(70028, e.getMessage());

        }
    }

    public boolean isReady() {
        return mOsetBannerAd != null && mOsetBannerAd.isUsable();
    }

    @Override
    public void adapterShow(ViewGroup container) {

        try{
            // A missing or unusable ad, a null container or an unrendered view all fail with
            // 70027, and the message includes the isReady result.
            if (!isReady() || container == null || mBannerAdView == null){
                callFailed(70027, "奇点Banner广告显示失败，isReady=" + isReady());
                return;
            }

            // Clearing the container first leaves the banner as its only child.
            container.removeAllViews();
            container.addView(mBannerAdView);
        } catch (Exception e){
            callFailed(70031, "奇点Banner广告显示异常：" + e.getMessage());
        }
    }

    @Override
    public void adapterRelease() {
        if(mOsetBannerAd != null){
            // After destroy the reference is dropped, so isReady turns false and later bidding
            // results are ignored.
            mOsetBannerAd.destroy();
            mOsetBannerAd = null;
        }
    }

    @Override
    public void adapterBiddingResult(int winEC, ArrayList<Double> lossEC) {
        if(mOsetBannerAd == null)
            return;

        // A winEC of 99 uses the overload without a win code; any other value is passed on along
        // with the loss list.
        if(winEC == 99){
            BiddingReporter.reportBiddingResult(mOsetBannerAd, lossEC);
        } else {
            BiddingReporter.reportBiddingResult(mOsetBannerAd, winEC, lossEC);
        }
    }
}
