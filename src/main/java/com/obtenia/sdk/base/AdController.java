/*
 * Drives one ad placement through loading. loadAd checks the context, app id and placement id.
 * requestAd builds an AdRequest from the stored size, floor and ext values, resolves an OAID when
 * the request lacks one, and hands the request to sendRequest, which passes it to FetchAdHelper. A
 * response with bids is kept in mSeatBid and marks the controller ready, and listener load
 * callbacks are posted to the main thread through mHandler. The ad getters read the bid stored
 * under key 0 and fall back to null, zero or a default when anything on that path is missing.
 * destroy clears this state, cancels the fetch and drops pending posts.
 */
package com.obtenia.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obtenia.sdk.ObteniaAdSdk;
import com.obtenia.sdk.core.device.oaid.OaidCallback;
import com.obtenia.sdk.core.device.oaid.OaidHelper;
import com.obtenia.sdk.download.AdDownloadListener;
import com.obtenia.sdk.http.AdRequestFactory;
import com.obtenia.sdk.http.FetchAdHelper;
import com.obtenia.sdk.http.common.AdError;
import com.obtenia.sdk.http.common.ClickActionEnum;
import com.obtenia.sdk.http.entity.AdRequest;
import com.obtenia.sdk.http.entity.AppInfo;
import com.obtenia.sdk.http.entity.DeviceInfo;
import com.obtenia.sdk.http.entity.SeatBid;
import com.obtenia.sdk.tools.AdViewRenderManager;
import com.obtenia.sdk.tools.Md5Utils;
import com.obtenia.sdk.tools.MapUtils;
import com.obtenia.sdk.tools.ObjectUtils;
import com.obtenia.sdk.tools.Logger;
import com.obtenia.sdk.tools.ProgressNotifier;
import com.obtenia.sdk.tools.StringUtils2;
import com.obtenia.sdk.tools.SystemUtils;
import com.google.gson.Gson;

import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess", "unchecked"})
public class AdController<T extends BaseAdListener> {

    private static final String TAG = "";

    public static final int DEFAULT_PRIORITY = -1;

    public static final String AD_WIDTH = "ad_width";
    public static final String AD_HEIGHT = "ad_height";

    public static final int EVENT_TYPE_ON_AD_LOADED = 1;
    public static final int EVENT_TYPE_ON_VIDEO_CACHED = 2;
    public static final int EVENT_TYPE_ON_AD_SHOW = 3;
    public static final int EVENT_TYPE_ON_AD_EXPOSE = 4;
    public static final int EVENT_TYPE_ON_REWARD = 5;
    public static final int EVENT_TYPE_ON_AD_CLICK = 6;
    public static final int EVENT_TYPE_ON_VIDEO_COMPLETE = 7;
    public static final int EVENT_TYPE_ON_AD_CLOSE = 8;
    public static final int EVENT_TYPE_ON_ERROR = 9;

    protected Context mContext;
    private final String mPlacementId;
    private final Integer mAdFormat;
    private Integer mWidth;
    private Integer mHeight;
    private Integer mBidFloor;
    private Map<String, Object> mExt;
    // Last response that carried bids; null before any load, after requestAd begins and after
    // destroy.
    private SeatBid mSeatBid;
    // True only between a response with bids and the next requestAd or destroy.
    private boolean isReady;
    private final FetchAdHelper fetchAdHelper;
    private AdDownloadListener mAdDownloadListener;
    private final Handler mHandler;
    protected final AdViewRenderManager mAdViewRenderManager;
    private T mAdListener;

    public AdController(Context context, String placementId, Integer adFormat) {
        this.fetchAdHelper = new FetchAdHelper();
        // Bound to the main looper, so every post runs on the UI thread whichever thread built the
        // controller or delivers the fetch result.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mAdViewRenderManager = new AdViewRenderManager();
        mContext = context;
        mPlacementId = placementId;
        mAdFormat = adFormat;
    }

    public void showAd(Activity activity) {

    }

    /**
     * 获取广告
     */
    public final void requestAd() {
        // 初始化
        mSeatBid = null;
        // Clearing state before sending means a failed or empty response leaves canShowAd false
        // instead of reporting the previous ad.
        isReady = false;

        // 创建请求对象
        final AdRequest adRequest = AdRequestFactory.createRequest(mContext, mPlacementId, mAdFormat, mWidth,
                mHeight, mBidFloor, mExt);
        // When AdRequestFactory already filled an OAID the request goes out at once; otherwise an
        // OAID lookup may run first and the request is sent from its callback.
        DeviceInfo deviceInfo = adRequest.getDevice();

        // 已有 oaid 时直接发送请求
        if (StringUtils2.isNotEmpty(deviceInfo.getOaid())) {
            // 发送请求
            sendRequest(adRequest);
        } else {
            // 根据本地标记判断是否需要获取 oaid
            final Context context = ObteniaAdSdk.getContext();
            // The flag key is built from SystemUtils.getStamp(); a key that was never written
            // reads as true through the default argument, which starts the OAID lookup.
            final String showOaidDialogTime = "" + SystemUtils.getStamp();
            if (ProgressNotifier.getBoolean(context, showOaidDialogTime, true)) {
                // Both callback paths end in sendRequest, so the request still goes out whether
                // the lookup succeeds or fails.
                OaidHelper.getOaid(context, new OaidCallback() {
                    @Override
                    public void onSuccess(String oaid) {
                        Logger.d(TAG, "oaid success: result = " + oaid);
                        // An empty result is neither cached nor set; the request is still sent
                        // with whatever the device info already held.
                        if (StringUtils2.isNotEmpty(oaid)) {
                            // 缓存 oaid 到本地
                            ProgressNotifier.putString(context, "oaid", oaid);
                            // The plain OAID and its MD5 are set on the DeviceInfo taken from
                            // adRequest before the send below.
                            deviceInfo.setOaid(oaid);
                            deviceInfo.setOaidMd5(Md5Utils.md5(oaid));
                        }

                        // 发送请求
                        sendRequest(adRequest);
                        // 记录已获取过 oaid
                        ProgressNotifier.putBoolean(context, showOaidDialogTime, false);
                    }

                    @Override
                    public void onError(Exception error) {
                        // Falls back to the OAID supplied by the custom controller in the SDK
                        // config. Only the success path writes the flag, so after a failure a
                        // later request under the same key runs the lookup again.
                        Logger.d(TAG, "oaid failed: error = " + error.getMessage());
                        // 获取由开发者提供的 oaid
                        String oaid = ObteniaAdSdk.getAdConfig().getCustomController().getOaid();
                        if (StringUtils2.isNotEmpty(oaid)) {
                            // 缓存 oaid 到本地
                            ProgressNotifier.putString(context, "oaid", oaid);
                            deviceInfo.setOaid(oaid);
                            deviceInfo.setOaidMd5(Md5Utils.md5(oaid));
                        }

                        // 发送请求
                        sendRequest(adRequest);
                    }
                });
            } else {
                // 发送请求
                sendRequest(adRequest);
            }
        }
    }

    /**
     * 发送请求
     *
     * @param adRequest The ad request
     */
    public final void sendRequest(final AdRequest adRequest) {
        // FetchAdHelper reports either a parsed SeatBid or an error code and message, and both
        // outcomes reach the listener only through mHandler.
        fetchAdHelper.fetchAd(adRequest, new FetchAdHelper.Callback() {

            @Override
            public void onSuccess(SeatBid seatBid) {
                String tag = AdController.TAG;
                Logger.d(tag, "request success: seatBid = " + new Gson().toJson(seatBid));
                final Integer errorCode = seatBid.getCode();
                final String errorMsg = seatBid.getMsg();
                // A non-empty bids map is the only success signal; the response code and message
                // are used only when it is empty, to build the AdError.
                if (MapUtils.isNotEmpty(seatBid.getBids())) {
                    // 有广告数据, 获取到广告物料素材信息
                    Logger.d(tag, "request success: bids is available.");
                    // State is stored before the post, so canShowAd already returns true when
                    // onAdLoaded runs on the main thread.
                    mSeatBid = seatBid;
                    isReady = true;
                    if (ObjectUtils.isNotNull(mAdListener)) {
                        Logger.d(tag, "request success: bids is available, ad listener is available.");
                        mHandler.post(() -> mAdListener.onAdLoaded());
                    } else {
                        Logger.d(tag, "request success: bids is available, ad listener is null.");
                    }
                } else {
                    // 广告数据为空
                    Logger.d(tag, "request success: bids is empty.");
                    // With no bids, mSeatBid and isReady are left untouched, so when the call came
                    // through requestAd they keep the cleared values it set.
                    if (ObjectUtils.isNotEmpty(mAdListener)) {
                        mHandler.post(() -> {
                            Logger.d(tag, "request success: bids is empty, ad listener is available.");
                            AdError adError = AdError.getAdError(errorCode, errorMsg);
                            mAdListener.onAdLoadError(adError);
                        });
                    } else {
                        Logger.d(tag, "request success: bids is empty, ad listener is null.");
                    }
                }
            }


            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Logger.e(AdController.TAG, "request failed: errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                if (ObjectUtils.isNotEmpty(mAdListener)) {
                    mHandler.post(() -> {
                        AdError adError = AdError.getAdError(errorCode, errorMsg);
                        mAdListener.onAdLoadError(adError);
                    });
                }
            }

        });

    }

    /**
     * 切换到主线程执行 {@code runnable}
     *
     * @param runnable The {@link Runnable}.
     */
    public void post(Runnable runnable) {
        // A null runnable is logged and dropped instead of being handed to Handler.post.
        if (runnable == null) {
            Logger.e(TAG, "post: runnable is null.");
            return;
        }
        mHandler.post(runnable);
    }

    // Returns true when a check fails, which tells loadAd to stop. Checks run in the order
    // context, app id, placement id, and only the first failure is reported. That error callback
    // runs on the calling thread, not through mHandler.
    public final boolean validateParams() {
        if (mContext == null) {
            if (ObjectUtils.isNotNull(mAdListener)) {
                mAdListener.onAdLoadError(AdError.CONTEXT_ERROR);
            }
            return true;
        }

        if (StringUtils2.isEmpty((CharSequence) ObteniaAdSdk.getAdConfig().getAppId())) {
            if (ObjectUtils.isNotNull(mAdListener)) {
                mAdListener.onAdLoadError(AdError.APP_ID_ERROR);
            }
            return true;
        }

        if (StringUtils2.isEmpty((CharSequence) mPlacementId)) {
            if (ObjectUtils.isNotNull(mAdListener)) {
                mAdListener.onAdLoadError(AdError.PLACEMENT_ID_ERROR);
            }
            return true;
        }

        return false;
    }

    /**
     * 获取应用信息
     */
    public final AppInfo getAppInfo() {
        // Each test guards the next, so a missing response, an empty map, an absent key-0 bid or
        // missing app info yields null instead of an exception.
        if (ObjectUtils.isNull(mSeatBid) ||
                MapUtils.isEmpty(mSeatBid.getBids()) ||
                ObjectUtils.isNull(mSeatBid.getBids().get(0)) ||
                ObjectUtils.isNull(mSeatBid.getBids().get(0).getAppInfo())) {
            return null;
        }
        return mSeatBid.getBids().get(0).getAppInfo();
    }

    public AdDownloadListener getAdDownloadListener() {
        Logger.d(TAG, "getAdDownloadListener: adDownloadListener = " + mAdDownloadListener);
        return mAdDownloadListener;
    }

    // Stricter than isReady: it also requires a stored response whose bids map is non-empty.
    public boolean canShowAd() {
        return isReady &&
                ObjectUtils.isNotNull(mSeatBid) &&
                MapUtils.isNotEmpty(mSeatBid.getBids());
    }

    public T getAdListener() {
        return mAdListener;
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取广告数据
     */
    public SeatBid getSeatBid() {
        return mSeatBid;
    }

    /**
     * 获取广告位 ID
     */
    public String getPlacementId() {
        return mPlacementId;
    }

    /**
     * 获取广告类型
     */
    public Integer getAdFormat() {
        return mAdFormat;
    }

    /**
     * 返回广告是否已经请求成功，可以准备展示
     */
    public boolean isReady() {
        return isReady;
    }

    /**
     * 获取应用名称
     */
    public String getAppName() {
        // Each app getter calls getAppInfo twice and returns null when no app info is available;
        // getAppPackageSize returns 0 in that case.
        return null == getAppInfo() ? null : getAppInfo().getAppName();
    }

    /**
     * 获取应用包名
     */
    public String getAppPackageName() {
        return null == getAppInfo() ? null : getAppInfo().getPackageName();
    }

    /**
     * 获取应用安装包大小
     */
    public long getAppPackageSize() {
        return null == getAppInfo() ? 0 : getAppInfo().getPackageSize();
    }

    /**
     * 获取应用版本
     */
    public String getAppVersionName() {
        return null == getAppInfo() ? null : getAppInfo().getVersionName();
    }

    /**
     * 获取开发者名称
     */
    public String getDeveloperName() {
        return null == getAppInfo() ? null : getAppInfo().getDeveloperName();
    }

    /**
     * 获取广告预估千次价格
     */
    public Integer getEcpm() {
        // Uses the same guard chain as getAppInfo; a missing value reports 0 here and 0L for the
        // expiry timestamp.
        if (ObjectUtils.isNull(mSeatBid) ||
                MapUtils.isEmpty(mSeatBid.getBids()) ||
                ObjectUtils.isNull(mSeatBid.getBids().get(0)) ||
                ObjectUtils.isNull(mSeatBid.getBids().get(0).getEcpm())) {
            return 0;
        }
        return mSeatBid.getBids().get(0).getEcpm();
    }

    /**
     * 获取广告过期时间
     */
    public Long getExpireTimestamp() {
        if (ObjectUtils.isNull(mSeatBid) ||
                MapUtils.isEmpty(mSeatBid.getBids()) ||
                ObjectUtils.isNull(mSeatBid.getBids().get(0)) ||
                ObjectUtils.isNull(mSeatBid.getBids().get(0).getExpireTimestamp())) {
            return 0L;
        }
        return mSeatBid.getBids().get(0).getExpireTimestamp();
    }

    /**
     * 获取应用功能描述地址
     */
    public String getFunctionDescUrl() {
        return null == getAppInfo() ? null : getAppInfo().getFunctionDescUrl();
    }

    /**
     * 获取广告互动类型
     */
    public Integer getInteractionType() {
        if (ObjectUtils.isNull(mSeatBid) ||
                MapUtils.isEmpty(mSeatBid.getBids()) ||
                ObjectUtils.isNull(mSeatBid.getBids().get(0)) ||
                ObjectUtils.isNull(mSeatBid.getBids().get(0).getInteractionType())) {
            // A missing interaction type defaults to the DEEPLINK action value.
            return ClickActionEnum.DEEPLINK.getValue();
        }
        return mSeatBid.getBids().get(0).getInteractionType();
    }

    /**
     * 获取应用权限描述地址
     */
    public String getPermissionDescUrl() {
        return null == getAppInfo() ? null : getAppInfo().getPermissionDescUrl();
    }

    /**
     * 获取隐私协议地址
     */
    public String getPrivacyPolicyUrl() {
        return null == getAppInfo() ? null : getAppInfo().getPrivacyPolicyUrl();
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        // 参数验证
        if (validateParams()) {
            // A failed check has already notified the listener, so no request is made.
            return;
        }
        // 发送广告服务，获取广告素材
        requestAd();
    }

    /**
     * 设置广告下载监听
     */
    public void setAdDownloadListener(AdDownloadListener listener) {
        Logger.d(TAG, "setAdDownloadListener: adDownloadListener = " + listener);
        mAdDownloadListener = listener;
    }

    /**
     * 设置外部监听
     */
    public void setAdListener(T adListener) {
        mAdListener = adListener;
    }

    /**
     * 设置底价
     */
    public void setBidFloor(int bidFloor) {
        // Size, floor and ext are read only when requestAd builds the next AdRequest, so changing
        // them does not affect a request already sent.
        mBidFloor = bidFloor;
    }

    /**
     * 设置额外字段
     */
    public void setExt(Map<String, Object> ext) {
        mExt = ext;
    }

    /**
     * 设置广告宽高
     */
    public void setWidthAndHeight(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * 销毁对象，清除缓存
     */
    public void destroy() {
        // Clears load state and the listener, cancels the in-flight fetch and releases rendering.
        // removeCallbacksAndMessages(null) removes every pending post, so queued load callbacks
        // never run.
        isReady = false;
        mSeatBid = null;
        mAdListener = null;
        fetchAdHelper.cancel();
        mAdViewRenderManager.release();
        mHandler.removeCallbacksAndMessages(null);
    }

}
