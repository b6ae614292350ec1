// Stand-in for the ADSuyi SDK's dp / px conversion, at the system display's density.
package cn.zalretro.adsuyi.util;

import android.content.res.Resources;

public class ADSuyiDisplayUtil {
    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static double px2dp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
