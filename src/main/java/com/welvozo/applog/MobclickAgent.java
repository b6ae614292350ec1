/*
 * Builds tracking URLs from the app's manifest meta-data, the device id, the version name and a
 * timestamp, and fires each one as a GET request without reading the reply. The public entry
 * points store a Context in the static mContext, append an event code and values to the base from
 * getDefUrl, and pass the result to postdata. onPageStart and onPageEnd take no Context, so they
 * need an earlier call such as updateOnlineConfig to have set mContext.
 */
package com.welvozo.applog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class   MobclickAgent {
    /**
     * Shared by every static method and overwritten by each call that takes a Context.
     */
    static Context mContext;
    /**
     * Reads a string from the application's meta-data bundle and returns null when the bundle is
     * absent or has no such key.
     */
    private static String getAppMetaData(String key)
    {
        ApplicationInfo applicationInfo=null;
        try {
            applicationInfo = mContext. getPackageManager().getApplicationInfo(mContext. getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(key);
    }
    private static String getDefUrl(){
        // Shape:
        // <WELVOZO_APPLOGURL>?os=2&n=<appid>&pt=<ms>&cid=<channel>&sn=<androidId>&v=<version>. A
        // missing meta-data key appears as the text "null".
        String url = getAppMetaData("WELVOZO_APPLOGURL") + "?os=2&n=" + getAppMetaData("WELVOZO_APPID");

        // gettm() is called here and again for vs in the callers, so pt and vs can differ by a few
        // milliseconds.
        url+= ("&pt="+ gettm()+ "&cid="+ getAppMetaData("WELVOZO_CHANNELID") + "&sn=" +getAndroidID(mContext)  + "&v="+getVersionName(mContext));
        return  url;
    }

    public static void onPageStart(String page)
    {
        String url = getDefUrl();
        // e=3 marks a page start and e=4 a page end, with the URL-encoded page name in p.
        url+=("&e=3&p="+ Uri.encode(page)+"&vs="+gettm());
        postdata(url);
    }
    public static void onPageEnd(String page)
    {
        String url = getDefUrl();
        url+=("&e=4&p="+ Uri.encode(page)+"&vs="+gettm());
        postdata(url);
    }
    public static void onResume(Context context) {
        mContext =  context;
        String url = getDefUrl();
        // e=1 marks a resume and e=2 a pause, and vs carries the time.
        url+=("&e=1&vs="+gettm());
        postdata(url);
    }
    public static void onPause(Context context) {
        mContext =  context;
        String url = getDefUrl();

            url+=("&e=2&vs="+gettm());
        postdata(url);
    }
   public static void updateOnlineConfig(Context context) {
       mContext =  context;
   }

    public static void onEventValue(Context context, String name, Map db,int value) {
       mContext =  context;

    }
    public static void onEvent(Context context, String name) {
        mContext =  context;
        String url = getDefUrl();
        // Plain events use e=5 and put the encoded event name in vs.
        url +=("&e=5&vs="+Uri.encode(name));
        postdata(url);
    }
    public static void onEvent(Context context, String name,HashMap<String,String> valHashMap) {
    mContext =  context;
        String url = getDefUrl();
        // Here the event name itself goes in e and the time in p. For example, name "pay" with
        // {line: "5"} gives one request ending "&e=pay&p=<ms>&vs=line%405".
        url += ("&e=" + Uri.encode(name) + "&p=" + gettm());
        Object[] keyStrings = valHashMap.keySet().toArray();
        // One request is sent per entry, so an empty map sends none.
        for (int i = 0; i < keyStrings.length; ++i) {
            String vs = "&vs=" + Uri.encode(keyStrings[i].toString() + "@" + valHashMap.get(keyStrings[i]).toString());
            postdata(url + vs);
        }
    }
public static void setDebugMode(boolean flag)
{
    
}
    private static long gettm()
    {
        return  System.currentTimeMillis();
    }

   /**
    * Returns "" when the package info lookup throws.
    */
   private static   String getVersionName(Context context) {
        String version="";
        try {
            android.content.pm.PackageInfo pi= context.getPackageManager()   .getPackageInfo(context.getPackageName(),              PackageManager.GET_CONFIGURATIONS);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private  static  String getAndroidID(Context context) {
        String androidId=     Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId;
    }
  /**
   * Sends the request asynchronously and returns at once; the empty callbacks drop both the
   * response and any failure.
   */
  private static void  postdata(String url){
        HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

            }

            @Override
            public void onFailure(Throwable error) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
