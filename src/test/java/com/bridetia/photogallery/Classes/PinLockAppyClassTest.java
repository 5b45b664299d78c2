/*
 * Walks the first visit to the private lock from start to finish. The PIN must be typed twice and
 * match before it is saved, a security question then needs a non-empty answer, and saving the
 * answer starts PrivateFolderClass and finishes this screen. The started intent is then opened to
 * check that the folder arrives unlocked, with its menu items showing.
 */
package com.bridetia.photogallery.Classes;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bridetia.photogallery.ModelUtils.*;
import com.bridetia.photogallery.PrivateLockModule.PinView;
import com.bridetia.photogallery.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.bridetia.photogallery.Classes.PrivateFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinLockAppyClassTest {

    @Test
    public void firstVisitSetsPinTwiceThenQuestionThenOpensUnlockedFolder() {
        PinLockAppyClass activity = Robolectric.buildActivity(PinLockAppyClass.class).setup().get();
        PinView pinView = activity.findViewById(R.id.pinView);
        View security = activity.findViewById(R.id.layoutSecurity);

        // A second entry that differs from the first, here 1234 then 1243, resets the flow instead
        // of saving anything.
        type(pinView, "1234");
        type(pinView, "1243");
        assertEquals("The PINs did not match. Enter a new PIN", message(pinView));
        // "0" is the stored value while no PIN has been saved, so the mismatch saved nothing.
        assertEquals("0", PreferenceHelper.getValue(activity, "pinLock"));
        assertEquals(View.GONE, security.getVisibility());

        // Two matching entries save the PIN and reveal the security-question layout below the pad.
        type(pinView, "2580");
        type(pinView, "2580");
        assertEquals("2580", PreferenceHelper.getValue(activity, "pinLock"));
        assertEquals(View.VISIBLE, security.getVisibility());

        ((MaterialSpinner) activity.findViewById(R.id.spinner)).setSelectedIndex(2);
        // Index 2 of the spinner is chosen just before this, but the answer box is still empty, so
        // only a toast is shown and no answer is stored.
        activity.findViewById(R.id.txtOk).performClick();
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        assertEquals("0", PreferenceHelper.getValue(activity, "securityAns"));

        ((EditText) activity.findViewById(R.id.edtAns)).setText("Paris");
        activity.findViewById(R.id.txtOk).performClick();
        // The saved question is the text at the chosen spinner index in SecurityQuestions, not the
        // index itself.
        assertEquals(SecurityQuestions.getQuestions().get(2), PreferenceHelper.getValue(activity, "securityQue"));
        assertEquals("Paris", PreferenceHelper.getValue(activity, "securityAns"));
        assertEquals("1", PreferenceHelper.getValue(activity, "oneTime"));
        // The next started activity is the intent that was handed to PrivateFolderClass, so
        // passing it on below reproduces the real hand-off.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateFolderClass.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        PrivateFolderClass folder = Robolectric.buildActivity(PrivateFolderClass.class, next).setup().get();
        // The PIN overlay is gone and the edit, slideshow and more items are visible, so the
        // folder trusts this hand-off without asking for the PIN again.
        assertEquals(View.GONE, folder.findViewById(R.id.rlPin).getVisibility());
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) folder.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_slide_show).isVisible() && menu.findItem(R.id.menu_edit).isVisible());
        assertTrue(menu.findItem(R.id.icon_menu).isVisible());
        assertEquals("1", PreferenceHelper.getValue(folder, AppData.KEY_FIRST_RUN));
    }
}
