/*
 * Gives the tests a host activity and two looper helpers: show puts a fragment into a set-up Host,
 * idle runs 50 ms of main-looper work, and idleUntil repeats looper steps with real sleeps so
 * background tasks can finish. Action modes started in the activity are kept in mode so tests can
 * drive them.
 */
package app.favourite;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;

import com.bridetia.photogallery.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A plain activity hosting one tab fragment, as MainClass does; it keeps the selection's action
 * mode so tests can press its items.
 */
public class Host extends AppCompatActivity {
    ActionMode mode;

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        this.mode = mode;
    }

    /** Shows the fragment in a new Host; pause().resume() on the controller is a return to it. */
    static ActivityController<Host> show(Fragment fragment) throws Exception {
        com.bridetia.photogallery.MediaFixture.forgetFileProviderRoots();
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        // The theme is set before setup so the AppCompat views inflate under AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        // commitNow adds the fragment synchronously, so its view exists when show returns.
        controller.setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    /** Lets background tasks and frames run until done holds (5 s at most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the main looper by 20 ms and sleeps 10 ms of real time for worker
        // threads; 500 rounds of 10 ms give the 5 s cap.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // A last idle runs frames posted by the final task, and the assert then fails the test if
        // the condition never held.
        idle();
        assertTrue(done.getAsBoolean());
    }

    /** Lets the frames of the last input run, as before the user's next tap. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
