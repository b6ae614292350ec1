/*
 * Payment request body: the base class's app, session and sign fields plus the id of the trip to
 * pay.
 */
package com.valdabex.qrcitylibrary.bean;

import com.valdabex.qrcitylibrary.base.BaseReqDate;

/**
 * Request to pay one trip.
 */
public class BusIdPayReq extends BaseReqDate {
    private String travelId;

    public String getTravelId() {
        return travelId;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }
}
