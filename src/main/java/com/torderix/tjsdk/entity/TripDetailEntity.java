/*
 * A trip record extended with payWay and payTime, both kept as plain strings just as received.
 */
package com.torderix.tjsdk.entity;

/**
 * One trip with how it was paid.
 */
public class TripDetailEntity extends TripEntity {
    private String payWay;
    private String payTime;

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
