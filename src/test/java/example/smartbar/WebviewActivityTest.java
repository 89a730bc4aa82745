/*
 * Checks the URL that WebviewActivity loads. Extras become query parameters in the fixed order
 * gtin, batchlot, expirydate, serial, and values are percent-encoded. An empty extra still adds an
 * empty parameter, and a missing extra adds none.
 */
package example.smartbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    private String loadedUrl(Intent intent) {
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // The WebView is the content view itself, so it is the only child of the content frame.
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void productPageGetsTheGivenKeys() {
        Intent intent = new Intent().putExtra("gtin", "8851234567897").putExtra("batchlot", "LOT 7").putExtra("serial", "");
        // Uri.Builder encodes the space in LOT 7 as %20, and serial= shows that the empty extra is
        // kept.
        assertEquals(AppConfig.REMOTE_SERVER_VIEW_ADDR + "?gtin=8851234567897&batchlot=LOT%207&serial=",
                loadedUrl(intent));
        assertEquals(AppConfig.REMOTE_SERVER_VIEW_ADDR + "?gtin=8851234567890",
                loadedUrl(new Intent().putExtra("gtin", "8851234567890")));
    }
}
