/*
 * Holds one folder of media: its bucket id, name, cover path, item count, duration and date.
 */
package model;

/**
 * One folder (media store bucket); path is its newest item, used as the cover.
 */
public class Album {
    private String bucketId;
    private String name;
    private String path;
    /**
     * The only mutable field, changed through setCount.
     */
    private int count;
    private long duration;
    private long dateTaken;

    public Album(String bucketId, String name, String path, int count, long duration, long dateTaken) {
        this.bucketId = bucketId;
        this.name = name;
        this.path = path;
        this.count = count;
        this.duration = duration;
        this.dateTaken = dateTaken;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDateTaken() {
        return dateTaken;
    }
}
