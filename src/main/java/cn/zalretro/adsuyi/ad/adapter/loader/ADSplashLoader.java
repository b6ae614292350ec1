/*
 * Loads splash ads for one placement: loadAd2 builds an ADExtraData from the adapter params and
 * the splash ad's local extra params, then hands it to adapterLoadAd, which subclasses implement.
 * Results come back through the call* methods into an ADSplashListener that wraps the app-facing
 * ADSuyiSplashAdListener, and initListener, resetListener and bindListener each replace that
 * wrapper with a fresh one. Once dispatchAdReceive has delivered the ad, isAdReceived turns later
 * failures into a close. release runs the subclass cleanup first, then releases the splash info,
 * then the base loader.
 */
package cn.zalretro.adsuyi.ad.adapter.loader;

import android.view.ViewGroup;

import cn.zalretro.adsuyi.internal.util.ScreenUtil;
import cn.zalretro.adsuyi.ad.ADSuyiAd;
import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.adapter.bean.ADBaseInfo;
import cn.zalretro.adsuyi.ad.adapter.bean.ADExtraData;
import cn.zalretro.adsuyi.ad.adapter.bean.ADSplashInfo;
import cn.zalretro.adsuyi.ad.adapter.listener.ADBaseListener;
import cn.zalretro.adsuyi.ad.adapter.listener.ADSplashListener;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.entity.ADSuyiRewardExtra;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import java.util.Map;

/**
 * 开屏广告加载器
 */
public class ADSplashLoader extends ADBaseLoader<ADSuyiSplashAd, ADSuyiSplashAdListener, ADSplashListener, ADSplashInfo> {

    /**
     * Set only in dispatchAdReceive and never cleared here; callFailed reads it to choose between
     * a close and a failure.
     */
    private boolean isAdReceived;

    @Override
    protected final void initListener(ADSuyiSplashAdListener adapterListener) {
        listener = new ADSplashListener(getPosId(), getPosName(), adapterListener);
    }

    @Override
    protected final void resetListener(ADSuyiSplashAdListener adapterListener) {
        listener = new ADSplashListener(getPosId(), getPosName(), adapterListener);
    }

    /**
     * Subclasses return true here to opt in to a custom skip view; with this false default,
     * isSetSkipView is always false.
     */
    public boolean isShowCustomSkip(){
        return false;
    }

    @Override
    protected final void bindListener(ADSuyiSplashAdListener listener) {
        this.listener = new ADSplashListener(getPosId(), getPosName(), listener);
    }

    @Override
    protected final void createAdInfo() {
        info = new ADSplashInfo(adapterParams, this);
    }

    @Override
    public final void callFailed(int errorCode, String errorMsg) {
        // 广告已回调过接收时，失败按关闭处理
        if (isAdReceived){
            callClose();
            return;
        }
        // Before any receive, the failure goes to the base loader with its code and message
        // unchanged.
        super.callFailed(errorCode, errorMsg);
    }

    /**
     * 调用外部广告奖励回调
     */
    public final void callReward() {
        // Each of these forwarders does nothing while no listener is bound; reward and skip pass
        // the shared info, while tick passes only the seconds left.
        if (listener != null) {
            listener.onReward(info);
        }
    }

    /**
     * 调用外部广告跳过回调
     */
    public final void callSkip() {
        if (listener != null) {
            listener.onAdSkip(info);
        }
    }

    /**
     * 调用外部广告时间变化回调
     */
    public final void callTick(long secondsLeft){
        if (listener != null) {
            listener.onADTick(secondsLeft);
        }
    }

    @Override
    protected final void dispatchAdReceive() {
        // Both info and listener are required; if either is null the ad is not marked as received,
        // so a later callFailed still reports a failure.
        if (info != null && listener != null) {
            isAdReceived = true;
            listener.onAdReceive((ADSplashInfo) info);
        }
    }

    @Override
    protected final void loadAd2() {
        // A released ad stops the load before any extra data is built.
        if (ADSuyiAdUtil.isReleased(mADSSPAd)){
            return;
        }
        // When the params, platform or platform position id is missing, or no listener is bound,
        // nothing is loaded and no failure is reported.
        if (adapterParams != null && adapterParams.getPlatform() != null && adapterParams.getPlatformPosId() != null) {
            if (listener != null) {
                // Gives the container the listener held by the wrapper, so container events reach
                // the same listener as loader events.
                if (mADSSPAd.getContainer() != null && listener.getAdListener() != null) {
                    mADSSPAd.getContainer().setSplashAdListener(listener.getAdListener());
                }
                ADExtraData adExtraData = new ADExtraData();
                adExtraData.setAdCount(adapterParams.getCount());
                //适配额外数据
                String adType = adapterParams.getPlatformPosId().getAdType();
                // The "flow" position type turns on auto skip and allows a custom skip view before
                // loading.
                if ("flow".equals(adType)){
                    mADSSPAd.setAutoSkip(true);
                    mADSSPAd.setAllowCustomSkipView(true);
                }
                // Both reward values stay empty strings unless a reward extra is present.
                String userId = "", rewardCustom = "";
                ADSuyiExtraParams extraParams = mADSSPAd.getLocalExtraParams();
                // Width and height start at the screen size, and each positive dimension from the
                // local ad size replaces its own side; an ADSuyiAdSize of 0 by 800 on a 1080 by
                // 2340 screen gives 1080 by 800.
                int width = ScreenUtil.getScreenWidth(mADSSPAd.getContext());
                int height = ScreenUtil.getScreenHeight(mADSSPAd.getContext());
                boolean adShakeDisable = false;
                Map<String, Object> extData = null;
                if (extraParams != null){
                    adShakeDisable = extraParams.isAdShakeDisable();
                    ADSuyiAdSize adSize = extraParams.getAdSize();
                    if (adSize != null){
                        if (adSize.getWidth() > 0){
                            width = adSize.getWidth();
                        }
                        if (adSize.getHeight() > 0){
                            height = adSize.getHeight();
                        }
                    }
                    extData = extraParams.getExtraMap();
                    ADSuyiRewardExtra rewardExtra = extraParams.getRewardExtra();
                    if (rewardExtra != null){
                        userId = rewardExtra.getUserId();
                        rewardCustom = rewardExtra.getCustom();
                    }
                }
                adExtraData.setImmersive(mADSSPAd.isImmersive());
                adExtraData.setAdShakeDisable(adShakeDisable);
                adExtraData.setAdWidth(width);
                adExtraData.setAdHeight(height);
                adExtraData.setAdType(adType);
                adExtraData.setExtraMap(extData);
                adExtraData.setRewardUserId(userId);
                adExtraData.setRewardCustom(rewardCustom);
                // The loader's own position id, with every dash removed ("a-b-c" becomes "abc"),
                // is the id adapterLoadAd receives.
                adapterLoadAd(mADSSPAd.getContext(), getPosId().replaceAll("-", ""), adExtraData);
            }
        }
    }

    @Override
    public final void release() {
        // Subclass cleanup comes first and the splash info next, so the base release runs last.
        this.adapterRelease();
        if (info != null) {
            ((ADSplashInfo) info).release();
        }
        super.release();
    }

    /**
     * 将广告显示在 container 控件上
     */
    public void adapterShow(ViewGroup container) {
    }
    /**
     * 是否已经设置了跳过按钮
     */
    public final boolean isSetSkipView() {
        // True only when the container reports a skip view and the subclass opts in through
        // isShowCustomSkip.
        return mADSSPAd != null && mADSSPAd.getContainer() != null &&
                mADSSPAd.getContainer().isSetSkipView() && isShowCustomSkip();
    }
}
