/*
 * Callback for the signed pay channel list: the status, the channels and error text for a failure.
 */
package com.valdabex.qrcitylibrary.callback;

import com.valdabex.qrcitylibrary.bean.PayChannelListBean;

import java.util.List;

import com.valdabex.qrcitylibrary.base.BaseView;

public interface SignPayInfoCallBack extends BaseView {
    void onSignPayInfoResult(String status, List<PayChannelListBean> list, String errorText);
}
