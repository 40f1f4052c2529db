/*
 * Static holder of one private SharedPreferences file and the application Context. init must run
 * before any other method; until then both fields are null and every call throws
 * NullPointerException. Each put commits synchronously on the calling thread.
 */
package com.zaldetor.torlenor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Holds the app's SharedPreferences, opened once by Application.onCreate.
 */
public class PreferenceStore {

    private static final String PREFS_NAME = "torlenor_prefs";

    private static Context sContext;
    private static SharedPreferences sPreferences;

    /**
     * Keeps the application context, so the static field does not hold on to the context that was
     * passed in, such as an Activity.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sPreferences = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Resources getResources() {
        return sContext.getResources();
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    /**
     * A null value removes the key, so the next getString returns the caller's default;
     * setLoginToken(null), for example, makes getLoginToken fall back to its default.
     */
    public static void putString(String key, String value) {
        if (value == null) {
            sPreferences.edit().remove(key).commit();
        } else {
            sPreferences.edit().putString(key, value).commit();
        }
    }

    public static int getInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sPreferences.edit().putInt(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return sPreferences.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sPreferences.edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).commit();
    }
}
