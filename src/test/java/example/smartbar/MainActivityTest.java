/*
 * Drives MainActivity under Robolectric through each path a barcode can take: the start screen,
 * the scanner launch, checks on typed input, which scans open WebviewActivity and with what
 * extras, which fall back to a raw-text dialog or a toast, the GS1 decode request to StubServer,
 * the scan log and the double-back exit. setUp gives each test a new activity, and helpers fake
 * the scanner's result and drain background work. AppData and StubServer.scanLog are static, so
 * their contents outlive a single test.
 */
package example.smartbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The group separator character, which ends a variable-length GS1 field.
     */
    static final String GS = "\u001D";
    /**
     * Read as GS1 fields: 01 with the 14 digits 08851234567897, 17 with 271231, 10 with LOT7
     * closed by GS, then 21 with SN42; the product page is expected to get the GTIN as the 13
     * digits 8851234567897.
     */
    static final String GS1_STRING = GS + "0108851234567897" + "17271231" + "10LOT7" + GS + "21SN42";

    private MainActivity activity;
    private HttpServer server;

    @Before
    public void setUp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("example.smartbar", "example.smartbar.MainActivity");
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @After
    public void tearDown() {
        // Only tests that call startServer have a server; stop(0) frees the port at once, so the
        // next test can bind it again.
        if (server != null) server.stop(0);
    }

    private void startServer() throws Exception {
        // The port comes from the view address, so a single server answers both the view and the
        // decode URLs.
        server = StubServer.start(Uri.parse(AppConfig.REMOTE_SERVER_VIEW_ADDR).getPort());
    }

    private View button(int index) {
        // The first child of the content frame is the layout root; tests depend on the order of
        // its children: 0 is the FDA button, 1 is Scan barcode and 2 is Type barcode.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(index);
    }

    /** Presses a scan button (0: FDA, 1: scan) and returns the result as CaptureActivity would. */
    private void scan(int index, String contents, String format) {
        button(index).performClick();
        // getNextStartedActivity removes the intent it returns, so the capture intent is used up
        // here and nextWebview later sees only what the result started.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        // A null contents value stands for the user backing out: RESULT_CANCELED with no data
        // intent.
        Intent data = contents == null ? null
                : new Intent().putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, format);
        shadowOf(activity).receiveResult(capture, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** Waits for the queued AsyncTasks, then runs what they posted to the main thread. */
    private void finishTasks() throws Exception {
        // SERIAL_EXECUTOR runs one task at a time in queue order, so this no-op finishes only
        // after every task queued before it; the 20-second limit turns a hang into a
        // TimeoutException.
        FutureTask<Void> last = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(20, TimeUnit.SECONDS);
        // onPostExecute and other posted work runs on the main looper, so it runs only when that
        // looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextWebview() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null here means the path showed a dialog or a toast instead of opening a page.
        assertNotNull(intent);
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View view) {
        // Flattens a view to text: a TextView gives its own text, and a group gives its
        // descendants' text in child order.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void assertDialog(String title, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        // The result dialog puts its text in a custom view, so the check reads that view and not
        // the dialog's message.
        assertEquals(text, text(shadowOf(dialog).getView()));
    }

    @Test
    public void startShowsActionBarAndButtons() {
        assertTrue(activity.getActionBar().isShowing());
        assertEquals("smartbar", activity.getActionBar().getTitle().toString());
        // The FDA button is found by id, while the two text buttons are read by position.
        assertTrue(activity.findViewById(R.id.btn_img_fda).hasOnClickListeners());
        assertEquals("Scan barcode", ((TextView) button(1)).getText().toString());
        assertEquals("Type barcode", ((TextView) button(2)).getText().toString());
    }

    @Test
    public void scanButtonOpensCustomScanner() {
        button(1).performClick();
        assertEquals(AppConfig.SCAN_SOURCE.NORMAL, AppData.st_scan_source);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CustomScannerActivity.class.getName(), capture.getComponent().getClassName());
        // The default of true means this passes only when the extra is present and false.
        assertFalse(capture.getBooleanExtra(Intents.Scan.ORIENTATION_LOCKED, true));

        // Building the scanner shows that its layout has the zxing_barcode_scanner view.
        Activity scanner = Robolectric.buildActivity(CustomScannerActivity.class, capture).setup().get();
        assertNotNull(scanner.findViewById(R.id.zxing_barcode_scanner));
    }

    @Test
    public void fdaButtonOpensCustomScanner() {
        button(0).performClick();
        assertEquals(AppConfig.SCAN_SOURCE.FDA, AppData.st_scan_source);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CustomScannerActivity.class.getName(), capture.getComponent().getClassName());
    }

    private void typeBarcode(String typed) {
        // Each call opens a new dialog, so getLatestAlertDialog picks up the one this call opened.
        button(2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the OK handler posted before the test looks for a started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void manualBarcodeOpensProductPage() {
        // The field keeps 13 digits of the 14 typed
        typeBarcode("88512345678901");
        Intent intent = nextWebview();
        assertEquals("8851234567890", intent.getStringExtra("gtin"));
        assertFalse(intent.hasExtra("batchlot"));
    }

    @Test
    public void manualBarcodeRejectsEmptyAndShortInput() {
        typeBarcode("");
        // Empty input and too-short input get different messages.
        assertEquals("Please enter valid barcode.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        typeBarcode("885123");
        assertEquals("Invalid input format.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither rejected input may start an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void normalScanEan13With885OpensProductPage() {
        scan(1, "8851234567890", "EAN_13");
        assertEquals("8851234567890", nextWebview().getStringExtra("gtin"));
        // An EAN-13 that does not start with 885 opens nothing on a normal scan.
        scan(1, "9781234567897", "EAN_13");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void normalScanOtherFormatsShowRawText() {
        scan(1, "plain text", "DATA_MATRIX");
        // The title prefix is the same for both; Data Matrix is shown by a readable name, while
        // QR_CODE keeps its raw format constant.
        assertDialog("ประเภท:Data Matrix", "plain text");
        scan(1, "https://example.org", "QR_CODE");
        assertDialog("ประเภท:QR_CODE", "https://example.org");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelledScanToasts() {
        scan(1, null, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        // This calls onActivityResult directly with the custom request code; showedToast searches
        // every toast shown, not just the latest one.
        activity.onActivityResult(activity.CUSTOMIZED_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast("REQUEST_CODE = 65535"));
    }

    @Test
    public void fdaScanEan13OpensProductPageWithAllKeys() {
        scan(0, "4901234567894", "EAN_13");
        Intent intent = nextWebview();
        assertEquals("4901234567894", intent.getStringExtra("gtin"));
        // An FDA scan passes all four keys and sets the missing ones to empty strings, while typed
        // input leaves batchlot out.
        assertEquals("", intent.getStringExtra("batchlot"));
        assertEquals("", intent.getStringExtra("expirydate"));
        assertEquals("", intent.getStringExtra("serial"));
    }

    @Test
    public void gs1DataMatrixIsDecodedIntoProductPage() throws Exception {
        startServer();
        scan(0, GS1_STRING, "DATA_MATRIX");
        // The decode request runs as an AsyncTask, so the page is started only after finishTasks.
        finishTasks();
        Intent intent = nextWebview();
        assertEquals("8851234567897", intent.getStringExtra("gtin"));
        assertEquals("LOT7", intent.getStringExtra("batchlot"));
        assertEquals("271231", intent.getStringExtra("expirydate"));
        assertEquals("SN42", intent.getStringExtra("serial"));
        // The decoded fields also stay in the static AppData map, keyed by the same names as the
        // extras.
        assertEquals("SN42", AppData.gs1_128_decoded.get("serial"));
        // No result dialog is left behind the product page
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void gs1DecodeErrorShowsRawBarcode() throws Exception {
        startServer();
        // StubServer rejects AI 99 with an error reply, so the raw barcode is shown, with GS
        // written as <GS>.
        scan(1, GS + "99unknown", "DATA_MATRIX");
        finishTasks();
        assertDialog("ประเภท:Data Matrix", "<GS>99unknown");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gs1DecodeWithServerDownShowsRawBarcode() throws Exception {
        // Without startServer nothing listens on the port, and the failed request falls back to
        // the same dialog.
        scan(1, GS1_STRING, "DATA_MATRIX");
        finishTasks();
        assertDialog("ประเภท:Data Matrix", GS1_STRING.replace(GS, "<GS>"));
    }

    @Test
    public void scanIsLoggedOnServer() throws Exception {
        startServer();
        // scanLog is static and fills across tests in the same JVM, so it is cleared first.
        StubServer.scanLog.clear();
        scan(1, "9781234567897", "EAN_13");
        finishTasks();
        // An EAN-13 that opens no page is still logged.
        assertEquals("[9781234567897]", StubServer.scanLog.toString());
    }

    @Test
    public void secondBackWithinTwoSecondsFinishes() {
        activity.onBackPressed();
        assertEquals("กดอีกครั้งเพื่อออกจากโปรแกรม", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Moving the fake clock on by 2.1 s takes it past the two-second window, so the next press
        // counts as a first press again and only the third press finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
