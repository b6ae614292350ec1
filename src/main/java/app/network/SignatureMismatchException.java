/*
 * An ApiException with the fixed code "10005", thrown by SignVerifyInterceptor when a response
 * signature check fails.
 */
package app.network;

import com.torderix.tjsdk.api.ApiException;

public class SignatureMismatchException extends ApiException {
    public SignatureMismatchException(String message) {
        super("10005", message);
    }
}
