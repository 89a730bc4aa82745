package example.smartbar;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the view server's product page for the extras it got: gtin, and batchlot, expirydate
 * and serial where given, as query parameters of the same names.
 */
public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        Uri.Builder url = Uri.parse(AppConfig.REMOTE_SERVER_VIEW_ADDR).buildUpon();
        for (String key : new String[]{"gtin", "batchlot", "expirydate", "serial"}) {
            String value = getIntent().getStringExtra(key);
            if (value != null) {
                url.appendQueryParameter(key, value);
            }
        }
        webView.loadUrl(url.build().toString());
    }
}
