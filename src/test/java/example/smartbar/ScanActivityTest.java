/*
 * Drives ScanActivity's scan-from-fragment button under Robolectric. The button must start zxing's
 * plain CaptureActivity. An OK result with contents is toasted with the prefix "Scanned from
 * fragment: ", and a cancelled result with no data gives the cancel toast. One activity serves
 * both scans.
 */
package example.smartbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void fragmentScanResultIsToasted() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        activity.findViewById(R.id.scan_from_fragment).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());

        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "4901234567894").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13"));
        // The toast is read only after the main looper has run whatever the result handling
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scanned from fragment: 4901234567894", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.scan_from_fragment).performClick();
        // This takes the second capture intent; the first one was already removed by the earlier
        // getNextStartedActivity call.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cancelled from fragment", ShadowToast.getTextOfLatestToast());
    }
}
