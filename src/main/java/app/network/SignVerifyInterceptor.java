/*
 * Wraps every request from NetworkClient's client: it adds JSON headers, records a clock offset
 * from the response Date header and checks the response signature before Retrofit reads the body.
 * The offset goes to QrCodeManager.counter. The signature check compares an MD5 of the body text
 * with the signature header decrypted by RSA, using the key from AuthSession. A mismatch throws
 * SignatureMismatchException out of the call chain.
 */
package app.network;

import android.text.TextUtils;
import android.util.Base64;

import app.AuthSession;
import app.network.crypto.Md5Util;
import app.network.crypto.RsaUtil;
import app.pay.QrCodeManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class SignVerifyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request().newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .build());
        /*1、从Response的Date头中获取服务器时间，加上北京时区偏移后，
        记录本地系统时间与其差值
        */
        String date = response.header("Date", "0");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // A missing Date header yields "0", which fails to parse, so the counter keeps its
            // previous value. The stored value is local epoch millis minus server epoch millis
            // minus 28,800,000 (8 hours); when the two clocks agree it is -28,800,000.
            long serverTime = simpleDateFormat.parse(date).getTime();
            long serverCalibrationTime = serverTime + 28800_000L;
            long localTime = System.currentTimeMillis();
            long differ = localTime - serverCalibrationTime;
            QrCodeManager.counter.set(differ);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }


        /*2、 从Response中获取body和signature签名，
        响应签名验证，对body进行MD5，用公钥解密签名，比较两者是否相等
        */
        String signature = response.header("signature", "");
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            // request(Long.MAX_VALUE) forces the whole body into the buffer. Reading a clone
            // leaves the original bytes unread for JsonResponseBodyConverter later in the call.
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            buffer = buffer.clone();
            String content = buffer.readUtf8();
            buffer.close();
            // A missing signature fails only on 2xx responses; error responses without one pass
            // through unchecked.
            if (android.text.TextUtils.isEmpty(signature)) {
                if (response.isSuccessful()) {
                    //缺少签名，验签失败
                    throw new SignatureMismatchException("");
                }
            } else {
                // Md5Util returns uppercase hex, and equalsIgnoreCase below makes the case of the
                // decrypted text irrelevant.
                String md5 = Md5Util.md5(content == null ? "" : content);
                String publicKey = AuthSession.getPublicKey();
                //公钥解密签名，解密之前需要经过Base64解密
                String decrypt = null;
                // Any exception here, such as the one a null key from AuthSession causes, is
                // caught and leaves decrypt null. The check below then turns that into
                // SignatureMismatchException.
                try {
                    byte[] encryptBytes = signature.getBytes();
                    encryptBytes = RsaUtil.decode(encryptBytes, Base64.NO_WRAP);
                    byte[] keyBytes = publicKey.getBytes(StandardCharsets.UTF_8);
                    keyBytes = RsaUtil.decode(keyBytes, Base64.NO_WRAP);

                    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    PublicKey rsaPublicKey = keyFactory.generatePublic(keySpec);
                    // Decrypting with the public key recovers the hex digest text that the
                    // signature holds.
                    Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, rsaPublicKey);
                    byte[] bs = cipher.doFinal(encryptBytes);
                    decrypt = new String(bs, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (md5 == null || decrypt == null || !md5.equalsIgnoreCase(decrypt)) {
                    //验签失败
                    throw new SignatureMismatchException("");
                }
            }
        }
        return response;
    }
}
