/*
 * Shared tests for the two screens that show one media grid, run by each subclass against its own
 * screen, intent, grid id, title and folder of the shown e.jpg. setUp builds the fixture files,
 * loads media and albums, sets the name-ascending order and waits for four tiles. Tests then drive
 * taps, long presses, the settings and sort popups and the selection bar, and check results in
 * AppData.mediaList, on disk, in the media store and in ImageDatabase. The selection is read
 * through the activity's private actionMode field: modeAction and more act on its menu, and
 * waitForSelectionEnd waits until it is null, which marks the end of an action's work.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.ImageDatabase;
import com.bridetia.photogallery.ModelUtils.MediaUtils;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.FileItem;
import model.MediaItem;

import static com.bridetia.photogallery.MediaFixture.forgetFileProviderRoots;
import static com.bridetia.photogallery.MediaFixture.await;
import static com.bridetia.photogallery.MediaFixture.image;
import static com.bridetia.photogallery.MediaFixture.registerMediaStore;
import static com.bridetia.photogallery.MediaFixture.time;
import static com.bridetia.photogallery.MediaFixture.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album screen and the moment screen share their grid, popups and selection actions; each
 * test here runs on both. Camera holds a.jpg, b.jpg, c.mp4 (March) and e.jpg (February); Trips
 * holds another e.jpg (March). Both screens therefore show a.jpg, b.jpg, c.mp4 and one e.jpg.
 */
public abstract class MediaGridScreenTest {
    Context context;
    Activity activity;
    GridView grid;
    /**
     * Fixture files kept for checks on disk: the three Camera files and the Trips folder.
     */
    File a, b, c, trips;

    /**
     * Intent the screen is started with, built by the subclass.
     */
    abstract Intent intent();

    abstract Class<? extends Activity> screen();

    abstract int gridId();

    abstract String title();

    /** The folder of the e.jpg the screen shows. */
    abstract String shownE();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        com.bridetia.photogallery.MediaFixture.tasksInTurn();
        // FileProvider keeps the roots it saw first; every test has a new storage folder.
        forgetFileProviderRoots();
        registerMediaStore();
        // Sizes in bytes matter to the sort and detail tests: a 30, b 10, e 5, and the video's
        // file has 28 bytes while its duration is 65000 ms.
        a = image("DCIM/Camera", "a.jpg", time(2026, 3, 20), 30);
        b = image("DCIM/Camera", "b.jpg", time(2026, 3, 15), 10);
        c = video("DCIM/Camera", "c.mp4", time(2026, 3, 10), 65000);
        image("DCIM/Camera", "e.jpg", time(2026, 2, 1), 5);
        trips = image("Pictures/Trips", "e.jpg", time(2026, 3, 5), 5).getParentFile();
        MediaUtils.loadMediaItems(context);
        MediaUtils.loadAlbums(context);
        // A known stored order makes the first listing name ascending, a, b, c, e, whatever an
        // earlier test stored.
        PreferenceHelper.setValue(context, "sortType", "Name asc (A-Z)");
        activity = Robolectric.buildActivity(screen(), intent()).setup().get();
        grid = (GridView) activity.findViewById(gridId());
        // Tiles load asynchronously, so setUp waits until all four are on the grid.
        await(() -> grid.getChildCount() == 4);
    }

    @Test
    public void showsItsItemsInTheStoredOrderWithThumbnailsAndDurations() {
        assertEquals("[a.jpg, b.jpg, c.mp4, e.jpg]", names());
        assertEquals(shownE(), AppData.mediaList.get(3).getFolderPath());
        assertEquals(title(), ((TextView) activity.findViewById(R.id.txtToolbarTitle)).getText().toString());
        for (int i = 0; i < 4; i++) {
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.imgView)).getDrawable());
            // Only the video, third under name order, shows the video mark.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, grid.getChildAt(i).findViewById(R.id.imgVideo).getVisibility());
        }
        assertEquals("01:05", ((TextView) grid.getChildAt(2).findViewById(R.id.txtvideoduration)).getText().toString());
    }

    @Test
    public void settingsPopupSortReSortsByEachChoice() {
        int[] buttons = {R.id.rbsizeasc, R.id.rbTimedesc, R.id.rbTitledesc, R.id.rbsizedesc, R.id.rbTimeasc, R.id.rbTitleasc};
        // Each expected order follows from the sizes and times: size ascending gives e 5, b 10, c
        // 28, a 30; newest first gives a, b, c, e; and time ascending equals name descending.
        String[] orders = {"[e.jpg, b.jpg, c.mp4, a.jpg]", "[a.jpg, b.jpg, c.mp4, e.jpg]", "[e.jpg, c.mp4, b.jpg, a.jpg]",
                "[a.jpg, c.mp4, b.jpg, e.jpg]", "[e.jpg, c.mp4, b.jpg, a.jpg]", "[a.jpg, b.jpg, c.mp4, e.jpg]"};
        int checked = R.id.rbTitleasc;
        for (int i = 0; i < buttons.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.icon_menu);
            PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            settings.getContentView().findViewById(R.id.Sort).performClick();
            PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertFalse(settings.isShowing());
            // Each time the popup opens it must check the choice made on the previous pass,
            // starting from the name ascending of setUp.
            assertEquals(checked, ((RadioGroup) sort.getContentView().findViewById(R.id.rgSortType)).getCheckedRadioButtonId());
            sort.getContentView().findViewById(buttons[i]).performClick();
            assertFalse(sort.isShowing());
            assertEquals(orders[i], names());
            checked = buttons[i];
        }
    }

    @Test
    public void tapOpensTheViewerOrPlaysTheVideoAndTheMenuOpensTheSlideshow() {
        tap(1);
        assertOpened(ShowImageActivity.class, 1);
        PreferenceHelper.setValue(context, "PlayVideoImd", "1");
        tap(2);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // With PlayVideoImd "1" a video tap hands the file to an outside player through a provider
        // URI; with "0" it opens the viewer like an image.
        assertEquals("content://com.bridetia.photogallery.provider/external/DCIM/Camera/c.mp4", play.getData().toString());
        PreferenceHelper.setValue(context, "PlayVideoImd", "0");
        tap(2);
        assertOpened(ShowImageActivity.class, 2);
        shadowOf(activity).clickMenuItem(R.id.menu_slide_show);
        assertOpened(ImageSlideShowActivity.class, 0);
    }

    @Test
    public void deleteRemovesFilesRowsAndFavouritesAndClosesWhenEmpty() throws Exception {
        ImageDatabase db = new ImageDatabase(context);
        // a is stored in the database first, so the delete can be checked to remove it there too.
        db.addMedia(AppData.mediaList.get(0));
        longPress(0);
        tap(1);
        // Long press checks a, and a tap while selecting adds b, so two items are checked.
        assertEquals(2, grid.getCheckedItemCount());
        modeAction(R.id.menu_delete);
        assertFalse(a.exists() || b.exists());
        assertFalse(storePaths().contains(a.getPath()) || storePaths().contains(b.getPath()));
        assertEquals(0, db.getAllMedia().size());
        assertEquals("[c.mp4, e.jpg]", names());
        assertEquals(2, grid.getAdapter().getCount());
        // Two items remain, so the screen stays open; deleting the rest with Select All must
        // finish it.
        assertFalse(activity.isFinishing());

        longPress(0);
        more(R.id.select_all);
        modeAction(R.id.menu_delete);
        assertFalse(c.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteOfAFileGoneFromDiskSaysItFailedAndKeepsIt() throws Exception {
        // b is removed from disk behind the screen's back, so deleting it fails and the list keeps
        // all four names.
        b.delete();
        longPress(1);
        modeAction(R.id.menu_delete);
        assertEquals("Delete failed", ShadowToast.getTextOfLatestToast());
        assertEquals("[a.jpg, b.jpg, c.mp4, e.jpg]", names());
    }

    @Test
    public void shareSendsTheSelectionAsProviderUris() throws Exception {
        editThenTap(0);
        tap(2);
        modeAction(R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The URIs come in selection order, a then c, each as a provider URI.
        assertEquals("[content://com.bridetia.photogallery.provider/external/DCIM/Camera/a.jpg, "
                + "content://com.bridetia.photogallery.provider/external/DCIM/Camera/c.mp4]", uris.toString());
    }

    @Test
    public void copyToAnAlbumOrANewAlbumKeepsTheOriginals() throws Exception {
        editThenTap(0);
        more(R.id.copy_item);
        assertEquals("Copy To", dialogText(R.id.txtTitleBottomSheet));
        chooseFolder("Trips");
        assertTrue(new File(trips, "a.jpg").exists() && a.exists());

        editThenTap(1);
        more(R.id.copy_item);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogCreateNew).performClick();
        Dialog named = ShadowDialog.getLatestDialog();
        EditText name = (EditText) named.findViewById(R.id.txtNewAlbum);
        named.findViewById(R.id.txtDialogConfirm).performClick();
        // Confirming with an empty name sets an error on the field; a real name creates that album
        // under the gallery folder and copies b into it.
        assertNotNull(name.getError());
        name.setText("Holiday");
        named.findViewById(R.id.txtDialogConfirm).performClick();
        waitForSelectionEnd();
        assertTrue(new File(MediaUtils.getGalleryFolder(), "Holiday/b.jpg").exists() && b.exists());
        // A copy leaves the shown list as it was.
        assertEquals("[a.jpg, b.jpg, c.mp4, e.jpg]", names());
    }

    @Test
    public void moveCopiesAndRemovesTheOriginal() throws Exception {
        MediaItem moved = AppData.mediaList.get(0);
        editThenTap(0);
        more(R.id.Move_item);
        assertEquals("Move To", dialogText(R.id.txtTitleBottomSheet));
        chooseFolder("Trips");
        assertTrue(new File(trips, "a.jpg").exists());
        assertFalse(a.exists() || storePaths().contains(a.getPath()));
        assertEquals("[b.jpg, c.mp4, e.jpg]", names());
        assertEquals(3, grid.getAdapter().getCount());
        // The moved item is gone from both the shown list and AppData.allMedia.
        assertFalse(AppData.allMedia.contains(moved));
    }

    /** Onto itself nothing is done; onto another file of that name nothing is done, and it says so. */
    @Test
    public void copyOrMoveOntoItselfOrATakenNameKeepsBothFiles() throws Exception {
        for (int action : new int[]{R.id.copy_item, R.id.Move_item}) {
            editThenTap(0);
            more(action);
            chooseFolder("Camera");
            // a keeps its 30 bytes after both copy and move into its own folder.
            assertEquals(30, a.length());
        }
        assertEquals("[a.jpg, b.jpg, c.mp4, e.jpg]", names());
        File shown = new File(shownE(), "e.jpg");
        // Whichever e.jpg the screen shows, the other one is in the other folder, so sending the
        // shown one there meets a taken name.
        File other = new File(shownE().equals(trips.getPath()) ? a.getParentFile() : trips, "e.jpg");
        String[] said = {"Copy failed", "Move failed"};
        int[] actions = {R.id.copy_item, R.id.Move_item};
        for (int i = 0; i < 2; i++) {
            editThenTap(3);
            more(actions[i]);
            chooseFolder(other.getParentFile().getName());
            assertEquals(said[i], ShadowToast.getTextOfLatestToast());
            assertTrue(shown.exists() && other.exists());
        }
    }

    @Test
    public void addToPrivateKeepsAHiddenCopyAndARecord() throws Exception {
        editThenTap(1);
        more(R.id.Add_to_private);
        waitForSelectionEnd();
        // The original leaves disk, media store and list; the record keeps its old path and points
        // at a hidden copy.
        assertFalse(b.exists() || storePaths().contains(b.getPath()));
        assertEquals("[a.jpg, c.mp4, e.jpg]", names());
        List<FileItem> hidden = new ImageDatabase(context).getAllItems();
        assertEquals(1, hidden.size());
        assertEquals(b.getPath(), hidden.get(0).getPath());
        File copy = new File(hidden.get(0).getPrivatePath());
        // The copy stays in the same folder under a name without a dot, holds all 10 bytes and is
        // not in the media store.
        assertTrue(copy.exists() && copy.getParent().equals(b.getParent()) && !copy.getName().contains("."));
        assertEquals(10, copy.length());
        assertFalse(storePaths().contains(copy.getPath()));
    }

    @Test
    public void renameRefusesAnEmptyNameAndKeepsTheExtension() throws Exception {
        editThenTap(0);
        more(R.id.Rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = (EditText) dialog.findViewById(R.id.txtRename);
        // The field starts with the name without its extension.
        assertEquals("a", text.getText().toString());
        text.setText("");
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        assertNotNull(text.getError());
        assertTrue(dialog.isShowing() && a.exists());
        text.setText("b");
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        // Renaming a to b would clash with b.jpg, so a toast is shown, the dialog stays and b
        // keeps its 10 bytes.
        assertEquals("Try different name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing() && a.exists() && b.length() == 10);
        text.setText("sea");
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        assertFalse(dialog.isShowing() || a.exists());
        File sea = new File(a.getParent(), "sea.jpg");
        assertTrue(sea.exists());
        assertEquals(sea.getPath(), AppData.mediaList.get(0).getPath());
        // A good name keeps the extension, so a becomes sea.jpg, and both the list and the media
        // store follow.
        assertTrue(storePaths().contains(sea.getPath()) && !storePaths().contains(a.getPath()));
    }

    @Test
    public void detailShowsNameTimeSizeAndPathAndNoSizeOfAVideo() throws Exception {
        editThenTap(0);
        // A second item checked and unchecked again leaves the first the one acted on.
        tap(2);
        tap(2);
        more(R.id.Detail);
        assertEquals("a.jpg", dialogText(R.id.txtTitle));
        assertEquals("March 20, 2026 12:00:00 PM", dialogText(R.id.txtTime));
        assertEquals("30 B", dialogText(R.id.txtSize));
        assertEquals(a.getAbsolutePath(), dialogText(R.id.txtPath));
        // An image's detail shows the width row.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.rlWidth).getVisibility());
        // The dialogs take most of the screen's width, so that no line or button is squeezed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth() > grid.getWidth() * 9 / 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogClose).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(0);
        editThenTap(2);
        // The tap that starts a selection leaves the grid at rest (AbsListView.TOUCH_MODE_REST).
        assertEquals(-1, (int) ReflectionHelpers.getField(grid, "mTouchMode"));
        more(R.id.Detail);
        assertEquals("c.mp4", dialogText(R.id.txtTitle));
        assertEquals("28 B", dialogText(R.id.txtSize));
        // A video's detail hides both the width and height rows but still shows its file size, 28
        // B.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.rlWidth).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.rlHeight).getVisibility());
    }

    @Test
    public void setAsThenSelectAllAndDeselect() throws Exception {
        editThenTap(0);
        Menu menu = more(R.id.SetAs);
        // With one item selected, Rename is offered.
        assertTrue(menu.findItem(R.id.Rename).isVisible());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Set As starts a chooser that wraps an ATTACH_DATA intent carrying the file URI of a.
        assertEquals(Uri.fromFile(a), setAs.getData());

        // The title is read from the popup built before the click, so it shows the label from when
        // one item was selected.
        assertEquals("Select All", more(R.id.select_all).findItem(R.id.select_all).getTitle());
        assertEquals(4, grid.getCheckedItemCount());
        menu = more(R.id.select_all);
        assertEquals("DeSelect", menu.findItem(R.id.select_all).getTitle());
        assertFalse(menu.findItem(R.id.Rename).isVisible());
        assertEquals(0, grid.getCheckedItemCount());
        // Once all four are checked the entry reads DeSelect and Rename is hidden; picking it
        // unchecks everything and ends the selection, so actionMode is null.
        assertEquals(null, ReflectionHelpers.getField(activity, "actionMode"));
    }

    /**
     * Names of AppData.mediaList in list order, the order the grid shows.
     */
    String names() {
        List<String> names = new ArrayList<>();
        for (MediaItem item : AppData.mediaList) {
            names.add(new File(item.getPath()).getName());
        }
        return names.toString();
    }

    List<String> storePaths() {
        List<String> paths = new ArrayList<>();
        // Paths from the _data column of the external media store, to check what the store still
        // lists after an action.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_data"}, null, null, null);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }

    void assertOpened(Class<?> screen, int position) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing position extra fail the check.
        assertEquals(position, intent.getIntExtra(AppData.EXTRA_POSITION, -1));
    }

    String dialogText(int id) {
        return PrivateFixture.text(ShadowDialog.getLatestDialog(), id);
    }

    void tap(int position) {
        // Passing position as both position and id stands for a tap on that tile; idling then runs
        // any work it posted.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void editThenTap(int position) {
        // Edit first, so that the tap starts a selection instead of opening a viewer.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        tap(position);
    }

    void longPress(int position) {
        View child = grid.getChildAt(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held for twice the long-press timeout so the long press fires before
        // ACTION_UP is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An action of the selection bar; a task it starts is waited for. */
    void modeAction(int id) throws Exception {
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        mode.getMenu().performIdentifierAction(id, 0);
        waitForSelectionEnd();
    }

    /** Opens the selection's more-popup and picks an entry; returns the popup's menu. */
    Menu more(int id) {
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        // icon_menu in the selection bar opens the popup whose entries the tests pick.
        mode.getMenu().performIdentifierAction(R.id.icon_menu, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(id, 0);
        return popup.getMenu();
    }

    void chooseFolder(String name) throws Exception {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter instead of read from the list's children, so a
            // folder is found even if the list has not laid it out.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.txtFolderName)).getText().toString().equals(name)) {
                list.performItemClick(row, i, i);
            }
        }
        // A folder choice starts the copy or move, whose end is waited for.
        waitForSelectionEnd();
    }

    void waitForSelectionEnd() throws Exception {
        // actionMode goes back to null when the selection ends, which the tests use as the sign
        // that the action has finished.
        await(() -> ReflectionHelpers.getField(activity, "actionMode") == null);
    }
}
