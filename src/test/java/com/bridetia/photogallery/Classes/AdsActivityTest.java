/*
 * Robolectric tests that start the ads screen against a local MoreAppsServer fed from a text data
 * file, then read the screen's RecyclerView and its progress and empty-state views. startWith
 * builds a server over the given file, routes HTTP through it with useAsProxy, and only then
 * launches the activity, so the activity's first request already reaches that server. The server
 * field is shared with tearDown, which stops whichever server is still running and clears the
 * proxy system properties so that no later test inherits them.
 */
package com.bridetia.photogallery.Classes;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetia.photogallery.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import moreapps.MoreAppsServer;

import static com.bridetia.photogallery.MediaFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the server of the current test; tearDown stops it when it is non-null, and the
     * empty-state loop nulls it after each stop so the next pass and tearDown do not stop it
     * twice.
     */
    private MoreAppsServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private AdsActivity startWith(File dataFile) throws Exception {
        // The server must exist and be set as proxy before buildActivity, because setup() runs
        // onCreate and the activity can start loading then.
        server = new MoreAppsServer(dataFile);
        server.useAsProxy();
        return Robolectric.buildActivity(AdsActivity.class).setup().get();
    }

    @Test
    public void listsTheServersAppsWithImagesAndATapOpensTheLink() throws Exception {
        final AdsActivity activity = startWith(new File("src/test/resources/moreapps/apps.txt"));
        final RecyclerView list = activity.findViewById(R.id.recAds);
        // Rows load asynchronously, so the test polls until there are three rows and the last
        // row's image has been decoded into a BitmapDrawable, which shows that every image request
        // was answered.
        await(() -> list.getChildCount() == 3
                && ((ImageView) list.getChildAt(2).findViewById(R.id.imgAd)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Note Board", ((TextView) list.getChildAt(1).findViewById(R.id.txtAdName)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progresss).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linBottom).getVisibility());

        // A tap on the second row must start a VIEW intent for that app's own link, read back from
        // the shadow's queue of started activities.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.frames.example/apps/note-board", intent.getDataString());
    }

    @Test
    public void anEmptyListABrokenAnswerOrNoServerShowTheEmptyState() throws Exception {
        File empty = tmp.newFile("empty.txt");
        File broken = tmp.newFile("broken.txt");
        Files.write(broken.toPath(), "Sketch Pad\tsketch-pad.png\n".getBytes());
        // Three failing sources in one loop: an empty file, a file whose only line has two
        // tab-separated fields, and null, which means no server at all.
        for (File dataFile : new File[]{empty, broken, null}) {
            AdsActivity activity;
            if (dataFile != null) {
                activity = startWith(dataFile);
            } else {
                // Binding port 0 picks a free port; closing the socket at once leaves a port with
                // nothing listening, so a proxy pointed there makes every request fail.
                ServerSocket closed = new ServerSocket(0);
                closed.close();
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
                activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
            }
            final View linBottom = activity.findViewById(R.id.linBottom);
            // Each source must end with the bottom empty-state view visible while the top part and
            // the progress view are gone and the list has no rows.
            await(() -> linBottom.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.linTop).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.progresss).getVisibility());
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recAds)).getChildCount());
            // Stopping and clearing the server here keeps one pass's server from answering the
            // next pass, which builds its own.
            if (server != null) {
                server.stop();
                server = null;
            }
        }
    }
}
