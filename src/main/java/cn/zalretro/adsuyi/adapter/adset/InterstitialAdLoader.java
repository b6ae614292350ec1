/*
 * Loads and shows interstitial ads from the OSET SDK. adapterLoadAd stores the loaded
 * OSETInterstitialAd and reports success with its eCPM at once. adapterShow later presents the ad
 * on an Activity, mapping the show, click, close and error callbacks to callExpose, callClick,
 * callClose and callFailed. adapterBiddingResult reports the bid outcome to the stored ad, and
 * adapterRelease destroys it.
 */
package cn.zalretro.adsuyi.adapter.adset;

import android.app.Activity;
import android.content.Context;

import cn.zalretro.adsuyi.ad.adapter.bean.ADExtraData;
import cn.zalretro.adsuyi.ad.adapter.loader.ADInterstitialLoader;
import cn.zalretro.adsuyi.adapter.adset.bidding.BiddingReporter;

import com.kc.openset.ad.intestitial.OSETInterstitial;
import com.kc.openset.ad.intestitial.OSETInterstitialAd;
import com.kc.openset.ad.listener.OSETInterstitialAdLoadListener;
import com.kc.openset.ad.listener.OSETInterstitialListener;

import java.util.ArrayList;

public class InterstitialAdLoader extends ADInterstitialLoader {

    /**
     * Set on load success and cleared by adapterRelease; isReady checks it together with the SDK's
     * isUsable.
     */
    private OSETInterstitialAd mOsetInterstitialAd;

    @Override
    public void adapterLoadAd(final Context context, String platformPosId, ADExtraData adExtraData) {
        if (context == null) {
            callFailed(70015, "context is null");
            return;
        }

        try{

            // A context that is not an Activity throws ClassCastException here, which is caught
            // below and reported as 70015.
            OSETInterstitial.getInstance().setPosId(platformPosId).setContext((Activity) context).loadAd(new OSETInterstitialAdLoadListener() {
                @Override
                public void onLoadSuccess(OSETInterstitialAd ad) {

                    if(ad != null){
                        mOsetInterstitialAd = ad;
                        // There is no render step, so success is reported as soon as the ad loads.
                        callSuccess(ECPMUtil.getEcpm(mOsetInterstitialAd));
                    } else {
                        callFailed(70020, "奇点插屏广告数据异常！");
                    }

                }

                @Override
                public void onLoadFail(String code, String msg) {

                    try{
                        // A non-numeric code falls back to 70002, and the SDK message is kept.
                        callFailed(Integer.parseInt(code), msg);
                    } catch (Exception e){
                        callFailed(70002, msg);
                    }

                }
            });

        } catch (Exception e){

            callFailed(70015, e.getMessage());

        }

    }

    public boolean isReady() {
        return mOsetInterstitialAd != null && mOsetInterstitialAd.isUsable();
    }

    @Override
    public void adapterShow(Context context) {

        try{
            // Fails with 70027 when the ad was never loaded, has been released or is no longer
            // usable.
            if (!isReady()){
                callFailed(70027, "奇点插屏广告显示失败，isReady=" + isReady());
                return;
            }

            // The show context must also be an Activity; a failed cast lands in the catch and is
            // reported as 70031.
            mOsetInterstitialAd.showAd((Activity) context, new OSETInterstitialListener() {
                @Override
                public void onShow() {
                    callExpose();
                }

                @Override
                public void onError(String code, String msg) {

                    try{
                        // Numeric show error codes pass through, and unparsable ones become 70031
                        // with the SDK message.
                        callFailed(Integer.parseInt(code), msg);
                    } catch (Exception e){
                        callFailed(70031, msg);
                    }


                }

                @Override
                public void onClick() {
                    callClick();
                }

                @Override
                public void onClose() {
                    callClose();
                }
            });

        } catch (Exception e){

            callFailed(70031, "奇点插屏广告显示异常：" + e.getMessage());

        }

    }

    @Override
    public void adapterRelease() {
        // After destroy the reference is cleared, so isReady turns false and later bidding results
        // are ignored.
        if(mOsetInterstitialAd != null){
            mOsetInterstitialAd.destroy();
            mOsetInterstitialAd = null;
        }
    }

    @Override
    public void adapterBiddingResult(int winEC, ArrayList<Double> lossEC) {
        if(mOsetInterstitialAd == null)
            return;

        // A winEC of 99 uses the overload without a win code; any other value is reported together
        // with the loss list.
        if(winEC == 99){
            BiddingReporter.reportBiddingResult(mOsetInterstitialAd, lossEC);
        } else {
            BiddingReporter.reportBiddingResult(mOsetInterstitialAd, winEC, lossEC);
        }
    }
}
