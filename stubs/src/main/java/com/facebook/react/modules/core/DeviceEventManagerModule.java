// Stand-in for React Native's DeviceEventManagerModule: only the JS module interface that native
// code emits device events through (ReactContext.getJSModule records each emit).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
