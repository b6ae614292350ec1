/*
 * Checks a TTS InitConfig on a new thread and reports the result through the caller's Handler. The
 * text report is kept in debugMessage and read with obtainDebugMessage after message 100 arrives.
 * getInstance keeps a single instance, so every caller shares the last report.
 */
package com.cymeto.bustrip_tianjin.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.cymeto.bustrip_tianjin.control.InitConfig;

import java.io.File;

/**
 * 检查合成的初始化参数：appId、appKey、secretKey 已设置，离线时模型文件可读。
 * 在子线程中检查，结果以 what == 100、obj == 本对象 发给 handler。
 */
public class AutoCheck {
    private static AutoCheck instance;
    /**
     * Stays "" until the first check finishes.
     */
    private String debugMessage = "";

    /**
     * Lazily creates the one instance; the context argument is not used in creating it.
     */
    public static synchronized AutoCheck getInstance(Context context) {
        if (instance == null) {
            instance = new AutoCheck();
        }
        return instance;
    }

    public void check(final InitConfig config, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder message = new StringBuilder();
                if (isEmpty(config.getAppId()) || isEmpty(config.getAppKey()) || isEmpty(config.getSecretKey())) {
                    message.append("[ERROR] appId、appKey 或 secretKey 未设置\n");
                }
                // Any mode other than ONLINE needs both model files; a missing key shows as the
                // text "null" in the report.
                if (config.getTtsMode() != TtsMode.ONLINE) {
                    for (String key : new String[]{SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE}) {
                        String path = config.getParams().get(key);
                        if (path == null || !new File(path).canRead()) {
                            message.append("[ERROR] 离线资源不可读：").append(path).append("\n");
                        }
                    }
                }
                synchronized (AutoCheck.this) {
                    // A report with no errors becomes "检查通过"; otherwise it lists one line per
                    // problem.
                    debugMessage = message.length() == 0 ? "检查通过" : message.toString();
                }
                // Posted only after debugMessage is set, so the handler can call
                // obtainDebugMessage on the object it receives in obj.
                handler.sendMessage(handler.obtainMessage(100, AutoCheck.this));
            }
        }).start();
    }

    public String obtainDebugMessage() {
        return debugMessage;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
