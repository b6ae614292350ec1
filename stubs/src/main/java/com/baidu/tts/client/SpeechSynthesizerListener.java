// Stand-in for the Baidu TTS SDK's listener (the SDK is not served here): the playback events the
// synthesizer stand-in reports.
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
    void onSpeechStart(String utteranceId);

    void onSpeechFinish(String utteranceId);
}
