// Stand-in for the WindMill SDK's privacy controller: the app says what device data the SDK may use.
package com.velrilio.sdk;

import android.content.pm.PackageInfo;
import android.location.Location;

import java.util.List;

public abstract class WMCustomController {
    public abstract boolean isCanUseLocation();

    public abstract Location getLocation();

    public abstract boolean isCanUseWifiState();

    public abstract String getMacAddress();

    public abstract boolean isCanUseOaid();

    public abstract String getDevOaid();

    public abstract boolean isCanUsePhoneState();

    public abstract String getDevImei();

    public abstract boolean isCanUseAndroidId();

    public abstract String getAndroidId();

    public abstract boolean isCanUseAppList();

    public abstract List<PackageInfo> getInstalledPackages();

    public abstract boolean isCanUseMacAddress();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isCanUsePermissionRecordAudio();

    public abstract boolean isCanUseSpaceSize();

    public abstract boolean isCanUseSensor();
}
