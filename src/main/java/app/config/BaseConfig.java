/*
 * Holds the state that config subclasses share: the three mode flags are static, so every instance
 * reads the same values, while the Android context belongs to each instance and stays null until
 * setContext is called.
 */
package app.config;

import android.content.Context;

public abstract class BaseConfig {
    public static boolean mDebug = false;
    public static boolean mInit = false;
    public static boolean mRelease = true;
    public Context mContext;

    public Context getContext() {
        return mContext;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public boolean isInit() {
        return mInit;
    }

    public boolean isRelease() {
        return mRelease;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
