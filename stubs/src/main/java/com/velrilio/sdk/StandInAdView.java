// Part of the WindMill SDK stand-in: the placeholder an ad shows, a solid panel with its kind as a
// word, which reports a tap, and, when it can be closed, a "关闭" button.
package com.velrilio.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class StandInAdView extends FrameLayout {
    public StandInAdView(Context context, String word, int color, Runnable onClick, Runnable onClose) {
        super(context);
        TextView body = new TextView(context);
        body.setText(word);
        body.setTextColor(Color.WHITE);
        body.setBackgroundColor(color);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> onClick.run());
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (onClose != null) {
            Button close = new Button(context);
            close.setText("关闭");
            close.setOnClickListener(v -> onClose.run());
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }
}
