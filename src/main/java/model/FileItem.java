/*
 * Holds one row of the private table; ImageDatabase.getAllItems creates these objects in column
 * order.
 */
package model;

/**
 * A private record: the hidden copy of a media file and the path it came from.
 */
public class FileItem {
    /**
     * The private table's _id, which deleteItem needs to remove this row.
     */
    private int id;
    private int type;
    private String path;
    /**
     * Where the hidden copy is stored.
     */
    private String privatePath;
    /**
     * ImageDatabase.insertPrivate fills this from the item's date taken.
     */
    private long dateModified;

    public FileItem(int id, int type, String path, String privatePath, long dateModified) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.privatePath = privatePath;
        this.dateModified = dateModified;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * The original path, where a restore puts the file back.
     */
    public String getPath() {
        return path;
    }

    /**
     * The only setter, so the restore target can be changed after loading.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getPrivatePath() {
        return privatePath;
    }

    public long getDateModified() {
        return dateModified;
    }
}
