/*
 * Holds one month of media as a label, a cover path, an item count and a date, all fixed at
 * construction.
 */
package model;

/**
 * One month ("moment") of media; path is its cover item.
 */
public class Album2 {
    private String moment;
    private String path;
    private int count;
    private long dateTaken;

    public Album2(String moment, String path, int count, long dateTaken) {
        this.moment = moment;
        this.path = path;
        this.count = count;
        this.dateTaken = dateTaken;
    }

    public String getMoment() {
        return moment;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public long getDateTaken() {
        return dateTaken;
    }
}
