/*
 * A full-screen activity that loads an ADSuyi splash ad for the ad id given in the intent and
 * reports its lifecycle to JavaScript through SendEventManager. onCreate builds the ad around the
 * layout's container, sizes it to the screen minus the logo strip, applies platform and immersive
 * settings, attaches a listener and calls loadAd last, so every setting is in place before the
 * request. Receive, expose, click, close and failure each send a named event. Close and failure
 * also finish the activity, so the splash screen ends on either outcome.
 */
package cn.zalretro.adsuyidemo.adsuyi.rn.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.util.ADSuyiDisplayUtil;
import cn.zalretro.adsuyidemo.adsuyi.rn.R;
import cn.zalretro.adsuyidemo.adsuyi.rn.constant.Constant;
import cn.zalretro.adsuyidemo.adsuyi.rn.manager.SendEventManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * @Description: 开屏广告
 */
public class SplashAdActivity extends AppCompatActivity {
    private String TAG = "SplashAdActivity";

    private ADSuyiSplashAd adSuyiSplashAd;
    private String mAdId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        Log.e(TAG, "进入广告:" + System.currentTimeMillis());

        // If the intent has no "adId" extra this is null, and it is passed to loadAd unchanged.
        mAdId = getIntent().getStringExtra("adId");

        FrameLayout splashAdContainer = findViewById(R.id.fl_ad_container);

        adSuyiSplashAd = new ADSuyiSplashAd(this, splashAdContainer);
        //设置是否需要显示LOGO
        RelativeLayout mRlLogoContainer = findViewById(R.id.rl_logo_container);
        // A visible logo strip takes 100 dp off the ad height: with heightPixels 2340 and density
        // 3, dp2px(100) is 300, so the ad gets 2040 px.
        int adIconHeight = mRlLogoContainer.getVisibility() == View.VISIBLE ? ADSuyiDisplayUtil.dp2px(100) : 0;
        float splashAdViewWidth = getResources().getDisplayMetrics().widthPixels;
        float splashAdViewHeight = getResources().getDisplayMetrics().heightPixels - adIconHeight;
        Log.d(TAG, "width : " + splashAdViewWidth + " , height : " + splashAdViewHeight);

        // The size is given in whole px; the float values are truncated by the int casts.
        ADSuyiExtraParams extraParams = new ADSuyiExtraParams.Builder()
                .adSize(new ADSuyiAdSize((int) splashAdViewWidth, (int) splashAdViewHeight))
                .build();
        adSuyiSplashAd.setLocalExtraParams(extraParams);

        // The platform restriction comes from the shared Constant value.
        adSuyiSplashAd.setOnlySupportPlatform(Constant.ONLY_SUPPORT_PLATFORM);

        //设置为非沉浸式
        adSuyiSplashAd.setImmersive(false);

        adSuyiSplashAd.setListener(new ADSuyiSplashAdListener() {

            @Override
            public void onADTick(long secondsLeft) {
                // Ticks, rewards and skips are only logged; no event reaches JavaScript for them.
                Log.e(TAG ,"倒计时剩余时长（单位秒）" + secondsLeft);
            }

            // 广告奖励回调
            @Override
            public void onReward(ADSuyiAdInfo adInfo) {
                Log.d(TAG, "广告奖励回调... ");
            }

            // 广告跳过回调
            @Override
            public void onAdSkip(ADSuyiAdInfo adInfo) {
                Log.e(TAG, "广告跳过回调，不一定准确，埋点数据仅供参考... ");
            }

            // 广告获取成功回调
            @Override
            public void onAdReceive(ADSuyiAdInfo adInfo) {
                Log.e(TAG, "广告获取成功回调... "+System.currentTimeMillis());
                String methodJson = "onSplashSucced";
                // The event name and the ad info are sent to JavaScript together.
                SendEventManager.getInstance().sendAdEvent(methodJson, adInfo);
            }

            // 广告展示回调，有展示回调不一定是有效曝光，如网络等情况导致上报失败
            @Override
            public void onAdExpose(ADSuyiAdInfo adInfo) {
                Log.e(TAG, "广告展示回调，有展示回调不一定是有效曝光，如网络等情况导致上报失败:"+System.currentTimeMillis());
                String methodJson = "onSplashExposed";
                SendEventManager.getInstance().sendAdEvent(methodJson, adInfo);
            }

            // 广告点击回调，有点击回调不一定是有效点击，如网络等情况导致上报失败
            @Override
            public void onAdClick(ADSuyiAdInfo adInfo) {
                Log.e(TAG, "广告点击回调，有点击回调不一定是有效点击，如网络等情况导致上报失败");
                String methodJson = "onSplashClicked";
                SendEventManager.getInstance().sendAdEvent(methodJson, adInfo);

            }
            @Override
            public void onAdClose(ADSuyiAdInfo adInfo) {
                Log.e(TAG, "广告关闭回调，需要在此进行页面跳转");
                String methodJson = "onSplashClosed";
                SendEventManager.getInstance().sendAdEvent(methodJson, adInfo);
                // The close event is sent before finish(), so JavaScript hears about the close
                // before the activity goes away.
                finish();
            }

            @Override
            public void onAdFailed(ADSuyiError adError) {
                // A null error sends no event to JavaScript, but the activity still finishes
                // below.
                if (adError != null) {
                    String errorMsg = adError.toString();
                    Log.e(TAG, "onAdFailed----->"+ errorMsg);
                    String methodJson = "onSplashFailed";
                    WritableMap mParams = Arguments.createMap();
                    mParams.putInt("errorCode", adError.getCode());
                    mParams.putString("errorDescription",adError.getError());
                    // No ad info exists on failure, so null is passed and the code and description
                    // go in the extra map.
                    SendEventManager.getInstance().sendAdEvent(methodJson,null,mParams);
                }
                finish();
            }
        });
        //开始加载开屏广告
        adSuyiSplashAd.loadAd(mAdId);
    }

}
