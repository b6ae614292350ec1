/*
 * Maps any Throwable from a request to a ResponeThrowable carrying a code and a Chinese user
 * message. It keeps the original exception as the cause, so the stack trace is not lost.
 */
package com.valdabex.qrcitylibrary.net;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

/**
 * Turns a request's failure into a code and a message for the user.
 */
public class ExceptionHandle {
    public static class ResponeThrowable extends Exception {
        public String code;
        public String message;

        public ResponeThrowable(Throwable cause, String code, String message) {
            super(message, cause);
            this.code = code;
            this.message = message;
        }
    }

    /**
     * The order of these checks matters. SocketTimeoutException is a subclass of IOException, so
     * if it were tested after IOException every timeout would be reported as "1002".
     */
    public static ResponeThrowable handleException(Throwable e) {
        if (e instanceof HttpException) {
            // The code is the HTTP status as text, e.g. a 404 answer becomes code "404".
            return new ResponeThrowable(e, String.valueOf(((HttpException) e).code()), "服务器错误");
        } else if (e instanceof SocketTimeoutException) {
            return new ResponeThrowable(e, "1001", "连接超时");
        } else if (e instanceof IOException) {
            return new ResponeThrowable(e, "1002", "网络连接失败");
        } else if (e instanceof JsonParseException) {
            return new ResponeThrowable(e, "1003", "数据解析错误");
        }
        // The fallback for anything not matched above, including a null cause.
        return new ResponeThrowable(e, "1000", "未知错误");
    }
}
