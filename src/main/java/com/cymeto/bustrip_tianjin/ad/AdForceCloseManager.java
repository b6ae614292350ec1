/*
 * Watches every activity lifecycle event in the application. After arm() is called, it waits for
 * the next activity whose class name is on a fixed list of interstitial ad pages and adds a close
 * button at the bottom centre of that page's content frame. A click reports the stored placement
 * id to the listener, disarms, and asks the ad page to go back, finishing it 200 ms later if it is
 * still alive. State is only touched on the main thread: arm() and disarm() move there, and
 * lifecycle callbacks and posted runnables already run there. Until initialize() runs,
 * getInstance() returns null and no callbacks are registered.
 */
package com.cymeto.bustrip_tianjin.ad;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 插屏广告强制关闭按钮管理器。
 *
 * arm() 预约下一次插屏广告 Activity；该 Activity 出现后插入强制关闭按钮，
 * 点击后通知监听方并关闭广告 Activity，发起 arm() 的宿主 Activity 不受影响。
 */
public final class AdForceCloseManager implements Application.ActivityLifecycleCallbacks {

  private static final String TAG = "AdForceClose";
  /**
   * Marks the inserted view so a later attach attempt on the same page finds it with
   * findViewWithTag instead of adding a second button.
   */
  private static final String CLOSE_BUTTON_TAG = "tjbus_interstitial_close_button";
  /**
   * How long arm() waits, in milliseconds (30 s), for a button to appear before armTimeoutRunnable
   * drops the arm.
   */
  private static final long WAIT_FOR_AD_ACTIVITY_MS = 30_000L;

  /**
   * Called once per click on a close button, before the ad page is asked to close, with the
   * placement id from the latest arm().
   */
  public interface ForceCloseListener {
    void onForceCloseRequested(String placementId);
  }

  /**
   * Created once by initialize() under double-checked locking; volatile so another thread calling
   * getInstance() sees the fully built object.
   */
  private static volatile AdForceCloseManager instance;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Maps each ad page to the button added to it. Weak keys let a destroyed page drop out of the
   * map. An empty map means no button is showing, which both the timeout and onActivityDestroyed
   * test.
   */
  private final Map<Activity, View> attachedButtons = new WeakHashMap<>();
  /**
   * This gives up only when no button is attached. Once a button exists, the arm lasts until the
   * ad page is closed or disarm() runs. placementId is not cleared here.
   */
  private final Runnable armTimeoutRunnable = () -> {
    if (attachedButtons.isEmpty()) {
      armed = false;
      hostActivity = null;
      Log.w(TAG, "等待广告 Activity 超时，未发现支持的插屏广告页面");
    }
  };

  /**
   * True from arm() until disarm, a close click, a timeout with no button, or destruction of the
   * last page with a button; the first attach check and each delayed attach re-check it.
   */
  private boolean armed;
  private String placementId;
  /**
   * The activity that called arm(); it never gets a button, even if its class is on the supported
   * list. Held weakly so arming does not keep that page alive.
   */
  private WeakReference<Activity> hostActivity;
  /**
   * Weak, so the listener must be held strongly elsewhere; once it is collected, clicks notify no
   * one.
   */
  private WeakReference<ForceCloseListener> forceCloseListener;

  private AdForceCloseManager() {}

  /**
   * Only the first call registers lifecycle callbacks on the given application; later calls ignore
   * their argument and return the same instance.
   */
  public static AdForceCloseManager initialize(Application application) {
    if (instance == null) {
      synchronized (AdForceCloseManager.class) {
        if (instance == null) {
          instance = new AdForceCloseManager();
          application.registerActivityLifecycleCallbacks(instance);
        }
      }
    }
    return instance;
  }

  /**
   * Returns null until initialize() has run; the React module checks for that before each use.
   */
  public static AdForceCloseManager getInstance() {
    return instance;
  }

  public void arm(Activity activity, String placement) {
    // Runs on the main thread so field updates cannot race lifecycle callbacks. Clearing first
    // drops any pending timeout and any buttons from an earlier arm, so one timeout is pending at
    // most and only the newest placement id is reported.
    runOnMainThread(() -> {
      disarmInternal();
      armed = true;
      hostActivity = new WeakReference<>(activity);
      placementId = placement;
      mainHandler.postDelayed(armTimeoutRunnable, WAIT_FOR_AD_ACTIVITY_MS);
      Log.d(TAG, "已启用，等待下一次插屏广告 Activity");
    });
  }

  /**
   * Replaces any earlier listener; unlike arm(), this does not move to the main thread.
   */
  public void setForceCloseListener(ForceCloseListener listener) {
    forceCloseListener = new WeakReference<>(listener);
  }

  public void disarm() {
    runOnMainThread(this::disarmInternal);
  }

  /**
   * Resets every arm field, cancels the timeout and takes each recorded button out of its parent,
   * looping over a copy of the values before the map is cleared.
   */
  private void disarmInternal() {
    armed = false;
    hostActivity = null;
    placementId = null;
    mainHandler.removeCallbacks(armTimeoutRunnable);
    for (View button : new ArrayList<>(attachedButtons.values())) {
      // A button whose page has already dropped it has no parent and is just forgotten.
      ViewGroup parent = button.getParent() instanceof ViewGroup ? (ViewGroup) button.getParent() : null;
      if (parent != null) parent.removeView(button);
    }
    attachedButtons.clear();
  }

  /**
   * Attach is tried at creation, start and resume; the tag check in attachCloseButton turns the
   * repeats into bringToFront calls rather than new buttons.
   */
  @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { tryAttachCloseButton(activity); }
  @Override public void onActivityStarted(Activity activity) { tryAttachCloseButton(activity); }
  @Override public void onActivityResumed(Activity activity) { tryAttachCloseButton(activity); }
  @Override public void onActivityPaused(Activity activity) {}
  @Override public void onActivityStopped(Activity activity) {}
  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
  /**
   * Removing the entry keeps the map empty after the ad is gone. The arm timeout relies on that to
   * expire the arm; once the last ad page with a button is gone, closed by its own controls, the
   * arm ends here.
   */
  @Override public void onActivityDestroyed(Activity activity) {
    if (attachedButtons.remove(activity) != null && attachedButtons.isEmpty()) disarmInternal();
  }

  private void tryAttachCloseButton(Activity activity) {
    // Skips pages when not armed or already finishing, and skips the host page, so arming from a
    // screen never decorates that screen.
    if (!armed || activity == null || activity.isFinishing()) return;
    Activity appActivity = hostActivity == null ? null : hostActivity.get();
    if (activity == appActivity) return;

    String className = activity.getClass().getName();
    if (!isSupportedInterstitialActivity(className)) return;

    // Three attempts, at 0, 350 and 1000 ms, cover pages that fill their content view late.
    // Whichever runs first adds the button; the later ones only bring it to the front, above views
    // the page added in between.
    attachCloseButton(activity, 0);
    attachCloseButton(activity, 350);
    attachCloseButton(activity, 1000);
  }

  private void attachCloseButton(Activity activity, long delayMs) {
    View decorView = activity.getWindow().getDecorView();
    decorView.postDelayed(() -> {
      // Checked again when the post runs, because the arm may have ended or the page closed during
      // the delay; isDestroyed exists only from API 17.
      if (!armed || activity.isFinishing()) return;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) return;

      View contentView = activity.findViewById(android.R.id.content);
      // The button relies on FrameLayout gravity and margins, so any other root type is logged and
      // left alone.
      if (!(contentView instanceof FrameLayout)) {
        Log.w(TAG, "广告根视图类型不受支持: " + activity.getClass().getName());
        return;
      }
      FrameLayout container = (FrameLayout) contentView;
      View existing = container.findViewWithTag(CLOSE_BUTTON_TAG);
      if (existing != null) {
        existing.bringToFront();
        return;
      }

      TextView button = createCloseButton(activity);
      // Sizes are in dp: a 230 by 58 dp pill, centred horizontally and 48 dp above the bottom
      // edge.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(activity, 230), dp(activity, 58));
      params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
      params.bottomMargin = dp(activity, 48);
      container.addView(button, params);
      button.bringToFront();
      // Recording the page lets disarmInternal remove the button later and lets
      // onActivityDestroyed end the arm when this page goes away.
      attachedButtons.put(activity, button);
      Log.i(TAG, "已添加插屏广告关闭按钮: " + activity.getClass().getName());
    }, delayMs);
  }

  private TextView createCloseButton(Activity activity) {
    TextView button = new TextView(activity);
    button.setTag(CLOSE_BUTTON_TAG);
    button.setText("点击关闭广告");
    button.setTextColor(Color.WHITE);
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    button.setGravity(Gravity.CENTER);
    button.setContentDescription("关闭广告");
    button.setClickable(true);
    button.setFocusable(true);
    button.setElevation(dp(activity, 16));

    GradientDrawable background = new GradientDrawable();
    background.setColor(Color.rgb(28, 28, 28));
    // 29 dp is half the 58 dp button height, so both ends are fully rounded.
    background.setCornerRadius(dp(activity, 29));
    background.setStroke(dp(activity, 2), Color.rgb(255, 145, 0));
    button.setBackground(background);

    button.setOnClickListener(view -> {
      view.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED);
      closeAdActivity(activity);
    });
    return button;
  }

  /**
   * Order matters. The listener is told while placementId is still set, because disarmInternal
   * then clears it and removes the button. onBackPressed lets the ad page close itself; a check
   * 200 ms later finishes it directly, with no exit animation, if it is neither finishing nor
   * destroyed.
   */
  private void closeAdActivity(Activity activity) {
    Log.i(TAG, "用户点击强制关闭插屏广告: " + activity.getClass().getName());
    notifyForceCloseRequested();
    disarmInternal();
    activity.onBackPressed();

    mainHandler.postDelayed(() -> {
      if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) return;
      Log.w(TAG, "SDK 未响应返回键，强制结束广告 Activity");
      activity.finish();
      activity.overridePendingTransition(0, 0);
    }, 200);
  }

  /**
   * Sends the value passed to the latest arm(), which may itself be null.
   */
  private void notifyForceCloseRequested() {
    ForceCloseListener listener = forceCloseListener == null ? null : forceCloseListener.get();
    if (listener != null) listener.onForceCloseRequested(placementId);
  }

  /**
   * Two prefixes cover whole families of class names; every other page must match one of the exact
   * names below, and anything else is logged at debug level and rejected.
   */
  private boolean isSupportedInterstitialActivity(String className) {
    if (className.startsWith("com.velrilio.sdk.host.stub.StubActivity")) return true;
    if (className.startsWith("com.tapsdk.tapad.stub.activity.Stub_")) return true;
    switch (className) {
      // Sigmob
      case "com.sigmob.sdk.base.common.TransparentAdActivity":
      case "com.sigmob.sdk.base.common.AdActivity":
      case "com.sigmob.sdk.base.common.LandscapeAdActivity":
      case "com.sigmob.sdk.base.common.LandscapeTransparentAdActivity":
      case "com.sigmob.sdk.base.common.PortraitAdActivity":
      case "com.sigmob.sdk.base.common.PortraitTransparentAdActivity":

      // 穿山甲
      case "com.bytedance.sdk.openadsdk.core.component.reward.activity.TTFullScreenVideoActivity":
      case "com.bytedance.sdk.openadsdk.core.component.reward.activity.TTFullScreenVideoLandscapeActivity":

      // 广点通 / 优量汇
      case "com.qq.e.ads.ADActivity":
      case "com.qq.e.ads.PortraitADActivity":
      case "com.qq.e.ads.LandscapeADActivity":
      case "com.qq.e.ads.DialogActivity":

      // 百度 / 美数
      case "com.baidu.mobads.sdk.api.AppActivity":
      case "com.baidu.mobads.sdk.api.BdShellActivity":
      case "com.meishu.sdk.activity.SdkInterstitialActivity":

      // 快手
      case "com.kwad.sdk.api.proxy.app.KsFullScreenVideoActivity":
      case "com.kwad.sdk.api.proxy.app.KsFullScreenLandScapeVideoActivity":

      // 荣耀
      case "com.hihonor.adsdk.interstitial.InterstitialActivity":

      // Mercury
      case "com.mercury.sdk.activity.InterstitialLandscapeActivity":
      case "com.mercury.sdk.activity.InterstitialPortraitActivity":

      // Klevin
      case "com.tencent.klevin.ads.view.InterstitialAdActivity":
      case "com.tencent.klevin.ads.view.InterstitialWebAdActivity":

      // Octopus / BeiZi
      case "com.octopus.ad.AdActivity":
      case "com.octopus.ad.TransparentActivity":
      case "com.beizi.fusion.asnp.adn.ad.widget.activity.ASNPAdActivity":
      case "com.beizi.ad.v2.activity.BeiZiNewInterstitialActivity":
        return true;
      default:
        Log.d(TAG, "已忽略非插屏广告 Activity: " + className);
        return false;
    }
  }

  /**
   * Runs inline when already on the main looper, so the new state is visible at once; from other
   * threads the work is queued and takes effect later.
   */
  private void runOnMainThread(Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      mainHandler.post(runnable);
    }
  }

  /**
   * Converts dp to pixels using display density, rounded; for example, 48 dp at density 2.75 gives
   * 132 px.
   */
  private static int dp(Activity activity, int value) {
    return Math.round(value * activity.getResources().getDisplayMetrics().density);
  }
}
