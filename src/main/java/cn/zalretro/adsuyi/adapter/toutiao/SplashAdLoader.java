/*
 * Loads and shows a Toutiao splash ad for the ADSuyi framework, either as a regular splash ad or
 * as a flow template ad, chosen by the ad type in the extra data. adapterLoadAd only stores its
 * arguments and registers with the shared ToutiaoAdManager; the request itself is made in
 * success() once that manager calls back, and fail() passes an init failure to callFailed. The
 * load listeners get this loader, and adapterShow, hasExpired and adapterRelease work on the
 * package-visible flowAd and splashAd fields. adType, fixed in success(), decides which of the two
 * fields each of those methods uses.
 */
package cn.zalretro.adsuyi.adapter.toutiao;

import android.content.Context;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.adapter.bean.ADExtraData;
import cn.zalretro.adsuyi.ad.adapter.loader.ADSplashLoader;
import cn.zalretro.adsuyi.adapter.toutiao.flow.FlowSplashAd;
import cn.zalretro.adsuyi.adapter.toutiao.listener.InitListener;
import cn.zalretro.adsuyi.adapter.toutiao.manager.ToutiaoAdManager;
import cn.zalretro.adsuyi.adapter.toutiao.util.ScreenUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

/**
 * 头条Splash广告加载器
 */
public class SplashAdLoader extends ADSplashLoader implements InitListener {
    private Context context;
    private String codeId;
    private ADExtraData extraData;
    FlowSplashAd flowAd;
    CSJSplashAd splashAd;
    /**
     * Null until success() runs, so before that every "flow" check fails and the regular splash
     * branch is taken.
     */
    private String adType;


    @Override
    public void adapterLoadAd(Context context, String codeId, ADExtraData extraData) {
        this.context = context;
        this.codeId = codeId;
        this.extraData = extraData;
        // Registering as an InitListener defers the request: the load starts in success(), with
        // the values stored just above, not here.
        ToutiaoAdManager.getInstance().addInitListener(this);
    }

    @Override
    public void adapterRelease() {
        // Unregister first so an init callback that arrives later cannot start a load on a
        // released loader. The regular splash ad's mediation manager is destroyed here, and the
        // flow ad is let go.
        ToutiaoAdManager.getInstance().removeInitListener(this);
        if (splashAd != null && splashAd.getMediationManager() != null) {
            splashAd.getMediationManager().destroy();
        }
        flowAd = null;
    }

    @Override
    public void adapterShow(ViewGroup containerView) {
        // The branch must match the one success() loaded with; if success() has not run, adType is
        // null and the regular path finds splashAd null and shows nothing.
        if ("flow".equals(adType)) {
            if (flowAd != null) {
                flowAd.setListener(new FlowAdInteractionListener(this));
                flowAd.show(containerView);
            }
        } else {
            if (splashAd != null) {
                //开启UI自定义的话，这里可设置是否展示跳过按钮
                if (isSetSkipView()) {
                    splashAd.hideSkipButton();
                }
                // The interaction listener is attached just before showing, so show, click and
                // close callbacks are routed back through this loader.
                splashAd.setSplashAdListener(new SplashAdInteractionListener(this));
                splashAd.showSplashView(containerView);
            }
        }
    }

    @Override
    public void fail(int errorCode, String errorMsg) {
        callFailed(errorCode, errorMsg);
    }

    @Override
    public boolean hasExpired() {
        // A missing ad object or missing mediation manager counts as expired; otherwise the result
        // is the negation of isReady, so a loaded ad that reports not ready is also treated as
        // expired.
        boolean isReady = false;
        if ("flow".equals(adType)) {
            if (flowAd == null) {
                return true;
            } else {
                isReady = flowAd.isReady();
            }
        } else {
            if (splashAd == null || splashAd.getMediationManager() == null) {
                return true;
            } else {
                isReady = splashAd.getMediationManager().isReady();
            }
        }
        return !isReady;
    }

    @Override
    public void success() {
        // Both values are set only in adapterLoadAd, so this catches an init callback on a loader
        // that never received load arguments.
        if (context == null || extraData == null) {
            callFailed(-1, "广告请求配置异常");
            return;
        }
        adType = extraData.getAdType();
        if ("flow".equals(adType)) {
            //信息流模板广告
            loadExpressAd(context,codeId,extraData);
        } else {
            //常规广告
            loadSplashAd(context,codeId,extraData);
        }
    }

    private void loadSplashAd(Context context, String codeId, ADExtraData extraData) {
        TTAdNative tt_AdNative = ToutiaoAdManager.getInstance().createAdNative(context);
        if (tt_AdNative == null) {
            callFailed(-1, "头条SDK createNative失败，可能初始化失败或初始化数据有误");
            return;
        }
        int topAd_width = ScreenUtil.getScreenWidth(context);
        // Heights here are in px; screen height is the base, and the status bar height is added in
        // immersive mode.
        int tt_ad_height = ScreenUtil.getScreenHeight(context);
        if (extraData.isImmersive()) {//沉浸式
            tt_ad_height = (int) (tt_ad_height + ScreenUtil.getStatusBarHeight(context));
        }
        float tt_ad_width_dp = ScreenUtil.getScreenWidthDp(context);
        float tt_ad_height_dp = ScreenUtil.px2dp(context,tt_ad_height);
        if (extraData != null) {
            if (extraData.getAdWidth() > 0) {//广告宽
                topAd_width = extraData.getAdWidth();
                tt_ad_width_dp = ScreenUtil.px2dp(context, topAd_width);
            }
            if (extraData.getAdHeight() > 0) {//广告高
                // A custom height always gets the status bar height added, immersive or not: 1600
                // px plus an 80 px status bar gives 1680 px, which is then converted to dp.
                tt_ad_height = (int) (extraData.getAdHeight() + ScreenUtil.getStatusBarHeight(context));
                tt_ad_height_dp = ScreenUtil.px2dp(context,tt_ad_height);
            }
        }
        // The express size is given in dp and the image size in px, using the same width and
        // height for both.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(tt_ad_width_dp, tt_ad_height_dp)
                .setImageAcceptedSize(topAd_width, tt_ad_height)
                .build();
        //请求开屏广告
        tt_AdNative.loadSplashAd(slot, new SplashAdLoadListener(this), 5000);
    }

    /**
     * 加载信息流模板广告
     *
     * @param context   上下文
     * @param codeId    代码id
     */
    private void loadExpressAd(Context context, String codeId, ADExtraData extraData) {
        TTAdNative tt_AdNative = ToutiaoAdManager.getInstance().createAdNative(context);
        if (tt_AdNative == null) {
            callFailed(-1, "头条SDK createNative失败，可能初始化失败或初始化数据有误");
            return;
        }

        int topAd_width = ScreenUtil.getScreenWidth(context);
        int tt_ad_height = ScreenUtil.getScreenHeight(context);

        // Collects mediation-only options; only the shake-button switch is set, and the builder is
        // built into the slot below even when nothing is set.
        MediationAdSlot.Builder templatedBuilder = new MediationAdSlot.Builder();
        if (extraData != null) {
            if (extraData.getAdWidth() > 0) {//广告宽
                topAd_width = extraData.getAdWidth();
            }
            if (extraData.getAdHeight() > 0) {//广告高
                // Unlike the regular path, no status bar height is added to a custom height here.
                tt_ad_height = extraData.getAdHeight();
            }
            if (extraData.isAdShakeDisable()){//禁止开屏下方摇一摇功能
                templatedBuilder.setSplashShakeButton(false);
            }
        }

        // Converts px to dp with the density recorded by ADSuyiSdk, not through ScreenUtil.px2dp:
        // 1080 px at density 3.0 gives 360 dp.
        float initiallyDensity = ADSuyiSdk.getInstance().getInitiallyDensity();
        float expressViewWidth = (float) topAd_width / initiallyDensity;
        float expressViewHeight = (float) tt_ad_height / initiallyDensity;//单位需要为dp

        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)//宽高px转dp(单位需要为dp)
                .setImageAcceptedSize(topAd_width, tt_ad_height)//宽高像素(单位为px)
                .setMediationAdSlot(templatedBuilder.build())
                .build();

        // Only one ad is requested (setAdCount(1)), and FlowAdLoadListener receives the result.
        tt_AdNative.loadNativeExpressAd(slot, new FlowAdLoadListener(this));
    }

    @Override
    public boolean isShowCustomSkip() {
        // Always true, so this loader reports that it supports a custom skip view, which is what
        // makes the isSetSkipView check in adapterShow matter.
        return true;
    }
}
