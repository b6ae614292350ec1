// Stand-in for Fresco's DataSource: produces its one result on a background thread and hands it to
// the subscriber on the executor given.
package com.facebook.datasource;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class DataSource<T> {
  private final Callable<T> mProducer;
  private volatile T mResult;

  public DataSource(Callable<T> producer) {
    mProducer = producer;
  }

  public void subscribe(DataSubscriber<T> dataSubscriber, Executor executor) {
    new Thread(() -> {
      try {
        mResult = mProducer.call();
        executor.execute(() -> dataSubscriber.onNewResult(this));
      } catch (Exception e) {
        executor.execute(() -> dataSubscriber.onFailure(this));
      }
    }).start();
  }

  public T getResult() {
    return mResult;
  }
}
