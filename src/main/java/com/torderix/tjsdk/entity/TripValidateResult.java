package com.torderix.tjsdk.entity;

/**
 * Trip validation: how many codes may be built on this authorisation.
 */
public class TripValidateResult {
    private int buildCount;

    public int getBuildCount() {
        return buildCount;
    }

    public void setBuildCount(int buildCount) {
        this.buildCount = buildCount;
    }
}
