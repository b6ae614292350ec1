// Stand-in for React Native's ViewManager: the base of every native view a package registers.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
  public abstract String getName();
}
