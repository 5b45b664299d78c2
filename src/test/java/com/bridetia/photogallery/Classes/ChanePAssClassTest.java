/*
 * Robolectric test that walks the PIN change screen from its first prompt to a saved new PIN and
 * then checks that the private folder's lock takes the new PIN only. The stored PIN lives in
 * PreferenceHelper under "pinLock", which both ChanePAssClass and PrivateFolderClass read, so the
 * second activity proves what the first one saved. PIN entry and prompt text go through
 * PrivateFixture's type and message helpers on the shared PinView.
 */
package com.bridetia.photogallery.Classes;

import android.content.*;
import android.view.View;

import com.bridetia.photogallery.ModelUtils.*;
import com.bridetia.photogallery.PrivateLockModule.PinView;
import com.bridetia.photogallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.bridetia.photogallery.Classes.PrivateFixture.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChanePAssClassTest {

    @Test
    public void oldPinFirstThenNewPinTwiceWhichThenUnlocksTheFolder() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.setValue(context, "pinLock", "1234");
        ChanePAssClass activity = Robolectric.buildActivity(ChanePAssClass.class).setup().get();
        PinView pinView = activity.findViewById(R.id.pinView);
        assertEquals("Enter old PIN", message(pinView));

        // A wrong old PIN followed by a matching new pair must not change anything: the prompt
        // ends on "Wrong PIN" and the stored value stays "1234".
        type(pinView, "4321");
        type(pinView, "5555");
        type(pinView, "5555");
        assertEquals("Wrong PIN", message(pinView));
        assertEquals("1234", PreferenceHelper.getValue(context, "pinLock"));

        type(pinView, "1234");
        assertEquals("Enter a new PIN", message(pinView));
        // Only after the correct old PIN does a new PIN typed twice get stored, with a toast, and
        // the screen finishes.
        type(pinView, "9876");
        type(pinView, "9876");
        assertEquals("9876", PreferenceHelper.getValue(context, "pinLock"));
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Setting the first-run key and passing frompinlock false opens the folder behind its PIN
        // lock, so the lock view can be checked with the old PIN, which must leave it visible, and
        // the new PIN, which must hide it.
        PreferenceHelper.setValue(context, AppData.KEY_FIRST_RUN, "1");
        Intent intent = new Intent(context, PrivateFolderClass.class).putExtra("frompinlock", false);
        PrivateFolderClass folder = Robolectric.buildActivity(PrivateFolderClass.class, intent).setup().get();
        PinView lock = folder.findViewById(R.id.pinView);
        type(lock, "1234");
        assertEquals(View.VISIBLE, folder.findViewById(R.id.rlPin).getVisibility());
        type(lock, "9876");
        assertEquals(View.GONE, folder.findViewById(R.id.rlPin).getVisibility());
    }
}
