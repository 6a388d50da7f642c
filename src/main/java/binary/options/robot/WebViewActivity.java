package binary.options.robot;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the link in its intent's extra in a WebView. */
public class WebViewActivity extends Activity {
    String extra = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(extra));
    }
}
