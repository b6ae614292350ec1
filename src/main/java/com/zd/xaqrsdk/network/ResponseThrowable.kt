package com.zd.xaqrsdk.network

import retrofit2.HttpException
import java.io.IOException

/**
 * A failed request: the service's status as a number, or for a failure of the client itself the
 * HTTP status, -2 (no connection) or -1 (anything else).
 */
class ResponseThrowable(val code: Int, message: String?, cause: Throwable? = null) : Exception(message, cause) {
    companion object {
        fun from(e: Throwable): ResponseThrowable = when (e) {
            is ResponseThrowable -> e
            is HttpException -> ResponseThrowable(e.code(), "服务器错误", e)
            is IOException -> ResponseThrowable(-2, "网络连接失败", e)
            else -> ResponseThrowable(-1, "未知错误", e)
        }
    }
}
