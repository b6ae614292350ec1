// Replacement for the metro ride-code server (tj-metro-sdk-app), which cannot be had here: a small
// working server on 127.0.0.1 that does the real work. It signs every answer with its RSA key as
// the SDK checks it (the public half is the manifest's TJMETRO_PUBLICKEY), sends a Date header,
// checks each request's user and header signature (a bad user gets "0010"), issues ride-code
// authorisations with a fresh SM2 key pair signed by its own issuer key, and keeps each user's
// QR-service state, pay channels and trips in memory. Signing a channel counts as completed at
// once: no payment provider can confirm it here.
package replacement.metro;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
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

import javax.crypto.Cipher;

public class MetroServer {
    public static final int PORT = 18301;
    static final String APP_ID = "tjbus-local";
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgSSMqVOYROkLj8G2sBwp23nINe7raaGLQIK6OfIdgBvv/clLLRbSBnhXN3HrIs5P9Ydgo+T1EUDFQVMLFekHNhqYJGqmC49ZLde7/B9QA8+puPIEon76nVXCMwbOdjgpE3sT1eKQUByTPcI6N4uJTXmW4NVeca8gPeplDbKVTrZlen5JTIzFrKHZNJDiZN0GkpgDzJG9avO6UsTcl3tiSKaxC3uwJvOh2qL5OkoIuWeIWIsJWz/ACYjWFPDxb7v2ugS63LgfZi8abRkiRmKYnVmCQgNg6B/ydtkgZTwXtQl8XeXuAmWvonl82YVNiD5aNf2Xum9WrWcYlKjY837XBQZfAGqT93ruOWSit7sDOYEUQl+F2GK6wPTIt477iPEVYracegwtYlQMh+Exd1r9Aj9uJC1jV3OEOL6MVKdx7IKJx5zUrTT5qUqx4YRK86LaBKXAKHPr1PyTva2igQqmaYrnSc/Rsf2wrFbY+5ncp4CL3G5Cr8t7FovTk8rIwrVBFH/c9bkOjZk0coAvuN9/cTI75AlCfZnsfXVpl6cVb8Ts6G194scx8E36DAbJhFTDKWPumzdx9CWuUqY3OSGGXxKzTTtN2f5os9NboV5uo/qwj2NTjHKFjQIre3DA8QCyksVdtZhzP5wBGrA1a0Muw3uxCsjpLN/NMPudpzyUZ3D8v4E/SLJWCCFojvQFNxF+nK62uBZhNjI+nTPO4nzBFLLcZVT0I2auMg82pafK4dZHWZKO2pyJwKE9SdgNs9ian+VOksREDM5IRG3IKL39ZJ12afBy1yF/hYMvp==";
    private static final String API = "/tj-metro-sdk-app/api/";
    private static MetroServer running;

    /** Known users: id (numeric, it is the ride code's sequence) and token. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Every request as "path body", for a run or a test to read. */
    public final List<String> requests = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final PrivateKey signKey;
    private final X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
    private final ECDomainParameters domain = new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN());
    private final AsymmetricCipherKeyPair issuer;
    private int nextPwId = 1;

    private MetroServer() throws Exception {
        tokens.put("10001", "token-10001");
        signKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        issuer = newSm2KeyPair();
    }

    /** Starts the server once for this process and returns it. */
    public static synchronized MetroServer start() throws Exception {
        if (running == null) {
            MetroServer server = new MetroServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("metro server on 127.0.0.1:" + PORT);
    }

    /** Per user state: QR service, pay channels by pay way, trips by id. */
    static class User {
        boolean opened;
        String openTime;
        final Map<String, JSONObject> channels = new LinkedHashMap<>();
        final Map<String, JSONObject> trips = new LinkedHashMap<>();
        String defaultPwId;
    }

    private User user(String id) {
        // Each user seen for the first time gets the same two unsigned pay channels and three
        // canned trips: the first two are paid and the third is unpaid. The real service instead
        // returns the records it keeps for that user.
        return users.computeIfAbsent(id, k -> {
            User user = new User();
            channel(user, "102", "支付宝");
            channel(user, "103", "微信支付");
            trip(user, "T" + k + "01", "天津站", "小白楼", 300, "1");
            trip(user, "T" + k + "02", "小白楼", "天津西站", 400, "1");
            trip(user, "T" + k + "03", "天津西站", "天津站", 300, "0");
            return user;
        });
    }

    private static void channel(User user, String payWay, String name) {
        JSONObject channel = new JSONObject();
        channel.put("payWay", payWay);
        channel.put("payWayName", name);
        channel.put("signed", false);
        channel.put("defaultPay", false);
        user.channels.put(payWay, channel);
    }

    private static void trip(User user, String id, String in, String out, int amount, String payStatus) {
        JSONObject trip = new JSONObject(new LinkedHashMap<>());
        trip.put("travelId", id);
        trip.put("inStation", in);
        trip.put("outStation", out);
        trip.put("inTime", "2026-12-01 08:0" + user.trips.size() + ":00");
        trip.put("outTime", "2026-12-01 08:3" + user.trips.size() + ":00");
        trip.put("amount", amount);
        trip.put("payStatus", payStatus);
        user.trips.put(id, trip);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add(path + " " + body);
        }
        JSONObject answer;
        try {
            JSONObject params = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            synchronized (this) {
                answer = answer(path.startsWith(API) ? path.substring(API.length()) : path, exchange, params);
            }
        } catch (Exception e) {
            answer = result("9999", "系统繁忙，请稍后再试", null);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.getResponseHeaders().add("Date", date());
        exchange.getResponseHeaders().add("signature", sign(bytes));
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject answer(String call, HttpExchange exchange, JSONObject params) throws Exception {
        String userId = exchange.getRequestHeaders().getFirst("userId");
        String token = exchange.getRequestHeaders().getFirst("token");
        if (userId == null || token == null || !token.equals(tokens.get(userId))) {
            return result("0010", "用户登录已失效，请重新登录", null);
        }
        if (!signed(exchange, params)) return result("0003", "请求签名错误", null);
        User user = user(userId);
        switch (call) {
            case "forward/qrCode/queryQrCodeBusinessState": {
                JSONObject state = new JSONObject();
                state.put("qrCodeBusinessOpened", user.opened);
                state.put("qrCodeOpenTime", user.openTime);
                return ok(state);
            }
            case "forward/qrCode/openQrCodeBusiness":
                if (user.defaultPwId == null) return result("1002", "请先签约支付渠道", null);
                if (!user.opened) {
                    user.opened = true;
                    user.openTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                }
                return ok(null);
            case "forward/qrCode/getQrCode":
                if (!user.opened) return result("1001", "未开通扫码乘车业务", null);
                return ok(authorisation(userId));
            case "forward/qrCode/checkValid": {
                if (!user.opened) return result("1001", "未开通扫码乘车业务", null);
                JSONObject valid = new JSONObject();
                valid.put("buildCount", 30);
                return ok(valid);
            }
            case "forward/payWay/listPayWay": {
                List<JSONObject> signed = new ArrayList<>();
                for (JSONObject channel : user.channels.values()) {
                    if (channel.getBooleanValue("signed")) signed.add(channel);
                }
                return ok(signed);
            }
            case "forward/payWay/listUsableSignPayWay":
                return ok(new ArrayList<>(user.channels.values()));
            case "forward/payWay/signAgreement":
                return signAgreement(user, userId, params.getString("payWay"), params.getString("returnUrl"));
            case "forward/payWay/unsignAgreement": {
                JSONObject channel = user.channels.get(params.getString("payWay"));
                if (channel == null || !channel.getBooleanValue("signed")) return result("1004", "未签约该支付渠道", null);
                channel.put("signed", false);
                channel.put("defaultPay", false);
                if (channel.getString("pwId").equals(user.defaultPwId)) {
                    user.defaultPwId = null;
                    for (JSONObject other : user.channels.values()) {
                        if (other.getBooleanValue("signed")) setDefault(user, other);
                    }
                }
                channel.remove("pwId");
                return ok(null);
            }
            case "forward/payWay/changePayWayOrder":
                for (JSONObject channel : user.channels.values()) {
                    if (channel.getBooleanValue("signed") && channel.getString("pwId").equals(params.getString("pwId"))) {
                        setDefault(user, channel);
                        return ok(null);
                    }
                }
                return result("1005", "支付渠道不存在", null);
            case "forward/travel/listTravel": {
                List<JSONObject> trips = new ArrayList<>(user.trips.values());
                int limit = Math.max(1, params.getIntValue("limit"));
                int from = Math.max(0, (params.getIntValue("page") - 1) * limit);
                return ok(trips.subList(Math.min(from, trips.size()), Math.min(from + limit, trips.size())));
            }
            case "forward/travel/getTravel": {
                JSONObject trip = user.trips.get(params.getString("travelId"));
                return trip == null ? result("1006", "行程不存在", null) : ok(trip);
            }
            case "forward/travel/anewPay": {
                JSONObject trip = user.trips.get(params.getString("travelId"));
                if (trip == null) return result("1006", "行程不存在", null);
                if ("1".equals(trip.getString("payStatus"))) return result("1007", "行程已支付", null);
                if (user.defaultPwId == null) return result("1002", "请先签约支付渠道", null);
                for (JSONObject channel : user.channels.values()) {
                    if (user.defaultPwId.equals(channel.getString("pwId"))) trip.put("payWay", channel.getString("payWay"));
                }
                trip.put("payStatus", "1");
                trip.put("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return ok(null);
            }
            case "h5Url/getInvoiceUrl": {
                int paid = 0;
                for (JSONObject trip : user.trips.values()) {
                    if ("1".equals(trip.getString("payStatus"))) paid++;
                }
                JSONObject url = new JSONObject();
                url.put("h5Url", "http://127.0.0.1:" + PORT + "/h5/invoice?userId=" + userId + "&trips=" + paid);
                return ok(url);
            }
            default:
                return result("9998", "接口不存在", null);
        }
    }

    private JSONObject signAgreement(User user, String userId, String payWay, String returnUrl) {
        JSONObject channel = user.channels.get(payWay);
        if (channel == null) return result("1005", "支付渠道不存在", null);
        if (!channel.getBooleanValue("signed")) {
            channel.put("signed", true);
            channel.put("pwId", String.valueOf(nextPwId++));
            if (user.defaultPwId == null) setDefault(user, channel);
        }
        JSONObject data = new JSONObject();
        if ("103".equals(payWay)) {
            Map<String, String> wechat = new TreeMap<>();
            wechat.put("appid", "wxreplacement");
            wechat.put("pre_entrustweb_id", "E" + userId + channel.getString("pwId"));
            data.put("wechatData", wechat);
        } else {
            JSONObject page = new JSONObject();
            page.put("agreementPageUrl", "http://127.0.0.1:" + PORT + "/h5/agreement?userId=" + userId
                    + "&payWay=" + payWay + "&returnUrl=" + returnUrl);
            data.put("aliPayData", page.toJSONString());
        }
        return ok(data);
    }

    private static void setDefault(User user, JSONObject channel) {
        for (JSONObject other : user.channels.values()) other.put("defaultPay", other == channel);
        user.defaultPwId = channel.getString("pwId");
    }

    /** A ride-code authorisation: a new SM2 key pair, whose public key the issuer key signs with the user id. */
    private JSONObject authorisation(String userId) {
        AsymmetricCipherKeyPair pair = newSm2KeyPair();
        byte[] pub = ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
        byte[] xy = java.util.Arrays.copyOfRange(pub, 1, 65);
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        signer.init(true, issuer.getPrivate());
        byte[] content = (userId + Hex.toHexString(xy)).getBytes(StandardCharsets.UTF_8);
        signer.update(content, 0, content.length);
        JSONObject auth = new JSONObject();
        auth.put("pubKey", Hex.toHexString(xy));
        auth.put("priKey", Hex.toHexString(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD())));
        try {
            auth.put("bAuthSign", Hex.toHexString(signer.generateSignature()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        auth.put("qrVaildTime", 60);
        auth.put("bVaildTime", (int) (System.currentTimeMillis() / 1000 - 1483228800L));
        auth.put("keyIndex", 1);
        auth.put("uVaildTimeHour", 24);
        auth.put("appId", 1);
        auth.put("appOrgId", 1);
        auth.put("useRange", 1);
        auth.put("ticType", 1);
        auth.put("direction", System.currentTimeMillis() + 24 * 3600_000L);
        auth.put("buildCount", 30);
        auth.put("needRefresh", true);
        return auth;
    }

    private AsymmetricCipherKeyPair newSm2KeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
        return generator.generateKeyPair();
    }

    /** The header "sign" must be the MD5 of the sorted body ("k=v&...") + appId + userId + token + timestamp. */
    private static boolean signed(HttpExchange exchange, JSONObject params) throws Exception {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            content.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        for (String header : new String[]{"appId", "userId", "token", "timestamp"}) {
            content.append(exchange.getRequestHeaders().getFirst(header));
        }
        return APP_ID.equals(exchange.getRequestHeaders().getFirst("appId"))
                && md5(content.toString()).equalsIgnoreCase(exchange.getRequestHeaders().getFirst("sign"));
    }

    private static JSONObject ok(Object data) {
        return result("0000", "成功", data);
    }

    private static JSONObject result(String code, String desc, Object data) {
        JSONObject result = new JSONObject(new LinkedHashMap<>());
        result.put("resultCode", code);
        result.put("resultDesc", desc);
        result.put("resultData", data);
        return result;
    }

    /** Base64 of the RSA private-key encryption (PKCS#1 type 1) of the body's MD5 hex. */
    private String sign(byte[] body) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, signKey);
            return Base64.getEncoder().encodeToString(cipher.doFinal(md5(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) throws Exception {
        return Hex.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toUpperCase();
    }

    private static String date() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
