/*
 * Static wrapper over one private SharedPreferences file, "MelletraPref", for reading and writing
 * typed values by key. initialize must run first, because every other method reads the context it
 * stores. Each write opens a fresh editor and commits synchronously, so the value is on disk when
 * the call returns.
 */
package com.melletra.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpUtil {

    private static Context mContext;

    private SpUtil() {
    }

    public static void initialize(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity in a
        // static field for the life of the process.
        mContext = context.getApplicationContext();
    }

    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    private static SharedPreferences getPreferences() {
        return mContext.getSharedPreferences("MelletraPref",
                Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        // Returns a new editor on each call; changes made through it are lost unless the caller
        // commits or applies them.
        return getPreferences().edit();
    }

    public static void putLongValue(String key, long value) {
        getEditor().putLong(key, value).commit();
    }

    public static void putIntValue(String key, int value) {
        getEditor().putInt(key, value).commit();
    }

    public static void putStringValue(String key, String value) {
        getEditor().putString(key, value).commit();
    }

    public static void putBooleanValue(String key, boolean value) {
        getEditor().putBoolean(key, value).commit();
    }

    /**
     * Returns defValue when the key is absent; a key stored under a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public static long getLongValue(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static int getIntValue(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static String getStringValue(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void clear() {
        getEditor().clear().commit();
    }

    public static void remove(String key) {
        getEditor().remove(key).commit();
    }
}
