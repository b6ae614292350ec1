// Stand-in for Blankj utilcode's LogUtils: logs through Android's Log.
package com.blankj.utilcode.util;

import android.util.Log;

public class LogUtils {
    public static void e(String tag, Object message) {
        Log.e(tag, String.valueOf(message));
    }
}
