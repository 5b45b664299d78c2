/*
 * Drives AlbumFragment, which groups media into month tiles, and checks opening a month, its
 * detail dialog, and the tile popup's private, delete and rename actions. It also checks drawing
 * after AppData.moments is cleared. setUp builds four fixture files over three months and waits
 * for the three tiles, so every test starts from a freshly scanned grid. The popup helper relies
 * on the popup's content view listing its rows in the fixed order its comment gives.
 */
package app.favourite;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bridetia.photogallery.Classes.MomentImageClass;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import model.FileItem;

import static com.bridetia.photogallery.MediaFixture.image;
import static com.bridetia.photogallery.MediaFixture.registerMediaStore;
import static com.bridetia.photogallery.MediaFixture.time;
import static com.bridetia.photogallery.MediaFixture.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {
    /**
     * a, b and c are kept so tests can check the files on disk after a hide, delete or rename;
     * d.png is only reached through its tile.
     */
    private File a, b, c;
    private AlbumFragment fragment;
    private ActivityController<Host> controller;
    private GridView grid;

    /**
     * March 2026: a.jpg, c.mp4; February: d.png; January: b.jpg. No moments yet, as at a start:
     * the scan refills the list the grid reads off the main thread.
     */
    @Before
    public void setUp() throws Exception {
        // Clearing first makes the grid's count come only from this scan, not from moments that an
        // earlier test left in the static list.
        AppData.moments.clear();
        com.bridetia.photogallery.MediaFixture.tasksInTurn();
        registerMediaStore();
        a = image("DCIM/Camera", "a.jpg", time(2026, 3, 20), 30);
        b = image("DCIM/Camera", "b.jpg", time(2026, 1, 15), 10);
        c = video("Pictures/Trips", "c.mp4", time(2026, 3, 10), 65000);
        image("Pictures/Trips", "d.png", time(2026, 2, 5), 200);
        fragment = new AlbumFragment();
        controller = Host.show(fragment);
        grid = fragment.getView().findViewById(R.id.gvTimeLineItem);
        // One tile per month appears once the background scan has filled the list.
        Host.idleUntil(() -> grid.getChildCount() == 3);
    }

    private String tile(int index, int id) {
        return ((TextView) grid.getChildAt(index).findViewById(id)).getText().toString();
    }

    /** Opens the tile's popup and presses its item at pos (0 private, 1 delete, 2 detail, 3 rename). */
    private void popup(int index, int pos) {
        grid.getChildAt(index).findViewById(R.id.imgMore).performClick();
        // The application's latest popup window holds the menu rows as direct children of its
        // content view, so pos indexes them.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(pos).performClick();
    }

    @Test
    public void showsMonthsOpensOneAndShowsItsDetail() {
        // The newest month holds a.jpg and c.mp4, hence "(2)", and the month holding only b.jpg
        // sits at index 2, so months run newest first.
        assertEquals("March 2026", tile(0, R.id.txtAlbum));
        assertEquals("(2)", tile(0, R.id.txtCount));
        assertEquals("January 2026", tile(2, R.id.txtAlbum));

        // Tile 1 is the month of d.png, which MomentImageClass receives by name through
        // EXTRA_ALBUM_NAME.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MomentImageClass.class.getName(), intent.getComponent().getClassName());
        assertEquals("February 2026", intent.getStringExtra(AppData.EXTRA_ALBUM_NAME));
        controller.pause().resume();

        // Popup row 2 opens the detail dialog, whose count shows the bare number.
        popup(0, 2);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("March 2026", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("2", ((TextView) detail.findViewById(R.id.txtCount)).getText().toString());
    }

    @Test
    public void addsAMonthToPrivateAndDeletesAnotherAfterConfirming() throws Exception {
        // Row 0 hides the newest month: both of its files leave their place, the grid drops to two
        // tiles, and the database gains one record per file.
        popup(0, 0);
        Host.idleUntil(() -> grid.getChildCount() == 2);
        assertFalse(a.exists());
        assertFalse(c.exists());
        ImageDatabase db = new ImageDatabase(controller.get());
        ArrayList<FileItem> records = db.getAllItems();
        db.close();
        assertEquals(2, records.size());
        for (FileItem record : records) {
            // Each hidden file must sit in the same directory as its original and carry a
            // 30-character name.
            File hidden = new File(record.getPrivatePath());
            assertTrue(hidden.exists());
            assertEquals(new File(record.getPath()).getParent(), hidden.getParent());
            assertEquals(30, hidden.getName().length());
        }
        // With the newest month gone, the month of d.png moves to index 0.
        assertEquals("February 2026", tile(0, R.id.txtAlbum));

        // Row 1 on the month of b.jpg only asks to delete, so b.jpg must still exist until the
        // dialog's confirm is pressed.
        popup(1, 1);
        assertTrue(b.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        // After the confirm only the month of d.png is left.
        Host.idleUntil(() -> grid.getChildCount() == 1);
        assertFalse(b.exists());
        assertEquals("February 2026", tile(0, R.id.txtAlbum));
    }

    /** January's cover b.jpg is in DCIM/Camera, while the third item of all is d.png in Trips. */
    @Test
    public void renamesTheFolderOfTheMonthsCoverAndDrawsItsOwnCopyOfTheMonths() throws Exception {
        // Row 3 on tile 2 opens rename prefilled with the full path of b.jpg, the month's cover,
        // and not of d.png.
        popup(2, 3);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.txtRename);
        assertEquals(b.getPath(), name.getText().toString());
        name.setText("Shots");
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        // Renaming the cover's folder turns DCIM/Camera into DCIM/Shots, so the test waits for
        // b.jpg there; the Trips folder holding c.mp4 must be untouched.
        File shots = new File(b.getParentFile().getParentFile(), "Shots");
        Host.idleUntil(() -> new File(shots, "b.jpg").exists());
        assertTrue(c.getParentFile().exists());
        assertEquals("Rename successfully", ShadowToast.getTextOfLatestToast());

        // A task or a scan changes AppData.moments off the main thread: the grid still draws
        // each tile it has counted.
        AppData.moments.clear();
        // getView with no view to recycle bypasses layout, so the month text comes only from what
        // the adapter kept after the list was cleared.
        TextView month = grid.getAdapter().getView(2, null, grid).findViewById(R.id.txtAlbum);
        assertEquals("January 2026", month.getText().toString());
    }
}
