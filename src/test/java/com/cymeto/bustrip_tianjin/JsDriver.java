package com.cymeto.bustrip_tianjin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Plays the absent JavaScript side: brings the app up from its manifest, then calls a registered
 * module's @ReactMethod by name, as the bridge would, and collects every answer that comes back
 * (callback, promise, JS module call such as a device event, a screen it opens), each as {kind,
 * values...}.
 */
public class JsDriver {
  public final ActivityController<MainActivity> activity;
  public final ReactInstanceManager instanceManager;
  public final ReactContext reactContext;
  private final List<Object[]> answers = Collections.synchronizedList(new ArrayList<>());
  private int jsCallsSeen;

  public JsDriver() {
    activity = Robolectric.buildActivity(MainActivity.class).setup();
    idle(Duration.ZERO);
    instanceManager = ((ReactApplication) activity.get().getApplication()).getReactNativeHost()
        .getReactInstanceManager();
    reactContext = instanceManager.getCurrentReactContext();
  }

  /** Runs one line "Module.method [json args]" and returns the answers that came since the last call. */
  public List<Object[]> call(String line) throws Exception {
    line = line.trim();
    int space = line.indexOf(' ');
    String name = space < 0 ? line : line.substring(0, space);
    List<Object> json = JSON.parseArray(space < 0 ? "[]" : line.substring(space + 1));
    NativeModule module = instanceManager.getNativeModules().get(name.substring(0, name.indexOf('.')));
    String methodName = name.substring(name.indexOf('.') + 1);
    Method method = null;
    // As the bridge does, any @ReactMethod counts, private ones too.
    for (Method m : module.getClass().getDeclaredMethods()) {
      if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)) method = m;
    }
    if (method == null) throw new NoSuchMethodException(name);
    method.setAccessible(true);
    Class<?>[] types = method.getParameterTypes();
    Object[] args = new Object[types.length];
    int next = 0;
    boolean waits = false;
    for (int i = 0; i < types.length; i++) {
      if (types[i] == Callback.class) {
        waits = true;
        args[i] = (Callback) values -> answers.add(answer("callback", values));
      } else if (types[i] == Promise.class) {
        waits = true;
        args[i] = new Promise() {
          @Override public void resolve(Object value) { answers.add(answer("resolve", value)); }
          @Override public void reject(String code, String message) { answers.add(answer("reject", code, message)); }
          @Override public void reject(String code, String message, Throwable e) { answers.add(answer("reject", code, message, e)); }
        };
      } else {
        args[i] = toJava(types[i], next < json.size() ? json.get(next++) : null);
      }
    }
    Object returned = method.invoke(module, args);
    // A synchronous method's value goes straight back to JS.
    if (method.getReturnType() != void.class) answers.add(answer("return", returned));
    return collect(waits);
  }

  /** Creates a view as the UI manager would: through the named view manager, then each prop by its @ReactProp setter. */
  public View view(String managerName, Map<String, Object> props) throws Exception {
    View view = instanceManager.getViewManagers().get(managerName)
        .createView(new ThemedReactContext((ReactApplicationContext) reactContext, activity.get()));
    // Its React tag, which its direct events name.
    view.setId(View.generateViewId());
    props(managerName, view, props);
    return view;
  }

  /** Sets props of a view the named view manager made, each by its @ReactProp setter. */
  public void props(String managerName, View view, Map<String, Object> props) throws Exception {
    ViewManager manager = instanceManager.getViewManagers().get(managerName);
    for (Map.Entry<String, Object> prop : props.entrySet()) {
      for (Method m : manager.getClass().getMethods()) {
        ReactProp annotation = m.getAnnotation(ReactProp.class);
        if (annotation != null && annotation.name().equals(prop.getKey())) {
          m.invoke(manager, view, toJava(m.getParameterTypes()[1], prop.getValue()));
        }
      }
    }
  }

  /** The answers that came since the last call; waits for one if {@code waits}. */
  public List<Object[]> collect(boolean waits) throws InterruptedException {
    // Answers from other threads arrive through the main looper: wait up to 5 s for the first,
    // then until none has come for 500 ms.
    long end = System.currentTimeMillis() + 5_000;
    long quietSince = System.currentTimeMillis();
    int seen = 0;
    while (System.currentTimeMillis() < end) {
      idle(Duration.ofMillis(10));
      Thread.sleep(10);
      // A screen the app opens (another app's page, say) shows as "startActivity".
      for (Intent started; (started = shadowOf(activity.get().getApplication()).getNextStartedActivity()) != null; ) {
        answers.add(answer("startActivity", started.toUri(0)));
      }
      synchronized (reactContext.jsCalls) {
        for (; jsCallsSeen < reactContext.jsCalls.size(); jsCallsSeen++) {
          Object[] call = reactContext.jsCalls.get(jsCallsSeen);
          answers.add(answer(call[0].toString(), Arrays.copyOfRange(call, 1, call.length)));
        }
      }
      if (answers.size() != seen) {
        seen = answers.size();
        quietSince = System.currentTimeMillis();
      } else if ((seen > 0 || !waits) && System.currentTimeMillis() - quietSince > 500) {
        break;
      }
    }
    synchronized (answers) {
      List<Object[]> drained = new ArrayList<>(answers);
      answers.clear();
      return drained;
    }
  }

  public static void idle(Duration duration) {
    shadowOf(Looper.getMainLooper()).idleFor(duration);
  }

  /** One answer as a printable line: its kind and its values as JSON. */
  public static String print(Object[] answer) {
    List<Object> values = new ArrayList<>();
    for (int i = 1; i < answer.length; i++) values.add(plain(answer[i]));
    return answer[0] + " " + new JSONArray(values);
  }

  private static Object[] answer(String kind, Object... values) {
    Object[] answer = new Object[values.length + 1];
    answer[0] = kind;
    System.arraycopy(values, 0, answer, 1, values.length);
    return answer;
  }

  private static Object plain(Object value) {
    if (value instanceof JavaOnlyMap) return ((JavaOnlyMap) value).toHashMap();
    if (value instanceof JavaOnlyArray) return ((JavaOnlyArray) value).toArrayList();
    if (value instanceof Throwable) return value.toString();
    return value;
  }

  private static Object toJava(Class<?> type, Object json) {
    if (json == null) return type.isPrimitive() ? (type == boolean.class ? false : 0) : null;
    if (type == int.class || type == Integer.class) return ((Number) json).intValue();
    if (type == double.class || type == Double.class) return ((Number) json).doubleValue();
    if (type == float.class || type == Float.class) return ((Number) json).floatValue();
    if (type == boolean.class || type == Boolean.class) return json;
    if (type == String.class) return json.toString();
    // JSON objects and arrays become bridge maps and arrays as the bridge makes them.
    if (json instanceof Map) return Arguments.makeNativeMap((Map<String, Object>) json);
    if (json instanceof List) return Arguments.makeNativeArray((List) json);
    return json;
  }
}
