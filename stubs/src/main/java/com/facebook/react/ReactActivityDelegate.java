// Stand-in for React Native's ReactActivityDelegate: creates the root view, shows it in the
// activity and starts the app's ReactInstanceManager on it.
package com.facebook.react;

import android.content.Context;

public class ReactActivityDelegate {
  private final ReactActivity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  protected Context getContext() {
    return mActivity;
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
  }

  void onCreate() {
    ReactRootView rootView = createRootView();
    rootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), mMainComponentName);
    mActivity.setContentView(rootView);
  }
}
