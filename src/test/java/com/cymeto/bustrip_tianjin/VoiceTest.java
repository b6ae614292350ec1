/*
 * Drives the speech recognition, wake-up and text-to-speech modules through the JS driver. The
 * microphone system property sets what the recognisers hear. Each test starts with it empty and
 * sets a phrase before the call that should hear it. Recognition and wake-up results come back as
 * emit answers, which events picks out. Speech output is checked through messages logged under the
 * synthesizer and listener tags.
 */
package com.cymeto.bustrip_tianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
  private JsDriver js;

  @Before
  public void startApp() {
    // Set before the driver starts, so nothing is heard unless a test says so. An empty phrase
    // ends in a recognition error with no VoiceMessage.
    System.setProperty("microphone", "");
    js = new JsDriver();
  }

  /** The events among the answers, each as "name value". */
  private static List<String> events(List<Object[]> answers) {
    // answer[1] is the event name and answer[2] is its value.
    return answers.stream().filter(answer -> answer[0].equals("emit"))
        .map(answer -> answer[1] + " " + answer[2]).collect(Collectors.toList());
  }

  private static List<String> logs(String tag) {
    return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
  }

  @Test
  public void aPhraseHeardArrivesAsVoiceMessage() throws Exception {
    System.setProperty("microphone", "去天津站");
    js.call("BaiDuVoiceModule.initVoice");
    assertEquals(List.of("VoiceMessage 去天津站"), events(js.call("BaiDuVoiceModule.StartGetVoice")));
    js.call("BaiDuVoiceModule.releaseEngine");
    js.call("BaiDuVoiceModule.cancelVoice");
  }

  @Test
  public void aRecognitionErrorEndsWithoutVoiceMessage() throws Exception {
    js.call("BaiDuVoiceModule.initVoice");
    assertEquals(List.of(), events(js.call("BaiDuVoiceModule.StartGetVoice")));
  }

  @Test
  public void theWakeWordWakesOnlyWhileListening() throws Exception {
    js.call("BaiDuVoiceModule.initWakeup");
    // Starting to listen answers nothing. The wake-up arrives later, once the wake phrase is
    // heard.
    assertEquals(List.of(), js.call("BaiDuVoiceModule.StartListening"));
    System.setProperty("microphone", "你好公交");
    assertEquals(List.of("WakeUpMessage WakeUped"), events(js.collect(true)));
    js.call("BaiDuVoiceModule.StopListening");
    // After stopping, even a phrase that begins with the wake word wakes nothing.
    System.setProperty("microphone", "你好公交，去天津站");
    assertEquals(List.of(), js.collect(false));
    js.call("BaiDuVoiceModule.releaseWakeUp");
  }

  @Test
  public void speakHandsTheTextAndItsOptionsToTheSynthesizer() throws Exception {
    js.call("BaiduTtsModule.initTTs");
    js.call("BaiduTtsModule.speak [\"到站了\", {\"speakvoice\": \"4\", \"speaksize\": \"9\", \"speakspeed\": \"6\", \"speakintonation\": \"7\"}]");
    // The options map to synthesizer parameters: speakvoice to spd_speaker, speaksize to vol,
    // speakspeed to spd, and speakintonation to pit. This first utterance is number 0.
    assertEquals(List.of("speak 0 到站了 {pit=7, spd=6, spd_speaker=4, vol=9}"), logs("SpeechSynthesizer"));
    JsDriver.idle(Duration.ofSeconds(1));
    assertEquals(List.of("播放开始回调, 序列号:0", "播放结束回调, 序列号:0"), logs("MessageListener"));

    js.call("BaiduTtsModule.speak [\"下一站，天津站\", {}]");
    // With no options, every parameter is 5 except spd_speaker, which is 0.
    assertTrue(logs("SpeechSynthesizer").get(1).endsWith("{pit=5, spd=5, spd_speaker=0, vol=5}"));
    // Stopping before playback ends leaves only the start callback for utterance 1, so there are
    // three listener messages in all.
    js.call("BaiduTtsModule.stopspeak");
    JsDriver.idle(Duration.ofSeconds(5));
    assertEquals("播放开始回调, 序列号:1", logs("MessageListener").get(2));
    assertEquals(3, logs("MessageListener").size());
  }
}
