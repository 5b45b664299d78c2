/*
 * Keeps the gallery's media state in the static lists of AppData and provides the helpers that
 * fill, sort and act on them. loadMediaItems fills AppData.allMedia from MediaStore, newest first.
 * loadAlbums and loadMoments then build AppData.albums and AppData.moments from that list, so they
 * must run after it. The sort methods reorder AppData.mediaList, albums, moments and privateItems
 * in place, either from a SortOrder or from a label stored in preferences. The remaining helpers
 * rename, copy, delete and scan files, open or share media, show detail dialogs, format sizes and
 * durations, and place popups. copyFileContent keeps its buffer and counters in static fields, so
 * every call shares and overwrites them.
 */
package com.bridetia.photogallery.ModelUtils;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetia.photogallery.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import model.Album;
import model.Album2;
import model.FileItem;
import model.MediaItem;

/**
 * Static helpers over the shared lists in AppData. They load media from MediaStore, group it
 * into albums and moments, sort those lists, format values, and act on files.
 */
public class MediaUtils {
    /**
     * Upper bound on one read in copyFileContent: 1048576 bytes, which is 1 MiB.
     */
    private static int bufferSize = 1048576;
    public static int version = 2;
    /**
     * Working state of copyFileContent. It is held in static fields rather than locals, so each
     * call starts by overwriting whatever the previous call left.
     */
    private static byte[] buffer;
    private static int chunkSize;
    private static int bytesRead;
    private static int available;
    private static FileInputStream inputStream;

    /**
     * Direction passed to the sort helpers. Most of them test for each value explicitly and do
     * nothing on null. sortMomentsByTime treats anything but ASCENDING as descending.
     */
    public enum SortOrder { ASCENDING, DESCENDING }

    /**
     * Returns the PhotoGallery folder inside the public Pictures directory of external storage.
     * mkdir creates only one level, which is why Pictures is checked and created before
     * PhotoGallery. The File is returned whatever mkdir reported.
     */
    public static File getGalleryFolder() {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), Environment.DIRECTORY_PICTURES);
        if (!folder.exists()) {
            folder.mkdir();
        }
        File galleryFolder = new File(folder, "PhotoGallery");
        if (!galleryFolder.exists()) {
            galleryFolder.mkdir();
        }
        return galleryFolder;
    }

    /**
     * Formats a byte count with a binary unit and at most two decimals. Zero or a negative count
     * gives "0" with no unit.
     */
    public static String formatFileSize(long bytes) {
        if (bytes <= 0) {
            return "0";
        }
        // groups is the power of 1024 at or below bytes, truncated toward zero. For 1536 bytes the
        // log ratio is about 1.06, so groups is 1. For 500 bytes it is about 0.9, so groups is 0.
        int groups = (int) (Math.log10(bytes) / Math.log10(1024.0));
        DecimalFormat df = new DecimalFormat("###0.##");
        // Divides by 1024 to the groups power and picks the unit at that index. 1536 becomes "1.5
        // KB" and 500 becomes "500 B". The pattern drops trailing zeros, so 2048 gives "2 KB".
        return df.format(bytes / Math.pow(1024.0, groups)) + " " + new String[]{"B", "KB", "MB", "GB", "TB"}[groups];
    }

    /**
     * newName is a bare file name, and the file stays in its current folder. Returns null if the
     * source is missing, the target already exists, or the rename fails. The MediaStore DATA
     * column is updated by id only after the rename succeeds.
     */
    public static String renameMedia(Context context, MediaItem item, String newName) {
        File newFile, file = new File(item.getPath());
        String newPath = file.getParent() + File.separator + newName;
        newFile = new File(newPath);
        // The checks short-circuit in order. A missing source or an existing target returns before
        // renameTo is tried, so neither file is touched. The final exists() confirms the file is
        // now at the new path.
        if (!file.exists() || newFile.exists() || !file.renameTo(newFile) || !newFile.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(Images.Media.DATA, newFile.getAbsolutePath());
        // The row is matched by _id in the external Files table, which holds both images and
        // videos. Only the DATA path changes. Other columns, such as the display name, are left as
        // they were.
        context.getContentResolver().update(MediaStore.Files.getContentUri("external"), values, "_id=" + item.getId(), null);
        Toast.makeText(context, "Rename successfully", Toast.LENGTH_SHORT).show();
        return newFile.getAbsolutePath();
    }

    /**
     * The destination is newName beside item.getPath(), while the bytes are read from
     * item.getPrivatePath(). Returns null if the destination already exists or the copy throws.
     */
    public static String copyFileToFolder(Context context, FileItem item, String newName) {
        File file = new File(item.getPath());
        String path = file.getParent() + File.separator + newName;
        file = new File(path);
        // A name clash returns before any FileCopier is created, so no file is opened or written.
        if (file.exists()) {
            return null;
        }
        try {
            FileCopier copier = new FileCopier(context);
            // The source is the private copy and the target is the visible folder. A failure in
            // either copy or close is caught below and gives null.
            copier.copy(item.getPrivatePath(), file.getAbsolutePath());
            copier.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Linear scan that keeps the order of AppData.allMedia. Returns a new list, which is empty when
     * nothing matches.
     */
    public static final ArrayList<MediaItem> getMediaByBucket(String bucketId) {
        ArrayList<MediaItem> list = new ArrayList();
        Iterator it = AppData.allMedia.iterator();
        while (it.hasNext()) {
            MediaItem item = (MediaItem) it.next();
            if (item.getBucketId().equals(bucketId)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Only image and video rows are read. Rows come newest first by
     * DATE_TAKEN, which loadAlbums and loadMoments depend on. The list is cleared first, so an
     * empty result leaves it empty. Rows whose file no longer exists are logged and skipped.
     */
    public static void loadMediaItems(Context context) {
        Cursor cursor;
        // media_type and duration are named as raw column strings. duration is read for every row,
        // images included, and stored on each MediaItem.
        String[] projection = new String[]{Images.ImageColumns._ID, Images.Media.DATA, "media_type", Images.ImageColumns.DATE_TAKEN, Images.ImageColumns.BUCKET_ID, Images.ImageColumns.BUCKET_DISPLAY_NAME, "duration"};
        Uri queryUri = MediaStore.Files.getContentUri("external");
        // The media-type filter is built from the fixed FileColumns constants, so no selection
        // arguments are needed. The DESC sort clause gives the newest-first order.
        cursor = context.getContentResolver().query(queryUri, projection, "media_type=" + FileColumns.MEDIA_TYPE_IMAGE + " OR media_type=" + FileColumns.MEDIA_TYPE_VIDEO, null, Images.ImageColumns.DATE_TAKEN + " DESC");
        try {
            AppData.allMedia.clear();
            if (cursor.moveToFirst()) {
                // One Calendar is reused for every row. It only turns DATE_TAKEN into the "MMMM
                // yyyy" label, a full month name and a four-digit year, which becomes the item's
                // moment.
                Calendar cal = Calendar.getInstance();
                do {
                    File temp = new File(cursor.getString(cursor.getColumnIndex(Images.Media.DATA)));
                    if (temp.exists()) {
                        long dateTaken = cursor.getLong(cursor.getColumnIndex(Images.Media.DATE_TAKEN));
                        cal.setTimeInMillis(dateTaken);
                        // Constructor argument order is id, media type, date taken, month label,
                        // bucket id, bucket name, path, duration. The month label is what
                        // loadMoments groups on and getMediaByMoment matches.
                        AppData.allMedia.add(new MediaItem(cursor.getInt(cursor.getColumnIndex(Images.Media._ID)), cursor.getInt(cursor.getColumnIndex("media_type")), dateTaken, DateFormat.format("MMMM yyyy", cal).toString(), cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_ID)), cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME)), cursor.getString(cursor.getColumnIndex(Images.Media.DATA)), cursor.getLong(cursor.getColumnIndex("duration"))));
                    } else {
                        Log.i("Gallery", "File not exists - " + temp.getAbsolutePath());
                    }
                } while (cursor.moveToNext());
            }
            // Normal-path close, reached after the last row or when the cursor is empty.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            // Reached only for a Throwable that is not an Exception, such as an Error. The cursor
            // is closed and the Throwable is not rethrown.
            cursor.close();
        }
    }

    /**
     * Shows a dialog with the album's name, the summed on-disk size of its bucket's items in
     * AppData.allMedia, the album's stored count, and the folder of its cover path. Size uses
     * File.length(), which is 0 for a missing file, while the count comes from MediaStore, so the
     * two may describe different sets. Any exception before show() is printed and no dialog
     * appears.
     */
    public static void showAlbumDetail(Context context, Album album) {
        try {
            long totalSize = 0;
            Iterator it = AppData.allMedia.iterator();
            while (it.hasNext()) {
                MediaItem item = (MediaItem) it.next();
                if (item.getBucketId().equals(album.getBucketId())) {
                    File temp = new File(item.getPath());
                    totalSize += temp.length();
                }
            }
            final Dialog dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_for_album_detail);
            ((TextView) dialog.findViewById(R.id.txtTitle)).setText(album.getName());
            ((TextView) dialog.findViewById(R.id.txtSize)).setText(formatFileSize(totalSize));
            ((TextView) dialog.findViewById(R.id.txtCount)).setText(String.valueOf(album.getCount()));
            ((TextView) dialog.findViewById(R.id.txtPath)).setText(new File(album.getPath()).getParent());
            // The dialog is final so this listener can reach it. Closing goes through DialogUtils
            // rather than calling dismiss directly.
            dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogUtils.dismiss(dialog);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same layout as showAlbumDetail, but items are matched by month label. The size
     * therefore sums every item with that label across all its runs, while the count is only this
     * moment's own run, as built by loadMoments. The path shown is the folder of the moment's
     * first, newest item.
     */
    public static void showMomentDetail(Context context, Album2 album) {
        try {
            long totalSize = 0;
            Iterator it = AppData.allMedia.iterator();
            while (it.hasNext()) {
                MediaItem item = (MediaItem) it.next();
                if (item.getMoment().equals(album.getMoment())) {
                    File temp = new File(item.getPath());
                    totalSize += temp.length();
                }
            }
            final Dialog dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_for_album_detail);
            ((TextView) dialog.findViewById(R.id.txtTitle)).setText(album.getMoment());
            ((TextView) dialog.findViewById(R.id.txtSize)).setText(formatFileSize(totalSize));
            ((TextView) dialog.findViewById(R.id.txtCount)).setText(String.valueOf(album.getCount()));
            ((TextView) dialog.findViewById(R.id.txtPath)).setText(new File(album.getPath()).getParent());
            dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogUtils.dismiss(dialog);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From KitKat up, the scanner is asked through an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast
     * carrying a file Uri, and the method returns. Older versions use MediaScannerConnection,
     * whose completion callback does nothing. Both paths run asynchronously, so the MediaStore row
     * may not be there yet when this returns.
     */
    public static void notifyMediaScan(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file));
            context.sendBroadcast(mediaScanIntent);
            return;
        }
        MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    public static void openVideo(Context context, String filePath) {
        try {
            File file;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                file = new File(filePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file), "video/*");
                context.startActivity(intent);
                return;
            }
            file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "video/*");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
     * Entries must be Parcelable, such as Uri. A null list does nothing.
     */
    public static void shareImages(Context context, ArrayList imageUris) {
        if (imageUris != null) {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Sorts AppData.mediaList in place by file name only, ignoring case. Descending swaps the arguments,
     * and a null order leaves the list unchanged.
     */
    public static void sortMediaByName(SortOrder order) {
        if (order == SortOrder.ASCENDING) {
            Collections.sort(AppData.mediaList, new Comparator() {
                public int compareItems(MediaItem item1, MediaItem item2) {
                    // Only the last path segment is compared, so the same name in two folders
                    // compares equal. Collections.sort is stable, so such items keep their
                    // previous relative order.
                    return new File(item1.getPath()).getName().compareToIgnoreCase(new File(item2.getPath()).getName());
                }

                public int compare(Object o1, Object o2) {
                    return compareItems((MediaItem) o1, (MediaItem) o2);
                }
            });
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(AppData.mediaList, new Comparator() {
                public int compareItems(MediaItem item1, MediaItem item2) {
                    return new File(item2.getPath()).getName().compareToIgnoreCase(new File(item1.getPath()).getName());
                }

                public int compare(Object o1, Object o2) {
                    return compareItems((MediaItem) o1, (MediaItem) o2);
                }
            });
        }
    }

    /**
     * Removes the MediaStore row by _id first, then checks the file. If removing the row also
     * removed the file, that counts as success. Otherwise the file is deleted directly. A file
     * that is already missing returns false, and its row is not touched.
     */
    public static boolean deleteMedia(Context context, MediaItem item) {
        File file = new File(item.getPath());
        if (file.exists()) {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_id=" + item.getId(), null);
            if (!file.exists()) {
                return true;
            }
            if (file.delete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts on getPrivatePath, not getPath, and leaves MediaStore untouched. Success is judged by the
     * file being gone afterwards.
     */
    public static boolean deleteFile(Context context, FileItem item) {
        File file = new File(item.getPrivatePath());
        if (file.exists()) {
            // The boolean from delete() is not used. The exists() check that follows decides the
            // result.
            file.delete();
            if (!file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies in chunks sized by available(), capped at bufferSize. For a 2.5 MiB file the chunks
     * are 1 MiB, 1 MiB and 0.5 MiB. available() only shrinks for a file, so later chunks never
     * exceed the buffer allocated for the first. An empty source gives chunkSize 0, and read(buf,
     * 0, 0) returns 0, so the loop is skipped and an empty destination is created. Any exception
     * returns false, after closing whatever streams were open.
     */
    public static boolean copyFileContent(String sourcePath, String destPath) {
        DataOutputStream destinationStream = null;
        inputStream = null;
        try {
            File sourceFile = new File(sourcePath);
            // The destination is opened before the source. A FileOutputStream truncates or creates
            // its file, so an unreadable source still leaves an empty destination behind.
            destinationStream = new DataOutputStream(new FileOutputStream(new File(destPath)));

            inputStream = new FileInputStream(sourceFile);
            // On a FileInputStream, available() reports the bytes left to read. Taking its minimum
            // with bufferSize bounds each pass to 1 MiB.
            available = inputStream.available();
            chunkSize = Math.min(available, bufferSize);
            buffer = new byte[chunkSize];
            bytesRead = inputStream.read(buffer, 0, chunkSize);

            while (bytesRead > 0) {
                destinationStream.write(buffer, 0, chunkSize);
                available = inputStream.available();
                chunkSize = Math.min(available, bufferSize);
                bytesRead = inputStream.read(buffer, 0, chunkSize);
            }

            // Closing the DataOutputStream also closes the FileOutputStream it wraps. The catch
            // closes both streams in the same way on failure.
            inputStream.close();
            destinationStream.close();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            try {
                if (inputStream != null) inputStream.close();
                if (destinationStream != null) destinationStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Returns {x, y} in screen pixels. x puts the popup's right edge at the screen's right edge. y
     * is just below the anchor, or just above it when the space below is less than the popup's
     * height. Example: screen height 1920, anchor top at 1700 and height 100 leave 120 below, so a
     * 300-pixel popup goes to y 1700 - 300 = 1400.
     */
    public static int[] calculatePopupPosition(View anchorView, View popupView) {
        int popupY;
        int popupWidth;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorHeight = anchorView.getHeight();
        int screenWidth = ((WindowManager) anchorView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int screenHeight = ((WindowManager) anchorView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // measure(0, 0) passes UNSPECIFIED specs, so the popup reports its natural size before it
        // is attached to a window.
        popupView.measure(0, 0);
        int popupHeight = popupView.getMeasuredHeight();
        // Place the popup above the anchor when there is not enough room below it
        if (screenHeight - location[1] - anchorHeight < popupHeight) {
            popupWidth = popupView.getMeasuredWidth();
            popupY = location[1] - popupHeight;
        } else {
            popupWidth = popupView.getMeasuredWidth();
            popupY = location[1] + anchorHeight;
        }
        return new int[]{screenWidth - popupWidth, popupY};
    }

    /**
     * Converts milliseconds to mm:ss, with hours prepended only when non-zero. For example, 3725000
     * ms is 3725 s, or 62 min, giving "1:02:05". 65000 gives "01:05", since minutes always take
     * two digits.
     */
    public static String formatDuration(long duration) {
        // Integer division truncates to whole seconds, so 59999 ms shows as "00:59". Hours are not
        // padded, so 36000000 ms gives "10:00:00".
        int totalSeconds = (int) (duration / 1000);
        int totalMinutes = totalSeconds / 60;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        int seconds = totalSeconds % 60;
        String durationStr = "";
        if (hours > 0) {
            durationStr = hours + ":";
        }
        return durationStr + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * Matches the month label by exact, case-sensitive equality and scans all of AppData.allMedia.
     * Every item with that label is returned, not only one consecutive run. Items keep list order,
     * and each call returns a new list.
     */
    public static final ArrayList<MediaItem> getMediaByMoment(String moment) {
        ArrayList<MediaItem> list = new ArrayList();
        Iterator it = AppData.allMedia.iterator();
        while (it.hasNext()) {
            MediaItem item = (MediaItem) it.next();
            if (item.getMoment().equals(moment)) {
                list.add(item);
            }
        }
        return list;
    }
    /**
     * Builds one album per distinct bucket of AppData.allMedia, then sorts them by name. Given the
     * newest-first load, the album's path, duration and date come from the bucket's newest item.
     * The count comes from a fresh MediaStore query, so it also counts rows whose files are
     * missing. A bucket id is marked seen even when its query throws, so that bucket is skipped
     * rather than retried.
     */
    public static void loadAlbums(Context context) {
        Cursor cursor;
        String[] projection = new String[]{"media_type", Images.ImageColumns.BUCKET_ID};
        Uri queryUri = MediaStore.Files.getContentUri("external");
        AppData.albums.clear();
        HashSet<String> set = new HashSet();
        Iterator it = AppData.allMedia.iterator();
        while (it.hasNext()) {
            MediaItem item = (MediaItem) it.next();
            if (!set.contains(item.getBucketId())) {
                try {
                    // The bucket id is bound as a selection argument. The media-type filter is the
                    // same one loadMediaItems uses, so the count covers the same kinds of rows.
                    cursor = context.getContentResolver().query(queryUri, projection, "(media_type=" + FileColumns.MEDIA_TYPE_IMAGE + " OR media_type=" + FileColumns.MEDIA_TYPE_VIDEO + ") AND " + Images.ImageColumns.BUCKET_ID + "=?", new String[]{item.getBucketId()}, null);
                    // getCount is the number of matching rows. If the query returns null, this
                    // line throws into the catch below and the bucket gets no album.
                    AppData.albums.add(new Album(item.getBucketId(), item.getBucketName(), item.getPath(), cursor.getCount(), item.getDuration(), item.getDateTaken()));
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                set.add(item.getBucketId());
            }
        }
        // Names are wrapped in File only to take their last segment. A plain name comes back
        // unchanged, so this sorts albums case-insensitively by name.
        Collections.sort(AppData.albums, new Comparator() {
            public int compareAlbums(Album album1, Album album2) {
                return new File(album1.getName()).getName().compareToIgnoreCase(new File(album2.getName()).getName());
            }

            public int compare(Object o1, Object o2) {
                return compareAlbums((Album) o1, (Album) o2);
            }
        });
    }
    /**
     * Sorts AppData.mediaList by each file's current length on disk, read again on every
     * comparison. A missing file has length 0 and sorts with the smallest. The two forms under
     * each order give the same result and differ only in how they are written.
     */
    public static void sortMediaBySize(SortOrder order) {
        if (order == SortOrder.ASCENDING) {
            Collections.sort(AppData.mediaList, new Comparator() {
                public int compareItems(MediaItem item1, MediaItem item2) {
                    File file1 = new File(item1.getPath());
                    File file2 = new File(item2.getPath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return file1.length() < file2.length() ? -1 : file1.length() == file2.length() ? 0 : 1;
                    } else {
                        return Long.valueOf(file1.length()).compareTo(Long.valueOf(file2.length()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareItems((MediaItem) o1, (MediaItem) o2);
                }
            });
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(AppData.mediaList, new Comparator() {
                public int compareItems(MediaItem item1, MediaItem item2) {
                    File file1 = new File(item1.getPath());
                    File file2 = new File(item2.getPath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return file2.length() < file1.length() ? -1 : file2.length() == file1.length() ? 0 : 1;
                    } else {
                        return Long.valueOf(file2.length()).compareTo(Long.valueOf(file1.length()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareItems((MediaItem) o1, (MediaItem) o2);
                }
            });
        }
    }
    // Groups consecutive media items sharing the same month label into moments
    public static void loadMoments(Context context) {
        AppData.moments.clear();
        // An empty media list leaves moments empty instead of adding a zero-count moment for a
        // missing first item.
        if (AppData.allMedia.size() <= 0) {
            return;
        }
        // count starts at 0 because the loop begins at index 0 again, which counts the seed item
        // once. path and dateTaken are seeded from that first item, which is the newest of its
        // run.
        int count = 0;
        String moment = AppData.allMedia.get(0).getMoment();
        String path = AppData.allMedia.get(0).getPath();
        long dateTaken = AppData.allMedia.get(0).getDateTaken();
        int i = 0;
        while (i < AppData.allMedia.size()) {
            // A change of label closes the current run and seeds the next from the item that
            // started it. Example: labels A, A, B, A give moments A with 2, B with 1 and A with 1.
            // A label that reappears later starts a new moment and is not merged.
            if (AppData.allMedia.get(i).getMoment().equalsIgnoreCase(moment)) {
                count++;
            } else {
                AppData.moments.add(new Album2(moment, path, count, dateTaken));
                moment = AppData.allMedia.get(i).getMoment();
                path = AppData.allMedia.get(i).getPath();
                dateTaken = AppData.allMedia.get(i).getDateTaken();
                count = 1;
            }
            i++;
        }
        // The last run is closed here, since inside the loop a moment is added only when the label
        // changes.
        AppData.moments.add(new Album2(moment, path, count, dateTaken));
    }
    /**
     * Orders AppData.mediaList by the DATE_TAKEN value stored at load time, with no file access.
     * Equal dates compare as 0 and keep their previous order.
     */
    public static void sortMediaByDate(SortOrder order) {
        if (order == SortOrder.ASCENDING) {
            Collections.sort(AppData.mediaList, new Comparator() {
                public int compareItems(MediaItem item1, MediaItem item2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return item1.getDateTaken() < item2.getDateTaken() ? -1 : item1.getDateTaken() == item2.getDateTaken() ? 0 : 1;
                    } else {
                        return Long.valueOf(item1.getDateTaken()).compareTo(Long.valueOf(item2.getDateTaken()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareItems((MediaItem) o1, (MediaItem) o2);
                }
            });
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(AppData.mediaList, new Comparator() {
                public int compareItems(MediaItem item1, MediaItem item2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return item2.getDateTaken() < item1.getDateTaken() ? -1 : item2.getDateTaken() == item1.getDateTaken() ? 0 : 1;
                    } else {
                        return Long.valueOf(item2.getDateTaken()).compareTo(Long.valueOf(item1.getDateTaken()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareItems((MediaItem) o1, (MediaItem) o2);
                }
            });
        }
    }
    /**
     * Reads the "sortType" preference for each test and matches its label ignoring case. The
     * time-descending label has no space before the parenthesis, unlike the others, and stored
     * values must use exactly that form. An unknown label leaves the list unchanged.
     */
    public static void sortMediaFromPrefs(Context context) {
        if (PreferenceHelper.getValue(context, "sortType").equalsIgnoreCase("Time asc (A-Z)")) {
            sortMediaByDate(SortOrder.ASCENDING);
        } else if (PreferenceHelper.getValue(context, "sortType").equalsIgnoreCase("Time desc(Z-A)")) {
            sortMediaByDate(SortOrder.DESCENDING);
        } else if (PreferenceHelper.getValue(context, "sortType").equalsIgnoreCase("Name asc (A-Z)")) {
            sortMediaByName(SortOrder.ASCENDING);
        } else if (PreferenceHelper.getValue(context, "sortType").equalsIgnoreCase("Name desc (Z-A)")) {
            sortMediaByName(SortOrder.DESCENDING);
        } else if (PreferenceHelper.getValue(context, "sortType").equalsIgnoreCase("Size asc (A-Z)")) {
            sortMediaBySize(SortOrder.ASCENDING);
        } else if (PreferenceHelper.getValue(context, "sortType").equalsIgnoreCase("Size desc (Z-A)")) {
            sortMediaBySize(SortOrder.DESCENDING);
        }
    }

    /**
     * Sorts albums by display name. As in loadAlbums, the name is wrapped in File so that only its
     * last segment is compared, ignoring case.
     */
    public static void sortAlbumsByName(SortOrder order) {
        if (order == SortOrder.ASCENDING) {
            Collections.sort(AppData.albums, new Comparator() {
                public int compareAlbums(Album album1, Album album2) {
                    return new File(album1.getName()).getName().compareToIgnoreCase(new File(album2.getName()).getName());
                }

                public int compare(Object o1, Object o2) {
                    return compareAlbums((Album) o1, (Album) o2);
                }
            });
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(AppData.albums, new Comparator() {
                public int compareAlbums(Album album1, Album album2) {
                    return new File(album2.getName()).getName().compareToIgnoreCase(new File(album1.getName()).getName());
                }

                public int compare(Object o1, Object o2) {
                    return compareAlbums((Album) o1, (Album) o2);
                }
            });
        }
    }

    /**
     * Uses the same labels as sortMediaFromPrefs under the "albumsortType" key. Here the "Size"
     * labels sort by item count, not bytes, and "Time" uses each album's stored date. An unknown
     * label leaves the albums unchanged.
     */
    public static void sortAlbumsFromPrefs(Context context) {
        if (PreferenceHelper.getValue(context, "albumsortType").equalsIgnoreCase("Time asc (A-Z)")) {
            sortAlbumsByDate(SortOrder.ASCENDING);
        } else if (PreferenceHelper.getValue(context, "albumsortType").equalsIgnoreCase("Time desc(Z-A)")) {
            sortAlbumsByDate(SortOrder.DESCENDING);
        } else if (PreferenceHelper.getValue(context, "albumsortType").equalsIgnoreCase("Name asc (A-Z)")) {
            sortAlbumsByName(SortOrder.ASCENDING);
        } else if (PreferenceHelper.getValue(context, "albumsortType").equalsIgnoreCase("Name desc (Z-A)")) {
            sortAlbumsByName(SortOrder.DESCENDING);
        } else if (PreferenceHelper.getValue(context, "albumsortType").equalsIgnoreCase("Size asc (A-Z)")) {
            sortAlbumsByCount(SortOrder.ASCENDING);
        } else if (PreferenceHelper.getValue(context, "albumsortType").equalsIgnoreCase("Size desc (Z-A)")) {
            sortAlbumsByCount(SortOrder.DESCENDING);
        }
    }

    /**
     * Counts items currently in AppData.allMedia per bucket, not album.getCount(). Every comparison
     * rescans the whole media list twice.
     */
    public static void sortAlbumsByCount(SortOrder order) {
        if (order == SortOrder.ASCENDING) {
            Collections.sort(AppData.albums, new Comparator() {
                public int compareAlbums(Album album1, Album album2) {
                    ArrayList<MediaItem> list1 = MediaUtils.getMediaByBucket(album1.getBucketId());
                    ArrayList<MediaItem> list2 = MediaUtils.getMediaByBucket(album2.getBucketId());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return list1.size() < list2.size() ? -1 : list1.size() == list2.size() ? 0 : 1;
                    } else {
                        return Long.valueOf(list1.size()).compareTo(Long.valueOf(list2.size()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareAlbums((Album) o1, (Album) o2);
                }
            });
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(AppData.albums, new Comparator() {
                public int compareAlbums(Album album1, Album album2) {
                    ArrayList<MediaItem> list1 = MediaUtils.getMediaByBucket(album1.getBucketId());
                    ArrayList<MediaItem> list2 = MediaUtils.getMediaByBucket(album2.getBucketId());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return list2.size() < list1.size() ? -1 : list2.size() == list1.size() ? 0 : 1;
                    } else {
                        return Long.valueOf(list2.size()).compareTo(Long.valueOf(list1.size()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareAlbums((Album) o1, (Album) o2);
                }
            });
        }
    }

    /**
     * The keys begin with a space and must be read with exactly the same key. "Time" sorts the
     * moments by the date of their newest item. Any order value other than
     * "Ascending" means descending.
     */
    public static void sortMomentsFromPrefs(Context context) {
        if (PreferenceHelper.getValue(context, " momentsortType").equalsIgnoreCase("Time")) {
            sortMomentsByTime(PreferenceHelper.getValue(context, " momentsortOrder").equalsIgnoreCase("Ascending") ? SortOrder.ASCENDING : SortOrder.DESCENDING);
        } else if (PreferenceHelper.getValue(context, " momentsortType").equalsIgnoreCase("Title")) {
            sortMomentsByName(PreferenceHelper.getValue(context, " momentsortOrder").equalsIgnoreCase("Ascending") ? SortOrder.ASCENDING : SortOrder.DESCENDING);
        } else if (PreferenceHelper.getValue(context, " momentsortType").equalsIgnoreCase("Size")) {
            sortMomentsByCount(PreferenceHelper.getValue(context, " momentsortOrder").equalsIgnoreCase("Ascending") ? SortOrder.ASCENDING : SortOrder.DESCENDING);
        }
    }

    /**
     * An album's date is that of the item loadAlbums built it from, which is the bucket's newest
     * item. Ascending therefore puts first the album whose latest item is oldest.
     */
    public static void sortAlbumsByDate(SortOrder order) {
        if (order == SortOrder.ASCENDING) {
            Collections.sort(AppData.albums, new Comparator() {
                public int compareAlbums(Album album1, Album album2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return album1.getDateTaken() < album2.getDateTaken() ? -1 : album1.getDateTaken() == album2.getDateTaken() ? 0 : 1;
                    } else {
                        return Long.valueOf(album1.getDateTaken()).compareTo(Long.valueOf(album2.getDateTaken()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareAlbums((Album) o1, (Album) o2);
                }
            });
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(AppData.albums, new Comparator() {
                public int compareAlbums(Album album1, Album album2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return album2.getDateTaken() < album1.getDateTaken() ? -1 : album2.getDateTaken() == album1.getDateTaken() ? 0 : 1;
                    } else {
                        return Long.valueOf(album2.getDateTaken()).compareTo(Long.valueOf(album1.getDateTaken()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareAlbums((Album) o1, (Album) o2);
                }
            });
        }
    }

    /**
     * Same labels again under "privatesortType", sent to the privateItems sorts. Here "Time" means
     * each FileItem's date modified, and "Size" means the length of its private file.
     */
    public static void sortPrivateFromPrefs(Context context) {
        if (PreferenceHelper.getValue(context, "privatesortType").equalsIgnoreCase("Time asc (A-Z)")) {
            sortPrivateByTime(SortOrder.ASCENDING);
        } else if (PreferenceHelper.getValue(context, "privatesortType").equalsIgnoreCase("Time desc(Z-A)")) {
            sortPrivateByTime(SortOrder.DESCENDING);
        } else if (PreferenceHelper.getValue(context, "privatesortType").equalsIgnoreCase("Name asc (A-Z)")) {
            sortPrivateByName(SortOrder.ASCENDING);
        } else if (PreferenceHelper.getValue(context, "privatesortType").equalsIgnoreCase("Name desc (Z-A)")) {
            sortPrivateByName(SortOrder.DESCENDING);
        } else if (PreferenceHelper.getValue(context, "privatesortType").equalsIgnoreCase("Size asc (A-Z)")) {
            sortPrivateBySize(SortOrder.ASCENDING);
        } else if (PreferenceHelper.getValue(context, "privatesortType").equalsIgnoreCase("Size desc (Z-A)")) {
            sortPrivateBySize(SortOrder.DESCENDING);
        }
    }

    /**
     * One comparator covers both directions by negating the ascending result. Long.compareTo
     * returns -1, 0 or 1, so negation reverses the order exactly. A moment's date is that of its
     * first, newest item.
     */
    public static void sortMomentsByTime(final SortOrder order) {
        Collections.sort(AppData.moments, new Comparator() {
            public int compare(Object o1, Object o2) {
                int result = Long.valueOf(((Album2) o1).getDateTaken()).compareTo(Long.valueOf(((Album2) o2).getDateTaken()));
                return order == SortOrder.ASCENDING ? result : -result;
            }
        });
    }

    /**
     * Sorts by the month-label text, so ascending is alphabetical by month name, not
     * chronological. "April" comes before "January" whatever their years.
     */
    public static void sortMomentsByName(SortOrder order) {
        if (order == SortOrder.ASCENDING) {
            Collections.sort(AppData.moments, new Comparator() {
                public int compareMoments(Album2 moment1, Album2 moment2) {
                    return new File(moment1.getMoment()).getName().compareToIgnoreCase(new File(moment2.getMoment()).getName());
                }

                public int compare(Object o1, Object o2) {
                    return compareMoments((Album2) o1, (Album2) o2);
                }
            });
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(AppData.moments, new Comparator() {
                public int compareMoments(Album2 moment1, Album2 moment2) {
                    return new File(moment2.getMoment()).getName().compareToIgnoreCase(new File(moment1.getMoment()).getName());
                }

                public int compare(Object o1, Object o2) {
                    return compareMoments((Album2) o1, (Album2) o2);
                }
            });
        }
    }

    /**
     * Counts every item carrying the label anywhere in AppData.allMedia. This can exceed a moment's own
     * count when the same label forms several runs.
     */
    public static void sortMomentsByCount(SortOrder order) {
        if (order == SortOrder.ASCENDING) {
            Collections.sort(AppData.moments, new Comparator() {
                public int compareMoments(Album2 moment1, Album2 moment2) {
                    ArrayList<MediaItem> list1 = MediaUtils.getMediaByMoment(moment1.getMoment());
                    ArrayList<MediaItem> list2 = MediaUtils.getMediaByMoment(moment2.getMoment());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return list1.size() < list2.size() ? -1 : list1.size() == list2.size() ? 0 : 1;
                    } else {
                        return Long.valueOf(list1.size()).compareTo(Long.valueOf(list2.size()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareMoments((Album2) o1, (Album2) o2);
                }
            });
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(AppData.moments, new Comparator() {
                public int compareMoments(Album2 moment1, Album2 moment2) {
                    ArrayList<MediaItem> list1 = MediaUtils.getMediaByMoment(moment1.getMoment());
                    ArrayList<MediaItem> list2 = MediaUtils.getMediaByMoment(moment2.getMoment());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return list2.size() < list1.size() ? -1 : list2.size() == list1.size() ? 0 : 1;
                    } else {
                        return Long.valueOf(list2.size()).compareTo(Long.valueOf(list1.size()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareMoments((Album2) o1, (Album2) o2);
                }
            });
        }
    }
    /**
     * Gives the same ordering as sortMediaByDate: by the stored DATE_TAKEN, with equal dates
     * keeping their previous order.
     */
    public static void sortMediaByTime(SortOrder order) {
        if (order == SortOrder.ASCENDING) {
            Collections.sort(AppData.mediaList, new Comparator() {
                public int compareItems(MediaItem item1, MediaItem item2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return item1.getDateTaken() < item2.getDateTaken() ? -1 : item1.getDateTaken() == item2.getDateTaken() ? 0 : 1;
                    } else {
                        return Long.valueOf(item1.getDateTaken()).compareTo(Long.valueOf(item2.getDateTaken()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareItems((MediaItem) o1, (MediaItem) o2);
                }
            });
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(AppData.mediaList, new Comparator() {
                public int compareItems(MediaItem item1, MediaItem item2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return item2.getDateTaken() < item1.getDateTaken() ? -1 : item2.getDateTaken() == item1.getDateTaken() ? 0 : 1;
                    } else {
                        return Long.valueOf(item2.getDateTaken()).compareTo(Long.valueOf(item1.getDateTaken()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareItems((MediaItem) o1, (MediaItem) o2);
                }
            });
        }
    }

    /**
     * Name sort uses getPath, while the size sort below uses getPrivatePath.
     */
    public static void sortPrivateByName(SortOrder order) {
        if (order == SortOrder.ASCENDING) {
            Collections.sort(AppData.privateItems, new Comparator() {
                public int compareFiles(FileItem item1, FileItem item2) {
                    return new File(item1.getPath()).getName().compareToIgnoreCase(new File(item2.getPath()).getName());
                }

                public int compare(Object o1, Object o2) {
                    return compareFiles((FileItem) o1, (FileItem) o2);
                }
            });
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(AppData.privateItems, new Comparator() {
                public int compareFiles(FileItem item1, FileItem item2) {
                    return new File(item2.getPath()).getName().compareToIgnoreCase(new File(item1.getPath()).getName());
                }

                public int compare(Object o1, Object o2) {
                    return compareFiles((FileItem) o1, (FileItem) o2);
                }
            });
        }
    }

    /**
     * Sorts AppData.privateItems by the length of the file at getPrivatePath, read again on every
     * comparison. A missing file has length 0 and comes first in ascending order.
     */
    public static void sortPrivateBySize(SortOrder order) {
        if (order == SortOrder.ASCENDING) {
            Collections.sort(AppData.privateItems, new Comparator() {
                public int compareFiles(FileItem item1, FileItem item2) {
                    File file1 = new File(item1.getPrivatePath());
                    File file2 = new File(item2.getPrivatePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return file1.length() < file2.length() ? -1 : file1.length() == file2.length() ? 0 : 1;
                    } else {
                        return Long.valueOf(file1.length()).compareTo(Long.valueOf(file2.length()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareFiles((FileItem) o1, (FileItem) o2);
                }
            });
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(AppData.privateItems, new Comparator() {
                public int compareFiles(FileItem item1, FileItem item2) {
                    File file1 = new File(item1.getPrivatePath());
                    File file2 = new File(item2.getPrivatePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return file2.length() < file1.length() ? -1 : file2.length() == file1.length() ? 0 : 1;
                    } else {
                        return Long.valueOf(file2.length()).compareTo(Long.valueOf(file1.length()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareFiles((FileItem) o1, (FileItem) o2);
                }
            });
        }
    }

    /**
     * Uses the date-modified value already held by each FileItem, so no file on disk is read while
     * sorting. Equal values keep their previous order.
     */
    public static void sortPrivateByTime(SortOrder order) {
        if (order == SortOrder.ASCENDING) {
            Collections.sort(AppData.privateItems, new Comparator() {
                public int compareFiles(FileItem item1, FileItem item2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return item1.getDateModified() < item2.getDateModified() ? -1 : item1.getDateModified() == item2.getDateModified() ? 0 : 1;
                    } else {
                        return Long.valueOf(item1.getDateModified()).compareTo(Long.valueOf(item2.getDateModified()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareFiles((FileItem) o1, (FileItem) o2);
                }
            });
        } else if (order == SortOrder.DESCENDING) {
            Collections.sort(AppData.privateItems, new Comparator() {
                public int compareFiles(FileItem item1, FileItem item2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return item2.getDateModified() < item1.getDateModified() ? -1 : item2.getDateModified() == item1.getDateModified() ? 0 : 1;
                    } else {
                        return Long.valueOf(item2.getDateModified()).compareTo(Long.valueOf(item1.getDateModified()));
                    }
                }

                public int compare(Object o1, Object o2) {
                    return compareFiles((FileItem) o1, (FileItem) o2);
                }
            });
        }
    }
}
