/*
 * Greets the user by first name on a banner inside its host activity and acts on the banner type
 * when the claim button is pressed. The arguments come in through newInstance as a ready bundle;
 * their flag decides whether claim is shown and whether close is visible. Close finishes the host.
 * Claim sends an AppsFlyer tracking event and then, by AppConfig.BANNER_FLAG, opens a thanks
 * screen (1), starts LeadLinkTask (2) or opens BANNER_LINK in the app's web screen or an external
 * app (3). LeadLinkTask builds the lead URL from AppConfig's profile, requests it, and finishes
 * the host after opening any link it gets back.
 */
package binary.app.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import binary.options.robot.PromoThanksActivity;
import binary.options.robot.PromoWebActivity;
import binary.options.robot.R;

import com.appsflyer.AppsFlyerLib;

import java.net.URLEncoder;

import uv.app.config.CustomPD;
import uv.app.config.AppConfig;

public class PromoFullFragment extends Fragment implements View.OnClickListener {
    View view;
    ImageView imvCross, imvLogo;
    Button imvTrade, btClaim;
    Context mContext;
    FragmentManager fm;
    boolean flag = false;
    TextView tvName;
    ImageView imvWelcome;
    /**
     * Parallel arrays: each country code maps to the SID at the same index, so their lengths must
     * match.
     */
    String[] ctrys = {"RU", "IT", "DE", "SA", "AE", "KW", "OM", "QA", "BH"};
    String[] sids = {"385681", "385683", "385684", "385682", "385682",
            "385682", "385682", "385682", "385682"};
    private final String LEAD_LINK_URL = "https://l.iforex.com/lead.ashx";
    long startTime;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any value other than 1 or 2 inflates the generic layout, but the claim handler below
        // acts only on 1, 2 and 3.
        if (AppConfig.BANNER_FLAG == 1) {
            view = inflater.inflate(R.layout.promo_bdbbanner, null);
        } else if (AppConfig.BANNER_FLAG == 2) {
            view = inflater.inflate(R.layout.promo_banner, null);
        } else {
            view = inflater.inflate(R.layout.promo_genericbanner, null);
        }
        // The arguments must be set, since getArguments is used without a null check; a missing
        // flag key reads as false.
        flag = getArguments().getBoolean("flag");
        initView();
        registerViews();
        return view;
    }

    /**
     * The caller's bundle becomes the arguments as it is, so it should carry the flag key.
     */
    public static final PromoFullFragment newInstance(Bundle bundle) {
        PromoFullFragment pf = new PromoFullFragment();
        pf.setArguments(bundle);
        return pf;
    }

    private void initView() {
        mContext = getActivity();
        fm = getActivity().getSupportFragmentManager();
    }

    private void registerViews() {
        imvCross = (ImageView) view.findViewById(R.id.imvCross);
        imvTrade = (Button) view.findViewById(R.id.imvTradeNow);
        tvName = (TextView) view.findViewById(R.id.tvBdbName);
        imvWelcome = (ImageView) view.findViewById(R.id.imageViewWelcome);
        imvLogo = (ImageView) view.findViewById(R.id.imvBanLogo);
        if (!flag) {
            imvTrade.setVisibility(View.GONE);
            // With flag false, claim is removed and close is hidden, so the banner offers none of
            // its own buttons.
            imvCross.setVisibility(View.INVISIBLE);
        } else {
            imvTrade.setVisibility(View.VISIBLE);
        }
        // No prefs are read here. An empty name becomes "WELCOME" in AppConfig.FNAME, which is what a
        // lead submitted later would send as the first name.
        if (AppConfig.FNAME == null || AppConfig.FNAME.equals("")) {
            AppConfig.FNAME = "WELCOME";
        }
        tvName.setText(AppConfig.FNAME.toUpperCase());
        imvCross.setOnClickListener(this);
        imvTrade.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == imvCross) {
            // Close ends the host activity rather than only removing this fragment.
            getActivity().finish();
        }
        if (v == imvTrade) {
            // These are separate ifs rather than else-ifs, but BANNER_FLAG can match at most one
            // of them.
            if (AppConfig.BANNER_FLAG == 1) {
                AppsFlyerLib.sendTrackingWithEvent(getActivity()
                        .getApplicationContext(), "CLAIM BUTTON CLICKED",
                        "Banc De Binary Claim");
                // Type 1 sends no lead request; it just swaps the host for the thanks screen.
                getActivity().finish();
                startActivity(new Intent(getActivity(), PromoThanksActivity.class));
            }
            if (AppConfig.BANNER_FLAG == 2) {
                AppsFlyerLib.sendTrackingWithEvent(getActivity()
                        .getApplicationContext(), "CLAIM BUTTON CLICKED",
                        "iForex Claim");
                // Type 2 leaves the host open while the request runs; onPostExecute finishes it
                // afterwards, whether or not a link came back.
                new LeadLinkTask().execute();
            }
            if (AppConfig.BANNER_FLAG == 3) {
                AppsFlyerLib.sendTrackingWithEvent(getActivity()
                        .getApplicationContext(), "CLAIM BUTTON CLICKED",
                        "Generic Claim");

                // A BANNER_BROWSER of 0 keeps the link inside PromoWebActivity. Any other value
                // hands it to whichever app handles ACTION_VIEW for that URI.
                if (AppConfig.BANNER_BROWSER == 0) {
                    Intent intent = new Intent(getActivity(),
                            PromoWebActivity.class);
                    intent.putExtra("link", AppConfig.BANNER_LINK);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AppConfig.BANNER_LINK));
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    class LeadLinkTask extends AsyncTask<String, String, String> {
        CustomPD pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                String sid = "377326";
                for (int i = 0; i < ctrys.length; i++) {
                    // The last match wins and the default SID stays when nothing matches; for "DE"
                    // the SID comes from index 2 of sids.
                    if (AppConfig.COUNTRY.equals(ctrys[i])) {
                        sid = sids[i];
                    }
                }
                Log.d("tag12", "Lead " + AppConfig.COUNTRY + " " + AppConfig.FNAME + " "
                        + AppConfig.LNAME + "  " + AppConfig.EMAIL);
                // An empty last name is sent as "s", and that value stays in AppConfig.
                if (AppConfig.LNAME == null || AppConfig.LNAME.equals(""))
                    AppConfig.LNAME = "s";
                // Both names lose all whitespace before encoding, and a null EMAIL or PHONE is
                // sent as the text null. COUNTRY and the SID go in unencoded.
                String link = LEAD_LINK_URL + "?fname="
                        + URLEncoder.encode(AppConfig.FNAME.replaceAll("\\s+", ""), "UTF-8") + "&lname="
                        + URLEncoder.encode(AppConfig.LNAME.replaceAll("\\s+", ""), "UTF-8")
                        + "&clang=en&country=" + AppConfig.COUNTRY + "&email="
                        + URLEncoder.encode(String.valueOf(AppConfig.EMAIL), "UTF-8")
                        + "&sendmails=true&mobile="
                        + URLEncoder.encode(String.valueOf(AppConfig.PHONE), "UTF-8")
                        + "&cat=youffer&content=youffer&promocode=&SID="
                        + sid
                        + "&dsp1=&dsp2=&dsp3=&dsp4=&dsp5=&dsp6=&dsp7=&dsp8=&dsp9=&dsp10=&dsp11=&dsp12=&dsp13=&dsp14=&dsp15=&extid1=&extid2=&extid3=&extid4=&extid5=&extid6=&extid7=&extid8=&trigger=";
                Log.d("tag12", link);
                // Any exception above skips this call, and the empty result is returned.
                result = AppConfig.performGetApi(link);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("tag12", "RESULT 123 " + result);
            // The link is the quoted second comma-separated field of the response
            String[] ss = result != null ? result.split(",") : new String[0];
            String link = null;
            // For ok,"abc",1 the link becomes abc. A result with fewer than two fields, or a
            // second field shorter than two characters, leaves it null.
            if (ss.length > 1 && ss[1].length() >= 2) {
                link = ss[1].substring(1, ss[1].length() - 1);
            }
            AppConfig.LEAD_LINK = link;
            Log.d("tag12", "LINK " + link);
            // Both branches finish the host activity; only a parsed link opens PromoWebActivity
            // first.
            if (link != null) {
                Intent intent = new Intent(mContext,
                        PromoWebActivity.class);
                intent.putExtra("link", link);
                startActivity(intent);
                getActivity().finish();
            } else {
                getActivity().finish();
            }
        }
    }
}
