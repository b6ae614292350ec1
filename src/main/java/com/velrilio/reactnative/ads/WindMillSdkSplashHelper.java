/*
 * Keeps splash ads keyed by a caller-chosen instance id and drives each one through create,
 * loadAd, showAd and destroy, with all three maps keyed by that same id. create registers a
 * listener that carries the id, so the SDK's load, show, click and close callbacks come back here.
 * The listener settles the pending load promise and forwards each event through the dispatcher.
 * showAd puts the ad in a full-screen container on the activity's decor view. The container is
 * detached again on show failure, on close, on a later show, or on destroy.
 */
package com.velrilio.reactnative.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.UiThreadUtil;
import com.velrilio.reactnative.callback.WindMillSdkCallbackDispatcher;
import com.velrilio.reactnative.callback.WindMillSdkCallbackPayloads;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.splash.WMSplashAd;
import com.velrilio.sdk.splash.WMSplashAdListener;
import com.velrilio.sdk.splash.WMSplashAdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Splash ad pool (create -> loadAd -> showAd -> destroy).
 */
public final class WindMillSdkSplashHelper {

    /**
     * One SDK ad per instance id, replaced or removed by create and destroy; every other method
     * looks the ad up here.
     */
    private final HashMap<String, WMSplashAd> adPool = new HashMap<>();
    /**
     * Container view currently attached for each id; it is written and read inside UI-thread tasks
     * and in the listener's show-failure and close callbacks.
     */
    private final HashMap<String, FrameLayout> containerPool = new HashMap<>();
    /**
     * At most one unsettled load promise per id, settled by the load callbacks, by a newer loadAd
     * or by destroy.
     */
    private final HashMap<String, Promise> loadPromises = new HashMap<>();
    private final WindMillSdkCallbackDispatcher callbackDispatcher;

    public WindMillSdkSplashHelper(WindMillSdkCallbackDispatcher callbackDispatcher) {
        this.callbackDispatcher = callbackDispatcher;
    }

    /**
     * The listener is bound to instanceId before the ad is stored, so callbacks from this ad
     * always report under that id.
     */
    public void create(String instanceId, Activity activity, String placementId, String ruleId,
            Map<String, Object> extra) {
        WMSplashAdRequest request = new WMSplashAdRequest(placementId, ruleId, extra);
        WMSplashAd wmSplashAd = new WMSplashAd(activity, request);
        wmSplashAd.setSplashAdListener(new SplashAdListenerImpl(instanceId));
        // An ad created before under the same id is destroyed, as destroy would.
        if (adPool.containsKey(instanceId)) destroy(instanceId);
        adPool.put(instanceId, wmSplashAd);
    }

    /**
     * The promise only tells the caller that the load finished, and it always resolves with null.
     * Success or failure arrives as onAdLoadSuccess or onAdLoadError events. An unknown id
     * resolves right away without loading.
     */
    public void loadAd(String instanceId, Promise promise) {
        WMSplashAd ad = adPool.get(instanceId);
        if (ad == null) {
            promise.resolve(null);
            return;
        }
        // If loadAd runs twice for id "a" before a result, the first promise resolves null here
        // and the second waits for the callback.
        Promise previous = loadPromises.put(instanceId, promise);
        if (previous != null) previous.resolve(null);
        ad.loadAdOnly();
    }

    /**
     * Does nothing if no ad was created under the id or if there is no activity. Options are not
     * read here.
     */
    public void showAd(String instanceId, Activity activity, HashMap<String, String> showOptions) {
        WMSplashAd ad = adPool.get(instanceId);
        if (ad == null || activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // The full-size container goes straight onto the decor view, so it covers the whole
            // window, not just the React root view.
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // A container from an earlier show is detached first.
            removeContainer(instanceId);
            FrameLayout splashContainer = new FrameLayout(activity);
            decorView.addView(splashContainer, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            containerPool.put(instanceId, splashContainer);
            ad.showAd(splashContainer);
        });
    }

    /**
     * Drops the id's container from the pool and detaches it if it is still attached; an id with
     * no container is a no-op.
     */
    private void removeContainer(String instanceId) {
        FrameLayout container = containerPool.remove(instanceId);
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    /**
     * False for an unknown id; otherwise the SDK's own readiness check decides.
     */
    public boolean isReady(String instanceId) {
        WMSplashAd ad = adPool.get(instanceId);
        return ad != null && ad.isReady();
    }

    /**
     * The ad leaves the pool at once, so hasAd and isReady turn false right away. View removal and
     * the SDK destroy are posted to the UI thread, so they run later. A pending load promise is
     * resolved with null so no JavaScript caller is left waiting.
     */
    public void destroy(String instanceId) {
        Promise dangling = loadPromises.remove(instanceId);
        if (dangling != null) {
            dangling.resolve(null);
        }

        WMSplashAd ad = adPool.remove(instanceId);
        if (ad != null) {
            UiThreadUtil.runOnUiThread(() -> {
                removeContainer(instanceId);
                ad.destroy();
            });
        } else {
            // Even with no ad stored, a leftover container for the id is still removed.
            UiThreadUtil.runOnUiThread(() -> removeContainer(instanceId));
        }
    }

    public boolean hasAd(String instanceId) {
        return adPool.containsKey(instanceId);
    }

    /**
     * Turns SDK splash callbacks into events for the one instance id it was created with.
     */
    private class SplashAdListenerImpl implements WMSplashAdListener {
        private final String instanceId;

        SplashAdListenerImpl(String instanceId) {
            this.instanceId = instanceId;
        }

        @Override
        public void onSplashAdSuccessLoad(String placementId) {
            // Removing the promise before the event is sent means a later load callback finds
            // nothing left to settle.
            Promise promise = loadPromises.remove(instanceId);
            if (promise != null) {
                promise.resolve(null);
            }
            callbackDispatcher.sendAdEvent(instanceId, "onAdLoadSuccess",
                    WindMillSdkCallbackPayloads.adLoadSuccess(placementId));
        }

        @Override
        public void onSplashAdFailToLoad(WindMillError error, String placementId) {
            Promise promise = loadPromises.remove(instanceId);
            if (promise != null) {
                promise.resolve(null);
            }
            callbackDispatcher.sendAdEvent(instanceId, "onAdLoadError",
                    WindMillSdkCallbackPayloads.adLoadError(error, placementId));
        }

        @Override
        public void onSplashAdSuccessPresent(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdShow",
                    WindMillSdkCallbackPayloads.adPlayStart(adInfo));
        }

        @Override
        public void onSplashAdFailToPresent(WindMillError error, String placementId) {
            // On a show failure the empty full-screen container is detached so it does not stay
            // over the app.
            removeContainer(instanceId);
            callbackDispatcher.sendAdEvent(instanceId, "onAdShowError",
                    WindMillSdkCallbackPayloads.adPlayError(error, placementId));
        }

        @Override
        public void onSplashAdClicked(AdInfo adInfo) {
            callbackDispatcher.sendAdEvent(instanceId, "onAdClick",
                    WindMillSdkCallbackPayloads.adClicked(adInfo));
        }

        @Override
        public void onSplashClosed(AdInfo adInfo) {
            // The container is detached when the ad closes; the ad itself stays pooled until
            // destroy or a new create under this id.
            removeContainer(instanceId);
            callbackDispatcher.sendAdEvent(instanceId, "onAdClose",
                    WindMillSdkCallbackPayloads.adClosed(adInfo));
        }
    }
}
