// Stand-in for the ADSuyi SDK's template (express) native ad: its view is a solid placeholder panel
// as wide as the requested size and 9/16 as high, exposed once on screen for a frame, a tap is a click, "关闭"
// closes it.
package cn.zalretro.adsuyi.ad.data;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;

public class ADSuyiNativeExpressAdInfo extends ADSuyiNativeAdInfo {
    private final int width;
    private final ADSuyiNativeAdListener listener;
    private FrameLayout view;

    public ADSuyiNativeExpressAdInfo(String posId, int width, ADSuyiNativeAdListener listener) {
        super(posId);
        this.width = width;
        this.listener = listener;
    }

    @Override
    public boolean isNativeExpress() {
        return true;
    }

    public View getNativeExpressAdView(ViewGroup parent) {
        if (view == null) {
            view = new FrameLayout(parent.getContext());
            view.setMinimumHeight(width * 9 / 16);
            TextView body = new TextView(parent.getContext());
            body.setText("信息流广告");
            body.setTextColor(Color.WHITE);
            body.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
            body.setGravity(Gravity.CENTER);
            body.setOnClickListener(v -> listener.onAdClick(this));
            view.addView(body, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width * 9 / 16));
            Button close = new Button(parent.getContext());
            close.setText("关闭");
            close.setOnClickListener(v -> listener.onAdClose(this));
            view.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Exposed once the panel has been on screen for a frame.
                    v.post(() -> listener.onAdExpose(ADSuyiNativeExpressAdInfo.this));
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return view;
    }

    public void render(ViewGroup parent) {
        listener.onRenderSuccess(this);
    }
}
