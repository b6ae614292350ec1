// Stand-in for the Baidu speech demo's wake-up engine over the speech SDK (no microphone here).
// start reads the wake words from the "kws-file" (an asset, one word a line) and listens to the
// system property "microphone" until stop: each new thing heard that holds a wake word sends
// wp.data with errorCode 0 and the word. stop sends wp.exit.
package com.baidu.aip.asrwakeup3.core.wakeup;

import android.content.Context;

import com.baidu.speech.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyWakeup {
    private final Context context;
    private final EventListener eventListener;
    private volatile Thread listening;

    public MyWakeup(Context context, EventListener eventListener) {
        this.context = context.getApplicationContext();
        this.eventListener = eventListener;
    }

    public synchronized void start(Map<String, Object> params) {
        stop();
        List<String> words = new ArrayList<>();
        String file = String.valueOf(params.get("kws-file")).replace("assets:///", "");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(file), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) words.add(line.trim());
            }
        } catch (IOException e) {
            eventListener.onEvent("wp.error", "{\"errorCode\":11,\"errorDesc\":\"kws-file: " + e.getMessage() + "\"}", null, 0, 0);
            return;
        }
        Thread thread = new Thread(() -> listen(words));
        listening = thread;
        thread.start();
    }

    private void listen(List<String> words) {
        String before = "";
        while (listening == Thread.currentThread()) {
            String heard = System.getProperty("microphone", "");
            synchronized (this) {
                // Nothing is sent once stop has returned.
                if (listening != Thread.currentThread()) return;
                for (String word : words) {
                    if (!heard.equals(before) && heard.contains(word)) {
                        try {
                            eventListener.onEvent("wp.data", new JSONObject().put("errorCode", 0).put("word", word).toString(), null, 0, 0);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        break;
                    }
                }
            }
            before = heard;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized void stop() {
        if (listening != null) {
            listening.interrupt();
            listening = null;
            eventListener.onEvent("wp.exit", "{}", null, 0, 0);
        }
    }

    public synchronized void release() {
        stop();
    }
}
