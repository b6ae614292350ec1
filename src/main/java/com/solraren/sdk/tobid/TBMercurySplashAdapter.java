/*
 * Fetches a Mercury splash ad in loadAd and displays it later in showAd, turning SDK callbacks
 * into the custom splash adapter's call* notifications. loadAd waits for the shared init helper to
 * supply a slot id. It then builds the SplashAD, attaches the request listener that reports load
 * success (with an optional bid price) or failure, applies notch, force-close and timeout settings
 * from the extra maps, and calls fetchAdOnly. showAd relies on loadAd having built the ad, because
 * it attaches the render listener to the ad's splash data before showing it in the container.
 * isReady, destroyAd and notifyBiddingResult work on the same mercuryAD field.
 */
package com.solraren.sdk.tobid;

import android.app.Activity;
import android.view.ViewGroup;

import com.solraren.sdk.basic.itf.BYAbsCallBack;
import com.solraren.sdk.basic.util.BYLog;
import com.solraren.sdk.basic.util.BYStringUtil;
import com.solraren.sdk.cus.MercuryADNUtil;
import com.mercury.sdk.core.model.ADClickJumpInf;
import com.mercury.sdk.core.splash.MercurySplashData;
import com.mercury.sdk.core.splash.MercurySplashRenderListener;
import com.mercury.sdk.core.splash.MercurySplashRequestListener;
import com.mercury.sdk.core.splash.SplashAD;
import com.mercury.sdk.util.ADError;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.Map;

public class TBMercurySplashAdapter extends WMCustomSplashAdapter {

    /** tag**/
    String tagExt = "--TBMercurySplashAdapter--";
    String TAG = "[Mercury_ADN] " + tagExt;

    /** 广告 **/
    SplashAD mercuryAD;

    /** 广告是否加载成功 **/
    boolean hasAdSuccess = false;

    public void loadAd(Activity activity, ViewGroup container /*广告渲染视图*/,
                       Map<String, Object> localExtra /*本地传入 adapter 的扩展参数*/,
                       Map<String, Object> serverExtra /*接口返回的 adapter 扩展参数*/) {
        /** 初始化 SDK **/
        MercuryADNUtil.initMercuryTobidAdapter(serverExtra, this, new BYAbsCallBack<String>() {
            @Override
            public void invoke(String tobidSlotId) {
                // The constructor, the listener setup and fetchAdOnly sit outside any try in this
                // method, so a throw from them propagates out of invoke.
                mercuryAD = new SplashAD(activity, tobidSlotId);
                mercuryAD.setRequestListener(new MercurySplashRequestListener() {
                    @Override
                    public void onAdSuccess(MercurySplashData splashData) {
                        // 广告数据加载成功回调
                        BYLog.d(TAG + "onAdSuccess");
                        hasAdSuccess = true;

                        // The ecpm is sent as a BidPrice string only when getBiddingType() returns
                        // 1. callLoadSuccess runs either way.
                        double price = mercuryAD.getEcpm();
                        BYLog.dev(TAG + " price = " + price);
                        // 竞价广告需要回传价格
                        if (getBiddingType() == 1) {
                            callLoadBiddingSuccess(new BidPrice(price + ""));
                        }
                        callLoadSuccess();
                    }

                    @Override
                    public void onMaterialCached() {
                        // 素材缓存完成回调
                        BYLog.d(TAG + "onMaterialCached");
                    }

                    @Override
                    public void onAdFailed(ADError adError) {
                        // 广告数据加载失败回调
                        BYLog.e(TAG + "onAdFailed ，"+ adError);
                        MercuryADNUtil.callToBidFailed(TBMercurySplashAdapter.this,adError);
                    }
                });

                // -1 marks that no timeout is configured. Only a positive value is applied below,
                // so an empty, zero, negative or unparsable setting leaves setRequestTimeout
                // uncalled.
                int timeout = -1;
                try {
                    // showInNotch
                    String showInNotch = MercuryADNUtil.getTBExtStringByKey(serverExtra,localExtra,"mry_spl_notch_show");
                    // Notch display is set only when configured, and it is true for exactly "1".
                    // Any other text, such as "true", turns it off.
                    if (!BYStringUtil.isEmpty(showInNotch)){
                        mercuryAD.showInNotch(BYStringUtil.isEqual("1",showInNotch));
                    }

                    // setForceClose，未配置时默认 true
                    boolean forceClose = true;
                    String force_close = MercuryADNUtil.getTBExtStringByKey(serverExtra,localExtra,"mry_spl_force_close");
                    if (!BYStringUtil.isEmpty(force_close)){
                        // "1" keeps forceClose true. Any other configured text, for example "0" or
                        // "yes", sets it false.
                        forceClose = BYStringUtil.isEqual("1",force_close);
                    }
                    BYLog.dev(TAG + "  forceClose = "+forceClose);
                    mercuryAD.setForceClose(forceClose);

                    // setRequestTimeout
                    String time_out = MercuryADNUtil.getTBExtStringByKey(serverExtra,localExtra,"mry_time_out_ms");

                    if (!BYStringUtil.isEmpty(time_out)){
                        // Parsing comes last in this try, so a bad number such as "3s" throws
                        // after notch and force-close are already applied, and timeout stays -1.
                        timeout = Integer.parseInt(time_out);
                    }
                }catch (Throwable t){
                    t.printStackTrace();
                }

                if (timeout>0){
                    mercuryAD.setRequestTimeout(timeout);
                }


                //fetchAdOnly
                mercuryAD.fetchAdOnly();
                BYLog.d(TAG + "fetchAdOnly ");
            }
        });

    }


    /**
     * 开屏的展示挂在到view上
     */
    public void showAd(Activity activity, ViewGroup container, Map<String, Object> extra) {
        try {
            // The render listener is attached to the fetched splash data before showAd runs, so
            // its callbacks map onto this show. The countdown ending is reported as a close, not a
            // skip.
            mercuryAD.getMercurySplashData().setRenderListener(new MercurySplashRenderListener() {
                @Override
                public void onSkip() {
                    // 跳过回调
                    BYLog.d(TAG + "onSkip");
                    callSplashAdSkipped();
                }

                @Override
                public void onCountDown() {
                    // 倒计时完成
                    BYLog.d(TAG + "onCountDown");
                    callSplashAdClosed();
                }

                @Override
                public void onRenderSuccess() {
                    // 渲染成功可以展示
                    BYLog.d(TAG + "onRenderSuccess");
                    callSplashAdShow();
                }

                @Override
                public void onClicked(ADClickJumpInf adClickJumpInf) {
                    // 点击回调
                    BYLog.d(TAG + "onClicked");
                    callSplashAdClick();
                }

                @Override
                public void onRenderFail(ADError adError) {
                    //渲染失败回调
                    BYLog.d(TAG + "onRenderFail,adError = "+adError);
                    // Render failures go through caseMercuryErrToWMErr, which is given the SDK's
                    // ADError.
                    callSplashAdShowError(MercuryADNUtil.caseMercuryErrToWMErr(adError));
                }
            });
            mercuryAD.showAd(activity,container);
            BYLog.d(TAG + "show ");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any throw in this method, including one from a null ad or null splash data, becomes
            // callSplashAdShowError with ERROR_AD_ADAPTER_PLAY and the throwable's message.
            callSplashAdShowError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), throwable.getMessage()));
        }
    }

    /**
     * 判断广告数据是否准备好
     */
    @Override
    public boolean isReady() {
        if (mercuryAD == null)
            return false;

        // There is no ad before the init callback has run, so this is false. After that, the SDK's
        // isValid on the fetched splash decides.
        return mercuryAD.isValid();
    }

    @Override
    public void destroyAd() {
        try {
            BYLog.d(TAG + "destroyAd");
            if (mercuryAD != null) {
                mercuryAD.destroy();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 竞价广告 回传竞价结果
     */
    public void notifyBiddingResult(boolean win, String price, Map<String, Object> extra) {
        // As in the reward adapter, only a lost auction reaches the SDK, through sendLossWin with
        // the price parsed by caseStrToDouble. A win or a missing ad sends nothing.
        BYLog.d(TAG + "mercury 出价是否胜出：" + win + " ，胜出价格：" + price + " 分（人民币） ， extra = " + extra);
        if (!win) {
            // 竞价失败的胜出价，注意此处价格单位为 人民币的分
            if (mercuryAD != null) {
                mercuryAD.sendLossWin(MercuryADNUtil.caseStrToDouble(price));
            }
        }
    }
}
