/*
 * Tests VideoFragment, and ImageFragment in one case, over two images and two videos that are
 * loaded into AppData before each fragment is shown. The show helper hosts a fragment and waits
 * for an expected tile count. select sets "flag", taps a tile, and checks that the flag went back
 * to "0", so one edit request starts only one selection. Tests then press the mode's menu and the
 * fragment's popupMenu and wait on the grid, the shared list, files or toasts.
 */
package app.favourite;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetia.photogallery.Classes.ShowImageActivity;
import com.bridetia.photogallery.ModelUtils.AppData;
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
import java.lang.reflect.Field;

import static com.bridetia.photogallery.MediaFixture.image;
import static com.bridetia.photogallery.MediaFixture.registerMediaStore;
import static com.bridetia.photogallery.MediaFixture.time;
import static com.bridetia.photogallery.MediaFixture.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {
    /**
     * c and e are the two videos, whose files the tests delete, move or inspect.
     */
    private File c, e;
    private ActivityController<Host> controller;
    private GridView grid;

    /** Images a.jpg, b.jpg; videos c.mp4 (10 Mar, 65 s) and e.mp4 (6 Feb, 5 s). */
    @Before
    public void setUp() throws Exception {
        registerMediaStore();
        com.bridetia.photogallery.MediaFixture.tasksInTurn();
        image("DCIM/Camera", "a.jpg", time(2026, 3, 20), 30);
        image("DCIM/Camera", "b.jpg", time(2026, 1, 15), 10);
        c = video("Pictures/Trips", "c.mp4", time(2026, 3, 10), 65000);
        e = video("DCIM/Camera", "e.mp4", time(2026, 2, 6), 5000);
        // Loading before show fills AppData.allMedia and the albums that the tabs and the folder
        // dialog's row indexes rely on.
        MediaUtils.loadMediaItems(RuntimeEnvironment.getApplication());
        MediaUtils.loadAlbums(RuntimeEnvironment.getApplication());
    }

    private VideoFragment show(VideoFragment fragment, int tiles) throws Exception {
        controller = Host.show(fragment);
        grid = fragment.getView().findViewById(R.id.gvVideo);
        // tiles is 2 for either tab here and 0 once both videos are deleted.
        Host.idleUntil(() -> grid.getChildCount() == tiles);
        return fragment;
    }

    private String duration(int index) {
        return ((TextView) grid.getChildAt(index).findViewById(R.id.txtvideoduration)).getText().toString();
    }

    /** Menu_edit, then a tap on the tile: the selection starts with it. */
    private Menu select(int index) {
        PreferenceHelper.setValue(controller.get(), "flag", "1");
        grid.performItemClick(grid.getChildAt(index), index, index);
        Host.idle();
        // The fragment must reset the flag to "0" once the tap has started the selection.
        assertEquals("0", PreferenceHelper.getValue(controller.get(), "flag"));
        return controller.get().mode.getMenu();
    }

    @Test
    public void showsVideosWithDurationsOpensOrPlaysThemAndSorts() throws Exception {
        VideoFragment fragment = show(new VideoFragment(), 2);
        // Newest first: c.mp4 at 65000 ms reads 01:05 and e.mp4 at 5000 ms reads 00:05.
        assertEquals("01:05", duration(0));
        assertEquals("00:05", duration(1));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());

        PreferenceHelper.setValue(controller.get(), "PlayVideoImd", "0");
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(AppData.EXTRA_POSITION, -1));
        assertEquals(e.getPath(), AppData.mediaList.get(1).getPath());

        // Ascending time puts e.mp4 first, so its 00:05 moves to tile 0.
        PreferenceHelper.setValue(controller.get(), "sortType", "Time asc (A-Z)");
        fragment.sortMedia();
        Host.idleUntil(() -> duration(0).equals("00:05"));
    }

    @Test
    public void aTabWithNoVideoSorts() throws Exception {
        c.delete();
        e.delete();
        // Sorting an empty tab must return without error and leave the shared list empty.
        show(new VideoFragment(), 0).sortMedia();
        assertTrue(AppData.mediaList.isEmpty());
    }

    /** PlayVideoImd is "1" from the first start on: it plays videos only. */
    @Test
    public void imageTabKeepsTheImagesAndOpensThemInTheViewer() throws Exception {
        // Only the two images reach the shared list, both with type 1, and tile 0 opens in the
        // viewer.
        show(new ImageFragment(), 2);
        assertEquals(2, AppData.mediaList.size());
        assertEquals(1, AppData.mediaList.get(0).getType());
        assertEquals(1, AppData.mediaList.get(1).getType());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra(AppData.EXTRA_POSITION, -1));
    }

    @Test
    public void selectionStartedByEditDeletesMovesAndDetailsTheSelectedVideo() throws Exception {
        VideoFragment fragment = show(new VideoFragment(), 2);
        // Tile 1 is e.mp4; Detail names it, then delete removes only that file and leaves c.mp4 as
        // the only item.
        Menu menu = select(1);
        menu.performIdentifierAction(R.id.icon_menu, 0);
        fragment.popupMenu.getMenu().performIdentifierAction(R.id.Detail, 0);
        assertEquals("e.mp4", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());

        menu.performIdentifierAction(R.id.menu_delete, 0);
        Host.idleUntil(() -> grid.getChildCount() == 1);
        assertFalse(e.exists());
        assertTrue(c.exists());
        assertEquals(c.getPath(), AppData.mediaList.get(0).getPath());

        // Moving c.mp4 into a new album "Clips" puts it under the gallery folder, and the wait
        // checks that the shared list points at the new path.
        select(0).performIdentifierAction(R.id.icon_menu, 0);
        fragment.popupMenu.getMenu().performIdentifierAction(R.id.Move_item, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogCreateNew).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtNewAlbum)).setText("Clips");
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        String moved = new File(MediaUtils.getGalleryFolder(), "Clips/c.mp4").getPath();
        Host.idleUntil(() -> AppData.mediaList.size() == 1 && moved.equals(AppData.mediaList.get(0).getPath()));
        assertFalse(c.exists());
    }

    /** e (tile 1) checked first, then c; unchecking e leaves c, which Detail then shows. */
    @Test
    public void actsOnTheVideoLeftCheckedAndKeepsOneMovedOrCopiedIntoItsOwnAlbum() throws Exception {
        VideoFragment fragment = show(new VideoFragment(), 2);
        Menu menu = select(1);
        // The grid's private touch mode must be back at rest, so no tap is still in progress when
        // the checks are changed by hand below.
        Field touchMode = AbsListView.class.getDeclaredField("mTouchMode");
        touchMode.setAccessible(true);
        assertEquals(-1, touchMode.getInt(grid)); // TOUCH_MODE_REST
        grid.setItemChecked(0, true);
        grid.setItemChecked(1, false);
        menu.performIdentifierAction(R.id.icon_menu, 0);
        fragment.popupMenu.getMenu().performIdentifierAction(R.id.Detail, 0);
        assertEquals("c.mp4", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());

        // The size of c.mp4 is kept to check that neither the copy nor the move changes the file.
        long size = c.length();
        String[] toasts = {"Copy successful", "Move successful"};
        int[] items = {R.id.copy_item, R.id.Move_item};
        for (int k = 0; k < 2; k++) {
            // Each round ends the previous mode and clears the toasts, so the wait sees only this
            // round's toast.
            controller.get().mode.finish();
            ShadowToast.reset();
            select(0).performIdentifierAction(R.id.icon_menu, 0);
            fragment.popupMenu.getMenu().performIdentifierAction(items[k], 0);
            ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder);
            // The folder dialog lists AppData.albums in order, so the Trips row, c.mp4's own
            // folder, is found by name.
            for (int i = 0; i < AppData.albums.size(); i++)
                if (AppData.albums.get(i).getName().equals("Trips"))
                    folders.performItemClick(null, i, i);
            // Copying or moving c.mp4 into its own album must report success, keep both tiles, and
            // leave the file's size unchanged.
            Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && grid.getChildCount() == 2);
            assertEquals(toasts[k], ShadowToast.getTextOfLatestToast());
            assertEquals(size, c.length());
        }
    }
}
