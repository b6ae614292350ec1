/*
 * Checks the Alipay, WeChat and Douyin payment modules bridged to JS, each driven through the JS
 * driver. The payment side logs what it was given under a tag and answers with 6001 or a cancel
 * code. handed reads those logs back. WeChat replies are replayed through deliver, which sends
 * them as WeChat would and builds the app's callback screen from the resulting intent. No WeChat
 * app is installed, so share calls fail inside the WeChat SDK and show up as log lines or a
 * rejection.
 */
package com.cymeto.bustrip_tianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import app.pay.QrCodeManager;
import com.cymeto.bustrip_tianjin.pay.PayDemoActivity;
import com.cymeto.bustrip_tianjin.pay.util.OrderInfoUtil2_0;
import com.cymeto.bustrip_tianjin.wxapi.WXEntryActivity;
import com.cymeto.bustrip_tianjin.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torderix.tjsdk.bwtinterface.OnSignPayChannelResultCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
  /**
   * A file URL to the logo in the source tree, resolved from the working directory, so thumbnails
   * are read from disk.
   */
  private static final String THUMB = "file://" + System.getProperty("user.dir") + "/src/main/res/drawable/metro_logo.png";
  private JsDriver js;

  @Before
  public void startApp() {
    js = new JsDriver();
  }

  /**
   * Fails unless the call gave exactly one answer.
   */
  private Object[] only(String line) throws Exception {
    List<Object[]> answers = js.call(line);
    assertEquals(1, answers.size());
    return answers.get(0);
  }

  private static Map<String, Object> map(Object[] answer) {
    return ((com.facebook.react.bridge.JavaOnlyMap) answer[1]).toHashMap();
  }

  /** What a payment stand-in logged it was handed. */
  private static String handed(String tag) {
    // Takes the newest message under the tag. With none logged it throws, because the index
    // becomes -1.
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
    return logs.get(logs.size() - 1).msg;
  }

  /** Hands a response to a WeChat callback screen the way WeChat starts it. */
  private void deliver(Class<? extends WXEntryActivity> screen, BaseResp resp) {
    // resp.toBundle writes the fields the WeChat SDK reads back. The token key and the sendresp
    // content match what the SDK expects in WeChat's own intent.
    Bundle bundle = new Bundle();
    resp.toBundle(bundle);
    bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
    MMessageActV2.Args args = new MMessageActV2.Args();
    args.targetPkgName = "com.cymeto.bustrip_tianjin";
    args.targetClassName = screen.getName();
    args.bundle = bundle;
    args.content = "weixin://sendresp?appid=wx-test";
    assertTrue(MMessageActV2.send(js.activity.get(), args));
    // Robolectric records the start instead of launching, so the screen is built from the recorded
    // intent. The screen must finish itself after handling the reply.
    Intent intent = shadowOf(js.activity.get().getApplication()).getNextStartedActivity();
    assertTrue(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
  }

  @Test
  public void alipayPaymentAuthorisationAndWithholdingAnswerUnpaid() throws Exception {
    // The order string is passed on untouched, as the log after payV2 shows.
    Object[] paid = only("PayNativeMoudle.openPay [\"app_id=1&biz_content=%7B%7D&sign=x\"]");
    assertEquals("resolve", paid[0]);
    assertEquals("6001", map(paid).get("resultStatus"));
    assertEquals("payV2 app_id=1&biz_content=%7B%7D&sign=x", handed("PayTask"));

    // An empty auth string makes the module build its own auth info. The log shows its fields and
    // the RSA2 signature type it used.
    assertEquals("6001", map(only("PayNativeMoudle.authV2 [\"\"]")).get("resultStatus"));
    String authInfo = handed("AuthTask");
    assertTrue(authInfo, authInfo.contains("apiname=com.alipay.account.auth&app_id=YOUR_APPID"));
    assertTrue(authInfo, authInfo.contains("&sign_type=RSA2&target_id=54654649865&sign="));

    // The answer's i is the integer 6001. The log shows the scheme, the Deduct business and the
    // sign_params handed over.
    Map<String, Object> agreement = map(only("PayNativeMoudle.openAuthScheme [\"agreement-1\"]"));
    assertEquals(6001, agreement.get("i"));
    assertEquals("execute tjdgpnb25namlhbw Deduct {sign_params=agreement-1}", handed("OpenAuthTask"));
  }

  @Test
  public void authInfoIsSignedWithTheMerchantKey() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    KeyPair keys = generator.generateKeyPair();
    String privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
    // Runs once with RSA2 (SHA256WithRSA) and once with RSA (SHA1WithRSA), both on the same
    // 2048-bit key.
    for (boolean rsa2 : new boolean[] {true, false}) {
      Map<String, String> info = OrderInfoUtil2_0.buildAuthInfoMap("2088", "app 1", "t&1", rsa2);
      // Order params are URL-encoded, so "app 1" appears as app+1.
      assertTrue(OrderInfoUtil2_0.buildOrderParam(info).contains("&app_id=app+1&"));
      // getSign's result starts with "sign=" followed by a URL-encoded base64 signature. That is
      // why substring(5) and URL decoding follow.
      String sign = OrderInfoUtil2_0.getSign(info, privateKey, rsa2);
      Signature verifier = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
      verifier.initVerify(keys.getPublic());
      List<String> pairs = new ArrayList<>();
      // The signed text is the unencoded key=value pairs, sorted by key and joined with &. For
      // example, it contains app_id=app 1 rather than app+1.
      new java.util.TreeMap<>(info).forEach((key, value) -> pairs.add(key + "=" + value));
      verifier.update(String.join("&", pairs).getBytes("UTF-8"));
      assertTrue(verifier.verify(Base64.decode(URLDecoder.decode(sign.substring(5), "UTF-8"), Base64.DEFAULT)));
    }
  }

  @Test
  public void payScreenShowsTheOrderAndPaysIt() throws Exception {
    // An unknown screen name starts nothing and gives no answer.
    assertTrue(js.call("PayNativeMoudle.startNewActivity [\"OtherActivity\", \"order-1\"]").isEmpty());
    Object[] started = only("PayNativeMoudle.startNewActivity [\"PayDemoActivity\", \"order-1\"]");
    // The answer carries the intent as a URI, and parseUri rebuilds it for the screen.
    PayDemoActivity screen = Robolectric.buildActivity(PayDemoActivity.class,
        Intent.parseUri((String) started[1], 0)).setup().get();
    // The screen's layout holds the order text, the pay button and the result text, in that order.
    ViewGroup shown = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("order-1", ((TextView) shown.getChildAt(0)).getText().toString());
    shown.getChildAt(1).performClick();
    TextView result = (TextView) shown.getChildAt(2);
    // The result arrives later, so this polls up to 100 times. Each round sleeps 20 ms and runs
    // the looper for 10 ms, about 3 seconds in all, until the result text is set.
    for (int i = 0; i < 100 && result.getText().length() == 0; i++) {
      Thread.sleep(20);
      JsDriver.idle(Duration.ofMillis(10));
    }
    assertTrue(result.getText().toString().contains("resultStatus=6001"));
    assertEquals("payV2 order-1", handed("PayTask"));

    js.call("PayNativeMoudle.finish");
    assertTrue(js.activity.get().isFinishing());
  }

  @Test
  public void weChatPayResponseResolvesThePromiseOnPayStored() throws Exception {
    js.call("WechatMoudle.registerApp [\"wx-test\"]");
    // isSupported answers false because no WeChat app is installed.
    assertEquals(false, only("WechatMoudle.isSupported")[1]);
    js.call("WechatMoudle.onPay [{\"appId\": \"wx-test\", \"partnerId\": \"1900\", \"prepayId\": \"wx201\","
        + " \"package\": \"Sign=WXPay\", \"nonceStr\": \"n1\", \"timeStamp\": \"1700000000\", \"sign\": \"s\"}]");
    PayResp resp = new PayResp();
    // A user cancel (errCode -2) still resolves rather than rejects, and the code is passed on.
    resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    deliver(WXPayEntryActivity.class, resp);
    List<Object[]> answers = js.collect(true);
    assertEquals("resolve", answers.get(0)[0]);
    assertEquals(-2, map(answers.get(0)).get("errCode"));
  }

  @Test
  public void weChatSignUpReachesTheMetroSdk() throws Exception {
    js.call("TJDTMoudle.initRideSdk");
    List<String> metro = new ArrayList<>();
    // Replaces the metro SDK's signing callback so the test can see what the WeChat reply turns
    // into.
    QrCodeManager.getInstance().signPayCallback = new OnSignPayChannelResultCallBack() {
      @Override public void success() { metro.add("success"); }
      @Override public void error(String code, String msg) { metro.add(code); }
    };
    js.call("WechatMoudle.onSigned [\"entrust-1\"]");
    // A default response has errCode 0. It reaches the metro callback as success and reaches JS as
    // errCode 0.
    deliver(WXEntryActivity.class, new WXOpenBusinessWebview.Resp());
    assertEquals(List.of("success"), metro);
    assertEquals(0, map(js.collect(true).get(0)).get("errCode"));
  }

  @Test
  public void sharingWithoutWeChat() throws Exception {
    // Earlier logs are cleared so the count below covers only these two calls.
    ShadowLog.clear();
    js.call("WechatMoudle.shareWebpage [{\"webpageUrl\": \"http://127.0.0.1/\", \"title\": \"t\", \"thumbImageUrl\": \"" + THUMB + "\"}]");
    js.call("WechatMoudle.jumpToMiniProgram [\"gh_1\", \"/pages/home\", 0]");
    // The thumbnail was fetched and both requests went to the WeChat SDK, which has no WeChat to send to.
    assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
        .filter(log -> log.msg.startsWith("sendReq failed")).count());
    Object[] answer = only("WechatMoudle.shareMiniProgram [{\"webpageUrl\": \"http://127.0.0.1/\", \"title\": \"t\","
        + " \"userName\": \"gh_1\", \"thumbImageUrl\": \"" + THUMB + "\"}]");
    assertEquals("reject", answer[0]);
    assertEquals("E_WECHAT_NOT_INSTALLED", answer[1]);
    // A tall thumbnail still too big at 280 px wide and the lowest quality comes back as it is.
    int[] noise = new Random(1).ints(280 * 8000).map(pixel -> pixel | 0xFF000000).toArray();
    Bitmap tall = Bitmap.createBitmap(noise, 280, 8000, Bitmap.Config.ARGB_8888);
    assertTrue(WechatMoudle.bitmapResizeGetBytes(tall, 32).length > 32 * 1024);
  }

  @Test
  public void douyinPayAnswersUnpaid() throws Exception {
    // Douyin's app is reported unusable, yet pay still answers.
    assertEquals(false, map(only("DyPayMoudle.isDypayAppUsable")).get("isSupported"));
    String pay = "{\"appid\": \"dy1\", \"partnerid\": \"p1\", \"prepayid\": \"pp1\", \"package\": \"Sign=DYPay\","
        + " \"noncestr\": \"n\", \"timestamp\": \"1700000000\", \"sign\": \"s\", \"payscoreApplyToken\": \"tk\"}";
    // pay and payLater both return code 2 with the same message. The logged parameters show
    // prepayid, and for payLater, payscoreApplyToken renamed to payscore_apply_token.
    assertEquals("{\"msg\":\"用户取消\",\"code\":\"2\"}", map(only("DyPayMoudle.pay [" + pay + "]")).get("result"));
    assertTrue(handed("DyPay").contains("prepayid=pp1"));
    assertEquals("{\"msg\":\"用户取消\",\"code\":\"2\"}", map(only("DyPayMoudle.payLater [" + pay + "]")).get("result"));
    assertTrue(handed("DyPay").contains("payscore_apply_token=tk"));
  }
}
