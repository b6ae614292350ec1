// Stand-in for React Native's ReactContext. There is no JS engine: every call native code makes on
// a JS module (a device event, a view event) is kept in jsCalls, as {method name, args...}, where
// the start and the tests read it.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  public final List<Object[]> jsCalls = Collections.synchronizedList(new ArrayList<>());
  private final List<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArrayList<>();
  private final Map<Class<?>, NativeModule> mNativeModules = new HashMap<>();
  private WeakReference<Activity> mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
        new Class<?>[] {jsInterface}, (proxy, method, args) -> {
          List<Object> call = new ArrayList<>();
          call.add(method.getName());
          if (args != null) Collections.addAll(call, args);
          jsCalls.add(call.toArray());
          return null;
        }));
  }

  public boolean hasActiveCatalystInstance() {
    return true;
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity == null ? null : mCurrentActivity.get();
  }

  public void setCurrentActivity(Activity activity) {
    mCurrentActivity = new WeakReference<>(activity);
  }

  /** The host activity is in front: it becomes the current one and the listeners are told. */
  public void onHostResume(Activity activity) {
    setCurrentActivity(activity);
    for (LifecycleEventListener listener : mLifecycleEventListeners) listener.onHostResume();
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    mLifecycleEventListeners.add(listener);
  }

  public void removeLifecycleEventListener(LifecycleEventListener listener) {
    mLifecycleEventListeners.remove(listener);
  }

  /** Keeps the modules the instance manager created, for getNativeModule. */
  public void setNativeModules(Iterable<NativeModule> modules) {
    for (NativeModule module : modules) mNativeModules.put(module.getClass(), module);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    return nativeModuleInterface.cast(mNativeModules.get(nativeModuleInterface));
  }
}
