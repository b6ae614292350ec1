// Stand-in for the ADSuyi SDK's log helper.
package cn.zalretro.adsuyi.util;

import android.util.Log;

public class ADSuyiLogUtil {
    public static void d(String message) {
        Log.d("ADSuyi", message);
    }
}
