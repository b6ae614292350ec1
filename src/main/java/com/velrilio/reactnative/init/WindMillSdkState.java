/*
 * Holds mutable flags and user settings shared across bridge calls. Its public fields are read and
 * written directly, for example by the initializer during startup.
 */
package com.velrilio.reactnative.init;

import java.util.HashMap;

public final class WindMillSdkState {
    /**
     * The initializer sets the three init flags together. While isInitializing is true, another
     * start request is rejected.
     */
    public boolean isInitializing = false;
    public boolean hasInitialized = false;
    public boolean initSuccess = false;
    public String userId = "";
    public int userAge = 0;
    public int adultState = 0;
    public int personalizedState = 0;
    public int gdprStatus = 0;
    public int coppaStatus = 0;
    public boolean supportMultiProcess = false;
    public HashMap<String, String> customGroup = new HashMap<>();
    public HashMap<String, HashMap<String, String>> placementCustomGroups = new HashMap<>();
    public HashMap<String, String> customMap = new HashMap<>();
    public HashMap<String, HashMap<String, String>> placementCustomMaps = new HashMap<>();
}
