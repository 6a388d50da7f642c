package binary.options.robot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServers;

/** Starts the stand-in servers and waits for the app's background work on the main looper. */
abstract class StandInTest {

    // Not @BeforeClass: Robolectric installs Conscrypt per test, and the HTTPS server's context
    // must come from it.
    @Before
    public void startServers() throws Exception {
        StandInServers.start();
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        for (shadowOf(Looper.getMainLooper()).idle(); !done.call(); shadowOf(Looper.getMainLooper()).idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
