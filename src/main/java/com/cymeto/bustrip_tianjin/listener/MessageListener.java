/*
 * Logs the start and the end of speech playback, each together with the utterance id the
 * synthesizer passes in, under the tag MessageListener.
 */
package com.cymeto.bustrip_tianjin.listener;

import android.util.Log;

import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * 合成回调：把播放开始和结束写进日志。
 */
public class MessageListener implements SpeechSynthesizerListener {
    private static final String TAG = "MessageListener";

    @Override
    public void onSpeechStart(String utteranceId) {
        Log.i(TAG, "播放开始回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        Log.i(TAG, "播放结束回调, 序列号:" + utteranceId);
    }
}
