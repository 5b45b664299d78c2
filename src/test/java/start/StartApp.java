/*
 * Runs the app's manifest launcher activity on the JVM under Robolectric with native graphics, on
 * a 360 x 640 dp screen. The media files are copied first, then the media store provider is
 * registered and the more-apps server is set up, all before the activity is built, so everything
 * the app queries exists when it starts. The main looper then runs until the drawing settles, and
 * the last frame and the visible texts are reported. The server is stopped in a finally block,
 * whatever happens after it has started.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Locale;

import mediastore.MediaStoreProvider;
import moreapps.MoreAppsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way this host runs it (not a test; the normal run skips it):
 * mvn -q test -Dtest=StartApp -Dmedia=FOLDER [-Dscreen=target/screen.png] [-Dapps=DATA_FILE]
 * The pictures and videos of FOLDER are copied into the emulated external storage under the
 * folder's own name (its subfolders stay subfolders), the media store and the "more apps" server
 * stand-ins are put in place, and the manifest's launcher activity starts. Once the screen has
 * stopped changing, it is written as a PNG and the texts shown are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without -Dmedia nothing is copied, and the app starts on whatever the emulated storage
        // already holds.
        String media = System.getProperty("media");
        if (media != null) {
            File folder = new File(media).getAbsoluteFile();
            copyMedia(folder, new File(Environment.getExternalStorageDirectory(), folder.getName()));
        }
        // From here on, the app's queries to this authority go to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        MoreAppsServer server = new MoreAppsServer(new File(System.getProperty("apps", "src/test/resources/moreapps/apps.txt")));
        server.useAsProxy();
        try {
            // getLaunchIntentForPackage returns null when the manifest has no launcher activity,
            // and the next line would then fail with a NullPointerException.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and becoming visible, so
            // its window is laid out before it is drawn.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            View decor = activity.getWindow().getDecorView();
            Bitmap screen = waitUntilSteady(decor);

            File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 is ignored.
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png);
            System.out.println("Texts shown:");
            printTexts(decor);
        } finally {
            server.stop();
        }
    }

    private static void copyMedia(File from, File to) throws IOException {
        // listFiles gives null for a path that is not a readable folder, and that is reported as
        // an IOException naming the path.
        File[] files = from.listFiles();
        if (files == null) {
            throw new IOException("not a folder: " + from);
        }
        // Sorting makes the copy order the same on every run.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                copyMedia(file, new File(to, file.getName()));
            } else if (file.getName().toLowerCase(Locale.ROOT)
                    .matches(".*\\.(jpe?g|png|gif|bmp|webp|mp4|m4v|3gp|mkv|webm|mov)")) {
                // The folder is made only once a media file is found, so folders with no media are
                // never created. Names are lowercased before the test, so IMG.JPG and clip.MOV are
                // copied but notes.txt is not.
                to.mkdirs();
                // COPY_ATTRIBUTES keeps each file's last-modified time, and REPLACE_EXISTING lets
                // a rerun overwrite the earlier copies.
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(),
                        StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Runs the main looper until the drawn screen has stayed the same for half a second (20 s at most). */
    private static Bitmap waitUntilSteady(View decor) throws InterruptedException {
        Bitmap last = null;
        long steadySince = System.currentTimeMillis();
        long end = steadySince + 20000;
        while (System.currentTimeMillis() < end) {
            // idle() runs every task already posted to the main looper, such as the ads' posted
            // no-fill callbacks, before each frame is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            // The decor view must have a nonzero size here, because createBitmap throws
            // IllegalArgumentException on zero width or height.
            Bitmap now = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(now));
            // sameAs compares size and pixels, and any change restarts the 500 ms wait, so the
            // result is the first frame that then stayed still that long.
            if (last == null || !now.sameAs(last)) {
                last = now;
                steadySince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - steadySince >= 500) {
                break;
            }
            Thread.sleep(50);
        }
        // If the 20 s run out while frames are still changing, the latest frame is returned
        // anyway.
        return last;
    }

    /** The texts of the TextViews (buttons included) that take up some of the screen, in layout order. */
    private static void printTexts(View view) {
        // A hidden view, or one with no part on screen, is skipped along with all its children,
        // because the return comes before the recursion.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // A parent is printed before its children, and children are taken in index order,
                // giving a depth-first listing.
                printTexts(group.getChildAt(i));
            }
        }
    }
}
