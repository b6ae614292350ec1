/*
 * Exposes an analytics logger to React Native JavaScript under the module name "AppLogMoudle",
 * forwarding lifecycle, page and event calls to MobclickAgent, which turns each one into an HTTP
 * GET request. The constructor hands the context to MobclickAgent before JavaScript can call
 * anything, so the page calls, which pass no context, still find one stored there.
 */
package com.cymeto.bustrip_tianjin;

import com.welvozo.applog.MobclickAgent;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

public class AppLogMoudle extends ReactContextBaseJavaModule {

    public ReactApplicationContext nowReactContext;

    public AppLogMoudle(ReactApplicationContext reactContext) {
        super(reactContext);
        nowReactContext = reactContext;
        // Stores the context statically in MobclickAgent, where URL building later reads the app's
        // meta-data, version and device id from it.
        MobclickAgent.updateOnlineConfig(reactContext);
    }

    @Override
    public String getName() {
        return "AppLogMoudle";
    }

    @ReactMethod
    public void init() {
    }

    @ReactMethod
    public void onResume() {
        MobclickAgent.onResume(getReactApplicationContext());
    }

    @ReactMethod
    public void onPause() {
        MobclickAgent.onPause(getReactApplicationContext());
    }

    @ReactMethod
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @ReactMethod
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @ReactMethod
    public void onEvent(String eventid) {

        MobclickAgent.onEvent(getReactApplicationContext(), eventid);
    }
    @ReactMethod
    public void onEvent2(String eventid, ReadableMap valHashMap) {
        // The bridge map is copied into a HashMap, and MobclickAgent sends each entry as its own
        // request, so a map with two keys produces two requests.
        MobclickAgent.onEvent(getReactApplicationContext(), eventid, new HashMap(valHashMap.toHashMap()));
    }

    /**
     * Copies each entry into a new WritableMap as a string value; an empty map gives an empty
     * WritableMap.
     */
    private WritableMap getWritableMap(Map<String, String> map) {
        WritableMap writableMap = Arguments.createMap();
        // 遍历Map
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // 添加数据
            writableMap.putString(entry.getKey(), entry.getValue());
        }
        return writableMap;
    }

}
