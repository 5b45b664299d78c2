/*
 * Builds test media under Robolectric's emulated external storage and helps tests wait for
 * background work. image writes zero-filled files of a chosen size, and video writes a minimal MP4
 * header; both stamp a modification time. time gives reproducible timestamps, and await polls the
 * main looper. The remaining helpers reset or replace shared framework state before a test builds
 * activities.
 */
package com.bridetia.photogallery;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Files in the emulated external storage, and the media store stand-in that serves them.
 */
public class MediaFixture {

    public static void registerMediaStore() {
        // Registering under the provider's own authority makes content queries to it resolve
        // inside the test process.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
    }

    /**
     * AsyncTasks still run on a thread of their own, but one at a time while the main thread
     * waits: the grids' tasks change the shared lists that a layout pass meanwhile would read.
     */
    public static void tasksInTurn() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            thread.start();
            try {
                // join makes execute return only after the task ends, so tasks never overlap. An
                // interrupt is rethrown unchecked because the executor cannot throw checked
                // exceptions.
                thread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, while each test has a storage
     * folder of its own.
     */
    public static void forgetFileProviderRoots() throws Exception {
        // The cache is a private static field, so it is reached by reflection and cleared in
        // place.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, while background work goes on (5 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 10 ms sleep cap the wait near 5 s, and the final assert turns a
        // timeout into a test failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Midday of the given day, in the default time zone. */
    public static long time(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so equal arguments always give equal values;
        // Calendar months count from 0, hence month - 1.
        cal.clear();
        cal.set(year, month - 1, day, 12, 0);
        return cal.getTimeInMillis();
    }

    public static File image(String folder, String name, long time, int size) throws IOException {
        return write(folder, name, time, new byte[size]);
    }

    /** An MP4 whose movie header ("mvhd", version 0, time scale 1000) gives the duration. */
    public static File video(String folder, String name, long time, int durationMs) throws IOException {
        ByteBuffer mvhd = ByteBuffer.allocate(28);
        // Seven 4-byte fields make 28 bytes: box size, type, version and flags, creation and
        // modification times, time scale, then duration.
        mvhd.putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs);
        return write(folder, name, time, mvhd.array());
    }

    private static File write(String folder, String name, long time, byte[] data) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // The result of mkdirs is ignored, so an already existing folder is fine.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        // The time is stamped after close, so the write cannot move it again.
        file.setLastModified(time);
        return file;
    }
}
