package binary.options.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;
import uv.app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationTest extends StandInTest {
    MainActivity activity;

    @Before
    public void startApp() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("gb");
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Types the number, continues and confirms it; returns the dialog that is shown then. */
    AlertDialog send(String number) throws Exception {
        ((EditText) activity.findViewById(R.id.etNumber)).setText(number);
        click(activity.findViewById(R.id.btCOntinue));
        final AlertDialog confirm = latestDialog();
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> latestDialog() != confirm && !(latestDialog() instanceof ProgressDialog));
        return latestDialog();
    }

    void submit(AlertDialog codeDialog, String code) {
        ((EditText) codeDialog.findViewById(R.id.etSmsCode)).setText(code);
        click(codeDialog.findViewById(R.id.btSubmit));
    }

    Intent awaitStarted() throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void startFillsTheCountryCodeFromTheSim() {
        assertEquals("44", ((EditText) activity.findViewById(R.id.etcode12)).getText().toString());
    }

    @Test
    public void verifiesNumberByTheCodeFromTheSms() throws Exception {
        List<String> outbox = StandInServers.outbox();
        int sent = outbox.size();
        AlertDialog codeDialog = send("07911123456");
        assertEquals(sent + 1, outbox.size());
        String sms = outbox.get(sent);
        assertTrue(sms, sms.startsWith("447911123456: "));
        String code = sms.substring(sms.lastIndexOf(' ') + 1);

        submit(codeDialog, "x" + code);
        assertEquals("Code doesn't matched", shadowOf(latestDialog()).getMessage().toString());

        submit(codeDialog, code);
        Intent started = awaitStarted();
        assertEquals(PromoActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("mobile", false));
        SharedPreferences prefs = activity.getSharedPreferences("XTRADE_PREF", Context.MODE_PRIVATE);
        assertEquals("447911123456", prefs.getString("phone", null));
        assertEquals(1, prefs.getInt("verified", 0));
        assertEquals("GB", prefs.getString("country", null));
    }

    @Test
    public void refusesNumbersOfInvalidLengthWithoutSending() {
        int sent = StandInServers.outbox().size();
        ((EditText) activity.findViewById(R.id.etNumber)).setText("791112");
        click(activity.findViewById(R.id.btCOntinue));
        assertEquals("Invalid Phone Number length", shadowOf(latestDialog()).getMessage().toString());

        latestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.etcode12)).setText("1");
        ((EditText) activity.findViewById(R.id.etNumber)).setText("555123");
        click(activity.findViewById(R.id.btCOntinue));
        assertEquals("Invalid Phone Number length", shadowOf(latestDialog()).getMessage().toString());
        assertEquals(sent, StandInServers.outbox().size());
    }

    @Test
    public void showsTheServiceMessageForANumberItRefuses() throws Exception {
        AlertDialog shown = send("7911-123457");
        assertEquals("Please enter a valid mobile number", shadowOf(shown).getMessage().toString());
    }

    @Test
    public void takesTheServiceCodeWhenOneIsPending() throws Exception {
        HashMap<String, String> earlier = new HashMap<>();
        earlier.put("receiver", "447911123458");
        earlier.put("code", "42");
        AppConfig.performPostApi("https://api.sms-service.example/services/sms_send.php", earlier);

        AlertDialog codeDialog = send("07911123458");
        assertEquals("Your access code was sent again",
                ((TextView) codeDialog.findViewById(R.id.tvCodeMsg)).getText().toString());
        submit(codeDialog, "42");
        assertEquals(PromoActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void staysWhenTheServiceRefusesTheCode() throws Exception {
        // a code dialog left pending whose code the service no longer holds
        activity.getSharedPreferences("XTRADE_PREF", Context.MODE_PRIVATE).edit().putBoolean("isopen", true)
                .putString("code", "1234").putString("phone", "447911123460").commit();
        activity = Robolectric.setupActivity(MainActivity.class);
        submit(latestDialog(), "1234");
        AlertDialog progress = latestDialog();
        await(() -> !progress.isShowing());
        assertEquals("The access code does not match", shadowOf(latestDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reopensAPendingCodeDialog() throws Exception {
        AlertDialog codeDialog = send("07911123459");
        String sms = StandInServers.outbox().get(StandInServers.outbox().size() - 1);
        Robolectric.setupActivity(MainActivity.class);
        AlertDialog first = latestDialog();
        AppConfig.PHONE = AppConfig.CODE = null; // as in a new process
        activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog reopened = latestDialog();
        assertTrue(first != codeDialog && reopened != first && reopened.isShowing());
        assertEquals("Your access code was sent by SMS",
                ((TextView) reopened.findViewById(R.id.tvCodeMsg)).getText().toString());

        submit(reopened, sms.substring(sms.lastIndexOf(' ') + 1));
        assertEquals(PromoActivity.class.getName(), awaitStarted().getComponent().getClassName());
        AlertDialog last = latestDialog();
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(latestDialog() == last);
    }
}
