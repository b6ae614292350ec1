/*
 * Exposes an ad SDK to JavaScript as a React Native module named WindMillAd. It forwards user,
 * privacy and filter settings to the WindMillAd singleton and records them in a shared
 * WindMillSdkState. Ads are keyed by a caller-chosen instanceId: createAd routes by adType string
 * to one of five helpers, and loadAd, showAd, isAdReady and destroyAd later find the owning helper
 * by asking each, in a fixed order, whether it holds that id. All five helpers and the initializer
 * share one callback dispatcher built from the React context, and private converters at the end
 * turn JavaScript maps into Java maps and filter objects.
 */
package com.velrilio.reactnative;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;
import com.velrilio.reactnative.ads.WindMillSdkBannerHelper;
import com.velrilio.reactnative.ads.WindMillSdkInterstitialHelper;
import com.velrilio.reactnative.ads.WindMillSdkNativeHelper;
import com.velrilio.reactnative.ads.WindMillSdkRewardHelper;
import com.velrilio.reactnative.ads.WindMillSdkSplashHelper;
import com.velrilio.reactnative.callback.WindMillSdkCallbackDispatcher;
import com.velrilio.reactnative.init.WindMillSdkConfigParser;
import com.velrilio.reactnative.init.WindMillSdkInitializer;
import com.velrilio.reactnative.init.WindMillSdkState;
import com.velrilio.sdk.WMWaterfallFilter;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;
import com.velrilio.sdk.WindMillUserAgeStatus;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered under NAME with no constants, and NAME is also the string WindMillSdkPackage matches
 * in getModule, so the two must stay equal.
 */
@ReactModule(name = WindMillSdkModule.NAME, hasConstants = false)
public class WindMillSdkModule extends ReactContextBaseJavaModule implements TurboModule {

    public static final String NAME = "WindMillAd";

    private final ReactApplicationContext reactContext;
    /**
     * Mirror of settings filled by the setters below and handed to the initializer when initialize
     * runs, so settings made before initialization reach it; the per-placement maps are keyed by
     * placementId.
     */
    private final WindMillSdkState state = new WindMillSdkState();
    private final WindMillSdkCallbackDispatcher callbackDispatcher;
    private final WindMillSdkRewardHelper rewardHelper;
    private final WindMillSdkInterstitialHelper interstitialHelper;
    private final WindMillSdkSplashHelper splashHelper;
    private final WindMillSdkBannerHelper bannerHelper;
    private final WindMillSdkNativeHelper nativeHelper;

    public WindMillSdkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Built before the helpers because each helper receives it, so every ad type reports
        // through the same dispatcher.
        this.callbackDispatcher = new WindMillSdkCallbackDispatcher(reactContext);
        this.rewardHelper = new WindMillSdkRewardHelper(callbackDispatcher);
        this.interstitialHelper = new WindMillSdkInterstitialHelper(callbackDispatcher);
        this.splashHelper = new WindMillSdkSplashHelper(callbackDispatcher);
        this.bannerHelper = new WindMillSdkBannerHelper(callbackDispatcher);
        this.nativeHelper = new WindMillSdkNativeHelper(callbackDispatcher);
    }

    @ReactMethod
    public void initialize(ReadableMap config, Promise promise) {
        // The raw JS config is parsed first, and the initializer gets the parsed form together
        // with the accumulated state; the promise is passed on rather than resolved here.
        WindMillSdkConfigParser.ParsedConfig parsed = WindMillSdkConfigParser.parse(config);
        WindMillSdkInitializer.initialize(reactContext, parsed, state, callbackDispatcher, promise);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isInitialized() {
        return WindMillAd.sharedAds().isInitialized();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isInitSuccess() {
        return WindMillAd.sharedAds().isInitSuccess();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getNativeSdkVersion() {
        return WindMillAd.sharedAds().getVersionName();
    }

    @ReactMethod
    public void setUserId(String userId) {
        state.userId = userId;
        WindMillAd.sharedAds().setUserId(userId);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getUserId() {
        // A null user id from the SDK is returned as an empty string, so the synchronous JS call
        // always receives a string.
        String userId = WindMillAd.sharedAds().getUserId();
        return userId != null ? userId : "";
    }

    @ReactMethod
    public void setUserAge(double age) {
        // JS numbers arrive as double and the cast truncates toward zero, e.g. 17.9 becomes 17;
        // the truncated value is both stored and sent to the SDK.
        state.userAge = (int) age;
        WindMillAd.sharedAds().setUserAge(state.userAge);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public double getUserAge() {
        return WindMillAd.sharedAds().getUserAge();
    }

    @ReactMethod
    public void setAdult(double adult) {
        state.adultState = (int) adult;
        // A stored 0 passes true to setAdult and any other value, e.g. 1 or 2, passes false.
        WindMillAd.sharedAds().setAdult(state.adultState == 0);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isAdult() {
        return WindMillAd.sharedAds().isAdult();
    }

    @ReactMethod
    public void setPersonalized(double personalized) {
        state.personalizedState = (int) personalized;
        // Same inversion as setAdult: 0 turns personalized advertising on, any other value turns
        // it off.
        WindMillAd.sharedAds().setPersonalizedAdvertisingOn(state.personalizedState == 0);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isPersonalizedAdvertisingOn() {
        return WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
    }

    @ReactMethod
    public void setGDPR(double gdpr) {
        state.gdprStatus = (int) gdpr;
        // Converted through toConsentStatus: 1 gives ACCEPT, 2 gives DENIED, and anything else,
        // including 0 or negative numbers, gives UNKNOWN.
        WindMillAd.sharedAds().setUserGDPRConsentStatus(toConsentStatus(state.gdprStatus));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public double getUserGDPRConsentStatus() {
        WindMillConsentStatus status = WindMillAd.sharedAds().getUserGDPRConsentStatus();
        // A null status from the SDK is reported as UNKNOWN's numeric value instead of failing.
        return (status != null ? status : WindMillConsentStatus.UNKNOWN).getValue();
    }

    @ReactMethod
    public void setCOPPA(double coppa) {
        state.coppaStatus = (int) coppa;
        // Converted through toAgeStatus, so JS 1, 2 and any other value map to YES, NO and
        // Unknown.
        WindMillAd.sharedAds().setIsAgeRestrictedUser(toAgeStatus(state.coppaStatus));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public double getAgeRestrictedStatus() {
        WindMillUserAgeStatus status = WindMillAd.sharedAds().getAgeRestrictedStatus();
        return status != null ? status.getValue() : WindMillUserAgeStatus.WindAgeRestrictedStatusUnknown.getValue();
    }

    @ReactMethod
    public void requestPermission(Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            WindMillAd.requestPermission(activity);
        }
        // The promise resolves with null even when no activity is attached and no permission
        // request was made.
        promise.resolve(null);
    }

    @ReactMethod
    public void setSupportMultiProcess(boolean isSupport) {
        state.supportMultiProcess = isSupport;
        WindMillAd.sharedAds().setSupportMultiProcess(isSupport);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isSupportMultiProcess() {
        return WindMillAd.sharedAds().isSupportMultiProcess();
    }

    @ReactMethod
    public void reportScene(String key, String scene) {
        WindMillAd.sharedAds().reportSceneExposure(key, scene);
    }

    @ReactMethod
    public void addFilter(String placementId, ReadableMap filter) {
        // The filter's placement comes from the map's own placementId key, not from the first
        // argument; a null result from a missing map or placement means nothing is added.
        WMWaterfallFilter waterfallFilter = buildWaterfallFilter(filter);
        if (waterfallFilter != null) {
            WindMillAd.sharedAds().addFilter(waterfallFilter);
        }
    }

    @ReactMethod
    public void removeFilter(String placementId) {
        WindMillAd.sharedAds().removeFilterWithPlacementIds(placementId);
    }

    @ReactMethod
    public void removeAllFilters() {
    }

    @ReactMethod
    public void addListener(String eventName) {
        // Required by RN NativeEventEmitter/TurboModule event bridge.
    }

    @ReactMethod
    public void removeListeners(double count) {
        // Required by RN NativeEventEmitter/TurboModule event bridge.
    }

    public View getBannerView(String instanceId) {
        return bannerHelper.getBannerView(instanceId);
    }

    public WMNativeAdData getNativeAdData(String instanceId, int index) {
        return nativeHelper.getNativeAdData(instanceId, index);
    }

    public WindMillSdkCallbackDispatcher getCallbackDispatcher() {
        return callbackDispatcher;
    }

    @ReactMethod
    public void createAd(String instanceId, String adType, ReadableMap request, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // With an activity present the ad is created at once and the promise resolves as soon
            // as create returns.
            doCreateAd(instanceId, adType, request, activity);
            promise.resolve(null);
        } else {
            // Activity not yet available — wait for the host to resume so the ad has a valid context
            final LifecycleEventListener listener = new LifecycleEventListener() {
                @Override
                public void onHostResume() {
                    // onHostResume can fire while the activity is still null; the listener then
                    // stays registered and retries on the next resume.
                    Activity a = getCurrentActivity();
                    if (a != null) {
                        // Unregistered before creating, so a later resume cannot create the ad a
                        // second time or resolve the same promise again.
                        getReactApplicationContext().removeLifecycleEventListener(this);
                        doCreateAd(instanceId, adType, request, a);
                        promise.resolve(null);
                    }
                }

                @Override
                public void onHostPause() {
                }

                @Override
                public void onHostDestroy() {
                    // If the host is destroyed first, the listener unregisters and rejects, so the
                    // JS caller is not left waiting forever.
                    getReactApplicationContext().removeLifecycleEventListener(this);
                    promise.reject("WindMillAdError", "Activity destroyed before ad creation");
                }
            };
            getReactApplicationContext().addLifecycleEventListener(listener);
        }
    }

    private void doCreateAd(String instanceId, String adType, ReadableMap request, Activity activity) {
        // Missing placementId or userId keys become empty strings, and a missing options map
        // becomes an empty map through toOptionsMap.
        String placementId = request.hasKey("placementId") ? request.getString("placementId") : "";
        String userId = request.hasKey("userId") ? request.getString("userId") : "";
        Map<String, Object> options = toOptionsMap(request.hasKey("options") ? request.getMap("options") : null);
        // adType must match one of these lowercase strings exactly; any other value creates
        // nothing, yet createAd still resolves the promise.
        switch (adType) {
            case "reward":
                rewardHelper.create(instanceId, activity, placementId, userId, options);
                break;
            case "interstitial":
                interstitialHelper.create(instanceId, activity, placementId, userId, options);
                break;
            case "splash":
                splashHelper.create(instanceId, activity, placementId, userId, options);
                break;
            case "banner": {
                // Banner size is read from adSize as doubles and truncated to int, and a missing
                // map or key leaves 0; e.g. {width: 320.5} gives width 320 and height 0.
                ReadableMap adSize = request.hasKey("adSize") ? request.getMap("adSize") : null;
                int width = 0;
                int height = 0;
                if (adSize != null) {
                    width = adSize.hasKey("width") ? (int) adSize.getDouble("width") : 0;
                    height = adSize.hasKey("height") ? (int) adSize.getDouble("height") : 0;
                }
                bannerHelper.create(instanceId, activity, placementId, userId, options, width, height);
                break;
            }
            case "native":
                nativeHelper.create(instanceId, activity, placementId, userId, options);
                break;
            default:
                break;
        }
    }

    @ReactMethod
    public void setBannerAnimated(String instanceId, boolean animated, Promise promise) {
        bannerHelper.setAnimated(instanceId, animated);
        promise.resolve(null);
    }

    @ReactMethod
    public void loadAd(String instanceId, Promise promise) {
        // Each helper is asked in turn whether it owns instanceId and the first match handles the
        // call, so an id registered with two helpers always goes to the earlier one; an unknown id
        // resolves null without loading.
        if (rewardHelper.hasAd(instanceId)) {
            rewardHelper.loadAd(instanceId, promise);
        } else if (interstitialHelper.hasAd(instanceId)) {
            interstitialHelper.loadAd(instanceId, promise);
        } else if (splashHelper.hasAd(instanceId)) {
            splashHelper.loadAd(instanceId, promise);
        } else if (bannerHelper.hasAd(instanceId)) {
            bannerHelper.loadAd(instanceId, promise);
        } else if (nativeHelper.hasAd(instanceId)) {
            // Native ads are loaded with a fixed third argument of 1, unlike the other helpers.
            nativeHelper.loadAd(instanceId, 1, promise);
        } else {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void showAd(String instanceId, ReadableMap options, Promise promise) {
        Activity activity = getCurrentActivity();
        // Without an activity nothing is shown and the promise still resolves with null.
        if (activity == null) {
            promise.resolve(null);
            return;
        }

        // Only string-valued show options survive this conversion, so numbers or booleans passed
        // from JS are dropped.
        HashMap<String, String> config = toShowOptionsMap(options);
        if (rewardHelper.hasAd(instanceId)) {
            rewardHelper.showAd(instanceId, activity, config);
            promise.resolve(null);
        } else if (interstitialHelper.hasAd(instanceId)) {
            interstitialHelper.showAd(instanceId, activity, config);
            promise.resolve(null);
        } else if (splashHelper.hasAd(instanceId)) {
            splashHelper.showAd(instanceId, activity, config);
            promise.resolve(null);
        } else if (bannerHelper.hasAd(instanceId)) {
            promise.resolve(null);
        } else if (nativeHelper.hasAd(instanceId)) {
            promise.resolve(null);
        } else {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void isAdReady(String instanceId, Promise promise) {
        if (rewardHelper.hasAd(instanceId)) {
            promise.resolve(rewardHelper.isReady(instanceId));
        } else if (interstitialHelper.hasAd(instanceId)) {
            promise.resolve(interstitialHelper.isReady(instanceId));
        } else if (splashHelper.hasAd(instanceId)) {
            promise.resolve(splashHelper.isReady(instanceId));
        } else if (bannerHelper.hasAd(instanceId)) {
            promise.resolve(bannerHelper.isReady(instanceId));
        } else if (nativeHelper.hasAd(instanceId)) {
            // A registered native ad reports true without asking its helper, while an unknown id
            // reports false.
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getVersion() {
        // Bridge version, not the native SDK version.
        return "0.9.3";
    }

    @ReactMethod
    public void destroyAd(String instanceId) {
        // Same ownership lookup as loadAd: only the first matching helper destroys the ad, and an
        // unknown id does nothing.
        if (rewardHelper.hasAd(instanceId)) {
            rewardHelper.destroy(instanceId);
        } else if (interstitialHelper.hasAd(instanceId)) {
            interstitialHelper.destroy(instanceId);
        } else if (splashHelper.hasAd(instanceId)) {
            splashHelper.destroy(instanceId);
        } else if (bannerHelper.hasAd(instanceId)) {
            bannerHelper.destroy(instanceId);
        } else if (nativeHelper.hasAd(instanceId)) {
            nativeHelper.destroy(instanceId);
        }
    }

    @ReactMethod
    public void setCustomGroup(ReadableMap customGroup) {
        // Replaces the whole global group; this method only stores it in state and does not send
        // it to the SDK.
        state.customGroup = toStringMap(customGroup);
    }

    @ReactMethod
    public void setPlacementCustomGroup(String placementId, ReadableMap customGroup) {
        // Kept per placement, and a second call for the same placementId replaces the earlier map.
        state.placementCustomGroups.put(placementId, toStringMap(customGroup));
    }

    @ReactMethod
    public void setCustomMap(ReadableMap customMap) {
        state.customMap = toStringMap(customMap);
        // Unlike the custom group, the map is also pushed to the SDK right away.
        WindMillAd.sharedAds().initCustomMap(state.customMap);
    }

    @ReactMethod
    public void setPlacementCustomMap(String placementId, ReadableMap customMap) {
        state.placementCustomMaps.put(placementId, toStringMap(customMap));
        // Reads back the map just stored, so the SDK receives the same instance that state keeps.
        WindMillAd.sharedAds().initPlacementCustomMap(placementId, state.placementCustomMaps.get(placementId));
    }

    /**
     * Copies every key with its value read through getString; a null map yields an empty map,
     * which callers store as is.
     */
    private HashMap<String, String> toStringMap(ReadableMap map) {
        HashMap<String, String> result = new HashMap<>();
        if (map == null) {
            return result;
        }
        ReadableMapKeySetIterator iterator = map.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            result.put(key, map.getString(key));
        }
        return result;
    }

    private WindMillConsentStatus toConsentStatus(int status) {
        switch (status) {
            case 1:
                return WindMillConsentStatus.ACCEPT;
            case 2:
                return WindMillConsentStatus.DENIED;
            default:
                return WindMillConsentStatus.UNKNOWN;
        }
    }

    // JS: 1=YES, 2=NO, 0=UNKNOWN
    private WindMillUserAgeStatus toAgeStatus(int status) {
        switch (status) {
            case 1:
                return WindMillUserAgeStatus.WindAgeRestrictedStatusYES;
            case 2:
                return WindMillUserAgeStatus.WindAgeRestrictedStatusNO;
            default:
                return WindMillUserAgeStatus.WindAgeRestrictedStatusUnknown;
        }
    }

    /**
     * Builds a filter by walking the expressions array in order, e.g. a greaterThan condition on
     * key ecpm with value 10, then a logic entry with operator or, then an in condition on key
     * channel with values a and b, becomes greaterThan("ecpm","10"), or(), in("channel",[a,b]).
     * Returns null when the map is null or placementId is missing or empty.
     */
    private WMWaterfallFilter buildWaterfallFilter(ReadableMap filterMap) {
        if (filterMap == null) {
            return null;
        }
        String placementId = filterMap.hasKey("placementId") ? filterMap.getString("placementId") : null;
        if (placementId == null || placementId.isEmpty()) {
            return null;
        }

        WMWaterfallFilter result = new WMWaterfallFilter(placementId);
        // A placement with no expressions key, or a null array, still yields a filter that has no
        // conditions.
        if (!filterMap.hasKey("expressions")) {
            return result;
        }

        ReadableArray expressionList = filterMap.getArray("expressions");
        if (expressionList == null) {
            return result;
        }
        for (int i = 0; i < expressionList.size(); i++) {
            ReadableMap expression = expressionList.getMap(i);
            if (expression == null) {
                continue;
            }
            String type = expression.hasKey("type") ? expression.getString("type") : null;
            // Logic entries join conditions: "or" calls or(), and any other or missing operator
            // falls back to and().
            if ("logic".equals(type)) {
                String operator = expression.hasKey("operator") ? expression.getString("operator") : null;
                if ("or".equals(operator)) {
                    result.or();
                } else {
                    result.and();
                }
                continue;
            }

            // Entries whose type is missing or is neither logic nor condition are skipped, as are
            // conditions lacking key or operator.
            if (!"condition".equals(type)) {
                continue;
            }

            String key = expression.hasKey("key") ? expression.getString("key") : null;
            String operator = expression.hasKey("operator") ? expression.getString("operator") : null;
            if (key == null || operator == null) {
                continue;
            }

            // For "in", value must be an array whose items are read as strings in order; a missing
            // array adds no condition.
            if ("in".equals(operator)) {
                ReadableArray values = expression.hasKey("value") ? expression.getArray("value") : null;
                if (values != null) {
                    List<String> valueList = new ArrayList<>();
                    for (int j = 0; j < values.size(); j++) {
                        valueList.add(values.getString(j));
                    }
                    result.in(key, valueList);
                }
                continue;
            }

            String value = expression.hasKey("value") ? expression.getString("value") : null;
            if (value == null) {
                continue;
            }

            // Other operators take a single string value, and unrecognised operator names are
            // ignored without error.
            switch (operator) {
                case "equalTo":
                    result.equalTo(key, value);
                    break;
                case "greaterThanEqual":
                    result.greaterThanEqual(key, value);
                    break;
                case "lessThanEqual":
                    result.lessThanEqual(key, value);
                    break;
                case "greaterThan":
                    result.greaterThan(key, value);
                    break;
                case "lessThan":
                    result.lessThan(key, value);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Keeps only string, number and boolean values, with numbers stored as Double; e.g. {timeout:
     * 5, muted: true, extra: {}} yields {timeout=5.0, muted=true}, while null, map and array
     * values are dropped.
     */
    private Map<String, Object> toOptionsMap(ReadableMap map) {
        Map<String, Object> options = new HashMap<>();
        if (map == null) return options;
        ReadableMapKeySetIterator iterator = map.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = map.getType(key);
            switch (type) {
                case String:
                    options.put(key, map.getString(key));
                    break;
                case Number:
                    options.put(key, map.getDouble(key));
                    break;
                case Boolean:
                    options.put(key, map.getBoolean(key));
                    break;
                default:
                    break;
            }
        }
        return options;
    }

    private HashMap<String, String> toShowOptionsMap(ReadableMap map) {
        HashMap<String, String> options = new HashMap<>();
        if (map == null) return options;
        ReadableMapKeySetIterator iterator = map.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            // The type is checked before getString, so only non-null strings are kept; e.g.
            // {scene: "home", count: 3} yields {scene=home}.
            if (map.getType(key) == ReadableType.String) {
                String value = map.getString(key);
                if (value != null) {
                    options.put(key, value);
                }
            }
        }
        return options;
    }
}
