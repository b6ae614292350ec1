/*
 * Bridges speech recognition and wake-word detection to React Native JavaScript. initVoice builds
 * a handler and a recognition listener, then creates myRecognizer; StartGetVoice passes the
 * AuthUtil credentials to it and starts recognition. Final recognized text, and "exit" when
 * recognition finishes with error 7, reach JavaScript as "VoiceMessage" events. initWakeup creates
 * myWakeup, whose successful wake events arrive as "WakeUpMessage". initVoice must run before
 * StartGetVoice and releaseEngine, and initWakeup before the listening and wake-up release
 * methods, since those dereference the engine fields without a null check.
 */
package com.cymeto.bustrip_tianjin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.baidu.aip.asrwakeup3.core.mini.AutoCheck;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.baidu.aip.asrwakeup3.core.util.AuthUtil;
import com.baidu.aip.asrwakeup3.core.wakeup.MyWakeup;
import com.baidu.aip.asrwakeup3.core.wakeup.listener.RecogWakeupListener;
import com.baidu.speech.EventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiDuVoiceModule extends ReactContextBaseJavaModule {
    private static final String TAG = "BaiDuVoiceModule";

    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 123;
    private EventListener wakeupListener; //语音唤醒回调
    protected Handler handler; // 可以获取输出结果

    private EventListener recogListener;
    protected MyRecognizer myRecognizer;
    protected MyWakeup myWakeup;
    protected boolean enableOffline = false;
    private int status = 2;
    private ReactApplicationContext mContext;
    /**
     * Emits the payload under eventName through RCTDeviceEventEmitter, so JavaScript listeners
     * subscribed to that name receive it.
     */
    public void sendEventToJs(String eventName, Object params){
        this.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
    /**
     * The context kept in mContext is reused to build both engines and the AutoCheck.
     */
    public BaiDuVoiceModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }
    @NonNull
    @Override
    public String getName() {
        // JavaScript reaches this module under the name "BaiDuVoiceModule".
        return TAG;
    }
    @ReactMethod
    public void initVoice(){
        // The no-argument Handler binds to the Looper of the thread that runs initVoice, so
        // messages sent to it are handled on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The empty handleMsg hook runs before the text is forwarded, so a subclass can
                // react to each message first.
                handleMsg(msg);
                Log.e("VoiceMessage",msg.obj.toString());
                // Forwards each handler message's text under the same "VoiceMessage" name used for
                // final results, so JavaScript sees both kinds on one channel.
                BaiDuVoiceModule.this.getReactApplicationContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("VoiceMessage", msg.obj.toString());
                // 我们只处理语音模块的输出，这部分也是识别结果
            }

        };
        new MessageStatusRecogListener(handler);
        recogListener=new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                String logTxt = String.format("语音event: name=%s, params=%s", name, params);
                Log.d(TAG, logTxt);
                // "asr.partial" carries intermediate and final results alike; only those whose
                // result_type is "final_result" are forwarded.
                if (name.equals("asr.partial")) { //asr.partial 离线+在线识别
                    try{
                        //有最终结果
                        JSONObject object = new JSONObject(params);
                        String result_type = object.getString("result_type");
                        if (result_type.equals("final_result")) {
                            JSONArray jsonArray = object.getJSONArray("results_recognition");
                            //当语音被识别出来
                            String[] text = new String[jsonArray.length()];
                            for(int i=0;i<jsonArray.length();i++){
                               text[i] = jsonArray.getString(i);
                            }
                            // Only the first candidate, text[0], is logged and emitted; any other
                            // candidates are collected but not sent.
                            Log.e("@@@@@@@@@@@@@@",text[0]);
                            BaiDuVoiceModule.this.getReactApplicationContext()
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("VoiceMessage", text[0]);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                if (name.equals("asr.finish")){ //语音识别结束
                    Log.e("@@@@@@@@@@@@@@","finish");
                    try{
                        JSONObject object = new JSONObject(params);
                        JSONObject origin_result = object.getJSONObject("origin_result");
                        // The error code is read as a double; for params
                        // {"origin_result":{"error":7}} the comparison holds and "exit" is
                        // emitted, while any other code sends nothing.
                        double err_no = origin_result.getDouble("error");
                        if(err_no == 7){
                            BaiDuVoiceModule.this.getReactApplicationContext()
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("VoiceMessage", "exit");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }
        };
        // An earlier recognizer is released first, so calling initVoice again replaces the engine
        // rather than leaving the old one running.
        if(myRecognizer!=null){
            myRecognizer.release();
        }

        myRecognizer = new MyRecognizer(mContext,recogListener);
    }

    // 开始语音监听
    @ReactMethod
    public void  StartGetVoice(Callback callback){ //开始获取语音输入
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appid", AuthUtil.getAppId());
        params.put("key", AuthUtil.getAk());
        params.put("secret",AuthUtil.getSk());
        // 只记录参数名，不把密钥写进日志
        Log.i(TAG,"设置的start输入参数："+params.keySet());
        // AutoCheck reports through this handler; a message with what 100 carries the AutoCheck,
        // whose error text is read under its lock and only logged.
        AutoCheck autoCheck = new AutoCheck(mContext.getApplicationContext(), new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainErrorMessage();
                        Log.w("AutoCheckMessage", message);
                    }
                }
            }
        }, enableOffline);
        autoCheck.checkAsr(params);
        // Recognition starts right after the check is launched, whatever the check later reports.
        myRecognizer.start(params);
    }
    private void initPermission() { //  检查尚未授予的权限
        // 需要的权限
        String[] needPermissions = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : needPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, perm) != PackageManager.PERMISSION_GRANTED) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.

            }
        }
    }
    /**
     * Calls stop rather than release; myRecognizer must already exist, so initVoice has to run
     * first.
     */
    @ReactMethod
    public void releaseEngine() {
        // 普通identify调用 stop,取消请使用cancel ,二选一
        myRecognizer.stop();
    }
    @ReactMethod
    public void  initWakeup(){ //初始化语音唤醒引擎
        // Only "wp.data" with errorCode 0 emits "WakeUpMessage" with payload "WakeUped"; other
        // codes and "wp.exit" send nothing.
        wakeupListener=new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                String logTxt = String.format("event: name=%s, params=%s", name, params);
                Log.d(TAG, logTxt);
                //唤醒成功
                if (name.equals("wp.data")) {
                    try {
                        JSONObject object = new JSONObject(params);
                        int error_code = object.getInt("errorCode");
                        if (error_code == 0) {
                            Log.e("@@@@@@@@@@@@@@","唤醒成功");
                            BaiDuVoiceModule.this.getReactApplicationContext()
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("WakeUpMessage", "WakeUped");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if ("wp.exit".equals(name)) {
                }
            }
        };
        new RecogWakeupListener(handler);
        // The old wake engine is released and cleared before the new one is built, so repeated
        // initWakeup calls keep a single engine.
        if (myWakeup != null) {
            myWakeup.release();
            myWakeup = null;
        }
        myWakeup = new MyWakeup(mContext,wakeupListener);
    }
    @ReactMethod
    public void  StartListening(){ //开始语音监听
        Map<String, Object> params = AuthUtil.getParam();
        params.put("kws-file", "assets:///" + "WakeUp.bin"); // 设置唤醒资源
        myWakeup.start(params);
    }
    @ReactMethod
    public void releaseWakeUp() { //释放语音唤醒引擎
        // Same stop call as StopListening; requires initWakeup to have run.
        myWakeup.stop();
    }

    @ReactMethod
    public void StopListening(){ //停止语音监听
        myWakeup.stop();
    }
    @ReactMethod
    public void cancelVoice() { //取消语音识别
        // Unlike releaseEngine, this returns quietly when initVoice has not yet created a
        // recognizer.
        if (myRecognizer != null ) {
            myRecognizer.cancel();
        }
    }
    protected void handleMsg(Message msg) { //语音识别回调方法
    }
}
