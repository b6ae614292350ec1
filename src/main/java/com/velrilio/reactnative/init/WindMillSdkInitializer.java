/*
 * Starts the ad SDK when JavaScript requests it, settles the given promise with the outcome, and
 * records progress in the shared WindMillSdkState. It rejects an empty appId first. It resolves at
 * once if the SDK or the state already reports success, and rejects a call while a run is in
 * progress. Otherwise it applies the parsed options to the SDK singleton, builds the ad config and
 * starts the SDK. The init listener then updates the state and settles the promise.
 */
package com.velrilio.reactnative.init;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.velrilio.reactnative.callback.WindMillSdkCallbackDispatcher;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMNetworkConfig;
import com.velrilio.sdk.WindMillAd;

public final class WindMillSdkInitializer {
    private static final String TAG = "WindMillSdkInitializer";

    private WindMillSdkInitializer() {
    }

    public static void initialize(
            ReactApplicationContext reactContext,
            WindMillSdkConfigParser.ParsedConfig parsedConfig,
            WindMillSdkState state,
            WindMillSdkCallbackDispatcher callbackDispatcher,
            Promise promise) {
        // An empty appId marks initialization as finished and failed without calling the SDK at
        // all.
        if (parsedConfig.appId.length() == 0) {
            state.isInitializing = false;
            state.hasInitialized = true;
            state.initSuccess = false;
            promise.reject("WindMillAdInitError", "WMAdConfig.appId is required.");
            return;
        }

        WindMillAd windMillAd = WindMillAd.sharedAds();
        // Success reported by either the SDK or the state counts. Calls after a success therefore
        // resolve immediately and bring the state flags back in line.
        if (windMillAd.isInitSuccess() || state.initSuccess) {
            state.isInitializing = false;
            state.hasInitialized = true;
            state.initSuccess = true;
            promise.resolve(null);
            return;
        }
        // This check comes after the success check, so a call made during a run is rejected, not
        // queued.
        if (state.isInitializing) {
            promise.reject("WindMillAdInitError", "WindMillAd initialization is already running.");
            return;
        }

        // Set before configuring the SDK, so a second call that arrives before the listener fires
        // is rejected by the check above.
        state.isInitializing = true;
        Context applicationContext = reactContext.getApplicationContext();
        windMillAd.setDebugEnable(parsedConfig.debugMode);
        // Optional settings are passed to the SDK only when supplied; a null value skips the call.
        if (parsedConfig.localStrategyPath != null) {
            windMillAd.setLocalStrategyAssetPath(applicationContext, parsedConfig.localStrategyPath);
        }
        if (parsedConfig.wxOpenAppId != null) {
            windMillAd.setWxOpenAppId(parsedConfig.wxOpenAppId);
        }

        WMNetworkConfig networkConfig = WindMillSdkConfigParser.buildNetworkConfig(parsedConfig);
        if (networkConfig != null) {
            windMillAd.setInitNetworkConfig(networkConfig);
        }
        // The network listener is installed only when JavaScript asked for it, and it is created
        // by the callback dispatcher.
        if (parsedConfig.hasNetworkInitListener) {
            windMillAd.setNetworkInitListener(callbackDispatcher.createNetworkInitListener());
        }

        WMAdConfig.Builder builder = new WMAdConfig.Builder()
                .appId(parsedConfig.appId)
                .enableVersionExt(true);
        if (parsedConfig.customControllerData != null) {
            builder.customController(new WindMillSdkCustomController(parsedConfig.customControllerData));
        }

        WMAdConfig adConfig = builder.build();
        // Both outcomes clear isInitializing and copy the SDK's own initialized and success flags
        // into the state instead of assuming them. A failed start therefore leaves initSuccess as
        // the SDK reports it, and a later call can try again.
        windMillAd.startWithAppId(applicationContext, parsedConfig.appId, adConfig, new WindMillAd.WindMillAdInitListener() {
            @Override
            public void onInitSuccess() {
                state.isInitializing = false;
                state.hasInitialized = WindMillAd.sharedAds().isInitialized();
                state.initSuccess = WindMillAd.sharedAds().isInitSuccess();
                promise.resolve(null);
            }

            @Override
            public void onInitFailed(int code, String message) {
                state.isInitializing = false;
                state.hasInitialized = WindMillAd.sharedAds().isInitialized();
                state.initSuccess = WindMillAd.sharedAds().isInitSuccess();
                promise.reject("WindMillAdInitError", "WindMillAd init failed: " + code + ", " + message);
            }
        });
    }
}
