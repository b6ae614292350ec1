// Stand-in for the Baidu TTS SDK's log switch (the SDK is not served here).
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {
    public static volatile boolean printable;

    public static void printable(boolean enable) {
        printable = enable;
    }
}
