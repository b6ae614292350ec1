// Stand-in for the ADSuyi SDK's splash listener.
package cn.zalretro.adsuyi.ad.listener;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;

public interface ADSuyiSplashAdListener<T extends ADSuyiAdInfo> {
    void onAdReceive(T adInfo);

    void onAdExpose(T adInfo);

    void onAdClick(T adInfo);

    void onAdClose(T adInfo);

    void onAdFailed(ADSuyiError error);

    void onADTick(long countdownSeconds);

    void onAdSkip(T adInfo);

    void onReward(T adInfo);
}
