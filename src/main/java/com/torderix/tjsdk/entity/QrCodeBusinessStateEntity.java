/*
 * Holds the answer to a QR riding status query: an opened flag and the opening time.
 */
package com.torderix.tjsdk.entity;

/**
 * Whether QR riding is opened for the user, and since when.
 */
public class QrCodeBusinessStateEntity {
    private boolean qrCodeBusinessOpened;
    /**
     * The time is kept as the text received, with no parsing. While the flag stays false, it may
     * be null.
     */
    private String qrCodeOpenTime;

    public boolean isQrCodeBusinessOpened() {
        return qrCodeBusinessOpened;
    }

    public void setQrCodeBusinessOpened(boolean qrCodeBusinessOpened) {
        this.qrCodeBusinessOpened = qrCodeBusinessOpened;
    }

    public String getQrCodeOpenTime() {
        return qrCodeOpenTime;
    }

    public void setQrCodeOpenTime(String qrCodeOpenTime) {
        this.qrCodeOpenTime = qrCodeOpenTime;
    }
}
