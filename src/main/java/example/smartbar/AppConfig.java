package example.smartbar;

import java.util.HashMap;

/**
 * Web service settings. Both addresses point at the stand-in server in stubs/ on this machine.
 */
public class AppConfig {
    public enum SCAN_SOURCE { FDA, NORMAL }

    public static final String WEBSERVICE_EMAIL = "scanner@localhost";
    public static final String WEBSERVICE_PASS = "smartbar";
    public static final String REMOTE_SERVER_VIEW_ADDR = "http://127.0.0.1:8765";
    public static final String REMOTE_SERVER_DECODE_ADDR = "http://127.0.0.1:8765/decode";

    // GS1 application identifiers of the decoded fields, by title
    public static final HashMap<String, String> HASHMAP_AI = new HashMap<String, String>();
    static {
        HASHMAP_AI.put("GTIN", "01");
        HASHMAP_AI.put("Batch/Lot", "10");
        HASHMAP_AI.put("Expiry Date", "17");
        HASHMAP_AI.put("Serial Number", "21");
    }
}
