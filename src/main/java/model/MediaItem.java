/*
 * Holds one media store row, with type compared against the MediaStore.Files.FileColumns media
 * type values. Everything except the path is fixed at construction.
 */
package model;

import java.io.File;

/**
 * One row of the media store: an image (type 1) or a video (type 3).
 */
public class MediaItem {
    /**
     * The media store id; ImageDatabase uses it as the favourite key and to look up the current
     * path.
     */
    private int id;
    private int type;
    private long dateTaken;
    private String moment;
    private String bucketId;
    private String bucketName;
    /**
     * Mutable so that ImageDatabase.getAllMedia can replace a stored favourite path with the media
     * store's current one.
     */
    private String path;
    private long duration;

    public MediaItem(int id, int type, long dateTaken, String moment, String bucketId, String bucketName, String path, long duration) {
        this.id = id;
        this.type = type;
        this.dateTaken = dateTaken;
        this.moment = moment;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.path = path;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public String getMoment() {
        return moment;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns the parent directory, e.g. DCIM/Camera/a.jpg gives DCIM/Camera. A bare file name
     * with no separator gives null.
     */
    public String getFolderPath() {
        return new File(path).getParent();
    }
}
