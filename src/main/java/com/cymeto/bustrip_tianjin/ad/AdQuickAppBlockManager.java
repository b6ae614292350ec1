/*
 * Filters every activity start in the process by using reflection to swap the ActivityThread's
 * Instrumentation for a proxy that inspects each intent first. An intent is dropped, with null
 * returned to the starter, when three things hold: the global switch is on, the intent looks like
 * a quick-app jump, and either a listed ad SDK package started it or named it as the target, or
 * the intent carries a dedicated quick-app scheme or address. install() needs to succeed once,
 * early; after that, further calls do nothing.
 */
package com.cymeto.bustrip_tianjin.ad;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * 广告快应用跳转拦截器。
 *
 * <p>通过反射把 ActivityThread 的 {@link android.app.Instrumentation} 替换为代理，
 * 在 {@code execStartActivity} 中识别快应用跳转；判定需要拦截时直接返回 null，
 * 目标 Activity 不会被启动。
 */
public final class AdQuickAppBlockManager {

  private static final String TAG = "AdQuickAppBlock";

  /** 总开关，默认开启。 */
  private static volatile boolean enabled = true;

  /**
   * Holds the Instrumentation that ActivityThread had before the swap; starts that are not blocked
   * are handed to it.
   */
  static final class InstrumentationProxy extends Instrumentation {
    private final Instrumentation mInstrumentation;

    InstrumentationProxy(Instrumentation instrumentation) {
      mInstrumentation = instrumentation;
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
        throws InstantiationException, IllegalAccessException, ClassNotFoundException {
      // Activity creation goes straight to the wrapped instance.
      return mInstrumentation.newActivity(cl, className, intent);
    }

    // 隐藏 API，未拦截时通过反射转发给原 Instrumentation
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                            Activity target, Intent intent, int requestCode,
                                            Bundle options) {
      // A blocked jump or a missing hidden method ends in null. An exception from the real start
      // (no activity for the intent, say) goes back to the caller, as it would without the proxy.
      try {
        // The component and data of every start are logged, whether it is blocked or not.
        ComponentName component = intent != null ? intent.getComponent() : null;
        if (component != null) {
          Log.d(TAG, "execStartActivity component=" + component.getClassName()
              + " package=" + component.getPackageName());
        }
        if (intent != null) {
          Log.d(TAG, "execStartActivity scheme=" + intent.getScheme()
              + " data=" + intent.getData());
        }
        // Returning null without calling the real start means nothing is launched and the caller
        // gets no result.
        if (shouldBlock(who, target, intent)) {
          return null;
        }

        // The real method is hidden from the public SDK, so it is looked up by its seven-parameter
        // signature on every call and invoked on the wrapped instance.
        Method origin = Instrumentation.class.getDeclaredMethod(
            "execStartActivity",
            Context.class, IBinder.class, IBinder.class, Activity.class,
            Intent.class, int.class, Bundle.class);
        origin.setAccessible(true);
        // Exceptions from the real start arrive wrapped in InvocationTargetException.
        return (ActivityResult) origin.invoke(mInstrumentation, who, contextThread, token,
            target, intent, requestCode, options);
      } catch (InvocationTargetException e) {
        // A RuntimeException cause is rethrown unwrapped; a checked cause or an Error is only
        // logged, and the method returns null.
        if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
        Log.e(TAG, "execStartActivity invoke failed", e);
      } catch (NoSuchMethodException | IllegalAccessException e) {
        Log.e(TAG, "execStartActivity invoke failed", e);
      } catch (Throwable t) {
        Log.e(TAG, "execStartActivity unexpected", t);
      }
      return null;
    }
  }

  private static volatile AdQuickAppBlockManager instance;
  /**
   * Set only after the hook succeeds, so a later install() call can retry a failed one.
   */
  private static volatile boolean hooked;

  private AdQuickAppBlockManager() {}

  /**
   * Creates the single instance lazily with double-checked locking; the switches it uses are all
   * static.
   */
  public static AdQuickAppBlockManager getInstance() {
    if (instance == null) {
      synchronized (AdQuickAppBlockManager.class) {
        if (instance == null) instance = new AdQuickAppBlockManager();
      }
    }
    return instance;
  }

  /** 总开关开 / 关。 */
  public static void setEnabled(boolean value) {
    enabled = value;
    Log.i(TAG, "setEnabled=" + value);
  }

  public static boolean isEnabled() {
    return enabled;
  }

  /**
   * A failure is logged and swallowed, leaving hooked false and activity starts unfiltered.
   */
  public void install(Application application) {
    if (hooked) return;
    synchronized (AdQuickAppBlockManager.class) {
      if (hooked) return;
      try {
        hookStartActivity();
        hooked = true;
        Log.i(TAG, "Instrumentation hook installed");
      } catch (Throwable t) {
        Log.e(TAG, "Instrumentation hook failed", t);
      }
    }
  }

  /**
   * Reads the process-wide ActivityThread from its static sCurrentActivityThread field, then
   * replaces its mInstrumentation with a proxy wrapping the old value. Any reflection failure is
   * thrown to install().
   */
  private static void hookStartActivity() throws Exception {
    Class<?> activityThreadCls = Class.forName("android.app.ActivityThread");
    Field currentThreadField = activityThreadCls.getDeclaredField("sCurrentActivityThread");
    currentThreadField.setAccessible(true);
    Object activityThread = currentThreadField.get(null);

    Field mInstrumentationField = activityThreadCls.getDeclaredField("mInstrumentation");
    mInstrumentationField.setAccessible(true);
    Instrumentation original = (Instrumentation) mInstrumentationField.get(activityThread);

    mInstrumentationField.set(activityThread, new InstrumentationProxy(original));
  }

  /** 类名是否属于已知广告 SDK 的包名前缀。 */
  static boolean isAdSdkActivity(String activityName) {
    // A prefix test on a full class name; null or empty names never match.
    if (TextUtils.isEmpty(activityName)) return false;
    return activityName.startsWith("com.velrilio.")
        || activityName.startsWith("com.czhj.")
        || activityName.startsWith("com.sigmob.")
        || activityName.startsWith("com.bytedance.sdk.openadsdk.")
        || activityName.startsWith("com.bytedance.sdk.dp.")
        || activityName.startsWith("com.qq.e.")
        || activityName.startsWith("com.baidu.mobads.")
        || activityName.startsWith("com.kwad.sdk.")
        || activityName.startsWith("com.hihonor.adsdk.")       // 荣耀
        || activityName.startsWith("com.huawei.hms.ads.")      // 华为 HMS Ads
        || activityName.startsWith("com.huawei.openalliance.ad.")
        || activityName.startsWith("com.mercury.sdk.")
        || activityName.startsWith("com.octopus.ad.")
        || activityName.startsWith("com.beizi.")
        || activityName.startsWith("com.tencent.klevin.")
        || activityName.startsWith("com.meishu.sdk.")
        || activityName.startsWith("com.tapsdk.tapad.")        // TapAd
        || activityName.startsWith("com.miui.zeus.")
        || activityName.startsWith("com.xiaomi.ad.")
        || activityName.startsWith("com.vivo.mobilead.")
        || activityName.startsWith("com.opos.")
        || activityName.startsWith("com.heytap.msp.mobad.")
        || activityName.startsWith("cn.zalretro.")
        || activityName.startsWith("com.qumeng.")
        || activityName.startsWith("com.adscope.")
        || activityName.startsWith("com.billowlink.");
  }

  /**
   * 是否拦截此次 startActivity：开关开启且 Intent 是快应用跳转，并且
   * 调用方 Context、目标 Activity 或 component 属于广告 SDK，
   * 或者 Intent 使用专用快应用 scheme。
   */
  static boolean shouldBlock(Context who, Activity target, Intent intent) {
    // Cheap checks come first: a disabled switch or a non-quick-app intent returns before any
    // class names are read.
    if (!enabled || intent == null) return false;
    if (!isQuickApp(intent)) return false;
    String whoCls = who != null ? who.getClass().getName() : null;
    String targetCls = target != null ? target.getClass().getName() : null;
    ComponentName comp = intent.getComponent();
    String compCls = comp != null ? comp.getClassName() : null;
    boolean sdkOrigin = isAdSdkActivity(whoCls) || isAdSdkActivity(targetCls) || isAdSdkActivity(compCls);
    if (!sdkOrigin && !isDedicatedQuickAppScheme(intent)) {
      return false;
    }
    Log.i(TAG, "block quick-app jump who=" + whoCls
        + " target=" + targetCls + " component=" + compCls
        + " data=" + intent.getData());
    return true;
  }

  /** 专用快应用 scheme、hapjs.org 主机或 URL 中含快应用标识。 */
  private static boolean isDedicatedQuickAppScheme(Intent intent) {
    // Unlike isQuickApp, any URL with a hapjs.org host or a quick-app marker counts here whatever
    // its scheme, so a plain https link to hapjs.org is blocked even when app code starts it.
    String scheme = intent.getScheme();
    if (!TextUtils.isEmpty(scheme)) {
      String lower = scheme.toLowerCase();
      if (lower.startsWith("hap")
          || lower.startsWith("hnquickapp")
          || lower.startsWith("hwfastapp")
          || lower.startsWith("oaps")) {
        return true;
      }
    }

    Uri uri = intent.getData();
    if (uri != null) {
      String host = uri.getHost();
      if (!TextUtils.isEmpty(host) && host.startsWith("hapjs.org")) {
        return true;
      }
      String raw = uri.toString();
      if (!TextUtils.isEmpty(raw)) {
        String rawLower = raw.toLowerCase();
        if (rawLower.contains("hap://")
            || rawLower.contains("hnquickapp://")
            || rawLower.contains("hwfastapp://")
            || rawLower.contains("statres.quickapp.cn")
            || rawLower.contains("quickapp.cn")) {
          return true;
        }
      }
    }
    return false;
  }

  /** 是否快应用跳转（直接 scheme、hapjs.org 链接、应用市场 params 或浏览器类 scheme 携带的快应用地址）。 */
  static boolean isQuickApp(Intent intent) {
    if (intent == null) return false;
    Uri uri = intent.getData();
    String scheme = intent.getScheme();
    // A scheme starting with hap, hnquickapp, hwfastapp or oaps is enough by itself, even with no
    // data URI; a scheme such as happ matches too.
    if (!TextUtils.isEmpty(scheme)) {
      String lower = scheme.toLowerCase();
      if (lower.startsWith("hap")
          || lower.startsWith("hnquickapp")
          || lower.startsWith("hwfastapp")
          || lower.startsWith("oaps")) return true;
    }
    if (uri == null) return false;

    // http / intent 链接指向 hapjs.org
    String host = uri.getHost();
    if (!TextUtils.isEmpty(scheme)
        && (scheme.startsWith("http") || scheme.startsWith("intent"))
        && !TextUtils.isEmpty(host)
        && host.startsWith("hapjs.org")) {
      return true;
    }

    // hiapp / higame：query 含 params= 时解码后再检查
    String query = uri.getQuery();
    // Only app-market style schemes with a params= query are decoded. A malformed escape makes
    // URLDecoder throw, which is logged, and the check falls through to the browser test.
    if (!TextUtils.isEmpty(scheme)
        && (scheme.startsWith("hiapp") || scheme.startsWith("higame"))
        && !TextUtils.isEmpty(query)
        && query.contains("params=")) {
      try {
        String decoded = URLDecoder.decode(query, "UTF-8");
        if (containsQuickAppScheme(decoded)) return true;
      } catch (Exception e) {
        Log.w(TAG, "decode hiapp/higame query failed", e);
      }
    }

    // 浏览器类 scheme 且整个 URL 含快应用标识
    String raw = uri.toString();
    // A quick-app marker anywhere in the URL counts only when the scheme is one of these browser
    // or intent schemes; this marker list also includes hapjs.org.
    if (!TextUtils.isEmpty(raw) && containsQuickAppScheme(raw) && !TextUtils.isEmpty(scheme)) {
      String lower = scheme.toLowerCase();
      if (lower.startsWith("pictorial")
          || lower.startsWith("heytapbrowser")
          || lower.startsWith("mibrowser")
          || lower.startsWith("intent")) return true;
    }

    return false;
  }

  /**
   * A case-insensitive substring search; null or empty input returns false.
   */
  private static boolean containsQuickAppScheme(String s) {
    if (TextUtils.isEmpty(s)) return false;
    String lower = s.toLowerCase();
    return lower.contains("hap://")
        || lower.contains("hnquickapp://")
        || lower.contains("hwfastapp://")
        || lower.contains("hapjs.org")
        || lower.contains("statres.quickapp.cn")
        || lower.contains("quickapp.cn");
  }
}
