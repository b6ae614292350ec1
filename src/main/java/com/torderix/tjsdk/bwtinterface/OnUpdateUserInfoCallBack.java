package com.torderix.tjsdk.bwtinterface;

/**
 * Registered by the host app; the SDK asks it for the user when a call finds no user id and token.
 */
public interface OnUpdateUserInfoCallBack {
    void getUserInfo(OnApplyUserInfoCallBack callBack);
}
