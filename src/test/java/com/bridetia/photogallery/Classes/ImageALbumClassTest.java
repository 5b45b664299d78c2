/*
 * Runs every MediaGridScreenTest case on ImageALbumClass, opened on the first album with that
 * album's index, name and folder path as extras. It adds one album-only case: deleting every item
 * of the album must close the screen and drop the album from the shared album and media lists.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.content.Intent;

import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Opened as the Album tab opens it, on the Camera album. The tests are those of the base. */
@RunWith(RobolectricTestRunner.class)
public class ImageALbumClassTest extends MediaGridScreenTest {

    @Test
    public void emptyingTheAlbumDropsItFromTheAlbumsAndItsItemsFromTheMedia() throws Exception {
        // Long press checks the first tile, Select All checks the rest, and deleting the four
        // Camera items leaves only Trips with its single e.jpg, so one album and one media item
        // remain.
        longPress(0);
        more(R.id.select_all);
        modeAction(R.id.menu_delete);
        assertTrue(activity.isFinishing());
        assertEquals(1, AppData.albums.size());
        assertEquals("Trips", AppData.albums.get(0).getName());
        assertEquals(1, AppData.allMedia.size());
    }

    @Override
    Intent intent() {
        // AppData.albums.get(0) is the Camera album here, which is why the title is "Camera" and
        // the path is a's folder.
        return new Intent().putExtra(AppData.KEY_ALBUM_INDEX, 0).putExtra(AppData.KEY_ALBUM_NAME, AppData.albums.get(0).getName())
                .putExtra(AppData.KEY_ALBUM_PATH, a.getParent());
    }

    @Override
    Class<? extends Activity> screen() {
        return ImageALbumClass.class;
    }

    @Override
    int gridId() {
        return R.id.gvAlbumItem;
    }

    @Override
    String title() {
        return "Camera";
    }

    @Override
    String shownE() {
        // The album screen shows only its own folder, so the e.jpg it lists is Camera's, the
        // folder of a.
        return a.getParent();
    }
}
