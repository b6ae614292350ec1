/*
 * Receives WeChat SDK responses through IWXAPI.handleIntent. A successful contract-signing
 * response tells TJMetroSdk; pay and signing responses resolve the pending React promise in
 * WechatMoudle once and then clear it. Every response closes the activity.
 */
package com.cymeto.bustrip_tianjin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cymeto.bustrip_tianjin.WechatMoudle;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torderix.tjsdk.TJMetroSdk;

/**
 * 微信回调页：微信把签约（代扣）结果交到这里。支付与签约的结果 {errCode, errStr, type} 交给
 * WechatMoudle.promise；签约成功时通知地铁 SDK。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new API object is created for each activity instance, registered under WechatMoudle's
        // APP_ID.
        api = WXAPIFactory.createWXAPI(this, WechatMoudle.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newer intent for as long as the activity lives.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // Only a signing response with ERR_OK reaches the metro SDK; a cancelled or failed one
        // still resolves the promise below.
        if (type == ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            TJMetroSdk.getInstance().weChatPaySignSuccess();
        }
        if ((type == ConstantsAPI.COMMAND_PAY_BY_WX || type == ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW)
                && WechatMoudle.promise != null) {
            WritableMap result = Arguments.createMap();
            result.putInt("errCode", resp.errCode);
            result.putString("errStr", resp.errStr);
            result.putInt("type", type);
            WechatMoudle.promise.resolve(result);
            // Cleared after resolving, so a later response cannot resolve the same promise a
            // second time.
            WechatMoudle.promise = null;
        }
        // Runs for every response, including ones of other types that leave the promise untouched.
        finish();
    }
}
