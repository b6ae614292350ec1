/*
 * Starts the whole app under Robolectric and checks four things: the React root view and splash
 * dialog, the module that sets and clears FLAG_SECURE on the window, the close button added to
 * interstitial ad screens, and the hook that drops quick-app jumps coming from an ad screen. Each
 * test builds its own JsDriver, which starts MainActivity and, through it, the application. The ad
 * managers keep static state, so the After method resets it and the next test's application sets
 * them up again.
 */
package com.cymeto.bustrip_tianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cymeto.bustrip_tianjin.ad.AdForceCloseManager;
import com.cymeto.bustrip_tianjin.ad.AdQuickAppBlockManager;
import com.facebook.react.ReactRootView;
import com.qq.e.ads.ADActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

  /** The two managers are process singletons; each test's application starts them anew. */
  @After
  public void resetSingletons() {
    ReflectionHelpers.setStaticField(AdForceCloseManager.class, "instance", null);
    // With hooked back to false, the next application start runs its hook setup again.
    ReflectionHelpers.setStaticField(AdQuickAppBlockManager.class, "hooked", false);
  }

  @Test
  public void appStartsWithSplashAndModules() throws Exception {
    JsDriver js = new JsDriver();
    ViewGroup content = js.activity.get().findViewById(android.R.id.content);
    // The first child of the content view is the React root, and it must run the JS app registered
    // under this name.
    assertEquals("Tianjingongjiao", ((ReactRootView) content.getChildAt(0)).getJSModuleName());
    // The splash dialog is up as soon as the activity starts and stays up until JS calls
    // SplashScreen.hide.
    Dialog splash = ShadowDialog.getLatestDialog();
    assertTrue(splash.isShowing());
    assertTrue(js.instanceManager.getNativeModules().keySet().containsAll(
        List.of("SplashScreen", "FlagSecureModule", "AdForceCloseModule")));
    js.call("SplashScreen.hide");
    assertFalse(splash.isShowing());
  }

  @Test
  public void flagSecureSetsAndClearsTheFlag() throws Exception {
    JsDriver js = new JsDriver();
    js.call("FlagSecureModule.setFlag");
    int flags = js.activity.get().getWindow().getAttributes().flags;
    // Masks FLAG_SECURE out of the window flags; a non-zero result means the flag is set.
    assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    js.call("FlagSecureModule.clearFlag");
    flags = js.activity.get().getWindow().getAttributes().flags;
    assertEquals(0, flags & WindowManager.LayoutParams.FLAG_SECURE);
    // With no activity attached there is no window to flag, and the call does no harm.
    js.reactContext.setCurrentActivity(null);
    js.call("FlagSecureModule.setFlag");
    js.call("FlagSecureModule.clearFlag");
  }

  @Test
  public void armedInterstitialGetsACloseButtonThatClosesIt() throws Exception {
    JsDriver js = new JsDriver();
    // Arms the close button for placement p1 before any ad screen opens.
    js.call("AdForceCloseModule.prepareForInterstitial [\"p1\"]");
    Activity ad = Robolectric.buildActivity(ADActivity.class).setup().get();
    // Runs the main looper for a second of virtual time, so the button is added to the ad screen.
    JsDriver.idle(Duration.ofSeconds(1));
    View button = ad.findViewById(android.R.id.content).findViewWithTag("tjbus_interstitial_close_button");
    button.performClick();
    // The click's device event is drained by the next collect, so it comes back among this call's
    // answers rather than at the click.
    List<Object[]> answers = js.call("AdForceCloseModule.cancelInterstitial");
    assertEquals("emit", answers.get(0)[0]);
    assertEquals("AdForceCloseRequested", answers.get(0)[1]);
    // The event's map carries the placement id given when the button was armed.
    assertEquals("{placementId=p1}", answers.get(0)[2].toString());
    // The click also finishes the ad screen.
    assertTrue(ad.isFinishing());
  }

  @Test
  public void cancelledInterstitialGetsNoButton() throws Exception {
    JsDriver js = new JsDriver();
    js.call("AdForceCloseModule.prepareForInterstitial [\"p1\"]");
    // Cancelling before the ad screen opens disarms the button, so none is added.
    js.call("AdForceCloseModule.cancelInterstitial");
    Activity ad = Robolectric.buildActivity(ADActivity.class).setup().get();
    JsDriver.idle(Duration.ofSeconds(1));
    assertNull(ad.findViewById(android.R.id.content).findViewWithTag("tjbus_interstitial_close_button"));
  }

  @Test
  public void quickAppJumpFromAnAdSdkIsDroppedAndAnOrdinaryOneGoesThrough() throws Exception {
    JsDriver js = new JsDriver();
    // Robolectric leaves ActivityThread.sCurrentActivityThread unset, which Android sets before the
    // application starts; with it set, the application's own start installs the hook.
    ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
    ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", thread);
    // Kept so the test can read started activities from Robolectric's own instrumentation, which a
    // passed-through start still reaches, and can put it back at the end.
    Instrumentation original = thread.getInstrumentation();
    ((Application) js.activity.get().getApplicationContext()).onCreate();
    // The jumps below start from an ADActivity screen.
    Activity ad = Robolectric.buildActivity(ADActivity.class).setup().get();
    ad.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("hiapp://com.example/detail?params=" + Uri.encode("hap://app/com.example.game"))));
    // Nothing reached the original instrumentation, so the hook dropped this start.
    assertNull(ReflectionHelpers.callInstanceMethod(shadowOf(original), "getNextStartedActivity"));
    ad.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")));
    // An https link started from the same screen is passed on.
    assertNotNull(ReflectionHelpers.callInstanceMethod(shadowOf(original), "getNextStartedActivity"));
    // A start that no activity answers fails for its caller, as without the hook.
    ReflectionHelpers.callInstanceMethod(shadowOf(original), "checkActivities", ReflectionHelpers.ClassParameter.from(boolean.class, true));
    assertThrows(ActivityNotFoundException.class, () -> ad.startActivity(new Intent("tjbus.NO_SUCH_ACTION")));
    // Robolectric's teardown needs its own instrumentation back.
    ReflectionHelpers.setField(thread, "mInstrumentation", original);
  }
}
