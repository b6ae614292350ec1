/*
 * Callbacks for ad closing and rewards; only onAdClosed must be implemented.
 */
package com.obtenia.sdk.base;

import com.obtenia.sdk.http.entity.AdBid;

public interface AdEventListener {

    default void onReward(AdBid adBid) {

    }

    /**
     * 广告关闭
     */
    void onAdClosed();

    /**
     * 广告奖励验证通过
     */
    default void onAdRewarded() {

    }

}
