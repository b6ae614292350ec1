/*
 * Shows messages through one shared Toast, built on first use from the application context and
 * then reused, with each call setting its text and duration before showing it. With a null context
 * and no Toast built yet, the message is only written to the log.
 */
package cn.zalretro.adsuyidemo.adsuyi.rn.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class TToast {

    private static Toast sToast;

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void show(Context context, String msg, int duration) {
        final Toast toast = getToast(context);
        if(toast != null){
            toast.setDuration(duration);
            toast.setText(String.valueOf(msg));
            toast.show();
        }else{
            Log.i("TToast","toast msg: " + msg);
        }
    }

    private static Toast getToast(Context context) {
        if(context == null){
            return sToast;
        }
        // Double-checked locking, so two threads calling at once on first use still create just
        // one Toast.
        if (sToast == null) {
            synchronized (TToast.class){
                if (sToast == null) {
                    sToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
                }
            }
        }
        return sToast;
    }
}
