/*
 * Reuses VideoFragment whole and overrides only mediaType, so the load keeps image items instead
 * of video items.
 */
package app.favourite;

import android.provider.MediaStore.Files.FileColumns;

/**
 * The Image tab: the video grid, keeping the images instead of the videos.
 */
public class ImageFragment extends VideoFragment {

    @Override
    protected int mediaType() {
        return FileColumns.MEDIA_TYPE_IMAGE;
    }
}
