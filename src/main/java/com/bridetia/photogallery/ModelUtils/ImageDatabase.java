/*
 * A SQLiteOpenHelper over gallery.db. The favourite table holds copies of MediaItem fields; the
 * private table links an original path to its hidden copy. Reads rebuild model objects by column
 * index, so their order must follow the CREATE statements. Each call opens the database through
 * getWritableDatabase or getReadableDatabase, and callers close the helper once they are done with
 * it.
 */
package com.bridetia.photogallery.ModelUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import java.util.ArrayList;

import model.FileItem;
import model.MediaItem;

/**
 * Two tables: the favourites (media items, keyed by their media store id) and the private
 * records (hidden copies, keyed by their own row id).
 */
public class ImageDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "gallery.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVOURITE = "favourite";
    private static final String TABLE_PRIVATE = "private";
    /**
     * Kept only so getAllMedia can query the media store through the content resolver.
     */
    private final Context context;

    public ImageDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because media_id is the primary key, a second addMedia for the same item fails instead
        // of adding a duplicate. The column order matches both the MediaItem constructor and the
        // indexes that getAllMedia reads.
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + " (media_id INTEGER PRIMARY KEY, type INTEGER, date_taken INTEGER, moment TEXT, bucket_id TEXT, bucket_name TEXT, path TEXT, duration INTEGER)");
        // The AUTOINCREMENT _id becomes the FileItem id, which deleteItem uses to remove the row.
        db.execSQL("CREATE TABLE " + TABLE_PRIVATE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, path TEXT, private_path TEXT, date_modified INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Throws SQLiteConstraintException when the item is a favourite already.
     */
    public void addMedia(MediaItem item) {
        ContentValues values = new ContentValues();
        values.put("media_id", item.getId());
        values.put("type", item.getType());
        values.put("date_taken", item.getDateTaken());
        values.put("moment", item.getMoment());
        values.put("bucket_id", item.getBucketId());
        values.put("bucket_name", item.getBucketName());
        values.put("path", item.getPath());
        values.put("duration", item.getDuration());
        // insertOrThrow throws on a constraint violation instead of returning -1, so a duplicate
        // reaches the caller as an exception.
        getWritableDatabase().insertOrThrow(TABLE_FAVOURITE, null, values);
    }

    /**
     * Each favourite takes its path from its media store item, which a rename updates.
     */
    public ArrayList<MediaItem> getAllMedia() {
        ArrayList<MediaItem> list = new ArrayList<>();
        // Passing null for the columns returns every column in table order, which is why indexes 0
        // to 7 line up with the CREATE statement.
        Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITE, null, null, null, null, null, "date_taken DESC");
        while (cursor.moveToNext()) {
            MediaItem item = new MediaItem(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getLong(7));
            // One media store query runs per favourite, matching on the stored media store id; ten
            // favourites cost ten extra queries.
            Cursor current = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.MediaColumns.DATA}, "_id=?", new String[]{String.valueOf(item.getId())}, null);
            // When the media store no longer has that id, or the query returns null, the item
            // keeps the path saved when it was added.
            if (current != null) {
                if (current.moveToFirst()) {
                    item.setPath(current.getString(0));
                }
                current.close();
            }
            list.add(item);
        }
        cursor.close();
        return list;
    }

    /**
     * Removes a favourite by its media store id; an id with no row simply deletes nothing.
     */
    public void deleteMedia(int mediaId) {
        getWritableDatabase().delete(TABLE_FAVOURITE, "media_id=?", new String[]{String.valueOf(mediaId)});
    }

    public void insertPrivate(MediaItem item, String privatePath) {
        ContentValues values = new ContentValues();
        values.put("type", item.getType());
        values.put("path", item.getPath());
        values.put("private_path", privatePath);
        // The media item's date taken is what gets stored in date_modified.
        values.put("date_modified", item.getDateTaken());
        getWritableDatabase().insertOrThrow(TABLE_PRIVATE, null, values);
    }

    public ArrayList<FileItem> getAllItems() {
        ArrayList<FileItem> list = new ArrayList<>();
        // Ordered by _id, which is the order the rows were inserted.
        Cursor cursor = getReadableDatabase().query(TABLE_PRIVATE, null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            // The indexes follow the private table's CREATE order: id, type, path, private path,
            // date.
            list.add(new FileItem(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4)));
        }
        cursor.close();
        return list;
    }

    public void deleteItem(int id) {
        getWritableDatabase().delete(TABLE_PRIVATE, "_id=?", new String[]{String.valueOf(id)});
    }
}
