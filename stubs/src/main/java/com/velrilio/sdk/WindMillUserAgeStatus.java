// Stand-in for the WindMill SDK's COPPA age-restriction status.
package com.velrilio.sdk;

public enum WindMillUserAgeStatus {
    WindAgeRestrictedStatusUnknown(0), WindAgeRestrictedStatusYES(1), WindAgeRestrictedStatusNO(2);

    private final int value;

    WindMillUserAgeStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
