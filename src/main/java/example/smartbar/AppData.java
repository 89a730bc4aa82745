package example.smartbar;

import java.util.HashMap;

/**
 * Scan state shared between the scan, the decode request and the scan log.
 */
public class AppData {
    public static AppConfig.SCAN_SOURCE st_scan_source;
    public static String barcode_data_raw;
    public static String gs128_decode_format;
    public static HashMap<String, String> gs1_128_decoded = new HashMap<String, String>();
}
