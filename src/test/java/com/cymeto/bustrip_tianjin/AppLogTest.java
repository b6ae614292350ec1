/*
 * Checks the logs that the AppLogMoudle module sends to a local log server. Each JS call is made
 * through JsDriver, and the logs it causes are awaited, counted and checked for the fields every
 * log carries. The e field holds the kind of log: 3 and 4 for page start and end, 1 and 2 for
 * resume and pause, 5 for a plain event. onEvent2 sends one log per attribute, with the event name
 * in e.
 */
package com.cymeto.bustrip_tianjin;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import replacement.applog.LogServer;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {
  private LogServer server;
  private JsDriver js;

  @Before
  public void startApp() throws Exception {
    server = LogServer.start();
    // Empties what the server kept from earlier tests, so the counts cover only this test's calls.
    server.logs.clear();
    js = new JsDriver();
  }

  /** The logs the call sent, once the server has them all. */
  private List<Map<String, String>> sent(String line, int count) throws Exception {
    js.call(line);
    // Polls up to 100 times at 50 ms, about 5 s in all, for the expected number of logs to arrive.
    for (int i = 0; i < 100 && server.logs.size() < count; i++) Thread.sleep(50);
    assertEquals(count, server.logs.size());
    // The copy is taken before the clear, so the returned list keeps the logs.
    List<Map<String, String>> logs = List.copyOf(server.logs);
    server.logs.clear();
    for (Map<String, String> log : logs) {
      assertEquals("tjbus-app", log.get("n"));
      assertEquals("official", log.get("cid"));
      assertEquals("2.4.29", log.get("v"));
    }
    return logs;
  }

  @Test
  public void pagesAreLoggedAsTheyStartAndEnd() throws Exception {
    Map<String, String> start = sent("AppLogMoudle.onPageStart [\"Home\"]", 1).get(0);
    assertEquals("3", start.get("e"));
    assertEquals("Home", start.get("p"));
    assertEquals("4", sent("AppLogMoudle.onPageEnd [\"Home\"]", 1).get(0).get("e"));
  }

  @Test
  public void resumeAndPauseAreLogged() throws Exception {
    js.call("AppLogMoudle.init");
    assertEquals("1", sent("AppLogMoudle.onResume", 1).get(0).get("e"));
    assertEquals("2", sent("AppLogMoudle.onPause", 1).get(0).get("e"));
  }

  @Test
  public void eventsAreLoggedWithEachAttribute() throws Exception {
    Map<String, String> event = sent("AppLogMoudle.onEvent [\"scan\"]", 1).get(0);
    assertEquals("5", event.get("e"));
    assertEquals("scan", event.get("vs"));
    // Two attributes give two logs, each with vs as key@value, for example line@511.
    List<Map<String, String>> attributes = sent("AppLogMoudle.onEvent2 [\"pay\", {\"way\": \"alipay\", \"line\": \"511\"}]", 2);
    assertEquals("pay", attributes.get(0).get("e"));
    // The vs values are sorted, so the check does not depend on the order in which the two logs
    // arrive.
    assertEquals(List.of("line@511", "way@alipay"),
        attributes.stream().map(log -> log.get("vs")).sorted().toList());
  }
}
