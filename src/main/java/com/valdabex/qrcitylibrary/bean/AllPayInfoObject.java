package com.valdabex.qrcitylibrary.bean;

import java.util.List;

/**
 * Business data of the channel lists.
 */
public class AllPayInfoObject {
    private List<PayChannelListBean> payChannelList;

    public List<PayChannelListBean> getPayChannelList() {
        return payChannelList;
    }
}
