/*
 * Robolectric tests of the slideshow's timed paging over three images, driven by advancing the
 * main looper's clock instead of waiting in real time. setUp registers the fixture media store,
 * adds three images, loads them, copies them into AppData.mediaList, which the slideshow pages
 * through, and sets the interval preference to 3 seconds. start builds the activity at a given
 * position and keeps its controller, activity and ViewPager in fields, and after moves the looper
 * clock forward so that due steps run.
 */
package com.bridetia.photogallery.Classes;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

import static com.bridetia.photogallery.MediaFixture.await;
import static com.bridetia.photogallery.MediaFixture.image;
import static com.bridetia.photogallery.MediaFixture.registerMediaStore;
import static com.bridetia.photogallery.MediaFixture.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The slideshow over a grid's three items. */
@RunWith(RobolectricTestRunner.class)
public class ImageSlideShowActivityTest {
    private ActivityController<ImageSlideShowActivity> controller;
    private ImageSlideShowActivity show;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        registerMediaStore();
        image("DCIM/Camera", "a.jpg", time(2026, 3, 20), 30);
        image("DCIM/Camera", "b.jpg", time(2026, 3, 15), 10);
        image("DCIM/Camera", "c.jpg", time(2026, 3, 10), 20);
        MediaUtils.loadMediaItems(context);
        // The slideshow pages through AppData.mediaList, so it must hold the loaded items before
        // the activity is built; the pager's count of 3 checks that.
        AppData.mediaList = new ArrayList<>(AppData.allMedia);
        // An interval of "3" gives steps three seconds apart after the first one, which the timed
        // test traces.
        PreferenceHelper.setValue(context, "slideintervalTime", "3");
    }

    private void start(int position) {
        // EXTRA_POSITION chooses the first page shown; the controller is kept so one test can
        // drive pause, stop and destroy.
        controller = Robolectric.buildActivity(ImageSlideShowActivity.class, new Intent().putExtra(AppData.EXTRA_POSITION, position)).setup();
        show = controller.get();
        pager = (ViewPager) show.findViewById(R.id.viewpager);
    }

    private void after(long ms) {
        // idleFor advances the paused main looper's clock and runs every message due in that span,
        // so a step posted for later runs only once enough time has been added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void advancesEveryIntervalFromTheGivenPositionAndClosesPastTheEnd() {
        start(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Steps at 1 s, 4 s, 7 s (past the last page: it stays) and 10 s (closes); the looper
        // runs each a few ms late, hence the margins.
        after(1200);
        // Cumulative clock: 1.2 s is past the first step at 1 s, so page 1 shows; 3.8 s is before
        // the 4 s step, still 1; 4.2 s passes it, page 2.
        assertEquals(1, pager.getCurrentItem());
        after(2600);
        assertEquals(1, pager.getCurrentItem());
        after(400);
        assertEquals(2, pager.getCurrentItem());
        after(5600);
        // 9.8 s is before the 10 s step, so the show is still open; at 10.2 s that step has run
        // and the activity is finishing.
        assertFalse(show.isFinishing());
        after(400);
        assertTrue(show.isFinishing());
    }

    @Test
    public void aTouchOnAShownPictureClosesIt() throws Exception {
        start(2);
        assertEquals(2, pager.getCurrentItem());
        // The touch must land on a page that shows a picture, so the test waits until the pager's
        // first child has a drawable.
        await(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        after(10);
        assertTrue(show.isFinishing());
        // Ten further seconds leave the pager on page 2, so a show closed by a touch takes no more
        // steps.
        after(10000);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aShowDestroyedOtherThanByBackStepsNoMore() {
        start(0);
        // Pause, stop and destroy without Back; ten seconds later the pager must still be on page
        // 0, so no step outlives the activity.
        controller.pause().stop().destroy();
        after(10000);
        assertEquals(0, pager.getCurrentItem());
    }
}
