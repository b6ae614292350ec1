/*
 * Callback contract for one trip: its detail with payment fields on success, else a code and
 * message.
 */
package com.torderix.tjsdk.bwtinterface;

import com.torderix.tjsdk.entity.TripDetailEntity;

public interface OnGetTripRecordRecordCallBack {
    void success(TripDetailEntity detail);

    void error(String code, String msg);
}
