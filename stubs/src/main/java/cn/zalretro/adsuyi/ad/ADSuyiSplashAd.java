// Stand-in for the ADSuyi SDK's splash ad: a known position shows a solid placeholder panel in the
// container, counts down 5 s (one tick a second) and closes; a tap is a click, "跳过" skips and
// closes.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.ad.data.ADSuyiSplashAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ADSuyiSplashAd {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup container;
    private String onlySupportPlatform;
    private ADSuyiSplashAdListener listener;
    private ADSuyiSplashAdInfo adInfo;
    private FrameLayout shown;

    public ADSuyiSplashAd(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public ADSuyiSplashAd(Activity activity) {
        this(activity, null);
    }

    public void setLocalExtraParams(ADSuyiExtraParams extraParams) {
    }

    public void setOnlySupportPlatform(String platform) {
        onlySupportPlatform = platform;
    }

    public void setImmersive(boolean immersive) {
    }

    public void setListener(ADSuyiSplashAdListener listener) {
        this.listener = listener;
    }

    /** Loads, then shows in the container given at construction. */
    public void loadAd(String posId) {
        load(posId, true);
    }

    public void loadOnly(String posId) {
        load(posId, false);
    }

    private void load(String posId, boolean show) {
        handler.post(() -> {
            if (listener == null) return;
            ADSuyiError error = StandInPositions.loadError(activity, posId, "splash", onlySupportPlatform);
            if (error != null) {
                listener.onAdFailed(error);
                return;
            }
            adInfo = new ADSuyiSplashAdInfo(posId);
            listener.onAdReceive(adInfo);
            if (show) showSplash(container);
        });
    }

    public void showSplash(ViewGroup container) {
        if (adInfo == null || listener == null || shown != null) return;
        final ADSuyiSplashAdInfo info = adInfo;
        shown = new FrameLayout(container.getContext());
        TextView body = new TextView(container.getContext());
        body.setText("开屏广告");
        body.setTextColor(Color.WHITE);
        body.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> listener.onAdClick(info));
        shown.addView(body, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Button skip = new Button(container.getContext());
        skip.setText("跳过");
        skip.setOnClickListener(v -> {
            listener.onAdSkip(info);
            close(info);
        });
        shown.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(shown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdExpose(info);
        for (int second = 5; second >= 0; second--) {
            final long left = second;
            handler.postDelayed(() -> {
                if (left > 0) listener.onADTick(left);
                else close(info);
            }, (5 - second) * 1000L);
        }
    }

    private void close(ADSuyiSplashAdInfo info) {
        handler.removeCallbacksAndMessages(null);
        if (shown != null && shown.getParent() != null) ((ViewGroup) shown.getParent()).removeView(shown);
        shown = null;
        adInfo = null;
        if (listener != null) listener.onAdClose(info);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
