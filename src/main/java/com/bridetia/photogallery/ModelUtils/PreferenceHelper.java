/*
 * Reads and writes string settings in the private preferences file named by
 * AppConstants.PREFS_NAME. A key that was never set reads as "0", so callers cannot tell an unset
 * key from a stored "0".
 */
package com.bridetia.photogallery.ModelUtils;

import android.content.Context;

import constants.AppConstants;

/**
 * String settings, all in one preferences file. An unset key reads as "0".
 */
public class PreferenceHelper {

    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "0");
    }

    public static void setValue(Context context, String key, String value) {
        // commit() writes synchronously, so the value is saved before setValue returns; its
        // boolean result is ignored.
        context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
