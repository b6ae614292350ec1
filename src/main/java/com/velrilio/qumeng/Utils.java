/*
 * Forwards a mediation bid outcome to the SDK ad object. A win calls winNotice with the winning
 * price, and a loss calls lossNotice with the same price plus fixed code and channel strings. Null
 * inputs are only logged, and exceptions thrown by the parse or by the SDK calls are logged and
 * not rethrown.
 */
package com.velrilio.qumeng;

import com.qumeng.advlib.core.IMultiAdObject;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.models.WMBidResult;

class Utils {

    static final String TAG = "Qumeng";

    private Utils() {
    }

    public static void notifyBiddingResult(IMultiAdObject adObject, WMBidResult bidResult) {
        if (adObject != null && bidResult != null) {
            try {
                boolean isWin = bidResult.isWin;
                String winEcpm = bidResult.winEcpm;
                if (isWin) {
                    LogFactory.getLogger().d(TAG, () -> "notifyBiddingResult: isWin = true" + " price = " + winEcpm);
                    // The winning price arrives as a string and is converted with
                    // NumberUtils.parseInt before being passed on.
                    adObject.winNotice(NumberUtils.parseInt(winEcpm));
                } else {
                    LogFactory.getLogger().d(TAG, () -> "notifyBiddingResult: isWin = false" + " price = " + winEcpm + " code = " + "101" + " channel = " + "other");
                    // On a loss, winEcpm holds the price that won, and "101" and "other" are sent
                    // unchanged on every loss.
                    adObject.lossNotice(NumberUtils.parseInt(winEcpm), "101", "other");
                }
            } catch (Exception e) {
                LogFactory.getLogger().e(TAG, () -> "notifyBiddingResult: " + e);
            }
        } else {
            LogFactory.getLogger().d(TAG, () -> "notifyBiddingResult: adObject or bidResult is null");
        }
    }
}
