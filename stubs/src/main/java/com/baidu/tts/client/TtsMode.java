// Stand-in for the Baidu TTS SDK's engine modes (the SDK is not served here).
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, MIX
}
