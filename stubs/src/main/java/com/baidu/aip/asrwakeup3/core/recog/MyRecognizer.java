// Stand-in for the Baidu speech demo's recognizer over the speech SDK (no microphone or cloud
// service here). The microphone is the system property "microphone": start listens for 300 ms,
// then reports what it hears as the final result (asr.partial, asr.finish), or, when it hears
// nothing, asr.finish with error 6 (no speech). stop ends the listening early and recognises what
// was heard; cancel ends it without a result.
package com.baidu.aip.asrwakeup3.core.recog;

import android.content.Context;

import com.baidu.speech.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MyRecognizer {
    private final EventListener eventListener;
    private Thread listening;
    private volatile boolean cancelled;

    public MyRecognizer(Context context, EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public synchronized void start(Map<String, Object> params) {
        cancel();
        cancelled = false;
        listening = new Thread(this::listen);
        listening.start();
    }

    private void listen() {
        try {
            eventListener.onEvent("asr.ready", "{}", null, 0, 0);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // stopped or cancelled
            }
            if (cancelled) {
                eventListener.onEvent("asr.exit", "{}", null, 0, 0);
                return;
            }
            String heard = System.getProperty("microphone", "").trim();
            if (heard.isEmpty()) {
                JSONObject origin = new JSONObject().put("error", 6).put("desc", "No speech");
                eventListener.onEvent("asr.finish", new JSONObject().put("error", 6).put("desc", "No speech")
                        .put("origin_result", origin).toString(), null, 0, 0);
            } else {
                eventListener.onEvent("asr.partial", new JSONObject().put("result_type", "final_result")
                        .put("best_result", heard).put("results_recognition", new JSONArray().put(heard))
                        .toString(), null, 0, 0);
                eventListener.onEvent("asr.finish", new JSONObject().put("error", 0)
                        .put("origin_result", new JSONObject().put("error", 0)).toString(), null, 0, 0);
            }
            eventListener.onEvent("asr.exit", "{}", null, 0, 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void stop() {
        if (listening != null) listening.interrupt();
    }

    public synchronized void cancel() {
        cancelled = true;
        stop();
    }

    public synchronized void release() {
        cancel();
    }
}
