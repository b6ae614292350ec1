package cn.zalretro.adsuyidemo.adsuyi.rn.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * React Native lays out only the views it created, so native children added later (the ad views)
 * would keep a zero size. Once a frame (16 ms), while the view is on screen (or not yet there), its
 * children are measured and laid out at the view's own size.
 */
public class RenderUtil {

    public static void setupLayoutHack(final ViewGroup view) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private boolean attached;

            @Override
            public void run() {
                if (view.isAttachedToWindow()) {
                    attached = true;
                } else if (attached) {
                    return;
                }
                for (int i = 0; i < view.getChildCount(); i++) {
                    View child = view.getChildAt(i);
                    child.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                    child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                }
                view.getViewTreeObserver().dispatchOnGlobalLayout();
                handler.postDelayed(this, 16);
            }
        });
    }
}
