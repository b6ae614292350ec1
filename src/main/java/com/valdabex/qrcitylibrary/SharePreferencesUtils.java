/*
 * Static helpers that save and read strings in seven separate shared-preference files, one for
 * each of the constants COM_CODE_LOAD, WINFO, WKEY, PKEY, RTIME, QRINFO and DATE. A value must be
 * read through the method that matches the one used to save it, because each pair opens only its
 * own file. The same key in two files holds two separate values. Mode 0 is Context.MODE_PRIVATE.
 * Every save calls commit, which writes to disk on the calling thread. Every read returns "" when
 * the key is absent.
 */
package com.valdabex.qrcitylibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesUtils {
    /**
     * The name of the file that holds the session token read and written by QRCodeUtil under key
     * "toke".
     */
    public final static String COM_CODE_LOAD = "token_load";
    public final static String COM_FILE_NAME = "common_file";
    public final static String HEAD_URL = "headurl";
    public final static String WINFO = "info";
    public final static String WKEY = "wkey";
    public final static String PKEY = "pkey";
    public final static String DATE = "date";
    public final static String RTIME = "rtime";
    public final static String QRINFO = "qrInfo";

    /**
     * 读取token
     * @param context
     * @param key
     * @return
     */
    public static String readToken(Context context,String key) {
        SharedPreferences contents =context.getSharedPreferences(COM_CODE_LOAD,0);
        if (contents != null ||contents.equals("")) {

            SharedPreferences settings =context.getSharedPreferences(COM_CODE_LOAD,0);
            // contains is checked first, so a key that was never saved gives "". For example,
            // readToken(ctx, "toke") before any setUserInfo call returns "".
            boolean contain = settings.contains(key);

            return contain ? settings.getString(key, "") : "";
        } else {
            return "";
        }
    }
    /**
     * 保存token
     * @param context
     * @param key
     */
    public static void saveToken(Context context,String key,String tokens) {
        // commit blocks until the write is finished and returns whether it worked; that result is
        // not used, so a failed write goes unnoticed by the caller.
        SharedPreferences.Editor editor = context.getSharedPreferences(COM_CODE_LOAD, 0).edit();
        editor.putString(key, tokens);
        editor.commit();
    }
    /**
     * Uses the WINFO file, so a key saved here does not overwrite a token saved under the same
     * key.
     */
    public static void saveInfo(Context context,String key,String tokens) {

        SharedPreferences.Editor editor = context.getSharedPreferences(WINFO, 0).edit();
        editor.putString(key, tokens);
        editor.commit();
    }
    /**
     * Reads only the WINFO file; it returns "" when the key was saved through another method.
     */
    public static String readInfo(Context context,String key) {
        SharedPreferences contents = context.getSharedPreferences(WINFO, 0);
        if (contents != null ||contents.equals("")) {
            SharedPreferences settings = context.getSharedPreferences(WINFO, 0);
            boolean contain = settings.contains(key);
            return contain ? settings.getString(key, "") : "";
        } else {
            return "";
        }
    }

    /**
     * Writes into the WKEY file, kept apart from the PKEY file that savePrivateKey uses.
     */
    public static void saveKey(Context context,String key,String tokens) {

        SharedPreferences.Editor editor = context.getSharedPreferences(WKEY, 0).edit();
        editor.putString(key, tokens);
        editor.commit();
    }
    /**
     * Reads the WKEY file; a missing key yields "", the same result as a key stored as "".
     */
    public static String readKey(Context context,String key) {
        SharedPreferences contents = context.getSharedPreferences(WKEY, 0);
        if (contents != null ||contents.equals("")) {
            SharedPreferences settings = context.getSharedPreferences(WKEY, 0);
            boolean contain = settings.contains(key);
            return contain ? settings.getString(key, "") : "";
        } else {
            return "";
        }
    }
    /**
     * Writes into the PKEY file, which is kept apart from the WKEY file.
     */
    public static void savePrivateKey(Context context,String key,String tokens) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PKEY, 0).edit();
        editor.putString(key, tokens);
        editor.commit();
    }
    /**
     * Reads the PKEY file and returns "" when the key is absent.
     */
    public static String readPrivateKey(Context context,String key) {
        SharedPreferences contents = context.getSharedPreferences(PKEY, 0);
        if (contents != null ||contents.equals("")) {
            SharedPreferences settings = context.getSharedPreferences(PKEY, 0);
            boolean contain = settings.contains(key);
            return contain ? settings.getString(key, "") : "";
        } else {
            return "";
        }
    }
    /**
     * The time is stored as a string, so callers convert it themselves both when saving and when
     * reading.
     */
    public static void saverefreshTime(Context context,String key,String tokens) {
        SharedPreferences.Editor editor = context.getSharedPreferences(RTIME, 0).edit();
        editor.putString(key, tokens);
        editor.commit();
    }
    /**
     * Returns the RTIME string exactly as saved, or "" when nothing was saved under the key.
     */
    public static String readrefreshTime(Context context,String key) {
        SharedPreferences contents = context.getSharedPreferences(RTIME, 0);
        if (contents != null ||contents.equals("")) {
            SharedPreferences settings = context.getSharedPreferences(RTIME, 0);
            boolean contain = settings.contains(key);
            return contain ? settings.getString(key, "") : "";
        } else {
            return "";
        }
    }

    /**
     * The QR information is stored as one string in the QRINFO file.
     */
    public static void saveQrInfo(Context context,String key,String tokens) {
        SharedPreferences.Editor editor = context.getSharedPreferences(QRINFO, 0).edit();
        editor.putString(key, tokens);
        editor.commit();
    }
    /**
     * Returns the QRINFO string for the key, or "" when nothing was saved under it.
     */
    public static String readQrInfo(Context context,String key) {
        SharedPreferences contents = context.getSharedPreferences(QRINFO, 0);
        if (contents != null ||contents.equals("")) {
            SharedPreferences settings = context.getSharedPreferences(QRINFO, 0);
            boolean contain = settings.contains(key);
            return contain ? settings.getString(key, "") : "";
        } else {
            return "";
        }
    }

    /**
     * The date is stored as a string in the DATE file, which is kept apart from the RTIME file.
     */
    public static void saveDate(Context context,String key,String tokens) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DATE, 0).edit();
        editor.putString(key, tokens);
        editor.commit();
    }
    /**
     * Returns the DATE string for the key, or "" when nothing was saved under it.
     */
    public static String readDate(Context context,String key) {
        SharedPreferences contents = context.getSharedPreferences(DATE, 0);
        if (contents != null ||contents.equals("")) {
            SharedPreferences settings = context.getSharedPreferences(DATE, 0);
            boolean contain = settings.contains(key);
            return contain ? settings.getString(key, "") : "";
        } else {
            return "";
        }
    }

}
