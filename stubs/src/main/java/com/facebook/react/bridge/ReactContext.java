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
import java.util.List;

public class ReactContext extends ContextWrapper {
  public final List<Object[]> jsCalls = Collections.synchronizedList(new ArrayList<>());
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
}
