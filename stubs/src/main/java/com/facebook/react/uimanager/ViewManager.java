// Stand-in for React Native's ViewManager: the base of every native view a package registers; it
// creates the view for JS, and the @ReactProp setters set its props.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }
}
