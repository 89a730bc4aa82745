/*
 * Runs a barcode lookup screen. The user can scan from the FDA button or scanCustomScanner, or
 * type a 13-digit code in ManualBarcode. Scan results come back through onActivityResult, which
 * stores the raw contents and format in static AppData fields, posts a scan log, and routes on the
 * source saved in AppData.st_scan_source before the scan started. EAN_13 codes open
 * WebviewActivity directly. Data Matrix codes that begin with a GS character go to a decode
 * service through HttpAsyncTaskDecode, whose reply either opens WebviewActivity with the decoded
 * fields or shows the raw code in a dialog. ScanFragment is a separate scan flow that only reports
 * its result in a toast.
 */
package example.smartbar;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends Activity {

    private DecoratedBarcodeView barcodeScannerView;
    private Button switchFlashlightButton;
    private CaptureManager capture;
    /**
     * onActivityResult accepts this request code as well as IntentIntegrator.REQUEST_CODE; for
     * this code it adds a toast showing the number, and handling then goes on as for a normal
     * scan.
     */
    public final int CUSTOMIZED_REQUEST_CODE = 0x0000ffff;
    /**
     * The first back press sets this flag and a delayed runnable clears it 2000 ms later. A second
     * press while it is still true exits through the default back handling.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // Any exception in this block ends the setup at that point without a message, so the steps
        // after the failing line, such as attaching the FDA listener, do not run.
        try {
            ActionBar ab = getActionBar();
            ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#002c6c")));
            ab.setDisplayShowTitleEnabled(true);
            ImageButton imgBtnFDA = findViewById(R.id.btn_img_fda);
            imgBtnFDA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The source must be set before initiateScan, because onActivityResult reads
                    // it to choose between the FDA and NORMAL routing.
                    AppData.st_scan_source = AppConfig.SCAN_SOURCE.FDA;
                    IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
                    integrator.setOrientationLocked(false);
                    // CustomScannerActivity supplies the scanning screen, and its result returns
                    // to onActivityResult with IntentIntegrator's request code.
                    integrator.setCaptureActivity(CustomScannerActivity.class);
                    integrator.initiateScan();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Builds an HTTP Basic Authorization value from "login:pass". URL_SAFE uses '-' and '_' in
     * place of '+' and '/', and NO_WRAP keeps the value on one line. For example, login "a" and
     * pass "b" give "a:b", bytes 61 3A 62, and so "Basic YTpi".
     */
    public static String getB64Auth (String login, String pass) {
        String source=login+":"+pass;
        return "Basic "+Base64.encodeToString(source.getBytes(),Base64.URL_SAFE|Base64.NO_WRAP);
    }

    // Override the onBackPress event of this activity
    @Override
    public void  onBackPressed() {
        // Only a press made within 2000 ms of the previous one reaches here and lets the default
        // handler close the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "กดอีกครั้งเพื่อออกจากโปรแกรม", Toast.LENGTH_SHORT).show();
        // The no-argument Handler posts to the looper of the calling thread, which is the main
        // thread here, so the reset runs on the same thread that reads the flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    public void scanCustomScanner(View v) {
        // NORMAL routing opens the web view only for EAN_13 codes starting with 885 and for GS1
        // Data Matrix codes; other codes are shown in a dialog.
        AppData.st_scan_source = AppConfig.SCAN_SOURCE.NORMAL;
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setOrientationLocked(false);
        integrator.setCaptureActivity(CustomScannerActivity.class);
        integrator.initiateScan(); //Start scanner
    }

    /**
     * Shows a numeric input dialog. OK opens WebviewActivity with only a "gtin" extra, and only
     * when exactly 13 characters were entered. No check digit is verified, so any 13 digits pass.
     */
    public void ManualBarcode(View v) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("โปรดกรอกเลขบาร์โค้ด");

        /* For input field */
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter stops input at 13 characters, so the OK handler sees only lengths 0 to
        // 13.
        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(13)
        });
        input.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String bc = input.getText().toString();
                // Example: "8851234567890" opens the web view, "" shows "Please enter valid
                // barcode." and "12345" shows "Invalid input format."
                if (bc.length()==13) {
                    Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
                    Bundle bun = new Bundle();
                    bun.putString("gtin", bc);
                    intent.putExtras(bun);
                    startActivity(intent);
                } else {
                    if (bc.length()==0) {
                        AlertDialog.Builder tmp_dialog;
                        // The Material alert theme exists from API 21 on; older devices use the
                        // default builder theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                           tmp_dialog = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            tmp_dialog = new AlertDialog.Builder(MainActivity.this);
                        }

                        tmp_dialog.setTitle("Information")
                                .setMessage("Please enter valid barcode.")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        AlertDialog.Builder tmp_dialog;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            tmp_dialog = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            tmp_dialog = new AlertDialog.Builder(MainActivity.this);
                        }

                        tmp_dialog.setTitle("Information")
                                .setMessage("Invalid input format.")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.show();
        return;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handle results coming back from a scan
        if (!( requestCode == CUSTOMIZED_REQUEST_CODE || requestCode == IntentIntegrator.REQUEST_CODE )) {
            // Other results go to the default handling
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // This branch only adds a toast; parsing and routing below are the same for both accepted
        // request codes.
        if (requestCode == CUSTOMIZED_REQUEST_CODE) {
            Toast.makeText(this, "REQUEST_CODE = " + requestCode, Toast.LENGTH_LONG).show();
        }

        // The two-argument parse does not check the request code, which was filtered above. A
        // cancelled scan gives a result whose contents are null.
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
        // Checking whether the scan returned any contents
        if (result.getContents() == null) {

            Log.d("MainActivity", "Cancelled scan");
            Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
        } else {
            /* The scanning has completely succeed here */
            Log.d("MainActivity", "Scanned");
            // These statics are read later by the background POSTs and the result dialogs, so each
            // new scan overwrites what the previous one left.
            AppData.barcode_data_raw = result.getContents();
            // The format name is the ZXing barcode format name, such as "EAN_13" or "DATA_MATRIX",
            // and the routing below compares against these strings.
            AppData.gs128_decode_format = result.getFormatName();
            // Every scan that returns contents is logged on the view server
            add_scan_log_to_server();
            // On the FDA path, EAN_13 and GS1 Data Matrix codes lead to a screen. Any other
            // format, or a Data Matrix without a leading GS, leads only to the log post.
            if (AppData.st_scan_source == AppConfig.SCAN_SOURCE.FDA) {
                // GTIN
                if (AppData.gs128_decode_format.equals("EAN_13")) {
                    Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
                    Bundle bun = new Bundle();
                    bun.putString("gtin", AppData.barcode_data_raw);
                    // Empty batch, expiry and serial values mean WebviewActivity receives all four
                    // keys, as it does after a GS1 decode.
                    bun.putString("batchlot", "");
                    bun.putString("expirydate", "");
                    bun.putString("serial", "");
                    intent.putExtras(bun);
                    startActivity(intent);
                } else {
                    // GS1-128
                    if (AppData.gs128_decode_format.equals("DATA_MATRIX")) {
                        // Char 29 is the ASCII group separator, and a leading one is taken as the
                        // mark of GS1 content. Comparing the boxed Characters with == works
                        // because autoboxing returns cached instances for values up to 127.
                        Character gs = (char) 29;
                        Character f = AppData.barcode_data_raw.charAt(0);
                        if (f == gs) {
                            // Decode barcode to GTIN and call web url
                            this.decode_gs1_128();
                        }
                    }
                }

            } else if (AppData.st_scan_source == AppConfig.SCAN_SOURCE.NORMAL) {
                // GTIN
                if (AppData.gs128_decode_format.equals("EAN_13")) {

                    // The routing uses the first three digits, so "8850123456789" gives "885". The
                    // 977, 978 and 979 branches take no action, and any other prefix also opens
                    // nothing after the log post.
                    String prefix = AppData.barcode_data_raw.substring(0, 3);
                    if (prefix.equals("885")) {
                        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
                        Bundle bun = new Bundle();
                        bun.putString("gtin", AppData.barcode_data_raw);
                        intent.putExtras(bun);
                        startActivity(intent);
                    } else if (prefix.equals("977")) {
                        /* Do later */
                    } else if (prefix.equals("978")) {
                        /* Do later */
                    }
                    else if (prefix.equals("979")) {
                        /* Do later */
                    }

                } else {
                    // GS1-128
                    if (AppData.gs128_decode_format.equals("DATA_MATRIX")) {

                        Character gs = (char)29;
                        Character f = AppData.barcode_data_raw.charAt(0);

                        if (f == gs) {
                            // Decode barcode to GTIN and call web url
                            this.decode_gs1_128();

                        } else {

                            // A Data Matrix without the GS prefix is not sent for decoding; its
                            // raw text is shown instead.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setTitle("ประเภท:Data Matrix");

                            TextView tv = new TextView(this);
                            tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
                            tv.setTextSize(16);
                            tv.setText(AppData.barcode_data_raw);
                            dialog.setView(tv);
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int whichButton){

                                }
                            });
                            AlertDialog aDialog = dialog.show();

                            // Copying the current attributes first keeps the dialog's other window
                            // settings, so only the width changes, to the full screen width.
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(aDialog.getWindow().getAttributes());
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            aDialog.getWindow().setAttributes(lp);

                        }
                    }
                    else {
                        // Any other format, such as a QR code, is shown with its format name in
                        // the title and its raw contents in the body.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        TextView tv = new TextView(this);
                        tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
                        dialog.setTitle("ประเภท:"+AppData.gs128_decode_format);
                        tv.setText(AppData.barcode_data_raw);
                        dialog.setView(tv);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                            }
                        });
                        dialog.show();
                    }
                }

            }

        }
    }

    /**
     * Posts the log from a background task with a progress dialog, and its reply is discarded.
     * AsyncTask.execute runs tasks one at a time on the default serial executor, so a decode
     * started right after this waits until the log post finishes.
     */
    public void add_scan_log_to_server() {
        String url = AppConfig.REMOTE_SERVER_VIEW_ADDR+"/data_upload_trace.php";
        new HttpAsyncTask().execute(url);
        return;
    }

    /**
     * The decode result is handled entirely in HttpAsyncTaskDecode.onPostExecute, which decides
     * between opening the web view and showing a dialog.
     */
    public void decode_gs1_128() {

        String url = AppConfig.REMOTE_SERVER_DECODE_ADDR;
        new HttpAsyncTaskDecode().execute(url);
        return;
    }

    /**
     * The progress dialog is created and shown on the UI thread before POST runs in the
     * background, and it is dismissed after POST returns. The string result is always empty.
     */
    public class HttpAsyncTask extends AsyncTask<String, Void, String>{

        private ProgressDialog DIALOG;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DIALOG = new ProgressDialog(MainActivity.this);
            DIALOG.setMessage("please wait, loading data");
            DIALOG.setIndeterminate(true);
            DIALOG.show();
        }
        @Override
        protected String doInBackground(String... urls) {

            return POST(urls[0]);
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // dismiss the dialog once done
            DIALOG.dismiss();
        }
    }

    public String POST_Data(String urlString) {
        InputStream inputStream = null;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(urlString);
            httpPost.addHeader("Authorization", getB64Auth(AppConfig.WEBSERVICE_EMAIL, AppConfig.WEBSERVICE_PASS));
            httpPost.addHeader("Content-Type", "text/html");

            // Replace the GS separator before sending the barcode
            Character gs = (char)29;
            // Each GS character becomes '_' before it is put into the JSON body.
            String barcode = AppData.barcode_data_raw.replace(gs, '_');
            JSONObject nJsonObject = new JSONObject();
            nJsonObject.put("barcode_string", barcode);
            StringEntity entity = new StringEntity(nJsonObject.toString(),"UTF-8");

            httpPost.setEntity(entity);

            // Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            // After a failure the result stays "", which onPostExecute treats the same as an empty
            // reply.
            Log.d("InputStream", e.getLocalizedMessage());
        }

        return result;

    }

    /**
     * Same progress-dialog pattern as HttpAsyncTask, but the reply is parsed on the UI thread and
     * decides the next screen.
     */
    public class HttpAsyncTaskDecode extends AsyncTask<String, Void, String>{

        private ProgressDialog DIALOG;
        String decode_result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DIALOG = new ProgressDialog(MainActivity.this);
            DIALOG.setMessage("please wait, loading data");
            DIALOG.setIndeterminate(true);
            DIALOG.show();
        }
        @Override
        protected String doInBackground(String... urls) {

            return POST_Data(urls[0]);
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // dismiss the dialog once done
            DIALOG.dismiss();

            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
            dialog.setTitle("ประเภท:GS1 Data Matrix");

            LinearLayout layout = new LinearLayout(MainActivity.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);

            TableLayout tableLayout = new TableLayout(MainActivity.this);

            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            tableLayout.setLayoutParams(tableLayoutParams);

            // make columns shrinkable/stretchable
            tableLayout.setStretchAllColumns(true);
            tableLayout.setShrinkAllColumns(true);

            // An empty reply, including one from a failed request, shows the raw barcode with each
            // GS rendered as "<GS>" in a one-row table.
            if (result.length()==0) {
                String barcode = AppData.barcode_data_raw.replace("\u001D", "<GS>");

                dialog.setTitle("ประเภท:Data Matrix");

                TextView tv = new TextView(MainActivity.this);
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 6);
                tv.setLayoutParams(rowParams);
                tv.setText(barcode);
                tv.setTextSize(16);

                TableRow tableRow = new TableRow(MainActivity.this);
                tableRow.addView(tv);
                tableLayout.addView(tableRow);

                dialog.setView(tableLayout);
            }
            else {
                /* Display data from remote server */
                try {
                    // nextValue decides the shape: an object is treated as an error reply, an
                    // array as the list of decoded fields, and any other value as a malformed reply.
                    Object json = new JSONTokener(result).nextValue();
                    // In an object reply, a missing "error" key throws, and the catch below shows
                    // the raw code. An empty error value sets no view, so the dialog shows only
                    // its title.
                    if (json instanceof JSONObject) {
                        // We have error here
                        JSONObject JSONO = new JSONObject(result);
                        String error = JSONO.getString("error");
                        if (error.length()>0) {
                            String barcode = AppData.barcode_data_raw.replace("\u001D", "<GS>");

                            dialog.setTitle("ประเภท:Data Matrix");

                            TextView tv = new TextView(MainActivity.this);
                            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 6);
                            tv.setLayoutParams(rowParams);
                            tv.setText(barcode);
                            tv.setTextSize(16);

                            TableRow tableRow = new TableRow(MainActivity.this);
                            tableRow.addView(tv);
                            tableLayout.addView(tableRow);

                            dialog.setView(tableLayout);
                        }
                    }

                    else if (json instanceof JSONArray) {
                        // Each element must itself be an array holding at least a key, a value and
                        // a third item. A non-array element, or one with fewer items, throws and
                        // falls to the catch.
                        JSONArray JSONA = new JSONArray(result);
                        String gtin = "";
                        String batchlot = "";
                        String expiry_date = "";
                        String serial_nbr = "";

                        for (int i = 0; i < JSONA.length(); i++) {
                            JSONArray field = (JSONArray) JSONA.get(i);

                            String key = field.getString(0);
                            String value = field.getString(1);
                            String t = field.getString(2);

                            // Keys are matched against the application identifiers held in
                            // AppConfig.HASHMAP_AI. Unmatched keys are skipped, and if a key
                            // appears more than once, the later value wins.
                            if (key.contentEquals(AppConfig.HASHMAP_AI.get("GTIN"))) {
                                // The first character of the value is dropped, so a 14-digit
                                // "09501234567890" becomes the 13-digit "9501234567890". An empty
                                // value throws here and goes to the catch.
                                gtin = value.substring(1);
                                AppData.gs1_128_decoded.put("gtin", gtin);
                            } else if (key.contentEquals(AppConfig.HASHMAP_AI.get("Batch/Lot"))) {
                                AppData.gs1_128_decoded.put("batchlot", value);
                                batchlot = value;
                            } else if (key.contentEquals(AppConfig.HASHMAP_AI.get("Expiry Date"))) {
                                AppData.gs1_128_decoded.put("expirydate", value);
                                expiry_date = value;
                            } else if (key.contentEquals(AppConfig.HASHMAP_AI.get("Serial Number"))) {
                                AppData.gs1_128_decoded.put("serial", value);
                                serial_nbr = value;
                            }

                        }

                        // All parameters ready
                        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
                        // Any field missing from the reply is sent as "", so WebviewActivity
                        // always receives all four keys.
                        Bundle bun = new Bundle();
                        bun.putString("gtin", gtin);
                        bun.putString("batchlot", batchlot);
                        bun.putString("expirydate", expiry_date);
                        bun.putString("serial", serial_nbr);
                        intent.putExtras(bun);
                        startActivity(intent);
                        // The product page is the result; the dialog is for the other replies
                        return;
                    }
                    else throw new JSONException("Malformed reply: " + result);
                } catch (Exception ex) {
                    // A malformed reply, or one without the expected keys, shows the raw barcode
                    // as a failed request does
                    dialog.setTitle("ประเภท:Data Matrix");
                    // setMessage is used because no table view was attached on this path; the text
                    // is the same as in the empty-reply case.
                    dialog.setMessage(AppData.barcode_data_raw.replace("\u001D", "<GS>"));
                }
            }

            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){

                }
            });
            // This point is reached for the empty, error-object and malformed replies, but never
            // after the web view has been opened.
            dialog.show();
        }
    }

    /**
     * Form-encodes the raw barcode as "params[]" and the action "fn" as "add_scan_log". URL
     * encoding sends a GS character as %1D. The response stream is closed without being read, and
     * "" is returned whether or not the request succeeded.
     */
    public String POST(String urlString){
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(urlString);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("params[]", AppData.barcode_data_raw));
            nameValuePairs.add(new BasicNameValuePair("fn", "add_scan_log"));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // Execute POST request to the given URL; the response is not used
            InputStream res = httpclient.execute(httpPost).getEntity().getContent();
            res.close();

        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        }

        return "";
    }

    /**
     * Lines are joined without separators, so a body of "a\nb" comes back as "ab". The finally
     * block closes the stream even when a read fails, and the IOException still reaches the
     * caller.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            inputStream.close();
        }
        return result;

    }

    /**
     * ScanActivity adds this fragment to its content view. Scan results come back to this
     * fragment, and the message is kept in the toast field so it can be shown once an activity is
     * available.
     */
    public static class ScanFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_scan, container, false);
            Button scanFromFragment = view.findViewById(R.id.scan_from_fragment);
            scanFromFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanFromFragment();
                }
            });

            return view;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Shows a message that was saved while no activity was attached.
            displayToast();
        }

        public void scanFromFragment() {
            // forSupportFragment starts the scan from this fragment, so the result is delivered to
            // this fragment's onActivityResult rather than to the host activity.
            IntentIntegrator.forSupportFragment(this).initiateScan();
        }

        private void displayToast() {
            // The toast is shown only when there is both an attached activity and a pending
            // message. Clearing the message afterwards means each result is shown once, from here
            // or from onActivityCreated.
            if(getActivity() != null && toast != null) {
                Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
                toast = null;
            }
        }

        private String toast;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // The three-argument parse returns null for request codes that are not
            // IntentIntegrator's, so unrelated results are ignored here.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                if(scanResult.getContents() == null) {
                    toast = "Cancelled from fragment";
                } else {
                    toast = "Scanned from fragment: " + scanResult.getContents();
                }

                // At this point we may or may not have a reference to the activity
                displayToast();
            }
        }
    }

}
