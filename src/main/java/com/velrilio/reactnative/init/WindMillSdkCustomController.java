/*
 * Adapts a JavaScript map into the ad SDK's WMCustomController. The SDK asks this object which
 * device data it may use and which replacement values to take. Every value is read once in the
 * constructor and held in a final field, and each override just returns its field. Later changes
 * to the map therefore have no effect. Every permission flag defaults to true when missing or
 * null. The supplied values default to null: identifiers, location and the package list.
 */
package com.velrilio.reactnative.init;

import android.content.pm.PackageInfo;
import android.location.Location;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.velrilio.sdk.WMCustomController;

import java.util.ArrayList;
import java.util.List;

public final class WindMillSdkCustomController extends WMCustomController {
    private final boolean canUseLocation;
    private final Location location;
    private final boolean canUseWifiState;
    private final String macAddress;
    private final boolean canUseOaid;
    private final String devOaid;
    private final boolean canUsePhoneState;
    private final String devImei;
    private final boolean canUseAndroidId;
    private final String androidId;
    private final boolean canUseAppList;
    /**
     * Null when the key is absent or null; otherwise a newly built list holding only package
     * names.
     */
    private final java.util.List<android.content.pm.PackageInfo> installedPackages;
    private final boolean canUseMacAddress;
    private final boolean canUseWriteExternal;
    private final boolean canUseRecordAudio;
    private final boolean canUseSpaceSize;
    private final boolean canUseSensor;

    /**
     * Expects a non-null map. Each getter below returns exactly the value decided here, with no
     * later lookup.
     */
    public WindMillSdkCustomController(ReadableMap data) {
        // Defaults to true, so leaving a flag out allows that data source. JavaScript must send
        // false explicitly to restrict it.
        canUseLocation = getBool(data, "canUseLocation", true);
        location = parseLocation(data);
        canUseWifiState = getBool(data, "canUseWifiState", true);
        macAddress = getNullableString(data, "macAddress");
        canUseOaid = getBool(data, "canUseOaid", true);
        devOaid = getNullableString(data, "devOaid");
        canUsePhoneState = getBool(data, "canUsePhoneState", true);
        devImei = getNullableString(data, "devImei");
        canUseAndroidId = getBool(data, "canUseAndroidId", true);
        androidId = getNullableString(data, "androidId");
        canUseAppList = getBool(data, "canUseAppList", true);
        installedPackages = parseInstalledPackages(data);
        canUseMacAddress = getBool(data, "canUseMacAddress", true);
        canUseWriteExternal = getBool(data, "canUseWriteExternal", true);
        canUseRecordAudio = getBool(data, "canUseRecordAudio", true);
        canUseSpaceSize = getBool(data, "canUseSpaceSize", true);
        canUseSensor = getBool(data, "canUseSensor", true);
    }

    @Override
    public boolean isCanUseLocation() {
        return canUseLocation;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean isCanUseWifiState() {
        return canUseWifiState;
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public boolean isCanUseOaid() {
        return canUseOaid;
    }

    @Override
    public String getDevOaid() {
        return devOaid;
    }

    @Override
    public boolean isCanUsePhoneState() {
        return canUsePhoneState;
    }

    @Override
    public String getDevImei() {
        return devImei;
    }

    @Override
    public boolean isCanUseAndroidId() {
        return canUseAndroidId;
    }

    @Override
    public String getAndroidId() {
        return androidId;
    }

    @Override
    public boolean isCanUseAppList() {
        return canUseAppList;
    }

    @Override
    public List<PackageInfo> getInstalledPackages() {
        return installedPackages;
    }

    @Override
    public boolean isCanUseMacAddress() {
        return canUseMacAddress;
    }

    @Override
    public boolean isCanUseWriteExternal() {
        return canUseWriteExternal;
    }

    /**
     * Backed by the canUseRecordAudio key, whose name differs from the name of the overridden
     * method.
     */
    @Override
    public boolean isCanUsePermissionRecordAudio() {
        return canUseRecordAudio;
    }

    @Override
    public boolean isCanUseSpaceSize() {
        return canUseSpaceSize;
    }

    @Override
    public boolean isCanUseSensor() {
        return canUseSensor;
    }

    /**
     * Follows the same missing-or-null rule as the config parser. Every caller in this class
     * passes true as the default.
     */
    private static boolean getBool(ReadableMap map, String key, boolean defaultValue) {
        if (!map.hasKey(key) || map.isNull(key)) {
            return defaultValue;
        }
        return map.getBoolean(key);
    }

    private static String getNullableString(ReadableMap map, String key) {
        if (!map.hasKey(key) || map.isNull(key)) {
            return null;
        }
        return map.getString(key);
    }

    /**
     * Returns null when location is absent or null. A present map with a missing coordinate uses
     * 0.0 for that coordinate, so {latitude: 31.2} gives latitude 31.2 and longitude 0.0.
     */
    private static Location parseLocation(ReadableMap data) {
        if (!data.hasKey("location") || data.isNull("location")) {
            return null;
        }
        ReadableMap locationMap = data.getMap("location");
        if (locationMap == null) {
            return null;
        }
        double latitude = locationMap.hasKey("latitude") && !locationMap.isNull("latitude")
                ? locationMap.getDouble("latitude") : 0.0d;
        double longitude = locationMap.hasKey("longitude") && !locationMap.isNull("longitude")
                ? locationMap.getDouble("longitude") : 0.0d;
        // The provider string is only a label stored on the Location. The coordinates come only
        // from the map.
        Location location = new Location("windmill");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Builds PackageInfo objects that carry only packageName; the other fields keep their
     * defaults. Null entries are skipped, so ["a", null, "b"] yields two items. The list is given
     * the array's length as its initial capacity.
     */
    private static List<PackageInfo> parseInstalledPackages(ReadableMap data) {
        if (!data.hasKey("installedPackages") || data.isNull("installedPackages")) {
            return null;
        }
        ReadableArray packages = data.getArray("installedPackages");
        if (packages == null) {
            return null;
        }
        List<PackageInfo> output = new ArrayList<>(packages.size());
        for (int i = 0; i < packages.size(); i++) {
            if (packages.isNull(i)) {
                continue;
            }
            PackageInfo info = new PackageInfo();
            // Non-null entries are read as strings.
            info.packageName = packages.getString(i);
            output.add(info);
        }
        return output;
    }

}
