// Stand-in for the Baidu speech SDK's event listener (the SDK is not served here): the recognizer
// and wake-up stand-ins report each event by name, with its parameters as JSON.
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
