/*
 * Callback contract for trip records: the list of trips on success, else an error code and
 * message.
 */
package com.torderix.tjsdk.bwtinterface;

import com.torderix.tjsdk.entity.TripEntity;

import java.util.List;

public interface OnGetTripRecordListCallBack {
    void success(List<TripEntity> list);

    void error(String code, String msg);
}
