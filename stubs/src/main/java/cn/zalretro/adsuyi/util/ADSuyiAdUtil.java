// Stand-in for the ADSuyi SDK's ad helpers.
package cn.zalretro.adsuyi.util;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;

public class ADSuyiAdUtil {
    public static boolean adInfoIsRelease(ADSuyiAdInfo adInfo) {
        return adInfo == null || adInfo.isReleased();
    }
}
