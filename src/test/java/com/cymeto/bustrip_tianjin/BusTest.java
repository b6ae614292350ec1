/*
 * Checks the bus payment module end to end against a local bus server. Each test starts the server
 * and the app, sets up the SDK and a fresh user id, then calls ValdaBexBusModule methods through
 * JsDriver and reads the last answer as a map. The tests cover pay channels (listing, the default,
 * signing and unsigning), the QR code as an image and as data, trip records and their one-time
 * payment, and whether the request sign covers every field sent. The QR signature is checked with
 * SM2 against the key the server issued to that user. Status 0 means success.
 */
package com.cymeto.bustrip_tianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valdabex.qrcitylibrary.qrcode.SM2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import replacement.bus.BusServer;

@RunWith(RobolectricTestRunner.class)
public class BusTest {
  private BusServer server;
  private JsDriver js;

  /** The app set up for a new user of the server's. */
  private void startApp(String user) throws Exception {
    server = BusServer.start();
    js = new JsDriver();
    // initSDK has to come before the other calls, since a call made without it fails. Its
    // arguments go as the JSON array after the method name.
    js.call("ValdaBexBusModule.initSDK [\"bh-app\", 2, \"CN\", \"GJ\", \"2.4.29\"]");
    // Each test uses its own user id, so one test's channel changes and keys do not meet
    // another's.
    js.call("ValdaBexBusModule.setUserInfo [\"" + user + "\"]");
  }

  private Map<String, Object> call(String line) throws Exception {
    List<Object[]> answers = js.call(line);
    // The module answers through a callback or a promise; the first value of the last answer is
    // the result map, for example {status=0, list=...}.
    return ((JavaOnlyMap) answers.get(answers.size() - 1)[1]).toHashMap();
  }

  private JSONArray signed() throws Exception {
    // The list arrives as a JSON string inside the map, so it is parsed again.
    return JSON.parseArray((String) call("ValdaBexBusModule.getSignPayInfo").get("list"));
  }

  /** The payload ends in 0x15 and the SM2 signature of what precedes it, by the key the server issued. */
  private boolean verifies(byte[] payload, String user) {
    // The last 65 bytes are the 0x15 marker and a 64-byte signature. For 100 bytes, byte 35 is the
    // marker, bytes 0 to 34 are what was signed and bytes 36 to 99 are the signature.
    int n = payload.length;
    return payload[n - 65] == 0x15 && SM2.Verify(Arrays.copyOf(payload, n - 65),
        Arrays.copyOfRange(payload, n - 64, n), server.publicKeys.get(user));
  }

  @Test
  public void aUserSeesTheirSignedChannelsAndNoUserIsRefused() throws Exception {
    startApp("40001");
    // A new user starts with two signed channels, and the first one is the default.
    JSONArray channels = signed();
    assertEquals(2, channels.size());
    assertEquals("1", channels.getJSONObject(0).getString("isDefault"));
    js.call("ValdaBexBusModule.clearUserInfo");
    // With no user set, the answer carries the list as the string null.
    assertEquals(Map.of("status", "1002", "errorText", "用户未登录", "list", "null"), call("ValdaBexBusModule.getSignPayInfo"));
    // The user's session travels in every body; no body goes to the log.
    assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("40001")));
  }

  @Test
  public void callsBeforeInitAnswerWithAnError() throws Exception {
    js = new JsDriver();
    js.call("ValdaBexBusModule.setUserInfo [\"40009\"]");
    // initSDK was never called here, so the module answers with status -1.
    assertEquals("-1", call("ValdaBexBusModule.getSignPayInfo").get("status"));
  }

  @Test
  public void theDefaultMovesAndAnUnsignedChannelIsRefused() throws Exception {
    startApp("40002");
    // Making channel 2 the default moves isDefault to the second entry.
    assertEquals("0", call("ValdaBexBusModule.setPayChannel [\"2\"]").get("status"));
    assertEquals("1", signed().getJSONObject(1).getString("isDefault"));
    // Channel 3 was never signed, so it cannot become the default.
    assertEquals(Map.of("status", "1004", "errorText", "支付渠道未签约"), call("ValdaBexBusModule.setPayChannel [\"3\"]"));
    assertEquals("0", call("ValdaBexBusModule.unSignPayChannel [\"2\"]").get("status"));
    JSONArray channels = signed();
    // Unsigning the default leaves one channel, and that channel becomes the default.
    assertEquals(1, channels.size());
    assertEquals("1", channels.getJSONObject(0).getString("isDefault"));
  }

  @Test
  public void signingUpStopsWhenAlipayIsNotCompleted() throws Exception {
    startApp("40003");
    // Signing channel 3 stops with status 1, and the answer names the channel.
    assertEquals(Map.of("status", "1", "pwId", "3", "errorText", "签约失败"), call("ValdaBexBusModule.SignPayChannel [\"3\"]"));
    // The sign-up request was the last one sent, so nothing went to the server after the failure.
    assertTrue(server.requests.get(server.requests.size() - 1).startsWith("signPayChannel "));
  }

  @Test
  public void qrImageCarriesAPayloadSignedWithTheIssuedKey() throws Exception {
    startApp("40004");
    Map<String, Object> answer = call("ValdaBexBusModule.getQRBitmap");
    assertEquals("0", answer.get("status"));
    // The image comes as a Base64 PNG; it is decoded to pixels and read with ZXing's QR reader.
    byte[] png = Base64.decode((String) answer.get("image"), Base64.DEFAULT);
    Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    // ISO-8859-1 maps each char from 0 to 255 to one byte, so the binary payload comes back
    // unchanged from the text.
    byte[] payload = text.getBytes(StandardCharsets.ISO_8859_1);
    // The payload starts with BH, the user id and a colon.
    assertTrue(new String(payload, StandardCharsets.ISO_8859_1).startsWith("BH40004:"));
    assertTrue(verifies(payload, "40004"));
  }

  @Test
  public void qrDataCarriesAPayloadSignedWithTheIssuedKey() throws Exception {
    startApp("40005");
    // qrData is a JSON string whose result field holds the payload as text.
    JSONObject data = JSON.parseObject((String) call("ValdaBexBusModule.getBusQRInfo").get("qrData"));
    assertEquals("0", data.getString("resultCode"));
    assertTrue(verifies(data.getString("result").getBytes(StandardCharsets.ISO_8859_1), "40005"));
  }

  @Test
  public void withNoSignedChannelNoCodeIsAskedFor() throws Exception {
    startApp("40006");
    // Unsigning both of the new user's channels leaves it with none.
    js.call("ValdaBexBusModule.unSignPayChannel [\"1\"]");
    js.call("ValdaBexBusModule.unSignPayChannel [\"2\"]");
    assertEquals(Map.of("status", "1", "errorText", "无已签约支付渠道"), call("ValdaBexBusModule.getQRBitmap"));
    // The module refuses before it asks the server for a code.
    assertFalse(server.requests.get(server.requests.size() - 1).startsWith("getQrCode "));
  }

  @Test
  public void anUnpaidTripIsPaidOnce() throws Exception {
    startApp("40007");
    JSONArray trips = JSON.parseArray((String) call("ValdaBexBusModule.getByBusData [\"1\", \"2\"]").get("list"));
    assertEquals(2, trips.size());
    // The second trip is unpaid (recordState 0) and costs 2.00.
    assertEquals("0", trips.getJSONObject(1).getString("recordState"));
    assertEquals("2.00", trips.getJSONObject(1).getString("payMoney"));
    assertEquals("0", call("ValdaBexBusModule.tripPay [\"B4000702\"]").get("status"));
    trips = JSON.parseArray((String) call("ValdaBexBusModule.getByBusData [\"1\", \"2\"]").get("list"));
    assertEquals("1", trips.getJSONObject(1).getString("state"));
    // Paying the same trip a second time is refused with 1007.
    assertEquals("1007", call("ValdaBexBusModule.tripPay [\"B4000702\"]").get("status"));
  }

  @Test
  public void theSignCoversEveryFieldSent() throws Exception {
    startApp("40008");
    call("ValdaBexBusModule.getByBusData [\"1\", \"2\"]");
    // The server records each request as its name, a space and the body.
    String sent = server.requests.get(server.requests.size() - 1).substring("tripRecordList ".length());
    JSONObject body = JSON.parseObject(sent);
    // The body carries seven fields besides sign.
    assertEquals(7, body.size() - 1);
    for (String field : body.keySet()) {
      if (field.equals("sign")) continue;
      JSONObject changed = JSON.parseObject(sent);
      changed.put(field, body.getString(field) + "0");
      // Appending 0 to any one field while keeping the old sign makes the server refuse the body
      // with 1001, which shows the sign covers that field; the field name labels a failing assert.
      assertEquals(field, "1001", post(changed.toJSONString()).getJSONObject("response").getString("errorCode"));
    }
    // The untouched body is still accepted, so the refusals above come from the changes alone.
    assertEquals("ok", post(sent).getString("result"));
  }

  private static JSONObject post(String body) throws Exception {
    // Posts straight to the server's trip list path, outside the app, so the body is sent exactly
    // as given.
    HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + BusServer.PORT + "/bhapp/openApi/jointWay/tripRecordList").openConnection();
    connection.setDoOutput(true);
    try (OutputStream out = connection.getOutputStream()) {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
    return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
  }
}
