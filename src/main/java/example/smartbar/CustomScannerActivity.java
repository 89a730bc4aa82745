package example.smartbar;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The scanner screen that MainActivity's scans start; CaptureActivity does the capture work.
 */
public class CustomScannerActivity extends CaptureActivity {
}
