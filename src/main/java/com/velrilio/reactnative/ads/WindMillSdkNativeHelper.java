/*
 * Loads batches of native ads for JS and keeps, per caller-chosen instance id, the SDK loader, its
 * request, the last loaded list of ad data and a pending load promise. create comes first, and
 * loadAd then asks for a number of ads. When the listener receives them, it stores the list,
 * resolves the promise with null and sends an onAdLoadSuccess event carrying a serialized array
 * whose adIndex values match the indexes that getNativeAdData accepts. destroy resolves any
 * waiting promise and clears every map, then destroys the loader on the UI thread.
 */
package com.velrilio.reactnative.ads;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.velrilio.reactnative.callback.WindMillSdkCallbackDispatcher;
import com.velrilio.reactnative.callback.WindMillSdkCallbackPayloads;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAd;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdLoadListener;
import com.velrilio.sdk.natives.WMNativeAdRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装 Native 广告业务：创建 / 加载 / 获取广告数据 / 销毁。
 */
public final class WindMillSdkNativeHelper {
    private final WindMillSdkCallbackDispatcher callbackDispatcher;

    private final HashMap<String, WMNativeAd> adPool = new HashMap<>();
    private final HashMap<String, WMNativeAdRequest> requestPool = new HashMap<>();
    private final HashMap<String, List<WMNativeAdData>> dataPool = new HashMap<>();
    private final HashMap<String, Promise> loadPromises = new HashMap<>();

    public WindMillSdkNativeHelper(WindMillSdkCallbackDispatcher dispatcher) {
        this.callbackDispatcher = dispatcher;
    }

    public void create(String instanceId, Activity activity, String placementId, String userId,
                       Map<String, Object> options) {
        // A null options map becomes an empty one before the request is built. The placement id
        // also goes to the listener as a fallback for callbacks that report none.
        WMNativeAdRequest request = new WMNativeAdRequest(placementId, userId, options != null ? options : new HashMap<>());
        WMNativeAd nativeAd = new WMNativeAd(activity, request);
        nativeAd.setNativeAdLoadListener(new NativeAdLoadListenerImpl(instanceId, placementId));
        requestPool.put(instanceId, request);
        adPool.put(instanceId, nativeAd);
    }

    /**
     * An unknown id resolves with null at once. Otherwise the promise waits for onFeedAdLoad,
     * onError or destroy, and count is passed to the SDK unchecked.
     */
    public void loadAd(String instanceId, int count, Promise promise) {
        WMNativeAd nativeAd = adPool.get(instanceId);
        if (nativeAd == null) {
            promise.resolve(null);
            return;
        }
        loadPromises.put(instanceId, promise);
        nativeAd.loadAd(count);
    }

    public boolean hasAd(String instanceId) {
        return adPool.containsKey(instanceId);
    }

    /**
     * Returns null before any load, after destroy, or for an index outside the stored list. With
     * three ads, indexes 0 to 2 return items, while -1 and 3 return null.
     */
    public WMNativeAdData getNativeAdData(String instanceId, int index) {
        List<WMNativeAdData> list = dataPool.get(instanceId);
        if (list != null && index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    /**
     * The data list is dropped along with the rest of the instance, so earlier adIndex values stop
     * resolving once destroy runs.
     */
    public void destroy(String instanceId) {
        Promise pending = loadPromises.remove(instanceId);
        if (pending != null) {
            pending.resolve(null);
        }
        dataPool.remove(instanceId);
        requestPool.remove(instanceId);
        WMNativeAd nativeAd = adPool.remove(instanceId);
        final WMNativeAd finalAd = nativeAd;
        if (finalAd != null) {
            UiThreadUtil.runOnUiThread(finalAd::destroy);
        }
    }

    /**
     * Native 广告数据加载监听器；将拿到的 native ad 数组回传给 JS 层。
     */
    private class NativeAdLoadListenerImpl implements WMNativeAdLoadListener {
        private final String instanceId;
        private final String placementId;

        NativeAdLoadListenerImpl(String instanceId, String placementId) {
            this.instanceId = instanceId;
            this.placementId = placementId;
        }

        @Override
        public void onFeedAdLoad(List<WMNativeAdData> ads, String placementId) {
            // The list is stored before the promise resolves, so JS code that continues after the
            // promise can already fetch items by index. Each load replaces the previous list; an
            // instance destroyed meanwhile keeps none.
            if (adPool.containsKey(instanceId)) dataPool.put(instanceId, ads);
            Promise pending = loadPromises.remove(instanceId);
            if (pending != null) {
                pending.resolve(null);
            }
            // Ads are serialized in list order, so each entry's adIndex equals its position in the
            // stored list.
            WritableArray mappedAds = Arguments.createArray();
            for (int index = 0; index < ads.size(); index++) {
                mappedAds.pushMap(serializeAdData(ads.get(index), placementId, index));
            }
            WritableMap payload = Arguments.createMap();
            // The callback's placement id takes precedence; the one captured at create fills in
            // when the SDK passes null.
            payload.putString("placementId", placementId != null ? placementId : this.placementId);
            payload.putArray("ads", mappedAds);
            callbackDispatcher.sendAdEvent(instanceId, "onAdLoadSuccess", payload);
        }

        @Override
        public void onError(WindMillError error, String placementId) {
            Promise pending = loadPromises.remove(instanceId);
            if (pending != null) {
                pending.resolve(null);
            }
            callbackDispatcher.sendAdEvent(instanceId, "onAdLoadError",
                    WindMillSdkCallbackPayloads.adLoadError(error, placementId != null ? placementId : this.placementId));
        }

        /**
         * Builds one map per ad, with the placement, index, optional load id and ad info at the
         * top level and the display fields in a nested material map. Keys whose values are null
         * are left out rather than sent as null, so JS must check whether they are present.
         */
        private WritableMap serializeAdData(WMNativeAdData adData, String placementId, int index) {
            WritableMap adMap = Arguments.createMap();
            adMap.putString("placementId", placementId != null ? placementId : this.placementId);
            adMap.putInt("adIndex", index);
            AdInfo adInfo = adData.getAdInfo();
            if (adInfo != null && adInfo.getLoadId() != null) {
                adMap.putString("adId", adInfo.getLoadId());
            }
            if (adInfo != null) {
                adMap.putMap("adInfo", WindMillSdkCallbackPayloads.adInfoToMap(adInfo));
            }
            WritableMap materialMap = Arguments.createMap();

            // Only isExpressAd decides this label; every other ad is reported as custom.
            materialMap.putString("renderType", adData.isExpressAd() ? "express" : "custom");

            // nullable string：仅在 SDK 返回非空时写入
            String title = adData.getTitle();
            if (title != null) {
                materialMap.putString("title", title);
            }
            String description = adData.getDesc();
            if (description != null) {
                materialMap.putString("desc", description);
            }
            String actionText = adData.getCTAText();
            if (actionText != null) {
                materialMap.putString("ctaText", actionText);
            }
            String iconUrl = adData.getIconUrl();
            if (iconUrl != null) {
                materialMap.putString("iconUrl", iconUrl);
            }

            // 图片列表：跳过 null 项
            List<String> rawImageUrls = adData.getImageUrlList();
            // A null or empty list adds no imageUrls key, while a list holding only nulls adds an
            // empty array. Two entries with the second null yield a one-item array.
            if (rawImageUrls != null && !rawImageUrls.isEmpty()) {
                WritableArray imageArray = Arguments.createArray();
                for (String url : rawImageUrls) {
                    if (url != null) {
                        imageArray.pushString(url);
                    }
                }
                materialMap.putArray("imageUrls", imageArray);
            }

            // The video flag comes from isNativeDrawAd, and adType is the SDK pattern value passed
            // through unchanged.
            materialMap.putBoolean("isVideoAd", adData.isNativeDrawAd());

            materialMap.putInt("adType", adData.getAdPatternType());

            adMap.putMap("material", materialMap);
            return adMap;
        }
    }
}
