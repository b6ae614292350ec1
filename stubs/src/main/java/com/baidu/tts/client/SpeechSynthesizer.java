// Stand-in for the Baidu TTS SDK's synthesizer (the SDK and its cloud service are not here; no
// audio device either). It keeps the credentials and parameters it is given; speak hands the text
// and the parameters in force to its log and "plays" it, 100 ms a character, reporting start and
// finish to its listener; stop ends what is playing without a finish.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.TreeMap;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";

    private static final SpeechSynthesizer sInstance = new SpeechSynthesizer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TreeMap<String, String> mParams = new TreeMap<>();
    private SpeechSynthesizerListener mListener;
    private String mAppId;
    private String mApiKey;
    private boolean mInitialised;
    private int mUtterance;

    public static SpeechSynthesizer getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    public int setAppId(String appId) {
        mAppId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        mApiKey = apiKey;
        return 0;
    }

    public int setParam(String key, String value) {
        mParams.put(key, value);
        return 0;
    }

    /** -1 without an app id and key. */
    public int initTts(TtsMode ttsMode) {
        mInitialised = mAppId != null && !mAppId.isEmpty() && mApiKey != null && !mApiKey.isEmpty();
        return mInitialised ? 0 : -1;
    }

    /** -1 before initTts succeeded, -2 for empty text. */
    public int speak(String text) {
        if (!mInitialised) return -1;
        if (text == null || text.isEmpty()) return -2;
        final String utteranceId = String.valueOf(mUtterance++);
        Log.i("SpeechSynthesizer", "speak " + utteranceId + " " + text + " " + mParams);
        mListener.onSpeechStart(utteranceId);
        mHandler.postDelayed(() -> mListener.onSpeechFinish(utteranceId), 100L * text.length());
        return 0;
    }

    public int stop() {
        mHandler.removeCallbacksAndMessages(null);
        return 0;
    }
}
