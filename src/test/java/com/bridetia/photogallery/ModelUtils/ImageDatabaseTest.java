/*
 * Checks ImageDatabase's two stores in a Robolectric database. Favourites are keyed by the media
 * item's id. Private records are keyed by an id of their own, so one media item can be hidden
 * twice.
 */
package com.bridetia.photogallery.ModelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import model.FileItem;
import model.MediaItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageDatabaseTest {

    @Test
    public void favouritesAreListedAndRemovedByMediaId() {
        ImageDatabase db = new ImageDatabase(RuntimeEnvironment.getApplication());
        db.addMedia(new MediaItem(7, 1, 100L, "March 2026", "b1", "Camera", "/sdcard/DCIM/Camera/a.jpg", 0));
        db.addMedia(new MediaItem(9, 3, 200L, "March 2026", "b1", "Camera", "/sdcard/DCIM/Camera/v.mp4", 65000));

        // The later-added favourite (id 9) comes first, and its 65000 ms duration survives the
        // round trip.
        List<MediaItem> favourites = db.getAllMedia();
        assertEquals(2, favourites.size());
        assertEquals(9, favourites.get(0).getId());
        assertEquals(65000, favourites.get(0).getDuration());

        db.deleteMedia(9);
        favourites = db.getAllMedia();
        assertEquals(1, favourites.size());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", favourites.get(0).getPath());
        db.close();
    }

    @Test
    public void privateRecordsKeepBothPathsAndAreDeletedByTheirOwnId() {
        ImageDatabase db = new ImageDatabase(RuntimeEnvironment.getApplication());
        // The same item inserted twice gives two records with distinct ids, listed in insertion
        // order, with path, hidden path and type 3 kept.
        MediaItem item = new MediaItem(7, 3, 100L, "March 2026", "b1", "Camera", "/sdcard/DCIM/Camera/v.mp4", 0);
        db.insertPrivate(item, "/sdcard/DCIM/Camera/Xy12");
        db.insertPrivate(item, "/sdcard/DCIM/Camera/Zz34");

        List<FileItem> items = db.getAllItems();
        assertEquals(2, items.size());
        FileItem first = items.get(0);
        assertEquals("/sdcard/DCIM/Camera/v.mp4", first.getPath());
        assertEquals("/sdcard/DCIM/Camera/Xy12", first.getPrivatePath());
        assertEquals(3, first.getType());
        assertTrue(first.getId() != items.get(1).getId());

        // Deleting by record id removes only the first copy.
        db.deleteItem(first.getId());
        items = db.getAllItems();
        assertEquals(1, items.size());
        assertEquals("/sdcard/DCIM/Camera/Zz34", items.get(0).getPrivatePath());
        db.close();
    }
}
