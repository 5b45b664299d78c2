/*
 * Seeds shared preferences when the process starts: three fixed keys on every start, and a set of
 * defaults only on the first launch.
 */
package com.bridetia.photogallery.Classes;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bridetia.photogallery.ModelUtils.PreferenceHelper;

import constants.AppConstants;

public class MyApplication extends Application {


    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Each key is stored with its own name as its value and is overwritten on every start.
        // commit writes synchronously, so the keys are in place before any activity runs.
        editor.putString(AppConstants.PRIMARY_PREF_KEY, AppConstants.PRIMARY_PREF_KEY);
        editor.putString(AppConstants.SECONDARY_PREF_KEY, AppConstants.SECONDARY_PREF_KEY);
        editor.putString(AppConstants.TERTIARY_PREF_KEY, AppConstants.TERTIARY_PREF_KEY);
        editor.commit();

        // The defaults are written only while FirstLaunch reads "0", and setting it to "1" last
        // makes later starts skip this block. The slideshow reads slideintervalTime "2" as 2
        // seconds.
        if (PreferenceHelper.getValue(MyApplication.this,"FirstLaunch").equals("0")) {
            PreferenceHelper.setValue(MyApplication.this,"slideintervalTime","2");
            PreferenceHelper.setValue(MyApplication.this,"gridColumn","2 in portrait(4 in landscape)");
            PreferenceHelper.setValue(MyApplication.this,"vibrate","1");
            PreferenceHelper.setValue(MyApplication.this,"sortType","Time desc(Z-A)");
            PreferenceHelper.setValue(MyApplication.this,"albumsortType","Time desc(Z-A)");
            PreferenceHelper.setValue(MyApplication.this,"privatesortType","Time desc(Z-A)");
            PreferenceHelper.setValue(MyApplication.this,"brightness","1");
            PreferenceHelper.setValue(MyApplication.this,"PlayVideoImd","1");
            PreferenceHelper.setValue(MyApplication.this,"FirstLaunch","1");
        }

    }
}
