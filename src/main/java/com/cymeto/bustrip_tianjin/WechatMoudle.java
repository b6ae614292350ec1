/*
 * Bridges React Native calls to the WeChat OpenSDK through one IWXAPI instance per module: app
 * registration, install checks, signing a withholding contract, payment, launching a mini program,
 * and sharing webpage and mini-program cards. Share calls that carry a thumbnail first fetch the
 * image through Fresco in _getImage. They then shrink it to JPEG bytes with bitmapResizeGetBytes
 * or compressMiniProgramThumb, and only build and send the SendMessageToWX request inside the
 * image callback. onSigned and onPay store their promise in the static promise field instead of
 * settling it, so every instance shares that state and each new call replaces the previous one.
 */
package com.cymeto.bustrip_tianjin;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.theweflex.react.WeChatModule;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WechatMoudle extends ReactContextBaseJavaModule {
  private IWXAPI api;
  /**
   * Holds the promise of the latest onSigned or onPay call; each such call overwrites it, and no
   * method in this class resolves or rejects it.
   */
  public static Promise promise;

  /**
   * Empty until registerApp stores the id passed from JavaScript; it is static, so every instance
   * sees the last registered value.
   */
  public static String APP_ID = "";
  private static final int THUMB_SIZE = 32;
  public WechatMoudle(@Nullable ReactApplicationContext reactContext) {
    super(reactContext);
    // No app id is given at creation; the SDK receives the id later through registerApp.
    this.api = WXAPIFactory.createWXAPI(reactContext, null);

  }

  @NonNull
  @Override
  public String getName() {
    // JavaScript reaches this module under this exact string, so renaming it breaks every caller.
    return "WechatMoudle";
  }

  /**
   * Stores the id in the static APP_ID first, so APP_ID holds the same id the SDK was registered
   * with.
   */
  @ReactMethod
  public void registerApp(String appid) {
    APP_ID = appid;
    api.registerApp(APP_ID);

  }

  /**
   * Resolves true or false depending on whether the WeChat app is installed; it never rejects.
   */
  @ReactMethod
  public void isSupported(Promise promise) {
    if (api.isWXAppInstalled()) {
      promise.resolve(true);
    }else{
      promise.resolve(false);
    }
  }

  @ReactMethod
  /**
   * 委托代扣签约
   */
  public void onSigned(String pre_entrustweb_id, Promise promise) {
    // The promise is only stored, and the boolean returned by sendReq below is not used to settle
    // it.
    WechatMoudle.promise = promise;
    WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
    req.businessType = 12;
    HashMap<String,String> hashMap = new HashMap<String, String>();
    // The pre-signing id is passed as given under the key pre_entrustweb_id; the method does no
    // validation.
    hashMap.put("pre_entrustweb_id",pre_entrustweb_id);

    req.queryInfo = hashMap;
    api.sendReq(req);

  }

  @ReactMethod
  public void onPay(ReadableMap param, Promise promise) {
    WechatMoudle.promise = promise;

    PayReq request = new PayReq();
    // Each field is copied from the JS map by name; packageValue is read from the key "package".
    request.appId = param.getString("appId");
    request.partnerId = param.getString("partnerId");
    request.prepayId= param.getString("prepayId");
    request.packageValue = param.getString("package");
    request.nonceStr= param.getString("nonceStr");
    request.timeStamp= param.getString("timeStamp");
    request.sign= param.getString("sign");
    System.out.printf(request.toString());
    api.sendReq(request);
  }


  /**
   * Has no promise, so JavaScript gets no result, and the boolean from sendReq is dropped.
   */
  @ReactMethod
  public void jumpToMiniProgram(String userName,String path,int miniprogramType){
    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = userName; // 填小程序原始id
    req.path = path;   //拉起小程序页面的可带参路径，不填默认拉起小程序首页
    req.miniprogramType = miniprogramType;// 可选打开正式版、开发版和体验版
    api.sendReq(req);

  }
  /**
   * Copies every string entry of map into a new React WritableMap; an empty map yields an empty
   * WritableMap.
   */
  private WritableMap getWritableMap(Map<String, String> map) {
    WritableMap writableMap = Arguments.createMap();
    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, String> entry = iterator.next();
      writableMap.putString(entry.getKey(), entry.getValue());
    }
    return writableMap;
  }

  /**
   * 下载图片资源
   * @param uri
   * @param options
   * @param callback
   */
  public void _getImage(Uri uri, ResizeOptions options, final WeChatModule.ImageCallback callback) {
    // Runs on the UI thread because of the executor passed to subscribe below. Fresco only
    // guarantees the bitmap while onNewResultImpl runs, so the callback gets a mutable copy, made
    // as ARGB_8888 when getConfig() returns null.
    BaseBitmapDataSubscriber dataSubscriber = new BaseBitmapDataSubscriber() {
      @Override
      protected void onNewResultImpl(@Nullable Bitmap bitmap) {
        // You can use the bitmap in only limited ways
        // No need to do any cleanup.
        if(bitmap != null) {
          if (bitmap.getConfig() != null) {
            bitmap = bitmap.copy(bitmap.getConfig(), true);
            callback.invoke(bitmap);
          } else {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            callback.invoke(bitmap);
          }
        }else{
          callback.invoke(null);
        }
      }

      @Override
      protected void onFailureImpl(@NonNull DataSource<CloseableReference<CloseableImage>> dataSource) {
        // A failed fetch reaches the callback with null, the same value as a null bitmap, so
        // callers handle both cases in one branch.
        callback.invoke(null);
      }
    };
    ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
    // Without options the image is decoded at full size; both share methods pass null here.
    if (options != null) {
      request = request.setResizeOptions(options);
    }
    ImageRequest imageRequest = request.build();
    DataSource<CloseableReference<CloseableImage>>
        dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest,null);

    dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
  }

  /**
   * Lowers JPEG quality from 100 in steps of 8 (92, 84, ... 12, 4) until the size in whole KB is
   * at most maxKB. Integer division means 32.9 KB counts as 32 and passes for maxKB 32. If it is
   * still too big at quality 4, the image is scaled to 280 px wide and the search restarts at 100;
   * one already 280 px wide or narrower comes back at quality 4.
   */
  public static byte[] bitmapResizeGetBytes(Bitmap image, int maxKB) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int options = 100;
    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    while (baos.toByteArray().length / 1024 > maxKB) {
      baos.reset();
      if(options<=10){
        if (image.getWidth() <= 280) {
          image.compress(Bitmap.CompressFormat.JPEG, options, baos);
          return baos.toByteArray();
        }
        // scale to 280 px wide, keeping the aspect ratio
        image = Bitmap.createScaledBitmap(image, 280, Math.max(1, image.getHeight() * 280 / image.getWidth()), true);
        // The recursive call starts again at quality 100. The scaled image is exactly 280 px wide,
        // so if that pass also runs out of quality it returns at quality 4 instead of recursing
        // again.
        return bitmapResizeGetBytes(image, maxKB);
      }
      options -= 8;
      image.compress(Bitmap.CompressFormat.JPEG, options, baos);
    }
    return baos.toByteArray();
  }

  /**
   * Looks for JPEG bytes of at most 128 KiB (131072 bytes). Quality falls from 100 in steps of 10
   * down to 20. If 20 is still too large, the bitmap shrinks to 80% per side and the search
   * resumes at 90, so a 1000 x 500 image becomes 800 x 400, then 640 x 320. Intermediate bitmaps
   * are recycled, but originalBitmap is not recycled here and stays owned by the caller.
   */
  private static byte[] compressMiniProgramThumb(Bitmap originalBitmap) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int quality = 100;
    Bitmap currentBitmap = originalBitmap;

    while (true) {
      baos.reset();
      currentBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
      if (baos.size() <= 128 * 1024) {
        if (currentBitmap != originalBitmap) {
          currentBitmap.recycle();
        }
        return baos.toByteArray();
      }

      if (quality > 20) {
        quality -= 10;
        continue;
      }

      // Each side is rounded after scaling, so 333 px becomes 266 (266.4 rounded).
      Bitmap resizedBitmap = Bitmap.createScaledBitmap(
        currentBitmap,
        Math.max(1, Math.round(currentBitmap.getWidth() * 0.8f)),
        Math.max(1, Math.round(currentBitmap.getHeight() * 0.8f)),
        true);
      // The previous bitmap is recycled only after createScaledBitmap has read from it.
      if (currentBitmap != originalBitmap) {
        currentBitmap.recycle();
      }
      currentBitmap = resizedBitmap;
      quality = 90;
    }
  }

  @ReactMethod
  public void shareWebpage(ReadableMap data) {
    WXWebpageObject webpage = new WXWebpageObject();
    // Missing keys leave the fields null rather than raising an error.
    webpage.webpageUrl = data.hasKey("webpageUrl") ? data.getString("webpageUrl") : null;
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = data.hasKey("title") ? data.getString("title") : null;
    msg.description = data.hasKey("description") ? data.getString("description") : null;
    if (data.hasKey("thumbImageUrl")) {
      Uri imageUri = Uri.parse(data.getString("thumbImageUrl"));
      // The request is sent from inside the image callback, so it goes out only after the fetch
      // ends. A failed fetch still sends the message, just without thumbData.
      _getImage(imageUri, null, new WeChatModule.ImageCallback() {
        @Override
        public void invoke(Bitmap image) {
          if (image != null) {
            // The limit is 32 KB, measured in whole KB by bitmapResizeGetBytes.
            msg.thumbData = bitmapResizeGetBytes(image, 32);
          }
          SendMessageToWX.Req req = new SendMessageToWX.Req();
          req.transaction = "webpage";
          req.message = msg;
          // When the JS map has no scene key, the scene defaults to the chat session.
          req.scene = data.hasKey("scene") ? data.getInt("scene") : SendMessageToWX.Req.WXSceneSession;
          api.sendReq(req);
        }

      });
    }else { // do not have thumdData
      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.transaction = "webpage";
      req.message = msg;
      req.scene = data.hasKey("scene") ? data.getInt("scene") : SendMessageToWX.Req.WXSceneSession;
      api.sendReq(req);
    }
  }

  @ReactMethod
  public void shareMiniProgram(ReadableMap data, Promise promise) {
    // Checked first, so a missing app is reported before any argument check or image download.
    if (!api.isWXAppInstalled()) {
      promise.reject("E_WECHAT_NOT_INSTALLED", "未安装微信");
      return;
    }

    final String title = getRequiredString(data, "title");
    final String miniProgramUserName = getRequiredString(data, "userName");
    final String webpageUrl = getRequiredString(data, "webpageUrl");
    final String thumbImageUrl = getRequiredString(data, "thumbImageUrl");
    final String description = getOptionalString(data, "description");
    // getRequiredString trims the value and turns blank strings into null, so "   " fails here
    // just like a missing key.
    if (title == null || miniProgramUserName == null || webpageUrl == null || thumbImageUrl == null) {
      promise.reject("E_INVALID_ARGUMENT", "title、userName、webpageUrl 和 thumbImageUrl 均不能为空");
      return;
    }
    // Limits count UTF-8 bytes, not characters: a title of 170 Chinese characters is 510 bytes and
    // passes, while 171 characters give 513 bytes and are rejected.
    if (getUtf8Length(title) > 512) {
      promise.reject("E_INVALID_TITLE", "title 不能超过 512 Bytes");
      return;
    }
    if (description != null && getUtf8Length(description) > 1024) {
      promise.reject("E_INVALID_DESCRIPTION", "description 不能超过 1 KB");
      return;
    }
    if (getUtf8Length(webpageUrl) > 10240) {
      promise.reject("E_INVALID_WEBPAGE_URL", "webpageUrl 不能超过 10 KB");
      return;
    }

    // Defaults to 0 when the key is absent; only 0, 1 and 2 pass the range check.
    final int miniProgramType = data.hasKey("miniProgramType") ? data.getInt("miniProgramType") : 0;
    if (miniProgramType < 0 || miniProgramType > 2) {
      promise.reject("E_INVALID_MINI_PROGRAM_TYPE", "miniProgramType 仅支持 0（正式版）、1（测试版）、2（预览版）");
      return;
    }

    WXMiniProgramObject miniProgram = new WXMiniProgramObject();
    // 低版本微信无法打开小程序卡片时会落到该网页链接
    miniProgram.webpageUrl = webpageUrl;
    miniProgram.miniprogramType = miniProgramType;
    miniProgram.userName = miniProgramUserName;
    miniProgram.path = getOptionalString(data, "path");
    // A missing or null withShareTicket counts as false instead of being read.
    miniProgram.withShareTicket = data.hasKey("withShareTicket")
      && !data.isNull("withShareTicket")
      && data.getBoolean("withShareTicket");

    final WXMediaMessage msg = new WXMediaMessage(miniProgram);
    msg.title = title;
    msg.description = description;

    _getImage(Uri.parse(thumbImageUrl), null, new WeChatModule.ImageCallback() {
      @Override
      public void invoke(Bitmap image) {
        // Unlike shareWebpage, a card whose cover fails to load is rejected rather than sent.
        if (image == null) {
          promise.reject("E_THUMB_IMAGE_LOAD_FAILED", "小程序分享封面加载失败");
          return;
        }

        try {
          msg.thumbData = compressMiniProgramThumb(image);

          SendMessageToWX.Req req = new SendMessageToWX.Req();
          // The timestamp suffix gives each share its own transaction string.
          req.transaction = "miniProgram_" + System.currentTimeMillis();
          req.message = msg;
          req.scene = SendMessageToWX.Req.WXSceneSession;
          // The promise reflects only whether sendReq accepted the request, not whether the user
          // finished sharing.
          if (api.sendReq(req)) {
            promise.resolve(true);
          } else {
            promise.reject("E_SEND_REQUEST_FAILED", "微信未能接受小程序卡片分享请求");
          }
        } catch (Exception e) {
          promise.reject("E_SHARE_MINI_PROGRAM_FAILED", "分享微信小程序卡片失败", e);
        }
      }
    });
  }

  private String getRequiredString(ReadableMap data, String key) {
    String value = getOptionalString(data, key);
    // Returns the trimmed value, or null for a missing, null, empty or whitespace-only entry.
    return value == null || value.trim().isEmpty() ? null : value.trim();
  }

  private String getOptionalString(ReadableMap data, String key) {
    return data.hasKey(key) && !data.isNull(key) ? data.getString(key) : null;
  }

  private int getUtf8Length(String value) {
    return value.getBytes(StandardCharsets.UTF_8).length;
  }

}
