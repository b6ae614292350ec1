/*
 * Initializes the TTAdSdk network for the mediation layer and provides static helpers that
 * adapters use for bidding. initializeADN reads appId and useMediation from cusInitConfig and
 * builds a TTAdConfig. The config's custom controller hands each privacy and device-data question
 * to the configured WMCustomController when there is one. If the SDK is already ready, success is
 * reported at once; otherwise init runs, followed by start, which reports through its callback.
 * The built config is kept in ttAdConfig so notifyPrivacyStatusChange can later update its
 * personalization data. The static helpers translate between the framework's bid results and the
 * network's codes, extract a request id, and fetch a bidding token.
 */
package com.velrilio.csj;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdapterProxy extends WMCustomAdapterProxy {

	private static final String TAG = "csj.AdapterProxy";

	/**
	 * Captured from WMAdConfig during initializeADN and read at call time by the custom controller
	 * methods, which fall back to the TTCustomController defaults while it is null. A later call
	 * that finds no controller leaves the old value in place.
	 */
	private WMCustomController controller;

	/**
	 * Stays null until initializeADN builds it, which makes notifyPrivacyStatusChange do nothing
	 * before initialization.
	 */
	private TTAdConfig ttAdConfig;

	/**
	 * ADN 的初始化变量获取和初始化操作
	 *
	 * @param cusInitConfig ADN 所需的初始化变量
	 */
	@Override
	public void initializeADN(Context context, Map<String, Object> cusInitConfig) {
		try {
			String appId = (String) cusInitConfig.get("appId");
			final Object useMediationObj = cusInitConfig.get("useMediation");
			// Only a Boolean true enables mediation and a missing key means false; a non-Boolean
			// value throws on the cast and ends in the init failure branch below.
			final boolean useMediation = useMediationObj != null && (boolean) useMediationObj;
			LogFactory.getDebugger().d(TAG, () -> "initializeADN Start ");
			if (TextUtils.isEmpty(appId)) {
				TBError error = TBError.ERROR_ADN_INIT.copy();
				error.setMessage(error.getMessage() + "; 渠道AppId为空");
				callInitFail(error.getErrorCode(), error.getMessage());
				return;
			}
			// The app label is informational only: any failure to read it falls back to "unknown"
			// instead of failing init.
			String appName;
			try {
				PackageManager packageManager = context.getPackageManager();
				appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));
			} catch (Throwable e) {
				appName = "unknown";
			}
			// Personalization reaches the SDK as a JSON data string whose personal_ads_type value
			// is "1" when personalized ads are on and "0" otherwise; notifyPrivacyStatusChange
			// rebuilds the same string.
			String personalAdsType = "[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]";
			if (WindMillAd.sharedAds().isPersonalizedAdvertisingOn()) {
				personalAdsType = "[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]";
			}
			WMAdConfig adConfig = WindMillAd.sharedAds().getAdConfig();
			if (adConfig != null && adConfig.getCustomController() != null) {
				controller = adConfig.getCustomController();
			}

			TTAdConfig.Builder builder = new TTAdConfig.Builder();
			builder.titleBarTheme(1)
					.data(personalAdsType)
					.allowShowNotify(true)
					.directDownloadNetworkType(4, 6, 5, 3, 2, 1);


			builder.appId(appId)
					.appName(appName)
					.supportMultiProcess(WindMillAd.sharedAds().isSupportMultiProcess())
					.customController(new TTCustomController() {
						@Override
						public boolean isCanUseLocation() {
							if (controller != null) {
								return controller.isCanUseLocation();
							}
							return super.isCanUseLocation();
						}

						@Override
						public LocationProvider getTTLocation() {
							// A location is passed on only when the controller supplies one;
							// otherwise the default provider answers.
							if (controller != null && controller.getLocation() != null) {
								return new TTLocation(controller.getLocation().getLatitude(), controller.getLocation().getLongitude());
							}
							return super.getTTLocation();
						}

						@Override
						public boolean alist() {
							if (controller != null) {
								return controller.isCanUseAppList();
							}
							return super.alist();
						}

						@Override
						public boolean isCanUsePhoneState() {
							if (controller != null) {
								return controller.isCanUsePhoneState();
							}
							return super.isCanUsePhoneState();
						}

						@Override
						public String getDevImei() {
							if (controller != null) {
								return controller.getDevImei();
							}
							return super.getDevImei();
						}

						@Override
						public boolean isCanUseWifiState() {
							if (controller != null) {
								return controller.isCanUseWifiState();
							}
							return super.isCanUseWifiState();
						}

						@Override
						public String getMacAddress() {
							if (controller != null) {
								return controller.getMacAddress();
							}
							return super.getMacAddress();
						}

						@Override
						public boolean isCanUseWriteExternal() {
							if (controller != null) {
								return controller.isCanUseWriteExternal();
							}
							return super.isCanUseWriteExternal();
						}


						@Override
						public String getDevOaid() {
							if (controller != null) {
								return controller.getDevOaid();
							}
							return super.getDevOaid();
						}

						@Override
						public boolean isCanUseAndroidId() {
							if (controller != null) {
								return controller.isCanUseAndroidId();
							}
							return super.isCanUseAndroidId();
						}

						@Override
						public String getAndroidId() {
							if (controller != null) {
								return controller.getAndroidId();
							}
							return super.getAndroidId();
						}

						@Override
						public boolean isCanUsePermissionRecordAudio() {
							if (controller != null) {
								return controller.isCanUsePermissionRecordAudio();
							}
							return super.isCanUsePermissionRecordAudio();
						}

						@Override
						public IMediationPrivacyConfig getMediationPrivacyConfig() {
							return new MediationPrivacyConfig() {
								@Override
								public boolean isCanUseOaid() {
									if (controller != null) {
										return controller.isCanUseOaid();
									}
									return super.isCanUseOaid();
								}
							};
						}
					});

			// useMediation is invoked by reflection so that builders without that method still
			// initialize; a missing method is only logged.
			try {
				Method useMediationMethod = builder.getClass().getMethod("useMediation", boolean.class);
				useMediationMethod.invoke(builder, useMediation);
			} catch (Throwable throwable) {
				LogFactory.getLogger().e(TAG, () -> "not support useMediation method");
			}
			// Lets the base class adjust the builder before build, so any changes it makes are
			// included in ttAdConfig.
			callInitBefore(builder);

			ttAdConfig = builder.build();
			// When the SDK is already set up, success is reported without calling init again; the
			// newly built config is stored but not applied.
			if (TTAdSdk.isSdkReady()) {
				callInitSuccess();
				return;
			}
			// init must come before start; the outcome arrives later through the callback below.
			TTAdSdk.init(context, ttAdConfig);

			TTAdSdk.start(new TTAdSdk.Callback() {

				@Override
				public void success() {
					LogFactory.getLogger().i(TAG, () -> "success");
					callInitSuccess();
				}

				@Override
				public void fail(int code, final String msg) {
					LogFactory.getLogger().i(TAG, () -> "fail: " + code + ":" + msg);
					TBError error = TBError.ERROR_ADN_INIT.copy();
					error.setMessage(new StringBuilder(error.getMessage()).append(String.format("; 渠道初始化报错: %d; %s", code, msg)).toString());
					callInitFail(error.getErrorCode(), error.getMessage());
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
			TBError error = TBError.ERROR_ADN_INIT.copy();
			error.setMessage(error.getMessage() + "; 渠道初始化崩溃异常");
			error.setInternalMsg(e.getMessage());
			callInitFail(error.getErrorCode(), error.getMessage());
		}
	}

	@Override
	public int baseOnToBidCustomAdapterVersion() {
		return 2;
	}

	/**
	 * 获取ADN SDK版本号
	 *
	 * @return ADN SDK版本号
	 */
	@Override
	public String getNetworkSdkVersion() {
		return TTAdSdk.getAdManager().getSDKVersion();
	}

	@Override
	public int getAdapterSdkVersion() {
		return 50000;
	}

	/**
	 * 重新设置全局配置
	 */
	@Override
	public void notifyPrivacyStatusChange() {
		// Acts only after initializeADN has built a config, and updates only the personalization
		// data; the custom controller stays as it was set at init.
		if (ttAdConfig != null) {
			String personalAdsType = "[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]";
			if (WindMillAd.sharedAds().isPersonalizedAdvertisingOn()) {
				personalAdsType = "[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]";
			}
			ttAdConfig.setData(personalAdsType);
			TTAdSdk.updateAdConfig(ttAdConfig);
		}
	}

	/**
	 * Extracts the digits after "reason:" and any spaces, so "code 40001 reason: 102" gives "102";
	 * empty input or no match returns an empty string.
	 */
	protected static String getReason(String error) {
		String reason = "";
		try {
			if (!TextUtils.isEmpty(error)) {
				Pattern compile = Pattern.compile("reason:[\\ ]*(\\d+)");
				Matcher matcher = compile.matcher(error);
				if (matcher.find()) {
					reason = matcher.group(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reason;
	}

	/**
	 * Maps the framework's lose reason to the string code sent to the network; null or an unlisted
	 * reason gives null.
	 */
	protected static String getTTReason(WMBidResult.LoseReason loseReason) {
		if (loseReason == null) {
			return null;
		}
		switch (loseReason) {
			case LOW_FLOOR_PRICE:
				return "100";
			case TIMEOUT:
				return "2";
			case CACHE_EXPIRED:
				return "201";
			case BID_FAIL:
				return "102";
			case OTHER:
				return "1";
			default:
				break;
		}
		return null;
	}


	/**
	 * Does nothing when either argument is null. On a win, lossEcpm is parsed as a double, so
	 * "12.5" gives 12.5; Double.parseDouble throws if the value is not a numeric string.
	 */
	public static void notifyBiddingResult(WMBidResult winnerBiddingResult, BidResultCallback resultCallback) {
		if (winnerBiddingResult == null || resultCallback == null) {
			return;
		}
		if (winnerBiddingResult.isWin) {
			resultCallback.win(Double.parseDouble(winnerBiddingResult.lossEcpm));
			LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: win " + winnerBiddingResult.isWin + " auctionBidToWin: " + winnerBiddingResult.lossEcpm);
		} else {
			// On a loss the price stays null when winEcpm is absent, so the callback can receive
			// null together with the mapped reason and the winning channel.
			Double auctionPrice = null;
			if (winnerBiddingResult.winEcpm != null) {
				auctionPrice = Double.parseDouble(winnerBiddingResult.winEcpm);
			}
			String lossReason = getTTReason(winnerBiddingResult.loseReason);

			String winBidder = getTTChannel(winnerBiddingResult.adn);
			Double finalAuctionPrice = auctionPrice;
			LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: loss auctionPrice " + finalAuctionPrice + " lossReason: " + lossReason + " winBidder " + winBidder);
			resultCallback.loss(auctionPrice, lossReason, winBidder);
		}
	}

	/**
	 * Returns a new map holding only request_id, or null when info is null or has no request_id.
	 */
	protected static Map<String, Object> getRequestId(Map<String, Object> info) {
		if (info != null) {
			try {
				Object requestId = info.get("request_id");
				if (requestId != null) {
					final HashMap<String, Object> passBackParam = new HashMap<>();
					passBackParam.put("request_id", requestId);
					return passBackParam;
				}
			} catch (Exception ignored) {

			}
		}
		return null;
	}

	protected static Map<String, String> getBiddingToken(Context context, Map<String, Object> info, Map<String, Object> serverExtra) {
		try {
			String placementId = (String) serverExtra.get("placementId");
			String userId = "";
			// Stays 7 when info is null or adtype is missing. A missing adtype throws on the int
			// cast inside the inner try after userId has already been read, so the default is
			// kept.
			int biddingType = 7;
			if (info != null) {
				try {
					Object tbUserId = info.get("TB_UserId");
					if (tbUserId != null) {
						userId = (String) tbUserId;
					}
					biddingType = (int) info.get("adtype");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AdSlot.Builder builder = new AdSlot.Builder()
					.setCodeId(placementId)
					.setSupportDeepLink(true)
					.setUserID(userId);
			// The token is returned only when it is non-empty; an empty token or any exception,
			// such as one from a null serverExtra, yields null.
			String bidToken = TTAdSdk.getAdManager().getBiddingToken(builder.build(), true, biddingType);
			if (!TextUtils.isEmpty(bidToken)) {
				final HashMap<String, String> biddingToken = new HashMap<>();
				biddingToken.put("token", bidToken);
				return biddingToken;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps the winning adn number to the channel string used in loss reports; any number not
	 * listed gives null.
	 */
	protected static String getTTChannel(int adn) {
		String sptype = null;
		switch (adn) {
			case 5:
				sptype = "applovin";
				break;
			case 7:
				sptype = "is";
				break;
			case 11:
				sptype = "admob";
				break;
			case 12:
				sptype = "tapjoy";
				break;
			case 15:
				sptype = "fan";
				break;
			case 16:
				sptype = "ylh";
				break;
			case 19:
				sptype = "kuai";
				break;
			case 21:
				sptype = "bqt";
				break;
		}
		return sptype;
	}
}
