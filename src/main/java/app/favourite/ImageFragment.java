package app.favourite;

/**
 * The Image tab: the video grid, keeping the images (type 1) instead of the videos.
 */
public class ImageFragment extends VideoFragment {

    @Override
    protected int mediaType() {
        return 1;
    }
}
