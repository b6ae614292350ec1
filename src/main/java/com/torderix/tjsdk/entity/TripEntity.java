/*
 * Plain holder for one trip: entry and exit stations and times, the fare and the payment state.
 */
package com.torderix.tjsdk.entity;

/**
 * One trip: amount in fen; payStatus "1" paid, "0" unpaid.
 */
public class TripEntity {
    private String travelId;
    private String inStation;
    private String outStation;
    private String inTime;
    private String outTime;
    /**
     * Whole fen, so 250 means 2.50 yuan. An int holds up to 2,147,483,647 fen.
     */
    private int amount;
    /**
     * Held as a string, so compare it with equals("1"), not ==. A null means the status was never
     * set.
     */
    private String payStatus;

    public String getTravelId() {
        return travelId;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public String getInStation() {
        return inStation;
    }

    public void setInStation(String inStation) {
        this.inStation = inStation;
    }

    public String getOutStation() {
        return outStation;
    }

    public void setOutStation(String outStation) {
        this.outStation = outStation;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }
}
