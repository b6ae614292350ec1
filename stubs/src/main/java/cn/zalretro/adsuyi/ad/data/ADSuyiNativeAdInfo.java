// Stand-in for the ADSuyi SDK's native ad info.
package cn.zalretro.adsuyi.ad.data;

public abstract class ADSuyiNativeAdInfo extends ADSuyiAdInfo {
    protected ADSuyiNativeAdInfo(String posId) {
        super(posId);
    }

    public abstract boolean isNativeExpress();
}
