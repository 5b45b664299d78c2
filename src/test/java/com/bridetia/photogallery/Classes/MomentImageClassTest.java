/*
 * Runs the inherited grid-screen tests against MomentImageClass by overriding the hooks for the
 * launch intent, the activity class, the grid view id, the title and shownE, and adds one test of
 * copying from this screen.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.content.Intent;

import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Opened as the Moment tab opens it, on March 2026. The tests are those of the base. */
@RunWith(RobolectricTestRunner.class)
public class MomentImageClassTest extends MediaGridScreenTest {

    /** The Moment tab loads no albums; the copy dialog loads them itself. */
    @Test
    public void copyDialogLoadsTheAlbumsTheMomentTabLeftEmpty() throws Exception {
        // Emptying the shared album list first means the size check below can only pass if the
        // copy dialog filled the list itself.
        AppData.albums.clear();
        editThenTap(0);
        more(R.id.copy_item);
        chooseFolder("Trips");
        // The copy must leave the source a in place and add a.jpg under trips.
        assertEquals(2, AppData.albums.size());
        assertTrue(new File(trips, "a.jpg").exists() && a.exists());
    }

    @Override
    Intent intent() {
        return new Intent().putExtra(AppData.EXTRA_ALBUM_NAME, "March 2026");
    }

    @Override
    Class<? extends Activity> screen() {
        return MomentImageClass.class;
    }

    @Override
    int gridId() {
        return R.id.gvMomentItem;
    }

    @Override
    String title() {
        return "Moment";
    }

    @Override
    String shownE() {
        // shownE hands the base tests the trips folder's path.
        return trips.getPath();
    }
}
