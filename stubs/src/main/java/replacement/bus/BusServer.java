// Replacement for the Binhai bus QR server (bhapp jointWay API), which cannot be had here: a small
// working server on 127.0.0.1 that does the real work. It checks each request's sign with the
// channel's secret (the app's own values in Configure), refuses a request without a user, keeps
// each user's pay channels and trips in memory, and issues QR data: a qrInfo and a fresh SM2 key
// pair, each key wrapped with its RSA private key (the public half is the manifest's
// VALDABEX_PUBLIC_KEY). A new user starts with two signed channels and one unsigned, and three
// trips, one unpaid; an Alipay sign-up is never confirmed here, so signing leaves a channel as it is.
package replacement.bus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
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
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class BusServer {
    public static final int PORT = 18302;
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgKHOaZTFTTZIi4XxB1+o9ZJHiI8SoKxdXsiDgYm1pHYccskOcSw8V9qOgtZfrYy7Bo1nclsZflhX7OgbR7g2BioA2bFdPFG6bN2rlbjcBhEohu8OW85vR7oFhr7FJq4CuW7wEf2Obtl30Cxoy6LmV3LBVgskjjtIoOnwctIMyNfx00s5fs8TkFYOUOObFViNQbxvGjwBfeGRHpVO09kpnXckT72mEojKCOoTUjYmoRhltWN5UwaNHDhTPapDSdhl7cA4S75qx+XnI4PtgS4RW4FAXIomoprvnqCznFoW3EbSNK112RnCjILzythLnTyjXxm43NYz5sLUy/jWLEExKnjBfVGHOzR1U2IK3/rEUTIWAzvUi31NMtIZv+JmIF75g5t+YV/5e63i4YWtcXZFaY3jeTPHodIIBUBQO0KS3Cm8bGNz8a4UVJ3/QMjBSxhCD9LEUYJPqcSoEZbrASO0m8o00zey8f+/QskUCFkhWu8GPTHqea6fm9gUQX/PBnjhznliYHzp0eRlRkJ3rpETA/5Ke/GPjUNyB24DawSazIJTvU9re0MZhVkuKx2jfc947x2gHzsZhw0RH21udk8sKeKkN563kCNmaDSlegpohvkEEPKizQ1CNFZRzIDBZYhiUuMwXNQGixZuax7ZWBPF7NCj/MKOgTJZriIukqHLolagrEUFWtyGqQjrKCx8O4I99vFURtfWLnP1GPCZESxdfI19eKdObH/EALCTm1YrIaR0/EjVbgeitVs2tBFJfIAbPRiHkqHAhBQ2npdBr+p44NoOWuLNDgARIuQSz7=";
    private static final String API = "/bhapp/openApi/jointWay/";
    private static BusServer running;

    /** Every request as "call body", in order, and each user's last issued SM2 public key (04|X|Y). */
    public final List<String> requests = new ArrayList<>();
    public final Map<String, byte[]> publicKeys = new HashMap<>();
    /** Each user's channels (pwId to channel) and trips (travelId to trip). */
    private final Map<String, Map<String, JSONObject>> channels = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> trips = new HashMap<>();
    private final PrivateKey wrapKey;
    private final X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");

    private BusServer() throws Exception {
        wrapKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    /** Starts the server once for this process and returns it. */
    public static synchronized BusServer start() throws Exception {
        if (running == null) {
            BusServer server = new BusServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer;
        try {
            String call = exchange.getRequestURI().getPath().replace(API, "");
            synchronized (this) {
                requests.add(call + " " + body);
                answer = answer(call, JSON.parseObject(body, LinkedHashMap.class, Feature.OrderedField));
            }
        } catch (Exception e) {
            answer = fail("9999", "系统繁忙");
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject answer(String call, Map<String, Object> request) throws Exception {
        String secret = "DT".equals(request.get("channel")) ? "YOUR_DT_SECRET" : "YOUR_GJ_SECRET";
        if (request.get("sign") == null || !request.get("sign").equals(sign(request, secret))) return fail("1001", "签名错误");
        String user = request.get("usersession") == null ? "" : request.get("usersession").toString().trim();
        if (user.isEmpty()) return fail("1002", "用户未登录");
        // A user seen for the first time gets invented channels, and all state lives in memory
        // only until the process ends, whereas the server imitated keeps each user's real
        // sign-ups.
        Map<String, JSONObject> channels = this.channels.computeIfAbsent(user, k -> {
            Map<String, JSONObject> seeded = new LinkedHashMap<>();
            channel(seeded, "1", "支付宝", "1", "1");
            channel(seeded, "2", "微信支付", "1", "0");
            channel(seeded, "3", "银联云闪付", "0", "0");
            return seeded;
        });
        // Trips are invented per user with fixed lines, times and fares, and no ride ever adds
        // one, whereas the server imitated records the user's actual rides.
        Map<String, JSONObject> trips = this.trips.computeIfAbsent(user, k -> {
            Map<String, JSONObject> seeded = new LinkedHashMap<>();
            trip(seeded, "B" + k + "01", "511路", "2026-12-01 07:40:00", "2.00", "1");
            trip(seeded, "B" + k + "02", "512路", "2026-12-01 18:05:00", "2.00", "0");
            trip(seeded, "B" + k + "03", "511路", "2026-12-02 07:42:00", "1.00", "1");
            return seeded;
        });
        JSONObject channel = request.get("pwId") == null ? null : channels.get(request.get("pwId").toString());
        List<JSONObject> signed = new ArrayList<>();
        for (JSONObject each : channels.values()) {
            if ("1".equals(each.getString("signState"))) signed.add(each);
        }
        switch (call) {
            case "allPayChannelList":
                return ok(Collections.singletonMap("payChannelList", new ArrayList<>(channels.values())));
            case "payChannelList":
                return ok(Collections.singletonMap("payChannelList", signed));
            case "setPayChannel":
                if (channel == null || !"1".equals(channel.getString("signState"))) return fail("1004", "支付渠道未签约");
                for (JSONObject each : channels.values()) each.put("isDefault", each == channel ? "1" : "0");
                return ok(null);
            case "signPayChannel": {
                if (channel == null) return fail("1003", "支付渠道不存在");
                JSONObject info = new JSONObject();
                info.put("preSignId", "PRE" + user + channel.getString("pwId") + System.currentTimeMillis());
                JSONObject answer = ok(null);
                answer.getJSONObject("response").put("agreementSignInfo", info);
                return answer;
            }
            case "unsignPayChannel":
                if (channel == null || !"1".equals(channel.getString("signState"))) return fail("1004", "支付渠道未签约");
                channel.put("signState", "0");
                if ("1".equals(channel.getString("isDefault"))) {
                    channel.put("isDefault", "0");
                    for (JSONObject each : channels.values()) {
                        if ("1".equals(each.getString("signState"))) {
                            each.put("isDefault", "1");
                            break;
                        }
                    }
                }
                return ok(null);
            case "getQrCode": {
                if (signed.isEmpty()) return fail("1005", "无已签约支付渠道");
                AsymmetricCipherKeyPair pair = newSm2KeyPair();
                JSONObject answer = ok(null);
                JSONObject qr = answer.getJSONObject("response");
                qr.put("qrInfo", Hex.toHexString(("BH" + user + ":" + (System.currentTimeMillis() / 1000)).getBytes(StandardCharsets.UTF_8)));
                publicKeys.put(user, ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false));
                qr.put("pubKey", wrap(publicKeys.get(user)));
                qr.put("priKey", wrap(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD())));
                return answer;
            }
            case "tripRecordList": {
                List<JSONObject> list = new ArrayList<>(trips.values());
                int size = request.get("pageSize") == null ? list.size() : Integer.parseInt(request.get("pageSize").toString());
                int from = request.get("pageNum") == null ? 0 : (Integer.parseInt(request.get("pageNum").toString()) - 1) * size;
                return ok(Collections.singletonMap("qrTradeRecordList", list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))));
            }
            case "tripPay": {
                JSONObject trip = request.get("travelId") == null ? null : trips.get(request.get("travelId").toString());
                if (trip == null) return fail("1006", "行程不存在");
                if ("1".equals(trip.getString("state"))) return fail("1007", "行程已支付");
                if (signed.isEmpty()) return fail("1005", "无已签约支付渠道");
                // Marks the trip paid without charging any channel, whereas the server imitated
                // takes the fare through the user's pay channel.
                trip.put("state", "1");
                return ok(null);
            }
            default:
                return fail("9998", "接口不存在");
        }
    }

    private static void channel(Map<String, JSONObject> channels, String pwId, String name, String signState, String isDefault) {
        JSONObject channel = new JSONObject(new LinkedHashMap<>());
        channel.put("pwId", pwId);
        channel.put("payName", name);
        channel.put("signState", signState);
        channel.put("isDefault", isDefault);
        channels.put(pwId, channel);
    }

    private static void trip(Map<String, JSONObject> trips, String id, String line, String time, String amount, String state) {
        JSONObject trip = new JSONObject(new LinkedHashMap<>());
        trip.put("travelId", id);
        trip.put("lineName", line);
        trip.put("tradeTime", time);
        trip.put("amountPay", amount);
        trip.put("state", state);
        trip.put("isAppend", "0");
        trips.put(id, trip);
    }

    private static JSONObject ok(Object bizModel) {
        JSONObject answer = fail("", "");
        answer.put("result", "ok");
        answer.put("code", "0");
        answer.put("bizModel", bizModel);
        return answer;
    }

    private static JSONObject fail(String code, String text) {
        JSONObject response = new JSONObject();
        response.put("errorCode", code);
        response.put("errorText", text);
        JSONObject answer = new JSONObject(new LinkedHashMap<>());
        answer.put("result", "fail");
        answer.put("code", code);
        answer.put("response", response);
        return answer;
    }

    /**
     * The sign over a request: its non-empty fields but "sign" as sorted "k=v&" parts, then
     * "appsecret=" and the secret; the lower-case hex MD5 of that, Base64'd and URL-encoded.
     */
    public static String sign(Map<String, Object> request, String secret) throws Exception {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Object> entry : request.entrySet()) {
            Object value = entry.getValue();
            if (value != null && !"".equals(value) && !"sign".equalsIgnoreCase(entry.getKey())) {
                parts.add(entry.getKey() + "=" + value + "&");
            }
        }
        Collections.sort(parts);
        String raw = String.join("", parts) + "appsecret=" + secret;
        String md5 = Hex.toHexString(MessageDigest.getInstance("MD5").digest(raw.getBytes(StandardCharsets.UTF_8)));
        return URLEncoder.encode(Base64.getEncoder().encodeToString(md5.getBytes(StandardCharsets.UTF_8)), "UTF-8");
    }

    /** Base64 of the RSA private-key encryption (PKCS#1 v1.5) of the bytes. */
    private String wrap(byte[] bytes) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, wrapKey);
        return Base64.getEncoder().encodeToString(cipher.doFinal(bytes));
    }

    private AsymmetricCipherKeyPair newSm2KeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN()), new SecureRandom()));
        return generator.generateKeyPair();
    }
}
