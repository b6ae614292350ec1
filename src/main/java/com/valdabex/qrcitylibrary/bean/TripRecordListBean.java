/*
 * One trip record as parsed from the server's JSON.
 */
package com.valdabex.qrcitylibrary.bean;

/**
 * A trip record: state "1" paid; isAppend "1" a back-charge (travelIdAppend its order, amountAppend its amount). payMoney and recordState are filled in by ByBusPre.
 */
public class TripRecordListBean {
    /**
     * These fields have getters but no setters, so only JSON parsing fills them. Amounts arrive as
     * strings and are not parsed here.
     */
    private String travelId;
    private String lineName;
    private String tradeTime;
    private String state;
    private String isAppend;
    private String amountPay;
    private String travelIdAppend;
    private String amountAppend;
    /**
     * The only two fields with setters, so they are the only ones code can change after parsing.
     */
    private String payMoney;
    private String recordState;

    public String getTravelId() {
        return travelId;
    }

    public String getLineName() {
        return lineName;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public String getState() {
        return state;
    }

    public String getIsAppend() {
        return isAppend;
    }

    public String getAmountPay() {
        return amountPay;
    }

    public String getTravelIdAppend() {
        return travelIdAppend;
    }

    public String getAmountAppend() {
        return amountAppend;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getRecordState() {
        return recordState;
    }

    public void setRecordState(String recordState) {
        this.recordState = recordState;
    }
}
