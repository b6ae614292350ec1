/*
 * Sends native callbacks to JavaScript as React Native device events. Per-ad callbacks all go out
 * under one event name, as a map holding the instance id and an event name, and holding the
 * payload when one is given. Ad-network initialisation results go out under two separate names.
 * Their payloads are built by the payloads class.
 */
package com.velrilio.reactnative.callback;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.velrilio.sdk.WMNetworkInitListener;

/**
 * Emits RN device events for network init and per-instance ad callbacks (DeviceEventEmitter).
 */
public final class WindMillSdkCallbackDispatcher {

    /**
     * JavaScript subscribes to these names through DeviceEventEmitter; any change here must be
     * matched there.
     */
    static final String EVENT_NETWORK_INIT_SUCCESS = "WindMillAdNetworkInitSuccess";
    static final String EVENT_NETWORK_INIT_ERROR = "WindMillAdNetworkInitError";
    static final String EVENT_AD = "WindMillAdEvent";

    private final ReactApplicationContext reactContext;

    public WindMillSdkCallbackDispatcher(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * JavaScript tells instances apart by instanceId and the callback by event, for example
     * instanceId "a" with event "onAdClose". When data is null, the "data" key is left out rather
     * than set to null.
     */
    public void sendAdEvent(String instanceId, String event, WritableMap data) {
        WritableMap params = Arguments.createMap();
        params.putString("instanceId", instanceId);
        params.putString("event", event);
        if (data != null) {
            params.putMap("data", data);
        }
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_AD, params);
    }

    /**
     * Each call returns a new listener that feeds this dispatcher; the pre-init callback emits
     * nothing.
     */
    public WMNetworkInitListener createNetworkInitListener() {
        return new WMNetworkInitListener() {
            @Override
            public void onNetworkInitSuccess(int adnId) {
                dispatchNetworkInitSuccess(adnId);
            }

            @Override
            public void onNetworkInitFailed(int adnId, int errorCode, String error) {
                // Code and text are joined into one string, so code 3 with text "timeout" is sent
                // as "3: timeout".
                dispatchNetworkInitError(adnId, errorCode + ": " + error);
            }

            @Override
            public void onNetworkInitBefore(int adnId, Object extra) {
            }
        };
    }

    private void dispatchNetworkInitSuccess(int adnId) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(
                        EVENT_NETWORK_INIT_SUCCESS,
                        WindMillSdkCallbackPayloads.networkInitSuccess(adnId));
    }

    private void dispatchNetworkInitError(int adnId, String error) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(
                        EVENT_NETWORK_INIT_ERROR,
                        WindMillSdkCallbackPayloads.networkInitError(adnId, error));
    }
}
