/*
 * Robolectric tests that send XiongAnMoudle calls through JsDriver, as lines of the form
 * "Module.method [JSON arguments]", against a XiongAnServer started for each test. Every test must
 * call startApp before call, since call uses the driver that startApp creates. The tests cover the
 * QR-code opening order, the withholding sign, notice and release cycle, the refusal of a wrong
 * token, and whether the request sign depends on every field sent.
 */
package com.cymeto.bustrip_tianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import replacement.xiongan.XiongAnServer;

@RunWith(RobolectricTestRunner.class)
public class XiongAnTest {
  /**
   * Set by startApp. JUnit builds a new instance for each test, so no server or driver carries
   * over between tests.
   */
  private XiongAnServer server;
  private JsDriver js;

  /** The app set up for a user of the server's, with the token given. */
  private void startApp(String user, String token) throws Exception {
    server = XiongAnServer.start();
    // The server keeps the token it accepts for this user, always "xa-token-" plus the user. A
    // test passes a matching or a different token to initSDK: user 50004 is held as
    // "xa-token-50004" but starts with "stale-token".
    server.tokens.put(user, "xa-token-" + user);
    js = new JsDriver();
    js.call("XiongAnMoudle.initSDK [false, \"13800000000\", \"" + user + "\", \"XA-MERCHANT\", \"" + token + "\"]");
  }

  /** The second value of the call's callback: the answer's data as a map, or the error code. */
  private Object call(String line) throws Exception {
    List<Object[]> answers = js.call(line);
    // Only the last answer that the line produced is read; earlier answers to the same line are
    // dropped.
    Object value = answers.get(answers.size() - 1)[2];
    // Map answers become HashMaps so the tests can cast them to Map. Error codes and strings pass
    // through as they are, which is why assertEquals can compare them with 2001 or parse them as
    // JSON.
    return value instanceof JavaOnlyMap ? ((JavaOnlyMap) value).toHashMap() : value;
  }

  @Test
  public void theQrCodeIsIssuedOnceTheServiceIsOpen() throws Exception {
    startApp("50002", "xa-token-50002");
    // Before openQrCode the code is refused with 2001, so the order of these calls is what the
    // test checks.
    assertEquals(2001, call("XiongAnMoudle.getSelfOnlineQrCode [\"XAQR\", \"android\"]"));
    Map<String, Object> opened = (Map<String, Object>) call("XiongAnMoudle.openQrCode [\"1\", \"XAQR\", \"android\"]");
    assertEquals(true, opened.get("opened"));
    Map<String, Object> code = (Map<String, Object>) call("XiongAnMoudle.getSelfOnlineQrCode [\"XAQR\", \"android\"]");
    assertTrue(((String) code.get("qrCode")).startsWith("XA"));
  }

  @Test
  public void withholdingIsSignedReportedAndReleased() throws Exception {
    startApp("50003", "xa-token-50003");
    assertEquals(true, ((Map<String, Object>) call("XiongAnMoudle.paySign")).get("signed"));
    Map<String, Object> channel = (Map<String, Object>) ((Map<String, Object>) call("XiongAnMoudle.getPayChannel")).get("channel");
    assertEquals(true, channel.get("signed"));
    assertEquals(true, ((Map<String, Object>) call("XiongAnMoudle.wxPayResultNotice")).get("signed"));
    assertEquals(true, JSON.parseObject((String) call("XiongAnMoudle.payRelease")).getBoolean("released"));
    // After the release, the same notice reports the user as unsigned, and a second release
    // answers 2002.
    assertEquals(false, ((Map<String, Object>) call("XiongAnMoudle.wxPayResultNotice")).get("signed"));
    assertEquals(2002, call("XiongAnMoudle.payRelease"));
  }

  @Test
  public void aWrongTokenIsRefusedWithItsCode() throws Exception {
    startApp("50004", "stale-token");
    assertEquals(1002, call("XiongAnMoudle.paySign"));
  }

  @Test
  public void theSignChangesWithEveryFieldSent() throws Exception {
    startApp("50005", "xa-token-50005");
    call("XiongAnMoudle.openQrCode [\"1\", \"XAQR\", \"android\"]");
    // The body is the text after the first space of the last request the server recorded.
    String sent = server.requests.get(server.requests.size() - 1);
    JSONObject body = JSON.parseObject(sent.substring(sent.indexOf(' ') + 1));
    assertEquals(body.getString("sign"), XiongAnServer.sign(body));
    for (String field : List.of("userId", "phone", "merchantId", "token")) {
      // Re-parsing gives a deep copy, so each change starts from the original body. Changing body
      // itself would also change the expected sign and the data key set being iterated.
      JSONObject changed = JSON.parseObject(body.toJSONString());
      // Appending "0" changes a value such as userId "50005" to "500050". The sign must then
      // differ, and the field name is the assertion message, so a failure names the field.
      changed.put(field, body.getString(field) + "0");
      assertNotEquals(field, body.getString("sign"), XiongAnServer.sign(changed));
    }
    for (String field : body.getJSONObject("data").keySet()) {
      JSONObject changed = JSON.parseObject(body.toJSONString());
      changed.getJSONObject("data").put(field, "changed");
      assertNotEquals(field, body.getString("sign"), XiongAnServer.sign(changed));
    }
  }
}
