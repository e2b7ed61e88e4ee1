/*
 * Sends blocking HTTP GET and POST requests and returns the response body as UTF-8 text. Both
 * paths go through open, which may redirect the request to another server and sets 10 s connect
 * and read timeouts, and through read, which buffers the whole body and always disconnects. Any
 * network error or error status reaches the caller as an IOException.
 */
package de.lantario.openvpnlite.dolphin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SHHttp {
    // The server's origin as the code names it; the system property "sh.server" (for example
    // http://127.0.0.1:8080) puts another in its place.
    private static final String ORIGIN = "http://203.0.113.10";

    public static String getGeneralUrl(String url, String params) throws IOException {
        // An empty params string leaves the URL as it is. Otherwise the right separator is chosen:
        // "a?x=1" with "y=2" becomes "a?x=1&y=2".
        if (params.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + params;
        }
        return read(open(url));
    }

    public static String postGeneralUrl(String url, String body) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Only the body's first character decides the type: a body that starts with "[" is sent as
        // JSON, and any other body is sent as form data.
        connection.setRequestProperty("Content-Type", body.startsWith("[") ? "application/json" : "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return read(connection);
    }

    private static HttpURLConnection open(String url) throws IOException {
        String server = System.getProperty("sh.server");
        // The property is read on every request, so changing it takes effect at once. Only URLs
        // that begin with ORIGIN are rewritten, and the path after the origin is kept.
        if (server != null && url.startsWith(ORIGIN)) {
            url = server + url.substring(ORIGIN.length());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try {
            // HttpURLConnection throws here when the status is 400 or higher, so error responses
            // surface as IOException and their body is not returned.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // This runs on success and on failure, so no connection is left open after either.
            connection.disconnect();
        }
    }
}
