/*
 * Stand-in for the device's media store (a host service, not part of this app). It serves
 * MediaStore.Files content URIs of authority "media" from an SQLite table that it keeps in step
 * with the image and video files under external storage: a query or delete first adds the files it
 * has not seen yet. Rows of files removed behind its back stay, as on a device. Tests and the start
 * register it with Robolectric.setupContentProvider; the app's manifest does not name it.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final String TABLE = "files";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives in an in-memory database, so its rows are lost whenever the provider is
        // created again, unlike the device's media store, which keeps its database on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, media_type INTEGER, datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored here, so every query reads the one files table, whereas the real
        // media store narrows rows to images, video or all files by the URI given.
        scan(Environment.getExternalStorageDirectory());
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }

    /**
     * Removes the matching rows and their files.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        scan(Environment.getExternalStorageDirectory());
        Cursor cursor = db.query(TABLE, new String[]{"_data"}, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            new File(cursor.getString(0)).delete();
        }
        cursor.close();
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns null and adds no row, unlike the real media store, which inserts the row and
        // returns its URI.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            int type = mediaType(file.getName());
            if (type == 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("media_type", type);
            values.put("datetaken", file.lastModified());
            values.put("bucket_id", String.valueOf(file.getParent().toLowerCase(Locale.ROOT).hashCode()));
            values.put("bucket_display_name", file.getParentFile().getName());
            values.put("duration", type == 3 ? videoDuration(file) : 0);
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** 1 for an image, 3 for a video, 0 for anything else, by the name's extension. */
    private static int mediaType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return 0;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (extension.matches("jpe?g|png|gif|bmp|webp")) {
            return 1;
        }
        return extension.matches("mp4|m4v|3gp|mkv|webm|mov") ? 3 : 0;
    }

    /**
     * Milliseconds from the MP4 movie header ("mvhd": version, flags, then times, timescale and
     * duration, 32 or 64 bits wide); 0 where there is none.
     */
    private static long videoDuration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) Math.min(in.length(), 1 << 20)];
            in.readFully(data);
            String text = new String(data, "ISO-8859-1");
            int at = text.indexOf("mvhd");
            if (at < 0) {
                return 0;
            }
            java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(data, at + 4, data.length - at - 4);
            int version = header.get();
            header.position(header.position() + 3 + (version == 1 ? 16 : 8));
            long timescale = header.getInt() & 0xffffffffL;
            long duration = version == 1 ? header.getLong() : header.getInt() & 0xffffffffL;
            return timescale == 0 ? 0 : duration * 1000 / timescale;
        } catch (Exception e) {
            return 0;
        }
    }
}
