package com.torderix.tjsdk.bwtinterface;

/**
 * The host app answers a user-info request through this.
 */
public interface OnApplyUserInfoCallBack {
    void applyUserInfo(String userId, String token);
}
