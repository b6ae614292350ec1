// Stand-in for Fresco's CloseableReference: holds the value.
package com.facebook.common.references;

public class CloseableReference<T> {
  private final T mValue;

  private CloseableReference(T value) {
    mValue = value;
  }

  public static <T> CloseableReference<T> of(T value) {
    return new CloseableReference<>(value);
  }

  public T get() {
    return mValue;
  }
}
