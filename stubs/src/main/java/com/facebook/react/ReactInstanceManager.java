// Stand-in for React Native's ReactInstanceManager: builds the ReactApplicationContext, creates the
// native modules and view managers of every package, keeps them by name and tells the context which
// activity is in front. It runs no JavaScript.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
  private final Application mApplication;
  private final List<ReactPackage> mPackages;
  private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
  private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
  private ReactApplicationContext mReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    mApplication = application;
    mPackages = packages;
  }

  public synchronized ReactApplicationContext getOrCreateReactContext() {
    if (mReactContext == null) {
      mReactContext = new ReactApplicationContext(mApplication);
      for (ReactPackage reactPackage : mPackages) {
        for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
          // A later module with the same name replaces the earlier one here, where React Native
          // throws unless overriding is allowed.
          mModules.put(module.getName(), module);
        }
        for (ViewManager manager : reactPackage.createViewManagers(mReactContext)) {
          mViewManagers.put(manager.getName(), manager);
        }
      }
      mReactContext.setNativeModules(mModules.values());
    }
    return mReactContext;
  }

  public ReactApplicationContext getCurrentReactContext() {
    return mReactContext;
  }

  public Map<String, NativeModule> getNativeModules() {
    return mModules;
  }

  public Map<String, ViewManager> getViewManagers() {
    return mViewManagers;
  }

  public void onHostResume(Activity activity) {
    // Creates the context if none exists yet, which React Native's onHostResume does not do.
    getOrCreateReactContext().onHostResume(activity);
  }
}
