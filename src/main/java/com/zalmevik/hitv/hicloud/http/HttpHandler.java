/*
 * Both public calls funnel into request, which sends the optional form body, checks for 200 and
 * reads the reply. Only an IOException is retried: a non-200 answer makes request return null
 * without throwing, so the retry loop hands that null back at once.
 */
package com.zalmevik.hitv.hicloud.http;

import com.zalmevik.hitv.hicloud.util.SDKUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP for the hicloud services. Each call returns the reply body read in charset, or null
 * when every try failed or the server did not answer 200. tries is how often a call is made at
 * most (at least once); pretty keeps the reply's line breaks. A failure is logged with the address
 * but not its query, which carries the access token.
 */
public class HttpHandler {
    private static final String TAG = "HttpHandler";
    /**
     * Used for both connect and read, so one try may wait 15 s to connect and 15 s per stalled
     * read.
     */
    private static final int TIMEOUT_MS = 15000;

    public static String doGet(String url, String charset, boolean pretty, int tries) {
        // A tries value of 0 or less still makes one attempt; a tries value of 3 makes up to
        // three, stopping at the first that does not throw.
        for (int i = 0; i < Math.max(1, tries); i++) {
            try {
                return request("GET", url, charset, null, pretty);
            } catch (IOException e) {
                // Splitting at the first '?' keeps the query, and with it the token, out of the
                // log.
                SDKUtil.log(TAG, "GET " + url.split("\\?")[0] + " failed: " + e);
            }
        }
        return null;
    }

    public static String doPost(String url, String charset, HashMap<String, String> params, int tries) {
        StringBuilder form = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(e.getKey(), charset)).append('=');
                    // A null value is sent as an empty value (k=); pair order follows HashMap
                    // iteration, which is unspecified.
                    form.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), charset));
                }
            }
            // Encoded once before the loop, so every try sends the same bytes; a bad charset fails
            // here or in encode and reaches the outer catch.
            byte[] body = form.toString().getBytes(charset);
            for (int i = 0; i < Math.max(1, tries); i++) {
                try {
                    return request("POST", url, charset, body, false);
                } catch (IOException e) {
                    SDKUtil.log(TAG, "POST " + url.split("\\?")[0] + " failed: " + e);
                }
            }
        } catch (IOException e) {
            SDKUtil.log(TAG, "bad charset " + charset + ": " + e);
        }
        return null;
    }

    private static String request(String method, String url, String charset, byte[] body, boolean pretty) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // Blocks until the status line arrives.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                SDKUtil.log(TAG, method + " " + url.split("\\?")[0] + " -> " + code);
                return null;
            }
            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
            String line;
            // readLine drops line ends, so without pretty "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                result.append(line);
                if (pretty) {
                    // Added after every line, the last one too.
                    result.append(System.getProperty("line.separator"));
                }
            }
            reader.close();
            return result.toString();
        } finally {
            conn.disconnect();
        }
    }
}
