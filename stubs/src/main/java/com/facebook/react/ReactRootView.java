// Stand-in for React Native's ReactRootView: the view the JS root component renders into. No JS
// runs here, so it stays empty; it keeps the component name it was started with.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private String mJSModuleName;

  public ReactRootView(Context context) {
    super(context);
  }

  /** Only the classic renderer exists in this host, so the choice has nothing to switch. */
  public void setIsFabric(boolean isFabric) {
  }

  public void startReactApplication(ReactInstanceManager manager, String moduleName) {
    mJSModuleName = moduleName;
    manager.getOrCreateReactContext();
  }

  public String getJSModuleName() {
    return mJSModuleName;
  }
}
