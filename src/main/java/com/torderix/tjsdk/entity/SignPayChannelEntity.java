package com.torderix.tjsdk.entity;

import java.util.HashMap;

/**
 * What signing a pay channel needs: the WeChat request fields (103) or the Alipay agreement page as JSON text (102).
 */
public class SignPayChannelEntity {
    private HashMap<String, String> wechatData;
    private String aliPayData;

    public HashMap<String, String> getWechatData() {
        return wechatData;
    }

    public void setWechatData(HashMap<String, String> wechatData) {
        this.wechatData = wechatData;
    }

    public String getAliPayData() {
        return aliPayData;
    }

    public void setAliPayData(String aliPayData) {
        this.aliPayData = aliPayData;
    }
}
