package com.belrimex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belrimex.base.BaseApplication;

/**
 * SharedPreferences helpers. The String pair works on a named file with the application context;
 * the boolean pair works on the default preferences of the given context.
 */
public class PreferencesUtils {

    public static String getStringPreferences(String file, String key, String defValue) {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * A null value removes the key, so a later read returns the default.
     */
    public static boolean setStringPreferences(String file, String key, String value) {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
        return sp.edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
