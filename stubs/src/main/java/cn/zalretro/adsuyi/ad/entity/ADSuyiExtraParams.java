// Stand-in for the ADSuyi SDK's request parameters.
package cn.zalretro.adsuyi.ad.entity;

import java.util.Map;

public class ADSuyiExtraParams {
    private final ADSuyiAdSize adSize;

    private ADSuyiExtraParams(ADSuyiAdSize adSize) {
        this.adSize = adSize;
    }

    public ADSuyiAdSize getAdSize() {
        return adSize;
    }

    public static class Builder {
        private ADSuyiAdSize adSize;

        public Builder adSize(ADSuyiAdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public Builder nativeAdPlayWithMute(boolean mute) {
            return this;
        }

        public Builder nativeExtraMap(Map<String, Object> extra) {
            return this;
        }

        public ADSuyiExtraParams build() {
            return new ADSuyiExtraParams(adSize);
        }
    }
}
