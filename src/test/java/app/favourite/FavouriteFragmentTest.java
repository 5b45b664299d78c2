/*
 * Tests FavouriteFragment over four fixture files, three of which are stored as favourites in
 * ImageDatabase before the fragment is shown. setUp loads media and albums first, because the
 * favourites are picked from AppData.allMedia; the fragment then reads the database and fills the
 * grid off the main thread. The select helper sets the "flag" preference and taps a tile to open
 * an action mode that Host keeps, and more presses the selection's overflow and then an entry of
 * the fragment's popupMenu. Each action is followed by a wait on the grid count, a toast or a
 * file, and the favourites helper reads the store back.
 */
package app.favourite;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetia.photogallery.Classes.ShowImageActivity;
import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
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

import model.MediaItem;

import static com.bridetia.photogallery.MediaFixture.image;
import static com.bridetia.photogallery.MediaFixture.registerMediaStore;
import static com.bridetia.photogallery.MediaFixture.time;
import static com.bridetia.photogallery.MediaFixture.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouriteFragmentTest {
    /**
     * a, c and d are the three favourites; b.jpg exists on disk but is never stored, so the grid
     * shows three tiles.
     */
    private File a, c, d;
    private FavouriteFragment fragment;
    private ActivityController<Host> controller;
    private GridView grid;

    /** Favourites a.jpg (30 bytes), c.mp4 (28 bytes) and d.png (200 bytes), newest first; b.jpg is not one. */
    @Before
    public void setUp() throws Exception {
        registerMediaStore();
        com.bridetia.photogallery.MediaFixture.tasksInTurn();
        a = image("DCIM/Camera", "a.jpg", time(2026, 3, 20), 30);
        image("DCIM/Camera", "b.jpg", time(2026, 1, 15), 10);
        c = video("Pictures/Trips", "c.mp4", time(2026, 3, 10), 65000);
        d = image("Pictures/Trips", "d.png", time(2026, 2, 5), 200);
        // Both loads must run before the loop below, which picks favourites from AppData.allMedia;
        // the album order also fixes the row indexes of the folder dialog used later.
        MediaUtils.loadMediaItems(RuntimeEnvironment.getApplication());
        MediaUtils.loadAlbums(RuntimeEnvironment.getApplication());
        ImageDatabase db = new ImageDatabase(RuntimeEnvironment.getApplication());
        for (MediaItem item : AppData.allMedia) {
            // Matching on the name's ending leaves only b.jpg out, giving three records.
            if (!item.getPath().endsWith("b.jpg")) {
                db.addMedia(item);
            }
        }
        db.close();
        fragment = new FavouriteFragment();
        controller = Host.show(fragment);
        grid = fragment.getView().findViewById(R.id.gvFavourite);
        Host.idleUntil(() -> grid.getChildCount() == 3);
    }

    /**
     * Reads the stored favourites fresh from the database as file names, in getAllMedia's order,
     * so assertions check the store rather than the grid.
     */
    private ArrayList<String> favourites() {
        ImageDatabase db = new ImageDatabase(controller.get());
        ArrayList<String> names = new ArrayList<>();
        for (MediaItem item : db.getAllMedia()) {
            names.add(new File(item.getPath()).getName());
        }
        db.close();
        return names;
    }

    /** Menu_edit, then a tap on the tile: the selection starts with it. */
    private Menu select(int index) {
        // Setting "flag" to "1" stands for the edit menu item, so the next tap starts a selection
        // instead of opening the viewer.
        PreferenceHelper.setValue(controller.get(), "flag", "1");
        grid.performItemClick(grid.getChildAt(index), index, index);
        Host.idle();
        // Host keeps the mode from onActionModeStarted, so its menu is handed back for the caller
        // to press.
        return controller.get().mode.getMenu();
    }

    /** Presses an item of the selection's popup menu. */
    private void more(Menu menu, int id) {
        // icon_menu builds the fragment's popupMenu; idling lets it show before one of its items
        // is pressed.
        menu.performIdentifierAction(R.id.icon_menu, 0);
        Host.idle();
        fragment.popupMenu.getMenu().performIdentifierAction(id, 0);
    }

    private int videoIcon(int index) {
        // The visibility of a tile's video badge tells c.mp4 apart from the images.
        return grid.getChildAt(index).findViewById(R.id.imgVideo).getVisibility();
    }

    @Test
    public void listsTheFavouritesOpensOneAndSorts() throws Exception {
        // Newest first puts a.jpg at 0 and c.mp4 at 1; only the video shows the badge, and its
        // 65000 ms reads 01:05, that is one minute and five seconds.
        assertEquals(View.GONE, videoIcon(0));
        assertEquals(View.VISIBLE, videoIcon(1));
        assertEquals("01:05", ((TextView) grid.getChildAt(1).findViewById(R.id.txtvideoduration)).getText().toString());

        // Tile 2 opens ShowImageActivity at position 2, and AppData.mediaList must hold d.png at
        // that index because the viewer is given only the position.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(AppData.EXTRA_POSITION, -1));
        assertEquals(d.getPath(), AppData.mediaList.get(2).getPath());
        controller.pause().resume();

        // Ascending size puts c.mp4 (28 bytes) before a.jpg (30) and d.png (200), so the badge
        // moves to tile 0 and tile 1 loses it.
        PreferenceHelper.setValue(controller.get(), "sortType", "Size asc (A-Z)");
        fragment.sortMedia();
        Host.idleUntil(() -> grid.getChildCount() == 3 && videoIcon(0) == View.VISIBLE);
        assertEquals(View.GONE, videoIcon(1));
        // After the sort, selecting tile 0 shows its llSelected overlay and the title counts one.
        select(0);
        Host.idleUntil(() -> grid.getChildAt(0).findViewById(R.id.llSelected).getVisibility() == View.VISIBLE);
        assertEquals("1 Selected", controller.get().mode.getTitle().toString());
    }

    @Test
    public void sharesHidesAndDeletesSelectedFavourites() throws Exception {
        // Two tiles are checked before share, so the send intent must carry both streams.
        Menu menu = select(0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Host.idle();
        menu.performIdentifierAction(R.id.menu_share, 0);
        // Waits until either the mode has ended or an activity is queued before reading the
        // started intent.
        Host.idleUntil(() -> controller.get().mode == null || shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent share = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // A fresh selection of a.jpg goes to private: its file goes, its record is first in
        // getAllItems, and its private path exists.
        more(select(0), R.id.Add_to_private);
        Host.idleUntil(() -> grid.getChildCount() == 2);
        assertFalse(a.exists());
        ImageDatabase db = new ImageDatabase(controller.get());
        assertEquals(a.getPath(), db.getAllItems().get(0).getPath());
        assertTrue(new File(db.getAllItems().get(0).getPrivatePath()).exists());
        db.close();

        // Tile 1 is now d.png; deleting it removes the file and its favourite record, leaving
        // c.mp4 alone in the store.
        select(1).performIdentifierAction(R.id.menu_delete, 0);
        Host.idleUntil(() -> grid.getChildCount() == 1);
        assertFalse(d.exists());
        assertEquals("[c.mp4]", favourites().toString());
    }

    @Test
    public void renamesDetailsSetsAsCopiesAndMovesSelectedFavourites() throws Exception {
        // Tile 1 is c.mp4; rename shows the base name without its extension, and "clip" keeps
        // .mp4, so the shared list entry becomes clip.mp4 in the same folder.
        more(select(1), R.id.Rename);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.txtRename);
        assertEquals("c", name.getText().toString());
        name.setText("clip");
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        // No idling comes between the confirm and these checks, so the rename must be done by the
        // time the click returns.
        assertFalse(c.exists());
        assertEquals(new File(c.getParent(), "clip.mp4").getPath(), AppData.mediaList.get(1).getPath());

        // The selection stays open after the rename, so Detail and SetAs act on the same item
        // through the same mode, and SetAs starts a chooser.
        more(controller.get().mode.getMenu(), R.id.Detail);
        assertEquals("clip.mp4", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
        more(controller.get().mode.getMenu(), R.id.SetAs);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(controller.get()).getNextStartedActivity().getAction());
        // Ending the mode lets the next select start a new selection.
        controller.get().mode.finish();

        // Folder row 1 is Trips, so copying a.jpg puts a copy beside c's file and keeps the
        // original.
        more(select(0), R.id.copy_item);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder)).performItemClick(null, 1, 1);
        File copy = new File(c.getParent(), "a.jpg");
        Host.idleUntil(copy::exists);
        assertTrue(a.exists());

        // Tile 2 is d.png; moving it to row 0, DCIM/Camera, removes the original, drops the grid
        // to two tiles, and leaves a.jpg and clip.mp4 as the stored favourites.
        more(select(2), R.id.Move_item);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder)).performItemClick(null, 0, 0);
        File moved = new File(a.getParent(), "d.png");
        Host.idleUntil(() -> grid.getChildCount() == 2);
        assertTrue(moved.exists());
        assertFalse(d.exists());
        assertEquals("[a.jpg, clip.mp4]", favourites().toString());
    }

    /** The set-as chooser returns through a reload; the toolbar's sort stays in reach while selecting. */
    @Test
    public void aReloadOrASortEndsTheOpenSelection() throws Exception {
        // A pause and resume reloads the grid, which must clear the checks left by the first
        // selection before the tiles return.
        select(0);
        controller.pause().resume();
        Host.idleUntil(() -> grid.getCheckedItemCount() == 0 && grid.getChildCount() == 3);
        select(1);
        // Sorting while a selection is open must clear its checks too; a later select then starts
        // again with a count of one.
        fragment.sortMedia();
        Host.idle();
        assertEquals(0, grid.getCheckedItemCount());
        select(2);
        assertEquals("1 Selected", controller.get().mode.getTitle().toString());
    }

    @Test
    public void theSingleItemActionsTakeTheItemLeftChecked() throws Exception {
        // Tile 0 is checked and tile 1 is checked then unchecked, which leaves a.jpg alone for
        // Detail to name.
        select(0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Host.idle();
        more(controller.get().mode.getMenu(), R.id.Detail);
        assertEquals("a.jpg", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void noMediaShowsForNoFavouritesAndGoesWhenOneComesBack() throws Exception {
        // Every favourite is removed straight through the database and a resume reloads, so the
        // grid empties and rlNoMedia shows; adding one back and resuming again hides it.
        ImageDatabase db = new ImageDatabase(controller.get());
        ArrayList<MediaItem> all = db.getAllMedia();
        for (MediaItem item : all) {
            db.deleteMedia(item.getId());
        }
        controller.pause().resume();
        Host.idleUntil(() -> grid.getChildCount() == 0);
        View noMedia = fragment.getView().findViewById(R.id.rlNoMedia);
        assertEquals(View.VISIBLE, noMedia.getVisibility());
        db.addMedia(all.get(0));
        db.close();
        controller.pause().resume();
        Host.idleUntil(() -> grid.getChildCount() == 1);
        assertEquals(View.GONE, noMedia.getVisibility());
    }

    /** Albums: 0 is DCIM/Camera (a.jpg, b.jpg), 1 is Pictures/Trips. */
    @Test
    public void movesAndCopiesKeepEveryFileAndSayWhenTheyFail() throws Exception {
        // Row 0 is a.jpg's own folder: the move only has to show some toast, and the copy into the
        // same folder must report success with a.jpg still 30 bytes and three tiles.
        more(select(0), R.id.Move_item);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder)).performItemClick(null, 0, 0);
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        more(select(0), R.id.copy_item);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder)).performItemClick(null, 0, 0);
        Host.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Copy successful", ShadowToast.getTextOfLatestToast());
        assertEquals(30, a.length());
        assertEquals(3, grid.getChildCount());

        // A 5-byte a.jpg already in Trips makes the copy into row 1 report failure, and that file
        // keeps its 5 bytes.
        File other = image("Pictures/Trips", "a.jpg", time(2026, 1, 1), 5);
        more(select(0), R.id.copy_item);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder)).performItemClick(null, 1, 1);
        Host.idleUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Copy failed", ShadowToast.getTextOfLatestToast());
        assertEquals(5, other.length());

        // A plain file now stands where the gallery folder was, so the new album "New" can't be
        // made under it; the move must report failure and keep a.jpg.
        File gallery = MediaUtils.getGalleryFolder();
        gallery.delete();
        gallery.createNewFile();
        more(select(0), R.id.Move_item);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogCreateNew).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtNewAlbum)).setText("New");
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        Host.idleUntil(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("Move failed", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());
    }

    @Test
    public void hidingEveryFavouriteShowsNoMedia() throws Exception {
        // All three tiles are checked and sent to private; once the shared list is empty,
        // rlNoMedia must show.
        Menu menu = select(0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        more(menu, R.id.Add_to_private);
        Host.idleUntil(() -> AppData.mediaList.isEmpty());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.rlNoMedia).getVisibility());
    }

    @Test
    public void aDeleteChangesTheSharedListOnlyOnTheMainThread() throws Exception {
        // Straight after the delete action the shared list still holds three items, because the
        // removal waits for the main looper; only after idling does it drop to two.
        select(0).performIdentifierAction(R.id.menu_delete, 0);
        assertEquals(3, AppData.mediaList.size());
        Host.idleUntil(() -> grid.getChildCount() == 2);
        assertEquals(2, AppData.mediaList.size());
    }
}
