/*
 * Turns SDK callback objects into React Native maps used as event payloads. Load and show errors
 * expose the code as a string plus a message, while windMillErrorToMap keeps the code as an int.
 * Ad and reward details are flattened key by key, and empty or missing string fields are left out.
 * Numeric and boolean fields are always written. A null ad or reward object yields no nested map,
 * or an empty one in the map helpers.
 */
package com.velrilio.reactnative.callback;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.reward.WMRewardInfo;

/**
 * Builds WritableMaps used as React Native event payloads.
 */
public final class WindMillSdkCallbackPayloads {

    private WindMillSdkCallbackPayloads() {
    }

    public static WritableMap networkInitSuccess(int adnId) {
        WritableMap map = Arguments.createMap();
        map.putInt("adnId", adnId);
        return map;
    }

    public static WritableMap networkInitError(int adnId, String error) {
        WritableMap map = Arguments.createMap();
        map.putInt("adnId", adnId);
        map.putString("error", error);
        return map;
    }

    public static WritableMap adLoadSuccess(String placementId) {
        WritableMap item = Arguments.createMap();
        item.putString("placementId", placementId);
        return item;
    }

    /**
     * Adds the loaded banner's width and height as ints next to the placement id.
     */
    public static WritableMap bannerAdLoadSuccess(String placementId, int width, int height) {
        WritableMap item = Arguments.createMap();
        item.putString("placementId", placementId);
        item.putInt("width", width);
        item.putInt("height", height);
        return item;
    }

    /**
     * The code goes out as text, so 500 arrives as "500", and a null message becomes "" so the key
     * is always there.
     */
    public static WritableMap adLoadError(WindMillError err, String placementId) {
        WritableMap item = Arguments.createMap();
        item.putString("code", String.valueOf(err.getErrorCode()));
        item.putString("message", err.getMessage() != null ? err.getMessage() : "");
        return item;
    }

    public static WritableMap adPlayStart(AdInfo adInfo) {
        WritableMap item = Arguments.createMap();
        if (adInfo != null) {
            item.putMap("adInfo", adInfoToMap(adInfo));
        }
        return item;
    }

    /**
     * Same shape as adLoadError: a string code and a message that is never null.
     */
    public static WritableMap adPlayError(WindMillError err, String placementId) {
        WritableMap item = Arguments.createMap();
        item.putString("code", String.valueOf(err.getErrorCode()));
        item.putString("message", err.getMessage() != null ? err.getMessage() : "");
        return item;
    }

    public static WritableMap adPlayEnd(AdInfo adInfo) {
        WritableMap item = Arguments.createMap();
        if (adInfo != null) {
            item.putMap("adInfo", adInfoToMap(adInfo));
        }
        return item;
    }

    public static WritableMap adClicked(AdInfo adInfo) {
        WritableMap item = Arguments.createMap();
        if (adInfo != null) {
            item.putMap("adInfo", adInfoToMap(adInfo));
        }
        return item;
    }

    /**
     * The ad and reward maps are each added only when their source is non-null, so either may be
     * missing.
     */
    public static WritableMap rewarded(AdInfo adInfo, WMRewardInfo rewardInfo) {
        WritableMap item = Arguments.createMap();
        if (adInfo != null) {
            item.putMap("adInfo", adInfoToMap(adInfo));
        }
        if (rewardInfo != null) {
            item.putMap("rewardInfo", rewardInfoToMap(rewardInfo));
        }
        return item;
    }

    public static WritableMap adClosed(AdInfo adInfo) {
        WritableMap item = Arguments.createMap();
        if (adInfo != null) {
            item.putMap("adInfo", adInfoToMap(adInfo));
        }
        return item;
    }

    /**
     * Unlike the load and show error payloads, errorCode stays an int here. message is added only
     * when non-null, and extraErrorCode only when non-empty.
     */
    static WritableMap windMillErrorToMap(WindMillError error) {
        WritableMap map = Arguments.createMap();
        if (error == null) {
            return map;
        }
        map.putInt("errorCode", error.getErrorCode());
        putStringIfNotEmpty(map, "extraErrorCode", error.getExtraErrorCode());
        if (error.getMessage() != null) {
            map.putString("message", error.getMessage());
        }
        return map;
    }

    /**
     * Only string getters are filtered. networkId, abFlag, adType, networkAdType and
     * isHeaderBidding are always present, even when the SDK leaves them at their defaults. eCPM is
     * passed on as the SDK's string, not parsed.
     */
    public static WritableMap adInfoToMap(AdInfo adInfo) {
        WritableMap map = Arguments.createMap();
        if (adInfo == null) {
            return map;
        }
        putStringIfNotEmpty(map, "placementId", adInfo.getPlacementId());
        putStringIfNotEmpty(map, "networkPlacementId", adInfo.getNetworkPlacementId());
        map.putInt("networkId", adInfo.getNetworkId());
        putStringIfNotEmpty(map, "networkName", adInfo.getNetworkName());
        putStringIfNotEmpty(map, "groupId", adInfo.getGroupId());
        putStringIfNotEmpty(map, "ruleId", adInfo.getRuleId());
        map.putInt("abFlag", adInfo.getAbFlag());
        putStringIfNotEmpty(map, "eCPM", adInfo.geteCPM());
        putStringIfNotEmpty(map, "currency", adInfo.getCurrency());
        map.putBoolean("isHeaderBidding", adInfo.isHeaderBidding());
        map.putInt("adType", adInfo.getAdType());
        map.putInt("networkAdType", adInfo.getNetwork_adType());
        putStringIfNotEmpty(map, "userId", adInfo.getUserId());
        putStringIfNotEmpty(map, "loadId", adInfo.getLoadId());
        putStringIfNotEmpty(map, "scene", adInfo.getScene());
        return map;
    }

    static WritableMap rewardInfoToMap(WMRewardInfo rewardInfo) {
        WritableMap map = Arguments.createMap();
        if (rewardInfo == null) {
            return map;
        }
        // reward is always set. The three transaction ids appear only when non-empty.
        map.putBoolean("reward", rewardInfo.isReward());
        putStringIfNotEmpty(map, "transId", rewardInfo.getTrans_id());
        putStringIfNotEmpty(map, "userId", rewardInfo.getUser_id());
        putStringIfNotEmpty(map, "thirdTransId", rewardInfo.getThird_trans_id());
        return map;
    }

    /**
     * Both null and "" leave the key unset, so JavaScript sees it as missing rather than as null
     * or an empty string.
     */
    private static void putStringIfNotEmpty(WritableMap map, String key, String value) {
        if (value != null && !value.isEmpty()) {
            map.putString(key, value);
        }
    }
}
