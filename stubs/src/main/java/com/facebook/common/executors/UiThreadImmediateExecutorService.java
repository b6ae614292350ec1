// Stand-in for Fresco's UiThreadImmediateExecutorService: runs at once on the main thread, and
// posts to it from any other.
package com.facebook.common.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class UiThreadImmediateExecutorService implements Executor {
  private static final UiThreadImmediateExecutorService sInstance = new UiThreadImmediateExecutorService();
  private final Handler mHandler = new Handler(Looper.getMainLooper());

  public static UiThreadImmediateExecutorService getInstance() {
    return sInstance;
  }

  @Override
  public void execute(Runnable command) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      command.run();
    } else {
      mHandler.post(command);
    }
  }
}
