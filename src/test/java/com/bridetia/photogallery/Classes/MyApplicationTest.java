/*
 * Checks that MyApplication.onCreate writes its default preferences on a fresh install and keeps
 * them afterwards.
 */
package com.bridetia.photogallery.Classes;

import android.content.Context;

import com.bridetia.photogallery.ModelUtils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import constants.AppConstants;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void writesDefaultsOnceAndKeepsWhatTheUserChanged() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the next read already sees an empty preferences file,
        // and the assertion shows that an absent "FirstLaunch" reads as "0".
        app.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("0", PreferenceHelper.getValue(app, "FirstLaunch"));

        app.onCreate();
        assertEquals("1", PreferenceHelper.getValue(app, "FirstLaunch"));
        assertEquals("2", PreferenceHelper.getValue(app, "slideintervalTime"));
        assertEquals("Time desc(Z-A)", PreferenceHelper.getValue(app, "sortType"));

        // Changing a default and then calling onCreate again shows that a second start keeps the
        // value the user set.
        PreferenceHelper.setValue(app, "slideintervalTime", "5");
        app.onCreate();
        assertEquals("5", PreferenceHelper.getValue(app, "slideintervalTime"));
    }
}
