/*
 * Callback contract for fetching all pay channels: success gets the list, error gets a code and
 * message.
 */
package com.torderix.tjsdk.bwtinterface;

import com.torderix.tjsdk.entity.PayChannelEntity;

import java.util.List;

public interface OnGetAllPayChannelListCallBack {
    void success(List<PayChannelEntity> list);

    void error(String code, String msg);
}
