/*
 * Robolectric tests of MainClass, the drawer screen that hosts the Album, Moment, Favourite, image
 * and video tabs, plus its toolbar menu, sort popup, camera capture, private folder entry, rate-us
 * links and exit dialog. setUp registers the fixture media store, adds four files in two folders,
 * builds the activity and waits with tiles until the first tab's two album tiles show. The helpers
 * nav, title, fragment and assertMenu read the state of whichever tab is current, and register
 * makes the shadow package manager resolve an intent, so a test decides which outside activities
 * exist before it acts.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.favourite.AlbumFolderFragment;
import app.favourite.AlbumFragment;
import app.favourite.FavouriteFragment;
import app.favourite.ImageFragment;
import model.MediaItem;

import static com.bridetia.photogallery.MediaFixture.forgetFileProviderRoots;
import static com.bridetia.photogallery.MediaFixture.await;
import static com.bridetia.photogallery.MediaFixture.image;
import static com.bridetia.photogallery.MediaFixture.registerMediaStore;
import static com.bridetia.photogallery.MediaFixture.tasksInTurn;
import static com.bridetia.photogallery.MediaFixture.time;
import static com.bridetia.photogallery.MediaFixture.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainClassTest {
    /**
     * Kept so that one test can recreate the activity and read the new instance through it.
     */
    private ActivityController<MainClass> controller;
    private MainClass activity;
    private ShadowActivity shadow;

    /**
     * FileProvider keeps the roots it has read in a static cache, while each test has its own
     * external storage: clear it so that no test sees another's.
     */
    @Before
    @After
    public void clearFileProviderCache() throws Exception {
        forgetFileProviderRoots();
    }

    /** Camera: a.jpg (20 Mar), b.jpg (15 Jan); Trips: c.mp4 (10 Mar, 65 s), d.png (5 Feb). */
    @Before
    public void setUp() throws Exception {
        registerMediaStore();
        tasksInTurn();
        image("DCIM/Camera", "a.jpg", time(2026, 3, 20), 30);
        image("DCIM/Camera", "b.jpg", time(2026, 1, 15), 10);
        video("Pictures/Trips", "c.mp4", time(2026, 3, 10), 65000);
        image("Pictures/Trips", "d.png", time(2026, 2, 5), 200);
        controller = Robolectric.buildActivity(MainClass.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
        // Waiting here means every test starts with the Album tab filled and its loading dialog
        // closed.
        tiles(R.id.gvTimeLineItem, R.id.txtAlbum, 2);
    }

    /**
     * Waits until the tab's loading dialog has closed (the lists it fills are shared with earlier
     * tests) and the grid shows count tiles, and gives their texts of the given view.
     */
    private List<String> tiles(int gridId, int textId, int count) throws Exception {
        await(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            GridView grid = activity.findViewById(gridId);
            // The latest shown dialog must exist and be closed, and the grid must have exactly
            // count children; both together mean the tab has finished loading and drawn its tiles.
            return !shown.isEmpty() && !shown.get(shown.size() - 1).isShowing() && grid != null && grid.getChildCount() == count;
        });
        GridView grid = activity.findViewById(gridId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private void nav(int itemId) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        // The drawer action can post work to the main looper, so it is run before the tab is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.txtToolbarTitle)).getText().toString();
    }

    private Object fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Shows which toolbar items the current tab exposes: the first flag covers slideshow and edit,
     * the second camera and private.
     */
    private void assertMenu(boolean slideShowAndEdit, boolean cameraAndPrivate) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(slideShowAndEdit, menu.findItem(R.id.menu_slide_show).isVisible());
        assertEquals(slideShowAndEdit, menu.findItem(R.id.menu_edit).isVisible());
        assertEquals(cameraAndPrivate, menu.findItem(R.id.menu_camera).isVisible());
        assertEquals(cameraAndPrivate, menu.findItem(R.id.menu_private).isVisible());
    }

    private void register(String action, String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler.app";
        info.activityInfo.name = "handler.app.Main";
        Intent intent = new Intent(action);
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        // Without a matching ResolveInfo the shadow package manager reports no handler for the
        // intent; a null uri registers the bare action.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void startShowsOneAlbumTilePerFolderAndNoAd() throws Exception {
        assertEquals("[Camera, Trips]", tiles(R.id.gvTimeLineItem, R.id.txtAlbum, 2).toString());
        // Counts come from the folders: Camera and Trips each hold two files.
        assertEquals("[(2), (2)]", tiles(R.id.gvTimeLineItem, R.id.txtCount, 2).toString());
        final ImageView cover = activity.<GridView>findViewById(R.id.gvTimeLineItem).getChildAt(0).findViewById(R.id.imgCover);
        // The cover is loaded asynchronously, so the test waits for a decoded BitmapDrawable.
        await(() -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals("Album", title());
        assertTrue(fragment() instanceof AlbumFolderFragment);
        // Neither the screen's native ad container nor the exit dialog's ad placeholder gets a
        // child view.
        assertEquals(0, activity.<ViewGroup>findViewById(R.id.native_ad_container).getChildCount());
        assertEquals(0, activity.exitDialog.<ViewGroup>findViewById(R.id.fl_adplaceholder).getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theDrawerSwitchesTabsAndBackLeadsToAlbumThenToTheExitDialog() throws Exception {
        assertMenu(false, true);
        nav(R.id.nav_moment);
        assertEquals("Moment", title());
        assertTrue(fragment() instanceof AlbumFragment);
        // Moment groups by month: a and c share one month while d and b each have their own, so
        // three tiles, newest month first.
        assertEquals("[March 2026, February 2026, January 2026]", tiles(R.id.gvTimeLineItem, R.id.txtAlbum, 3).toString());
        assertMenu(false, true);
        assertTrue(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_moment).isChecked());

        nav(R.id.nav_favourite);
        assertEquals("Favourite", title());
        assertTrue(fragment() instanceof FavouriteFragment);
        assertMenu(true, false);

        nav(R.id.nav_all_image);
        assertTrue(fragment() instanceof ImageFragment);
        tiles(R.id.gvVideo, R.id.txtvideoduration, 3);
        // The image tab lists images only, newest first: a, then d, then b; c, the video, is left
        // out.
        assertEquals("[a.jpg, d.png, b.jpg]", names(AppData.mediaList).toString());
        assertMenu(true, false);

        nav(R.id.nav_all_video);
        assertEquals("Video", title());
        // The video's 65000 ms duration is shown as minutes and seconds, 01:05.
        assertEquals("[01:05]", tiles(R.id.gvVideo, R.id.txtvideoduration, 1).toString());
        assertEquals("[c.mp4]", names(AppData.mediaList).toString());

        nav(R.id.nav_More);
        // More starts AdsActivity without switching tab, so the title still reads Video.
        assertEquals(AdsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("Video", title());

        // From any other tab Back returns to Album without the exit dialog; only Back on Album
        // shows it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Album", title());
        assertTrue(fragment() instanceof AlbumFolderFragment);
        assertFalse(activity.exitDialog.isShowing());
        activity.onBackPressed();
        assertTrue(activity.exitDialog.isShowing());
        // No closes the dialog and keeps the activity; Exit finishes it.
        activity.exitDialog.findViewById(R.id.btnNo).performClick();
        assertFalse(activity.exitDialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        activity.exitDialog.findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
    }

    private static List<String> names(List<MediaItem> items) {
        List<String> names = new ArrayList<>();
        for (MediaItem item : items) {
            // Keeps what follows the last slash of the path, the file name.
            names.add(item.getPath().substring(item.getPath().lastIndexOf('/') + 1));
        }
        return names;
    }

    /** Opens menu_setting, then Sort, and gives the sort popup's radio group. */
    private RadioGroup openSort() {
        shadow.clickMenuItem(R.id.menu_setting);
        // The settings popup is read from the application shadow's latest popup, and the sort
        // popup replaces it as latest once Sort is tapped.
        PopupWindow settings = shadowOf(activity.getApplication()).getLatestPopupWindow();
        settings.getContentView().findViewById(R.id.Sort).performClick();
        assertFalse(settings.isShowing());
        PopupWindow sort = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(sort.isShowing());
        return (RadioGroup) sort.getContentView();
    }

    @Test
    public void theSortPopupStoresTheChoiceReSortsTheShownListAndChecksItNextTime() throws Exception {
        openSort().findViewById(R.id.rbTitledesc).performClick();
        // The Album tab stores its order under albumsortType, separate from the media order under
        // sortType.
        assertEquals("Name desc (Z-A)", PreferenceHelper.getValue(activity, "albumsortType"));
        shadowOf(Looper.getMainLooper()).idle();
        // Name descending puts Trips before Camera, and reopening the popup checks the stored
        // choice again.
        assertEquals("[Trips, Camera]", tiles(R.id.gvTimeLineItem, R.id.txtAlbum, 2).toString());
        assertEquals(R.id.rbTitledesc, openSort().getCheckedRadioButtonId());

        nav(R.id.nav_all_image);
        tiles(R.id.gvVideo, R.id.txtvideoduration, 3);
        openSort().findViewById(R.id.rbsizeasc).performClick();
        assertEquals("Size asc (A-Z)", PreferenceHelper.getValue(activity, "sortType"));
        // Size ascending orders the three images by bytes, b with 10, a with 30, d with 200, and
        // leaves the album order stored before untouched.
        assertEquals("[b.jpg, a.jpg, d.png]", names(AppData.mediaList).toString());
        assertEquals("Name desc (Z-A)", PreferenceHelper.getValue(activity, "albumsortType"));
        assertEquals(R.id.rbsizeasc, openSort().getCheckedRadioButtonId());
    }

    @Test
    public void editThenATapOnTheImageTabStartsTheSelection() throws Exception {
        nav(R.id.nav_all_image);
        tiles(R.id.gvVideo, R.id.txtvideoduration, 3);
        shadow.clickMenuItem(R.id.menu_edit);
        // Edit stores flag "1", and with it set a tap on a tile checks the item rather than
        // opening a viewer, so no activity is started.
        assertEquals("1", PreferenceHelper.getValue(activity, "flag"));
        GridView grid = activity.findViewById(R.id.gvVideo);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(1, grid.getCheckedItemCount());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void cameraStartsTheCaptureWithAFileProviderUriAndScansOnlyASuccessfulResult() throws Exception {
        shadow.clickMenuItem(R.id.menu_camera);
        // With no camera app registered, the menu item starts nothing for result.
        assertNull(shadow.getNextStartedActivityForResult());

        register(MediaStore.ACTION_IMAGE_CAPTURE, null);
        shadow.clickMenuItem(R.id.menu_camera);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(259, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.bridetia.photogallery.provider", output.getAuthority());
        // The output is a FileProvider URI for a timestamped file in the Camera folder; its name
        // has eight digits, an underscore and six digits.
        assertTrue(output.getPath(), output.getPath().matches("/external/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg"));

        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // A cancelled capture must send no broadcast; a successful one sends exactly one media
        // scan whose file path ends with the provider path after its external prefix.
        assertTrue(broadcasts.isEmpty());
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, broadcasts.size());
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", broadcasts.get(0).getAction());
        assertTrue(broadcasts.get(0).getData().getPath().endsWith(output.getPath().substring("/external".length())));
    }

    @Test
    public void privateOpensThePinLockTheFirstTimeThenThePrivateFolder() {
        shadow.clickMenuItem(R.id.menu_private);
        assertEquals(PinLockAppyClass.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The first time, private opens the PIN setup screen and stores "0" as the lock state.
        assertEquals("0", PreferenceHelper.getValue(activity, AppData.PIN_LOCK_STATE));

        PreferenceHelper.setValue(activity, "oneTime", "1");
        shadow.clickMenuItem(R.id.menu_private);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(PrivateFolderClass.class.getName(), intent.getComponent().getClassName());
        // Once oneTime is "1" the folder opens directly; the default of true in getBooleanExtra
        // means the extra must be present and false.
        assertFalse(intent.getBooleanExtra("frompinlock", true));
    }

    @Test
    public void rateUsAsksTheMarketThenTheWebPageAndTheExitDialogsYesTheMarketOnly() {
        String id = activity.getPackageName();
        // checkActivities(true) makes startActivity fail for an intent nothing resolves, so each
        // register call decides whether the market link or the web page can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        register(Intent.ACTION_VIEW, "http://play.google.com/store/apps/details?id=" + id);
        nav(R.id.nav_rateUs);
        assertEquals("http://play.google.com/store/apps/details?id=" + id, shadow.getNextStartedActivity().getDataString());
        activity.onBackPressed();
        activity.exitDialog.findViewById(R.id.btnYes).performClick();
        // With only the web page registered, rate-us falls back to it while the exit dialog's Yes
        // starts nothing and shows a toast.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(" Unable to find market app", ShadowToast.getTextOfLatestToast());

        register(Intent.ACTION_VIEW, "market://details?id=" + id);
        nav(R.id.nav_rateUs);
        assertEquals("market://details?id=" + id, shadow.getNextStartedActivity().getDataString());
        activity.onBackPressed();
        activity.exitDialog.findViewById(R.id.btnYes).performClick();
        // Once the market link resolves, both rate-us and Yes open it, Yes starts exactly one
        // activity and the dialog closes.
        assertEquals("market://details?id=" + id, shadow.getNextStartedActivity().getDataString());
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.exitDialog.isShowing());
    }

    /** A rotation while the camera is in front, then its result; Back then leaves from the Album tab. */
    @Test
    public void aRecreatedMainKeepsItsTabItsFragmentAndTheCamerasPath() throws Exception {
        register(MediaStore.ACTION_IMAGE_CAPTURE, null);
        shadow.clickMenuItem(R.id.menu_camera);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        activity = controller.recreate().get();
        // The result is delivered to the recreated instance, so the single scan broadcast shows
        // the capture's file path survived recreation.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals("Album", title());
        assertMenu(false, true);
        activity.onBackPressed();
        assertTrue(activity.exitDialog.isShowing());
    }
}
