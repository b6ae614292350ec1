package com.cymeto.bustrip_tianjin;

import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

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
    // is read again inside run because it may have changed by then.
    getCurrentActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays until clearFlag
        // runs.
        getCurrentActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );
      }
    });
  }

  @ReactMethod
  public void clearFlag(){
    getCurrentActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getCurrentActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_SECURE
        );
      }
    });

  }



}
