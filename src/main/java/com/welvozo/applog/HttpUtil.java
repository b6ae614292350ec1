/*
 * Wraps one shared AsyncHttpClient behind static GET helpers, so every caller shares its settings
 * and the 11-second timeout set once in the static block. Each get overload only forwards the URL,
 * the optional parameters and the handler, and getClient hands out the same instance for calls
 * these overloads do not cover.
 */
package com.welvozo.applog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // The timeout is in milliseconds and is applied when the class loads, before any request
        // can be made.
        client.setTimeout(11000);
    }
     public  static void get(String url,AsyncHttpResponseHandler responseHandler) {
        client.get(url,responseHandler);
    }
     public  static void get(String url,RequestParams params,AsyncHttpResponseHandler responseHandler){
         client.get(url,params,responseHandler);
     };

     public  static void get(String url,JsonHttpResponseHandler responseHandler) {
        client.get(url,responseHandler);
    }
     public  static void get(String url,RequestParams params,JsonHttpResponseHandler responseHandler){
         client.get(url,params,responseHandler);
     };

     public  static void get(String url,BinaryHttpResponseHandler handler){
         client.get(url,handler);
     }
     public  static AsyncHttpClient getClient(){
        return client;
     }
}
