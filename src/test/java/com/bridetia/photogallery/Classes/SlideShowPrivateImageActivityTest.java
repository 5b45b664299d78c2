/*
 * Runs the private slideshow over four hidden 10-byte images loaded from ImageDatabase into
 * AppData.privateItems. It checks that pages load the hidden copies and advance on a timer read
 * from slideintervalTime. It also checks that the show finishes after its last page and stops when
 * destroyed or touched. Time is moved by idling Robolectric's main looper, so each step's delay is
 * measured exactly.
 */
package com.bridetia.photogallery.Classes;

import android.content.*;
import android.os.Looper;
import android.view.*;

import com.bridetia.photogallery.ModelUtils.*;
import com.bridetia.photogallery.R;
import com.bridetia.photogallery.viewInternal.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static com.bridetia.photogallery.MediaFixture.await;
import static com.bridetia.photogallery.MediaFixture.image;
import static com.bridetia.photogallery.Classes.PrivateFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideShowPrivateImageActivityTest {
    private Context context;
    /**
     * Holds the paths of the hidden copies, which the pages' image requests are checked against.
     */
    private final Set<String> hidden = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            // Every file has the same size and time; only the hidden name differs.
            hidden.add(hide(context, image("DCIM/Camera", name + ".jpg", 0, 10), 1, 0, "hidden" + name));
        }
        ImageDatabase db = new ImageDatabase(context);
        AppData.privateItems = db.getAllItems();
        db.close();
    }

    private SlideShowPrivateImageActivity start(int position) {
        Intent intent = new Intent(context, SlideShowPrivateImageActivity.class).putExtra(AppData.EXTRA_POSITION, position);
        return Robolectric.buildActivity(SlideShowPrivateImageActivity.class, intent).setup().get();
    }

    @Test
    public void showsHiddenCopiesFromPositionAdvancingEveryIntervalUntilTheEnd() {
        PreferenceHelper.setValue(context, "slideintervalTime", "3");
        SlideShowPrivateImageActivity activity = start(1);
        CustomViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page's tag is an image request whose model field must be a hidden path, never
            // an original.
            Object request = pager.getChildAt(i).getTag();
            assertTrue(hidden.contains((String) ReflectionHelpers.getField(request, "model")));
        }

        // With a 3-second interval, the first step comes after 1000 ms (1 to 2) and the next at
        // 4000 ms (2 to 3). At 7000 ms the show, already on its last page, finishes instead. The
        // checks 100 ms before each step pin the timing.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals(2, pager.getCurrentItem());
        looper.idleFor(Duration.ofMillis(2900));
        assertEquals(2, pager.getCurrentItem());
        looper.idleFor(Duration.ofMillis(100));
        assertEquals(3, pager.getCurrentItem());
        looper.idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        looper.idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShowDestroyedOtherThanByBackStopsAdvancing() {
        Intent intent = new Intent(context, SlideShowPrivateImageActivity.class).putExtra(AppData.EXTRA_POSITION, 0);
        ActivityController<SlideShowPrivateImageActivity> controller = Robolectric.buildActivity(SlideShowPrivateImageActivity.class, intent).setup();
        CustomViewPager pager = controller.get().findViewById(R.id.viewpager);
        // Destroying without back must cancel pending steps, so ten idle seconds leave the pager
        // on 0.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aTouchOnAShownPictureClosesIt() throws Exception {
        // A real 4 by 4 PNG at the first hidden path gives that page a drawable, which the test
        // waits for before touching.
        png(AppData.privateItems.get(0).getPrivatePath(), 4, 4);
        SlideShowPrivateImageActivity activity = start(0);
        CustomViewPager pager = activity.findViewById(R.id.viewpager);
        await(() -> ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() != null);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(activity.isFinishing());
        // After closing, no timer moves the pager on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(0, pager.getCurrentItem());
    }
}
