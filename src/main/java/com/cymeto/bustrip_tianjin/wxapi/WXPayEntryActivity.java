package com.cymeto.bustrip_tianjin.wxapi;

/**
 * 微信支付回调页：微信把支付结果交到这里，处理与 WXEntryActivity 相同。
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
