/*
 * Greets the user by first name inside a dialog and offers a close action and a trade action.
 * newInstance stores the flag argument. onCreateView picks the layout, then reads flag and
 * isFullBann from the arguments before registerViews finds the views and refreshes email, uid and
 * names from the XTRADE_PREF preferences. Trade dismisses the dialog, passes the same arguments on
 * to FullBannerActivity and finishes the host. The nested LeadLinkTask builds a lead URL from
 * AppConfig's profile and a country-based SID, sends a GET request and opens the returned link in
 * PromoWebActivity, or else dismisses the dialog.
 */
package binary.app.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import binary.options.robot.FullBannerActivity;
import binary.options.robot.PromoActivity;
import binary.options.robot.PromoWebActivity;
import binary.options.robot.R;

import java.net.URLEncoder;

import uv.app.config.CustomPD;
import uv.app.config.AppConfig;

/**
 * Dialog that shows one of three banner layouts chosen by AppConfig.BANNER_FLAG: 1, 2, or any other
 * value. The "flag" argument decides whether the trade button is shown and what the close button
 * does.
 */
public class PromoFragment extends DialogFragment implements View.OnClickListener {
    View view;
    ImageView imvCross, imvLogo;
    Button imvTrade, btClaim;
    Context mContext;
    FragmentManager fm;
    /**
     * Read from the arguments in onCreateView, before registerViews uses it.
     */
    boolean flag = false;
    boolean isFullBann = false;
    TextView tvName;
    SharedPreferences sp;
    ImageView imvWelcome;
    /**
     * Parallel arrays: the SID at index i goes with the country code at index i, so both must keep
     * the same length and order.
     */
    String[] ctrys = {"RU", "IT", "DE", "SA", "AE", "KW", "OM", "QA", "BH"};
    String[] sids = {"385681", "385683", "385684", "385682", "385682",
            "385682", "385682", "385682", "385682"};
    private final String LEAD_LINK_URL = "https://l.iforex.com/lead.ashx";
    long startTime;

    public interface UpdatePromo {
        public void update(boolean flag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has no title bar and uses a Holo light dialog theme with a minimum width.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (AppConfig.BANNER_FLAG == 1) {
            view = inflater.inflate(R.layout.promo_bdbbanner, null);
        } else if (AppConfig.BANNER_FLAG == 2) {
            view = inflater.inflate(R.layout.promo_banner, null);
        } else {
            view = inflater.inflate(R.layout.promo_genericbanner, null);
        }
        // getArguments must not be null, so the fragment has to be built through newInstance or
        // given arguments before it is shown.
        flag = getArguments().getBoolean("flag");
        // Bundle.getBoolean returns false for an absent key, which is the case for bundles built
        // by newInstance.
        isFullBann = getArguments().getBoolean("isFullBann");
        initView();
        registerViews();
        return view;
    }

    /**
     * Only the flag key is put in the bundle, and it becomes the fragment's arguments.
     */
    public static final PromoFragment newInstance(boolean flag) {
        PromoFragment pf = new PromoFragment();
        Bundle b = new Bundle();
        b.putBoolean("flag", flag);
        pf.setArguments(b);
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
        sp = getActivity().getSharedPreferences("XTRADE_PREF",
                Context.MODE_PRIVATE);
        // The trade button is GONE when flag is false, so it takes no space in the layout.
        if (!flag) {
            imvTrade.setVisibility(View.GONE);
        } else {
            imvTrade.setVisibility(View.VISIBLE);
        }
        // Email and uid are always reloaded from prefs, overwriting AppConfig. Names come from prefs only
        // when missing. With no FNAME it falls back to "WELCOME" and LNAME is left untouched.
        AppConfig.EMAIL = sp.getString(AppConfig.KEY_EMAIL, "");
        AppConfig.UID = sp.getInt("uid", -1);
        if (AppConfig.FNAME != null && !AppConfig.FNAME.equals("")) {
            if (AppConfig.LNAME == null || AppConfig.LNAME.equals("")) {
                AppConfig.LNAME = sp.getString(AppConfig.KEY_LNAME, "");
            }
        } else {
            AppConfig.FNAME = sp.getString(AppConfig.KEY_FNAME, "WELCOME");
        }
        // Only the first name is shown, in upper case; for FNAME "ann" the text reads ANN.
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
        // With flag false the host must be a PromoActivity, or the cast throws when close is
        // pressed.
        if (v == imvCross) {
            if (!flag) {
                ((PromoActivity) getActivity()).update(true);
            } else {
                dismiss();
            }
        }
        if (v == imvTrade) {
            // The dialog is dismissed first. Then the whole argument bundle, flag included, goes
            // to FullBannerActivity, and the host is finished.
            dismiss();
            Intent intent = new Intent(getActivity(),
                    FullBannerActivity.class);
            intent.putExtras(getArguments());
            startActivity(intent);
            getActivity().finish();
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
                    // The loop has no break, so the last matching code wins. With no match the
                    // default SID stays. A null COUNTRY throws inside the try, and the task
                    // returns the empty result.
                    if (AppConfig.COUNTRY.equals(ctrys[i])) {
                        sid = sids[i];
                    }
                }
                Log.d("tag12", "Lead " + AppConfig.COUNTRY + " " + AppConfig.FNAME + " "
                        + AppConfig.LNAME + "  " + AppConfig.EMAIL);
                // An empty last name is replaced by "s" and written back into AppConfig, so later readers
                // see "s".
                if (AppConfig.LNAME == null || AppConfig.LNAME.equals(""))
                    AppConfig.LNAME = "s";
                // Whitespace is stripped from both names before encoding, so "Mary Ann" is sent as
                // MaryAnn. String.valueOf turns a null EMAIL or PHONE into the text null. COUNTRY
                // and the SID are appended without encoding.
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
                // If anything in this block throws, result stays the empty string.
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
            // For a response ok,"abc",1 the second field is "abc", and dropping its first and last
            // characters gives abc. An empty result splits into a single element, so link stays
            // null.
            if (ss.length > 1 && ss[1].length() >= 2) {
                link = ss[1].substring(1, ss[1].length() - 1);
            }
            // LEAD_LINK is overwritten even when no link could be parsed, so it becomes null then.
            AppConfig.LEAD_LINK = link;
            Log.d("tag12", "LINK " + link);
            // Without a link the dialog just closes, and nothing is opened.
            if (link != null) {
                Intent intent = new Intent(mContext,
                        PromoWebActivity.class);
                intent.putExtra("link", link);
                startActivity(intent);
            } else {
                dismiss();
            }
        }
    }
}
