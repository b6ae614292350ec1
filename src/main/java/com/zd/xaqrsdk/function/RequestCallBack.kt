/*
 * Groups six request callback interfaces under one object. Each has the same shape: onSuccess
 * receives a String and onFailed receives a ResponseThrowable. Because they are separate types, an
 * implementation of one cannot be passed where another is expected, even though their members
 * match.
 */
package com.zd.xaqrsdk.function

import com.zd.xaqrsdk.network.ResponseThrowable

object RequestCallBack {

    /**
     * A Java class that implements this needs both methods, since neither has a default body.
     */
    interface GetSelfOnlineQrCodeCallback {
        /**
         * 成功回调
         */
        fun onSuccess(data: String)

        /**
         * 失败回调
         */
        fun onFailed(response: ResponseThrowable)
    }

    interface OpenQrCodeCallback {
        /**
         * 成功回调
         */
        fun onSuccess(data: String)

        /**
         * 失败回调
         */
        fun onFailed(response: ResponseThrowable)
    }

    interface PaySignCallback {
        /**
         * 成功回调
         */
        fun onSuccess(data: String)

        /**
         * 失败回调
         */
        fun onFailed(response: ResponseThrowable)
    }

    interface GetPayChannelCallback {
        /**
         * 成功回调
         */
        fun onSuccess(data: String)

        /**
         * 失败回调
         */
        fun onFailed(response: ResponseThrowable)
    }

    interface PayReleaseCallback {
        /**
         * 成功回调
         */
        fun onSuccess(data: String)

        /**
         * 失败回调
         */
        fun onFailed(response: ResponseThrowable)
    }

    /**
     * Its name differs from the wxPayResultNotice request in NetWorkManager, so searching for one
     * will not find the other.
     */
    interface WPayResultNoticeCallback {
        /**
         * 成功回调
         */
        fun onSuccess(data: String)

        /**
         * 失败回调
         */
        fun onFailed(response: ResponseThrowable)
    }
}
