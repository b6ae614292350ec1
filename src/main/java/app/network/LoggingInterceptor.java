/*
 * Adds an OkHttp interceptor that passes each call on unchanged and, at level BODY, logs the
 * request URL together with the response body.
 */
package app.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs each request and, at BODY, the answer's body (debug mode only).
 */
public class LoggingInterceptor implements Interceptor {
    public enum Level { NONE, BODY }

    private Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (level == Level.BODY) {
            // peekBody copies the body instead of consuming it, so later readers still get the
            // full response, and Long.MAX_VALUE sets no size limit.
            Log.d("TJMetroSDK", chain.request().url() + " -> " + response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }
}
