/*
 * Loads and shows a splash ad from the network SDK on behalf of WMCustomSplashAdapter. loadAd
 * checks the placement id, sizes the slot from the screen or from width and height overrides in
 * localExtras, and starts an asynchronous load whose success stores the ad in mSplashAD and sets
 * isReady. showAd then attaches a listener that forwards impression, click, close and skip events
 * and adds the ad's view to the container, reporting a not-ready error if no successful load has
 * happened. Failures at each stage go to callLoadFail or callSplashAdShowError instead of being
 * thrown, and destroyAd releases the ad and clears the ready flag.
 */
package com.velrilio.honor;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.hihonor.adsdk.base.AdSlot;
import com.hihonor.adsdk.base.api.splash.SplashAdLoadListener;
import com.hihonor.adsdk.base.api.splash.SplashExpressAd;
import com.hihonor.adsdk.base.callback.AdListener;
import com.hihonor.adsdk.splash.SplashAdLoad;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class SplashAdAdapter extends WMCustomSplashAdapter {
    private static final String TAG = "honor.SplashAdAdapter";
    /**
     * Holds the ad from the last successful load; null before that and after destroyAd.
     */
    private SplashExpressAd mSplashAD;
    private String placementId;
    /**
     * True only between a successful load callback and the next loadAd or destroyAd.
     */
    private boolean isReady = false;

    @Override
    public Object getChannelObject() {
        return mSplashAD;
    }
    @Override
    public void loadAd(Context activity, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // Readiness is reset first so a failed reload cannot leave an earlier ad reported as
            // ready.
            isReady = false;
            // A non-String value throws ClassCastException and a null serverExtras throws
            // NullPointerException; both land in the outer catch and are reported as a load
            // failure with internal code 142.
            placementId = (String) serverExtras.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: "+placementId);
            // A missing or empty placement id fails the load with internal code 141 before any SDK
            // call.
            if (TextUtils.isEmpty(placementId)) {
                TBError adError = TBError.ERROR_ADN_LOAD.copy();
                adError.setInternalCode(141);
                adError.setMessage(adError.getMessage() + ": " + "传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(adError.getErrorCode(), adError.getExtraErrorCode(), adError.getMessage()));
                return;
            }
            // The screen size is the default slot size, overridden per dimension below.
            int[] screenSize = UIUtils.getScreenSize(activity);
            int width = screenSize[0];
            int height = screenSize[1];

            try {
                // Each override applies only when present and nonzero; a value that is not an
                // Integer fails the cast, and the catch keeps the sizes chosen so far. Example:
                // ad_key_width of 1080 with no height gives a slot 1080 wide and as tall as the
                // screen.
                Object targetWidth = localExtras.get("ad_key_width");
                if (targetWidth != null && (int) targetWidth != 0) {
                    width = NumberUtils.parseInt(String.valueOf(targetWidth));
                }
                Object targetHeight = localExtras.get("ad_key_height");
                if (targetHeight != null && (int) targetHeight != 0) {
                    height = NumberUtils.parseInt(String.valueOf(targetHeight));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //设置广告位参数
            AdSlot adSlot = new AdSlot.Builder()
                    .setSlotId(placementId)
                    .setWidth(width)
                    .setHeight(height).build();

            SplashAdLoad splashAdLoad = new SplashAdLoad.Builder().setSplashAdLoadListener(new SplashAdLoadListener() {
                @Override
                public void onLoadSuccess(SplashExpressAd splashExpressAd) {
                    LogFactory.getLogger().i(TAG, ()-> " onLoadSuccess");
                    // A success callback with a null ad is treated as a load failure with internal
                    // code 143.
                    if (splashExpressAd != null) {
                        mSplashAD = splashExpressAd;
                        isReady = true;
                        callLoadSuccess();
                    } else {
                        TBError adError = TBError.ERROR_ADN_LOAD.copy();
                        adError.setInternalCode(143);
                        adError.setMessage(adError.getMessage() + ": " + "加载回调的参数广告对象/列表为空");
                        callLoadFail(new WMAdapterError(adError.getErrorCode(), adError.getExtraErrorCode(), adError.getMessage()));
                    }
                }

                @Override
                public void onFailed(String code, String message) {
                    LogFactory.getLogger().i(TAG, ()-> " onFailed:"+code+":"+message);
                    // The SDK's string code is folded into the message, since the error code used
                    // is the generic load error.
                    callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), code + ":" + message));
                }
            }).setAdSlot(adSlot).build();
            // The load runs asynchronously, so loadAd returns before either callback fires.
            splashAdLoad.loadAd();


        } catch (Throwable throwable) {
            throwable.printStackTrace();
            TBError adError = TBError.ERROR_ADN_LOAD.copy();
            adError.setInternalCode(142);
            adError.setMessage(adError.getMessage() + ": " + "调用三方 load 方法异常崩溃: " + throwable.getMessage());
            callLoadFail(new WMAdapterError(adError.getErrorCode(), adError.getExtraErrorCode(), adError.getMessage()));
        }
    }
    @Override
    public boolean isReady() {
        // Both conditions are needed, because mSplashAD keeps an earlier ad after a reload resets
        // isReady.
        return isReady && mSplashAD != null;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        try {
            // Bid results are only logged; a null bidResult throws inside the try and is
            // swallowed.
            LogFactory.getLogger().i(TAG, ()-> "notifyBiddingResult: "+bidResult.isWin+":"+bidResult.winEcpm);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    @Override
    public void showAd(ViewGroup container, Map<String, Object> extra) {
        try{
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // Showing requires a container and a completed load; otherwise a not-ready error is
            // reported and nothing is added.
            if (container != null && isReady()) {
                // The listener is set before the view is added, so events from this showing reach
                // the base class.
                mSplashAD.setAdListener(new AdListener() {
                    @Override
                    public void onMiniAppStarted() {
                        //广告触发启动快应用
                        LogFactory.getLogger().i(TAG, ()-> " onMiniAppStarted");
                    }

                    @Override
                    public void onAdImpressionFailed(int code, String message) {
                        LogFactory.getLogger().i(TAG, ()-> " onAdImpressionFailed:"+code+":"+message);
                        callSplashAdShowError(new WMAdapterError(code, message));
                    }

                    @Override
                    public void onAdImpression() {
                        // 广告展示成功
                        LogFactory.getLogger().i(TAG, ()-> " onAdImpression");
                        callSplashAdShow();
                    }

                    @Override
                    public void onAdClicked() {
                        // 广告点击回调
                        LogFactory.getLogger().i(TAG, ()-> " onAdClicked");
                        callSplashAdClick();
                    }

                    @Override
                    public void onAdClosed() {
                        // 广告关闭回调
                        LogFactory.getLogger().i(TAG, ()-> " onAdClosed");
                        callSplashAdClosed();
                    }

                    @Override
                    public void onAdSkip(int skipType) {
                        LogFactory.getLogger().i(TAG, ()-> " onAdSkip:"+skipType);
                        //跳过广告
                        callSplashAdSkipped();
                    }
                });
                // The ad view is appended to the container without clearing its existing children.
                container.addView(mSplashAD.getExpressAdView());
            } else {
                TBError adError = TBError.ERROR_ADN_NOT_READY.copy();
                callSplashAdShowError(new WMAdapterError(adError.getErrorCode(), adError.getMessage()));
            }
        } catch (Throwable throwable){
            // Any exception during show is reported with internal code 163, with the exception
            // message kept as the internal message.
            throwable.printStackTrace();
            TBError adError = TBError.ERROR_ADN_SHOW.copy();
            adError.setInternalCode(163);
            adError.setMessage(adError.getMessage() + "; " + "渠道展示崩溃异常");
            adError.setInternalMsg(throwable.getMessage());
            callSplashAdShowError(new WMAdapterError(adError.getErrorCode(), String.valueOf(adError.getInternalCode()), adError.getMessage()));
        }

    }

    @Override
    public void destroyAd() {
        // After this, isReady() returns false and showAd reports not-ready until another load
        // succeeds.
        super.destroyAd();
        if (mSplashAD != null) {
            mSplashAD.release();
            mSplashAD = null;
        }
        isReady = false;
    }
}
