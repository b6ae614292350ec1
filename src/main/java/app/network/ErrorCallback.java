package app.network;

import com.torderix.tjsdk.api.ApiException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import io.reactivex.functions.Consumer;

/**
 * Error consumer of a request: a server or SDK code goes to onError as it is; a failure of the
 * client itself becomes a 5-character code (10001 timeout, 10002 no connection, 10003 any other).
 */
public abstract class ErrorCallback<T extends Throwable> implements Consumer<T> {
    @Override
    public void accept(T t) {
        if (t instanceof ApiException) {
            onError(((ApiException) t).getCode(), t.getMessage());
        } else if (t instanceof SocketTimeoutException) {
            onError("10001", "网络请求超时，请重试");
        } else if (t instanceof IOException) {
            onError("10002", "网络连接失败，请重试");
        } else {
            onError("10003", "请求失败，请重试");
        }
    }

    public abstract void onError(String code, String msg);
}
