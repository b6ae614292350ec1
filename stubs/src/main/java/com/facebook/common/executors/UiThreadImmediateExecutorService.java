// Stand-in for Fresco's UiThreadImmediateExecutorService: runs at once on the main thread, and
// posts to it from any other.
package com.facebook.common.executors;

import com.facebook.react.bridge.UiThreadUtil;

import java.util.concurrent.Executor;

public class UiThreadImmediateExecutorService implements Executor {
  private static final UiThreadImmediateExecutorService sInstance = new UiThreadImmediateExecutorService();

  public static UiThreadImmediateExecutorService getInstance() {
    return sInstance;
  }

  @Override
  public void execute(Runnable command) {
    UiThreadUtil.runOnUiThread(command);
  }
}
