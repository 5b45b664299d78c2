/*
 * Checks that a question and answer saved through SecurityQueChangeActivity replace the pair that
 * the forget-password path on PrivateFolderClass checks, while the PIN stays untouched.
 */
package com.bridetia.photogallery.Classes;

import android.content.*;
import android.widget.EditText;

import com.bridetia.photogallery.ModelUtils.*;
import com.bridetia.photogallery.PrivateLockModule.PinView;
import com.bridetia.photogallery.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.bridetia.photogallery.Classes.PrivateFixture.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SecurityQueChangeActivityTest {

    @Test
    public void chosenQuestionAndAnswerAreWhatForgetPasswordChecks() {
        Context context = RuntimeEnvironment.getApplication();
        // The stored pair before the change is question 0 with answer Blue, under PIN 1234.
        PreferenceHelper.setValue(context, "pinLock", "1234");
        PreferenceHelper.setValue(context, "securityQue", SecurityQuestions.getQuestions().get(0));
        PreferenceHelper.setValue(context, "securityAns", "Blue");
        SecurityQueChangeActivity activity = Robolectric.buildActivity(SecurityQueChangeActivity.class).setup().get();
        // An empty answer is refused with a toast, and the screen stays open.
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((MaterialSpinner) activity.findViewById(R.id.spinner)).setSelectedIndex(1);
        ((EditText) activity.findViewById(R.id.editText)).setText("Rex");
        // Question 1 with answer Rex is accepted and closes the screen.
        activity.findViewById(R.id.btnDone).performClick();
        assertTrue(activity.isFinishing());

        PreferenceHelper.setValue(context, AppData.KEY_FIRST_RUN, "1");
        Intent intent = new Intent(context, PrivateFolderClass.class).putExtra("frompinlock", false);
        PrivateFolderClass folder = Robolectric.buildActivity(PrivateFolderClass.class, intent).setup().get();
        // Twelve zeros never match 1234, and forget password is tapped after this wrong entry.
        type((PinView) folder.findViewById(R.id.pinView), "000000000000");
        folder.findViewById(R.id.txtForgetPass).performClick();
        assertEquals(SecurityQuestions.getQuestions().get(1), text(folder, R.id.edtQue));
        EditText answer = folder.findViewById(R.id.edtPass);
        // The old answer must reveal nothing, leaving the text empty; only the new answer, Rex,
        // shows the PIN.
        answer.setText("Blue");
        folder.findViewById(R.id.btnDone).performClick();
        assertEquals("", text(folder, R.id.txtPass));
        answer.setText("Rex");
        folder.findViewById(R.id.btnDone).performClick();
        assertEquals("Your password is :- 1234", text(folder, R.id.txtPass));
    }
}
