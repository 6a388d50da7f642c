package binary.options.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends StandInTest {

    @Before
    public void storeProfile() {
        RuntimeEnvironment.getApplication().getSharedPreferences("XTRADE_PREF", Context.MODE_PRIVATE)
                .edit().putInt("flag", 1).putInt("uid", 7).putString("country", "GB").commit();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCountrysRowsAndOpensEachLinkByBannerCode() throws Exception {
        NotificationActivity activity = Robolectric.setupActivity(NotificationActivity.class);
        final ListView list = activity.findViewById(R.id.lvNotifcations);
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());

        View guide = list.getAdapter().getView(0, null, list);
        assertEquals("Welcome", text(guide, R.id.tvNTitle));
        assertEquals("Your robot is ready", text(guide, R.id.tvNText));
        assertEquals("Open the guide", text(guide, R.id.tvNText2));
        click(guide.findViewById(R.id.tvNText2));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.notifications-backend.example/guide", loaded(intent));

        View bonus = list.getAdapter().getView(1, null, list);
        assertEquals("Bonus for you", text(bonus, R.id.tvNTitle));
        click(bonus.findViewById(R.id.tvNText2));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromoWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.notifications-backend.example/bonus", loaded(intent));

        View signals = list.getAdapter().getView(2, null, list);
        assertEquals("New signals", text(signals, R.id.tvNTitle));
        click(signals.findViewById(R.id.tvNText2));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.notifications-backend.example/signals", intent.getDataString());

        click(activity.findViewById(R.id.btBack));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void staysEmptyWhenTheBackendIsUnreachable() throws Exception {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            NotificationActivity activity = Robolectric.setupActivity(NotificationActivity.class);
            await(() -> ShadowLog.getLogsForTag("tag12").stream().anyMatch(l -> l.msg.startsWith("Server Error")));
            assertEquals(0, ((ListView) activity.findViewById(R.id.lvNotifcations)).getAdapter().getCount());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            ProxySelector.setDefault(direct);
        }
    }
}
