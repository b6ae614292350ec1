/*
 * Singleton that pushes ad lifecycle events from native code to JavaScript on the device event
 * channel named updateEvents. setReactContext must be called before any sendAdEvent call, because
 * emission reads the stored context directly, and a null context fails there with a
 * NullPointerException. Each event map carries a name field. When ad info is given, it also
 * carries the platform, the ecpm values and the posId. Any extra entries are merged on top.
 */
package cn.zalretro.adsuyidemo.adsuyi.rn.manager;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class SendEventManager {

    private static SendEventManager instance;

    private ReactApplicationContext mReactContext;

    public static SendEventManager getInstance() {
        // The outer null check skips the lock once the instance exists, and the inner check stops
        // two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SendEventManager.class) {
                if (instance == null) {
                    instance = new SendEventManager();
                }
            }
        }

        return instance;
    }

    public void setReactContext(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    public void sendAdEvent(String eventName, ADSuyiAdInfo adInfo) {
        // This overload sends no extra fields, only the name and any ad info.
        sendAdEvent(eventName, adInfo, null);
    }

    /**
     * Extra map entries are merged last, so a key such as name or ecpm in map replaces the value
     * built from eventName or adInfo.
     */
    public void sendAdEvent(String eventName, ADSuyiAdInfo adInfo, WritableMap map) {
        WritableMap WeatherReportMap = Arguments.createMap();
        WeatherReportMap.putString("name", eventName);
        // With null adInfo, the event holds only name plus any merged entries.
        if (adInfo != null) {
            WeatherReportMap.putString("platformName", adInfo.getPlatform());
            WeatherReportMap.putString("ecpmPrecision", adInfo.getEcpmPrecision());
            WeatherReportMap.putDouble("ecpm", adInfo.getECPM());
            WeatherReportMap.putString("posId", adInfo.getPosId());
        }
        if (map != null) {
            WeatherReportMap.merge(map);
        }
        ReactContext reactContext = mReactContext;
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("updateEvents", WeatherReportMap);//updateEvents为自定义事件名称，js端通过DeviceEventEmitter进行接收
    }
}
