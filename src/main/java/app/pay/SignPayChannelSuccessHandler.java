/*
 * Continues pay-channel signing once the server returns signing data, branching on wechatPayType.
 * For type 103 it reads the server's WeChat map and, after checks on appid, installation and API
 * level, opens the WeChat business webview with that map. For type 102 it opens the
 * agreementPageUrl from the returned JSON through an ACTION_VIEW intent. Neither branch calls
 * success; errors in the 103 branch are reported through the callback that onSuccess first stores
 * on sdk.
 */
package app.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.network.ByteCodec;
import app.network.ResponseHandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torderix.tjsdk.TJMetroSdk;
import com.torderix.tjsdk.bwtinterface.OnSignPayChannelResultCallBack;
import com.torderix.tjsdk.entity.BaseResponseEntity;
import com.torderix.tjsdk.entity.SignPayChannelEntity;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class SignPayChannelSuccessHandler extends ResponseHandler {
    public final QrCodeManager sdk;
    public final OnSignPayChannelResultCallBack callback;
    public final String wechatPayType;

    public SignPayChannelSuccessHandler(QrCodeManager sdk, OnSignPayChannelResultCallBack callback, String wechatPayType) {
        super();
        this.sdk = sdk;
        this.callback = callback;
        this.wechatPayType = wechatPayType;
    }

    @Override
    public void onSuccess(Object o) {
        BaseResponseEntity<SignPayChannelEntity> response = (BaseResponseEntity<SignPayChannelEntity>) o;
        sdk.signPayCallback = this.callback;
        //103 微信
        //102 支付宝
        switch (wechatPayType) {
            case "103":
                HashMap<String, String> wechatNotifyData = response.getResultData().getWechatData();
                final String appId = wechatNotifyData.get("appid");
                // Without an appid no WeChat API can be registered, so the flow stops with error
                // 10005.
                if (TextUtils.isEmpty(appId)) {
                    if (QrCodeManager.getInstance().signPayCallback != null) {
                        QrCodeManager.getInstance().signPayCallback.error("10005", "请求内容错误，请重试");
                    }
                    break;
                }
                Context context = TJMetroSdk.getInstance().getContext();
                boolean canLaunchWX = true;
                // The WeChat API object is created and registered only once, with the first appid
                // seen; later calls reuse it as it is.
                if (ByteCodec.wxApi == null) {
                    ByteCodec.wxApi = WXAPIFactory.createWXAPI(context, appId, false);
                    ByteCodec.wxApi.registerApp(appId);
                }
                if (!ByteCodec.wxApi.isWXAppInstalled()) {
                    if (QrCodeManager.getInstance().signPayCallback != null) {
                        QrCodeManager.getInstance().signPayCallback.error("30002", "请先安装微信客户端");
                    }
                    canLaunchWX = false;
                } else if (ByteCodec.wxApi.getWXAppSupportAPI() < 0x21020001) {
                    if (QrCodeManager.getInstance().signPayCallback != null) {
                        QrCodeManager.getInstance().signPayCallback.error("30003", "请先更新微信客户端");
                    }
                    canLaunchWX = false;
                }

                if (canLaunchWX) {
                    WXOpenBusinessWebview.Req wxOpenReq = new WXOpenBusinessWebview.Req();
                    wxOpenReq.businessType = 12;//签约代扣协议
                    wxOpenReq.queryInfo = wechatNotifyData;
                    ByteCodec.wxApi.sendReq(wxOpenReq);
                }
                break;
            case "102":
                JSONObject aliNotifyData = JSON.parseObject(response.getResultData().getAliPayData());
                String agreementUrl = aliNotifyData.getString("agreementPageUrl");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(agreementUrl));
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK, so this flag lets the launch work from an application
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TJMetroSdk.getInstance().getContext().startActivity(intent);
                break;
        }

    }
}
