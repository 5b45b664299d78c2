/*
 * Opens the media viewer the way the album grid does and checks paging titles, video playback
 * through FileProvider and favourites. setUp writes three files, loads them into the shared media
 * lists and sorts by name. It then waits for the grid, taps its middle cell and builds
 * ShowImageActivity from the intent the album screen started. The viewer therefore pages in the
 * grid's order.
 */
package com.bridetia.photogallery.Classes;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import model.MediaItem;

import static com.bridetia.photogallery.MediaFixture.forgetFileProviderRoots;
import static com.bridetia.photogallery.MediaFixture.await;
import static com.bridetia.photogallery.MediaFixture.image;
import static com.bridetia.photogallery.MediaFixture.registerMediaStore;
import static com.bridetia.photogallery.MediaFixture.time;
import static com.bridetia.photogallery.MediaFixture.video;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The viewer as a grid opens it: the Camera album (a.jpg, b.jpg, c.mp4 by name) tapped on b.jpg. */
@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {
    private ShowImageActivity viewer;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each test writes into its own storage folder, so cached provider roots from earlier
        // tests must go before any URI is built.
        forgetFileProviderRoots();
        // Registered before MediaUtils loads anything.
        registerMediaStore();
        File a = image("DCIM/Camera", "a.jpg", time(2026, 3, 20), 30);
        image("DCIM/Camera", "b.jpg", time(2026, 3, 15), 10);
        // The 65000 ms duration is written into the file's movie header.
        video("DCIM/Camera", "c.mp4", time(2026, 3, 10), 65000);
        MediaUtils.loadMediaItems(context);
        MediaUtils.loadAlbums(context);
        // Name ascending gives the grid a.jpg, b.jpg, c.mp4, so cell 1 is b.jpg and cell 2 the
        // video.
        PreferenceHelper.setValue(context, "sortType", "Name asc (A-Z)");
        ImageALbumClass album = Robolectric.buildActivity(ImageALbumClass.class, new Intent().putExtra(AppData.KEY_ALBUM_INDEX, 0)
                .putExtra(AppData.KEY_ALBUM_NAME, "Camera").putExtra(AppData.KEY_ALBUM_PATH, a.getParent())).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.gvAlbumItem);
        // The grid fills from a background task, so the tap waits for all three cells.
        await(() -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        viewer = Robolectric.buildActivity(ShowImageActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        pager = (ViewPager) viewer.findViewById(R.id.viewpager);
    }

    @Test
    public void pagesFromTheTappedItemWithItsNameAsTitleAndPlaysAVideo() {
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.jpg", viewer.getSupportActionBar().getTitle());
        pager.setCurrentItem(2);
        assertEquals("c.mp4", viewer.getSupportActionBar().getTitle());
        // The pager can hold several pages as children, and only the video's page shows its play
        // icon, so exactly one is clicked.
        int shown = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View play = pager.getChildAt(i).findViewById(R.id.imgvideo);
            if (play.getVisibility() == View.VISIBLE) {
                play.performClick();
                shown++;
            }
        }
        assertEquals(1, shown);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The video is handed over through the provider's external root, not as a file Uri.
        assertEquals("content://com.bridetia.photogallery.provider/external/DCIM/Camera/c.mp4", intent.getData().toString());
    }

    @Test
    public void favouriteAddsTheShownItemOnce() {
        // Index 1 of the shared list is the tapped b.jpg, in the same order as the grid.
        MediaItem shown = AppData.mediaList.get(1);
        shadowOf(viewer).clickMenuItem(R.id.menu_favourite);
        assertEquals("Added to favourite", ShadowToast.getTextOfLatestToast());
        // A second tap is refused, and the table keeps one row with the shown item's id and path.
        shadowOf(viewer).clickMenuItem(R.id.menu_favourite);
        assertEquals("Already in favourite", ShadowToast.getTextOfLatestToast());
        List<MediaItem> favourites = new ImageDatabase(viewer).getAllMedia();
        assertEquals(1, favourites.size());
        assertEquals(shown.getId(), favourites.get(0).getId());
        assertEquals(shown.getPath(), favourites.get(0).getPath());
    }
}
