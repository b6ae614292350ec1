package app.network;

import com.torderix.tjsdk.api.ApiException;
import com.torderix.tjsdk.entity.BaseResponseEntity;

import io.reactivex.functions.Consumer;

/**
 * Success consumer of a request: an answer whose resultCode is not "0000" is thrown as an
 * ApiException, which Rx hands to the request's ErrorCallback; anything else goes to onSuccess.
 */
public abstract class ResponseHandler<T> implements Consumer<T> {
    @Override
    public void accept(T t) {
        if (t instanceof BaseResponseEntity) {
            BaseResponseEntity<?> response = (BaseResponseEntity<?>) t;
            if (!"0000".equals(response.getResultCode())) {
                throw new ApiException(response.getResultCode(), response.getResultDesc());
            }
        }
        onSuccess(t);
    }

    public abstract void onSuccess(T t);
}
