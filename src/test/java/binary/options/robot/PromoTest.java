package binary.options.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uv.app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class PromoTest extends StandInTest {

    @Before
    public void storeProfile() {
        RuntimeEnvironment.getApplication().getSharedPreferences("XTRADE_PREF", Context.MODE_PRIVATE)
                .edit().putInt("flag", 1).putInt("uid", 7).putString("fname", "ann")
                .putString("lname", "lee").putString("email", "ann@example.com").commit();
        AppConfig.FNAME = AppConfig.LNAME = AppConfig.BANNER_LINK = AppConfig.LEAD_LINK = null;
        AppConfig.EMAIL = "ann@example.com";
        AppConfig.COUNTRY = "DE";
        AppConfig.PHONE = "447911123456";
        AppConfig.BANNER_FLAG = 1;
        AppConfig.BANNER_BROWSER = 0;
    }

    static View promoView(PromoActivity activity) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("promo")).getView();
    }

    /** Starts the full banner as the promo's trade button does, with BANNER_FLAG set, and claims. */
    FullBannerActivity claim(int bannerFlag) {
        AppConfig.BANNER_FLAG = bannerFlag;
        FullBannerActivity activity = Robolectric.buildActivity(FullBannerActivity.class,
                new Intent().putExtra("flag", true)).setup().get();
        click(activity.findViewById(R.id.imvTradeNow));
        return activity;
    }

    @Test
    public void promoCloseShowsTradeAndTradeOpensTheFullBanner() {
        PromoActivity activity = Robolectric.setupActivity(PromoActivity.class);
        View promo = promoView(activity);
        assertEquals("ANN", ((TextView) promo.findViewById(R.id.tvBdbName)).getText().toString());
        assertEquals(View.GONE, promo.findViewById(R.id.imvTradeNow).getVisibility());

        click(promo.findViewById(R.id.imvCross));
        promo = promoView(activity);
        assertEquals(View.VISIBLE, promo.findViewById(R.id.imvTradeNow).getVisibility());
        click(promo.findViewById(R.id.imvTradeNow));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullBannerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("flag", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void claimEndsWhereBannerFlagSays() {
        FullBannerActivity thanks = claim(1);
        assertEquals(PromoThanksActivity.class.getName(),
                shadowOf(thanks).getNextStartedActivity().getComponent().getClassName());
        assertTrue(thanks.isFinishing());

        AppConfig.BANNER_LINK = "https://www.notifications-backend.example/offer";
        FullBannerActivity inApp = claim(3);
        Intent intent = shadowOf(inApp).getNextStartedActivity();
        assertEquals(PromoWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppConfig.BANNER_LINK, intent.getStringExtra("link"));

        AppConfig.BANNER_BROWSER = 1;
        FullBannerActivity browser = claim(3);
        intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AppConfig.BANNER_LINK, intent.getDataString());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void leadOpensTheLinkTheLeadEndpointReturns() throws Exception {
        final FullBannerActivity activity = claim(2);
        await(activity::isFinishing);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromoWebActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(AppConfig.LEAD_LINK, AppConfig.LEAD_LINK.matches("https://l\\.iforex\\.com/welcome\\?lead=\\d+&SID=385684"));
        assertEquals(AppConfig.LEAD_LINK, loaded(intent));
    }

    @Test
    public void refusedLeadJustCloses() throws Exception {
        AppConfig.EMAIL = "ann";
        final FullBannerActivity activity = claim(2);
        await(activity::isFinishing);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(AppConfig.LEAD_LINK);
    }

    @Test
    public void thanksShowsTheAccountAndDownloadOpensTheLink() {
        PromoThanksActivity activity = Robolectric.setupActivity(PromoThanksActivity.class);
        assertEquals("ANN@EXAMPLE.COM", ((TextView) activity.findViewById(R.id.tvBdbUname)).getText().toString());
        assertEquals("123456", ((TextView) activity.findViewById(R.id.tvBdbPAss)).getText().toString());
        click(activity.findViewById(R.id.imvTRade2));
        assertEquals("https://goo.gl/j2szp2", shadowOf(activity).getNextStartedActivity().getDataString());

        AppConfig.BANNER_LINK = "https://www.notifications-backend.example/app";
        click(activity.findViewById(R.id.imvTRade2));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AppConfig.BANNER_LINK, intent.getDataString());
    }
}
