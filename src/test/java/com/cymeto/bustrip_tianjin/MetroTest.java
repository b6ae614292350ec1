/*
 * Runs the metro module's bridge methods from start to finish. Each test starts a local metro
 * server and a JS driver, sends "Module.method [args]" lines, and checks the answers the app sends
 * back. A call made without a user first emits onResultUser. bind answers that with
 * requestUserInfo and a token already given to the server, and the waiting call then replies.
 * Server state and the shared QrCodeManager carry over between calls, so each test builds on the
 * channels it signed earlier. The last test rewires the shared domain and network client, then
 * restores them in a finally block.
 */
package com.cymeto.bustrip_tianjin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;
import com.torderix.tjsdk.TJMetroSdk;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.DomainConfig;
import app.network.NetworkClient;
import app.network.QrCodeRepository;
import app.pay.QrCodeManager;
import replacement.metro.MetroServer;

@RunWith(RobolectricTestRunner.class)
public class MetroTest {
  /**
   * bind seeds its tokens map for each user, and its requests list records what reached it, which
   * shows whether a call stayed local.
   */
  private MetroServer server;
  private JsDriver js;

  /**
   * The order matters. The SDK is set up before the user-info callback is registered, and
   * cleanUserInfo then drops any user left in the shared SDK. That makes each test's first call
   * ask for a user again, which bind relies on.
   */
  @Before
  public void startApp() throws Exception {
    server = MetroServer.start();
    js = new JsDriver();
    js.call("TJDTMoudle.initRideSdk");
    js.call("TJDTMoudle.registerUpdateUserInfoCallBack");
    js.call("TJDTMoudle.cleanUserInfo");
  }

  /** A new user of the server's, bound through the first call; returns that call's answer. */
  private Map<String, Object> bind(String user, String call) throws Exception {
    // The server must hold the token before requestUserInfo sends it.
    server.tokens.put(user, "token-" + user);
    List<Object[]> asked = js.call(call);
    // With no bound user the call does not reply yet. Its first answer is the emit asking JS for a
    // user.
    assertEquals("emit", asked.get(0)[0]);
    assertEquals("onResultUser", asked.get(0)[1]);
    // Supplying the user answers with code 9000 first and then lets the waiting call finish, so
    // the call's own reply is the last answer.
    List<Object[]> answers = js.call("TJDTMoudle.requestUserInfo [\"" + user + "\", \"token-" + user + "\"]");
    assertEquals("9000", ((JavaOnlyMap) answers.get(0)[1]).getString("code"));
    return last(answers);
  }

  private Map<String, Object> call(String line) throws Exception {
    return last(js.call(line));
  }

  /**
   * Takes the last answer's payload. An empty list throws, because the index becomes -1.
   */
  private static Map<String, Object> last(List<Object[]> answers) {
    return ((JavaOnlyMap) answers.get(answers.size() - 1)[1]).toHashMap();
  }

  @Test
  public void aCallWithoutAUserWaitsForItAndCleanUserInfoForgetsIt() throws Exception {
    Map<String, Object> status = bind("20001", "TJDTMoudle.queryQrCodeStatus");
    assertEquals("9000", status.get("code"));
    assertEquals(false, status.get("IsOpened"));
    js.call("TJDTMoudle.cleanUserInfo");
    // Once the user is forgotten, the next call asks for one again instead of replying.
    assertEquals("onResultUser", js.call("TJDTMoudle.getInvoiceUrl").get(0)[1]);
  }

  @Test
  public void qrServiceOpensOnceAChannelIsSigned() throws Exception {
    Map<String, Object> refused = bind("20002", "TJDTMoudle.openQrCodeBusiness");
    // Opening before any channel is signed is refused with s 1002 and no code.
    assertEquals(Map.of("err", "err", "s", "1002", "s1", "请先签约支付渠道"), refused);
    List<Object[]> signed = js.call("TJDTMoudle.signPayChannel [\"102\"]");
    // Signing hands off to a page rather than replying, and the agreement URL carries this user
    // and the chosen payWay.
    assertEquals("startActivity", signed.get(0)[0]);
    assertTrue(signed.get(0)[1].toString().contains("/h5/agreement?userId=20002&payWay=102"));
    assertEquals("9000", call("TJDTMoudle.openQrCodeBusiness").get("code"));
    assertEquals(true, call("TJDTMoudle.queryQrCodeStatus").get("IsOpened"));
  }

  @Test
  public void payChannelsAreSignedChosenAndUnsigned() throws Exception {
    // All channels come back as a JSON string in data, in the order 102 then 103.
    JSONArray all = JSON.parseArray((String) bind("20003", "TJDTMoudle.getAllPayChannelList").get("data"));
    assertEquals(Arrays.asList("102", "103"), Arrays.asList(all.getJSONObject(0).getString("payWay"), all.getJSONObject(1).getString("payWay")));
    js.call("TJDTMoudle.signPayChannel [\"102\"]");
    // Signing 103 answers s 30002, yet the list read next holds both channels.
    assertEquals("30002", call("TJDTMoudle.signPayChannel [\"103\"]").get("s"));
    List<Map<String, Object>> list = (List<Map<String, Object>>) call("TJDTMoudle.getPayChannelList").get("list");
    assertEquals(2, list.size());
    // The first channel signed is the default.
    assertEquals(true, list.get(0).get("defaultPay"));
    assertEquals("9000", call("TJDTMoudle.setDefaultPayChannel [\"" + list.get(1).get("pwId") + "\"]").get("code"));
    list = (List<Map<String, Object>>) call("TJDTMoudle.getPayChannelList").get("list");
    assertEquals(true, list.get(1).get("defaultPay"));
    // Unsigning the default channel makes the remaining one the default.
    assertEquals("9000", call("TJDTMoudle.unSignPayChannel [\"103\"]").get("code"));
    list = (List<Map<String, Object>>) call("TJDTMoudle.getPayChannelList").get("list");
    assertEquals(1, list.size());
    assertEquals(true, list.get(0).get("defaultPay"));
    // Signing 101 is refused with s 30001, and the server's request count shows nothing was sent.
    int requests = server.requests.size();
    assertEquals(Map.of("err", "err", "s", "30001", "s1", "当前支付方式不支持，请更新APP"), call("TJDTMoudle.signPayChannel [\"101\"]"));
    assertEquals(requests, server.requests.size());
  }

  @Test
  public void anUnpaidTripIsPaidOnceThroughTheDefaultChannel() throws Exception {
    JSONArray trips = JSON.parseArray((String) bind("20004", "TJDTMoudle.getTripRecordList [1, 2]").get("data"));
    assertEquals(2, trips.size());
    assertEquals("1", trips.getJSONObject(0).getString("payStatus"));
    js.call("TJDTMoudle.signPayChannel [\"102\"]");
    // Channel 102 is the only one signed, so it is the default, and the detail's payWay confirms
    // it paid the trip.
    assertEquals("9000", call("TJDTMoudle.tripPay [\"T2000403\"]").get("code"));
    JSONObject detail = JSON.parseObject((String) call("TJDTMoudle.getTripRecordDetail [\"T2000403\"]").get("data"));
    assertEquals("1", detail.getString("payStatus"));
    assertEquals("102", detail.getString("payWay"));
    // Paying the same trip again answers s 1007.
    assertEquals("1007", call("TJDTMoudle.tripPay [\"T2000403\"]").get("s"));
  }

  @Test
  public void invoicePageIsTheUsersOwn() throws Exception {
    // The URL is built on the local server's address, with this user's id and a trips count of 2.
    assertEquals("http://127.0.0.1:18301/h5/invoice?userId=20005&trips=2",
        bind("20005", "TJDTMoudle.getInvoiceUrl").get("data"));
  }

  @Test
  public void rideCodeCarriesTheUserAndAValidSm2Signature() throws Exception {
    // Before a channel is signed and the business opened, getQrCode answers s 1001.
    assertEquals("1001", bind("20006", "TJDTMoudle.getQrCode").get("s"));
    js.call("TJDTMoudle.signPayChannel [\"102\"]");
    js.call("TJDTMoudle.openQrCodeBusiness");
    Map<String, Object> code = call("TJDTMoudle.getQrCode");
    assertEquals("9000", code.get("code"));
    // The code arrives as a base64 JPEG. It is decoded to ARGB pixels because ZXing's
    // RGBLuminanceSource needs them.
    byte[] jpeg = Base64.decode((String) code.get("data"), Base64.DEFAULT);
    Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    // A scanner reads the symbol's bytes: they are the packet itself.
    byte[] packet = ((List<byte[]>) new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
        // The image is the code alone (no margin), with the logo over its centre.
        Map.of(DecodeHintType.PURE_BARCODE, true, DecodeHintType.TRY_HARDER, true))
        .getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS)).get(0);
    // Bytes 10 to 17 hold the user id as a big-endian long.
    assertEquals(20006L, ByteBuffer.wrap(packet, 10, 8).getLong());
    // The signer's public key is the 64 bytes from offset 29, x followed by y.
    byte[] pubKey = Arrays.copyOfRange(packet, 29, 93);
    // Byte 109 is an unsigned length, so the signed part ends at 110 plus that value. For example,
    // a length byte of 40 gives 150 signed bytes, checks byte 150 against 65, and takes the
    // 64-byte signature from 152 up to 215.
    int signedLength = 110 + (packet[109] & 0xff);
    assertEquals(65, packet[signedLength]);
    // The key is rebuilt on the SM2 curve by putting the SEC1 uncompressed-point prefix 4 before x
    // and y.
    X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
    byte[] point = new byte[65];
    point[0] = 4;
    System.arraycopy(pubKey, 0, point, 1, 64);
    // PlainDSAEncoding reads the signature as raw r and s, 32 bytes each, rather than DER. The ID
    // bytes must match the ones the signer mixed into its digest.
    SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
    verifier.init(false, new ParametersWithID(new ECPublicKeyParameters(sm2.getCurve().decodePoint(point),
        new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN())), "1234567812345678".getBytes(StandardCharsets.UTF_8)));
    verifier.update(packet, 0, signedLength);
    assertTrue(verifier.verifySignature(Arrays.copyOfRange(packet, signedLength + 2, signedLength + 66)));
    // A second code comes from the stored authorisation, and that query ends.
    assertEquals("9000", call("TJDTMoudle.getQrCode").get("code"));
    assertTrue(QrCodeManager.getInstance().queryDisposable.isDisposed());
  }

  @Test
  public void answersSignedWithAnotherKeyOrUnsignedGive10005() throws Exception {
    bind("20007", "TJDTMoudle.getInvoiceUrl");
    // A freshly generated RSA public key is not the one the server signs with, so checking the
    // answer's signature fails.
    String otherKey = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
    TJMetroSdk.getInstance().initRideSdk((Application) js.activity.get().getApplication(), "tjbus-local", otherKey);
    assertEquals("10005", call("TJDTMoudle.getInvoiceUrl").get("s"));
    // The usual key is restored before the unsigned case, so the only difference there is the
    // missing signature.
    js.call("TJDTMoudle.initRideSdk");
    // Port 0 lets the system pick a free port. The handler answers every path with a success body
    // that carries no signature.
    HttpServer unsigned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    unsigned.createContext("/", exchange -> {
      byte[] body = "{\"resultCode\":\"0000\",\"resultData\":{\"h5Url\":\"x\"}}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    unsigned.start();
    // releaseDomain is static and shared with later tests, so it is saved here and put back in
    // finally.
    String domain = DomainConfig.releaseDomain;
    try {
      DomainConfig.releaseDomain = "http://127.0.0.1:" + unsigned.getAddress().getPort() + "/";
      // Clearing the shared client and replacing the repository makes the next call use the
      // changed domain rather than objects built for the old one.
      NetworkClient.instance = null;
      QrCodeManager.getInstance().repository = new QrCodeRepository();
      assertEquals("10005", call("TJDTMoudle.getInvoiceUrl").get("s"));
    } finally {
      // Restoring runs even when the assertion fails, so later tests reach the metro server again.
      unsigned.stop(0);
      DomainConfig.releaseDomain = domain;
      NetworkClient.instance = null;
      QrCodeManager.getInstance().repository = new QrCodeRepository();
    }
  }
}
