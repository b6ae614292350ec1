/*
 * Checks the WindMill ad module and its view managers through the JS driver. Ads are created under
 * an instance id, then loaded and shown by that id. They report through WindMillAdEvent emits,
 * which adEvents picks out in order. Views come from js.view and start showing once added to the
 * activity. Full-screen ads are closed by clicking a button found by its text. Test names fix the
 * order, so the test starting with "a" sets up network and privacy options before the others call
 * INIT.
 */
package com.cymeto.bustrip_tianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.velrilio.reactnative.WindMillSdkModule;
import com.velrilio.sdk.banner.WMBannerView;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// The SDK is one per process: the first test starts it, the others find it started.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class WindMillTest {
  /**
   * Minimal setup: an app id and the local strategy file named here.
   */
  private static final String INIT = "WindMillAd.initialize [{\"appId\": \"wm-local\", \"localStrategyPath\": \"windmill_strategy.json\"}]";
  private JsDriver js;

  @Before
  public void startApp() {
    js = new JsDriver();
  }

  /** The events of one ad instance among the answers, in order. */
  private static List<String> adEvents(List<Object[]> answers) {
    List<String> events = new ArrayList<>();
    for (Object[] answer : answers) {
      if (answer[0].equals("emit") && answer[1].equals("WindMillAdEvent")) {
        events.add(((JavaOnlyMap) answer[2]).getString("event"));
      }
    }
    return events;
  }

  /**
   * Fails unless the first answer is a plain return, and gives back its value.
   */
  private Object returned(String line) throws Exception {
    List<Object[]> answers = js.call(line);
    assertEquals("return", answers.get(0)[0]);
    return answers.get(0)[1];
  }

  /**
   * findViewsWithText matches the text as a case-insensitive substring. The last match is taken,
   * and no match throws.
   */
  private static View button(View root, String word) {
    ArrayList<View> found = new ArrayList<>();
    root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
    return found.get(found.size() - 1);
  }

  @Test
  public void aFirstInitStartsEachNetworkAndASecondIsRefusedWhileItRuns() throws Exception {
    // Calls the module directly so both initialize calls run before any answer is collected.
    WindMillSdkModule module = (WindMillSdkModule) js.instanceManager.getNativeModules().get("WindMillAd");
    List<String> settled = new ArrayList<>();
    Promise promise = new Promise() {
      @Override public void resolve(Object value) { settled.add("resolved"); }
      @Override public void reject(String code, String message) { settled.add(code + ": " + message); }
      @Override public void reject(String code, String message, Throwable e) { reject(code, message); }
    };
    ReadableMap config = Arguments.makeNativeMap(JSON.parseObject("{\"appId\": \"wm-local\", \"localStrategyPath\": \"windmill_strategy.json\", \"hasNetworkInitListener\": true,"
        + " \"networkConfigs\": [{\"adnId\": 1, \"appId\": \"a1\"}, {\"adnId\": 2}],"
        + " \"hasCustomController\": true, \"customController\": {\"canUseLocation\": false}}"));
    module.initialize(config, promise);
    module.initialize(config, promise);
    List<Object[]> answers = js.collect(true);
    // The second call is rejected at once while the first is still running. The first resolves
    // later, so the reject is recorded first.
    assertEquals(List.of("WindMillAdInitError: WindMillAd initialization is already running.", "resolved"), settled);
    // Network 1, which has an appId, reports success, and network 2, which has none, reports an
    // init error.
    assertEquals("WindMillAdNetworkInitSuccess", answers.get(0)[1]);
    assertEquals("WindMillAdNetworkInitError", answers.get(1)[1]);
    assertEquals(true, returned("WindMillAd.isInitSuccess"));
    assertEquals("stand-in", returned("WindMillAd.getNativeSdkVersion"));
    assertEquals("0.9.3", returned("WindMillAd.getVersion"));

    // The privacy controller keeps location out of the permissions asked for.
    js.call("WindMillAd.requestPermission");
    assertEquals(List.of("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"),
        List.of(shadowOf(js.activity.get()).getLastRequestedPermission().requestedPermissions));
  }

  @Test
  public void eachSettingReadsBack() throws Exception {
    // Each setter is followed by its getter. Numbers come back from the bridge as doubles.
    js.call("WindMillAd.setUserId [\"u1\"]");
    assertEquals("u1", returned("WindMillAd.getUserId"));
    js.call("WindMillAd.setUserAge [25.9]");
    // The age is cut to whole years, so 25.9 reads back as 25.0.
    assertEquals(25.0, returned("WindMillAd.getUserAge"));
    js.call("WindMillAd.setAdult [1]");
    // setAdult 1 reads back as false, and setPersonalized 0 reads back as true.
    assertEquals(false, returned("WindMillAd.isAdult"));
    js.call("WindMillAd.setPersonalized [0]");
    assertEquals(true, returned("WindMillAd.isPersonalizedAdvertisingOn"));
    js.call("WindMillAd.setGDPR [2]");
    assertEquals(2.0, returned("WindMillAd.getUserGDPRConsentStatus"));
    js.call("WindMillAd.setCOPPA [1]");
    assertEquals(1.0, returned("WindMillAd.getAgeRestrictedStatus"));
    js.call("WindMillAd.setSupportMultiProcess [true]");
    assertEquals(true, returned("WindMillAd.isSupportMultiProcess"));
    js.call("WindMillAd.setCustomMap [{\"channel\": \"official\"}]");
    js.call("WindMillAd.setPlacementCustomMap [\"tj_reward\", {\"page\": \"home\"}]");
    js.call("WindMillAd.reportScene [\"s1\", \"home\"]");
    // reportScene logs the scene id and name, and this must be the first WindMillAd message of the
    // test.
    assertEquals("scene exposure s1 home", ShadowLog.getLogsForTag("WindMillAd").get(0).msg);
  }

  @Test
  public void eachFullScreenAdLoadsShowsAndCloses() throws Exception {
    js.call(INIT);
    // Each row gives the ad type, the placement, and then the events expected after the close
    // click. The instance id is the type followed by 1.
    String[][] ads = {
        {"reward", "tj_reward", "onAdComplete", "onAdReward", "onAdClose"},
        {"interstitial", "tj_interstitial", "onAdComplete", "onAdClose"},
        {"splash", "tj_splash", "onAdClose"}};
    for (String[] ad : ads) {
      js.call("WindMillAd.createAd [\"" + ad[0] + "1\", \"" + ad[0] + "\", {\"placementId\": \"" + ad[1] + "\", \"userId\": \"u1\"}]");
      // Load and show each give exactly one event, and closing gives the rest. For reward,
      // onAdComplete and onAdReward come before onAdClose; splash gives only onAdClose.
      assertEquals(List.of("onAdLoadSuccess"), adEvents(js.call("WindMillAd.loadAd [\"" + ad[0] + "1\"]")));
      assertEquals(true, js.call("WindMillAd.isAdReady [\"" + ad[0] + "1\"]").get(0)[1]);
      assertEquals(List.of("onAdShow"), adEvents(js.call("WindMillAd.showAd [\"" + ad[0] + "1\", {}]")));
      button(js.activity.get().getWindow().getDecorView(), "关闭").performClick();
      assertEquals(List.of(ad).subList(2, ad.length), adEvents(js.collect(true)));
      // An ad that has been shown and closed is no longer ready.
      assertEquals(false, js.call("WindMillAd.isAdReady [\"" + ad[0] + "1\"]").get(0)[1]);
      js.call("WindMillAd.destroyAd [\"" + ad[0] + "1\"]");
    }
    // An unknown placement id fails to load.
    js.call("WindMillAd.createAd [\"r2\", \"reward\", {\"placementId\": \"tj_unknown\"}]");
    assertEquals(List.of("onAdLoadError"), adEvents(js.call("WindMillAd.loadAd [\"r2\"]")));
  }

  @Test
  public void filterThatNoSourcePassesFailsTheLoadUntilRemoved() throws Exception {
    js.call(INIT);
    js.call("WindMillAd.createAd [\"r1\", \"reward\", {\"placementId\": \"tj_reward\"}]");
    // The filter joins two conditions with and: network id in ["0"], and eCPM greater than 10. No
    // source passes, so the load fails.
    js.call("WindMillAd.addFilter [\"tj_reward\", {\"placementId\": \"tj_reward\", \"expressions\": ["
        + "{\"type\": \"condition\", \"key\": \"networkId\", \"operator\": \"in\", \"value\": [\"0\"]},"
        + "{\"type\": \"logic\", \"operator\": \"and\"},"
        + "{\"type\": \"condition\", \"key\": \"eCPM\", \"operator\": \"greaterThan\", \"value\": \"10\"}]}]");
    assertEquals(List.of("onAdLoadError"), adEvents(js.call("WindMillAd.loadAd [\"r1\"]")));
    // Removing the filter by placement id lets the same instance load.
    js.call("WindMillAd.removeFilter [\"tj_reward\"]");
    assertEquals(List.of("onAdLoadSuccess"), adEvents(js.call("WindMillAd.loadAd [\"r1\"]")));
  }

  @Test
  public void theBannerViewShowsTheLoadedBanner() throws Exception {
    js.call(INIT);
    js.call("WindMillAd.createAd [\"b1\", \"banner\", {\"placementId\": \"tj_banner\", \"adSize\": {\"width\": 320, \"height\": 50}}]");
    assertEquals(List.of("onAdLoadSuccess"), adEvents(js.call("WindMillAd.loadAd [\"b1\"]")));
    js.call("WindMillAd.setBannerAnimated [\"b1\", false]");
    // The banner view finds its ad by instanceId and holds a WMBannerView as its first child.
    ViewGroup banner = (ViewGroup) js.view("WindMillBannerView", Map.of("instanceId", "b1"));
    assertTrue(banner.getChildAt(0) instanceof WMBannerView);
    js.activity.get().addContentView(banner, new FrameLayout.LayoutParams(320, 50));
    // onAdShow comes only once the view is in the activity.
    assertEquals(List.of("onAdShow"), adEvents(js.collect(true)));
  }

  @Test
  public void theNativeViewRendersATemplateAdAndBindsASelfRenderedOne() throws Exception {
    js.call(INIT);
    js.call("WindMillAd.createAd [\"n1\", \"native\", {\"placementId\": \"tj_native_express\"}]");
    assertEquals(List.of("onAdLoadSuccess"), adEvents(js.call("WindMillAd.loadAd [\"n1\"]")));
    // The template placement renders itself: the view ends up with one child and shows once
    // attached.
    ViewGroup template = (ViewGroup) js.view("WindMillNativeAdView", Map.of("instanceId", "n1"));
    js.activity.get().addContentView(template, new FrameLayout.LayoutParams(600, 400));
    assertEquals(List.of("onAdShow"), adEvents(js.collect(true)));
    assertEquals(1, template.getChildCount());

    js.call("WindMillAd.createAd [\"n2\", \"native\", {\"placementId\": \"tj_native\"}]");
    js.call("WindMillAd.loadAd [\"n2\"]");
    // The self-rendered view starts without an instanceId, and its title, dislike and media views
    // are added first.
    ViewGroup custom = (ViewGroup) js.view("WindMillNativeAdView", Map.of());
    View title = js.view("WindMillNativeClickableView", Map.of("asset", "title"));
    View dislike = js.view("WindMillNativeClickableView", Map.of("asset", "dislike"));
    ViewGroup media = (ViewGroup) js.view("WindMillNativeMediaView", Map.of());
    custom.addView(title);
    custom.addView(dislike);
    custom.addView(media);
    js.activity.get().addContentView(custom, new FrameLayout.LayoutParams(600, 400));
    // Setting instanceId after the children are attached binds the ad to them, which shows it.
    js.props("WindMillNativeAdView", custom, Map.of("instanceId", "n2"));
    assertEquals(List.of("onAdShow"), adEvents(js.collect(true)));
    // After binding, the media view holds an image.
    assertNotNull(((ImageView) media.getChildAt(0)).getDrawable());
    // Clicking the title asset counts as an ad click, and clicking dislike closes the ad.
    title.performClick();
    assertEquals(List.of("onAdClick"), adEvents(js.collect(true)));
    dislike.performClick();
    assertEquals(List.of("onAdClose"), adEvents(js.collect(true)));
  }
}
