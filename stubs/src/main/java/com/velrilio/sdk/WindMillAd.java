// Stand-in for the WindMill mediation ad SDK (an ad service, not served; no ad network is contacted).
// It keeps the settings it is given and answers them back. startWithAppId reads the placements from
// the local strategy asset (a JSON object: placement id -> ad type, "reward", "interstitial",
// "splash", "banner", "native" or "native_express"), starts each network config (one without an app
// id fails) and succeeds. An ad loads for a configured placement of its type whose stand-in source
// passes the placement's waterfall filter; anything else fails with a WindMillError.
package com.velrilio.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velrilio.sdk.models.AdInfo;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WindMillAd {
    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int code, String message);
    }

    private static final WindMillAd sInstance = new WindMillAd();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> placements = new HashMap<>();
    private final Map<String, WMWaterfallFilter> filters = new HashMap<>();
    private final Map<String, Map<String, String>> placementCustomMaps = new HashMap<>();
    private Map<String, String> customMap = new HashMap<>();
    private boolean initialized;
    private boolean initSuccess;
    private boolean debugEnable;
    private String localStrategyAssetPath;
    private String wxOpenAppId;
    private WMNetworkConfig networkConfig;
    private WMNetworkInitListener networkInitListener;
    private WMAdConfig adConfig;
    private String userId;
    private int userAge;
    private boolean adult = true;
    private boolean personalizedAdvertisingOn = true;
    private WindMillConsentStatus consentStatus = WindMillConsentStatus.UNKNOWN;
    private WindMillUserAgeStatus ageStatus = WindMillUserAgeStatus.WindAgeRestrictedStatusUnknown;
    private boolean supportMultiProcess;

    public static WindMillAd sharedAds() {
        return sInstance;
    }

    /**
     * This stub never reads the appId argument, and start-up always ends in onInitSuccess, whereas
     * the SDK itself starts against that app id.
     */
    public void startWithAppId(Context context, String appId, WMAdConfig config, WindMillAdInitListener listener) {
        adConfig = config;
        handler.post(() -> {
            placements.clear();
            if (localStrategyAssetPath != null) {
                try (InputStream in = context.getAssets().open(localStrategyAssetPath)) {
                    JSONObject strategy = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    for (Iterator<String> ids = strategy.keys(); ids.hasNext(); ) {
                        String id = ids.next();
                        placements.put(id, strategy.getString(id));
                    }
                } catch (Exception e) {
                    Log.w("WindMillAd", "local strategy " + localStrategyAssetPath + " not read: " + e);
                }
            }
            if (networkConfig != null) {
                for (WMAdnInitConfig adn : networkConfig.getInitConfigs()) {
                    if (networkInitListener == null) continue;
                    networkInitListener.onNetworkInitBefore(adn.getAdnId(), null);
                    if (adn.getAppId() == null || adn.getAppId().isEmpty()) {
                        networkInitListener.onNetworkInitFailed(adn.getAdnId(), 600100, "appId is empty");
                    } else {
                        networkInitListener.onNetworkInitSuccess(adn.getAdnId());
                    }
                }
            }
            initialized = true;
            initSuccess = true;
            listener.onInitSuccess();
        });
    }

    /** Why a load of this placement as this ad type fails, or null when it loads. */
    public WindMillError loadError(String placementId, String adType) {
        if (!initSuccess) return new WindMillError(600001, "WindMillAd is not initialised");
        String type = placements.get(placementId);
        if (type == null || !(type.equals(adType) || (adType.equals("native") && type.equals("native_express")))) {
            return new WindMillError(600002, "placement " + placementId + " is not configured for " + adType);
        }
        WMWaterfallFilter filter = filters.get(placementId);
        if (filter != null && !filter.passes(AdInfo.sourceFields())) {
            return new WindMillError(600003, "no ad source of placement " + placementId + " passes its filter");
        }
        return null;
    }

    public boolean isExpress(String placementId) {
        return "native_express".equals(placements.get(placementId));
    }

    public Handler handler() {
        return handler;
    }

    /** Asks for the runtime permissions the privacy controller allows (all without one). */
    public static void requestPermission(Activity activity) {
        WMCustomController controller = sInstance.adConfig != null ? sInstance.adConfig.getCustomController() : null;
        List<String> permissions = new ArrayList<>();
        if (controller == null || controller.isCanUsePhoneState()) permissions.add(Manifest.permission.READ_PHONE_STATE);
        if (controller == null || controller.isCanUseLocation()) permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (controller == null || controller.isCanUseWriteExternal()) permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!permissions.isEmpty()) activity.requestPermissions(permissions.toArray(new String[0]), 1);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * This stub returns a fixed label, whereas the SDK itself reports its own version name.
     */
    public String getVersionName() {
        return "stand-in";
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        personalizedAdvertisingOn = on;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    public void setUserGDPRConsentStatus(WindMillConsentStatus status) {
        consentStatus = status;
    }

    public WindMillConsentStatus getUserGDPRConsentStatus() {
        return consentStatus;
    }

    public void setIsAgeRestrictedUser(WindMillUserAgeStatus status) {
        ageStatus = status;
    }

    public WindMillUserAgeStatus getAgeRestrictedStatus() {
        return ageStatus;
    }

    public void setSupportMultiProcess(boolean support) {
        supportMultiProcess = support;
    }

    public boolean isSupportMultiProcess() {
        return supportMultiProcess;
    }

    /**
     * This stub only logs the exposure, whereas the SDK itself reports it to its ad service.
     */
    public void reportSceneExposure(String sceneId, String sceneDesc) {
        Log.i("WindMillAd", "scene exposure " + sceneId + " " + sceneDesc);
    }

    public void addFilter(WMWaterfallFilter filter) {
        filters.put(filter.getPlacementId(), filter);
    }

    public void removeFilterWithPlacementIds(String... placementIds) {
        for (String id : placementIds) filters.remove(id);
    }

    public void initCustomMap(Map<String, String> map) {
        customMap = map;
    }

    public void initPlacementCustomMap(String placementId, Map<String, String> map) {
        placementCustomMaps.put(placementId, map);
    }

    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    public void setLocalStrategyAssetPath(Context context, String path) {
        localStrategyAssetPath = path;
    }

    public void setWxOpenAppId(String wxOpenAppId) {
        this.wxOpenAppId = wxOpenAppId;
    }

    public void setInitNetworkConfig(WMNetworkConfig config) {
        networkConfig = config;
    }

    public void setNetworkInitListener(WMNetworkInitListener listener) {
        networkInitListener = listener;
    }
}
