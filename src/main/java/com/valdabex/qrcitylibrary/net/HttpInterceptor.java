/*
 * OkHttp interceptor that stays silent at NONE and, at BODY, logs each request line with its body
 * and then the response code with its body.
 */
package com.valdabex.qrcitylibrary.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and, at BODY, the bodies sent and received.
 */
public class HttpInterceptor implements Interceptor {
    public interface Logger {
        void log(String message);
    }

    public enum Level { NONE, BODY }

    private final Logger logger;
    /**
     * Logging stays off until setLevel(BODY) is called.
     */
    private Level level = Level.NONE;

    public HttpInterceptor(Logger logger) {
        this.logger = logger;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) return chain.proceed(request);
        Buffer body = new Buffer();
        // A request with no body, such as a GET, logs an empty body text.
        if (request.body() != null) request.body().writeTo(body);
        logger.log("--> " + request.method() + " " + request.url() + " " + body.readUtf8());
        Response response = chain.proceed(request);
        // peekBody copies the body without consuming it, so the response returned still has its
        // body for the caller.
        logger.log("<-- " + response.code() + " " + response.peekBody(Long.MAX_VALUE).string());
        return response;
    }
}
