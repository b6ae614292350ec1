// Stand-in for the WindMill SDK's GDPR consent status.
package com.velrilio.sdk;

public enum WindMillConsentStatus {
    UNKNOWN(0), ACCEPT(1), DENIED(2);

    private final int value;

    WindMillConsentStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
