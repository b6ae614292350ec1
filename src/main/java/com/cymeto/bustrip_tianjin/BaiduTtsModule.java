/*
 * Wraps SpeechSynthesizer as a React Native text-to-speech module. initTTs verifies the offline
 * model files when not online, then initialTts sets up the synthesizer with credentials, default
 * voice settings and model paths, runs AutoCheck for logging and calls initTts. speak applies
 * per-call speaker, volume, speed and pitch from the JavaScript map before synthesizing, and
 * stopspeak halts playback. Non-zero SDK result codes are only logged through checkResult, never
 * thrown.
 */
package com.cymeto.bustrip_tianjin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.cymeto.bustrip_tianjin.control.InitConfig;
import com.cymeto.bustrip_tianjin.listener.MessageListener;
import com.cymeto.bustrip_tianjin.util.AutoCheck;
import com.cymeto.bustrip_tianjin.util.IOfflineResourceConst;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BaiduTtsModule extends ReactContextBaseJavaModule {

    private static final String TAG = "NonBlockSyntherizer";
    protected Handler mainHandler;
    public ReactApplicationContext nowReactContext;
    protected String appKey;
    protected String secretKey;
    /**
     * When sn stays null, no serial-number parameter is passed to the synthesizer.
     */
    protected String sn = null;
    // TtsMode.MIX; 离在线融合，在线优先； TtsMode.ONLINE 纯在线； 没有纯离线
    private TtsMode ttsMode = TtsMode.ONLINE;

    protected SpeechSynthesizer mSpeechSynthesizer;

    /**
     * The text and acoustic model paths are read only when the mode is not online.
     */
    private static final String TEXT_FILENAME = "/sdcard/baiduTTS/bd_etts_common_text_txt_all_mand_eng_middle_big_v4.1.0_20220720.dat";
    private static final String MODEL_FILENAME = "/sdcard/baiduTTS/bd_etts_common_speech_duxiaoyu_mand_eng_high_am-style24k_v4.6.0_20210721_20220822104311.dat";
    private static final String TEMP_DIR = "/sdcard/baiduTTS";

    public BaiduTtsModule(ReactApplicationContext context) {
        super(context);
        nowReactContext = context;
    }

    /**
     * Field initializers run in declaration order, so this sees ttsMode already set to ONLINE and
     * holds true; it is computed once, so changing ttsMode later does not update it.
     */
    private boolean isOnlineSDK = TtsMode.ONLINE.equals(ttsMode);

    @ReactMethod
    private void initTTs() { // 如果要集成离线，只需要手动在内部设置/sdcard/baiduTTS 内部文件名字一致即可

        LoggerProxy.printable(true); // 日志打印在logcat中
        //加载离线资源, 仅在使用离线合成时需要调用
        if (!isOnlineSDK) { // 如果不是在线的话 ，调用此方法
            // 检查2个离线资源是否可读
            boolean ret = checkOfflineResources();
            // If either model file is unreadable, initialization stops here and mSpeechSynthesizer
            // stays null, so a later speak only logs an error.
            if (!ret) {
                return;
            } else {
                print("离线资源存在并且可读, 目录：" + TEMP_DIR);
            }
        }

        // The same listener goes to both the synthesizer and the InitConfig used for the check.
        final MessageListener listener = new MessageListener();

        initialTts(listener);

    }

    /*
     * @param text 合成的文本
     * @param config 发音人、音量、语速、语调参数
     */
    @ReactMethod
    private void speak(String text ,ReadableMap config) {
        // 合成并播放 按钮已经点击
        if (mSpeechSynthesizer == null) {
            print("[ERROR], 初始化失败");
            return;
        }
        String speakVoice;
        String speakSize;
        String speakSpeed; //语速
        String speakIntonation; //语调
        //设置参数
        if(config.hasKey("speakvoice")){speakVoice = config.getString("speakvoice");}else{speakVoice ="0";}
        if(config.hasKey("speaksize")){speakSize = config.getString("speaksize");}else{speakSize ="5";}
        if(config.hasKey("speakspeed")){speakSpeed = config.getString("speakspeed");}else{speakSpeed ="5";}
        if(config.hasKey("speakintonation")){speakIntonation = config.getString("speakintonation");}else{speakIntonation ="5";}

        // All four parameters are set on every call, replacing the init defaults and any earlier
        // call's values.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,speakVoice);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, speakSize);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speakSpeed);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, speakIntonation);
        int result = mSpeechSynthesizer.speak(text);
        print("合成并播放 按钮已经点击");
        checkResult(result, "speak");
    }
    @ReactMethod
    private void stopspeak() {
        print("停止合成引擎 按钮已经点击");
        int result = mSpeechSynthesizer.stop();
        checkResult(result, "stop");
    }

    private void print(String message) {
        Log.i(TAG, message);
    }

    /**
     * A result of 0 is treated as success; any other code is logged with the method name and
     * execution continues.
     */
    private void checkResult(int result, String method) {
        if (result != 0) {
            print("error code :" + result + " method:" + method);
        }
    }

    private void initialTts(MessageListener listener) {
        //获取语音实例
        this.mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        this.mSpeechSynthesizer.setContext(nowReactContext);
        this.mSpeechSynthesizer.setSpeechSynthesizerListener(listener); //使用默认回调方法

        // 请替换为语音开发者平台上注册应用得到的App ID (离线授权)
        this.checkResult(this.mSpeechSynthesizer.setAppId("YOUR_APP_ID"), "setAppId");
        // 请替换为语音开发者平台注册应用得到的apikey和secretkey (在线授权)
        this.checkResult(this.mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY"), "setApiKey");
        //设置混合模式的偏好(离线引擎使用)
        if (!isOnlineSDK) {
            // Mixed-mode preference applies only to the offline-capable path.
            this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        }

        // Startup defaults use volume "9", while speak defaults to "5" when speaksize is absent.
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");

        if (sn != null) {
            this.mSpeechSynthesizer.setParam(IOfflineResourceConst.PARAM_SN_NAME, sn);
        }

        // 设置合成参数,参考InitConfig类，提供的构造器其他参数使用默认值/默认模式
        Map<String, String> params = new HashMap<>();
        // 文本模型文件路径 (离线引擎使用)， 注意TEXT_FILENAME必须存在并且可读
        if (!isOnlineSDK) {
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILENAME);
            // 声学模型文件路径 (离线引擎使用)， 注意MODEL_FILENAME必须存在并且可读
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, MODEL_FILENAME);
        }

        // This InitConfig is passed only to AutoCheck; the synthesizer itself is configured by the
        // setParam calls above.
        InitConfig initConfig = new InitConfig("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY", ttsMode, params, listener);

        // The check reports asynchronously through this handler; a message with what 100 has its
        // debug text logged, and initTts below runs without waiting for it.
        AutoCheck.getInstance(nowReactContext.getApplicationContext()).check(initConfig, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainDebugMessage();
                        Log.w("AutoCheckMessage", message);
                    }
                }
            }

        });
        // mSpeechSynthesizer is already assigned, so speak proceeds even if initTts returns an
        // error code; that code is only logged.
        this.checkResult(this.mSpeechSynthesizer.initTts(ttsMode), "initTts");
    }

    @NonNull
    @Override
    public String getName() {
        return "BaiduTtsModule";
    }

    /**
     * Checks the text model and then the acoustic model; the first unreadable or missing file logs
     * its absolute path and returns false.
     */
    private boolean checkOfflineResources() {
        String[] filenames = {TEXT_FILENAME, MODEL_FILENAME};
        for (String path : filenames) {
            File f = new File(path);
            if (!f.canRead()) {
                print("[ERROR] 文件不存在或者不可读取，请从demo的assets目录复制同名文件到：" + f.getAbsolutePath());
                print("[ERROR] 初始化失败！！！");
                return false;
            }
        }

        return true;
    }
}
