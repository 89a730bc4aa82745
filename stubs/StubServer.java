/*
 * Stand-in for the two servers the app talks to, which can't be had here: the GS1 decode service
 * (AppConfig.REMOTE_SERVER_DECODE_ADDR) and the view server (AppConfig.REMOTE_SERVER_VIEW_ADDR: the
 * product page and data_upload_trace.php). It listens on loopback only.
 * Run: java stubs/StubServer.java [port]   (default 8765, the port AppConfig names)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    // The credentials the app sends: AppConfig.WEBSERVICE_EMAIL and WEBSERVICE_PASS
    static final String EMAIL = "scanner@localhost";
    static final String PASS = "smartbar";

    /** Each barcode that reached data_upload_trace.php, in order. */
    public static final List<String> scanLog = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/decode", StubServer::decode);
        server.createContext("/data_upload_trace.php", StubServer::scanLog);
        server.createContext("/", StubServer::page);
        server.start();
        return server;
    }

    /** Answers [[ai, value, title], ...] for a GS1 element string, or {"error": "..."}. */
    static void decode(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = "";
        if (auth != null && auth.startsWith("Basic ")) {
            // The app encodes URL-safe: '-' and '_' stand for '+' and '/'
            String b64 = auth.substring(6).replace('-', '+').replace('_', '/');
            user = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
        }
        if (!user.equals(EMAIL + ":" + PASS)) {
            reply(ex, 401, "application/json", "{\"error\": \"wrong credentials\"}");
            return;
        }
        Matcher m = Pattern.compile("\"barcode_string\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body(ex));
        if (!m.find()) {
            reply(ex, 200, "application/json", "{\"error\": \"no barcode_string\"}");
            return;
        }
        try {
            reply(ex, 200, "application/json", parseGs1(unescape(m.group(1))));
        } catch (IllegalArgumentException e) {
            reply(ex, 200, "application/json", "{\"error\": " + quote(e.getMessage()) + "}");
        }
    }

    /** '_' separates; AIs 01 (14 digits) and 17 (6 digits) have a fixed length, 10 and 21 run to the next '_'. */
    static String parseGs1(String barcode) {
        StringBuilder json = new StringBuilder("[");
        for (String part : barcode.split("_")) {
            while (!part.isEmpty()) {
                String ai = part.substring(0, Math.min(2, part.length()));
                String title;
                int length;
                switch (ai) {
                    case "01": title = "GTIN"; length = 14; break;
                    case "17": title = "Expiry Date"; length = 6; break;
                    case "10": title = "Batch/Lot"; length = part.length() - 2; break;
                    case "21": title = "Serial Number"; length = part.length() - 2; break;
                    default: throw new IllegalArgumentException("unknown AI " + ai);
                }
                String value = part.substring(2, Math.min(2 + length, part.length()));
                if (value.length() != length || value.isEmpty() || (title.equals("GTIN") || title.equals("Expiry Date")) && !value.matches("\\d+")) {
                    throw new IllegalArgumentException("bad value for AI " + ai);
                }
                json.append(json.length() > 1 ? ", [" : "[").append(quote(ai)).append(", ").append(quote(value))
                        .append(", ").append(quote(title)).append("]");
                part = part.substring(2 + length);
            }
        }
        if (json.length() == 1) throw new IllegalArgumentException("no element string");
        return json.append("]").toString();
    }

    /** The form fn=add_scan_log, params[]=barcode: prints each barcode it gets. */
    static void scanLog(HttpExchange ex) throws IOException {
        String fn = "";
        List<String> barcodes = new ArrayList<String>();
        for (String pair : body(ex).split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("fn")) fn = value;
            if (URLDecoder.decode(kv[0], "UTF-8").equals("params[]")) barcodes.add(value);
        }
        if (!fn.equals("add_scan_log")) {
            reply(ex, 400, "text/plain", "unknown fn");
            return;
        }
        for (String barcode : barcodes) {
            System.out.println("scan log: " + barcode.replace("\u001D", "<GS>"));
            scanLog.add(barcode);
        }
        reply(ex, 200, "text/plain", "ok");
    }

    /** The product page: a plain page that shows the keys it got. */
    static void page(HttpExchange ex) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h1>Product</h1>");
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            html.append("<p>").append(escapeHtml(URLDecoder.decode(kv[0], "UTF-8"))).append(": ")
                    .append(escapeHtml(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "")).append("</p>");
        }
        reply(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    static String unescape(String s) {
        Matcher m = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String c = e.length() == 5 ? String.valueOf((char) Integer.parseInt(e.substring(1), 16))
                    : e.equals("n") ? "\n" : e.equals("r") ? "\r" : e.equals("t") ? "\t" : e;
            m.appendReplacement(out, Matcher.quoteReplacement(c));
        }
        return m.appendTail(out).toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
