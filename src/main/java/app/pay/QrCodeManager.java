/*
 * Produces the QR bitmap for the session from authorization data that is either cached and still
 * usable or fetched from the server, and reports the bitmap or an error to one stored callback.
 * getQrCode starts queryQrCode, whose success may first run trip validation before buildQrCode
 * encodes the packet and generateBitmap renders it off the main thread. The retried flag, a
 * five-second timeout task and the cached counters QRCODEGENCOUNT and QRCODETOTALCOUNT are shared
 * with the helper observers. Together they decide whether a query retries, reuses the cache or
 * reports failure.
 */
package app.pay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.torderix.tjsdk.TJMetroSdk;
import com.torderix.tjsdk.api.ApiException;
import com.torderix.tjsdk.bwtinterface.OnGetQrCodeCallBack;
import com.torderix.tjsdk.bwtinterface.OnSignPayChannelResultCallBack;
import com.torderix.tjsdk.entity.BaseResponseEntity;
import com.torderix.tjsdk.entity.QRCodeDataEntity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

import app.AuthSession;
import app.network.ByteCodec;
import app.network.ErrorCallback;
import app.network.QrCodeRepository;
import app.network.ResponseHandler;
import app.packet.PacketBuilder;

public class QrCodeManager {
    /**
     * Set by getQrCode and read by the build, render and error paths, so a newer getQrCode call
     * redirects the results of work still in flight.
     */
    public OnGetQrCodeCallBack qrCodeCallback;
    public OnSignPayChannelResultCallBack signPayCallback;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True once the current request has spent its single retry, by timeout or by a retryable
     * error. While true, queryQrCode makes no network call and failures are reported rather than
     * retried.
     */
    public boolean retried;
    /**
     * Kept across calls, because getQrCode only replaces it with a non-null logo.
     */
    public Bitmap logo;
    public QrCodeRepository repository;
    public boolean tokenValid;
    /**
     * Each disposable holds the latest subscription of its kind, so that starting a new one
     * cancels the previous one first.
     */
    public Disposable tripAuthDisposable;
    public Disposable bitmapDisposable;
    public Disposable queryDisposable;
    public static AtomicLong counter = new AtomicLong(0L);
    
    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization guarantees it is created once.
     */
    public static class SingletonHolder {
        public static final QrCodeManager INSTANCE = new QrCodeManager();
    }
    
    public QrCodeManager() {
        this.repository = new QrCodeRepository();
    }
    
    public static QrCodeManager getInstance() { return SingletonHolder.INSTANCE; }
    
    /**
     * Returns false when the token is marked invalid and the server answered 0010, after queuing
     * the named method and its arguments for AuthSession to replay. Otherwise it returns true and
     * the caller reports the error.
     */
    public static boolean interceptTokenError(QrCodeManager manager, String code, String methodName, Class<?> callbackType, Object... args) {
        if (!manager.tokenValid && "0010".equals(code)) {
            if (ByteCodec.debug) Log.w("TJMetroSDK", "Token is invalid!");
            AuthSession.retryRequest(methodName, callbackType, args);
            return false;
        }
        return true;
    }
    
    /**
     * Refreshes the cached authorization in the background without notifying any callback. It
     * needs a session and a cached entity with a public key.
     */
    public void requestAuthCode() {
        String userId = AuthSession.getSessionUserId();
        String token = AuthSession.getSessionToken();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            String cached = ByteCodec.getCache("QRCODEAUTH");
            QRCodeDataEntity entity = TextUtils.isEmpty(cached) ? null : 
                JSON.parseObject(cached, QRCodeDataEntity.class);
            if (entity != null && !TextUtils.isEmpty(entity.getPubKey())) {
                long authTime = (TJMetroSdk.getInstance().getContext() != null ? 
                    TJMetroSdk.getInstance().getContext().getSharedPreferences(
                        "tjsdk_ridecode", 0).getLong(
                            "QRCODEAUTHTIME", 0L) : 0L);
                // Equals (expiry + 2 × authTime) / 3, one third of the way from authTime to
                // expiry: authTime 3000 and expiry 9000 give 3000 + 2000 = 5000. With no context,
                // authTime is 0.
                long refreshTime = (long) (entity.getDirection() / 3d + authTime * 2L / 3d);
                int genCount = ByteCodec.getCacheInt("QRCODEGENCOUNT");
                int totalCount = ByteCodec.getCacheInt("QRCODETOTALCOUNT");
                // After 10 builds of a total of 30, 10 × 3 >= 30 triggers a refresh; a total of 0
                // passes this test at any count.
                if (System.currentTimeMillis() >= refreshTime || genCount * 3 >= totalCount) {
                    HashMap<String, Object> params = new HashMap<>();
                    repository.api.getQrCodeAuth(ByteCodec.buildHeaders(params), params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseHandler<BaseResponseEntity>() {
                        @Override
                        public void onSuccess(BaseResponseEntity data) {
                            QRCodeDataEntity d = (QRCodeDataEntity) data.getResultData();
                            ByteCodec.saveQrCode(d, true);
                            ByteCodec.putInt("QRCODETOTALCOUNT", d.getBuildCount());
                            ByteCodec.putInt("QRCODEGENCOUNT", 0);
                        }
                    }, new ErrorCallback<Throwable>() {
                        @Override
                        public void onError(String code, String msg) {
                            // Four-character codes other than 0001 and 9999 overwrite the cache
                            // with an empty entity; five-character codes, 0001 and 9999 keep the
                            // current one.
                            if (code.length() == 4 && !"0001".equals(code) && !"9999".equals(code))
                                ByteCodec.saveQrCode(new QRCodeDataEntity(), true);
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Without a session, the call is handed to AuthSession to replay and the callback is not
     * stored. Otherwise retried is cleared so this request gets one retry.
     */
    public void getQrCode(Bitmap logo, OnGetQrCodeCallBack cb) {
        if (logo != null) this.logo = logo;
        String userId = AuthSession.getSessionUserId();
        String token = AuthSession.getSessionToken();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            AuthSession.retryRequest("getQrCode", OnGetQrCodeCallBack.class, cb);
            return;
        }
        this.qrCodeCallback = cb;
        retried = false;
        queryQrCode();
    }
    
    /**
     * Posted with a five-second delay when a network step starts. If no response removes it first,
     * it spends the retry, so the next query answers from cache or with ErrorQrCodeSource.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            retried = true;
            queryQrCode();
        }
    };
    
    /**
     * Retries once for five-character codes, 0001 and 9999. Any other code, or any failure after
     * the retry, is stored under QRCODEAUTHERROR for ErrorQrCodeSource and reported to the
     * callback.
     */
    public static void onRequestError(QrCodeManager manager, String code, String msg) {
        manager.mainHandler.removeCallbacks(manager.refreshTask);
        if (!manager.retried && (code.length() == 5 || "0001".equals(code) || "9999".equals(code))) {
            manager.retried = true;
            manager.queryQrCode();
        } else {
            ByteCodec.putString("QRCODEAUTHERROR", JSON.toJSONString(new ApiException(code, msg)));
            if (manager.qrCodeCallback != null) manager.qrCodeCallback.error(code, msg);
        }
    }
    
    /**
     * Because the count test is <=, 5 builds of a total of 5 still pass here, while
     * requestAuthCode already refreshes at 5 × 3 >= 5. The expiry is the value of getDirection.
     */
    public static boolean isQrCodeUsable(QrCodeManager manager, QRCodeDataEntity entity) {
        if (entity == null || entity.getuVaildTimeHour() == 0) return false;
        long expiryTime = entity.getDirection();
        int genCount = ByteCodec.getCacheInt("QRCODEGENCOUNT");
        int totalCount = ByteCodec.getCacheInt("QRCODETOTALCOUNT");
        return System.currentTimeMillis() <= expiryTime && genCount <= totalCount;
    }
    
    /**
     * Any exception while building the packet is reported as 20001, and nothing is rendered.
     */
    public final void buildQrCode(QRCodeDataEntity entity) {
        try {
            byte[] packet = PacketBuilder.buildPacket(AuthSession.getSessionUserId(), entity.getQrVaildTime(),
                entity.getbVaildTime(), entity.getKeyIndex(), entity.getuVaildTimeHour(),
                ByteCodec.decodeBytes(entity.getbAuthSign()), System.currentTimeMillis(),
                entity.getPubKey(), entity.getPriKey(), entity.getAppId(),
                entity.getAppOrgId(), entity.getUseRange(), entity.getTicType());
            // One char per packet byte (0 to 255), with no charset decoding, so the content length
            // equals the packet length.
            char[] chars = new char[packet.length];
            // The mask keeps the unsigned value: byte -56 becomes char 200, not 0xFFC8.
            for (int i = 0; i < packet.length; i++) chars[i] = (char) (packet[i] & 0xFF);
            // generateBitmap encodes with ISO-8859-1, which maps each char from 0 to 255 back to
            // the same byte, so the QR payload holds the packet bytes unchanged.
            generateBitmap(new String(chars));
        } catch (Exception e) {
            e.printStackTrace();
            if (qrCodeCallback != null) qrCodeCallback.error("20001", "生成二维码失败");
        }
    }
    
    /**
     * Renders on an io thread and delivers on the main thread; the previous render is disposed
     * first, so only the latest one reaches the callback.
     */
    public final void generateBitmap(final String content) {
        if (bitmapDisposable != null && !bitmapDisposable.isDisposed()) bitmapDisposable.dispose();
        bitmapDisposable = io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Bitmap> emitter) {
                Bitmap qrBmp = null;
                try {
                    // Null or empty content, or any encoding exception, leaves qrBmp null, and
                    // null is emitted in place of a bitmap.
                    if (content != null && !"".equals(content)) {
                        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
                        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                        hints.put(EncodeHintType.MARGIN, 0);
                        int width = 800;
                        int height = 800;
                        BitMatrix bm = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
                        int[] pixels = new int[width * height];
                        for (int i = 0; i < height; i++) {
                            for (int j = 0; j < width; j++) {
                                // BitMatrix.get takes x then y, so j is the column and i the row
                                // of the row-major pixel array (index i × 800 + j).
                                if (bm.get(j, i)) {
                                    pixels[i * width + j] = 0xFF000000;
                                } else {
                                    pixels[i * width + j] = 0xFFFFFFFF;
                                }
                            }
                        }
                        qrBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        qrBmp.setPixels(pixels, 0, width, 0, 0, width, height);
                        if (logo != null) {
                            qrBmp = ByteCodec.mergeBitmap(qrBmp, logo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emitter.onNext(qrBmp);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ResponseHandler<Bitmap>() {
            @Override
            public void onSuccess(Bitmap data) {
                if (qrCodeCallback != null) {
                    if (data != null) {
                        // Only delivered bitmaps are counted, and this count is what
                        // isQrCodeUsable and requestAuthCode compare with QRCODETOTALCOUNT.
                        ByteCodec.putInt("QRCODEGENCOUNT", ByteCodec.getCacheInt("QRCODEGENCOUNT") + 1);
                        qrCodeCallback.onSuccess(data);
                    } else {
                        qrCodeCallback.error("20001", "生成二维码失败");
                    }
                }
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(String code, String msg) {
                if (qrCodeCallback != null) qrCodeCallback.error("20001", "生成二维码失败");
            }
        });
    }
    
    /**
     * The flatMap picks a source in order: a usable cached entity, then the stored error once the
     * retry is spent, then a network error when offline. Only after those does it send a server
     * request guarded by the timeout.
     */
    public final void queryQrCode() {
        if (queryDisposable != null && !queryDisposable.isDisposed()) queryDisposable.dispose();
        queryDisposable = io.reactivex.Observable.just(0L)
            .flatMap(new io.reactivex.functions.Function<Long, ObservableSource<BaseResponseEntity<QRCodeDataEntity>>>() {
                @Override
                public ObservableSource<BaseResponseEntity<QRCodeDataEntity>> apply(Long t) {
                    String cached = ByteCodec.getCache("QRCODEAUTH");
                    QRCodeDataEntity entity = TextUtils.isEmpty(cached) ? null : JSON.parseObject(cached, QRCodeDataEntity.class);
                    if (isQrCodeUsable(QrCodeManager.this, entity))
                        return new ValidQrCodeSource(this, entity);
                    if (retried)
                        return new ErrorQrCodeSource(this, entity);
                    if (!ByteCodec.isNetworkAvailable(TJMetroSdk.getInstance().getContext()))
                        return new NetworkErrorQrCodeSource(this, entity);
                    // 5秒超时回调
                    mainHandler.postDelayed(refreshTask, 5000L);
                    HashMap<String, Object> params = new HashMap<>();
                    return repository.api.getQrCodeAuth(ByteCodec.buildHeaders(params), params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                }
            })
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ResponseHandler<BaseResponseEntity>() {
                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(BaseResponseEntity data) {
                    // Cancels the timeout first so refreshTask cannot start a second query.
                    mainHandler.removeCallbacks(refreshTask);
                    QRCodeDataEntity d = (QRCodeDataEntity) data.getResultData();
                    // Cancels an older pending validation so its result cannot build a code from
                    // stale data.
                    if (tripAuthDisposable != null && !tripAuthDisposable.isDisposed())
                        tripAuthDisposable.dispose();
                    String tripError = ByteCodec.getCache("QRCODETRIPERROR");
                    ApiException storedTripError = TextUtils.isEmpty(tripError) ? null : JSON.parseObject(tripError, ApiException.class);
                    // Validation is forced while a trip error is stored, and otherwise runs only
                    // when online with the retry unspent. After a timeout, or when offline, the
                    // code is built straight from the entity.
                    if (storedTripError != null || (ByteCodec.isNetworkAvailable(TJMetroSdk.getInstance().getContext())
                            && !retried)) {
                        // 5秒超时回调
                        requestAuthCode();
                        // The validation gets its own timeout. TripAuthObserver removes it and
                        // builds the code, while TripErrorHandler passes failures on to
                        // onRequestError.
                        mainHandler.postDelayed(refreshTask, 5000L);
                        HashMap<String, Object> params = new HashMap<>();
                        tripAuthDisposable = repository.api.validateTrip(ByteCodec.buildHeaders(params), params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new TripAuthObserver(QrCodeManager.this, d),
                                new TripErrorHandler(QrCodeManager.this));
                    } else {
                        buildQrCode(d);
                    }
                    ByteCodec.putString("QRCODEAUTHERROR", "");
                    // A null entity counts as false. When the flag is true, build counting
                    // restarts with the entity's build count as the total.
                    boolean refresh = d != null && d.isNeedRefresh();
                    ByteCodec.saveQrCode(d, refresh);
                    if (refresh) {
                        ByteCodec.putInt("QRCODEGENCOUNT", 0);
                        ByteCodec.putInt("QRCODETOTALCOUNT", d.getBuildCount());
                    }
                }
            }, new ErrorCallback<Throwable>() {
                @Override
                public void onError(String code, String msg) {
                    onRequestError(QrCodeManager.this, code, msg);
                }
            });
    }
}
