/*
 * Builds its three-view layout in code, without an XML file. The Alipay call runs on a worker
 * thread, and the result goes back to the main thread for display.
 */
package com.cymeto.bustrip_tianjin.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付页：显示传入的订单（extra "data"），点击"支付"后经 PayTask 支付并显示结果。
 */
public class PayDemoActivity extends Activity {
    private TextView orderView;
    private Button payButton;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the lambdas can use it; it is null when the intent has no "data", and a
        // TextView shows null as empty text.
        final String orderInfo = getIntent().getStringExtra("data");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        orderView = new TextView(this);
        orderView.setText(orderInfo);
        payButton = new Button(this);
        payButton.setText("支付");
        resultView = new TextView(this);
        layout.addView(orderView);
        layout.addView(payButton);
        layout.addView(resultView);
        setContentView(layout);

        // Each click starts a new thread, so tapping twice sends two separate payment calls.
        payButton.setOnClickListener(v -> new Thread(() -> {
            // 在子线程中调用
            Map<String, String> result = new PayTask(PayDemoActivity.this).payV2(orderInfo, true);
            // Views may only be changed on the main thread, so the result map is posted back there
            // and shown as its toString text.
            runOnUiThread(() -> resultView.setText(result.toString()));
        }).start());
    }
}
