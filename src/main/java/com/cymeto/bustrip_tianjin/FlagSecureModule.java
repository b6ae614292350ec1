package com.cymeto.bustrip_tianjin;

import android.app.Activity;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class FlagSecureModule extends ReactContextBaseJavaModule {
  public ReactApplicationContext nowReactContext;

  public FlagSecureModule(@Nullable ReactApplicationContext nowReactContext) {
    super(nowReactContext);
    this.nowReactContext = nowReactContext;
  }

  @NonNull
  @Override
  public String getName() {
    return "FlagSecureModule";
  }

  @ReactMethod
  public void setFlag(){
    // Window flags must be changed on the UI thread, and bridge methods run off it. The activity
    // is read inside run because it may have changed by then; with none there is no window.
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays until clearFlag
        // runs.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );
      }
    });
  }

  @ReactMethod
  public void clearFlag(){
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_SECURE
        );
      }
    });

  }



}
