package binary.options.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uv.app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends StandInTest {

    @Test
    public void fillsTheBarThenGreetsTheUserAndClaimCloses() throws Exception {
        AppConfig.FNAME = "ann";
        AppConfig.LNAME = "lee";
        long start = System.currentTimeMillis();
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        final ProgressBar bar = activity.findViewById(R.id.progBar);
        await(() -> bar.getProgress() == 100);
        assertTrue(System.currentTimeMillis() - start >= 10000);
        Thread.sleep(300); // the loader posts the popup right after its last step
        assertNull(latestDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog popup = latestDialog();
        assertTrue(popup.isShowing());
        assertFalse(shadowOf(popup).isCancelable());
        assertEquals("ANN LEE", ((TextView) popup.findViewById(R.id.tvBdbFnamepop)).getText().toString());
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.btCrossPopup).getVisibility());

        popup.findViewById(R.id.btBdbPopClaimBonus).performClick();
        assertTrue(activity.isFinishing());
    }
}
