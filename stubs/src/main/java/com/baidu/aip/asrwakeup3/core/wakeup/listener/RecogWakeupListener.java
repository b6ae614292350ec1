// Stand-in for the Baidu speech demo's wake-up listener that forwards to a handler. The module
// builds it and drops it, so nothing ever reports to it.
package com.baidu.aip.asrwakeup3.core.wakeup.listener;

import android.os.Handler;

public class RecogWakeupListener {
    private final Handler handler;

    public RecogWakeupListener(Handler handler) {
        this.handler = handler;
    }
}
