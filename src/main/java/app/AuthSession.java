package app;

import android.content.Context;

import com.torderix.tjsdk.TJMetroSdk;
import com.torderix.tjsdk.bwtinterface.OnUpdateUserInfoCallBack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's one user session: the user id and token the host app hands over, and the calls that
 * wait for them. A call made without a user (or answered "0010", token invalid) is kept with its
 * arguments, the host's OnUpdateUserInfoCallBack is asked for the user, and once the host applies
 * it every kept call is made again on TJMetroSdk under its method name.
 */
public class AuthSession {
    public static class InstanceHolder {
        public static final AuthSession instance = new AuthSession();
    }

    public OnUpdateUserInfoCallBack updateUserInfoCallBack;
    private String userId;
    private String token;
    /** Each entry is {method name, callback type, arguments}. */
    private final List<Object[]> deferred = new ArrayList<>();

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public void deferCall(String methodName, Class<?> callbackType, Object... args) {
        synchronized (deferred) {
            deferred.add(new Object[]{methodName, callbackType, args});
        }
        // Without a registered provider the call waits until a later call finds one.
        if (updateUserInfoCallBack != null) {
            updateUserInfoCallBack.getUserInfo(this::applyUserInfo);
        }
    }

    private void applyUserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
        List<Object[]> calls;
        synchronized (deferred) {
            calls = new ArrayList<>(deferred);
            deferred.clear();
        }
        for (Object[] call : calls) {
            Object[] args = (Object[]) call[2];
            try {
                // The callback type, last in the signature, picks the method among same-named ones.
                for (Method method : TJMetroSdk.class.getMethods()) {
                    Class<?>[] types = method.getParameterTypes();
                    if (method.getName().equals(call[0]) && types.length == args.length
                            && types[types.length - 1] == call[1]) {
                        method.invoke(TJMetroSdk.getInstance(), args);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clear() {
        userId = null;
        token = null;
    }

    /** The platform's RSA public key (Base64, X.509) that initRideSdk stored. */
    public static String getPublicKey() {
        Context context = TJMetroSdk.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences("tjsdk_sdk", 0).getString("APPPUBLICKEY", null);
    }

    /** The user id, which the ride-code packet carries as its sequence number. */
    public static String getSessionUserId() {
        return InstanceHolder.instance.userId;
    }

    public static String getSessionToken() {
        return InstanceHolder.instance.token;
    }

    public static void retryRequest(String methodName, Class<?> callbackType, Object... args) {
        InstanceHolder.instance.deferCall(methodName, callbackType, args);
    }
}
