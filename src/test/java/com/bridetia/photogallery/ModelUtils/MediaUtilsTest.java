/*
 * Checks MediaUtils against a media store filled through MediaFixture, with results read from the
 * static lists in AppData. setUp writes five files and loads the media twice, deleting one file in
 * between, then loads albums and moments, so every test starts from four live items in two albums
 * and three months. The sort tests store a choice with PreferenceHelper under a key and call the
 * matching FromPrefs method. They then read the reordered AppData list back as names through
 * sorted or names. The other tests cover popup placement, copy, rename and delete on disk and in
 * the store, and size and duration text.
 */
package com.bridetia.photogallery.ModelUtils;

import android.content.Context;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import model.Album;
import model.Album2;
import model.FileItem;
import model.MediaItem;

import static com.bridetia.photogallery.MediaFixture.image;
import static com.bridetia.photogallery.MediaFixture.registerMediaStore;
import static com.bridetia.photogallery.MediaFixture.time;
import static com.bridetia.photogallery.MediaFixture.video;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    private Context context;

    /**
     * Camera: a.jpg (20 Mar, 30 bytes), b.jpg (15 Jan, 10 bytes); Trips: c.mp4 (10 Mar, 65 s),
     * d.png (5 Feb, 200 bytes); Old: a row whose file is gone.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        registerMediaStore();
        image("DCIM/Camera", "a.jpg", time(2026, 3, 20), 30);
        image("DCIM/Camera", "b.jpg", time(2026, 1, 15), 10);
        video("Pictures/Trips", "c.mp4", time(2026, 3, 10), 65000);
        image("Pictures/Trips", "d.png", time(2026, 2, 5), 200);
        // The Old row is loaded once while its file exists and again after the file is deleted, so
        // the four-item lists below prove that a reload drops a row whose file is gone.
        File gone = image("Old", "gone.jpg", time(2026, 4, 1), 5);
        MediaUtils.loadMediaItems(context);
        gone.delete();
        MediaUtils.loadMediaItems(context);
        MediaUtils.loadAlbums(context);
        MediaUtils.loadMoments(context);
    }

    @Test
    public void loadsMediaNewestFirstThenAlbumsAndMoments() {
        // Newest first by date: a (20 Mar), c (10 Mar), d (5 Feb), b (15 Jan).
        assertEquals("[a.jpg, c.mp4, d.png, b.jpg]", names(AppData.allMedia).toString());
        MediaItem videoItem = AppData.allMedia.get(1);
        assertEquals(3, videoItem.getType());
        // This is the value handed to video() in setUp, in milliseconds, the unit formatDuration
        // reads (65000 gives 01:05 below).
        assertEquals(65000, videoItem.getDuration());
        assertEquals("Trips", videoItem.getBucketName());
        // The moment label is the month and year of the item's date.
        assertEquals("March 2026", videoItem.getMoment());

        // Old is absent because its only row lost its file, which leaves Camera and Trips.
        assertEquals(2, AppData.albums.size());
        Album camera = AppData.albums.get(0);
        assertEquals("Camera", camera.getName());
        assertEquals(2, camera.getCount());
        // The cover is the album's newest item, a.jpg (20 Mar), not b.jpg (15 Jan).
        assertTrue(camera.getPath().endsWith("a.jpg"));
        assertEquals("Trips", AppData.albums.get(1).getName());

        // Newest month first; March holds a.jpg and c.mp4, so its count is 2, and January's only
        // item, b.jpg, is its cover.
        assertEquals(3, AppData.moments.size());
        assertEquals("March 2026", AppData.moments.get(0).getMoment());
        assertEquals(2, AppData.moments.get(0).getCount());
        assertEquals("February 2026", AppData.moments.get(1).getMoment());
        assertEquals("January 2026", AppData.moments.get(2).getMoment());
        assertTrue(AppData.moments.get(2).getPath().endsWith("b.jpg"));
    }

    @Test
    public void mediaSortFollowsTheStoredChoice() {
        // The sort works on mediaList, so it is seeded with a separate copy, and allMedia keeps
        // its load order for the other tests.
        AppData.mediaList = new ArrayList<>(AppData.allMedia);
        // Choices are stored exactly as written, and "Time desc(Z-A)" has no space before the
        // bracket, unlike the others; by time the items rank b (Jan), d (Feb), c (10 Mar), a (20
        // Mar).
        assertEquals("[b.jpg, d.png, c.mp4, a.jpg]", sortMedia("Time asc (A-Z)"));
        assertEquals("[a.jpg, c.mp4, d.png, b.jpg]", sortMedia("Time desc(Z-A)"));
        assertEquals("[a.jpg, b.jpg, c.mp4, d.png]", sortMedia("Name asc (A-Z)"));
        assertEquals("[d.png, c.mp4, b.jpg, a.jpg]", sortMedia("Name desc (Z-A)"));
        // The image sizes are b 10, a 30 and d 200 bytes, and the asserted order puts c.mp4
        // between b and a.
        assertEquals("[b.jpg, c.mp4, a.jpg, d.png]", sortMedia("Size asc (A-Z)"));
        assertEquals("[d.png, a.jpg, c.mp4, b.jpg]", sortMedia("Size desc (Z-A)"));
        // An unknown choice must match the Size desc run just before it, so this line can't tell a
        // default order from a list left as it was.
        assertEquals("[d.png, a.jpg, c.mp4, b.jpg]", sortMedia("unknown"));
    }

    @Test
    public void albumSortFollowsTheStoredChoice() throws Exception {
        // e.jpg gives Trips three items to Camera's two and the earliest date of all (1 Jan).
        image("Pictures/Trips", "e.jpg", time(2026, 1, 1), 1);
        MediaUtils.loadMediaItems(context);
        MediaUtils.loadAlbums(context);
        // Trips spans 1 Jan to 10 Mar and Camera spans 15 Jan to 20 Mar, so Trips comes first in
        // ascending time whether an album is dated by its oldest or its newest item.
        assertEquals("[Trips, Camera]", sortAlbums("Time asc (A-Z)"));
        assertEquals("[Camera, Trips]", sortAlbums("Time desc(Z-A)"));
        assertEquals("[Trips, Camera]", sortAlbums("Name desc (Z-A)"));
        assertEquals("[Camera, Trips]", sortAlbums("Name asc (A-Z)"));
        // Trips is larger both by count (3 to 2) and by image bytes (d.png alone has 200, against
        // Camera's 10 + 30 = 40).
        assertEquals("[Trips, Camera]", sortAlbums("Size desc (Z-A)"));
        assertEquals("[Camera, Trips]", sortAlbums("Size asc (A-Z)"));
        // As with the media, an unknown choice only has to keep the order of the Size asc run
        // before it.
        assertEquals("[Camera, Trips]", sortAlbums("unknown"));
    }

    @Test
    public void momentSortUsesItsOwnSpacedKeys() {
        // The moment keys begin with a space, unlike the other keys, and the direction is kept
        // under its own key, separate from the type.
        PreferenceHelper.setValue(context, " momentsortOrder", "Ascending");
        // Title sorts the label text, so alphabetical order puts February before January before
        // March, not date order.
        assertEquals("[February 2026, January 2026, March 2026]", sortMoments("Title"));
        // By count, February and January (one item each) tie below March (two), and they keep the
        // order the Title sort just left.
        assertEquals("[February 2026, January 2026, March 2026]", sortMoments("Size"));
        PreferenceHelper.setValue(context, " momentsortOrder", "Descending");
        // Descending Title is the reverse of the alphabetical order.
        assertEquals("[March 2026, January 2026, February 2026]", sortMoments("Title"));
        // March's two items lead, and the one-item months keep the January-then-February order
        // from the line above.
        assertEquals("[March 2026, January 2026, February 2026]", sortMoments("Size"));
        assertEquals("[March 2026, January 2026, February 2026]", sortMoments("other"));
        // Time orders the months by date, newest first under Descending and oldest first once
        // Ascending is stored again.
        assertEquals("[March 2026, February 2026, January 2026]", sortMoments("Time"));
        PreferenceHelper.setValue(context, " momentsortOrder", "Ascending");
        assertEquals("[January 2026, February 2026, March 2026]", sortMoments("Time"));
    }

    @Test
    public void anEmptiedStoreLeavesNoMediaAndNoMoments() {
        // This deletes every row of the external files table, so the reload finds nothing, and the
        // zero sizes show that both lists are replaced, not appended to.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), null, null);
        MediaUtils.loadMediaItems(context);
        MediaUtils.loadMoments(context);
        assertEquals(0, AppData.allMedia.size());
        assertEquals(0, AppData.moments.size());
    }

    /** The default screen is 320 x 470 px, in portrait. */
    @Test
    public void popupGoesBelowTheAnchorWhenItFitsAndEndsAtTheRightEdge() {
        View popup = new View(context);
        popup.setMinimumWidth(100);
        popup.setMinimumHeight(400);
        // The anchor is a fresh view that is not attached, so it sits at 0,0 with no size, and the
        // popup's minimums make it 100 x 400. x = 320 - 100 = 220 puts the popup's right edge on
        // the screen's edge, and y = 0 (the anchor's bottom) holds because 0 + 400 fits within
        // 470.
        assertArrayEquals(new int[]{220, 0}, MediaUtils.calculatePopupPosition(new View(context), popup));
    }

    @Test
    public void privateSortFollowsTheStoredChoice() throws Exception {
        AppData.privateItems = new ArrayList<>();
        // The hidden files are 50, 5 and 20 bytes and the last arguments are 300, 100 and 200;
        // both rank the items a, c, b, so the Time and Size assertions can't tell those two keys
        // apart.
        AppData.privateItems.add(new FileItem(1, 1, "/x/b.jpg", hidden("h1", 50), 300L));
        AppData.privateItems.add(new FileItem(2, 1, "/x/a.jpg", hidden("h2", 5), 100L));
        AppData.privateItems.add(new FileItem(3, 3, "/x/c.mp4", hidden("h3", 20), 200L));
        assertEquals("[a.jpg, c.mp4, b.jpg]", sortPrivate("Time asc (A-Z)"));
        assertEquals("[b.jpg, c.mp4, a.jpg]", sortPrivate("Time desc(Z-A)"));
        assertEquals("[a.jpg, b.jpg, c.mp4]", sortPrivate("Name asc (A-Z)"));
        assertEquals("[c.mp4, b.jpg, a.jpg]", sortPrivate("Name desc (Z-A)"));
        assertEquals("[a.jpg, c.mp4, b.jpg]", sortPrivate("Size asc (A-Z)"));
        assertEquals("[b.jpg, c.mp4, a.jpg]", sortPrivate("Size desc (Z-A)"));
        // An empty choice must match the Size desc order run just before it.
        assertEquals("[b.jpg, c.mp4, a.jpg]", sortPrivate(""));
    }

    @Test
    public void copyRenameAndDeleteActOnFilesAndTheMediaStore() throws Exception {
        // allMedia.get(0) is a.jpg, the newest item; four known bytes are written into it so the
        // copy's content can be compared.
        File source = new File(AppData.allMedia.get(0).getPath());
        new FileOutputStream(source).write(new byte[]{1, 2, 3, 4});
        File copy = new File(source.getParent(), "copy.jpg");
        assertTrue(MediaUtils.copyFileContent(source.getPath(), copy.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
        // A zero-byte source must still copy and give a zero-byte target.
        File empty = image("Empty", "e.jpg", 0, 0);
        File emptyCopy = new File(empty.getParent(), "e2.jpg");
        assertTrue(MediaUtils.copyFileContent(empty.getPath(), emptyCopy.getPath()));
        assertTrue(emptyCopy.exists());
        assertEquals(0, emptyCopy.length());
        File target = new File(empty.getParent(), "target.jpg");
        // A missing source makes the copy return false.
        assertFalse(MediaUtils.copyFileContent(new File(empty.getParent(), "missing.jpg").getPath(), target.getPath()));
        // On Linux, /proc/self/fd lists every descriptor the process holds open, and none may
        // resolve to the target, so the failed copy left no stream open on it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().equals(target.getCanonicalPath()));
        }

        MediaItem item = AppData.allMedia.get(0);
        // b.jpg already exists in Camera beside a.jpg, so this rename returns null.
        assertNull(MediaUtils.renameMedia(context, item, "b.jpg"));
        String renamed = MediaUtils.renameMedia(context, item, "renamed.jpg");
        // A rename that succeeds returns the new absolute path in the same folder and removes the
        // old file.
        assertEquals(new File(source.getParent(), "renamed.jpg").getAbsolutePath(), renamed);
        assertFalse(source.exists());
        MediaUtils.loadMediaItems(context);
        int at = names(AppData.allMedia).indexOf("renamed.jpg");
        // After the reload, the renamed entry still has the item's id, so the rename updated the
        // existing store row.
        assertEquals(item.getId(), AppData.allMedia.get(at).getId());

        MediaItem trip = AppData.allMedia.get(names(AppData.allMedia).indexOf("c.mp4"));
        assertTrue(MediaUtils.deleteMedia(context, trip));
        assertFalse(new File(trip.getPath()).exists());
        MediaUtils.loadMediaItems(context);
        assertFalse(names(AppData.allMedia).contains("c.mp4"));
        // Once the file and its row are gone, a second delete of the same item returns false.
        assertFalse(MediaUtils.deleteMedia(context, trip));
    }

    @Test
    public void formatsSizesAndDurationsAsDocumented() {
        // Sizes step by 1024: 1536 / 1024 gives 1.5 KB, 1048576 = 1024 x 1024 gives 1 MB with no
        // trailing .0, and zero gives a bare 0 with no unit.
        assertEquals("0", MediaUtils.formatFileSize(0));
        assertEquals("512 B", MediaUtils.formatFileSize(512));
        assertEquals("1.5 KB", MediaUtils.formatFileSize(1536));
        assertEquals("1 MB", MediaUtils.formatFileSize(1048576));
        // 3725000 ms is 1 h 2 min 5 s, shown as h:mm:ss with hours unpadded; under an hour, as
        // with 65000 ms = 65 s, it is mm:ss with two-digit minutes.
        assertEquals("1:02:05", MediaUtils.formatDuration(3725000));
        assertEquals("01:05", MediaUtils.formatDuration(65000));
    }

    /**
     * The media sort is stored under "sortType" and reorders AppData.mediaList in place, which is
     * what is read back.
     */
    private String sortMedia(String choice) {
        PreferenceHelper.setValue(context, "sortType", choice);
        MediaUtils.sortMediaFromPrefs(context);
        return names(AppData.mediaList).toString();
    }

    private String sortAlbums(String choice) {
        return sorted("albumsortType", choice, () -> MediaUtils.sortAlbumsFromPrefs(context), AppData.albums);
    }

    private String sortMoments(String choice) {
        return sorted(" momentsortType", choice, () -> MediaUtils.sortMomentsFromPrefs(context), AppData.moments);
    }

    private String sortPrivate(String choice) {
        return sorted("privatesortType", choice, () -> MediaUtils.sortPrivateFromPrefs(context), AppData.privateItems);
    }

    /** Stores the choice, sorts, and lists the sorted entries by name. */
    private String sorted(String key, String choice, Runnable sort, List<?> list) {
        PreferenceHelper.setValue(context, key, choice);
        sort.run();
        List<String> names = new ArrayList<>();
        for (Object entry : list) {
            // The label depends on the entry's type: the album name, the moment label, or else the
            // file name of a FileItem path. Any other entry type makes the cast throw
            // ClassCastException.
            names.add(entry instanceof Album ? ((Album) entry).getName()
                    : entry instanceof Album2 ? ((Album2) entry).getMoment()
                    : new File(((FileItem) entry).getPath()).getName());
        }
        return names.toString();
    }

    private static String hidden(String name, int size) throws Exception {
        // This creates a real file of the given size under Hidden with time 0 and returns its
        // path.
        return image("Hidden", name, 0, size).getPath();
    }

    private static List<String> names(List<MediaItem> items) {
        List<String> names = new ArrayList<>();
        for (MediaItem item : items) {
            // Only the file name is kept, since the expected strings are written that way.
            names.add(new File(item.getPath()).getName());
        }
        return names;
    }
}
