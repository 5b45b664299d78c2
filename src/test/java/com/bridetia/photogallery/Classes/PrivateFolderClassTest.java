/*
 * Drives PrivateFolderClass over three private images that setUp creates with hide. Tests open the
 * folder either straight after the PIN screen or as a later visit that shows the PIN pad. They
 * select grid cells through edit mode and the action mode's popup, then check the shared
 * AppData.privateItems list, the hidden files, the database records, toasts and broadcasts.
 * Deletes and restores run in the background, so results are polled with await on their toasts,
 * and grid waits until the adapter shows one child per item.
 */
package com.bridetia.photogallery.Classes;

import android.app.Dialog;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.bridetia.photogallery.ModelUtils.*;
import com.bridetia.photogallery.PrivateLockModule.PinView;
import com.bridetia.photogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import model.FileItem;

import static com.bridetia.photogallery.MediaFixture.await;
import static com.bridetia.photogallery.MediaFixture.image;
import static com.bridetia.photogallery.MediaFixture.time;
import static com.bridetia.photogallery.Classes.PrivateFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A wide screen, so the action mode shows its items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp")
public class PrivateFolderClassTest {
    private Context context;
    /**
     * folder is the original camera folder that holds the hidden copies and receives restored
     * files.
     */
    private File folder;
    /**
     * The absolute paths of the hidden copies of a.jpg, b.jpg and c.jpg.
     */
    private String hiddenA, hiddenB, hiddenC;

    /** a.jpg: 3 Mar, 20 bytes; b.jpg: 1 Mar, 30 bytes; c.jpg: 2 Mar, 10 bytes. */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        com.bridetia.photogallery.MediaFixture.tasksInTurn();
        // AppData.privateItems is static, so it is reset here to keep one test's items out of the
        // next.
        AppData.privateItems = new ArrayList<>();
        File a = image("DCIM/Camera", "a.jpg", 0, 20);
        folder = a.getParentFile();
        // Each hide leaves only hiddenA, hiddenB and hiddenC on disk, with one record each
        // carrying its original name, time and byte size.
        hiddenA = hide(context, a, 1, time(2026, 3, 3), "hiddenA");
        hiddenB = hide(context, image("DCIM/Camera", "b.jpg", 0, 30), 1, time(2026, 3, 1), "hiddenB");
        hiddenC = hide(context, image("DCIM/Camera", "c.jpg", 0, 10), 1, time(2026, 3, 2), "hiddenC");
    }

    private PrivateFolderClass open(boolean fromPinLock) {
        // Opening with frompinlock true shows the grid at once, while false makes the screen ask
        // for the stored PIN first.
        Intent intent = new Intent(context, PrivateFolderClass.class).putExtra("frompinlock", fromPinLock);
        return Robolectric.buildActivity(PrivateFolderClass.class, intent).setup().get();
    }

    private static GridView grid(PrivateFolderClass activity) throws Exception {
        final GridView grid = activity.findViewById(R.id.gvPrivate);
        // Items load in the background, so the grid is only ready once it has an adapter and one
        // child per item in privateItems.
        await(() -> grid.getAdapter() != null && grid.getChildCount() == AppData.privateItems.size());
        return grid;
    }

    /** First letters of the items' names, in list order. */
    private static String names() {
        StringBuilder names = new StringBuilder();
        for (FileItem item : AppData.privateItems) {
            // Names come from each item's original path, so a restored or renamed item shows up
            // here as its new first letter.
            names.append(new File(item.getPath()).getName().charAt(0));
        }
        return names.toString();
    }

    /** Edit, then taps: the first tap starts the selection, the others add to it. */
    private static void select(PrivateFolderClass activity, int... positions) throws Exception {
        GridView grid = grid(activity);
        // Edit mode must start before the clicks so that the first tap begins a selection instead
        // of opening the item.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        for (int p : positions) {
            grid.performItemClick(grid.getChildAt(p), p, p);
        }
        // menu_public only exists once the action mode has inflated its items.
        await(() -> activity.findViewById(R.id.menu_public) != null);
    }

    /** The selection's more-button, then one entry of its popup. */
    private static void popup(PrivateFolderClass activity, int itemId) {
        activity.findViewById(R.id.icon_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the chosen item, which stands in for a tap
        // on the menu row.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void laterVisitShowsPinPadAndForgetPasswordAfterThreeWrongTries() throws Exception {
        // A saved PIN, a first-run flag of "1" and a question with its answer make this open as a
        // later visit, so the pad guards the folder.
        PreferenceHelper.setValue(context, "pinLock", "1234");
        PreferenceHelper.setValue(context, AppData.KEY_FIRST_RUN, "1");
        PreferenceHelper.setValue(context, "securityQue", "In which city were you born?");
        PreferenceHelper.setValue(context, "securityAns", "Paris");
        PrivateFolderClass activity = open(false);
        PinView pinView = activity.findViewById(R.id.pinView);
        View lock = activity.findViewById(R.id.rlPin);
        View forget = activity.findViewById(R.id.txtForgetPass);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(View.VISIBLE, lock.getVisibility());
        // While locked the slideshow item stays hidden, and no items are listed.
        assertFalse(menu.findItem(R.id.menu_slide_show).isVisible());

        type(pinView, "1111");
        type(pinView, "4321");
        // After two wrong PINs the forget link is still hidden. It appears with the third wrong
        // entry, and the folder stays locked.
        assertEquals(View.GONE, forget.getVisibility());
        type(pinView, "0000");
        assertEquals(View.VISIBLE, forget.getVisibility());
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(AppData.privateItems.isEmpty());

        forget.performClick();
        assertEquals("In which city were you born?", text(activity, R.id.edtQue));
        EditText answer = activity.findViewById(R.id.edtPass);
        answer.setText("London");
        activity.findViewById(R.id.btnDone).performClick();
        // A wrong answer leaves txtPass empty, while the stored answer shows the stored PIN.
        assertEquals("", text(activity, R.id.txtPass));
        answer.setText("Paris");
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals("Your password is :- 1234", text(activity, R.id.txtPass));

        activity.findViewById(R.id.btnBack).performClick();
        // After going back, the correct PIN hides the overlay, loads the three items and shows the
        // slideshow item.
        type(pinView, "1234");
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(3, grid(activity).getChildCount());
        assertTrue(menu.findItem(R.id.menu_slide_show).isVisible());
    }

    @Test
    public void listsThumbnailsOfHiddenCopiesAndSortsBySixChoices() throws Exception {
        PrivateFolderClass activity = open(true);
        ImageView thumb = grid(activity).getChildAt(0).findViewById(R.id.imgView);
        assertNotNull(thumb.getDrawable());
        // The thumbnail is loaded from the hidden copy's path, which the tag's model field shows.
        assertEquals(hiddenA, ReflectionHelpers.getField(thumb.getTag(), "model"));

        int[] buttons = {R.id.rbTitleasc, R.id.rbTitledesc, R.id.rbTimeasc, R.id.rbTimedesc, R.id.rbsizeasc, R.id.rbsizedesc};
        // Expected orders, traced from setUp: by time ascending b, c, a gives "bca", and by size
        // ascending c (10 bytes), a (20), b (30) gives "cab".
        String[] orders = {"abc", "cba", "bca", "acb", "cab", "bac"};
        for (int i = 0; i < buttons.length; i++) {
            // Each choice needs the settings popup, then its Sort entry, and only then is
            // sortPopup created with the radio choices.
            shadowOf(activity).clickMenuItem(R.id.icon_menu);
            PopupWindow settings = ReflectionHelpers.getField(activity, "settingsPopup");
            settings.getContentView().findViewById(R.id.Sort).performClick();
            PopupWindow sort = ReflectionHelpers.getField(activity, "sortPopup");
            TextView choice = sort.getContentView().findViewById(buttons[i]);
            choice.performClick();
            assertEquals(orders[i], names());
            // The stored sort type is the chosen button's label, and picking a choice closes the
            // sort popup.
            assertEquals(choice.getText().toString(), PreferenceHelper.getValue(context, "privatesortType"));
            assertFalse(sort.isShowing());
        }
    }

    @Test
    public void anEmptyFolderShowsNoMediaAndSorts() {
        ImageDatabase db = new ImageDatabase(context);
        // Deleting every record leaves the folder with nothing to list.
        for (FileItem item : db.getAllItems()) {
            db.deleteItem(item.getId());
        }
        db.close();
        PrivateFolderClass activity = open(true);
        // Idling the main looper runs the posted load, after which the no-media layout is shown.
        // Sorting still works and is saved on an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlNoMedia).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.icon_menu);
        ReflectionHelpers.<PopupWindow>getField(activity, "settingsPopup").getContentView().findViewById(R.id.Sort).performClick();
        ReflectionHelpers.<PopupWindow>getField(activity, "sortPopup").getContentView().findViewById(R.id.rbTitleasc).performClick();
        assertEquals("Name asc (A-Z)", PreferenceHelper.getValue(context, "privatesortType"));
    }

    @Test
    public void deletesAndRestoresTheSelection() throws Exception {
        PrivateFolderClass activity = open(true);
        select(activity, 0);
        assertEquals(-1, (int) ReflectionHelpers.getField(grid(activity), "mTouchMode"));
        activity.findViewById(R.id.menu_delete).performClick();
        // Delete asks for confirmation first, and only the dialog's confirm button starts the
        // removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        await(() -> "Delete successful".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(hiddenA).exists());
        // The list was "acb", newest first, so deleting position 0 removes a.
        assertEquals("cb", names());

        select(activity, 0);
        // Position 0 is now c, and making it public copies it back to its original path with its
        // 10 bytes and removes the hidden copy.
        activity.findViewById(R.id.menu_public).performClick();
        await(() -> "Remove from private".equals(ShadowToast.getTextOfLatestToast()));
        File restored = new File(folder, "c.jpg");
        assertEquals(10, restored.length());
        assertFalse(new File(hiddenC).exists());
        assertEquals("b", names());
        ImageDatabase db = new ImageDatabase(context);
        // Only b's record remains, so both the delete and the restore removed their rows.
        assertEquals(hiddenB, db.getAllItems().get(0).getPrivatePath());
        assertEquals(1, db.getAllItems().size());
        // The restore broadcasts a media-scanner request for the restored file, so the gallery
        // picks it up.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(restored), scan.getData());
        assertEquals(1, grid(activity).getChildCount());
    }

    @Test
    public void restoreOrDeleteThatFailsKeepsTheItemAndSaysSo() throws Exception {
        PrivateFolderClass activity = open(true);
        // A directory at a.jpg's original path makes the copy back fail.
        assertTrue(new File(folder, "a.jpg").mkdir());
        select(activity, 0);
        activity.findViewById(R.id.menu_public).performClick();
        await(() -> "Remove from private failed".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the item stays listed in place, its hidden copy stays on disk and all three
        // records remain.
        assertEquals("acb", names());
        assertTrue(new File(hiddenA).exists());
        assertEquals(3, new ImageDatabase(context).getAllItems().size());

        assertTrue(new File(hiddenB).delete());
        // Position 2 is b. Its hidden copy was removed just above, so deleting it fails and the
        // list is unchanged.
        select(activity, 2);
        activity.findViewById(R.id.menu_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        await(() -> "Delete failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("acb", names());
    }

    @Test
    public void popupDetailSetAsRenameAndSelectAll() throws Exception {
        // Writing a real 30 by 20 PNG over hiddenA lets the detail dialog read the width and
        // height.
        png(hiddenA, 30, 20);
        // taken.jpg already exists in the folder, so renaming a to "taken" collides and is
        // refused.
        image("DCIM/Camera", "taken.jpg", 0, 1);
        PrivateFolderClass activity = open(true);
        select(activity, 0);

        popup(activity, R.id.Detail);
        Dialog detail = ShadowDialog.getLatestDialog();
        // The title shows the original name, while the path and size come from the hidden copy.
        assertEquals("a.jpg", text(detail, R.id.txtTitle));
        assertEquals(new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date(time(2026, 3, 3))), text(detail, R.id.txtTime));
        assertEquals(new File(hiddenA).length() + " B", text(detail, R.id.txtSize));
        assertEquals("30", text(detail, R.id.txtWidth));
        assertEquals("20", text(detail, R.id.txtHeight));
        assertEquals(hiddenA, text(detail, R.id.txtPath));

        popup(activity, R.id.SetAs);
        // Set as wraps an ATTACH_DATA intent for the hidden file's URI in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(new File(hiddenA)), setAs.getData());

        popup(activity, R.id.Rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.txtRename);
        // The rename field shows the name without its extension, and the new path keeps ".jpg" in
        // the original folder.
        assertEquals("a", name.getText().toString());
        name.setText("taken");
        rename.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals("Try different name", ShadowToast.getTextOfLatestToast());
        name.setText("holiday");
        rename.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals(new File(folder, "holiday.jpg").getAbsolutePath(), AppData.privateItems.get(0).getPath());
        assertFalse(rename.isShowing());

        GridView grid = grid(activity);
        // Select all works as a toggle. The first press checks all three items, and the second
        // clears them and ends the action mode.
        popup(activity, R.id.select_all);
        assertEquals(3, grid.getCheckedItemCount());
        popup(activity, R.id.select_all);
        assertEquals(0, grid.getCheckedItemCount());
        assertNull(ReflectionHelpers.getField(activity, "actionMode"));
    }
}
