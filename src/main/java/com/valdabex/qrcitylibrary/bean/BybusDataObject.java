package com.valdabex.qrcitylibrary.bean;

import java.util.List;

/**
 * Business data of the trip list.
 */
public class BybusDataObject {
    private List<TripRecordListBean> qrTradeRecordList;

    public List<TripRecordListBean> getQrTradeRecordList() {
        return qrTradeRecordList;
    }
}
