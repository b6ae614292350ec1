/*
 * Hosts one native express (template) feed ad inside a React Native view and reports its lifecycle
 * to JavaScript as events sent to this view's id. Setting the position id starts `loadAd` on the
 * UI thread. When the ad arrives, `onAdReceive` stores it and calls `showAd`, which adds the
 * template view and renders it. `rendAd` then measures the height and emits "topNativeReceived"
 * with the size. For the "gdt" and "toutiao" platforms, `rendAd` waits for `onRenderSuccess`; for
 * other platforms `showAd` calls it directly. `mNativeAd` and `mNativeAdInfo` hold the live ad and
 * are released on each reload and on close.
 */
package cn.zalretro.adsuyidemo.adsuyi.rn.views;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.zalretro.adsuyi.ad.ADSuyiNativeAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiNativeAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiNativeExpressAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;
import cn.zalretro.adsuyi.util.ADSuyiDisplayUtil;
import cn.zalretro.adsuyidemo.adsuyi.rn.constant.Constant;
import cn.zalretro.adsuyidemo.adsuyi.rn.utils.RenderUtil;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressAdView extends FrameLayout {
    private String TAG = "ExpressAdView";

    protected ReactContext mReactContext;

    private String mPosId;
    /**
     * Size in pixels; 0 means not set. `loadAd` replaces a 0 width with the screen width and keeps
     * it for later loads.
     */
    private int mAdWidthPx;
    private int mAdHeightPx;

    ADSuyiNativeAd mNativeAd;
    private ADSuyiNativeAdInfo mNativeAdInfo;

    private View nativeExpressAdView;

    public ExpressAdView(ReactContext context) {
        super(context);
        mReactContext = context;
    }

    public void setPosId(String posId){
        mPosId = posId;

        // `loadAd` adds and removes child views, so it must run on the UI thread. It reads
        // `mAdWidthPx` when it runs, so a width set after that does not affect this request.
        UiThreadUtil.runOnUiThread(this::loadAd);
    }

    public void setAdWidth(int adWidth){
        mAdWidthPx = adWidth;
    }

    public void setAdHeight(int adHeight){
        mAdHeightPx = adHeight;
    }

    void loadAd(){
        if(TextUtils.isEmpty(mPosId)){
            return;
        }

        if(mReactContext == null){
            return;
        }

        // An ad loaded for an earlier position id is released and taken off first.
        releaseAd();
        removeAllViews();
        mNativeAd = new ADSuyiNativeAd(mReactContext.getCurrentActivity());

        // Example: with no width set on a 1080-pixel-wide screen, the ad is requested 1080 px
        // wide. The height passed below is 0.
        if(mAdWidthPx == 0){
            // 如果未给定广告宽度，就使用 mReactContext 的宽度
            mAdWidthPx = mReactContext.getResources().getDisplayMetrics().widthPixels;
        }
        Log.d("adDisplay","load ad width : "+ mAdWidthPx);

        Map<String, Object> nativeExtraParams = new HashMap<>();
        nativeExtraParams.put("isShowKsCloseView",true);

        // 设置信息流扩展参数
        ADSuyiExtraParams nativeParams = new ADSuyiExtraParams.Builder().adSize(new ADSuyiAdSize(mAdWidthPx,0))
                .nativeAdPlayWithMute(true).nativeExtraMap(nativeExtraParams).build();
        mNativeAd.setLocalExtraParams(nativeParams);

        // 设置只支持指定平台
        mNativeAd.setOnlySupportPlatform(Constant.ONLY_SUPPORT_PLATFORM);
        mNativeAd.setListener(new ADSuyiNativeAdListener() {
            @Override
            public void onRenderFailed(ADSuyiNativeAdInfo adSuyiNativeAdInfo, ADSuyiError adSuyiError) {
                // 广告渲染失败
                Log.d(TAG, "onRenderFailed "+adSuyiNativeAdInfo.toString());
                WritableMap error = Arguments.createMap();
                error.putInt("errorCode",adSuyiError.getCode());
                error.putString("errorDescription",adSuyiError.getError());
                // Render failures carry the ad's fields plus "errorCode" and "errorDescription",
                // under the same event name that request failures use.
                sendAdEvent("topNativeFailed",adSuyiNativeAdInfo,error);
            }

            @Override
            public void onRenderSuccess(ADSuyiNativeAdInfo adSuyiNativeAdInfo) {
                Log.d(TAG, "onRenderSuccess "+adSuyiNativeAdInfo.toString());
                // For these two platforms, `showAd` skipped sizing, so sizing happens here once
                // rendering has finished. Other platforms are sized straight after `render` in
                // `showAd`.
                if( "gdt".equals(adSuyiNativeAdInfo.getPlatform()) || "toutiao".equals(adSuyiNativeAdInfo.getPlatform())){
                    rendAd();
                }
            }

            @Override
            public void onAdReceive(List<ADSuyiNativeAdInfo> list) {
                Log.d(TAG, "onAdReceive"+list.toString());
                // 只请求了一条广告，直接取 list 中的第一条广告数据
                mNativeAdInfo = list.get(0);
                showAd();
            }

            @Override
            public void onAdExpose(ADSuyiNativeAdInfo adSuyiNativeAdInfo) {
                Log.d(TAG, "onAdExpose"+adSuyiNativeAdInfo.toString());
                sendAdEvent("topNativeExposed",adSuyiNativeAdInfo);
            }

            @Override
            public void onAdClick(ADSuyiNativeAdInfo adSuyiNativeAdInfo) {
                Log.d(TAG, "onAdClick"+adSuyiNativeAdInfo.toString());
                sendAdEvent("topNativeClicked",adSuyiNativeAdInfo);
            }

            @Override
            public void onAdClose(ADSuyiNativeAdInfo adSuyiNativeAdInfo) {
                // Releasing and clearing both fields means a later `setPosId` starts from nothing.
                // The event still reports the ad passed to this callback.
                releaseAd();

                // 移除广告容器中的所有 View
                removeAllViews();
                // 信息流广告被关闭
                Log.d(TAG, "onAdClose"+adSuyiNativeAdInfo.toString());
                sendAdEvent("topNativeClosed",adSuyiNativeAdInfo);
            }

            @Override
            public void onAdFailed(ADSuyiError adSuyiError) {
				// 信息流广告位请求广告失败
                Log.d(TAG, "onAdFailed"+adSuyiError.toString());
                WritableMap error = Arguments.createMap();
                error.putInt("errorCode",adSuyiError.getCode());
                error.putString("errorDescription",adSuyiError.getError());
                // Request failures have no ad, so the event holds only the two error keys.
                sendAdEvent("topNativeFailed",null,error);
            }
        });
        // 请求一条信息流广告
        mNativeAd.loadAd(mPosId,1);
    }

    /**
     * Three guards (no ad yet, ad already released, ad not a template ad) each log and return
     * without adding anything to the view.
     */
    private void showAd() {
        if(mNativeAdInfo == null){
            // 广告为空
            Log.d(TAG, "未获取到广告，请先请求广告");
            return;
        }

        if (ADSuyiAdUtil.adInfoIsRelease(mNativeAdInfo)) {
            // 广告已被释放
            Log.d(TAG,"广告已被释放");
            return;
        }

        if (!mNativeAdInfo.isNativeExpress()) {
            // 当前请求到广告非信息流模板广告，请使用信息流模板广告位
            Log.d(TAG,"当前请求到广告非信息流模板广告，请使用信息流模板广告位");
            return;
        }

        ADSuyiNativeExpressAdInfo adSuyiNativeExpressAdInfo = (ADSuyiNativeExpressAdInfo) mNativeAdInfo;
        // 获取模板广告视图
        nativeExpressAdView = adSuyiNativeExpressAdInfo.getNativeExpressAdView(this);
        // The width is fixed to the requested pixel width, and the height wraps its content so
        // measuring can find the real height.
        ViewGroup.LayoutParams nativeExpressAdParams = new ViewGroup.LayoutParams(mAdWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(nativeExpressAdView,nativeExpressAdParams);
        setBackgroundColor(Color.parseColor("#ffffff"));

        adSuyiNativeExpressAdInfo.render(this);
        if( "gdt".equals(adSuyiNativeExpressAdInfo.getPlatform()) || "toutiao".equals(adSuyiNativeExpressAdInfo.getPlatform())){
            // 在渲染成功回调中调用 rendAd
        }else{
            rendAd();
        }
    }

    private void rendAd() {
        if(nativeExpressAdView == null){
            return;
        }

        if(mNativeAdInfo == null){
            return;
        }

        // 测量广告视图高度，测量不到时使用给定高度
        int[] measuredViewSize = unDisplayViewSize(nativeExpressAdView);
        int finnalAdHeight;
        // Example: a measured height of 0 falls back to `mAdHeightPx`, which is itself 0 unless
        // `setAdHeight` was called.
        if(measuredViewSize[1] > 0){
            finnalAdHeight = measuredViewSize[1];
        }else{
            finnalAdHeight = mAdHeightPx;
        }

        WritableMap param = Arguments.createMap();
        // The width is always converted with `px2dp`; the height below is converted for every
        // platform except "gdt".
        param.putDouble("adWidth", ADSuyiDisplayUtil.px2dp(mAdWidthPx));

        // gdt 广告高度至少为 143，且不做 px 到 dp 的转换
        if("gdt".equals(mNativeAdInfo.getPlatform())){
            // Example for "gdt": a measured 100 is raised to 143 and sent as 143, while 200 is
            // sent as 200. Neither is converted.
            if(finnalAdHeight < 143){
                int adHeightPx = 143;
                Log.d("adDisplay","adHeightPx"+adHeightPx);
                finnalAdHeight = adHeightPx;
            }
            param.putDouble("adHeight",finnalAdHeight);
        }else{
            param.putDouble("adHeight",ADSuyiDisplayUtil.px2dp(finnalAdHeight));
        }

        // The size is emitted first, and then both the ad view and this container request a new
        // layout pass.
        sendAdEvent("topNativeReceived",mNativeAdInfo,param);
        nativeExpressAdView.requestLayout();
        this.requestLayout();
        RenderUtil.setupLayoutHack(this);
    }

    private void sendAdEvent(String eventName, ADSuyiAdInfo adInfo){
        sendAdEvent(eventName,adInfo,null);
    }

    /**
     * Ad fields go in as a flat map, and the keys of `param` are merged in after them. The cast
     * below holds because the constructor only accepts a `ReactContext`.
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


    /**
     * 测量未显示的 View
     */
    public int[] unDisplayViewSize(View view) {
        // Measuring with UNSPECIFIED in both directions lets the view report its natural size
        // without any limit from a parent, even before it has been laid out. The result is [width,
        // height] in pixels.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        int[] result = new int[2];
        result[0] = view.getMeasuredWidth();
        result[1] = view.getMeasuredHeight();
        Log.d("adDisplay","android measuredWidth:"+result[0]+" measuredHeight:"+result[1]);
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Each field is nulled after release, so repeated calls do nothing. `showAd` separately checks
     * whether the ad info was released.
     */
    private void releaseAd() {
        if(mNativeAd != null){
            mNativeAd.release();
            mNativeAd = null;
        }

        if(mNativeAdInfo != null){
            mNativeAdInfo.release();
            mNativeAdInfo = null;
        }
    }
}
