// Stand-in for the ADSuyi SDK's splash ad info.
package cn.zalretro.adsuyi.ad.data;

public class ADSuyiSplashAdInfo extends ADSuyiAdInfo {
    public ADSuyiSplashAdInfo(String posId) {
        super(posId);
    }
}
