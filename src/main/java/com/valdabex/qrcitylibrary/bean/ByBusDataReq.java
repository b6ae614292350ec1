/*
 * Request body for paged trip records: the base class's common fields plus the page number and
 * page size.
 */
package com.valdabex.qrcitylibrary.bean;

import com.valdabex.qrcitylibrary.base.BaseReqDate;

/**
 * Request for a page of trip records.
 */
public class ByBusDataReq extends BaseReqDate {
    /**
     * Both values are strings, so callers convert numbers themselves, e.g. page 2 is sent as "2".
     */
    private String pageNum;
    private String pageSize;

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
