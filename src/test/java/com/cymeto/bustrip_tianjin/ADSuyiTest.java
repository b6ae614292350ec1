/*
 * Drives the ad views and the splash screen through JsDriver, as the JavaScript side would, and
 * checks the events they raise for fixed placement ids: known ids load and show, unknown ids fail.
 * Views are made through their view managers and attached to the main activity so they can lay
 * out. Each step's events are read with JsDriver.collect, which drains everything since the
 * previous collect, so each assertion sees only the events of the step before it.
 */
package com.cymeto.bustrip_tianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import cn.zalretro.adsuyidemo.adsuyi.rn.activity.SplashAdActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ADSuyiTest {
  private JsDriver js;

  @Before
  public void startApp() {
    js = new JsDriver();
  }

  /** The names of the view events (or, for the splash screen, the updateEvents) among the answers, in order. */
  private static List<String> events(List<Object[]> answers) {
    List<String> events = new ArrayList<>();
    for (Object[] answer : answers) {
      // A direct view event arrives as {receiveEvent, view tag, event name, payload}, so index 2
      // is the name and index 3 is the payload read below.
      if (answer[0].equals("receiveEvent")) events.add((String) answer[2]);
      // The splash screen emits an updateEvents device event for each event, and its map carries
      // the event name under name.
      if (answer[0].equals("emit") && answer[1].equals("updateEvents")) events.add(((JavaOnlyMap) answer[2]).getString("name"));
    }
    return events;
  }

  private static View button(View root, String word) {
    ArrayList<View> found = new ArrayList<>();
    root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
    // findViewsWithText matches by contained text and ignores case; with no match, get(0) throws
    // and fails the test.
    return found.get(0);
  }

  @Test
  public void theExpressViewLoadsShowsAnAdAndCloses() throws Exception {
    // The adWidth prop goes through the view manager's @ReactProp setter before the view is
    // attached.
    View view = js.view("ExpressAdView", Map.of("adWidth", 320));
    js.activity.get().addContentView(view, new FrameLayout.LayoutParams(-1, -2));
    js.props("ExpressAdView", view, Map.of("posId", "tj_native_pos"));
    // Waits for the first event, then until 500 ms pass with none, so both the received and the
    // exposed events are in.
    List<Object[]> answers = js.collect(true);
    assertEquals(List.of("topNativeReceived", "topNativeExposed"), events(answers));
    // The first answer is topNativeReceived, and its payload carries the ad's size and the
    // placement id.
    Map<String, Object> received = ((JavaOnlyMap) answers.get(0)[3]).toHashMap();
    assertEquals(320.0, received.get("adWidth"));
    assertEquals(180.0, received.get("adHeight"));
    assertEquals("tj_native_pos", received.get("posId"));
    button(view, "关闭").performClick();
    assertEquals(List.of("topNativeClosed"), events(js.collect(true)));

    // A fresh view with no size prop and a placement id the ad SDK does not know.
    js.props("ExpressAdView", js.view("ExpressAdView", Map.of()), Map.of("posId", "tj_unknown"));
    answers = js.collect(true);
    assertEquals(List.of("topNativeFailed"), events(answers));
    assertEquals(-1002, ((JavaOnlyMap) answers.get(0)[3]).getInt("errorCode"));
  }

  @Test
  public void theSplashViewLoadsAndShowsOnCommand() throws Exception {
    ViewManager<View, Object> manager = js.instanceManager.getViewManagers().get("SplashAdView");
    View view = js.view("SplashAdView", Map.of("adWidth", 360, "adHeight", 640));
    js.activity.get().addContentView(view, new FrameLayout.LayoutParams(-1, -1));
    // loadAd is sent as a view command, with the placement id as its only argument; the command's
    // id comes from the manager's command map.
    manager.receiveCommand(view, manager.getCommandsMap().get("loadAd"), Arguments.makeNativeArray(List.of("tj_splash_pos")));
    assertEquals(List.of("topSplashSucced"), events(js.collect(true)));
    manager.receiveCommand(view, manager.getCommandsMap().get("showAd"), Arguments.makeNativeArray(List.of()));
    assertEquals(List.of("topSplashExposed"), events(js.collect(true)));
    // Advances the main looper six seconds of virtual time, so the shown splash closes on its own
    // without a click.
    JsDriver.idle(Duration.ofSeconds(6));
    assertEquals(List.of("topSplashClosed"), events(js.collect(true)));
  }

  @Test
  public void theSplashScreenShowsItsAdThenFinishes() throws Exception {
    // Starting the screen with an adId extra loads and shows that placement during setup.
    SplashAdActivity screen = Robolectric.buildActivity(SplashAdActivity.class,
        new Intent().putExtra("adId", "tj_splash_pos")).setup().get();
    assertEquals(List.of("onSplashSucced", "onSplashExposed"), events(js.collect(true)));
    JsDriver.idle(Duration.ofSeconds(6));
    assertEquals(List.of("onSplashClosed"), events(js.collect(true)));
    // After the ad closes, the screen finishes itself, and it does the same when loading fails.
    assertTrue(screen.isFinishing());

    screen = Robolectric.buildActivity(SplashAdActivity.class, new Intent().putExtra("adId", "tj_unknown")).setup().get();
    assertEquals(List.of("onSplashFailed"), events(js.collect(true)));
    assertTrue(screen.isFinishing());
  }
}
