// Stand-in for the WindMill SDK's network init configs.
package com.velrilio.sdk;

import java.util.ArrayList;
import java.util.List;

public class WMNetworkConfig {
    private final List<WMAdnInitConfig> initConfigs;

    private WMNetworkConfig(List<WMAdnInitConfig> initConfigs) {
        this.initConfigs = initConfigs;
    }

    public List<WMAdnInitConfig> getInitConfigs() {
        return initConfigs;
    }

    public static class Builder {
        private final List<WMAdnInitConfig> initConfigs = new ArrayList<>();

        public Builder addInitConfig(WMAdnInitConfig config) {
            initConfigs.add(config);
            return this;
        }

        public WMNetworkConfig build() {
            return new WMNetworkConfig(initConfigs);
        }
    }
}
