// Replacement for the Xiong'an QR service, which cannot be had here: a small working server on
// 127.0.0.1 that serves TLS with the certificate the SDK pins (res/raw/m_greenxax_com_pem, for
// m.greenxax.com and 127.0.0.1) and does the real work. It checks each request's sign as SignUtils
// makes it and the user's token, keeps whether each user's QR service is open and the withholding
// channel signed, issues a QR code for an open service, and answers in the BaseBean envelope
// (status "0000" on success; 1001 wrong sign, 1002 wrong token, 2001 service not open, 2002
// channel not signed).
package replacement.xiongan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class XiongAnServer {
    public static final int PORT = 18303;
    private static final String KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC2P7IupEIei5w0ncSLN33E1qKkpVB0ij4te2BTEhEgexiiCI3XW7W8KmvmFn1qS+zJCVqbVS4QCBrgRb8ZinvWsXiSN3dA7r9KsoHN8fJpMb1L6dA7O1oFZBwx0tvN1o9ppD+xB6bPF16wUqoXRvhToda+finMEyL5poMdgvDpGcSlDSk+r7wmeoFYgIBzEnm2ribvcXLlOMPBLIO6mGx8cllfEmbxRzqodz7sPHdtnUym/11py5DNBcpNwIbfBHcU+zF0CL0KB//Hwia1tOM23bXyLAaD69F22zeTs8Irh0JtKcSrLVIJ+SRQ4ANqrWSa2wgRe0o0o4paDYIRDNMjAgMBAAECggEAJ1zslExgB47p5ydoSxVqMbiWGm+mR/WP5mzuaiLN1jEgKeclE624O/MBqQmUfv/1HZrKmiA0ubu2alhGJTMW+lEMlLAsLrciU/ToOl4WmIfotdvDYPe5ws5TlKNRXE0KXqveIdNgQPxwNC82k559hjq/UheX2X8Mn9VKHnaop//OWuHi+lcQBcXFGaZXCLVp6gOcalGaVzmD23/ribiLmz+uTUPSTUGM4cslorqotpCPJj3ULHwjD/gLaVcuhnOKV35RzqS/1079iGFY01A77firPjmKtgHB/XT2zPEOXwtduL7chYv9QTpaUzPbD4WNC8B67D5rK+T/qhxRBujaaQKBgQDj/rtJT59z7CBlbqlYC+SYX1vJYEskwvLukudrvClIMFryTMM2xlyfLCKhJ6QjBA5hUHnYYobOU2aTIthEMOC/zLqHIqpa7kDMjcKGMaj6QEzArLisMQHn6xffTyQIbn14ROwhciPlW2JrKeVEjXED/nOI13EPQZgnHpZ1acVC1QKBgQDMons4fo2XAuM3piN3WGUxRWz6wmvwwvulBNJuW8o23+9elyUcb1rFYi2rpEn+Vug/p/X8Wcl6p91VDlJMTu+0sgXKp8Vjrk9L1Y3PtPwZUexbtZpBgCxXHzugbjuj9jFv8d2CJ7hCrv5ltsF7b0h8AUaNFc7+KI5sx4mVpZmKFwKBgQCqg3qii5AfbHuWILs6BDsE0lydMQ1CAyMY1nmJk4H0YWXDTTG6p4Ph72o+yJzzKzduBHf8I0Paz3kplafU6BFOoNjn9D8gHowL8AGJx14vOyOr/gFnlodsYeDKvC+gtrHT3wgSw4ChKkVjDERRjs71Q7o4n5gI5u/aYf/49A/5uQKBgG0WnSujw2Vig7Bx3+xKcj+O7CbNqG9D8pSo+mkcg7M3M8swNfdvoWsiCIi83zk4KT1uE6NAVjkN7d7e8J5/Yifo00+SmpamIN2jbaLxr4br9l15dU8/veN/4fCHc0HYB8jOnjA5bnAWC8Y7Y++ihnic0Xh6zMsO4cY5pS3ihvRnAoGBALSUpi9SRs5fGbHUAAMGojLpGlvgr4BfBr3Flhg1GLIMUDfLzMRmFVdxe/nXbbBOJTUWvsC72tLku5JIfBaGMA/ZgnUc+oHrqc2rQT0XYkl9zUQ04WZy3cBhCcROpbKFQa6FaQ85C0Qu2rqpQMLjMcxtk/uN2LxTp+jC96pCaMhU";
    private static final String CERTIFICATE = "MIIDNDCCAhygAwIBAgIUeodS+bnI8hEaqgxk66yGnfuDipAwDQYJKoZIhvcNAQELBQAwGTEXMBUGA1UEAwwObS5ncmVlbnhheC5jb20wHhcNMjYxMjE3MTAyMzU4WhcNMzYxMjE0MTAyMzU4WjAZMRcwFQYDVQQDDA5tLmdyZWVueGF4LmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALY/si6kQh6LnDSdxIs3fcTWoqSlUHSKPi17YFMSESB7GKIIjddbtbwqa+YWfWpL7MkJWptVLhAIGuBFvxmKe9axeJI3d0Duv0qygc3x8mkxvUvp0Ds7WgVkHDHS283Wj2mkP7EHps8XXrBSqhdG+FOh1r5+KcwTIvmmgx2C8OkZxKUNKT6vvCZ6gViAgHMSebauJu9xcuU4w8Esg7qYbHxyWV8SZvFHOqh3Puw8d22dTKb/XWnLkM0Fyk3Aht8EdxT7MXQIvQoH/8fCJrW04zbdtfIsBoPr0XbbN5OzwiuHQm0pxKstUgn5JFDgA2qtZJrbCBF7SjSjiloNghEM0yMCAwEAAaN0MHIwHQYDVR0OBBYEFKQwSbT9sikQ/RC5azY04hkNQ22uMB8GA1UdIwQYMBaAFKQwSbT9sikQ/RC5azY04hkNQ22uMA8GA1UdEwEB/wQFMAMBAf8wHwYDVR0RBBgwFoIObS5ncmVlbnhheC5jb22HBH8AAAEwDQYJKoZIhvcNAQELBQADggEBAAzJS2qTeBwoduwLW/E2UXLSCChXZArvjURjIw5If8CqKucrKtN9g5RnbdRv2bPAmKyyfjq6B3yPMgsSxWdFeQxsTASPTyRpFfuoaMG8IEQ2nBAGfQqHZaRk4VAfmGdssbmYG5GxtChddEYG0X3No7uvgWPvrRpU5LXgFK1JT2DBzEKyz9wjLl8KrlujExsEvFhHFgFBfZXok9uMddW3D9gVvntaWm15NUjaHXw9uvgDDR50V/YSvqKki60iZtW+anikuCOYcoE2vkpOc8cl0fsqWPhO22PMPkiesh24gzwlnmp3KJDYHLEy7NRmxe/DEFmKz2LedYUN7YLIVQ2qkLI=";
    private static XiongAnServer running;

    /** Known users (id to token), and every request as "path body". */
    public final Map<String, String> tokens = new HashMap<>();
    public final List<String> requests = new ArrayList<>();
    private final Map<String, String> openTimes = new HashMap<>();
    private final Map<String, String> signTimes = new HashMap<>();

    private XiongAnServer() {
        tokens.put("50001", "xa-token-50001");
    }

    /** Starts the server once for this process and returns it. */
    public static synchronized XiongAnServer start() throws Exception {
        if (running == null) {
            XiongAnServer server = new XiongAnServer();
            Certificate certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERTIFICATE)));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEY)));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("server", key, new char[0], new Certificate[]{certificate});
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, new char[0]);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", server::handle);
            https.start();
            running = server;
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer;
        try {
            synchronized (this) {
                requests.add(path + " " + body);
                answer = answer(path, JSON.parseObject(body));
            }
        } catch (Exception e) {
            answer = result("9999", "系统繁忙", null);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        if (!sign(request).equals(request.getString("sign"))) return result("1001", "签名错误", null);
        String user = request.getString("userId");
        if (user == null || !tokens.getOrDefault(user, "").equals(request.getString("token"))) {
            return result("1002", "登录已失效，请重新登录", null);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject data = request.getJSONObject("data");
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        switch (path) {
            case "/qrcode/openQrCode":
                openTimes.putIfAbsent(user, now);
                out.put("opened", true);
                out.put("openTime", openTimes.get(user));
                out.put("cardType", data.getString("cardType"));
                return result("0000", "成功", out);
            case "/qrcode/getSelfOnlineQrCode": {
                if (!openTimes.containsKey(user)) return result("2001", "未开通扫码乘车", null);
                String issued = user + "|" + data.getString("issureCode") + "|" + data.getString("codePlatform") + "|" + System.currentTimeMillis();
                out.put("qrCode", "XA" + Base64.getEncoder().encodeToString(issued.getBytes(StandardCharsets.UTF_8))
                        + "." + md5(issued + tokens.get(user)).substring(0, 16));
                out.put("expireTime", System.currentTimeMillis() + 60_000L);
                return result("0000", "成功", out);
            }
            case "/pay/paySign":
                signTimes.putIfAbsent(user, now);
                out.put("channelId", data.getString("channelId"));
                out.put("signed", true);
                out.put("signTime", signTimes.get(user));
                return result("0000", "成功", out);
            case "/pay/getPayChannel": {
                JSONObject channel = new JSONObject(new LinkedHashMap<>());
                channel.put("channelId", "02");
                channel.put("channelName", "微信免密支付");
                channel.put("signed", signTimes.containsKey(user));
                out.put("payType", data.getIntValue("payType"));
                out.put("channel", channel);
                return result("0000", "成功", out);
            }
            case "/pay/payRelease":
                if (signTimes.remove(user) == null) return result("2002", "未签约免密支付", null);
                out.put("channelId", data.getString("channelId"));
                out.put("released", true);
                return result("0000", "成功", out);
            case "/pay/wxPayResultNotice":
                out.put("signed", signTimes.containsKey(user));
                out.put("signTime", signTimes.get(user));
                out.put("opened", openTimes.containsKey(user));
                return result("0000", "成功", out);
            default:
                return result("9998", "接口不存在", null);
        }
    }

    /** As SignUtils: the upper-case hex MD5 of the user fields and data entries, sorted, "k=v" joined by "&". */
    public static String sign(JSONObject request) throws Exception {
        Map<String, Object> params = new TreeMap<>();
        for (String field : new String[]{"userId", "phone", "merchantId", "token"}) params.put(field, request.get(field));
        if (request.getJSONObject("data") != null) params.putAll(request.getJSONObject("data"));
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().toString().isEmpty()) parts.add(entry.getKey() + "=" + entry.getValue());
        }
        return md5(String.join("&", parts)).toUpperCase();
    }

    private static String md5(String text) throws Exception {
        return Hex.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONObject result(String status, String message, Object data) {
        JSONObject result = new JSONObject(new LinkedHashMap<>());
        result.put("status", status);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
