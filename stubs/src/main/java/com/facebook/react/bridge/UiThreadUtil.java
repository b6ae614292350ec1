// Stand-in for React Native's UiThreadUtil: runs at once on the main thread, and posts to it from
// any other.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
  private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

  public static void runOnUiThread(Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      sMainHandler.post(runnable);
    }
  }
}
