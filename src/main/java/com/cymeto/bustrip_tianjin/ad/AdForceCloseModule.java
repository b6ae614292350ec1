/*
 * Lets React Native JavaScript use the force-close manager. JavaScript arms it before showing an
 * interstitial, passing a placement id, or cancels it. A click on the close button comes back as
 * an "AdForceCloseRequested" device event carrying that id. Each call does nothing if the manager
 * was never initialized.
 */
package com.cymeto.bustrip_tianjin.ad;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public final class AdForceCloseModule extends ReactContextBaseJavaModule
    implements AdForceCloseManager.ForceCloseListener {

  /**
   * Registers itself as the manager's listener; the manager holds it weakly, and a later module
   * instance replaces it.
   */
  public AdForceCloseModule(ReactApplicationContext reactContext) {
    super(reactContext);
    AdForceCloseManager manager = AdForceCloseManager.getInstance();
    if (manager != null) manager.setForceCloseListener(this);
  }

  @Override
  public String getName() {
    return "AdForceCloseModule";
  }

  @ReactMethod
  public void prepareForInterstitial(String placementId) {
    AdForceCloseManager manager = AdForceCloseManager.getInstance();
    // Uses the activity current at call time as the host, so the screen that shows the ad never
    // gets a button itself.
    if (manager != null) manager.arm(getCurrentActivity(), placementId);
  }

  @ReactMethod
  public void cancelInterstitial() {
    AdForceCloseManager manager = AdForceCloseManager.getInstance();
    if (manager != null) manager.disarm();
  }

  @Override
  public void onForceCloseRequested(String placementId) {
    ReactApplicationContext reactContext = getReactApplicationContext();
    // Drops the event when no JavaScript runtime is active to receive it.
    if (!reactContext.hasActiveCatalystInstance()) return;

    WritableMap payload = Arguments.createMap();
    payload.putString("placementId", placementId);
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("AdForceCloseRequested", payload);
  }
}
