/*
 * Request body naming one pay channel by pwId, on top of the base class's common fields.
 */
package com.valdabex.qrcitylibrary.bean;

import com.valdabex.qrcitylibrary.base.BaseReqDate;

/**
 * Request naming a pay channel.
 */
public class UpdateInfoReq extends BaseReqDate {
    private String pwId;

    public String getPwId() {
        return pwId;
    }

    public void setPwId(String pwId) {
        this.pwId = pwId;
    }
}
