/*
 * Hosts the React Native app in a single activity that renders the JavaScript component named in
 * getMainComponentName. A splash screen is shown while the delegate is created, and the root view
 * is kept on the non-Fabric renderer.
 */
package com.cymeto.bustrip_tianjin;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no saved state is restored, so the
        // React view tree is rebuilt fresh when the activity is recreated.
        super.onCreate(null);
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate(){
        SplashScreen.show(this);
        return new MainActivityDelegate(this, getMainComponentName());
    }


    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "Tianjingongjiao";
    }

    public static class MainActivityDelegate extends ReactActivityDelegate {
        public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
            super(activity, mainComponentName);
        }

        @Override
        protected ReactRootView createRootView() {
            ReactRootView reactRootView = new ReactRootView(getContext());
            // 如果你没有使用新架构的任何特性，将其设置为false。
            reactRootView.setIsFabric(false);
            return reactRootView;
        }
    }
}
