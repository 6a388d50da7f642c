package uv.app.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The user's profile and the app's settings, shared by every screen, and its HTTP calls. */
public class AppConfig {
    public static String FNAME, LNAME, EMAIL, PHONE, COUNTRY, CODE, BANNER_LINK, LEAD_LINK;
    public static int UID = -1;
    public static int VERIFIED = 0;
    public static int BANNER_FLAG = 1;
    public static int BANNER_BROWSER = 0;
    public static ArrayList<NotifBean> arrNotifications;

    public static final String KEY_FNAME = "fname";
    public static final String KEY_LNAME = "lname";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_CODE = "code";
    public static final String KEY_VERIFIED = "verified";
    public static final String KEY_RECEIVER = "receiver";

    /** Returns the response body of a GET; throws when the request fails. */
    public static String performGetApi(String url) throws IOException {
        return read(open(url));
    }

    /** POSTs the params form-encoded and returns the response body; throws when the request fails. */
    public static String performPostApi(String url, HashMap<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = open(url);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; )
                body.write(buf, 0, n);
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
