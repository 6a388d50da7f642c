/*
 * Fetches the user's notifications with a Volley JSON array request and shows them in a list.
 * onCreateView wires the back button, binds the adapter to a fresh shared list and loads uid,
 * country and names from the XTRADE_PREF preferences when they were saved. It then builds the
 * fetch URL from AppConfig.UID and AppConfig.COUNTRY and calls readNots. Later, on the main
 * thread, the response listener appends one NotifBean per parsable element and refreshes the
 * adapter. Each time the view is created, the list starts empty and a new request is made.
 */
package binary.app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import binary.options.robot.AppController;
import binary.options.robot.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uv.app.config.CustomPD;
import uv.app.config.NotifAdapter;
import uv.app.config.NotifBean;
import uv.app.config.AppConfig;

/**
 * Lists the notifications fetched for the current user. Its rows live in AppConfig.arrNotifications,
 * which is replaced every time the view is created.
 */
public class NotifListFrag extends Fragment {
    View view;
    CustomPD pd;
    Button btBack;
    WebView webView;
    ListView lv;
    Context mContext;
    NotifAdapter adapter;
    boolean flag = true;
    String url = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation, so its fields survive, but onCreateView
        // still runs again and fetches again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notification, null);
        btBack = (Button) view.findViewById(R.id.btBack);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back ends the whole host activity instead of popping this fragment.
                getActivity().finish();
            }
        });
        lv = (ListView) view.findViewById(R.id.lvNotifcations);
        mContext = getActivity();
        // The adapter holds this same list object. Rows show up by appending to
        // AppConfig.arrNotifications and then calling notifyDataSetChanged.
        AppConfig.arrNotifications = new ArrayList<>();
        adapter = new NotifAdapter(mContext, AppConfig.arrNotifications);
        lv.setAdapter(adapter);
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "XTRADE_PREF", Context.MODE_PRIVATE);
        // The stored profile is read only when the "flag" key exists; otherwise AppConfig keeps its
        // current values. The defaults are uid -1 and country "XXX".
        if (sharedPref != null && sharedPref.contains("flag")) {
            AppConfig.UID = sharedPref.getInt("uid", -1);
            AppConfig.COUNTRY = sharedPref.getString(AppConfig.KEY_COUNTRY, "XXX");
            AppConfig.FNAME = sharedPref.getString(AppConfig.KEY_FNAME, "");
            AppConfig.LNAME = sharedPref.getString(AppConfig.KEY_LNAME, "");
            AppConfig.EMAIL = sharedPref.getString(AppConfig.KEY_EMAIL, "");
        }
        // The values go in as they are. With the preference defaults the query carries uid=-1 and
        // country=XXX.
        url = "https://www.notifications-backend.example/apps/allapps/fetchnotifications.php?uid="
                + AppConfig.UID + "&app=zulutrade&country=" + AppConfig.COUNTRY;
        Log.d("tag12", "url " + url);
        // Returns at once, because the request is queued and its listeners fire later.
        readNots(url);
        return view;
    }

    void readNots(String url) {
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("tag12", response.toString());
                        // An empty array skips the loop but still reaches notifyDataSetChanged,
                        // leaving the list empty.
                        if (response.length() > 0) {
                            for (int i = 0; i < response.length(); i++) {
                                // Each element is parsed on its own. If one of the six keys is
                                // missing, getString throws, that element is logged and skipped,
                                // and later elements are still added.
                                try {
                                    JSONObject jo = response.getJSONObject(i);
                                    // Parsing json object response
                                    NotifBean bean = new NotifBean();
                                    bean.setTitle(jo.getString("title"));
                                    bean.setMsg1(jo.getString("msg1"));
                                    bean.setMsg2(jo.getString("msg2"));
                                    bean.setLink(jo.getString("link"));
                                    bean.setDate(jo.getString("date"));
                                    bean.setIsBan(jo.getString("banner"));
                                    // Appending keeps the rows in the server's order.
                                    AppConfig.arrNotifications.add(bean);
                                } catch (JSONException e) {
                                    Log.e("tag12",
                                            "JSON Parsing error: " + e.getMessage());
                                }
                            }
                        }
                        // Volley delivers responses on the main thread, so the adapter can be
                        // refreshed here directly.
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the list keeps whatever it held before.
                Log.e("tag12", "Server Error: " + error.getMessage());
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }
}
