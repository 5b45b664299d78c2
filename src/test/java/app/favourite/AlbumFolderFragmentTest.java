/*
 * Drives AlbumFolderFragment in a Robolectric host over five fixture files in two folders and
 * checks the folder grid end to end. It covers tile names and counts, opening an album with its
 * extras, the detail dialog from a tile's more button, re-sorting by size, and drawing after the
 * shared album list is cleared. Every step runs in one test and in order, because each later step
 * reads the grid as the earlier steps left it.
 */
package app.favourite;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetia.photogallery.Classes.ImageALbumClass;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.bridetia.photogallery.MediaFixture.image;
import static com.bridetia.photogallery.MediaFixture.registerMediaStore;
import static com.bridetia.photogallery.MediaFixture.time;
import static com.bridetia.photogallery.MediaFixture.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumFolderFragmentTest {

    /**
     * Reads the text of the TextView with the given id inside the grid's child at index; index is
     * a laid-out child position, so this only works after the wait for tiles.
     */
    private static String tile(GridView grid, int index, int id) {
        return ((TextView) grid.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void showsFoldersOpensAnAlbumShowsItsDetailAndSorts() throws Exception {
        registerMediaStore();
        image("DCIM/Camera", "a.jpg", time(2026, 3, 20), 30);
        image("DCIM/Camera", "b.jpg", time(2026, 1, 15), 10);
        File trip = video("Pictures/Trips", "c.mp4", time(2026, 3, 10), 65000);
        image("Pictures/Trips", "d.png", time(2026, 2, 5), 200);
        image("Pictures/Trips", "e.png", time(2026, 2, 6), 20);
        AlbumFolderFragment fragment = new AlbumFolderFragment();
        ActivityController<Host> controller = Host.show(fragment);
        final GridView grid = fragment.getView().findViewById(R.id.gvTimeLineItem);
        // Folders are loaded off the main thread, so the test waits for both folder tiles before
        // reading any of them.
        Host.idleUntil(() -> grid.getChildCount() == 2);

        // Camera holds a.jpg and b.jpg and Trips holds c.mp4, d.png and e.png, which gives the
        // counts (2) and (3).
        assertEquals("Camera", tile(grid, 0, R.id.txtAlbum));
        assertEquals("(2)", tile(grid, 0, R.id.txtCount));
        assertEquals("Trips", tile(grid, 1, R.id.txtAlbum));
        assertEquals("(3)", tile(grid, 1, R.id.txtCount));
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.imgCover)).getDrawable());

        // Clicking position 1 must start ImageALbumClass with the Trips album's index, its name,
        // and the directory holding c.mp4 as its path.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ImageALbumClass.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(AppData.KEY_ALBUM_INDEX, -1));
        assertEquals("Trips", intent.getStringExtra(AppData.KEY_ALBUM_NAME));
        assertEquals(trip.getParent(), intent.getStringExtra(AppData.KEY_ALBUM_PATH));
        controller.pause().resume();

        // The more button on the Camera tile opens a dialog whose count is the bare number,
        // without the tile's parentheses.
        grid.getChildAt(0).findViewById(R.id.imgMore).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Camera", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("2", ((TextView) detail.findViewById(R.id.txtCount)).getText().toString());

        // Sorting reads the "albumsortType" preference; with size descending the test expects
        // Trips, whose d.png alone is 200 bytes, ahead of Camera with 30 and 10 bytes.
        PreferenceHelper.setValue(controller.get(), "albumsortType", "Size desc (Z-A)");
        fragment.sortAlbums();
        Host.idleUntil(() -> tile(grid, 0, R.id.txtAlbum).equals("Trips"));
        assertEquals("Camera", tile(grid, 1, R.id.txtAlbum));

        // A scan empties AppData.albums off the main thread before it refills it: the grid still
        // draws each tile it has counted.
        AppData.albums.clear();
        // Calling getView directly, with no view to recycle, skips the grid's own layout, so the
        // assertion sees only what the adapter kept; Camera is still at index 1 after the size
        // sort.
        assertEquals("Camera", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.txtAlbum)).getText().toString());
    }
}
