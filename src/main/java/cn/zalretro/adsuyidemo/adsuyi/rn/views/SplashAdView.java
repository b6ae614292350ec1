/*
 * Loads a splash ad into a React Native view and shows it in a separate step, reporting each stage
 * to JavaScript as an event sent to this view's id. `loadAd(String)` stores the position id and
 * runs the no-argument `loadAd` on the UI thread. That method fills any zero width or height with
 * the screen size, releases the previous ad and starts a load-only request. `onAdReceive` stores
 * the ad info and emits "topSplashSucced". `showAd` then shows the splash in a given container.
 * Close and failure both release the ad, after which `showAd` does nothing until the next load.
 */
package cn.zalretro.adsuyidemo.adsuyi.rn.views;

import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiSplashAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyidemo.adsuyi.rn.constant.Constant;
import cn.zalretro.adsuyidemo.adsuyi.rn.utils.RenderUtil;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class SplashAdView extends LinearLayout {
    private String TAG = "SplashAdView";

    protected ReactContext mReactContext;

    private String mPosId;
    /**
     * Pixel sizes where 0 means not set. Once `loadAd` fills them with screen dimensions, the
     * values persist for later loads.
     */
    private int mAdHeight;
    private int mAdWidth;

    private ADSuyiSplashAd mSplashAd;
    private ADSuyiSplashAdInfo mSplashAdInfo;

    public SplashAdView(ReactContext context) {
        super(context);
        mReactContext = context;
    }

    public void loadAd(String posId){
        mPosId = posId;
        // The method reference resolves to the no-argument `loadAd` overload, since `Runnable`
        // takes no arguments.
        UiThreadUtil.runOnUiThread(this::loadAd);
    }

    public void setAdWidth(int adWidth){
        mAdWidth = adWidth;
    }

    public void setAdHeight(int adHeight){
        mAdHeight = adHeight;
    }

    void loadAd(){
        if(TextUtils.isEmpty(mPosId)){
            return;
        }

        if(mReactContext == null){
            return;
        }

        // A splash ad from an earlier load is released first.
        releaseAd();
        mSplashAd = new ADSuyiSplashAd(mReactContext.getCurrentActivity());

        if(mAdWidth == 0){
            // 如果未给定广告宽度，就使用 mReactContext 的宽度
            mAdWidth = mReactContext.getResources().getDisplayMetrics().widthPixels;
        }
        // Example: on a 1080×2340 screen with neither size set, the request uses an ad size of
        // 1080×2340.
        if(mAdHeight == 0){
            mAdHeight = mReactContext.getResources().getDisplayMetrics().heightPixels;
        }
        Log.d("adDisplay","load ad width : "+ mAdWidth);
        Log.d("adDisplay","load ad height : "+ mAdHeight);

        ADSuyiExtraParams nativeExParams = new ADSuyiExtraParams.Builder().adSize(new ADSuyiAdSize(mAdWidth,mAdHeight))
                .nativeAdPlayWithMute(true).build();
        mSplashAd.setLocalExtraParams(nativeExParams);

        // 设置只支持指定平台
        mSplashAd.setOnlySupportPlatform(Constant.ONLY_SUPPORT_PLATFORM);
        mSplashAd.setListener(new ADSuyiSplashAdListener<ADSuyiSplashAdInfo>() {
            @Override
            public void onAdExpose(ADSuyiSplashAdInfo adSuyiSplashAdInfo) {
                // 广告被展示
                sendAdEvent("topSplashExposed",adSuyiSplashAdInfo);
            }

            @Override
            public void onAdClick(ADSuyiSplashAdInfo adSuyiSplashAdInfo) {
                // 广告被点击
                sendAdEvent("topSplashClicked",adSuyiSplashAdInfo);
            }

            @Override
            public void onAdClose(ADSuyiSplashAdInfo adSuyiSplashAdInfo) {
                // Releasing first nulls `mSplashAd`, so a later `showAd` call does nothing until
                // the ad is loaded again.
                releaseAd();
                sendAdEvent("topSplashClosed",adSuyiSplashAdInfo);
            }

            @Override
            public void onAdFailed(ADSuyiError adSuyiError) {
                // 广告请求失败
                releaseAd();

                WritableMap error = Arguments.createMap();
                error.putInt("errorCode",adSuyiError.getCode());
                error.putString("errorDescription",adSuyiError.getError());
                sendAdEvent("topSplashFailed",null,error);
            }

            @Override
            public void onAdReceive(ADSuyiSplashAdInfo adSuyiSplashAdInfo) {
                // 广告请求成功
                mSplashAdInfo = adSuyiSplashAdInfo;
                sendAdEvent("topSplashSucced",adSuyiSplashAdInfo);
            }

            @Override
            public void onADTick(long secondsLeft) {
                // 广告倒计时
            }

            @Override
            public void onAdSkip(ADSuyiSplashAdInfo adSuyiSplashAdInfo) {
                // 广告被手动跳过
            }

            @Override
            public void onReward(ADSuyiSplashAdInfo adSuyiSplashAdInfo) {
                // 广告播放完成
            }
        });
        // Only the request is started here; display happens when `showAd` calls `showSplash`.
        mSplashAd.loadOnly(mPosId);
    }

    private void releaseAd() {
        if(mSplashAd != null){
            mSplashAd.release();
            mSplashAd = null;
        }

        if(mSplashAdInfo != null){
            mSplashAdInfo.release();
            mSplashAdInfo = null;
        }
    }

    /**
     * Shows the ad in the container that is passed in, not necessarily this view. Nothing happens
     * before a load has started or after close or failure, since `mSplashAd` is null then.
     */
    public void showAd(SplashAdView container){
        if(mSplashAd != null){
            mSplashAd.showSplash(container);
            RenderUtil.setupLayoutHack(container);
        }
    }

    private void sendAdEvent(String eventName, ADSuyiAdInfo adInfo){
        sendAdEvent(eventName,adInfo,null);
    }

    /**
     * Builds the same flat event shape as the express ad view, with the four ad fields first and
     * any `param` keys merged in after them.
     */
    private void sendAdEvent(String eventName, ADSuyiAdInfo adInfo, WritableMap param){
        WritableMap event = Arguments.createMap();
        // 广告信息以平面结构放入事件中
        if(adInfo != null){
            event.putString("platformName",adInfo.getPlatform());
            event.putString("ecpmPrecision",adInfo.getEcpmPrecision());
            event.putDouble("ecpm",adInfo.getECPM());
            event.putString("posId",adInfo.getPosId());
        }

        if(param != null){
            event.merge(param);
        }

        ReactContext reactContext = (ReactContext) this.getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                this.getId(),
                eventName,
                event);
    }
}
