package cn.zalretro.adsuyi.adapter.adset;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "cn.zalretro.adsuyi.adapter.adset";
    public static final String BUILD_TYPE = "release";
    
    public static final String ADVERTISERS_ADAPTER_VERSION = "1.0.0.1";
}
