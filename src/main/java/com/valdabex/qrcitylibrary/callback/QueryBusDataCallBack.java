/*
 * Callback for trip records: the status, the list of records and error text for a failure.
 */
package com.valdabex.qrcitylibrary.callback;

import com.valdabex.qrcitylibrary.bean.TripRecordListBean;

import java.util.List;

import com.valdabex.qrcitylibrary.base.BaseView;

public interface QueryBusDataCallBack extends BaseView {
    void QueryBusDataResult(String status, List<TripRecordListBean> list, String errorText);
}
