// Stand-in for the Baidu speech demo's recognition listener that forwards status to a handler. The
// module builds it and drops it, so nothing ever reports to it.
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;

public class MessageStatusRecogListener {
    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }
}
