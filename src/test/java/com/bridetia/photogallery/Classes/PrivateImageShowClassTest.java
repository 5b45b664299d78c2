/*
 * Drives the private-item viewer under Robolectric over three hidden files, two images and a
 * video. setUp reads their records from ImageDatabase into AppData.privateItems, so position 0 is
 * a.jpg, 1 is b.jpg and 2 is v.mp4. Each test starts the activity by position, either through show
 * or from a tap in PrivateFolderClass, then clicks toolbar buttons or popup items. It then checks
 * files on disk, the shared list, the database, toasts and started intents. Work that finishes off
 * the main thread is waited for with await.
 */
package com.bridetia.photogallery.Classes;

import android.app.Dialog;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.*;

import com.bridetia.photogallery.ModelUtils.*;
import com.bridetia.photogallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static com.bridetia.photogallery.MediaFixture.await;
import static com.bridetia.photogallery.MediaFixture.image;
import static com.bridetia.photogallery.MediaFixture.time;
import static com.bridetia.photogallery.MediaFixture.video;
import static com.bridetia.photogallery.Classes.PrivateFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateImageShowClassTest {
    private Context context;
    private File folder;
    private String hiddenA, hiddenB;

    /** a.jpg and b.jpg (images), v.mp4 (a video), all hidden. */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // FileProvider caches resolved roots statically, and clearing them lets content URIs point
        // into this test's own storage folder, as the edit test checks.
        com.bridetia.photogallery.MediaFixture.forgetFileProviderRoots();
        File a = image("DCIM/Camera", "a.jpg", 0, 20);
        folder = a.getParentFile();
        // hide returns the path of the hidden copy, which sits in the same folder under the given
        // name; the 20-byte size of a.jpg is what the restore test expects to come back.
        hiddenA = hide(context, a, 1, time(2026, 3, 3), "hiddenA");
        hiddenB = hide(context, image("DCIM/Camera", "b.jpg", 0, 30), 1, time(2026, 3, 2), "hiddenB");
        hide(context, video("DCIM/Camera", "v.mp4", 0, 5000), 3, time(2026, 3, 1), "hiddenV");
        ImageDatabase db = new ImageDatabase(context);
        // Tests index this list by the position extra and compare its size with the database after
        // each change.
        AppData.privateItems = db.getAllItems();
        db.close();
    }

    private PrivateImageShowClass show(int position) {
        Intent intent = new Intent(context, PrivateImageShowClass.class).putExtra(AppData.EXTRA_POSITION, position);
        return Robolectric.buildActivity(PrivateImageShowClass.class, intent).setup().get();
    }

    /**
     * Opens the popup from the toolbar icon, then hands the chosen item straight to the popup's
     * listener, because the shadow exposes the latest PopupMenu rather than drawn rows to tap.
     */
    private static void popup(PrivateImageShowClass activity, int itemId) {
        shadowOf(activity).clickMenuItem(R.id.icon_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void tapOnPrivateItemPagesWithFileNamesAsTitle() throws Exception {
        // Emptied so that the folder screen's own load, not setUp, fills the list the viewer then
        // pages through.
        AppData.privateItems = new ArrayList<>();
        Intent open = new Intent(context, PrivateFolderClass.class).putExtra("frompinlock", true);
        PrivateFolderClass folderScreen = Robolectric.buildActivity(PrivateFolderClass.class, open).setup().get();
        GridView grid = folderScreen.findViewById(R.id.gvPrivate);
        // The grid fills in the background, so the tap waits until all three cells exist.
        await(() -> grid.getChildCount() == 3);
        // Tapping cell 1 (b.jpg) makes the folder screen start the viewer, and that started
        // intent, with its position extra, is replayed to build it.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent tap = shadowOf(folderScreen).getNextStartedActivity();

        PrivateImageShowClass activity = Robolectric.buildActivity(PrivateImageShowClass.class, tap).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.jpg", text(activity, R.id.txtToolbarTitle));
        // Paging to 2 must retitle the toolbar with the video's original name, not its hidden one.
        pager.setCurrentItem(2);
        assertEquals("v.mp4", text(activity, R.id.txtToolbarTitle));
    }

    @Test
    public void restoresThenDeletesTheShownItemAndClosesWhenNoneLeft() throws Exception {
        Intent intent = new Intent(context, PrivateImageShowClass.class).putExtra(AppData.EXTRA_POSITION, 0);
        ActivityController<PrivateImageShowClass> controller = Robolectric.buildActivity(PrivateImageShowClass.class, intent).setup();
        PrivateImageShowClass activity = controller.get();
        // llPublic restores the shown item. The test expects a.jpg back at 20 bytes, the hidden
        // copy gone, one record fewer in both list and table, and a broadcast carrying the
        // restored file's Uri.
        activity.findViewById(R.id.llPublic).performClick();
        // The restore ends off the main thread, and its toast marks when the other checks may run.
        await(() -> "Remove from private".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, new File(folder, "a.jpg").length());
        assertFalse(new File(hiddenA).exists());
        assertEquals(2, AppData.privateItems.size());
        assertEquals(2, new ImageDatabase(context).getAllItems().size());
        assertEquals(Uri.fromFile(new File(folder, "a.jpg")), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());

        // Two items remain after the restore, and each pass deletes the shown one through the
        // confirm dialog. So left counts 1 then 0, and list and table must agree each time.
        for (int left = 1; left >= 0; left--) {
            activity.findViewById(R.id.llDelete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
            assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
            assertEquals(left, AppData.privateItems.size());
            assertEquals(left, new ImageDatabase(context).getAllItems().size());
        }
        // Emptying the list makes the viewer finish.
        assertFalse(new File(hiddenB).exists());
        assertTrue(activity.isFinishing());
        // Fetched before destroy so the test can see afterwards that destroying closed it.
        SQLiteDatabase records = ReflectionHelpers.<ImageDatabase>getField(activity, "dbHelper").getWritableDatabase();
        controller.pause().stop().destroy();
        assertFalse(records.isOpen());
    }

    @Test
    public void editsAnImageThroughTheFileProviderButRefusesAVideo() {
        PrivateImageShowClass activity = show(0);
        activity.findViewById(R.id.llEdit).performClick();
        // The started activity is a chooser, and the edit intent rides in its EXTRA_INTENT.
        Intent edit = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The hidden copy is shared through the provider's external root, and the read grant lets
        // the editor open it.
        assertEquals("content://com.bridetia.photogallery.provider/external/DCIM/Camera/hiddenA", edit.getData().toString());
        assertTrue((edit.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page 2 is the video, which is refused with a toast and no started activity.
        activity.findViewById(R.id.llEdit).performClick();
        assertEquals("video can not edit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void popupOpensSlideshowDetailSetAsRenameAndSetting() throws Exception {
        // A real 40 by 10 PNG over b's hidden copy gives the detail dialog dimensions to read.
        png(hiddenB, 40, 10);
        PrivateImageShowClass activity = show(1);

        popup(activity, R.id.slideshow);
        Intent slideshow = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideShowPrivateImageActivity.class.getName(), slideshow.getComponent().getClassName());
        assertEquals(1, slideshow.getIntExtra(AppData.EXTRA_POSITION, -1));

        popup(activity, R.id.Detail);
        Dialog detail = ShadowDialog.getLatestDialog();
        // The title shows the original name while the path shows the hidden copy.
        assertEquals("b.jpg", text(detail, R.id.txtTitle));
        assertEquals("40", text(detail, R.id.txtWidth));
        assertEquals("10", text(detail, R.id.txtHeight));
        assertEquals(hiddenB, text(detail, R.id.txtPath));

        popup(activity, R.id.SetAs);
        Intent setAs = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Set-as uses a plain file Uri of the hidden copy, unlike edit.
        assertEquals(Uri.fromFile(new File(hiddenB)), setAs.getData());

        popup(activity, R.id.Rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.txtRename)).setText("beach");
        rename.findViewById(R.id.txtDialogConfirm).performClick();
        // Only the base name is typed; the folder and .jpg extension are kept on the same list
        // entry.
        assertEquals(new File(folder, "beach.jpg").getAbsolutePath(), AppData.privateItems.get(1).getPath());

        popup(activity, R.id.Setting);
        assertEquals(SettingsClass.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
