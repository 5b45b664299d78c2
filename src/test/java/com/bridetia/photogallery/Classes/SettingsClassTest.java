/*
 * Walks SettingsClass through its two choice dialogs and three switches. It checks that each
 * choice is written to PreferenceHelper, shown on screen, and read back by a freshly built
 * activity. It also checks that the two security rows start the PIN and question screens.
 */
package com.bridetia.photogallery.Classes;

import android.app.Dialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.bridetia.photogallery.Classes.PrivateFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsClassTest {

    @Test
    public void dialogsStoreAndShowTheChoiceAndSwitchesKeepTheirState() {
        SettingsClass activity = Robolectric.buildActivity(SettingsClass.class).setup().get();
        // With nothing stored, the grid defaults to 2 columns and the interval to 2 seconds.
        assertEquals("2 in portrait(4 in landscape)", text(activity, R.id.txtSecondThumbnail));
        assertEquals("2seconds", text(activity, R.id.txtintervaltime));

        ((View) activity.findViewById(R.id.txtSecondThumbnail).getParent()).performClick();
        // Each label sits in a clickable row, so the click goes to the label's parent.
        Dialog grid = ShadowDialog.getLatestDialog();
        // The grid dialog saves and closes on the radio tap itself, with no OK step.
        grid.findViewById(R.id.rbt3).performClick();
        assertEquals("3 in portrait(5 in landscape)", PreferenceHelper.getValue(activity, "gridColumn"));
        assertEquals("3 in portrait(5 in landscape)", text(activity, R.id.txtSecondThumbnail));
        assertFalse(grid.isShowing());

        ((View) activity.findViewById(R.id.txtintervaltime).getParent()).performClick();
        Dialog interval = ShadowDialog.getLatestDialog();
        interval.findViewById(R.id.rb5).performClick();
        // The interval dialog writes only on OK, so after tapping 5 the stored value is still 2.
        assertEquals("2", PreferenceHelper.getValue(activity, "slideintervalTime"));
        interval.findViewById(R.id.txtOk).performClick();
        assertEquals("5", PreferenceHelper.getValue(activity, "slideintervalTime"));
        assertEquals("5seconds", text(activity, R.id.txtintervaltime));

        SwitchCompat vibrate = activity.findViewById(R.id.switchVibrate);
        SwitchCompat brightness = activity.findViewById(R.id.ScMaxbrightness);
        SwitchCompat playVideo = activity.findViewById(R.id.switchplayvideo);
        // All three switches start on with nothing stored.
        assertTrue(vibrate.isChecked() && brightness.isChecked() && playVideo.isChecked());
        vibrate.performClick();
        playVideo.performClick();
        assertEquals("0", PreferenceHelper.getValue(activity, "vibrate"));
        // Brightness was never clicked and reads "1", while the clicked switches store "0".
        assertEquals("1", PreferenceHelper.getValue(activity, "brightness"));
        assertEquals("0", PreferenceHelper.getValue(activity, "PlayVideoImd"));

        // A second instance shows the same state, so every value is restored from preferences, not
        // from the first activity's views.
        SettingsClass again = Robolectric.buildActivity(SettingsClass.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchVibrate)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.ScMaxbrightness)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchplayvideo)).isChecked());
        assertEquals("3 in portrait(5 in landscape)", text(again, R.id.txtSecondThumbnail));
        assertEquals("5seconds", text(again, R.id.txtintervaltime));

        find(again.findViewById(android.R.id.content), "Change PIN").performClick();
        assertEquals(ChanePAssClass.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        find(again.findViewById(android.R.id.content), "Change security question").performClick();
        assertEquals(SecurityQueChangeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
