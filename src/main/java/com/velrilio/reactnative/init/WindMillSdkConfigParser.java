/*
 * Turns the JavaScript options map passed over the React Native bridge into an immutable
 * ParsedConfig, and from that into a per-network init configuration for the ad SDK. parse reads
 * each top-level key and falls back to a default when the key is absent or null. It keeps the
 * networkConfigs array and the customController map as bridge objects so later steps can read
 * them. buildNetworkConfig works from parse's result, so it must run after parse.
 */
package com.velrilio.reactnative.init;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.velrilio.sdk.WMAdnInitConfig;
import com.velrilio.sdk.WMNetworkConfig;

public final class WindMillSdkConfigParser {
    private WindMillSdkConfigParser() {
    }

    /**
     * An absent or null key falls back to a default: appId becomes the empty string, the flags
     * become false, and the path and id become null. An empty appId is not rejected here; the
     * initializer rejects it.
     */
    public static ParsedConfig parse(ReadableMap optionsMap) {
        String appId = getString(optionsMap, "appId", "");
        boolean debugMode = getBoolean(optionsMap, "debugMode", false);
        String localStrategyPath = getNullableString(optionsMap, "localStrategyPath");
        String wxOpenAppId = getNullableString(optionsMap, "wxOpenAppId");
        boolean hasNetworkInitListener = getBoolean(optionsMap, "hasNetworkInitListener", false);
        boolean hasCustomController = getBoolean(optionsMap, "hasCustomController", false);
        ReadableArray networkConfigs = null;
        if (optionsMap.hasKey("networkConfigs") && !optionsMap.isNull("networkConfigs")) {
            networkConfigs = optionsMap.getArray("networkConfigs");
        }
        ReadableMap customControllerData = null;
        // customController is read only when hasCustomController is true. A map sent with the flag
        // set to false yields null customControllerData, and no controller is built from it.
        if (hasCustomController && optionsMap.hasKey("customController") && !optionsMap.isNull("customController")) {
            customControllerData = optionsMap.getMap("customController");
        }
        return new ParsedConfig(
                appId,
                networkConfigs,
                debugMode,
                localStrategyPath,
                wxOpenAppId,
                hasNetworkInitListener,
                hasCustomController,
                customControllerData);
    }

    /**
     * Returns null when networkConfigs is null or empty, so the initializer skips
     * setInitNetworkConfig. Otherwise each entry of Map type becomes one init config, and entries
     * of any other type are skipped without error.
     */
    static WMNetworkConfig buildNetworkConfig(ParsedConfig parsedConfig) {
        if (parsedConfig.networkConfigs == null || parsedConfig.networkConfigs.size() == 0) {
            return null;
        }
        WMNetworkConfig.Builder builder = new WMNetworkConfig.Builder();
        for (int i = 0; i < parsedConfig.networkConfigs.size(); i++) {
            if (parsedConfig.networkConfigs.getType(i) != ReadableType.Map) {
                continue;
            }
            ReadableMap networkMap = parsedConfig.networkConfigs.getMap(i);
            // A missing or null adnId becomes 0 instead of throwing.
            int adnId = networkMap.hasKey("adnId") && !networkMap.isNull("adnId") ? networkMap.getInt("adnId") : 0;
            String appId = getString(networkMap, "appId", "");
            String appKey = getNullableString(networkMap, "appKey");
            // The constructor depends on which credentials are present. If appKey is present, all
            // three values are used, even when appId is empty. With no appKey but a non-empty
            // appId, the two-value form is used. Otherwise only adnId is used. Example: {adnId: 5,
            // appId: ""} with no appKey goes to the one-argument form.
            if (appKey != null) {
                builder.addInitConfig(new WMAdnInitConfig(adnId, appId, appKey));
            } else if (appId.length() > 0) {
                builder.addInitConfig(new WMAdnInitConfig(adnId, appId));
            } else {
                builder.addInitConfig(new WMAdnInitConfig(adnId));
            }
        }
        return builder.build();
    }

    /**
     * A missing key and an explicit null are treated the same way and both yield defaultValue.
     */
    private static boolean getBoolean(ReadableMap map, String key, boolean defaultValue) {
        if (!map.hasKey(key) || map.isNull(key)) {
            return defaultValue;
        }
        return map.getBoolean(key);
    }

    private static String getString(ReadableMap map, String key, String defaultValue) {
        if (!map.hasKey(key) || map.isNull(key)) {
            return defaultValue;
        }
        return map.getString(key);
    }

    /**
     * Unlike getString, signals absence by returning null. Callers use that null to decide whether
     * to apply an optional setting at all.
     */
    private static String getNullableString(ReadableMap map, String key) {
        if (!map.hasKey(key) || map.isNull(key)) {
            return null;
        }
        return map.getString(key);
    }

    /**
     * Holds the results of parse. networkConfigs and customControllerData stay as bridge objects
     * until buildNetworkConfig or the custom controller reads them.
     */
    public static final class ParsedConfig {
        public final String appId;
        public final ReadableArray networkConfigs;
        public final boolean debugMode;
        public final String localStrategyPath;
        public final String wxOpenAppId;
        public final boolean hasNetworkInitListener;
        public final boolean hasCustomController;
        public final ReadableMap customControllerData;

        public ParsedConfig(
                String appId,
                ReadableArray networkConfigs,
                boolean debugMode,
                String localStrategyPath,
                String wxOpenAppId,
                boolean hasNetworkInitListener,
                boolean hasCustomController,
                ReadableMap customControllerData) {
            this.appId = appId;
            this.networkConfigs = networkConfigs;
            this.debugMode = debugMode;
            this.localStrategyPath = localStrategyPath;
            this.wxOpenAppId = wxOpenAppId;
            this.hasNetworkInitListener = hasNetworkInitListener;
            this.hasCustomController = hasCustomController;
            this.customControllerData = customControllerData;
        }
    }
}
